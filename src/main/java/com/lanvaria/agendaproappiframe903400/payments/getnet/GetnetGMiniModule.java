/*
 * Bridges a card-reader SDK controller to JavaScript: React methods forward login, device and
 * payment commands to a PragaController, and the PragaListener callbacks turn its results into
 * emitter events with map payloads. login creates the controller on the UI thread, so every other
 * command expects login to have run first. Shared state links the steps: isBondedDevice picks the
 * name of the next connection event, pragaTransaction keeps the last transaction result whose
 * folio the voucher calls reuse, and isDeviceConnected with scanCount decide whether a timed scan
 * gets cancelled. Callbacks with empty bodies emit nothing.
 */
package com.lanvaria.agendaproappiframe903400.payments.getnet;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.lanvaria.agendaproappiframe903400.payments.PaymentModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaCardInformation;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaListTransaction;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.controller.PragaController;
import mx.com.telvinix.pragaintegration.controller.PragaListener;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import mx.com.telvinix.pragaintegration.enums.ProcessStatus;
import mx.com.telvinix.pragaintegration.enums.ScanProcess;

import org.json.JSONException;

public class GetnetGMiniModule extends PaymentModule  implements PragaListener {
    /**
     * Created only inside login, and null until that UI-thread task has run.
     */
    PragaController pragaController = null;
    /**
     * Set from each transaction result. signVoucher and sendVoucher read its folio, so they need a
     * result to have arrived first.
     */
    PragaTransaction pragaTransaction =null;
    /**
     * Chooses which connection event name onDeviceConnected emits for the most recent connect
     * request.
     */
    boolean isBondedDevice = false;
    /**
     * Volatile because the auto-cancel thread reads these two fields while callbacks and React
     * methods write them.
     */
    volatile boolean isDeviceConnected = false;
    /**
     * Generation counter for scans. Each timed scan captures its own value, so only the newest
     * scan may cancel.
     */
    volatile int scanCount = 0;

    public GetnetGMiniModule(ReactApplicationContext reactApplicationContext) {
        super(reactApplicationContext);
    }

    @Override
    public String getName() {
        return "GetnetGMiniModule";
    }

    /**
     * Builds a new controller on each call against the production environment with the QPOS reader
     * type, using the current activity, which must exist or requireNonNull throws. The result
     * arrives later in onDoLoginResult.
     */
    @ReactMethod
    public void login(String user, String password) throws JSONException {
        UiThreadUtil.runOnUiThread(() -> {
            PragaEnvironment environment = PragaEnvironment.PROD;
            pragaController = new PragaController(Objects.requireNonNull(getReactApplicationContext().getCurrentActivity()), this, environment);
            pragaController.setDevice(PragaDeviceReader.QPOS);
            pragaController.doLogin(user, password);
        });

    }

    /**
     * A non-blank address is treated as a bonded device and connected directly. A null, empty or
     * whitespace-only address starts a timed scan instead; for example, "  " trims to length 0 and
     * scans.
     */
    @ReactMethod
    public void connectOrScanDevices(String address){
        if(address != null && address.trim().length()>0){
            isBondedDevice = true;
            pragaController.connectDevice(address);
        } else {
            scanDeviceWithAutoCancel();
        }
    }

    @ReactMethod
    public void cancelScanDevices(){
        pragaController.cancelScanDevices();
    }

    /**
     * connectDevice and connectBondedDevice make the same controller call and differ only in the
     * flag that later names the connected event.
     */
    @ReactMethod
    public void connectDevice(String address){
        isBondedDevice = false;
        pragaController.connectDevice(address);
    }

    @ReactMethod
    public void connectBondedDevice(String address){
        isBondedDevice = true;
        pragaController.connectDevice(address);
    }

    /**
     * The outcome arrives through onReturnTransactionResult, which stores the transaction for the
     * voucher methods.
     */
    @ReactMethod
    public void startTransaction(String amount, String reference, String folio){
        pragaController.doRetail(amount, reference, folio);
    }

    @ReactMethod
    public void sendPay(String amount){
        pragaController.sendPay(amount);
    }


    /**
     * Uses the folio of the last stored transaction. The answer returns through
     * onReturnSingVoucher as the onReturnSignVoucher event.
     */
    @ReactMethod
    public void signVoucher(String voucher){
        pragaController.signVoucher(voucher, pragaTransaction.getFolio());
    }


    @ReactMethod
    public void sendVoucher(String email){
        pragaController.sendVoucher(email, pragaTransaction.getFolio());
    }

