/*
 * Stand-in for Google Play billing: the store the stand-in BillingClient answers from, kept for the
 * process like the device's Play Store. It knows no product and completes no purchase until a
 * test's own call says otherwise (addProduct, answerPaid, answerCancelled, answerDisconnected);
 * reset forgets it all.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class PlayStore {
    private static final List<SkuDetails> products = new ArrayList<>();
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    /** Unpaid until a test sets an answer. */
    private static int purchaseAnswer = BillingClient.BillingResponse.ERROR;
    private static int purchaseCount;
    private static boolean disconnected;

    private PlayStore() {
    }

    public static synchronized void addProduct(String sku, String title, String description, long priceAmountMicros, String currencyCode) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", BillingClient.SkuType.INAPP)
                    .put("price", String.format(Locale.US, "%s %.2f", currencyCode, priceAmountMicros / 1e6))
                    .put("price_amount_micros", priceAmountMicros)
                    .put("price_currency_code", currencyCode)
                    .put("title", title)
                    .put("description", description);
            products.add(new SkuDetails(json.toString()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Purchases complete and are owned until consumed. */
    public static synchronized void answerPaid() {
        purchaseAnswer = BillingClient.BillingResponse.OK;
    }

    /** The user cancels every purchase flow. */
    public static synchronized void answerCancelled() {
        purchaseAnswer = BillingClient.BillingResponse.USER_CANCELED;
    }

    /** The billing service drops each connection before its setup finishes. */
    public static synchronized void answerDisconnected() {
        disconnected = true;
    }

    /** Purchases made and not yet consumed. */
    public static synchronized List<Purchase> getOwnedPurchases() {
        return new ArrayList<>(ownedPurchases);
    }

    public static synchronized void reset() {
        products.clear();
        ownedPurchases.clear();
        purchaseAnswer = BillingClient.BillingResponse.ERROR;
        disconnected = false;
    }

    static synchronized boolean isDisconnected() {
        return disconnected;
    }

    static synchronized List<SkuDetails> findProducts(List<String> skus, String skuType) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails product : products) {
            if (skus.contains(product.getSku()) && product.getType().equals(skuType)) {
                found.add(product);
            }
        }
        return found;
    }

    /**
     * Answers a purchase flow for the sku; a completed purchase is added to purchases and owned.
     */
    static synchronized int buy(String packageName, String sku, List<Purchase> purchases) {
        if (purchaseAnswer != BillingClient.BillingResponse.OK) {
            return purchaseAnswer;
        }
        for (Purchase owned : ownedPurchases) {
            if (owned.getSku().equals(sku)) {
                return BillingClient.BillingResponse.ITEM_ALREADY_OWNED;
            }
        }
        try {
            purchaseCount++;
            String json = new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.%04d", purchaseCount))
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString();
            Purchase purchase = new Purchase(json, sign(json));
            ownedPurchases.add(purchase);
            purchases.add(purchase);
            return BillingClient.BillingResponse.OK;
        } catch (Exception e) {
            return BillingClient.BillingResponse.ERROR;
        }
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Purchase owned : ownedPurchases) {
            if (owned.getPurchaseToken().equals(purchaseToken)) {
                ownedPurchases.remove(owned);
                return true;
            }
        }
        return false;
    }

    /** The purchase's signature: a plain digest of its data (nothing here verifies it). */
    private static String sign(String data) throws Exception {
        // Real Play purchases carry an RSA signature, which the app checks with its public key.
        // That check rejects this digest.
        return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.getBytes("UTF-8")));
    }
}
