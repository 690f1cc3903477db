package params;

public class RequestParams {
    private String token;
    private String userId;
    private String secret;
    private int retries;
    public RequestParams(String token, String userId, String secret, int retries){
        this.token = token.trim();
        this.userId = userId.trim();
        this.secret =secret.trim();
        this.retries = retries;
    }
    public String getToken() {
        return token;
    }

    public int getRetries() {
        return retries;
    }

    public String getUserId() {
        return userId;
    }

    public String getSecret() {
        return secret;
    }
}
