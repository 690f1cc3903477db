// Stand-in for the payment/sign-in SDK's finished transaction (com.fenvevo.merchant.reader.models), carried in the
// checkout result as the Parcelable extra "tx-info".
package com.fenvevo.merchant.reader.models;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionInfo implements Parcelable {
    private final String transactionCode;
    private final String merchantCode;
    private final double amount;
    private final double tipAmount;
    private final double vatAmount;
    private final String currency;
    private final String status;
    private final String paymentType;
    private final Card card;
    private final String foreignTransactionId;

    public TransactionInfo(String transactionCode, String merchantCode, double amount, double tipAmount,
                           double vatAmount, String currency, String status, String paymentType, Card card,
                           String foreignTransactionId) {
        this.transactionCode = transactionCode;
        this.merchantCode = merchantCode;
        this.amount = amount;
        this.tipAmount = tipAmount;
        this.vatAmount = vatAmount;
        this.currency = currency;
        this.status = status;
        this.paymentType = paymentType;
        this.card = card;
        this.foreignTransactionId = foreignTransactionId;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public String getMerchantCode() {
        return merchantCode;
    }

    public double getAmount() {
        return amount;
    }

    public double getTipAmount() {
        return tipAmount;
    }

    public double getVatAmount() {
        return vatAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getStatus() {
        return status;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public Card getCard() {
        return card;
    }

    public String getForeignTransactionId() {
        return foreignTransactionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(transactionCode);
        out.writeString(merchantCode);
        out.writeDouble(amount);
        out.writeDouble(tipAmount);
        out.writeDouble(vatAmount);
        out.writeString(currency);
        out.writeString(status);
        out.writeString(paymentType);
        out.writeString(card.type);
        out.writeString(card.last4Digits);
        out.writeString(foreignTransactionId);
    }

    public static final Creator<TransactionInfo> CREATOR = new Creator<TransactionInfo>() {
        @Override
        public TransactionInfo createFromParcel(Parcel in) {
            return new TransactionInfo(in.readString(), in.readString(), in.readDouble(), in.readDouble(),
                    in.readDouble(), in.readString(), in.readString(), in.readString(),
                    new Card(in.readString(), in.readString()), in.readString());
        }

        @Override
        public TransactionInfo[] newArray(int size) {
            return new TransactionInfo[size];
        }
    };

    public static class Card {
        private final String type;
        private final String last4Digits;

        public Card(String type, String last4Digits) {
            this.type = type;
            this.last4Digits = last4Digits;
        }

        public String getType() {
            return type;
        }

        public String getLast4Digits() {
            return last4Digits;
        }
    }
}
