package com.tortatix.gateway.gwsdk_library.pay;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tortatix.gateway.gwsdk_library.GateWaySdkCore;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.analytics.DfgaEventReporter;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.googlepay.GooglePayManager;
import com.tortatix.gateway.gwsdk_library.util.GwLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Google支付页面：连接、查询SKU、拉起支付，支付成功后提交回执、消耗并回调
 */
public class GooglePurchaseActivity extends Activity implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private ArrayList<String> productSkuList;
    private String userId;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras: "product_sku" (only its first entry is bought), "user_id" and "order_id".
        // productSkuList must not be null, since the query and onPurchasesUpdated read it.
        productSkuList = getIntent().getStringArrayListExtra("product_sku");
        userId = getIntent().getStringExtra("user_id");
        orderId = getIntent().getStringExtra("order_id");
        // This activity is the purchases listener, so launchBillingFlow's outcome arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(this).setListener(this).build();
        // The SKU query runs only after setup reports OK; every other outcome closes the page as a
        // failure.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                if (responseCode != BillingClient.BillingResponse.OK) {
                    DfgaEventReporter.reportStartConnection(GooglePurchaseActivity.this, "responseCode:" + responseCode);
                    GwLogger.logDebug("--GooglePurchaseActivity--startConnection--responseCode:" + responseCode);
                    finishWithFailure();
                    return;
                }
                queryAndLaunch();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is not retried; the payment ends as a failure.
                DfgaEventReporter.reportStartConnection(GooglePurchaseActivity.this, "onBillingServiceDisconnected");
                finishWithFailure();
            }
        });
    }

    /**
     * 查询SKU并拉起Google支付
     */
    private void queryAndLaunch() {
        // Only one-time INAPP products are queried.
        SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                .setSkusList(productSkuList)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                // An error code, a null list and an empty list all end the same way, reported with
                // the requested SKUs.
                if (responseCode != BillingClient.BillingResponse.OK || skuDetailsList == null || skuDetailsList.size() == 0) {
                    DfgaEventReporter.reportQuerySkuDetailsError(GooglePurchaseActivity.this, "GooglePurchaseActivity: code = " + responseCode + ", products = " + productSkuList);
                    finishWithFailure();
                    return;
                }
                // Only the first returned SkuDetails is bought, even when several SKUs were asked
                // for.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsList.get(0))
                        .build();
                int launchCode = billingClient.launchBillingFlow(GooglePurchaseActivity.this, flowParams);
                GwLogger.logDebug("--GooglePurchaseActivity--launchBillingFlow--responseCode:" + launchCode);
                // An OK launch leaves the outcome to onPurchasesUpdated; anything else ends here.
                if (launchCode != BillingClient.BillingResponse.OK) {
                    finishWithFailure();
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        // Reports always use the first requested SKU.
        String productSku = productSkuList.get(0);
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null && purchases.size() > 0) {
            // "1" marks a successful Google payment, reported before the gateway submission.
            DfgaEventReporter.reportPayGoogle(this, productSku, userId, orderId, "1", responseCode + "");
            // The receipt is submitted to the gateway for this order, then the purchase is consumed.
            GooglePayManager.getInstance().submitOrder(this, purchases.get(0), orderId, new SubmitParams(userId), billingClient, true, new GateWaySdkCore.PurchaseListener() {
                @Override
                public void onFinish() {
                    // Any onFinish from submitOrder reaches the game as a pay failure.
                    finishWithFailure();
                }

                @Override
                public void onPurchase(String orderNum, Purchase purchase) {
                    // The game may have registered no callback; the page closes either way.
                    IGWSdkAPICallback.ISdkPayCallback payCallback = GateWaySdkCore.getInstance().getPayCallback();
                    if (payCallback != null) {
                        payCallback.onPaySuccess(orderNum, purchase);
                    }
                    finish();
                }
            });
            return;
        }
        DfgaEventReporter.reportPayGoogle(this, productSku, userId, orderId, "0", responseCode + "");
        if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            IGWSdkAPICallback.ISdkPayCallback payCallback = GateWaySdkCore.getInstance().getPayCallback();
            if (payCallback != null) {
                payCallback.onPayCancel();
            }
            finish();
        } else {
            finishWithFailure();
        }
    }

    /**
     * Shared ending of the failure paths: tells the game's callback, if any, then closes the page.
     */
    private void finishWithFailure() {
        IGWSdkAPICallback.ISdkPayCallback payCallback = GateWaySdkCore.getInstance().getPayCallback();
        if (payCallback != null) {
            payCallback.onPayFailure();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The connection is ended only when the client reports ready.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        super.onDestroy();
    }
}
