package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply of the order creation: the gateway order id the purchase is made under.
 */
public class CreateOrderBean {

    @Expose
    @SerializedName("gatewayOrderId")
    private String gatewayOrderId;

    /**
     * Null if the reply had no gatewayOrderId.
     */
    public String getGatewayOrderId() {
        return gatewayOrderId;
    }
}
