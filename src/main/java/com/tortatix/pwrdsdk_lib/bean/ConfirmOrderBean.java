/*
 * Holds an order-confirmation reply parsed by Gson: a product id, an int firstConfirm flag, and
 * two parallel groups of fields (facebookLog… and afLog…). Each group has an int add flag plus an
 * amount and a currency kept as strings. Fields are only read and written through plain getters
 * and setters, with no checks or conversion, so callers see exactly what the JSON held. toString
 * lists every field for logging.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 订单信息
 */
public class ConfirmOrderBean {

    /**
     * Primitive int: when the key is absent Gson leaves the value at 0, so 0 and a missing key
     * look the same to callers.
     */
    @Expose
    @SerializedName(value = "firstConfirm")
    private int firstConfirm;

    @Expose
    @SerializedName(value = "productId")
    private String productId;

    /**
     * The amount stays a String, so no number parsing happens here; a caller that needs a numeric
     * value must parse it and handle a null or malformed string itself.
     */
    @Expose
    @SerializedName(value = "facebookLogAmount")
    private String facebookLogAmount;

    @Expose
    @SerializedName(value = "facebookLogCurrency")
    private String facebookLogCurrency;

    /**
     * Like addAfLog below, this is an int flag read as-is; its values are not checked anywhere in
     * this class.
     */
    @Expose
    @SerializedName(value = "addFacebookLog")
    private int addFacebookLog;

    @Expose
    @SerializedName(value = "afLogAmount")
    private String afLogAmount;

    @Expose
    @SerializedName(value = "afLogCurrency")
    private String afLogCurrency;

    @Expose
    @SerializedName(value = "addAfLog")
    private int addAfLog;


    public int getAddAfLog() {
        return addAfLog;
    }

    public int getAddFacebookLog() {
        return addFacebookLog;
    }

    public String getAfLogAmount() {
        return afLogAmount;
    }

    public String getAfLogCurrency() {
        return afLogCurrency;
    }

    public String getFacebookLogAmount() {
        return facebookLogAmount;
    }

    public String getFacebookLogCurrency() {
        return facebookLogCurrency;
    }

    public int getFirstConfirm() {
        return firstConfirm;
    }

    public String getProductId() {
        return productId;
    }

    public void setAddAfLog(int addAfLog) {
        this.addAfLog = addAfLog;
    }

    public void setAddFacebookLog(int addFacebookLog) {
        this.addFacebookLog = addFacebookLog;
    }

    public void setAfLogAmount(String afLogAmount) {
        this.afLogAmount = afLogAmount;
    }

    public void setAfLogCurrency(String afLogCurrency) {
        this.afLogCurrency = afLogCurrency;
    }

    public void setFacebookLogAmount(String facebookLogAmount) {
        this.facebookLogAmount = facebookLogAmount;
    }

    public void setFacebookLogCurrency(String facebookLogCurrency) {
        this.facebookLogCurrency = facebookLogCurrency;
    }

    public void setFirstConfirm(int firstConfirm) {
        this.firstConfirm = firstConfirm;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return "ConfirmOrderBean{" +
                "firstConfirm=" + firstConfirm +
                ", productId='" + productId + '\'' +
                ", facebookLogAmount='" + facebookLogAmount + '\'' +
                ", facebookLogCurrency='" + facebookLogCurrency + '\'' +
                ", addFacebookLog=" + addFacebookLog +
                ", afLogAmount='" + afLogAmount + '\'' +
                ", afLogCurrency='" + afLogCurrency + '\'' +
                ", addAfLog=" + addAfLog +
                '}';
    }
}
