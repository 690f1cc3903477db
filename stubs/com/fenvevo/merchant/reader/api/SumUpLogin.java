// Stand-in for the payment/sign-in SDK's login request (com.fenvevo.merchant.reader.api): affiliate key and an
// optional access token (without one the SDK's sign-in form asks the merchant).
package com.fenvevo.merchant.reader.api;

public class SumUpLogin {
    final String affiliateKey;
    final String accessToken;

    private SumUpLogin(String affiliateKey, String accessToken) {
        this.affiliateKey = affiliateKey;
        this.accessToken = accessToken;
    }

    public static Builder builder(String affiliateKey) {
        return new Builder(affiliateKey);
    }

    public static class Builder {
        private final String affiliateKey;
        private String accessToken;

        Builder(String affiliateKey) {
            this.affiliateKey = affiliateKey;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public SumUpLogin build() {
            return new SumUpLogin(affiliateKey, accessToken);
        }
    }
}
