/*
 * Carries the result of one card read as plain strings plus a ReadingType and two flags. It is
 * filled field by field through setters and handed on whole, for example to onCardResult in
 * ReaderCallback and QposEventListener. No field is validated or derived from another, so
 * consumers read back exactly what the producer set, and unset strings stay null.
 */
package mx.com.telvinix.pragaintegration.beans;

import mx.com.telvinix.pragaintegration.enums.ReadingType;

/**
 * Javabean to store Card Information.
 *
 */
public class BeanCardInformation {

    /**
     * All string fields start null and are never normalized, so callers must handle null for any
     * part the reader did not supply.
     */
    private String tlv;
    private String maskedPan;
    private String cardHolderName;
    private String cardExpiration;
    private String tracks;
    private String nbData;
    private String ksn;
    private String appIdLabel;
    private String ccType;
    /**
     * Stays null until setReadingType is called; no default reading type is assumed.
     */
    private ReadingType readingType;
    /**
     * Both flags default to false; their setters drop the is prefix, so the bean properties are
     * chipAndPin and amexSwipe.
     */
    private boolean isChipAndPin;
    private boolean isAmexSwipe;


    public String getAppIdLabel() {
        return appIdLabel;
    }

    public String getCardExpiration() {
        return cardExpiration;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public String getCcType() {
        return ccType;
    }

    public String getKsn() {
        return ksn;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getNbData() {
        return nbData;
    }

    public ReadingType getReadingType() {
        return readingType;
    }

    public String getTlv() {
        return tlv;
    }

    public String getTracks() {
        return tracks;
    }

    public boolean isAmexSwipe() {
        return isAmexSwipe;
    }

    public boolean isChipAndPin() {
        return isChipAndPin;
    }

    public void setAmexSwipe(boolean amexSwipe) {
        isAmexSwipe = amexSwipe;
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

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public void setChipAndPin(boolean chipAndPin) {
        isChipAndPin = chipAndPin;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setNbData(String nbData) {
        this.nbData = nbData;
    }

    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }

    public void setTlv(String tlv) {
        this.tlv = tlv;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    /**
     * Lists every field by string concatenation, so null fields appear as the text null; only tlv,
     * maskedPan, cardHolderName and cardExpiration are quoted.
     */
    @Override
    public String toString() {
        return "BeanCardInformation{" +
                "tlv='" + tlv + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", cardExpiration='" + cardExpiration + '\'' +
                ", readingType=" + readingType +
                ", isChipAndPin=" + isChipAndPin +
                ", isAmexSwipe=" + isAmexSwipe +
                ", appIdLabel=" + appIdLabel +
                ", ccType=" + ccType +
                ", ksn=" + ksn +
                ", nbData=" + nbData +
                ", tracks=" + tracks +
                '}';
    }
}
