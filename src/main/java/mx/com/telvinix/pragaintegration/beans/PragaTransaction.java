/*
 * Serializable record of one card transaction, filled in one of two ways. The JSON constructor
 * reads a single operation response, maps its keys to fields and converts a few values. The
 * no-argument constructor starts everything null or false, so PragaListTransaction can fill the
 * list-specific fields through setters and set pragaTypeTransaction itself. The two paths read
 * different keys, so which fields are filled depends on how the object was built.
 */
package mx.com.telvinix.pragaintegration.beans;

import java.io.Serializable;

import mx.com.telvinix.pragaintegration.enums.PragaTypeTransaction;

import org.json.JSONObject;

/**
 * Bean para una venta.
 */
public class PragaTransaction implements Serializable {

    /**
     * Fields read by the JSON constructor. Several JSON keys differ from the field names, such as
     * "companyName" for company and "appidLabel" for appIdLabel.
     */
    private String reference, amount, folio, auth, appIdLabel, company, address, ccType, ccName, ccNumber, ccExpMonth, ccExpYear, date, time, merchantName, operationType, errorCode, responseCode, errorDescription, businessId, customBusinessId;
    /**
     * Flags default to false when their keys are missing; chipPin comes from
     * "pinOfflineValidation" and qps from "st_qps".
     */
    private boolean approved, cancel, reversal, chipPin, qps, error;
    /**
     * Not read by the JSON constructor; PragaListTransaction sets memberShip, currency,
     * serialNumber, status and url from its own entries.
     */
    private String idTransaction, memberShip, currency, serialNumber, status, url;
    /**
     * Set only by PragaListTransaction from a list entry's "success" key; false otherwise.
     */
    private boolean success;
    /**
     * Null unless set. PragaListTransaction derives it from url, response and status, and the JSON
     * constructor never sets it.
     */
    private PragaTypeTransaction pragaTypeTransaction;
    /**
     * Filled by PragaListTransaction from the list keys "issuingBank", "card" and "product".
     */
    private String cardBank, cardMasked, product;
    /**
     * response is the raw outcome text that PragaListTransaction classifies, and that class may
     * rewrite it to "reverso".
     */
    private String paymentType, response, source;

    /**
     * Leaves every field null or false; PragaListTransaction uses it before calling the setters.
     */
    public PragaTransaction() {
    }

    public String getAddress() {
        return address;
    }

    public String getAmount() {
        return amount;
    }

    public String getAppIDLabel() {
        return appIdLabel;
    }

    public String getAuth() {
        return auth;
    }

    /**
     * Returns the "businessId" key as text, while PragaCredentials reads the same key name with
     * getInt.
     */
    public String getBusinessID() {
        return businessId;
    }

    public String getCardBank() {
        return cardBank;
    }

    public String getCardMasked() {
        return cardMasked;
    }

    public String getCcExpMonth() {
        return ccExpMonth;
    }

    public String getCcExpYear() {
        return ccExpYear;
    }

    public String getCcName() {
        return ccName;
    }

    public String getCcNumber() {
        return ccNumber;
    }

    public String getCcType() {
        return ccType;
    }