    @Override
    public void onPragaError(PragaError pragaError) {
        sendEvent("onPragaError", errorToWritableMap(pragaError));
    }

    /**
     * Reuses the base event names but emits through this class's own sendEvent. Success carries no
     * payload, and failure carries the code, isError and description map rather than the base
     * errorCode and errorMessage keys.
     */
    @Override
    public void onDoLoginResult(boolean isSuccess, PragaError pragaError) {
        if(isSuccess) {
            sendEvent(LOGIN_SUCCESS_EVENT, null);
        } else{
            sendEvent(LOGIN_FAILURE_EVENT, errorToWritableMap(pragaError));
        }
    }

    /**
     * Emits onScannedDevices with the scan stage text and one name, address and bonded entry per
     * device. An empty list still sends an event with an empty devices array.
     */
    @Override
    public void onReturnScannedDevices(ScanProcess scanProcess, List<PragaBondedDevices> devices) {
        WritableArray devicesArray = new WritableNativeArray();
        for(PragaBondedDevices device: devices){
            WritableMap map = Arguments.createMap();
            map.putString("name", device.getName());
            map.putString("address", device.getAddress());
            map.putBoolean("bonded", device.isBonded());
            devicesArray.pushMap(map);
        }
        WritableMap map = Arguments.createMap();
        map.putString("scanProcess", scanProcess.toString());
        map.putArray("devices", devicesArray);
        sendEvent("onScannedDevices", map);
    }

    /**
     * The event name comes from the flag set by the last connect request. A lost or failed
     * connection clears isDeviceConnected and restarts a timed scan before the boolean is emitted.
     */
    @Override
    public void onDeviceConnected(boolean isConnected){
        String event = isBondedDevice ? "onBondedDeviceConnected" : "onDeviceConnected";
        isDeviceConnected = isConnected;
        if(!isConnected){
            scanDeviceWithAutoCancel();
        }
        sendEvent(event, isConnected);
    }

    @Override
    public void onReturnEMVApplications(ArrayList<String> arrayList) {

    }

    @Override
    public void onRequestCVVAmex() {

    }

    /**
     * Card data is not forwarded. Reading a card only triggers a merchant lookup, which is
     * answered in onReturnMerchants.
     */
    @Override
    public void onReturnCardInformation(PragaCardInformation pragaCardInformation) {
        pragaController.getMerchants();
    }

    /**
     * Wraps each merchant name in its own map, so JavaScript receives a list of name objects under
     * merchants.
     */
    @Override
    public void onReturnMerchants(ArrayList<String> arrayList) {
        WritableArray merchantNames = new WritableNativeArray();
        for(String name: arrayList){
            WritableMap map = Arguments.createMap();
            map.putString("name", name);
            merchantNames.pushMap(map);
        }
        WritableMap map = Arguments.createMap();
        map.putArray("merchants",merchantNames);
        sendEvent("onReturnMerchants", map);
    }

    @Override
    public void onReturnAccount(boolean b, PragaError pragaError) {

    }

    /**
     * Keeps the transaction for later voucher calls before emitting it, so signVoucher and
     * sendVoucher use the latest folio.
     */
    @Override
    public void onReturnTransactionResult(PragaTransaction pragaTransaction) {
        this.pragaTransaction = pragaTransaction;
        sendEvent("onReturnTransactionResult", transactionToWritableMap(pragaTransaction));
    }

    @Override
    public void onReturnDeviceInfo(PragaReader pragaReader) {

    }

    @Override
    public void onReturnUrlPayment(String s, PragaError pragaError) {

    }

    @Override
    public void onReturnShutdownTimeResult(boolean b) {

    }

    @Override
    public void onReturnSleepTimeResult(boolean b) {

    }

    @Override
    public void onReturnTransactions(PragaListTransaction pragaListTransaction, PragaError pragaError) {

    }

    @Override
    public void onReturnFirmwareProcessResult(int i, ProcessStatus processStatus) {

    }

    @Override
    public void onReturnBondedDevices(List<PragaBondedDevices> list) {

    }

    /**
     * Both voucher callbacks emit the sent flag together with the converted error map.
     */
    @Override
    public void onReturnVoucher(boolean sent, PragaError error){
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("sent", sent);
        writableMap.putMap("error", errorToWritableMap(error));
        sendEvent("onReturnVoucher", writableMap);
    }

    @Override
    public void onReturnCancelTransaction(PragaTransaction pragaTransaction, PragaError pragaError) {

    }

