/*
 * Receives reader events from ReaderBridge, which relays each QposEventListener call to the method
 * of the same name here, with the same arguments. An event added to QposEventListener reaches
 * implementers of this interface only after a matching method is declared here and forwarded in
 * ReaderBridge.
 */
package praga.terminal;

import java.util.ArrayList;
import java.util.List;

import mx.com.telvinix.pragaintegration.beans.BeanCardInformation;
import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.enums.ProcessStatus;
import mx.com.telvinix.pragaintegration.enums.ScanProcess;

public interface ReaderCallback {

    void onError(PragaError pragaError);

    void onTransactionApproved();

    void onTransactionReversed();

    void onTransactionProgressStatus(String pragaStatus);

    void onDeviceConnected(boolean isConnected);

    void onReturnReaderInfo(PragaReader pragaReader, boolean isCharging);

    void onReturnScannedDevices(ScanProcess scanProcess, List<PragaBondedDevices> pragaList);

    void onReturnBondedDevices(List<PragaBondedDevices> pragaList);

    void onReturnFirmwareProcessResult(int progress, ProcessStatus processStatus);

    void onReturnEMVApplications(ArrayList<String> pragaTagList);

    void onCardResult(BeanCardInformation beanCardInformation, PragaReader reader);

    void onReturnSleepShutdownResult(boolean isSuccess);

    void onReturnSleepTimeResult(boolean isSuccess);

}
