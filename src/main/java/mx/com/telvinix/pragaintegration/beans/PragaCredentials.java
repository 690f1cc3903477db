/*
 * Turns a JSON response string into the merchant's credentials plus any error code and message
 * returned with them. The constructor reads each key only when it is present and not JSON null,
 * and stores it through the matching setter. Otherwise the field keeps its default: null for
 * strings, 0 for businessid. A response that is not valid JSON only prints a stack trace, and
 * every field keeps its default.
 */
package mx.com.telvinix.pragaintegration.beans;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bean para las credenciales del comercio.
 */
public class PragaCredentials {

    private String apiKey, user, encriptionKey, errorCode, message;
    private int businessid;

    public PragaCredentials(String response) {
        try {
            JSONObject jsonO = new JSONObject(response);
            // Short keys map to fields: "ak" to apiKey, "uc" to user and "ek" to encriptionKey.
            if (!jsonO.isNull("ak")) {
                setApikey(jsonO.getString("ak"));
            }
            if (!jsonO.isNull("uc")) {
                setUser(jsonO.getString("uc"));
            }
            if (!jsonO.isNull("ek")) {
                setEncriptionk(jsonO.getString("ek"));
            }
            if (!jsonO.isNull("businessId")) {
                // Read with getInt, so businessid stays 0 when the key is missing or null, and
                // that looks the same as a real 0.
                setBusinessid(jsonO.getInt("businessId"));
            }
            if (!jsonO.isNull("errorCode")) {
                setErrorCode(jsonO.getString("errorCode"));
            }
            if (!jsonO.isNull("message")) {
                setMessage(jsonO.getString("message"));
            }
        } catch (JSONException e) {
            // Once a value fails to parse, the keys after it are not read, so the object keeps
            // only the fields set before the failure.
            e.printStackTrace();
        }
    }

    public String getApikey() {
        return apiKey;
    }

    public int getBusinessid() {
        return businessid;
    }

    public String getEncriptionk() {
        return encriptionKey;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    public String getUser() {
        return user;
    }

    public void setApikey(String apikey) {
        this.apiKey = apikey;
    }

    public void setBusinessid(int businessid) {
        this.businessid = businessid;
    }

    public void setEncriptionk(String encriptionk) {
        this.encriptionKey = encriptionk;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setUser(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "PragaCredentials{" +
                "apikey='" + apiKey + '\'' +
                ", user='" + user + '\'' +
                ", encriptionk='" + encriptionKey + '\'' +
                ", businessid='" + businessid + '\'' +
                ", errorCode='" + errorCode + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

}