    public String getCompany() {
        return company;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCustomBusinessID() {
        return customBusinessId;
    }

    public String getDate() {
        return date;
    }

    public String getErrorCode() {
        return errorCode;
    }


    /**
     * Returns text with the markers already converted: the JSON constructor turns each stored
     * "aaa" into "á" and so on before returning.
     */
    public String getErrorDescription() {
        return errorDescription;
    }

    public String getFolio() {
        return folio;
    }

    public String getIdTransaction() {
        return idTransaction;
    }

    public String getMemberShip() {
        return memberShip;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getPaymentType() {
        return paymentType;
    }

    /**
     * Null for objects from the JSON constructor and for list entries whose response matched no
     * rule.
     */
    public PragaTypeTransaction getPragaTypeTransaction() {
        return pragaTypeTransaction;
    }

    public String getProduct() {
        return product;
    }

    public String getReference() {
        return reference;
    }

    public String getResponse() {
        return response;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getSource() {
        return source;
    }

    public String getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isCancel() {
        return cancel;
    }

    public boolean isChipPin() {
        return chipPin;
    }

    public boolean isError() {
        return error;
    }

    /**
     * True for any "st_qps" value other than the string "0".
     */
    public boolean isQPS() {
        return qps;
    }

    public boolean isReversal() {
        return reversal;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppIDLabel(String appidLabel) {
        this.appIdLabel = appidLabel;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setBusinessID(String businessId) {
        this.businessId = businessId;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setCardBank(String cardBank) {
        this.cardBank = cardBank;
    }

    public void setCardMasked(String cardMasked) {
        this.cardMasked = cardMasked;
    }

    public void setCcExpMonth(String ccExpMonth) {
        this.ccExpMonth = ccExpMonth;
    }

    public void setCcExpYear(String ccExpYear) {
        this.ccExpYear = ccExpYear;
    }

    public void setCcName(String ccName) {
        this.ccName = ccName;
    }

    public void setCcNumber(String ccNumber) {
        this.ccNumber = ccNumber;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public void setChipPin(boolean chipPin) {
        this.chipPin = chipPin;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCustomBusinessID(String customBusinessId) {
        this.customBusinessId = customBusinessId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setIdTransaction(String idTransaction) {
        this.idTransaction = idTransaction;
    }

    public void setMemberShip(String memberShip) {
        this.memberShip = memberShip;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPragaTypeTransaction(PragaTypeTransaction pragaTypeTransaction) {
        this.pragaTypeTransaction = pragaTypeTransaction;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setQPS(boolean qps) {
        this.qps = qps;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public void setReversal(boolean reversal) {
        this.reversal = reversal;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * PragaListTransaction compares the status with "REVERSADA" for refund entries.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Lists every field on one line; fields that were never set print as null or false.
     */
    @Override
    public String toString() {
        return "PragaTransaction{" +
                "reference='" + reference + '\'' +
                ", amount='" + amount + '\'' +
                ", folio='" + folio + '\'' +
                ", auth='" + auth + '\'' +
                ", appIDLabel='" + appIdLabel + '\'' +
                ", company='" + company + '\'' +
                ", address='" + address + '\'' +
                ", ccType='" + ccType + '\'' +
                ", ccName='" + ccName + '\'' +
                ", ccNumber='" + ccNumber + '\'' +
                ", ccExpMonth='" + ccExpMonth + '\'' +
                ", ccExpYear='" + ccExpYear + '\'' +
                ", date='" + date + '\'' +
                ", time='" + time + '\'' +
                ", merchantName='" + merchantName + '\'' +
                ", operationType='" + operationType + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", errorDescription='" + errorDescription + '\'' +
                ", businessID='" + businessId + '\'' +
                ", custonBusinessID='" + customBusinessId + '\'' +
                ", isApproved=" + approved +
                ", isCancel=" + cancel +
                ", isReversal=" + reversal +
                ", idTransaction='" + idTransaction + '\'' +
                ", memberShip='" + memberShip + '\'' +
                ", currency='" + currency + '\'' +
                ", serialNumber='" + serialNumber + '\'' +
                ", status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", success=" + success +
                ", pragaTypeTransaction=" + pragaTypeTransaction +
                ", cardBank=" + cardBank +
                ", cardMasked=" + cardMasked +
                ", product=" + product +
                ", paymentType=" + paymentType +
                ", response=" + response +
                ", isChipPin=" + chipPin +
                ", isQPS=" + qps +
                ", isError=" + error +
                '}';
    }

    /**
     * Builds a transaction from one JSON response. Keys that are absent or JSON null leave their
     * defaults. Any exception, whether from malformed JSON or a value of the wrong type, is thrown
     * again as an IllegalArgumentException, so a partial result is never handed on as a full one.
     */
    public PragaTransaction(String response) {

        try {
            // A string that isn't a JSON object throws here, before any field is set.
            JSONObject jsonO = new JSONObject(response);
            if (!jsonO.isNull("approved")) {
                // Read with getBoolean; a value it can't treat as a boolean throws, and the whole
                // constructor fails.
                setApproved(jsonO.getBoolean("approved"));
            }
            if (!jsonO.isNull("amount")) {
                // Stored as returned, whereas PragaListTransaction passes list amounts through
                // FieldFormatter.formatAmount.
                setAmount(jsonO.getString("amount"));
            }
            if (!jsonO.isNull("reference")) {
                setReference(jsonO.getString("reference"));
            }
            if (!jsonO.isNull("folio")) {
                setFolio(jsonO.getString("folio"));
            }
            if (!jsonO.isNull("auth")) {
                setAuth(jsonO.getString("auth"));
            }
            if (!jsonO.isNull("cancel")) {
                // cancel and reversal are separate flags from separate keys, so both can be true
                // at once.
                setCancel(jsonO.getBoolean("cancel"));
            }
            if (!jsonO.isNull("reversal")) {
                setReversal(jsonO.getBoolean("reversal"));
            }
            if (!jsonO.isNull("appidLabel")) {
                // The key is "appidLabel", with a lower-case id, unlike the field name.
                setAppIDLabel(jsonO.getString("appidLabel"));
            }
            if (!jsonO.isNull("companyName")) {
                // The key "companyName" fills the company field.
                setCompany(jsonO.getString("companyName"));
            }
            if (!jsonO.isNull("address")) {
                setAddress(jsonO.getString("address"));
            }
            if (!jsonO.isNull("ccType")) {
                setCcType(jsonO.getString("ccType"));
            }
            if (!jsonO.isNull("ccName")) {
                setCcName(jsonO.getString("ccName"));
            }
            if (!jsonO.isNull("ccNumber")) {
                setCcNumber(jsonO.getString("ccNumber"));
            }
            if (!jsonO.isNull("ccExpMonth")) {
                // Month and year come from separate keys and are stored separately as strings.
                setCcExpMonth(jsonO.getString("ccExpMonth"));
            }
            if (!jsonO.isNull("ccExpYear")) {
                setCcExpYear(jsonO.getString("ccExpYear"));
            }
            if (!jsonO.isNull("date")) {
                setDate(jsonO.getString("date"));
            }
            if (!jsonO.isNull("time")) {
                setTime(jsonO.getString("time"));
            }
            if (!jsonO.isNull("merchantName")) {
                setMerchantName(jsonO.getString("merchantName"));
            }
            if (!jsonO.isNull("operationType")) {
                setOperationType(jsonO.getString("operationType"));
            }
            if (!jsonO.isNull("responseCode")) {
                // responseCode is stored as text and is not linked to the approved flag; each
                // comes from its own key.
                setResponseCode(jsonO.getString("responseCode"));
            }
            if (!jsonO.isNull("businessId")) {
                setBusinessID(jsonO.getString("businessId"));
            }
            if (!jsonO.isNull("customBusinessId")) {
                setCustomBusinessID(jsonO.getString("customBusinessId"));
            }
            if (!jsonO.isNull("pinOfflineValidation")) {
                // The key "pinOfflineValidation" fills chipPin.
                setChipPin(jsonO.getBoolean("pinOfflineValidation"));
            }
            if (!jsonO.isNull("st_qps")) {
                // Any value other than the exact string "0" sets qps true. Example: "0" gives
                // false, while "1" or "00" give true.
                if (jsonO.getString("st_qps").equals("0")) {
                    setQPS(false);
                } else {
                    setQPS(true);
                }
            }
            if (!jsonO.isNull("errorDescription")) {
                setErrorDescription(jsonO.getString("errorDescription"));
                // Replaces three-letter markers with accented letters, one pass per marker in this
                // order. Example: "Transacciooon denegada" becomes "Transacción denegada". "aaaa"
                // becomes "áa" because the first three letters match first.
                errorDescription = errorDescription.replace("aaa", "á");
                errorDescription = errorDescription.replace("eee", "é");
                errorDescription = errorDescription.replace("iii", "í");
                errorDescription = errorDescription.replace("ooo", "ó");
                errorDescription = errorDescription.replace("uuu", "ú");
                errorDescription = errorDescription.replace("nnn", "ñ");
            }
            // Read last; a failure at any earlier key throws before it is reached.
            if (!jsonO.isNull("errorCode")) {
                // An errorCode in the response does not stop parsing; the object is still built,
                // and the caller reads getErrorCode to see it.
                setErrorCode(jsonO.getString("errorCode"));
            }
        } catch (Exception e) {
            // The cause is kept, so the caller can inspect the original JSONException or other
            // error.
            throw new IllegalArgumentException(e);
        }
    }
}
