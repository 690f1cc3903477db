package app.payload;

import crypto.AesEncryptor;

import mx.com.telvinix.pragaintegration.beans.BeanRequestPayment;
import mx.com.telvinix.pragaintegration.beans.PragaTransaction;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import mx.com.telvinix.pragaintegration.enums.ReadingType;
import mx.com.telvinix.pragaintegration.utilities.Constants;

import praga.helpers.PragaUtils;

import org.json.JSONObject;

/**
 * Every build method puts its result into the shared payload field and returns it. The result is
 * encrypted JSON with newlines removed, or "" after any exception, so callers must treat "" as
 * failure. Each call overwrites the previous result.
 */
public class PaymentPayloadBuilder implements Constants {

    private String payload;
    private BeanRequestPayment request;

    public PaymentPayloadBuilder(BeanRequestPayment request)
    {
        this.request = request;
    }

    /**
     * <p>Construye el json de login con el usuario y la contraseña,
     * cifrado con la llave del ambiente indicado.
     *
     * @param environment ambiente de Praga del que se obtiene la llave de cifrado.
     *
     *@return String
     */
    public String buildLoginPayload(PragaEnvironment environment) {
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("nickname", request.getUser());
            objJson.put("password", request.getPassword());


            payload = objJson.toString();

            // Newlines are stripped from the environment key before it is used. Login is the only
            // payload encrypted with the environment key instead of the configuration key getEncryptionKey().
            payload = AesEncryptor.encryptAes(payload,
                    PragaUtils.getEncodedKey(environment).replace("\n", ""));

            // Only the encrypted text is logged, never the plain credentials.
            PragaUtils.logDebug("JSON Login --" + payload + "--");
        } catch (Exception exception) {
            PragaUtils.logDebug("errorEncript= " + exception.toString());
            payload = "";
        }

