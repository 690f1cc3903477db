// Stand-in for the payment/sign-in SDK's checkout request (com.fenvevo.merchant.reader.api).
package com.fenvevo.merchant.reader.api;

import java.io.Serializable;
import java.math.BigDecimal;

public class SumUpPayment implements Serializable {
    public enum Currency { CLP }

    final BigDecimal total;
    final Currency currency;
    final String foreignTransactionId;

    private SumUpPayment(Builder builder) {
        total = builder.total;
        currency = builder.currency;
        foreignTransactionId = builder.foreignTransactionId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private BigDecimal total;
        private Currency currency;
        private String foreignTransactionId;

        public Builder total(BigDecimal total) {
            this.total = total;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String foreignTransactionId) {
            this.foreignTransactionId = foreignTransactionId;
            return this;
        }

        /** The stand-in's checkout has no success screen, so there is nothing to skip. */
        public Builder skipSuccessScreen() {
            return this;
        }

        public SumUpPayment build() {
            return new SumUpPayment(this);
        }
    }
}
