package com.tortatix.gateway.gwsdk_library;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * 网关SDK回调接口，每个操作一个接口
 */
public interface IGWSdkAPICallback {

    /**
     * 支付回调
     */
    interface ISdkPayCallback {
        /**
         * Receives the order number and purchase that submitOrder hands to onPurchase, after the
         * gateway has taken the receipt.
         */
        void onPaySuccess(String orderId, Purchase purchase);

        void onPayFailure();

        /**
         * Only Google's USER_CANCELED reaches this; every other non-OK result is a failure.
         */
        void onPayCancel();
    }

    /**
     * 补单回调
     */
    interface ISdkConsumeCallback {
        /**
         * @param result 0 nothing resubmitted, 1 resubmitted and consumed, -1 submit or consume failed
         */
        void onConsumeFinish(int result);
    }

    /**
     * 查询商品回调
     */
    interface ISdkSkuDetailsCallback {
        void onQuerySuccess(List<SkuDetails> skuDetailsList);

        void onQueryFailure();
    }
}