    @Override
    public void onReturnStatusTransaction(String s) {

    }

    /**
     * The method name follows the listener interface, but the event sent to JavaScript is spelled
     * onReturnSignVoucher.
     */
    @Override
    public void onReturnSingVoucher(boolean sent, PragaError error){
        WritableMap writableMap = Arguments.createMap();
        writableMap.putBoolean("sent", sent);
        writableMap.putMap("error", errorToWritableMap(error));
        sendEvent("onReturnSignVoucher", writableMap);
    }

    // Scans for devices and stops the scan after 20 seconds if nothing got connected.
    private void scanDeviceWithAutoCancel(){
        pragaController.scanDevices();
        // Example: two scans start 5 seconds apart and capture 1 and 2. When the first timer
        // wakes, its 1 no longer equals scanCount 2, so only the second timer can cancel.
        int scan = ++scanCount;
        // The wait runs on its own thread so the caller returns at once. After 20000 ms, the scan
        // is cancelled only if no connection was reported and no newer scan started meanwhile. An
        // interrupt is only printed.
        new Thread(()->{
            try {
                Thread.sleep(20000);
                if(!isDeviceConnected && scan == scanCount){
                    pragaController.cancelScanDevices();
                }
            } catch (Exception e){
                System.err.println(e);
            }
        }).start();
    }

    /**
     * An overload taking any Object, so onDeviceConnected can emit a bare boolean. It is separate
     * from the base class's private map-only sendEvent.
     */
    private void sendEvent(String event, Object params) {
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(event, params);
    }

    /**
     * Copies each transaction field to a string or boolean entry under fixed keys that JavaScript
     * reads. The transaction type is sent as its toString text, and the capitalised key Response
     * must be matched exactly.
     */
    private WritableMap transactionToWritableMap(PragaTransaction pragaTransaction){
        WritableMap map = Arguments.createMap();
        map.putString("pragaTypeTransaction", pragaTransaction.getPragaTypeTransaction().toString());
        map.putString("reference", pragaTransaction.getReference());
        map.putString("folio", pragaTransaction.getFolio());
        map.putString("auth", pragaTransaction.getAuth());
        map.putString("amount", pragaTransaction.getAmount());
        map.putString("errorCode", pragaTransaction.getErrorCode());
        map.putString("errorDescription", pragaTransaction.getErrorDescription());
        map.putString("time", pragaTransaction.getTime());
        map.putString("date", pragaTransaction.getDate());
        map.putString("company", pragaTransaction.getCompany());
        map.putString("merchantName", pragaTransaction.getMerchantName());
        map.putString("address", pragaTransaction.getAddress());
        map.putString("ccType", pragaTransaction.getCcType());
        map.putString("operationType", pragaTransaction.getOperationType());
        map.putString("ccName", pragaTransaction.getCcName());
        map.putString("ccNumber", pragaTransaction.getCcNumber());
        map.putString("ccExpMonth", pragaTransaction.getCcExpMonth());
        map.putString("ccExpYear", pragaTransaction.getCcExpYear());
        map.putString("cardBank", pragaTransaction.getCardBank());
        map.putString("idTransaction", pragaTransaction.getIdTransaction());
        map.putString("businessID", pragaTransaction.getBusinessID());
        map.putString("memberShip", pragaTransaction.getMemberShip());
        map.putString("currency", pragaTransaction.getCurrency());
        map.putString("cardMasked", pragaTransaction.getCardMasked());
        map.putString("serialNumber", pragaTransaction.getSerialNumber());
        map.putString("status", pragaTransaction.getStatus());
        map.putString("url", pragaTransaction.getUrl());
        map.putString("product", pragaTransaction.getProduct());
        map.putString("Response", pragaTransaction.getResponse());
        map.putBoolean("isQPS", pragaTransaction.isQPS());
        map.putBoolean("isChipPin", pragaTransaction.isChipPin());
        map.putBoolean("isError", pragaTransaction.isError());
        map.putBoolean("isApproved", pragaTransaction.isApproved());
        return map;

    }

    /**
     * Maps the SDK error's id to code, alongside isError and description. The same shape is used
     * by the error, login failure and voucher events.
     */
    private WritableMap errorToWritableMap(PragaError pragaError){
        WritableMap map = Arguments.createMap();
        map.putString("code", pragaError.getId());
        map.putBoolean("isError", pragaError.isError());
        map.putString("description", pragaError.getDescription());
        return map;
    }
}
