/*
 * A singleton that runs Google Play Billing in-app purchases for the gateway SDK: it starts
 * GooglePurchaseActivity for a new purchase, looks up product details, and recovers purchases that
 * are still unconsumed. A purchase goes through submitOrder, which posts its receipt to the server
 * and consumes the purchase token only after the server accepts it, then reports the outcome to a
 * PurchaseListener. checkConsumeAndSubmit and querySkuDetails each build their own BillingClient,
 * do their work once setup finishes, and end that connection when their result is known. Each
 * connection listener keeps a setupFinished flag, which decides whether a disconnect has to report
 * failure itself.
 */
package com.tortatix.gateway.gwsdk_library.googlepay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.tortatix.gateway.gwsdk_library.GateWaySdkCore;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.gateway.gwsdk_library.bean.SubmitParams;
import com.tortatix.gateway.gwsdk_library.util.GwLogger;
import com.tortatix.gateway.gwsdk_library.network.ApiClient;
import com.tortatix.gateway.gwsdk_library.network.BaseResultObserver;
import com.tortatix.gateway.gwsdk_library.network.PayParamsBuilder;
import com.tortatix.gateway.gwsdk_library.pay.GooglePurchaseActivity;
import com.tortatix.gateway.gwsdk_library.analytics.DfgaEventReporter;
import com.tortatix.pwrdsdk_base.net.loading.LoadingTransformer;
import com.tortatix.pwrdsdk_base.ui.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Google支付管理类
 */
public class GooglePayManager {

    private GooglePayManager() {
    }

    /**
     * The instance is created when InstanceHolder is first loaded, which is the first getInstance
     * call, and JVM class initialization makes that happen once even with concurrent callers.
     */
    private static class InstanceHolder {
        private static final GooglePayManager instance = new GooglePayManager();
    }

