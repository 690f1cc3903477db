/*
 * Holds the details of one card read: holder name, masked card number, expiration, application
 * label and how the card was read. It is a plain mutable holder with no parsing or checks; every
 * field starts null and changes only through its setter, and toString prints all five fields.
 */
package mx.com.telvinix.pragaintegration.beans;

import mx.com.telvinix.pragaintegration.enums.ReadingType;

/**
 * Se utiliza para almacenar los datos de tarjeta leidos.
 */
public class PragaCardInformation {

    private String cardHolderName;
    /**
     * Stored exactly as given; nothing here masks or checks the value.
     */
    private String maskedPan;
    private String cardExpiration;
    private String appIdLabel;
    /**
     * Takes a ReadingType enum value; it is null until setReadingType is called, and toString then
     * prints null.
     */
    private ReadingType readingType;

    public String getAppIdLabel() {
        return appIdLabel;
    }

    public String getCardExpiration() {
        return cardExpiration;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public ReadingType getReadingType() {
        return readingType;
    }


    public void setAppIdLabel(String appIdLabel) {
        this.appIdLabel = appIdLabel;
    }

    public void setCardExpiration(String cardExpiration) {
        this.cardExpiration = cardExpiration;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }


    @Override
    public String toString() {
        return "PragaCardInformation{" +
                "cardHolderName='" + cardHolderName + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", cardExpiration='" + cardExpiration + '\'' +
                ", appIdLabel='" + appIdLabel + '\'' +
                ", readingType=" + readingType +
                '}';
    }

}
