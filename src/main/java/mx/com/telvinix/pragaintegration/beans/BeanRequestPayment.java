/*
 * Carries everything one payment request needs in one mutable object. That covers login and
 * merchant identity, amount, currency and reference, card data from a read, and transaction-mode
 * flags. It also holds attached objects: the reader, a BeanPhoneDevice snapshot and a
 * RequestParams configuration. Nothing is computed or checked here; each field is written by its
 * setter and read back as stored, amounts included, so formatting and validation belong to the
 * code that fills or reads it.
 */
package mx.com.telvinix.pragaintegration.beans;

import params.RequestParams;

import java.util.ArrayList;

import mx.com.telvinix.pragaintegration.enums.PragaDeviceReader;
import mx.com.telvinix.pragaintegration.enums.PragaEnvironment;
import mx.com.telvinix.pragaintegration.enums.ReadingType;
import mx.com.telvinix.pragaintegration.enums.SellType;

public class BeanRequestPayment {


    /**
     * Login credentials and merchant hierarchy for the request; all start null and are kept
     * exactly as the caller set them.
     */
    private String user;
    /**
     * Held in clear in the object; only toString replaces it, and the other masked fields, with
     * asterisks.
     */
    private String password;
    private String company;
    private String merchant;
    private String branch;
    /**
     * Free-form strings with no allowed set enforced here, so any value set is carried along
     * unchanged.
     */
    private String operationType;
    private String country;
    private String currency;
    private String cvv;
    private String userTransaction;

    /**
     * The amount is a string, not a number, so its decimal format is whatever the caller supplied;
     * tipAmount below follows the same rule.
     */
    private String amount;
    private String reference;
    private String limitMCI;
    private String newPassword;
    private String typeCard;

    //region GENERAL PARAMS
    private String ccType;
    /**
     * Card data fields whose names match those in BeanCardInformation (tracks, ksn, maskedPan,
     * appIdLabel, ccType). This bean holds no link to that one, so each value must be copied over
     * by its own setter.
     */
    private String tracks;
    private String tags;
    private String chipName;
    private String pinCC;
    private String postEntryMode;
    private String arqc;
    private String appID;
    /**
     * Exposed through getAppIDLabel and setAppIDLabel, so bean tools that derive names from
     * accessors see a property named appIDLabel, not appIdLabel.
     */
    private String appIdLabel;
    private String ksn;
    private String maskedPan;
    //endregion

    //region ADITIONAL PARAMS
    private boolean chipTransaction;
    /**
     * Together with chipTransaction above, these flags default to false and are set separately; no
     * code here ties them to each other or to readingType.
     */
    private boolean contactlessTransaction;
    private boolean chipAndPinTransaction;
    /**
     * Enum fields stay null until set, and toString prints null for them rather than failing.
     */
    private SellType sellType;
    private PragaDeviceReader pragaDeviceReader;
    private ReadingType readingType;
    /**
     * References to live objects, stored as given; the bean does not copy them, so changes made
     * elsewhere show through its getters.
     */
    private PragaReader pragaReader;
    private BeanPhoneDevice beanPhoneDevice;
    private String tipAmount;
    private String folio;
    private String auth;
    private PragaEnvironment environment;
    private String nbData;
    /**
     * A single payment type string kept apart from constantPaymentTypes; nothing here checks that
     * it appears in that list.
     */
    private String paymentType;
    /**
     * Stored by reference: getConstantPaymentTypes returns this same list, so a caller that adds
     * to it changes the bean's contents.
     */
    private ArrayList<String> constantPaymentTypes;
    private RequestParams configurationStorage;
    //endregion

