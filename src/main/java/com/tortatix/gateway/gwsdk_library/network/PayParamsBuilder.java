/*
 * Assembles the string parameter maps for the payment server's order-creation and
 * receipt-submission requests, then signs each map. Both builders fill in app, device and request
 * fields, add a millisecond timestamp, and finally store the signParams result under "sign".
 * signParams sorts the entries by key, joins the non-empty ones as key=value pairs, and RSA-signs
 * that string with the SDK key from GateWaySdkCore.
 */
package com.tortatix.gateway.gwsdk_library.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tortatix.gateway.gwsdk_library.GateWaySdkCore;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.util.DeviceInfoUtil;
import com.tortatix.gateway.gwsdk_library.util.GwLogger;

import java.nio.charset.Charset;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PayParamsBuilder {
    /**
     * Produces a Base64 SHA1-with-RSA signature of the sorted query string, or "" when the SDK key
     * is empty or signing throws.
     */
    private static String signParams(Map<String, String> params) {
        String originParam;
        List<Map.Entry<String, String>> list = new ArrayList<>(params.entrySet());
        // Keys are compared with String.compareTo, so the order is by character code: uppercase
        // letters sort before lowercase ones.
        Collections.sort(list, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }
        });
        StringBuilder builder = new StringBuilder();
        for (Iterator<Map.Entry<String, String>> iterator = list.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            GwLogger.logDebug("NetworkParamsUtil------ value = " + entry.getValue() + "   key = " + entry.getKey());
            // Entries with null or empty values are left out of the signed text. For example,
            // {b=2, a=1, c=""} becomes "a=1&b=2&" before the trim below.
            builder.append((entry.getValue() != null && !"".equalsIgnoreCase(entry.getValue())) ? entry.getKey() + "=" + entry.getValue() + "&" : "");
        }
        originParam = builder.toString();
        // Drops the trailing "&" that every appended pair carries.
        originParam = originParam.substring(0, originParam.length() - 1);
        GwLogger.logDebug("NetworkParamsUtil---before sign: " + originParam);
        try {
            if (TextUtils.isEmpty(GateWaySdkCore.getInstance().getSdkKey())) {
                GwLogger.logError("NetworkParamsUtil---privateKey is empry.");
                return "";
            }
            // The SDK key is expected to be a Base64 string, without line wrapping, of a
            // PKCS#8-encoded RSA private key.
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(GateWaySdkCore.getInstance().getSdkKey(), Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(priKey);
            signature.update(originParam.getBytes("utf-8"));
            byte[] signed = signature.sign();
            // Base64.NO_WRAP keeps the signature on a single line so it can be sent as one
            // parameter value.
            String ret = new String(Base64.encode(signed, Base64.NO_WRAP), Charset.forName("UTF-8"));
            GwLogger.logDebug("NetworkParamsUtil---after sign: " + ret);
            return ret;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Builds the receipt-submission parameters from a completed Purchase. The Play receipt JSON
     * and its signature are sent as they are.
     */
    public static HashMap<String, String> buildSubmitParams(Context context, SubmitParams submitParams, String orderId, Purchase purchase) {
        HashMap<String, String> constantParams = new HashMap<>(8);
        constantParams.put("appId", "" + GateWaySdkCore.getInstance().getAppId());
        constantParams.put("deviceInfo", DeviceInfoUtil.buildDeviceInfo(context).toJson());
        // orderId is optional; when empty it is left out of the map and so also out of the
        // signature.
        if (!TextUtils.isEmpty(orderId)) {
            constantParams.put("orderId", orderId);
        }
        constantParams.put("submitParams", submitParams.toJson());
        constantParams.put("receipt", purchase.getOriginalJson());
        constantParams.put("receiptSignature", purchase.getSignature());
        constantParams.put("timestamp", "" + System.currentTimeMillis());
        // The signature is computed before "sign" is put into the map, so the signed text never
        // includes the sign value itself.
        constantParams.put("sign", signParams(constantParams));
        return constantParams;
    }

    /**
     * Builds the order-creation parameters from the chosen SkuDetails, the caller's extraInfo as
     * appOrderId, and roleId as appUserId.
     */
    public static HashMap<String, String> buildOrderParams(Context context, String extraInfo, String roleId, String googlePayLicense,
                                                           SkuDetails skuDetails) {
        HashMap<String, String> constantParams = new HashMap<>(21);
        constantParams.put("appId", "" + GateWaySdkCore.getInstance().getAppId());
        constantParams.put("accountName", "GooglepayTest");
        constantParams.put("appOrderId", extraInfo);
        constantParams.put("appUserId", roleId);
        constantParams.put("deviceInfo", DeviceInfoUtil.buildDeviceInfo(context).toJson());
        // Play prices are in micros, millionths of a currency unit, so dividing by 10000 gives
        // hundredths. For example, 1990000 micros (1.99) becomes "199".
        constantParams.put("moneyAmount", "" + skuDetails.getPriceAmountMicros() / 10000);
        constantParams.put("orderAmount", "" + skuDetails.getPriceAmountMicros() / 10000);
        constantParams.put("productQuantity", "1");
        constantParams.put("productName", skuDetails.getTitle());
        constantParams.put("productInfo", skuDetails.getDescription());
        constantParams.put("appExtraInfo", "developer_payload_params");
        constantParams.put("asyncNotifyUrl", "https://demo.com");
        constantParams.put("packageName", context.getPackageName());
        constantParams.put("productId", skuDetails.getSku());
        constantParams.put("productType", "0");
        constantParams.put("moneyCurrency", skuDetails.getPriceCurrencyCode());
        constantParams.put("orderCurrency", skuDetails.getPriceCurrencyCode());
        constantParams.put("userIp", "10.2.44.13");
        constantParams.put("timestamp", "" + System.currentTimeMillis());
        constantParams.put("googlepayPublicKey", googlePayLicense);
        constantParams.put("sign", signParams(constantParams));
        return constantParams;
    }
}
