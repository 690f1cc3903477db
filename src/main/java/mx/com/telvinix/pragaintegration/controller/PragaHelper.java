/*
 * Connects a card-reader SDK to a remote payment service. It drives the reader through
 * ReaderBridge, builds request payloads with PaymentPayloadBuilder, posts them with
 * HttpRequestTask and reports each outcome to a PragaListener. A card sale runs in this order:
 * initializeReader, then startSale starts the reader, onCardResult copies card data into the
 * shared BeanRequestPayment, requestMerchants fetches payment types, and startSaleForMerchant
 * posts the charge. For chip cards the reader then gets the server reply through
 * confirmTransaction and answers with onTransactionApproved or onTransactionReversed. Login data
 * is kept encrypted in SharedPreferences and reloaded before most server calls. The class is also
 * an Activity that, once launched, collects an account value from ClabeActivity and posts it,
 * using static state left by the three-argument constructor.
 */
package mx.com.telvinix.pragaintegration.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import app.payload.PaymentPayloadBuilder;
import crypto.CryptoUtils;
import http.HttpRequestTask;
import http.ResponseCallback;
import params.RequestParams;
import praga.helpers.FieldFormatter;
import praga.helpers.FieldValidator;
import praga.helpers.PragaUtils;
import praga.terminal.ReaderBridge;
import praga.terminal.ReaderCallback;

import mx.com.telvinix.pragaintegration.R;
import mx.com.telvinix.pragaintegration.activities.ClabeActivity;
import mx.com.telvinix.pragaintegration.beans.BeanCardInformation;
import mx.com.telvinix.pragaintegration.beans.BeanInternal;
import mx.com.telvinix.pragaintegration.beans.BeanPhoneDevice;
import mx.com.telvinix.pragaintegration.beans.BeanRequestPayment;
import mx.com.telvinix.pragaintegration.beans.PragaBondedDevices;
import mx.com.telvinix.pragaintegration.beans.PragaCardInformation;
import mx.com.telvinix.pragaintegration.beans.PragaCredentials;
import mx.com.telvinix.pragaintegration.beans.PragaError;
import mx.com.telvinix.pragaintegration.beans.PragaListTransaction;
import mx.com.telvinix.pragaintegration.beans.PragaReader;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.enums.ConnectionType;
import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import mx.com.telvinix.pragaintegration.enums.PragaErrorMessage;
import mx.com.telvinix.pragaintegration.enums.PragaTypeTransaction;
import mx.com.telvinix.pragaintegration.enums.ProcessStatus;
import mx.com.telvinix.pragaintegration.enums.ReadingType;
import mx.com.telvinix.pragaintegration.enums.ScanProcess;
import mx.com.telvinix.pragaintegration.enums.SellType;

import org.json.JSONObject;

/**
 * Serves both as a plain object made with the three-argument constructor and as an Activity that
 * Android creates through the no-argument constructor. Only the two static fields are shared
 * between those two kinds of instance.
 */
@SuppressWarnings("all")
public class PragaHelper extends Activity implements ReaderCallback {

    private SharedPreferences.Editor editor;
    private SharedPreferences preferences;
    /**
     * Stays null until initializeReader runs. The methods guarded by readerType != null rely on
     * both fields being set together there.
     */
    private ReaderBridge readerServices;
    /**
     * Holds the result of the most recent validator call. doLogin's response handler reads it
     * after configure() to choose the error it reports, so any validation run between those two
     * points changes that report.
     */
    private PragaErrorMessage error;
    /**
     * Holds the last builder created. onTransactionReversed reuses it without making a new one, so
     * it must still be the one left by startSaleForMerchant.
     */
    private PaymentPayloadBuilder builder;
    private BeanPhoneDevice deviceInformation;
    private PragaEnvironment environment;
    /**
     * Collects request data across calls. startSale replaces it, onCardResult adds card fields,
     * and later server calls add their own fields before each payload is built from it.
     */
    private BeanRequestPayment mPayment;
    /**
     * Static so that an instance Android creates through the no-argument constructor can still use
     * the context given to the three-argument constructor. It holds whichever context was passed
     * most recently.
     */
    private static Context context;
    private PragaDeviceReader readerType;
    /**
     * Becomes true only when onCardResult sees a CHIP reading, and startSale resets it. It decides
     * whether server replies go back to the reader and whether closeEmvCycle stops the reader.
     */
    private boolean chipCard;
    private PragaUtils utils;
    /**
     * Holds the last sale, cancellation or reversal result. onTransactionApproved and
     * onTransactionReversed read the one left by startSaleForMerchant.
     */
    private PragaTransaction pragaTransaction;
    private PragaListener listener;
    /**
     * Card summary built by onCardResult. It is handed to the listener either at once or later
     * through sendCVVResponse.
     */
    private PragaCardInformation pragaCardInformation;
    /**
     * Login loaded from preferences, and null until a stored login decrypts and parses. It is
     * passed to every HttpRequestTask, including those made before any login exists.
     */
    private RequestParams storedConfiguration;
    private String xml;
    private FieldValidator validator;
    private FieldFormatter formatter;
    /**
     * Static copy of the listener and environment for the Activity instance. That instance's own
     * listener and environment fields stay null because Android creates it with the no-argument
     * constructor.
     */
    private static BeanInternal mInternal;

    /**
     * Must run before any reader method. It sets readerType, which the guards test, and registers
     * this object as the ReaderCallback, so reader events come back through the overridden
     * callbacks further down.
     */
    protected void initializeReader(PragaDeviceReader identifiedReader) {
        readerType = identifiedReader;
        readerServices = new ReaderBridge(context, readerType, this);
    }

