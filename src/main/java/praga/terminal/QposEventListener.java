/*
 * Declares the events a card-reader driver reports: errors, transaction approval, reversal and
 * progress, and connection changes. It also covers reader info, scan and bonded-device lists,
 * firmware progress, EMV application lists, card results, and sleep or shutdown setting results.
 * ReaderBridge implements it and forwards each event to the same-named method of ReaderCallback,
 * which declares an identical set.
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

public interface QposEventListener {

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