        // On failure payload is already "", so the replace leaves it unchanged.
        return payload.replace("\n", "");
    }





    /**
     * <p>Se llena el json para realizar el flujo getBIN de la transacción.
     * En el json se envía la información de BIN8 y BusinessId y se utiliza el
     * encriptAES para incriptar el json a data.
     */
    public String buildBinPayload() {
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("amount", request.getAmount());
            objJson.put("businessId", request.getConfigurationStorage().getBusinessId());
			
			// A masked PAN shorter than 8 characters throws here, and the method returns "".
			String bin8 = request.getMaskedPan().substring(0,8);			
			PragaUtils.logDebug("BIN8_1 = " + bin8);
			
			// Mask characters are dropped after lowercasing, so the BIN can come out shorter than
			// 8 digits. For example "411111**" becomes "411111". Any 'f' digit in the PAN is
			// dropped too.
			bin8 = bin8.toLowerCase().replace("*","").replace("f","").replace("x","");
			objJson.put("binTC", bin8);
			PragaUtils.logDebug("BIN8_2 = " + bin8);

            payload = objJson.toString();
            payload = AesEncryptor.encryptAes(payload,
                    request.getConfigurationStorage().getEncryptionKey())
                    .replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            payload = "";
        }
        return payload;
    }





    /**
     * <p>Se llena el json para realizar el flujo getUrlPayment de la transacción.
     * En el json se envía la información de ammount, businessId, effectiveDate,
     * constantPaymentTypes, reference y userCode, y se utiliza el encriptAES para incriptar el json a data.
     */
    public String buildUrlPayment(String effetiveDate) {
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("ammount", request.getAmount());
            objJson.put("businessId", request.getConfigurationStorage().getBusinessId());
            objJson.put("effectiveDate", effetiveDate);
            objJson.put("constantPaymentTypes", request.getConstantPaymentTypes());
            objJson.put("reference", request.getReference());
            objJson.put("userCode", request.getConfigurationStorage().getUserCode());

            payload = objJson.toString();

            // get throws if the key was not stored, so this line also stops the method when
            // constantPaymentTypes is missing.
            PragaUtils.logDebug("constantPaymentTypes "+ objJson.get("constantPaymentTypes"));

            PragaUtils.logDebug("JSON URLPayment " + payload);

            // The splice assumes "constantPaymentTypes" is serialized directly before
            // ",\"reference\"". If either marker is absent, indexOf gives -1, substring throws,
            // and the method returns "".
            String extract = payload.substring(0, payload.indexOf("\"constantPaymentTypes\":"));
            String extract2 = payload.substring(payload.indexOf(",\"reference\""));

            PragaUtils.logDebug("extracto " + extract);
            PragaUtils.logDebug("extracto2 " + extract2);

            // constantPaymentTypes se inserta sin comillas, como valor json crudo
            String json =  extract + "\"constantPaymentTypes\":" + request.getConstantPaymentTypes() +
                    extract2;

            PragaUtils.logDebug("json " + json);

            payload = payload.replace("\"constantPaymentTypes\":\"", "\"constantPaymentTypes\":");
            payload = payload.replace("\",\"reference\"", ",\"reference\"");


            // The spliced json string is what gets encrypted, not payload.
            payload = AesEncryptor.encryptAes(json,
                    request.getConfigurationStorage().getEncryptionKey())
                    .replace("\n", "");


        } catch (Exception e) {

            payload = "";
        }
        return payload;
    }





    /**
     * <p>Se llena el json para realizar la transacción.
     * En el json se envía la información de amount, businessId, dukptData, ksn,
     * tracks, tagSequence, appIdLabel, chipName, reference, posEntryMode,
     * arqc, terminal, type, location y channel.
     */
    public String buildTransactionPayload() {
        JSONObject objJson = new JSONObject();
        JSONObject objLocation = new JSONObject();
        JSONObject objTerminal = new JSONObject();
        try {
            // Here amount is sent as a Double rather than passed as-is like the other builders. A
            // value Double.valueOf cannot parse makes the method return "".
            objJson.put("amount", Double.valueOf(request.getAmount()));
            objJson.put("appIdLabel", request.getAppIDLabel());
            objJson.put("arqc", request.getArqc());
            objJson.put("businessId", request.getConfigurationStorage().getBusinessId());
            objJson.put("channel", 2);
            objJson.put("chipName", request.getChipName());
            // A null dukpt data or KSN throws on toUpperCase, and the method returns "".
            objJson.put("dukptData", request.getNbData().toUpperCase());
            objJson.put("ksn", request.getKsn().toUpperCase());
            objJson.put("posEntryMode", request.getPostEntryMode());
            objJson.put("reference", request.getReference());
            objJson.put("serialNumber", request.getPragaReader().getSerialNumber());
            objJson.put("tagSequence", request.getTags());
            objJson.put("terminalModel", request.getPragaReader().getModelDevice());
            objJson.put("tracks", request.getTracks());
            objJson.put("type", request.getCcType());
            objJson.put("version", "Praga Android 1.4.2");
            objJson.put("versionTerminal", request.getPragaReader().getFirmwareVersion());
            objLocation.put("latitude", request.getBeanPhoneDevice().getLatitude());
            objLocation.put("longitude", request.getBeanPhoneDevice().getLongitude());
            objJson.put("location", objLocation);
            objJson.put("pinOfflineValidation", request.isChipAndPinTransaction());
            objJson.put("paymentType", request.getMerchant());
           
            // The terminal block is built last and nested as an object, not a string.
            objJson.put("terminal", buildTerminalInfo());

            payload = objJson.toString();

            payload = AesEncryptor.encryptAes(payload,
                    request.getConfigurationStorage().getEncryptionKey())
                    .replace("\n", "");

        } catch (Exception e) {
            e.printStackTrace();
            payload = "";
        }
        return payload;
    }





    /**
     * <p>Se llena el json para enviar la imagen del voucher a Praga.
     * En el json se envía la información de businessId, serialDevice, encodedImage,
     * latitude, longitude y folio
     */
    public String buildImagePayload(String imageEncoded) {
        JSONObject objJson = new JSONObject();
        JSONObject objLocation = new JSONObject();

        try {
            objJson.put("businessId", request.getConfigurationStorage().getBusinessId());
            objJson.put("encodedImage", imageEncoded);

            objLocation.put("latitude", request.getBeanPhoneDevice().getLatitude());
            objLocation.put("longitude", request.getBeanPhoneDevice().getLongitude());
            objJson.put("folio", request.getFolio());
            objJson.put("location", objLocation);
            objJson.put("serialNumber", request.getBeanPhoneDevice().getSerialDevice());

            payload = objJson.toString();

            payload = AesEncryptor.encryptAes(payload,
                    request.getConfigurationStorage().getEncryptionKey()).replace("\n", "");

        } catch (Exception e) {
             payload = "";
        }
        return payload;
    }





    /**
     * <p>Se llena el json para realizar el flujo getStatus de la transacción.
     * En el json se envía la información de amount, businessId, folio y auth,
     * y serialNumber. Se utiliza el encriptAES para incriptar el json a data.
     */
    public String buildStatusPayload() {
        JSONObject objJson = new JSONObject();

        try {
            objJson.put("amount", request.getAmount());
            objJson.put("businessId", request.getConfigurationStorage().getBusinessId());
            objJson.put("folio", request.getFolio());
            objJson.put("auth", request.getAuth());
            // serialNumber is always sent as an empty string for status queries.
            objJson.put("serialNumber", "");

            payload = objJson.toString();

            payload = AesEncryptor.encryptAes(payload, request.getConfigurationStorage().getEncryptionKey()).replace("\n", "");

        } catch (Exception e) {
            payload = "";
        }
        return payload;
    }





    /**
     * <p>Construye el json de Terminal, con el modo de entrada según el tipo de lectura.
     */
    private JSONObject buildTerminalInfo()
    {
        JSONObject objJson = new JSONObject();
        // The entry mode comes from the reading type: SWIPE gives "90", CONTACTLESS gives "07",
        // and any other value, including null, gives "05".
        String pemn = request.getReadingType() == ReadingType.SWIPE ? "90" :
                request.getReadingType() == ReadingType.CONTACTLESS ? "07" :
                        "05";

        // Errors here are swallowed, so the returned object may be empty or partial instead of
        // failing the transaction.
        try{
            objJson.put("pemn", pemn);
            objJson.put("pemc", "1");
            objJson.put("terminal_capability", "3");
        }catch(Exception e){}

        return objJson;
    }





    /**
     * <p>Se llena el json para realizar el flujo sendEmail de la transacción.
     * En el json se envía la información de cellphone, email, folio
     * e idBusiness. Se utiliza el encriptAES para incriptar el json a data.
     */
    public String buildEmailPayload(String eMail) {
        JSONObject objJson = new JSONObject();
        try {
            // cellphone is always sent empty; only the email address is used.
            objJson.put("cellphone", "");
            objJson.put("email", eMail);
            objJson.put("folio", request.getFolio());
            objJson.put("idBusiness", request.getConfigurationStorage().getBusinessId());


            payload = objJson.toString();
            payload = AesEncryptor.encryptAes(payload,
                    request.getConfigurationStorage().getEncryptionKey())
                    .replace("\n", "");
        } catch (Exception exception) {

            payload = "";
        }
        return payload;
    }





    /**
     * <p>Se llena el json para realizar el flujo getBusinessesByDates de la transacción.
     * En el json se envía la información de business, date y endDate.
     * Se utiliza el encriptAES para incriptar el json a data.
     */
    public String buildBusinessDatesPayload(String strDate, String endDate) {
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("business", request.getConfigurationStorage().getBusinessId());
            objJson.put("date", strDate);
            objJson.put("endDate", endDate);

            payload = objJson.toString();

            payload = AesEncryptor.encryptAes(payload, request.getConfigurationStorage().getEncryptionKey()).replace("\n", "");
        } catch (Exception exception) {

            payload = "";
        }
        return payload;
    }





    /*
     * <p>Se llena el json para realizar el flujo getTransaction de la transacción.
     * En el json se envía la información de businessId, amount, auth, folio,
     * channel, serialNumber y user. Se utiliza el encriptAES para incriptar el json a data.
     */
    public String buildTransactionQueryPayload(PragaTransaction transaction_local) {
        JSONObject objJson = new JSONObject();
        try {
            objJson.put("businessId", request.getConfigurationStorage().getBusinessId());
            objJson.put("amount", transaction_local.getAmount());
            objJson.put("auth", transaction_local.getAuth());
            objJson.put("folio", transaction_local.getFolio());
            // channel is fixed at 2, the same value buildTransactionPayload sends.
            objJson.put("channel", 2);
            objJson.put("serialNumber", transaction_local.getSerialNumber());
            objJson.put("user", "S1");


            payload = objJson.toString();
            payload = AesEncryptor.encryptAes(payload,
                    request.getConfigurationStorage().getEncryptionKey()).replace("\n", "");
        } catch (Exception exception) {
            payload = "";
        }
        return payload;
    }





    /*
     * <p>Se llena el json para realizar el flujo saveBankAccount de la transacción.
     * En el json se envía la información de id, account, accountType, confirmed,
     * deactivate. Se utiliza el encriptAES para incriptar el json a data.
     */
    public String buildSaveAccountPayload(String numberAccount) {
        JSONObject objJson = new JSONObject();
        JSONObject jObject = new JSONObject();
        try {
            // The business identifier goes under "id" here, but under "business" in the dates
            // query and "idBusiness" in the email payload.
            objJson.put("id", request.getConfigurationStorage().getBusinessId());

            jObject.put("confirmed", true);
            jObject.put("deactivate", false);
            jObject.put("account", numberAccount);
            jObject.put("accountType", 3);
            // The account flags are fixed: confirmed true, deactivate false, createAccount false,
            // accountType 3.
            jObject.put("createAccount", false);

            objJson.put("bankAccount", jObject);

            payload = objJson.toString();
            PragaUtils.logDebug("JSON getSaveAccountXML " + payload);

            payload = AesEncryptor.encryptAes(payload,
                    request.getConfigurationStorage().getEncryptionKey()).replace("\n", "");
        } catch (Exception e) {
            e.printStackTrace();
            payload = "";
        }
        return payload;
    }

}
