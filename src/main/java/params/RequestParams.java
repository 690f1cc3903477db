/*
 * Holds the credentials for a request and trims each string on construction. Under Gson,
 * encryptionKey is named userId, userCode is named secret, businessId is named retries, and token
 * keeps its own name.
 */
package params;

import com.google.gson.annotations.SerializedName;

public class RequestParams {
    private String token;
    @SerializedName("userId")
    private String encryptionKey;
    @SerializedName("secret")
    private String userCode;
    @SerializedName("retries")
    private int businessId;
    public RequestParams(String token, String encryptionKey, String userCode, int businessId){
        // A null string argument throws NullPointerException here.
        this.token = token.trim();
        this.encryptionKey = encryptionKey.trim();
        this.userCode =userCode.trim();
        this.businessId = businessId;
    }
    public String getToken() {
        return token;
    }

    public int getBusinessId() {
        return businessId;
    }

    public String getEncryptionKey() {
        return encryptionKey;
    }

    public String getUserCode() {
        return userCode;
    }
}
