/*
 * Stands between the app and a concrete reader driver in both directions. Command methods forward
 * to qposDriver, created in the constructor, but only when the reader type chosen at construction
 * is QPOS; for any other type every command returns without doing anything. Events flow back the
 * other way: the driver is given this object as its QposEventListener, and each callback is passed
 * unchanged to the ReaderCallback supplied at construction. The reader type and callback cannot be
 * changed later, so switching readers means building a new bridge.
 */
package praga.terminal;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mx.com.telvinix.pragaintegration.beans.BeanCardInformation;
import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.ProcessStatus;
import mx.com.telvinix.pragaintegration.enums.ScanProcess;

public class ReaderBridge implements QposEventListener {

    /**
     * Used directly by every callback below, so a non-null callback must be supplied at
     * construction.
     */
    private ReaderCallback listener;
    /**
     * Stays null for reader types other than QPOS; the guard in every command keeps it from being
     * dereferenced then.
     */
    private DspreadTerminal qposDriver;
    private PragaDeviceReader deviceReader;

    public ReaderBridge(Context context, PragaDeviceReader deviceReader, ReaderCallback listener) {

        this.deviceReader = deviceReader;
        this.listener = listener;

        // Passes this as the driver's listener, so driver events arrive at the callback methods
        // below.
        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver = new DspreadTerminal(context, this);

    }

    /**
     * Each command repeats the same reader-type guard; a command added without it would
     * dereference the null driver for other reader types.
     */
    public void cancelScan() {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.cancelScan();

    }

    public void connectToDevice(String address, boolean reconnecting) {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.connectToDevice(address, reconnecting);

    }

    public void requestReaderInfo() {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.requestReaderInfo();

    }

    public void listBondedDevices() {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.listBondedDevices();

    }

    public void startDeviceScan() {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.startDeviceScan();

    }

    public void stopTransaction() {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.stopTransaction();

    }

    public void requestFirmwareUpdate() {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.requestFirmwareUpdate();

    }

    /**
     * Hands the driver's card data and reader straight to the callback, on the thread the driver
     * called from, with no copying or filtering in between.
     */
    @Override
    public void onCardResult(BeanCardInformation beanCardInformation, PragaReader reader) {

        listener.onCardResult(beanCardInformation, reader);

    }

    @Override
    public void onDeviceConnected(boolean isConnected) {

        listener.onDeviceConnected(isConnected);

    }

    @Override
    public void onError(PragaError pragaError) {

        listener.onError(pragaError);

    }

    @Override
    public void onReturnBondedDevices(List<PragaBondedDevices> pragaList) {

        listener.onReturnBondedDevices(pragaList);

    }

    @Override
    public void onReturnEMVApplications(ArrayList<String> pragaTagList) {

        listener.onReturnEMVApplications(pragaTagList);

    }

    @Override
    public void onReturnFirmwareProcessResult(int progress, ProcessStatus processStatus) {

        listener.onReturnFirmwareProcessResult(progress, processStatus);

    }

    @Override
    public void onReturnReaderInfo(PragaReader pragaReader, boolean isCharging) {

        listener.onReturnReaderInfo(pragaReader, isCharging);

    }

    @Override
    public void onReturnScannedDevices(ScanProcess scanProcess, List<PragaBondedDevices> pragaList) {

        listener.onReturnScannedDevices(scanProcess, pragaList);

    }

    @Override
    public void onReturnSleepShutdownResult(boolean isSuccess) {

        listener.onReturnSleepShutdownResult(isSuccess);

    }

    @Override
    public void onReturnSleepTimeResult(boolean isSuccess) {

        listener.onReturnSleepTimeResult(isSuccess);

    }

    @Override
    public void onTransactionApproved() {

        listener.onTransactionApproved();

    }

    @Override
    public void onTransactionProgressStatus(String pragaStatus) {

        listener.onTransactionProgressStatus(pragaStatus);

    }

    @Override
    public void onTransactionReversed() {

        listener.onTransactionReversed();

    }

    /**
     * deviceReader is passed along so the driver receives the reader type fixed at construction.
     * The amount, currency code and amount limit strings go through unvalidated.
     */
    public void startTransaction(String amount, String currencyCode, String amountLimit) {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.startTransaction(amount, currencyCode, deviceReader, amountLimit);

    }

    /**
     * Like the other commands, does nothing for non-QPOS readers, and callers get no signal that
     * no disconnect took place.
     */
    public void disconnect() {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.disconnect();

    }

    /**
     * The minutes value reaches the driver without any range check here.
     */
    public void setSleepTime(int minutes) {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.setSleepTime(minutes);

    }

    /**
     * tag8A and the result flag are handed to the driver as given.
     */
    public void confirmTransaction(String tag8A, boolean transactionResult) {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.confirmTransaction(tag8A, transactionResult);

    }

    public void setShutdownTime(int minutes) {

        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.setShutdownTime(minutes);

    }

    public void selectApplication(int appIndex) {

        // The index is boxed to Integer before reaching the driver; no bounds check against the
        // listed applications happens here.
        if (deviceReader == PragaDeviceReader.QPOS)
            qposDriver.selectApplication(Integer.valueOf(appIndex));

    }

}