    public String getAmount() {
        return amount;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppIDLabel() {
        return appIdLabel;
    }

    public String getArqc() {
        return arqc;
    }

    public String getAuth() {
        return auth;
    }

    public BeanPhoneDevice getBeanPhoneDevice() {
        return beanPhoneDevice;
    }

    public String getBranch() {
        return branch;
    }

    public String getCcType() {
        return ccType;
    }

    public String getChipName() {
        return chipName;
    }

    public String getCompany() {
        return company;
    }

    /**
     * Returns the stored RequestParams instance itself, not a copy.
     */
    public RequestParams getConfigurationStorage() {
        return configurationStorage;
    }

    public ArrayList<String> getConstantPaymentTypes() {
        return constantPaymentTypes;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCvv() {
        return cvv;
    }

    public PragaEnvironment getEnvironment() {
        return environment;
    }

    public String getFolio() {
        return folio;
    }

    public String getKsn() {
        return ksn;
    }

    public String getLimitMCI() {
        return limitMCI;
    }

    public String getMaskedPan() {
        return maskedPan;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getNbData() {
        return nbData;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOperationType() {
        return operationType;
    }

    public String getPassword() {
        return password;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getPinCC() {
        return pinCC;
    }

    public String getPostEntryMode() {
        return postEntryMode;
    }

    public PragaDeviceReader getPragaDeviceReader() {
        return pragaDeviceReader;
    }

    public PragaReader getPragaReader() {
        return pragaReader;
    }

    public ReadingType getReadingType() {
        return readingType;
    }

    public String getReference() {
        return reference;
    }

    public SellType getSellType() {
        return sellType;
    }

    public String getTags() {
        return tags;
    }

    public String getTipAmount() {
        return tipAmount;
    }

    public String getTracks() {
        return tracks;
    }

    public String getTypeCard() {
        return typeCard;
    }

    public String getUser() {
        return user;
    }

    public String getUserTransaction() {
        return userTransaction;
    }

    /**
     * Boolean getters use the is prefix, so their bean properties are chipTransaction,
     * contactlessTransaction and chipAndPinTransaction, while toString labels them with an is
     * prefix.
     */
    public boolean isChipAndPinTransaction() {
        return chipAndPinTransaction;
    }

    public boolean isChipTransaction() {
        return chipTransaction;
    }

    public boolean isContactlessTransaction() {
        return contactlessTransaction;
    }

    /**
     * Stores the string as given, with no trimming, parsing or null check, so an empty or
     * malformed amount passes through unchanged.
     */
    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setAppIDLabel(String appIdLabel) {
        this.appIdLabel = appIdLabel;
    }

    public void setArqc(String arqc) {
        this.arqc = arqc;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    /**
     * Expects an already built snapshot; constructing a BeanPhoneDevice itself queries the device
     * and may ask for permissions.
     */
    public void setBeanPhoneDevice(BeanPhoneDevice beanPhoneDevice) {
        this.beanPhoneDevice = beanPhoneDevice;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setCcType(String ccType) {
        this.ccType = ccType;
    }

    public void setChipAndPinTransaction(boolean chipAndPinTransaction) {
        this.chipAndPinTransaction = chipAndPinTransaction;
    }

    public void setChipName(String chipName) {
        this.chipName = chipName;
    }

    public void setChipTransaction(boolean chipTransaction) {
        this.chipTransaction = chipTransaction;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setConfigurationStorage(RequestParams configurationStorage) {
        this.configurationStorage = configurationStorage;
    }

    /**
     * Keeps the caller's list rather than copying it; passing null makes getConstantPaymentTypes
     * return null.
     */
    public void setConstantPaymentTypes(ArrayList<String> constantPaymentTypes) {
        this.constantPaymentTypes = constantPaymentTypes;
    }

    public void setContactlessTransaction(boolean contactlessTransaction) {
        this.contactlessTransaction = contactlessTransaction;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public void setEnvironment(PragaEnvironment environment) {
        this.environment = environment;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public void setKsn(String ksn) {
        this.ksn = ksn;
    }

    public void setLimitMCI(String limitMCI) {
        this.limitMCI = limitMCI;
    }

    public void setMaskedPan(String maskedPan) {
        this.maskedPan = maskedPan;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setNbData(String nbData) {
        this.nbData = nbData;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPinCC(String pinCC) {
        this.pinCC = pinCC;
    }

    public void setPostEntryMode(String postEntryMode) {
        this.postEntryMode = postEntryMode;
    }

    public void setPragaDeviceReader(PragaDeviceReader pragaDeviceReader) {
        this.pragaDeviceReader = pragaDeviceReader;
    }

    /**
     * Replaces the reader reference; the previous reader is simply dropped, with no disconnect or
     * cleanup here.
     */
    public void setPragaReader(PragaReader pragaReader) {
        this.pragaReader = pragaReader;
    }

    /**
     * Independent of the chip and contactless flags; setting a reading type does not update them.
     */
    public void setReadingType(ReadingType readingType) {
        this.readingType = readingType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setSellType(SellType sellType) {
        this.sellType = sellType;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTipAmount(String tipAmount) {
        this.tipAmount = tipAmount;
    }

    public void setTracks(String tracks) {
        this.tracks = tracks;
    }

    public void setTypeCard(String typeCard) {
        this.typeCard = typeCard;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setUserTransaction(String userTransaction) {
        this.userTransaction = userTransaction;
    }

    /**
     * Built by concatenation, so unset fields print as null; password, cvv, newPassword, tracks and
     * pinCC print masked. Object fields such as pragaReader and
     * beanPhoneDevice render through their own toString. environment and constantPaymentTypes are
     * wrapped in quotes even though they are not strings.
     */
    @Override
    public String toString() {
        // Fields appear in declaration order, but tipAmount and configurationStorage are left out,
        // so a logged request shows neither even when set.
        return "BeanRequestPayment{" +
                "user='" + user + '\'' +
                ", password='****'" +
                ", company='" + company + '\'' +
                ", merchant='" + merchant + '\'' +
                ", branch='" + branch + '\'' +
                ", operationType='" + operationType + '\'' +
                ", country='" + country + '\'' +
                ", currency='" + currency + '\'' +
                ", cvv='****'" +
                ", userTransaction='" + userTransaction + '\'' +
                ", amount='" + amount + '\'' +
                ", reference='" + reference + '\'' +
                ", limitMCI='" + limitMCI + '\'' +
                ", newPassword='****'" +
                ", typeCard='" + typeCard + '\'' +
                ", ccType='" + ccType + '\'' +
                ", tracks='****'" +
                ", tags='" + tags + '\'' +
                ", chipName='" + chipName + '\'' +
                ", pinCC='****'" +
                ", postEntryMode='" + postEntryMode + '\'' +
                ", arqc='" + arqc + '\'' +
                ", appID='" + appID + '\'' +
                ", appIDLabel='" + appIdLabel + '\'' +
                ", ksn='" + ksn + '\'' +
                ", maskedPan='" + maskedPan + '\'' +
                ", isChipTransaction=" + chipTransaction +
                ", isContactlessTransaction=" + contactlessTransaction +
                ", isChipAndPinTransaction=" + chipAndPinTransaction +
                ", sellType=" + sellType +
                ", pragaDeviceReader=" + pragaDeviceReader +
                ", readingType=" + readingType +
                ", pragaReader=" + pragaReader +
                ", beanPhoneDevice=" + beanPhoneDevice +
                ", folio='" + folio + '\'' +
                ", auth='" + auth + '\'' +
                ", environment='" + environment + '\'' +
                ", nbData='" + nbData + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", constantPaymentTypes='" + constantPaymentTypes + '\'' +
                '}';
    }

}