    protected void getBondedDevices() {

        // A null readerType means initializeReader has not run. The listener then gets E006
        // instead of a call on a null bridge, and the same guard recurs in the other device
        // methods.
        if (readerType != null)
            readerServices.listBondedDevices();
        else
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E006));
    }


    /**
     * Connects with the second argument false; bondDevice makes the same call with true. The
     * outcome comes back through onDeviceConnected.
     */
    protected void connectDevice(String address) {

        if (readerType != null)
            readerServices.connectToDevice(address, false);
        else
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E006));
    }


    /**
     * Only QPOS readers support this; others get E135. The value is checked with
     * validateMinutes before it reaches the reader.
     */
    protected void updateSleepTimeDevice(int minutes) {
        if (readerType == PragaDeviceReader.QPOS) {
            error = validator.validateMinutes(minutes);

            // The reader's answer arrives later through onReturnSleepTimeResult; this method
            // returns nothing itself.
            if (error == null) {
                readerServices.setSleepTime(minutes);
            } else
                listener.onPragaError(PragaUtils.errorFromMessage(context, error));
        } else listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E135));
    }


    /**
     * Sends the chosen index straight to the bridge. Unlike the other reader methods it has no
     * readerType check, so initializeReader must already have run.
     */
    protected void selectEmvApplication(int selection) {
        readerServices.selectApplication(selection);
    }


    protected void updateFirmwareDevice() {
        // Firmware progress comes back through onReturnFirmwareProcessResult. An uninitialised
        // reader has a null readerType and so also receives E135 here.
        if (readerType == PragaDeviceReader.QPOS) {
            readerServices.requestFirmwareUpdate();
        } else {
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E135));
        }
    }

    /**
     * Same guard as updateSleepTimeDevice: QPOS only, value checked with validateMinutes first.
     */
    protected void updateShutdownTimeDevice(int minutes) {
        if (readerType == PragaDeviceReader.QPOS) {
            error = validator.validateMinutes(minutes);


            // The reader's answer comes back through onReturnSleepShutdownResult, which the
            // listener receives as onReturnShutdownTimeResult.
            if (error == null) {
                readerServices.setShutdownTime(minutes);
            } else
                listener.onPragaError(PragaUtils.errorFromMessage(context, error));
        } else listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E135));
    }

    /**
     * Unlike connect and scan, this does nothing and reports nothing when no reader is
     * initialised.
     */
    protected void disconnectDevice() {
        if (readerType != null)
            readerServices.disconnect();

    }

    protected void cancelScanDevices() {
        if (readerType != null)
            readerServices.cancelScan();
        else
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E006));
    }

    /**
     * Reader details come back through onReturnReaderInfo. Without a reader this call does nothing
     * and reports nothing.
     */
    protected void getDeviceInfo() {
        if (readerType != null)
            readerServices.requestReaderInfo();
    }

    /**
     * Constructor to create the instance of the Payment Handler
     *
     * @param application the {@link Context}
     * @param listener    the {@link PragaListener}
     * @param env         the {@link PragaEnvironment}
     */
    protected PragaHelper(Context application, PragaListener listener, PragaEnvironment env) {
        // A null context throws a RuntimeException at once, before any field is set.
        if (application != null) {
            this.listener = listener;
            // Writing the static field means the most recently built helper sets the context that
            // every instance uses, the Activity instance included.
            context = application;
            environment = env;
            /*Internal Bean*/
            mInternal = new BeanInternal();
            mInternal.setListener(listener);
            mInternal.setEnvironment(env);
            // Runs only after context and environment are set, because it builds the device bean
            // from context and copies environment into mPayment.
            initialize();
        } else
            throw new RuntimeException("PragaIntegration: null context");
    }

    /**
     * Initialize the request objects
     */
    private void initialize() {
        utils = new PragaUtils();
        formatter = new FieldFormatter();
        validator = new FieldValidator();
        deviceInformation = new BeanPhoneDevice(context);
        // The login is stored under the key configuration in this private preferences file, which
        // loadConfiguration and saveConfiguration both use.
        preferences = context.getSharedPreferences("Praga Android", Context.MODE_PRIVATE);
        chipCard = false;
        mPayment = new BeanRequestPayment();
        mPayment.setBeanPhoneDevice(deviceInformation);
        mPayment.setEnvironment(environment);
        // The result is ignored here. A missing login is reported only later, when
        // ensureConfiguration runs before a server call.
        loadConfiguration(); //Intentar cargar el login almacenado
    }

    /**
     * Method to verify if there is a login stored for the current Praga SDK connection
     *
     * @return TRUE if there is a login, FALSE if not
     */
    private boolean loadConfiguration() {
        utils.logDebug("isConfiguration");
        //Recuperar el login almacenado
        Gson gson = new Gson();
        // With no saved entry this is null and goes to CryptoUtils.decrypt unchanged; only a
        // non-null decrypted string is parsed.
        String encryptedLogin = preferences.getString("configuration", null);
        String jsonLogin = CryptoUtils.decrypt(context, encryptedLogin);
        // When decryption gives null, false is returned and storedConfiguration keeps whatever
        // value it had before.
        if (jsonLogin != null) {
            try {
                // Gson returns null for the JSON literal null. The toString call below then
                // throws, and the catch turns that into false, just as it does for unparseable
                // JSON.
                storedConfiguration = gson.fromJson(jsonLogin, RequestParams.class);
                utils.logDebug("Login stored " + storedConfiguration.toString());
                return true;
            } catch (Exception e) {
                utils.logDebug("Login null");
                return false;
            }
        }
        return false;
    }

    /**
     * Method to verify if the information of the logged in business was loaded
     *
     * @return TRUE if the login is loaded, FALSE if not
     */
    private boolean ensureConfiguration() {
        // Reloads from preferences on every call rather than trusting the field, so whatever is
        // currently stored decides the answer. Missing or unreadable data sends E008 to the
        // listener and returns false.
        boolean isLoginStored = loadConfiguration();
        if (!isLoginStored) {
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E008));
            return false;
        }
        return true;
    }

    /**
     * Method to verify the permissions required by the SDK to perform operations
     *
     * @return TRUE if the required permisions are granted, FALSE if not
     */
    private boolean checkPermissions() {
        // Only network availability is tested here; no runtime permission is examined. When
        // offline the listener gets E001.
        if (utils.isNetworkAvailable(context)) {
            return true;
        } else
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E001));
        return false;
    }

    /**
     * Asks the server which payment types apply to the card now held in mPayment. It needs the
     * network and an initialised reader, but skips ensureConfiguration, so storedConfiguration may
     * be null.
     */
    protected void requestMerchants() {
        if (checkPermissions()) {
            // initialize and startSale always leave mPayment non-null, so in practice E016 comes
            // from a missing initializeReader call.
            if (mPayment != null && readerType != null) {
                mPayment.setConfigurationStorage(storedConfiguration);
                builder = new PaymentPayloadBuilder(mPayment);
                // The payload comes from mPayment, so the server sees the card fields that
                // onCardResult set.
                xml = builder.buildBinPayload();

                new HttpRequestTask(xml, context.getString(R.string.s_merchants), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responses = new JSONObject(response);
                            utils.logDebug("responseMerchan= " + response);
                            // paymentType is a comma-separated list. For example, "C,3M" splits
                            // into two entries that go to onReturnMerchants, while "C" alone skips
                            // the choice and calls startSaleForMerchant("C") directly.
                            if (!responses.isNull("paymentType")) {
                                String paymentType = responses.getString("paymentType");
                                // String.split drops trailing empty strings but does no trimming,
                                // so spaces after commas stay inside the entries.
                                String[] temp = paymentType.split(",");
                                ArrayList<String> merchantArray = new ArrayList<>();
                                for (int i = 0; i < temp.length; i++) {
                                    merchantArray.add(temp[i]);
                                }
                                if (merchantArray.size() == 1) {

                                    startSaleForMerchant(merchantArray.get(0));
                                } else {
                                    listener.onReturnMerchants(merchantArray);
                                }
                            } else {
                                // Without paymentType, the server's errorCode and message are
                                // used. A missing message falls back to the generic
                                // response-format error.
                                String codeError = null;
                                if (!responses.isNull("errorCode"))
                                    codeError = responses.getString("errorCode");

                                String messageError = null;
                                if (!responses.isNull("message"))
                                    messageError = responses.getString("message");

                                if (messageError != null)
                                    listener.onPragaError(PragaUtils.buildError(messageError, codeError));
                                else
                                    listener.onPragaError(PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));

                                // Stops the reader's transaction for chip cards, so the reader is
                                // not left waiting after a failed lookup.
                                closeEmvCycle();
                            }
                        } catch (Exception e) {
                            // Any JSON failure ends here, including a body that is not JSON at
                            // all.
                            listener.onPragaError(PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                            closeEmvCycle();
                        }
                    }

                    @Override
                    public void onError(PragaErrorMessage error) {
                        listener.onPragaError(PragaUtils.errorFromMessage(context, error));
                        // For chip cards whose masked PAN starts with 3, the reader first gets the
                        // fixed confirmTransaction string with false, and only then is the cycle
                        // stopped.
                        if (chipCard) {
                            if (mPayment.getMaskedPan().startsWith("3")) {
                                utils.logDebug("Es Amex y se cierra ciclo por emv");
                                readerServices.confirmTransaction("8A025A33", false); //envio de 8A025A33 para cerrar ciclo emv en reader
                            }
                        }

                        closeEmvCycle();
                    }
                }, storedConfiguration).execute();
            } else
                listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E016));
        }
    }

    /**
     * Posts the charge for the chosen payment type, which must pass validatePaymentType. Either
     * the app calls it, or requestMerchants calls it directly when only one type comes back.
     */
    protected void startSaleForMerchant(String merchant) {
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                utils.logDebug("Merchant " + merchant);
                error = validator.validatePaymentType(merchant);
                if (error == null) {
                    utils.logDebug("Merchant " + merchant);
                    // startSale replaces mPayment with a new bean, so the configuration,
                    // environment and device data are set again here before the payload is built.
                    mPayment.setConfigurationStorage(storedConfiguration);
                    mPayment.setEnvironment(environment);
                    mPayment.setBeanPhoneDevice(deviceInformation);
                    mPayment.setMerchant(merchant);
                    builder = new PaymentPayloadBuilder(mPayment);
                    xml = builder.buildTransactionPayload();
                    new HttpRequestTask(xml, context.getString(R.string.s_pay), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The reply is kept in the field because, for chip cards, the
                                // final result is delivered later by onTransactionApproved or
                                // onTransactionReversed.
                                pragaTransaction = new PragaTransaction(response);
                                pragaTransaction.setPragaTypeTransaction(PragaTypeTransaction.SELL);
                                utils.logDebug("pragaTransaction " + pragaTransaction.toString());
                                // Approval needs both a business ID and the approved flag;
                                // anything else goes to the declined branch.
                                if (pragaTransaction.getBusinessID() != null && pragaTransaction.isApproved()) {
                                    if (chipCard) {
                                        // For chip cards, buildTlv turns the reply's issuer data
                                        // into a hex string for the reader. The reader's answer
                                        // then triggers onTransactionApproved or
                                        // onTransactionReversed.
                                        String data = buildTlv(response);
                                        readerServices.confirmTransaction(data, pragaTransaction.isApproved());
                                    } else {
                                        // Swipe and contactless sales finish here. The receipt
                                        // text is stored in the transaction's idTransaction field
                                        // and the result goes straight to the listener.
                                        String receiptText = utils.buildReceiptText(pragaTransaction);
                                        pragaTransaction.setIdTransaction(receiptText);
                                        listener.onReturnTransactionResult(pragaTransaction);
                                    }
                                } else {
                                    // A declined chip sale is still sent to the reader, with
                                    // approved false, so the card's EMV cycle can finish.
                                    if (chipCard) {
                                        String data = buildTlv(response);
                                        readerServices.confirmTransaction(data, pragaTransaction.isApproved());
                                    } else {
                                        listener.onPragaError(PragaUtils.buildError(pragaTransaction.getErrorDescription(), pragaTransaction.getErrorCode()));
                                        // chipCard is false in this branch, so this call does
                                        // nothing.
                                        closeEmvCycle();
                                    }
                                }
                            } catch (Exception e) {
                                // A parse failure stops any chip transaction and reports the
                                // generic format error.
                                listener.onPragaError(PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                                closeEmvCycle();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(PragaErrorMessage error) {
                            listener.onPragaError(PragaUtils.errorFromMessage(context, error));
                            if (chipCard) {
                                if (mPayment.getMaskedPan().startsWith("3")) {
                                    utils.logDebug("Es Amex y se cierra ciclo por emv");
                                    readerServices.confirmTransaction("8A025A33", false); //envio de 8A025A33 para cerrar ciclo emv en reader
                                }
                            }

                            closeEmvCycle();
                        }
                    }, storedConfiguration).execute();
                } else
                    listener.onPragaError(PragaUtils.errorFromMessage(context, error));
            }
        }
    }

    /**
     * Starts a reader-driven sale. The card read comes back in onCardResult, and the server charge
     * happens later through requestMerchants and startSaleForMerchant.
     */
    protected void startSale(String amount, String reference, String tip) {
        // Cleared first, so chip state from an earlier sale cannot route this sale's server
        // replies to the reader.
        chipCard = false;
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                // An empty or null reference becomes currentTimestamp() before validation, so the
                // validator always sees a value.
                if (reference == null || reference.isEmpty())
                    reference = currentTimestamp();


                error = validator.validateChargeFields(amount, reference, tip);
                if (error == null) {
                    // The tip is formatted, then both values are parsed as doubles and summed. If
                    // the formatted tip parses as 15, amount "100" becomes 115.0, and
                    // String.valueOf gives "115.0" for formatAmount; mPayment still keeps the tip
                    // on its own.
                    if (tip != null && !tip.isEmpty()) {
                        tip = formatter.formatAmount(tip);
                        double tmp = Double.valueOf(amount);
                        tmp += Double.valueOf(tip);
                        amount = String.valueOf(tmp);
                    }
                    String formatAmount = formatter.formatAmount(amount);
                    // The new bean drops card data and every field set by earlier calls, including
                    // the device and environment that initialize set.
                    mPayment = new BeanRequestPayment();
                    mPayment.setAmount(formatAmount);
                    mPayment.setReference(reference);
                    mPayment.setTipAmount(tip);
                    mPayment.setSellType(SellType.RETAIL);
                    // The reader receives the formatted total, the currency code MXN and a fixed
                    // third argument.
                    readerServices.startTransaction(formatAmount, "MXN", "99999999");
                } else {
                    listener.onPragaError(PragaUtils.errorFromMessage(context, error));
                }

            }

        }
    }


    /**
     * Sends credentials to the login endpoint and, on success, stores the returned keys through
     * configure. The outcome goes to onDoLoginResult rather than onPragaError.
     */
    protected void doLogin(String reference, String password) {
        if (checkPermissions()) {
            error = validator.validateTextPair(reference, password);
            if (error == null) {
                mPayment.setUser(reference);
                mPayment.setPassword(password);

                builder = new PaymentPayloadBuilder(mPayment);
                // storedConfiguration may still be null at this point, since no stored login is
                // needed to log in.
                xml = builder.buildLoginPayload(environment);
                utils.logDebug("context.getString(R.string.s_login)= " + context.getString(R.string.s_login) + "  utilities.getBaseUrl(environment)= " + utils.getBaseUrl(environment));
                new HttpRequestTask(xml, context.getString(R.string.s_login), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        utils.logDebug("responseDoLogin");
                        try {
                            PragaCredentials credentials = new PragaCredentials(response);
                            // A non-null errorCode means the login failed; the server's message
                            // and code are passed on unchanged.
                            if (credentials.getErrorCode() != null)
                                listener.onDoLoginResult(false, PragaUtils.buildError(credentials.getMessage(), credentials.getErrorCode()));
                            else {
                                // configure validates the returned fields. When validation fails
                                // it also calls onPragaError, so the listener gets that error
                                // first and then onDoLoginResult(false, ...).
                                boolean saved = configure(credentials.getApikey(), credentials.getEncriptionk(), credentials.getUser(), credentials.getBusinessid());
                                // On failure the error field just set by configure is reported. If
                                // it is null, meaning the fields were valid but the saved login
                                // did not reload, E008 is used instead.
                                listener.onDoLoginResult(saved, saved ? PragaUtils.successError() : PragaUtils.errorFromMessage(context, error != null ? error : PragaErrorMessage.PRAGA_E008));
                            }
                        } catch (Exception e) {
                            listener.onDoLoginResult(false, PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                        }

                    }

                    @Override
                    public void onError(PragaErrorMessage pragaError) {
                        listener.onDoLoginResult(false, PragaUtils.errorFromMessage(context, pragaError));
                    }
                }, storedConfiguration).execute();
            } else {
                listener.onDoLoginResult(false, PragaUtils.errorFromMessage(context, error));
            }
        }
    }

    /**
     * Serializes the login with Gson, encrypts it and writes it under the key configuration.
     * commit writes synchronously, so the loadConfiguration call that follows reads back what was
     * just stored, and its result is the return value.
     */
    private boolean saveConfiguration(RequestParams configuration) {
        utils.logDebug("saveConfiguration");
        editor = preferences.edit();

        //Guardar el login cifrado
        Gson gson = new Gson();
        String gsonLogin = gson.toJson(configuration);
        String encryptedLogin = CryptoUtils.encrypt(context, gsonLogin);
        editor.putString("configuration", encryptedLogin);
        editor.commit();
        return loadConfiguration();
    }

    /**
     * Sets login data directly and returns true only when validation passes and the saved data
     * reloads. Invalid input reports the validator error and overwrites the stored login with the
     * serialized form of null.
     */
    protected boolean configure(String apiKey, String encryptionKey, String userCode, int businessId) {
        boolean saved = false;
        error = validator.validateRequiredFields(apiKey, encryptionKey, userCode, businessId);

        if (error == null) {
            storedConfiguration = new RequestParams(apiKey, encryptionKey, userCode, businessId);
            saved = saveConfiguration(storedConfiguration);
        } else {
            listener.onPragaError(PragaUtils.errorFromMessage(context, error));
            saveConfiguration(null); //Borrar el login
        }

        return saved;
    }

    /**
     * Getter for retrieving the current transaction list
     *
     * @param from the {@link String} date to filter the transaction list
     * @param to   the {@link String} date to filter the transaction list
     */
    protected void getTransactionList(String from, String to) {
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                // Only null is replaced with today's date; an empty string goes to
                // validateDateRange unchanged.
                if (from == null)
                    from = PragaUtils.currentDate();

                if (to == null)
                    to = PragaUtils.currentDate();

                error = validator.validateDateRange(from, to);
                if (error == null) {
                    mPayment.setEnvironment(environment);
                    mPayment.setConfigurationStorage(storedConfiguration);
                    builder = new PaymentPayloadBuilder(mPayment);
                    xml = builder.buildBusinessDatesPayload(from, to);
                    new HttpRequestTask(xml, context.getString(R.string.s_report), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            utils.logDebug("Response::: GetTrans== " + response);
                            try {
                                // A reply whose code is not "success" still delivers the parsed
                                // list, together with an error built from its message and code.
                                PragaListTransaction reportResponse = new PragaListTransaction(response);
                                if (reportResponse.getCode().equals("success"))
                                    listener.onReturnTransactions(reportResponse, PragaUtils.successError());
                                else
                                    listener.onReturnTransactions(reportResponse, PragaUtils.buildError(reportResponse.getMessage(), reportResponse.getCode()));
                            } catch (Exception e) {
                                // Failure paths pass a list object built from an empty string, so
                                // the callback always receives a list object.
                                listener.onReturnTransactions(new PragaListTransaction(""), PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                            }

                        }

                        @Override
                        public void onError(PragaErrorMessage pragaError) {
                            listener.onReturnTransactions(new PragaListTransaction(""), PragaUtils.errorFromMessage(context, pragaError));
                        }
                    }, storedConfiguration).execute();
                } else {
                    listener.onReturnTransactions(new PragaListTransaction(""), PragaUtils.errorFromMessage(context, error));
                }
            }
        }
    }

    /**
     * Method that requests the cancellation of a transaction
     */
    protected void cancelTransaction(String amount, String numOrder, String auth) {
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                // The amount, order number and authorization code are all validated before the
                // amount is formatted. The order number is then stored in mPayment as the folio.
                error = validator.validateAuthFields(amount, numOrder, auth);
                if (error == null) {
                    amount = formatter.formatAmount(amount);
                    mPayment.setEnvironment(environment);
                    mPayment.setAmount(amount);
                    mPayment.setAuth(auth);
                    mPayment.setConfigurationStorage(storedConfiguration);
                    mPayment.setFolio(numOrder);

                    builder = new PaymentPayloadBuilder(mPayment);
                    xml = builder.buildStatusPayload();
                    new HttpRequestTask(xml, context.getString(R.string.s_cancel), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // errorCode and message are read from the raw JSON and, when
                                // either is present, copied onto the transaction after
                                // PragaTransaction has parsed it. They then replace whatever it
                                // set for those two fields.
                                JSONObject responses = new JSONObject(response);
                                String code = null;
                                if (!responses.isNull("errorCode"))
                                    code = responses.getString("errorCode");

                                String message = null;
                                if (!responses.isNull("message"))
                                    message = responses.getString("message");

                                pragaTransaction = new PragaTransaction(response);
                                pragaTransaction.setPragaTypeTransaction(PragaTypeTransaction.CANCELLATION);

                                if (message != null || code != null) {
                                    pragaTransaction.setErrorCode(code);
                                    pragaTransaction.setErrorDescription(message);
                                }

                                utils.logDebug("pragaTransaction " + pragaTransaction.toString());

                                // Receipt text is produced only for approved cancellations.
                                if (pragaTransaction.isApproved()) {
                                    String receiptText = utils.buildReceiptText(pragaTransaction);
                                    pragaTransaction.setIdTransaction(receiptText);
                                }
                                // Once the reply parses, the error argument is always success.
                                // Whether the cancellation went through is carried by the
                                // transaction itself.
                                listener.onReturnCancelTransaction(pragaTransaction, PragaUtils.successError());
                            } catch (Exception e) {
                                // Failure paths hand back PragaUtils.errorTransaction() rather
                                // than null.
                                listener.onReturnCancelTransaction(PragaUtils.errorTransaction(), PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                            }
                        }

                        @Override
                        public void onError(PragaErrorMessage pragaError) {
                            listener.onReturnCancelTransaction(PragaUtils.errorTransaction(), PragaUtils.errorFromMessage(context, pragaError));
                        }
                    }, storedConfiguration).execute();
                } else {
                    listener.onReturnCancelTransaction(PragaUtils.errorTransaction(), PragaUtils.errorFromMessage(context, error));
                }
            }
        }
    }


    /**
     * Asks the server to email the receipt for transactionCode, which is stored as the folio, to
     * the given address.
     */
    protected void sendVoucher(String email, String transactionCode) {
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                error = validator.validateEmailContact(email, transactionCode);
                if (error == null) {
                    mPayment.setEnvironment(environment);
                    mPayment.setFolio(transactionCode);
                    mPayment.setConfigurationStorage(storedConfiguration);
                    builder = new PaymentPayloadBuilder(mPayment);
                    xml = builder.buildEmailPayload(email);
                    new HttpRequestTask(xml, context.getString(R.string.s_voucher), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responses = new JSONObject(response);

                                boolean successVoucher = false;
                                // A missing success field counts as failure. The failure error
                                // carries additionalDescription, or "" when it is absent, with an
                                // empty code.
                                if (!responses.isNull("success"))
                                    successVoucher = responses.getBoolean("success");

                                String message = "";
                                if (!responses.isNull("additionalDescription"))
                                    message = responses.getString("additionalDescription");


                                if (successVoucher)
                                    listener.onReturnVoucher(true, PragaUtils.successError());
                                else
                                    listener.onReturnVoucher(false, PragaUtils.buildError(message, ""));
                            } catch (Exception e) {
                                listener.onReturnVoucher(false, PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                            }
                        }

                        @Override
                        public void onError(PragaErrorMessage pragaError) {
                            listener.onReturnVoucher(false, PragaUtils.errorFromMessage(context, pragaError));
                        }
                    }, storedConfiguration).execute();
                } else {
                    listener.onReturnVoucher(false, PragaUtils.errorFromMessage(context, error));
                }
            }
        }
    }

    /**
     * Uploads a base64 signature image for transactionCode. The reply is read the same way as
     * sendVoucher's and reported through onReturnSingVoucher.
     */
    protected void signVoucher(String base64Image, String transactionCode) {
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                error = validator.validateSignature(base64Image, transactionCode);
                if (error == null) {

                    mPayment.setEnvironment(environment);
                    // Device data is set again because startSale may have replaced mPayment with a
                    // bean that lacks it.
                    mPayment.setBeanPhoneDevice(deviceInformation);
                    mPayment.setFolio(transactionCode);
                    mPayment.setConfigurationStorage(storedConfiguration);
                    builder = new PaymentPayloadBuilder(mPayment);
                    xml = builder.buildImagePayload(base64Image);
                    new HttpRequestTask(xml, context.getString(R.string.s_sign), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responses = new JSONObject(response);

                                boolean success = false;
                                if (!responses.isNull("success"))
                                    success = responses.getBoolean("success");

                                String message = "";
                                if (!responses.isNull("additionalDescription"))
                                    message = responses.getString("additionalDescription");

                                if (success)
                                    listener.onReturnSingVoucher(true, PragaUtils.successError());
                                else
                                    listener.onReturnSingVoucher(false, PragaUtils.buildError(message, ""));
                            } catch (Exception e) {
                                listener.onReturnSingVoucher(false, PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                            }
                        }

                        @Override
                        public void onError(PragaErrorMessage pragaError) {
                            listener.onReturnSingVoucher(false, PragaUtils.errorFromMessage(context, pragaError));
                        }
                    }, storedConfiguration).execute();
                } else {
                    listener.onReturnSingVoucher(false, PragaUtils.errorFromMessage(context, error));
                }
            }
        }
    }

    /**
     * Requests a payment URL for the amount. The expiration defaults to seven days ahead and the
     * reference to a timestamp.
     */
    protected void createPaymentLink(String amount, String reference, String purchaseExpiration, List<Integer> months) {
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                utils.logDebug("expirationDate " + purchaseExpiration);
                if (reference == null || reference.isEmpty())
                    reference = currentTimestamp();

                // Defaults are filled in before validateTransactionData, so a null or empty
                // expiration is never rejected as missing.
                if (purchaseExpiration == null || purchaseExpiration.isEmpty()) {
                    purchaseExpiration = generateExpirationDate();
                }

                error = validator.validateTransactionData(amount, reference, purchaseExpiration, months);
                if (error == null) {

                    amount = formatter.formatAmount(amount);
                    mPayment.setEnvironment(environment);
                    mPayment.setAmount(amount);
                    mPayment.setConfigurationStorage(storedConfiguration);
                    mPayment.setReference(reference);
                    // Each type is wrapped in literal double quotes, and "C" always comes first,
                    // followed by one "<n>M" per month. For example, months [3, 6] give "C", "3M"
                    // and "6M" with the quotes included, while null months leave only "C".
                    ArrayList<String> list = new ArrayList<>();
                    list.add("\"" + "C" + "\"");
                    if (months != null) {
                        for (Integer monthQuantity : months) {
                            list.add("\"" + monthQuantity + "M" + "\"");
                        }
                    }
                    mPayment.setConstantPaymentTypes(list);
                    builder = new PaymentPayloadBuilder(mPayment);
                    xml = builder.buildUrlPayment(purchaseExpiration);

                    new HttpRequestTask(xml, context.getString(R.string.s_payment_link), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject responses = new JSONObject(response);

                                String code = "";
                                if (!responses.isNull("code"))
                                    code = responses.getString("code");

                                String message = "";
                                if (!responses.isNull("message"))
                                    message = responses.getString("message");

                                String url = "";
                                if (!responses.isNull("url"))
                                    url = responses.getString("url");

                                // Success is judged only by a non-empty url; code and message are
                                // used only when the url is missing.
                                if (!url.isEmpty())
                                    listener.onReturnUrlPayment(url, PragaUtils.successError());
                                else
                                    listener.onReturnUrlPayment(url, PragaUtils.buildError(message, code));

                            } catch (Exception e) {
                                listener.onReturnUrlPayment("", PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));

                            }
                        }

                        @Override
                        public void onError(PragaErrorMessage pragaError) {
                            listener.onReturnUrlPayment("", PragaUtils.errorFromMessage(context, pragaError));

                        }
                    }, storedConfiguration).execute();
                } else {
                    listener.onReturnUrlPayment("", PragaUtils.errorFromMessage(context, error));
                }
            }
        }
    }

    /**
     * @param cvv {@link String}
     */
    protected boolean sendCVVResponse(String cvv) {
        // Completes the card step paused by onRequestCVVAmex. A valid CVV is stored in mPayment
        // and the card summary from onCardResult is then passed to the listener; an invalid one
        // reports the error and returns false.
        error = validator.validateCvv(cvv);

        if (error == null) {
            if (mPayment != null)
                mPayment.setCvv(cvv);

            listener.onReturnCardInformation(pragaCardInformation);
            return true;
        }
        listener.onPragaError(PragaUtils.errorFromMessage(context, error));
        return false;
    }

    /**
     * Builds the hex string passed to confirmTransaction from the sale reply's iccArpc,
     * iccIssuerScript, approved and businessId fields. These are read in order inside one try, and
     * getString throws at the first missing field, so a missing iccArpc also leaves the rest
     * unread and the method returns "".
     */
    private String buildTlv(String response) {
        utils.logDebug("getTLV");
        String arpc = "";
        String scriptVal = "";
        boolean approved = false;
        String businessIdVal = null;
        try {
            JSONObject jsonResponse = new JSONObject(response);
            arpc = jsonResponse.getString("iccArpc");
            scriptVal = jsonResponse.getString("iccIssuerScript");
            approved = jsonResponse.getBoolean("approved");
            businessIdVal = jsonResponse.getString("businessId");
        } catch (Exception e) {
            // missing fields keep their defaults; without businessId the EMV cycle is closed below
        }

        String dataTemp = "";

        if (businessIdVal == null) {
            closeEmvCycle();
        } else {
            utils.logDebug("approved " + approved);

            // Every result starts with 8A02. Approved replies then append 3030 and all others
            // 3035, giving 8A023030 or 8A023035.
            if (approved) {
                dataTemp += "8A02";
                dataTemp += "3030";
            } else
                dataTemp += "8A02";

            if (!approved) {
                String appr = "3035";     //declined
                dataTemp += appr;
            }

            if (!arpc.equalsIgnoreCase("")) {

                // The length is the ARPC's byte count in hex, padded to two digits. For example,
                // 20 hex characters are 10 bytes, giving "a" and then "0a", so "910a" plus the
                // ARPC is appended; Integer.toHexString yields lowercase digits.
                String leng = String.valueOf(Integer.toHexString(arpc.length() / 2));

                if (leng.length() == 1) {
                    leng = "0" + leng;
                }
                dataTemp = dataTemp + ("91" + leng) + arpc;

            }

            if (!scriptVal.equalsIgnoreCase("")) {
                // The script keeps its first two hex characters, drops the next two and puts a
                // recomputed length in their place. For example, a 24-character script keeps
                // characters 0-1, drops 2-3, and its remaining 20 characters get the length "0a".
                String scriptTLV = scriptVal.substring(0, 2);
                String scriptVals = scriptVal.substring(4, scriptVal.length());

                utils.logDebug("script " + scriptVals);

                String scrLeng = String.valueOf(Integer.toHexString(scriptVals.length() / 2));

                if (scrLeng.length() == 1) {
                    scrLeng = "0" + scrLeng;
                }

                dataTemp = dataTemp + scriptTLV + (scrLeng) + scriptVals;

            }
        }
        return dataTemp;
    }

    /**
     * Runs only for the Activity instance that Android creates, and relies on the static context
     * and mInternal left by an earlier three-argument construction, because initialize reads
     * context. The environment comes from mInternal since this instance's own field is null, and
     * request code 732 is the one onActivityResult checks.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialize();
        mPayment.setEnvironment(mInternal.getEnvironment());
        mPayment.setConfigurationStorage(storedConfiguration);
        startActivityForResult(new Intent(context, ClabeActivity.class), 732);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        utils.logDebug("onActivityResult " + requestCode);
        if (requestCode == 732) {
            // The Activity finishes as soon as the result arrives. The code below still runs and
            // reports through mInternal's listener, since this instance's listener field is null.
            finish();
            if (resultCode == RESULT_OK) {
                utils.logDebug("data " + data.getStringExtra("clabe"));
                builder = new PaymentPayloadBuilder(mPayment);
                // The clabe extra from ClabeActivity is the only new input; mPayment supplies the
                // environment and the stored login.
                xml = builder.buildSaveAccountPayload(data.getStringExtra("clabe"));

                new HttpRequestTask(xml, context.getString(R.string.s_clabe), utils.getBaseUrl(mInternal.getEnvironment()), ConnectionType.POST, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        utils.logDebug("Response::: updateAccount== " + response);
                        try {
                            JSONObject responses = new JSONObject(response);

                            String code = "", messageError = "";
                            if (!responses.isNull("errorCode"))
                                code = responses.getString("errorCode");

                            if (!responses.isNull("message"))
                                messageError = responses.getString("message");

                            String id = null;
                            if (!responses.isNull("id"))
                                id = responses.getString("id");

                            // Success is judged only by an id field in the reply. errorCode and
                            // message default to "" when absent.
                            if (id != null)
                                mInternal.getListener().onReturnAccount(true,  PragaUtils.successError());
                            else
                                mInternal.getListener().onReturnAccount(false, PragaUtils.buildError(messageError, code));

                        } catch (Exception e) {
                            mInternal.getListener().onReturnAccount(false, PragaUtils.buildError(context.getString(R.string._p_error_response_format), ""));
                        }

                    }

                    @Override
                    public void onError(PragaErrorMessage pragaError) {
                        mInternal.getListener().onReturnAccount(false, PragaUtils.errorFromMessage(context, pragaError));

                    }
                }, storedConfiguration).execute();

            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled ClabeActivity reports a user-cancel error; other result codes report
                // nothing.
                mInternal.getListener().onReturnAccount(false, PragaUtils.buildError( context.getString(R.string._p_error_cancel_by_user), ""));
            }
        }
    }

    /**
     * Passes firmware progress from updateFirmwareDevice to the listener unchanged.
     */
    @Override
    public void onReturnFirmwareProcessResult(int processType, ProcessStatus status) {
        listener.onReturnFirmwareProcessResult(processType, status);
    }

    /**
     * Reader callback for the card read started by startSale. It copies the card data into
     * mPayment for the merchant and sale payloads built later.
     */
    @Override
    public void onCardResult(BeanCardInformation cardInformation, PragaReader pragaReader) {
        mPayment.setCcType(cardInformation.getCcType());
        // The reading type is stored both as-is and as an entry-mode code from the formatter.
        mPayment.setPostEntryMode(formatter.readingModeCode(cardInformation.getReadingType()));
        mPayment.setReadingType(cardInformation.getReadingType());
        mPayment.setPragaReader(pragaReader);
        mPayment.setMaskedPan(cardInformation.getMaskedPan());
        mPayment.setChipName(cardInformation.getCardHolderName());
        mPayment.setAppIDLabel(cardInformation.getAppIdLabel());
        mPayment.setNbData(cardInformation.getNbData());
        mPayment.setKsn(cardInformation.getKsn());
        mPayment.setTags(cardInformation.getTlv());
        mPayment.setTracks(cardInformation.getTracks());
        mPayment.setChipAndPinTransaction(cardInformation.isChipAndPin());

        // QPOS readers get a fixed literal ARQC value.
        if (readerType == PragaDeviceReader.QPOS)
            mPayment.setArqc("**MIT_CAMBIAR**");

        // These flags are only ever set here, never cleared. chipCard is reset by startSale, and
        // the contactless flag lives in mPayment, which startSale replaces.
        if (cardInformation.getReadingType() == ReadingType.CONTACTLESS)
            mPayment.setContactlessTransaction(true);

        if (cardInformation.getReadingType() == ReadingType.CHIP)
            chipCard = true;

        // A 15-character masked PAN that starts with 3 and was read by swipe gets setAmexSwipe.
        // The listener then receives onRequestCVVAmex instead of the card data, which
        // sendCVVResponse releases later.
        if (cardInformation.getMaskedPan().startsWith("3") && cardInformation.getMaskedPan().length() == 15 && cardInformation.getReadingType() == ReadingType.SWIPE) {
            cardInformation.setAmexSwipe(true);
        }

        // Only the expiration, holder name, masked PAN, reading type and application label reach
        // the listener; tracks, KSN and TLV stay in mPayment.
        pragaCardInformation = new PragaCardInformation();
        pragaCardInformation.setCardExpiration(cardInformation.getCardExpiration());
        pragaCardInformation.setCardHolderName(cardInformation.getCardHolderName());
        pragaCardInformation.setMaskedPan(cardInformation.getMaskedPan());
        pragaCardInformation.setReadingType(cardInformation.getReadingType());
        pragaCardInformation.setAppIdLabel(cardInformation.getAppIdLabel());

        if (cardInformation.isAmexSwipe())
            listener.onRequestCVVAmex();
        else
            listener.onReturnCardInformation(pragaCardInformation);
    }

    @Override
    public void onTransactionProgressStatus(String statusResponse) {
        listener.onReturnStatusTransaction(statusResponse);
    }

    /**
     * The list is passed on unchanged; selectEmvApplication sends the chosen index back to the
     * reader.
     */
    @Override
    public void onReturnEMVApplications(ArrayList<String> applications) {
        listener.onReturnEMVApplications(applications);
    }

    /**
     * Reader callback after confirmTransaction, using the pragaTransaction left by
     * startSaleForMerchant. Receipt text is added only when that reply was approved, but the
     * listener receives the transaction either way.
     */
    @Override
    public void onTransactionApproved() {
        if (pragaTransaction.isApproved()) {
            String receiptText = utils.buildReceiptText(pragaTransaction);
            pragaTransaction.setIdTransaction(receiptText);
        }
        listener.onReturnTransactionResult(pragaTransaction);
    }

    /**
     * When the reader reverses a chip sale, this asks the server to reverse it too, using the
     * builder left by startSaleForMerchant to build a query from pragaTransaction. Every outcome
     * is reported as an error: E038 when the reply has a business ID, E062 when it lacks one or
     * the request fails, and the format error when parsing fails.
     */
    @Override
    public void onTransactionReversed() {
        utils.logDebug("Se procede reverso");
        if (checkPermissions()) {
            if (ensureConfiguration()) {
                xml = builder.buildTransactionQueryPayload(pragaTransaction);
                new HttpRequestTask(xml, context.getString(R.string.s_reverse), utils.getBaseUrl(environment), ConnectionType.POST, new ResponseCallback() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pragaTransaction = new PragaTransaction(response);
                            pragaTransaction.setPragaTypeTransaction(PragaTypeTransaction.CANCELLATION);
                            utils.logDebug("pragaTransaction " + pragaTransaction.toString());
                            if (pragaTransaction.getBusinessID() != null) {
                                listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E038));
                            } else {
                                listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E062));
                            }
                        } catch (Exception e) {
                            listener.onPragaError(PragaUtils.buildError( context.getString(R.string._p_error_response_format), ""));
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(PragaErrorMessage pragaError) {
                        listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E062));
                    }
                }, storedConfiguration).execute();
            }
        }
    }

    /**
     * Returns the date seven days ahead as dd/MM/yyyy in the default time zone. Calendar.add rolls
     * over month and year ends, so seven days after the 28th lands early in the next month.
     */
    private String generateExpirationDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date currentDate = new Date();
        Calendar c = new GregorianCalendar();
        c.setTime(currentDate);
        c.add(Calendar.DATE, 7);
        Date dateWeekFutur = c.getTime();
        String stringPatch = dateFormat.format(dateWeekFutur);
        utils.logDebug("generateExpirationDate " + stringPatch);
        return stringPatch;
    }

    /**
     * The date comes from SimpleDateFormat and the time from Time's %k:%M:%S. %k pads single-digit
     * hours with a blank, so before ten o'clock the date and hour are separated by two spaces.
     */
    private String currentTimestamp() {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        return dateFormat.format(date) + " " + time.format("%k:%M:%S");
    }

    /**
     * Same reader call as connectDevice, but with the flag set to true.
     */
    protected void bondDevice(String address) {
        if (readerType != null)
            readerServices.connectToDevice(address, true);
        else
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E006));

    }

    /**
     * Found devices come back through onReturnScannedDevices along with a ScanProcess stage;
     * cancelScanDevices stops the scan.
     */
    protected void scanDevices() {
        if (readerType != null)
            readerServices.startDeviceScan();
        else
            listener.onPragaError(PragaUtils.errorFromMessage(context, PragaErrorMessage.PRAGA_E006));
    }

    /**
     * Stops the reader's transaction only when a chip card is in play. For swipe and contactless
     * sales it does nothing, so every failure path can call it.
     */
    protected void closeEmvCycle() {
        if (chipCard)
            readerServices.stopTransaction();
    }

    @Override
    public void onDeviceConnected(boolean isPaired) {
        listener.onDeviceConnected(isPaired);
    }

    /**
     * The isConnected flag is not passed on; the listener receives only the reader description.
     */
    @Override
    public void onReturnReaderInfo(PragaReader deviceInformation, boolean isConnected) {
        listener.onReturnDeviceInfo(deviceInformation);

    }

    @Override
    public void onReturnSleepTimeResult(boolean success) {
        listener.onReturnSleepTimeResult(success);

    }

    /**
     * The reader's shutdown-time result reaches the listener as onReturnShutdownTimeResult.
     */
    @Override
    public void onReturnSleepShutdownResult(boolean success) {
        listener.onReturnShutdownTimeResult(success);

    }

    @Override
    public void onReturnScannedDevices(ScanProcess scanProcess, List<PragaBondedDevices> devices) {
        listener.onReturnScannedDevices(scanProcess, devices);

    }

    @Override
    public void onReturnBondedDevices(List<PragaBondedDevices> devices) {
        listener.onReturnBondedDevices(devices);

    }

    /**
     * Reader errors are already PragaError objects, so they go straight to onPragaError without
     * conversion.
     */
    @Override
    public void onError(PragaError error) {
        listener.onPragaError(error);

    }

    /**
     * Lets Android create this class as an Activity. It sets no fields, so onCreate's call to
     * initialize must run before any other method on such an instance.
     */
    public PragaHelper() {

    }
}
