package com.tortatix.gateway.gwsdk_library;

import android.content.Context;

import com.android.billingclient.api.Purchase;

/**
 * 网关SDK状态，保存初始化参数和当前支付回调
 */
public class GateWaySdkCore {
    /**
     * All fields are null until init runs.
     */
    private Context appContext;
    private String sdkKey;
    private String appId;
    private String deviceId;
    /**
     * Holds the current payment's callback. Each setPayCallback replaces it.
     */
    private IGWSdkAPICallback.ISdkPayCallback payCallback;

    private GateWaySdkCore() {
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call. Class loading makes that thread-safe.
         */
        private static final GateWaySdkCore instance = new GateWaySdkCore();
    }

    public static GateWaySdkCore getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 提交回执并消耗后的回调
     */
    public interface PurchaseListener {
        void onFinish();

        void onPurchase(String orderNum, Purchase purchase);
    }

    void init(Context context, String sdkKey, String appId, String deviceId) {
        // The application context is kept so this singleton holds no Activity.
        this.appContext = context.getApplicationContext();
        this.sdkKey = sdkKey;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    public Context getAppContext() {
        return appContext;
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public String getAppId() {
        return appId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public IGWSdkAPICallback.ISdkPayCallback getPayCallback() {
        return payCallback;
    }

    public void setPayCallback(IGWSdkAPICallback.ISdkPayCallback payCallback) {
        this.payCallback = payCallback;
    }
}
