/*
 * Stand-in for Google Play billing (com.android.billingclient, the 1.x style API the SDK calls).
 * Only the members the code calls. It answers unpaid: see PlayStore.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers from PlayStore; like the real client, listeners are called later on the main thread.
 */
public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private final String packageName;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.packageName = context.getPackageName();
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        if (PlayStore.isDisconnected()) {
            mainHandler.post(listener::onBillingServiceDisconnected);
            return;
        }
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(BillingResponse.OK));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers whether or not startConnection has run or endConnection has been called. The real
     * client answers SERVICE_DISCONNECTED when it is not ready.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = PlayStore.findProducts(params.getSkusList(), params.getSkuType());
        mainHandler.post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> owned = SkuType.INAPP.equals(skuType) ? PlayStore.getOwnedPurchases() : new ArrayList<Purchase>();
        return new Purchase.PurchasesResult(owned);
    }

    /**
     * Returns OK once the flow is shown; the purchase answer then reaches the client's listener.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        SkuDetails skuDetails = params.getSkuDetails();
        if (PlayStore.findProducts(Collections.singletonList(skuDetails.getSku()), skuDetails.getType()).isEmpty()) {
            return BillingResponse.ITEM_UNAVAILABLE;
        }
        final List<Purchase> purchases = new ArrayList<>();
        final int responseCode = PlayStore.buy(packageName, skuDetails.getSku(), purchases);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases.isEmpty() ? null : purchases));
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        final int responseCode = PlayStore.consume(purchaseToken) ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        mainHandler.post(() -> listener.onConsumeResponse(responseCode, purchaseToken));
    }
}
