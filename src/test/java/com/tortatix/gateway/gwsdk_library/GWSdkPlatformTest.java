package com.tortatix.gateway.gwsdk_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.tortatix.gateway.gwsdk_library.pay.GooglePurchaseActivity;
import com.tortatix.standin.GatewayServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The gateway as PayAssistPlatform drives it, on the billing stand-in and the gateway server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GWSdkPlatformTest {

    private static final String SKU = "gem_100";
    private static final String UID = "uid-7";

    private GatewayServer server;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        // PlayStore keeps products, owned purchases and the answer mode in static state, so it is
        // reset before every test.
        PlayStore.reset();
        server = new GatewayServer();
        server.start(0);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        GWSdkPlatform.getInstance().initGateWaySDK(host, false, 23, "", server.getBaseUrl(), "1001", "app-key", "device-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void withNothingSetNoProductIsFoundAndPayFails() throws Exception {
        // An empty catalogue makes the query fail (null entry). consumeBeforePay then gives 0,
        // meaning nothing owned to resubmit.
        assertNull(queryProducts().get(0));
        assertEquals(0, consumeBeforePay());

        assertEquals("failure", pay("GW-1").result);
        assertTrue(server.getReceipts().isEmpty());
    }

    @Test
    public void paidPurchaseIsSubmittedForItsOrderThenConsumed() throws Exception {
        PlayStore.addProduct(SKU, "100 gems", "A pile of gems", 990000, "USD");
        PlayStore.answerPaid();
        // Prices are in micros: 990000 is 0.99 USD.
        assertEquals(990000, queryProducts().get(0).get(0).getPriceAmountMicros());

        PayResult paid = pay("GW-1");

        assertEquals("success", paid.result);
        assertEquals("GW-1", paid.orderId);
        assertEquals(SKU, paid.purchase.getSku());
        Map<String, String> receipt = server.getReceipts().get(0);
        assertEquals("GW-1", receipt.get("orderId"));
        assertEquals(UID, receipt.get("appUserId"));
        assertEquals(paid.purchase.getOriginalJson(), receipt.get("receipt"));
        assertEquals("0", receipt.get("code"));
        assertEquals("", receipt.get("sign"));
        // The purchase is consumed only after the server accepts the receipt.
        assertTrue(PlayStore.getOwnedPurchases().isEmpty());
    }

    @Test
    public void cancelledPurchaseReachesOnPayCancel() throws Exception {
        PlayStore.addProduct(SKU, "100 gems", "A pile of gems", 990000, "USD");
        PlayStore.answerCancelled();

        assertEquals("cancel", pay("GW-1").result);
        assertTrue(server.getReceipts().isEmpty());
    }

    @Test
    public void purchaseLeftUnconsumedIsResubmittedBeforePayAndAfterLogin() throws Exception {
        PlayStore.addProduct(SKU, "100 gems", "A pile of gems", 990000, "USD");
        PlayStore.answerPaid();
        // A refusing server leaves the paid purchase unconsumed. pay fails, and consumeBeforePay
        // reports -1 while the purchase is still owned.
        server.setRefusing(true);
        assertEquals("failure", pay("GW-1").result);
        assertEquals(1, PlayStore.getOwnedPurchases().size());
        assertEquals(-1, consumeBeforePay());
        assertEquals(1, PlayStore.getOwnedPurchases().size());

        server.setRefusing(false);
        // 1 means one owned purchase was resubmitted and consumed.
        assertEquals(1, consumeBeforePay());
        assertTrue(PlayStore.getOwnedPurchases().isEmpty());
        List<Map<String, String>> receipts = server.getReceipts();
        Map<String, String> resubmitted = receipts.get(receipts.size() - 1);
        // A resubmitted receipt has no order to tie it to, so it carries no orderId.
        assertNull(resubmitted.get("orderId"));
        assertEquals("0", resubmitted.get("code"));

        server.setRefusing(true);
        assertEquals("failure", pay("GW-2").result);
        server.setRefusing(false);
        // After login, the same resubmission runs in the background, so the test waits for the
        // owned list to empty.
        GWSdkPlatform.getInstance().loginSuccessConsume(host, UID);
        waitUntil(() -> PlayStore.getOwnedPurchases().isEmpty());
        receipts = server.getReceipts();
        assertEquals("0", receipts.get(receipts.size() - 1).get("code"));
        assertFalse(receipts.get(receipts.size() - 1).containsKey("orderId"));
    }

    @Test
    public void billingDroppedBeforeSetupFailsTheQueryAndFindsNothingToResubmit() throws Exception {
        PlayStore.addProduct(SKU, "100 gems", "A pile of gems", 990000, "USD");
        PlayStore.answerDisconnected();

        assertNull(queryProducts().get(0));
        // A dropped billing connection must not leave a dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, consumeBeforePay());
    }

    /** The product query as PayAssistPlatform makes it; holds null when it fails. */
    private List<List<SkuDetails>> queryProducts() throws Exception {
        // The callback adds its result to this list; a null entry stands for onQueryFailure.
        final List<List<SkuDetails>> found = new ArrayList<>();
        GWSdkPlatform.getInstance().getPurchaseProducts(host, Collections.singletonList(SKU), true, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
                found.add(skuDetailsList);
            }

            @Override
            public void onQueryFailure() {
                found.add(null);
            }
        });
        waitUntil(() -> !found.isEmpty());
        return found;
    }

    private int consumeBeforePay() throws Exception {
        final Integer[] result = new Integer[1];
        GWSdkPlatform.getInstance().consumeBeforePay(host, SKU, UID, r -> result[0] = r);
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    /** Pays as CreateOrderAndPay*Observer does, then runs the purchase screen it starts. */
    private PayResult pay(String orderId) throws Exception {
        final PayResult payResult = new PayResult();
        GWSdkPlatform.getInstance().doSdkPay(host, SKU, UID, orderId, payResult);
        // Robolectric only records the started activity. It is built here with the same intent so
        // the purchase flow actually runs.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(GooglePurchaseActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(GooglePurchaseActivity.class, started).setup();
        waitUntil(() -> payResult.result != null);
        return payResult;
    }

    /** Runs the main looper until the condition holds; the gateway request itself runs on an io thread. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s, before the final assert fails.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static class PayResult implements IGWSdkAPICallback.ISdkPayCallback {
        String result;
        String orderId;
        Purchase purchase;

        @Override
        public void onPaySuccess(String orderId, Purchase purchase) {
            this.orderId = orderId;
            this.purchase = purchase;
            result = "success";
        }

        @Override
        public void onPayFailure() {
            result = "failure";
        }

        @Override
        public void onPayCancel() {
            result = "cancel";
        }
    }
}
