package mx.com.telvinix.pragaintegration.controller;

import java.util.ArrayList;
import java.util.List;

import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaCardInformation;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaListTransaction;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.enums.ProcessStatus;
import mx.com.telvinix.pragaintegration.enums.ScanProcess;

/**
 * <p>
 * The following abstract methods must be override to get callBacks from
 * Praga SDK.
 * </p>
 */

public interface PragaListener {

    /**
     * Reports whether connecting the card device succeeded.
     */
    void onDeviceConnected(final boolean isSuccess);

    /**
     * Login outcome, delivered with a PragaError alongside the success flag.
     */
    void onDoLoginResult(final boolean isSuccess, PragaError error);

    /**
     * Called when the flow needs an Amex CVV from the user.
     */
    void onRequestCVVAmex();

    /**
     * Delivers the transaction produced by the process that was running.
     */
    void onReturnTransactionResult(final PragaTransaction pragaTransaction);

    /**Occurs when a process returns an error, depending on the error code this might be cancelled**/
    void onPragaError(PragaError pragaError);
    /**Returns a list of devices that are paired by the user previously**/
    void onReturnBondedDevices(List<PragaBondedDevices> devices);
    /**Returns a transaction that was being processed**/
    void onReturnCancelTransaction(PragaTransaction cancelledTransaction, PragaError error);
    /**Returns a bean with credit card information**/
    void onReturnCardInformation(PragaCardInformation cardInformation);
    /**Returns a bean with device information, including physical serial number**/
    void onReturnDeviceInfo(PragaReader reader);
    /**Returns the labels of the EMV applications to choose from**/
    void onReturnEMVApplications(ArrayList<String> listAppLabels);
    /**Returns Progress and status from a firmware process**/
    void onReturnFirmwareProcessResult(final int percent, final ProcessStatus status);
    /**Returns a list of merchants connected to user provided in login using doLogin**/
    void onReturnMerchants(ArrayList<String> merchants);
    /**When device scanner is used, returns a status of scan process and list of devices found**/
    void onReturnScannedDevices(ScanProcess process, List<PragaBondedDevices> devices);
    /**Returns whether the shutdown time of the device was updated**/
    void onReturnShutdownTimeResult(final boolean isSuccessful);
    /**Returns the result after using PragaController's method signVoucher**/
    void onReturnSingVoucher(boolean success, PragaError error);
    /**Returns whether the sleep time of the device was updated**/
    void onReturnSleepTimeResult(final boolean isSuccessful);
    /**Returns a status message of the transaction in progress**/
    void onReturnStatusTransaction(String message);
    /**Gets a list of transactions, or the error of the request**/
    void onReturnTransactions(PragaListTransaction transactions, PragaError pragaError);
    /**Returns a url that can be used to share with customers**/
    void onReturnUrlPayment(String response, PragaError error);
    /**Returns the result of sending the voucher, and the error if it failed**/
    void onReturnVoucher(boolean result, PragaError mPragaError);
    /**Returns whether the bank account typed in the account screen was saved, and the error if not**/
    void onReturnAccount(boolean isSuccess, PragaError error);
}
