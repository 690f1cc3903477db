/*
 * Entry point for the host app. It puts every payment, reader and account operation behind a
 * PragaHelper, which exists only after the device passes a root check and has the needed runtime
 * permissions. On a rooted device the constructor shows an error dialog and leaves helper null.
 * Otherwise it either creates the helper at once or starts a permission request, passing itself as
 * the PermissionListener so that onPermissionResult can create the helper after a GENERAL grant.
 * Each public operation forwards to the helper, and does nothing or returns false while helper is
 * null.
 */
package mx.com.telvinix.pragaintegration.controller;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.ActivityCompat;

import java.util.List;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.enums.Permissions;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;

import praga.helpers.PragaUtils;
import praga.helpers.RootChecker;

/**
 * Implements PermissionListener so the permission activity can report back to this very instance.
 */
public class PragaController implements Parcelable, PermissionListener {

    private Context context;
    private PragaListener listener;
    private PragaEnvironment environment;
    /**
     * Null until permissions are confirmed. It stays null on a rooted device or after a GENERAL
     * denial, and every public method checks it before use.
     */
    private PragaHelper helper;
    private RootChecker rootChecker;
    private PragaUtils logger;

    public PragaController(Context context, PragaListener listener, PragaEnvironment environment){
        // A null context is simply not stored; the error dialogs in this class are shown only when
        // the field is set.
        if(context != null)
            this.context = context;

        this.listener = listener;
        this.environment = environment;
        rootChecker = new RootChecker();
        logger = new PragaUtils();

        //Check if device is rooted
        if(rootChecker.isDeviceRooted()) {
            // A rooted device skips both the permission check and helper creation, so every later
            // operation is ignored.
            if (context != null)
                logger.showErrorDialog(context, context.getString(R.string._p_alert_rooted));

            helper = null;
        }
        else{

            //Validate device permissions
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){

                PragaUtils.logDebug("Es android 12");
                // The request is made when any of the four is missing; helper is created directly
                // only when all are granted.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {

                    // Here the helper is not created; onPermissionResult builds it once the
                    // GENERAL result comes back.
                    requestGeneralPermissions("general");
                }else {
                    helper = new PragaHelper(context, listener, environment);
                }
            }else {

                // Below SDK 31 only phone state and fine location are checked, with the same
                // any-missing rule.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    requestGeneralPermissions("general");
                } else {
                    helper = new PragaHelper(context, listener, environment);
                }
            }

        }
    }
    //Request general permissions needed for praga
    private void requestGeneralPermissions(final String action){
        // Logs the request, then starts the permission activity from the stored context.
        PragaUtils.logDebug("Se piden permisos generales "+action);

        // Its constructor stores this controller in the static listener field of
        // PragaContextPermissions.
        PragaContextPermissions permissions = new PragaContextPermissions(this);
        Intent intent = new Intent(context, PragaActivityPermissions.class);
        intent.putExtra("action",this);
        context.startActivity(intent);
    }
    //Bond device with its bluetooth address
    public void bondDevice(String address) {
        //Start bonding card device
        if(helper != null) {
            helper.bondDevice(address);
        }
    }
    //Stop the process of card detection for card reader
    public void cancelScanDevices(){
        //Stop device detection
        if(helper != null) {
            helper.cancelScanDevices();
        }
    }
    //Cancel A transaction using its amount, orderId and auth code
    public void cancelTransaction(String amount, String orderId, String auth) {
        //Cancel a transaction
        if(helper != null) {
            helper.cancelTransaction(amount, orderId, auth);
        }
    }
    //Connect card device passing his bluetooth address
    public void connectDevice(String address){
        if(helper != null) {
            helper.connectDevice(address);
        }
    }
    //Disconnect card device
    public void disconnectDevice() {
        if(helper != null) {
            //Disconnect device
            helper.disconnectDevice();
        }
    }
    //Do login using a username (user) and password
    public void doLogin(String user, String password) {
        if(helper != null) {
            helper.doLogin(user, password);
        }
    }
    //Make a retail transaction using amount, reference and tip
    public void doRetail(String amount, String reference, String tip){
        //Send information to make a retail
        if(helper != null) {
            // The sale is forwarded as startSale with amount, reference and tip passed through as
            // strings.
            helper.startSale(amount, reference, tip);
        }
    }
    //Generates a payment url using amount, reference, expiration date and months
    public void generateUrlPayment(String amount, String reference, String expirationDate, List<Integer> months){

        if(helper != null) {
            // Nothing is returned here; this method only hands the request and the months list to
            // the helper.
            helper.createPaymentLink(amount, reference, expirationDate, months);
        }
    }
    //Request the list of bonded devices
    public void getBondedDevices(){
        if(helper != null) {
            helper.getBondedDevices();
        }
    }
    //Get information from card device
    public void getDeviceInfo(){
        if(helper != null) {
            //Get information from device
            helper.getDeviceInfo();
        }
    }
    //Get Merchants related with user that is logged in
    public void getMerchants(){
        if(helper != null) {
            helper.requestMerchants();
        }
    }

    public void getTransactions(String startDate, String endDate) {
        //Get a list of transactions using a filter
        if(helper != null) {
            helper.getTransactionList(startDate, endDate);
        }
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled contents include no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }
    public static final Parcelable.Creator<PragaController> CREATOR = new Parcelable.Creator<PragaController>(){

        @Override
        public PragaController createFromParcel(Parcel source) {
            // Recreates the controller through the Parcel constructor, which reads nothing back.
            return new PragaController(source);
        }

        @Override
        public PragaController[] newArray(int size) {
            return new PragaController[size];
        }
    };

    /**
     * Leaves every field null, including helper, so the forwarding methods skip their work on such
     * an instance.
     */
    public PragaController(Parcel in){

    }

    @Override
    public void onPermissionResult(boolean permitsGranted, Permissions permission) {



        PragaUtils.logDebug("onGeneralPermissionResult "+permitsGranted+" permission "+permission);

        // A GENERAL grant is the only path here that builds the helper, and a GENERAL denial shows
        // the general-permissions error. An AUDIO grant needs no action, while an AUDIO denial
        // shows its own error.
        if(permission == Permissions.GENERAL) {
            if (!permitsGranted) {
                if (context != null) {
                    logger.showErrorDialog(context, context.getString(R.string._p_alert_general_permissions));
                }
            } else {
                // Built from the context, listener and environment the constructor saved.
                helper = new PragaHelper(context, listener, environment);
            }
        }
        else if(permission == Permissions.AUDIO){

            if (!permitsGranted) {
                if (context != null) {
                    logger.showErrorDialog(context, context.getString(R.string._p_alert_audio_permissions));
                }
            }
        }

    }

    public void scanDevices(){

        if(helper != null) {

            helper.scanDevices();
        }
    }

    public void selectEmvApplication(int selection){

        if(helper != null) {

            helper.selectEmvApplication(selection);
        }
    }

    public void sendPay(String paymentType){
        if(helper != null) {
            // The paymentType string is forwarded unchanged to startSaleForMerchant.
            helper.startSaleForMerchant(paymentType);
        }
    }

    public void sendVoucher(String email, String orderId){
        if(helper != null) {
            helper.sendVoucher(email, orderId);
        }
    }

    public void setAccount(String user){

        if(helper != null) {
            // Starts PragaHelper as an activity from the stored context, but only when a helper
            // already exists.
            Intent intentEnable = new Intent(context, PragaHelper.class);
            context.startActivity(intentEnable);
        }
    }

    public boolean setCustomerConfiguration(String apiKey, String encryptionKey, String userCode, int businessId){
        // Stays false when helper is null; otherwise it holds whatever configure returns.
        boolean response = false;

        if(helper != null) {
            response = helper.configure(apiKey, encryptionKey, userCode, businessId);
        }
        return response;
    }

    public boolean setCvvAmex(String cvv){

        // False when helper is null; otherwise it is the value sendCVVResponse returns.
        boolean response = false;
        if(helper != null) {

            response = helper.sendCVVResponse(cvv);
        }
        return response;
    }

    public void setDevice(PragaDeviceReader deviceReader){

        if(helper != null)
            helper.initializeReader(deviceReader);
    }

    public void signVoucher(String signature, String orderId){
        if(helper != null)
           helper.signVoucher(signature, orderId);
    }

    public void stopTransaction(){

        // Stopping a transaction is done by closing the EMV cycle in the helper.
        if(helper != null)
            helper.closeEmvCycle();
    }

    public void updateFirmwareDevice(){
        if(helper != null)
            helper.updateFirmwareDevice();
    }

    public void updateShutdownTimeDevice(int minutes){

        // The minutes value is passed on without any range check here; the sleep-time method below
        // does the same.
        if(helper != null)
            helper.updateShutdownTimeDevice(minutes);
    }

    public void updateSleepTimeDevice(int minutes){

        if(helper != null)
            helper.updateSleepTimeDevice(minutes);
    }
}
