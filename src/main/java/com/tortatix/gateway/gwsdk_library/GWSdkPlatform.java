package com.tortatix.gateway.gwsdk_library;

import android.app.Activity;
import android.content.Context;

import com.tortatix.gateway.gwsdk_library.analytics.DfgaEventReporter;
import com.tortatix.gateway.gwsdk_library.bean.AndroidDeviceInfo;
import com.tortatix.gateway.gwsdk_library.common.RegionType;
import com.tortatix.gateway.gwsdk_library.googlepay.GooglePayManager;
import com.tortatix.gateway.gwsdk_library.network.ApiClient;
import com.tortatix.gateway.gwsdk_library.util.DeviceInfoUtil;
import com.tortatix.gateway.gwsdk_library.util.GwLogger;

import java.util.List;

/**
 * 网关SDK对外接口
 */
public class GWSdkPlatform {

    private GWSdkPlatform() {
    }

    /**
     * Holder class: the instance is created on the first getInstance call, and class loading makes
     * that thread-safe.
     */
    private static class InstanceHolder {
        private static final GWSdkPlatform instance = new GWSdkPlatform();
    }

    public static GWSdkPlatform getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 初始化网关SDK，网关地址取区域的默认地址
     */
    public void initGateWaySDK(Activity activity, boolean debug, int dfgaAppId, String sdkKey, RegionType regionType, String appId, String appKey, String deviceId) {
        // The region's host becomes the gateway domain.
        initGateWaySDK(activity, debug, dfgaAppId, sdkKey, regionType.getHost(), appId, appKey, deviceId);
    }

    /**
     * 初始化网关SDK，网关地址由游戏设置
     */
    public void initGateWaySDK(Activity activity, boolean debug, int dfgaAppId, String sdkKey, String domain, String appId, String appKey, String deviceId) {
        // Order: core state, then the logger, the gateway base URL, analytics init and finally its
        // init report.
        GateWaySdkCore.getInstance().init(activity, sdkKey, appId, deviceId);
        GwLogger.init(activity, "GWSdk");
        GwLogger.setEnabled(debug);
        ApiClient.switchBaseUrl(domain);
        // Both empty strings are passed as given.
        DfgaEventReporter.initSdk(activity, dfgaAppId, "", "", debug);
        // Sent right after the analytics init above.
        DfgaEventReporter.reportPayGatewayInit(activity);
    }

    /**
     * 发起Google支付
     */
    public void doSdkPay(Context context, String productId, String uid, String orderId, IGWSdkAPICallback.ISdkPayCallback payCallback) {
        GooglePayManager.getInstance().startGooglePurchase(context, productId, uid, orderId, payCallback);
    }

    /**
     * 查询商品
     */
    public void getPurchaseProducts(Context context, List<String> productIdList, boolean showLoading, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        GooglePayManager.getInstance().querySkuDetails(context, productIdList, showLoading, callback);
    }

    /**
     * 支付前补发该商品未消耗的订单
     */
    public void consumeBeforePay(Context context, String productId, String uid, IGWSdkAPICallback.ISdkConsumeCallback callback) {
        // Passing true limits this to orders of productId before a payment, with the callback told
        // of the result.
        GooglePayManager.getInstance().checkConsumeAndSubmit(context, productId, uid, true, callback);
    }

    /**
     * 登录成功后补发未消耗的订单
     */
    public void loginSuccessConsume(Context context, String uid) {
        // Empty product id and false: after login every pending order is checked, and no callback
        // is given.
        GooglePayManager.getInstance().checkConsumeAndSubmit(context, "", uid, false, null);
    }

    public AndroidDeviceInfo getGWAndroidDeviceInfo(Context context) {
        return DeviceInfoUtil.buildDeviceInfo(context);
    }
}