    public static GooglePayManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 提交订单
     *
     * @param purchase 订单
     */
    public void submitOrder(final Context context, final Purchase purchase, final String orderId, final SubmitParams submitParams, final BillingClient billingClient, boolean showLoading, final GateWaySdkCore.PurchaseListener listener) {
        // The form combines the caller's SubmitParams, the gateway orderId and the Play purchase;
        // checkConsumeAndSubmit passes an empty orderId here, which also picks the second log text
        // in onSuccess.
        HashMap<String, String> formData = PayParamsBuilder.buildSubmitParams(context, submitParams, orderId, purchase);
        // The request is wrapped by LoadingTransformer configured with showLoading, and its reply
        // is dispatched by BaseResultObserver, so only result codes 0 and 1 reach onSuccess.
        ApiClient.getApiService().submitReceipt(formData)
                .compose(new LoadingTransformer(context).withLoading(showLoading))
                .subscribe(new BaseResultObserver<Object>() {
                    @Override
                    public void onSuccess(Object result) {
                        GwLogger.logDebug("".equals(orderId) ? "--GooglePayManager--SubmitOrder onSuccess（补）" : "--GooglePayManager--SubmitOrder onSuccess");
                        DfgaEventReporter.reportConfirmOrder(context, purchase.getSku(), submitParams.getAppUserId(), "1");

                        // Consuming happens only after the server accepted the receipt, so when
                        // submitting fails the purchase stays owned and a later
                        // checkConsumeAndSubmit query can still find it. The dialog is built even
                        // when showLoading is false, because dismissDialog checks isShowing and
                        // can be called on it either way.
                        final LoadingDialog loadingDialog = new LoadingDialog(context);

                        if (showLoading) {
                            loadingDialog.setCancelable(false);
                            loadingDialog.show();
                        }

                        // billingClient must still be connected at this point; both callers end
                        // their connection only from the listener callbacks, which run after this
                        // consume answers.
                        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(int responseCode, String outToken) {
                                dismissDialog(loadingDialog);
                                GwLogger.logDebug("--GooglePayManager--onConsumeResponse : BillingResponse : " + responseCode);
                                // Analytics receives "1" or "0" plus the raw billing response
                                // code, so a failed consume can be told apart by its code.
                                final String consumeResult = (responseCode == BillingClient.BillingResponse.OK) ? "1" : "0";
                                DfgaEventReporter.reportDeleteGoogle(context, purchase.getSku(), submitParams.getAppUserId(), orderId, consumeResult, responseCode + "");
                                if (responseCode == BillingClient.BillingResponse.OK) {
                                    // Success passes the order id and purchase on to
                                    // listener.onPurchase; every other response code ends in
                                    // listener.onFinish with no data.
                                    notifyPayResult(0, orderId, purchase, listener);
                                    GwLogger.logDebug("--GooglePayManager--Consume successfully.");
                                } else {
                                    notifyPayResult(-1, null, null, listener);
                                    GwLogger.logError("--GooglePayManager--Error while consuming.");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        // A rejected or failed submission is reported as confirm "0" and skips
                        // consumption entirely, ending in listener.onFinish.
                        DfgaEventReporter.reportConfirmOrder(context, purchase.getSku(), submitParams.getAppUserId(), "0");
                        GwLogger.logDebug("--GooglePayManager--ConfirmOrder onFail:" + errorMsg);
                        notifyPayResult(-1, null, null, listener);
                    }
                });
    }

    /**
     * 启动Google支付
     */
    public void startGooglePurchase(Context context, String productSku, String userId, String orderId, IGWSdkAPICallback.ISdkPayCallback payCallback) {
        // The callback is kept on the GateWaySdkCore singleton rather than in the Intent; the
        // activity receives only the SKU list, user id and order id as extras.
        GateWaySdkCore.getInstance().setPayCallback(payCallback);
        // The single SKU is wrapped in an ArrayList because the "product_sku" extra is sent as a
        // list.
        ArrayList<String> googleProductInfo = new ArrayList<>();
        googleProductInfo.add(productSku);
        Intent googlePayIntent = new Intent(context, GooglePurchaseActivity.class);
        googlePayIntent.putExtra("product_sku", googleProductInfo);
        googlePayIntent.putExtra("user_id", userId);
        googlePayIntent.putExtra("order_id", orderId);
        // No FLAG_ACTIVITY_NEW_TASK is added, so on Android this start needs an Activity context
        // to succeed.
        context.startActivity(googlePayIntent);
    }

    /**
     * 通知支付结果
     *
     * @param code     0/-1
     * @param orderNum 订单号
     * @param listener 支付完成的回调
     */
    private void notifyPayResult(int code, String orderNum, Purchase purchase, GateWaySdkCore.PurchaseListener listener) {
        // A null listener drops the result; code 0 calls onPurchase and any other code calls
        // onFinish.
        if (listener != null) {
            if (code == 0) {
                listener.onPurchase(orderNum, purchase);
            } else {
                listener.onFinish();
            }
        }
    }

    /**
     * 查询并补发未消耗的商品
     */
    public void checkConsumeAndSubmit(final Context context, final String productSku, final String fuzzyId, final boolean showLoading, final IGWSdkAPICallback.ISdkConsumeCallback callback) {
        // The update listener is left empty because this client only queries and consumes; no
        // purchase flow is launched on it.
        final BillingClient billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            }
        }).build();
        // 开启连接
        billingClient.startConnection(new BillingClientStateListener() {
            // Set on setup, this flag lets onBillingServiceDisconnected tell an early drop, which
            // must report, from one after setup, where the submit path reports.
            private boolean setupFinished;

            @Override
            public void onBillingSetupFinished(int responseCode) {
                setupFinished = true;
                // A failed setup reports 0, the same code as having nothing to consume; 1 means a
                // purchase was submitted and consumed, and -1 means the submit or consume failed.
                if (responseCode != BillingClient.BillingResponse.OK) {
                    GwLogger.logDebug("--GooglePayManager--checkConsumeAndSubmit--responseCode:" + responseCode);
                    endBillingConnection(billingClient);
                    notifyConsumeResult(callback, 0);
                    return;
                }
                // queryPurchases answers synchronously and covers INAPP purchases only, so
                // subscriptions are never recovered here.
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                List<Purchase> purchaseList = purchasesResult.getPurchasesList();
                if (purchaseList == null || purchaseList.size() == 0) {
                    GwLogger.logDebug("--GooglePayManager--checkConsumeAndSubmit--没有未消耗purchase");
                    notifyConsumeResult(callback, 0);
                    endBillingConnection(billingClient);
                    return;
                }
                // 通过sku去判断是否需要补发
                Purchase purchase = null;
                // With no SKU given only the first owned purchase is handled per call: for owned
                // purchases [a, b], a is submitted and b waits for a later call.
                if (TextUtils.isEmpty(productSku)) {
                    purchase = purchaseList.get(0);
                    GwLogger.logDebug("--GooglePayManager--checkConsumeAndSubmit--初始化消耗开始");
                } else {
                    // The loop has no break, so when several purchases match productSku the last
                    // one in the list is used.
                    for (Purchase p : purchaseList) {
                        if (p.getSku().equals(productSku)) {
                            purchase = p;
                        }
                    }
                }
                // An owned purchase with a different SKU is left untouched, and the caller gets 0.
                if (purchase == null) {
                    GwLogger.logDebug("--GooglePayManager--checkConsumeAndSubmit--支付前消耗：没找到对应的purchase");
                    notifyConsumeResult(callback, 0);
                    endBillingConnection(billingClient);
                    return;
                }
                DfgaEventReporter.reportSupplementOrder(context, purchase.getSku(), fuzzyId);
                GwLogger.logDebug("--GooglePayManager--checkConsumeAndSubmit--消耗purchase:" + purchase.toString());
                // The same billingClient is passed so the consume runs on this connection, and it
                // is ended only inside the listener, once consuming has answered.
                submitOrder(context, purchase, "", new SubmitParams(fuzzyId), billingClient, showLoading, new GateWaySdkCore.PurchaseListener() {
                    @Override
                    public void onFinish() {
                        notifyConsumeResult(callback, -1);
                        endBillingConnection(billingClient);
                    }

                    @Override
                    public void onPurchase(String orderNum, Purchase purchase) {
                        notifyConsumeResult(callback, 1);
                        endBillingConnection(billingClient);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A drop before setup finished ends like a failed setup; after it, the submit's
                // own answer reaches the callback.
                endBillingConnection(billingClient);
                if (!setupFinished) {
                    notifyConsumeResult(callback, 0);
                }
            }
        });
    }

    /**
     * 查询商品
     */
    public void querySkuDetails(@NonNull final Context context, final List<String> productIdList, boolean showLoading,
                                @NonNull final IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        // The dialog is shown before any check, so every exit path below calls dismissDialog
        // before notifying.
        final LoadingDialog loadingDialog = new LoadingDialog(context);

        if (showLoading) {
            loadingDialog.setCancelable(false);
            loadingDialog.show();
        }

        // Only a null list fails here, before any client is built; an empty list still goes on to
        // the billing query.
        if (productIdList == null) {
            dismissDialog(loadingDialog);
            GwLogger.logError("--GooglePayManager--productIdList is null !!!");
            notifySkuDetailsResult(-1, null, callback);
            return;
        }

        DfgaEventReporter.reportGetProducts(context, productIdList.toString());
        GwLogger.logDebug("--GooglePayManager--query products begin： " + productIdList.toString());
        // 新建billingClient
        final BillingClient billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
            }
        }).build();
        // 开启连接
        billingClient.startConnection(new BillingClientStateListener() {
            private boolean setupFinished;

            @Override
            public void onBillingSetupFinished(int responseCode) {
                setupFinished = true;
                if (responseCode != BillingClient.BillingResponse.OK) {
                    dismissDialog(loadingDialog);
                    GwLogger.logDebug("--GooglePayManager--getPurchaseProducts--responseCode:" + responseCode);
                    endBillingConnection(billingClient);
                    notifySkuDetailsResult(-1, null, callback);
                    return;
                }
                // Only INAPP products are queried, so subscription IDs in productIdList come back
                // without details.
                SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                        .setSkusList(productIdList)
                        .setType(BillingClient.SkuType.INAPP)
                        .build();
                billingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // The dialog is dismissed before either outcome so it never outlives the
                        // query.
                        dismissDialog(loadingDialog);

                        // A non-OK query response is logged as a sku details error and reported as
                        // a failure with no list.
                        if (responseCode != BillingClient.BillingResponse.OK) {
                            DfgaEventReporter.reportQuerySkuDetailsError(context, "queryProductDetails:BillingClient.BillingResponse is not OK. Code = " + responseCode);
                            GwLogger.logDebug("--GooglePayManager--queryProductDetails:BillingClient.BillingResponse is not OK. Code = " + responseCode);
                            notifySkuDetailsResult(-1, null, callback);
                        } else {
                            // 上报产品正确返回或无效商品
                            reportSkuQueryResult(context, productIdList, skuDetailsList);

                            // An OK response with no details still counts as failure, after
                            // reportSkuQueryResult has logged every requested ID as invalid.
                            if (skuDetailsList == null || skuDetailsList.size() == 0) {
                                notifySkuDetailsResult(-1, null, callback);
                            } else {
                                notifySkuDetailsResult(0, skuDetailsList, callback);
                            }
                        }
                        // The connection is ended after the response on both branches, since this
                        // client is not reused.
                        endBillingConnection(billingClient);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                // As in checkConsumeAndSubmit, a drop before setup finished ends like a failed
                // setup; after it, the query's own answer reaches the callback.
                endBillingConnection(billingClient);
                if (!setupFinished) {
                    dismissDialog(loadingDialog);
                    notifySkuDetailsResult(-1, null, callback);
                }
            }
        });
    }

    /**
     * 上报GooglePay返回的产品信息和无效商品
     */
    private void reportSkuQueryResult(Context context, List<String> productIdList, List<SkuDetails> skuDetailsList) {
        // An empty or null result reports the whole request list as invalid products.
        if (skuDetailsList == null || skuDetailsList.size() == 0) {
            DfgaEventReporter.reportInvalidProductId(context, productIdList.toString());
            GwLogger.logDebug("--GooglePayManager--query products：all is invalidProduct!  " + productIdList.toString());
        } else {
            GwLogger.logDebug("--GooglePayManager--query products end: " + skuDetailsList.toString());
            List<String> validProducts = new ArrayList<>();
            for (SkuDetails skuDetail : skuDetailsList) {
                validProducts.add(skuDetail.getSku());
            }
            DfgaEventReporter.reportFinishGetProducts(context, validProducts.toString());

            // Invalid IDs are those requested but absent from the results: requesting [a, b, c]
            // and getting details for a and c reports finished "[a, c]" and invalid "[b]". The
            // check compares list sizes, so a request of [a, a] that returns one detail enters the
            // loop but reports an empty invalid list.
            if (skuDetailsList.size() != productIdList.size()) {
                List<String> invalidProducts = new ArrayList<>();

                for (String productSku : productIdList) {
                    if (!validProducts.contains(productSku)) {
                        invalidProducts.add(productSku);
                    }
                }
                DfgaEventReporter.reportInvalidProductId(context, invalidProducts.toString());
            }
        }

    }

    /**
     * 结束和google的连接
     *
     * @param billingClient billingClient
     */
    private void endBillingConnection(BillingClient billingClient) {
        // endConnection is called only on a client that is ready, so a client that never connected
        // or is already closed is left as it is.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * 消耗完成后回调
     *
     * @param callback object
     */
    private void notifyConsumeResult(IGWSdkAPICallback.ISdkConsumeCallback callback, int code) {
        // A null callback silently drops the consume result code.
        if (callback != null) {
            callback.onConsumeFinish(code);
        }
    }

    /**
     * 通知返回SKU
     *
     * @param code             code
     * @param skuDetailsList   detailsList
     * @param callback callback
     */
    private void notifySkuDetailsResult(int code, List<SkuDetails> skuDetailsList, IGWSdkAPICallback.ISdkSkuDetailsCallback callback) {
        // Code 0 delivers the details list through onQuerySuccess; any other code calls
        // onQueryFailure without data.
        if (callback != null) {
            if (code == 0) {
                callback.onQuerySuccess(skuDetailsList);
            } else {
                callback.onQueryFailure();
            }
        }
    }

    private void dismissDialog(Dialog dialog) {
        // The isShowing check makes repeated calls harmless, such as a disconnect following a
        // finished query.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
