/*
 * Reports payment-gateway milestones as analytics events through the DfgaPlatform singleton.
 * initSdk configures that singleton. Each report method puts its arguments into a small string map
 * under fixed keys, pairs it with a fixed event code, and passes both to reportEvent, which
 * performs the upload. Null argument values are stored in the map as they are, because HashMap
 * accepts null values.
 */
package com.tortatix.gateway.gwsdk_library.analytics;

import android.app.Activity;
import android.content.Context;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;

import java.util.HashMap;
import java.util.Map;

public class DfgaEventReporter {

    /**
     * Builds the config with task id 10, the same id reportEvent uploads with, plus channel 0,
     * oversea access and the caller's app id. adJustId and afAppId are passed through as the ad id
     * and af id, and debug sets the SDK's debug mode.
     */
    public static void initSdk(Activity activity, int appId, String adJustId, String afAppId, boolean debug) {
        //初始化dfga sdk
        DfgaConfig config = new DfgaConfig.Builder()
                .setTaskId(10)
                .setAppId(appId)
                .setChannelId(0)
                .setTaskVersion("2.2.1")
                .setAccessType(AccessType.OVERSEA)
                .setAdId(adJustId)
                .setAfId(afAppId)
                .setDebugMode(debug)
                .builder();
        DfgaPlatform.getInstance().initAppInfo(activity, config);
    }

    public static void reportPayGatewayInit(Context context){
        // Sends no parameters; reportEvent replaces the null map with an empty one.
        reportEvent(context, "initPayGateWaySDK", null);
    }

    /**
     * Each map is created with a capacity equal to the number of entries it will hold, here one
     * for the "products" payload.
     */
    public static void reportGetProducts(Context context,  String payload){
        HashMap<String, String > params = new HashMap<String, String>(1);
        params.put("products", payload);
        reportEvent(context, "beginGetProductsToGWSDK", params);
    }

    public static void reportSupplementOrder(Context context, String productId, String uid){
        HashMap<String, String > params = new HashMap<String, String>(2);
        params.put("productid", productId);
        params.put("uid", uid);
        reportEvent(context, "supplementOrderToGWSDK", params);
    }

    /**
     * Carries the same productid and uid keys as reportSupplementOrder, plus the caller's result
     * string, unchanged.
     */
    public static void reportConfirmOrder(Context context, String productId, String uid, String result){
        HashMap<String, String > params = new HashMap<String, String>(3);
        params.put("productid", productId);
        params.put("uid", uid);
        params.put("result", result);
        reportEvent(context, "conformOrderToGWSDK", params);
    }

    /**
     * Uses the same five keys as reportDeleteGoogle; only the event code differs.
     */
    public static void reportPayGoogle(Context context, String proId, String uid, String orderId, String result, String googleCode){
        HashMap<String, String > params = new HashMap<String, String>(5);
        params.put("productid", proId);
        params.put("uid", uid);
        params.put("orderid", orderId);
        params.put("result", result);
        params.put("googleCode", googleCode);
        reportEvent(context, "payGoogleToGWSDK", params);
    }

    /**
     * A null params argument becomes an empty map, so uploadEvent is never handed null. Every
     * event is uploaded under task id 10, matching setTaskId(10) in initSdk.
     */
    private static void reportEvent(Context context, String eventCode, Map<String, String> params){
        if (params == null){
            params = new HashMap<>(1);
        }
        DfgaPlatform.getInstance().uploadEvent(context, 10, eventCode, params);
    }

    public static void reportFinishGetProducts(Context context,  String payload){
        HashMap<String, String > params = new HashMap<String, String>(1);
        params.put("products", payload);
        reportEvent(context, "finishGetProductsToGWSDK", params);
    }

    public static void reportDeleteGoogle(Context context, String proId, String uid, String orderId, String result, String googleCode){
        HashMap<String, String > params = new HashMap<String, String>(5);
        params.put("productid", proId);
        params.put("uid", uid);
        params.put("orderid", orderId);
        params.put("result", result);
        params.put("googleCode", googleCode);
        reportEvent(context, "deleteGoogleToGWSDK", params);
    }

    /**
     * The single invalid product id goes under the "products" key, the same key the product-list
     * events use.
     */
    public static void reportInvalidProductId(Context context, String proId){
        HashMap<String, String > params = new HashMap<String, String>(1);
        params.put("products", proId);
        reportEvent(context, "invalidProductIdToGWSDK", params);
    }

    /**
     * The extra text goes under "error_info", the same key reportQuerySkuDetailsError uses.
     */
    public static void reportStartConnection(Context context, String extra){
        HashMap<String, String > params = new HashMap<String, String>(1);
        params.put("error_info", extra);
        reportEvent(context, "startConnection", params);
    }

    public static void reportQuerySkuDetailsError(Context context, String extra){
        HashMap<String, String > params = new HashMap<String, String>(1);
        params.put("error_info", extra);
        reportEvent(context, "querySkuDetailsError", params);
    }
}
