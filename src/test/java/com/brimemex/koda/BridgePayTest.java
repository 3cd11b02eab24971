package com.brimemex.koda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;

import org.json.JSONObject;
import org.junit.Test;

/** Unity's pay jobs through the bridge, against the SDK server, gateway and billing stand-ins. */
public class BridgePayTest extends BridgeTestBase {

    /**
     * Holds every key the pay call reads. The missing-key test swaps out gameExtraInfo.
     */
    private static final String ORDER = "{\"productId\":\"gem_1\",\"gameOrderId\":\"order-1\",\"gameRoleId\":\"role-1\","
            + "\"gameServerId\":\"server-1\",\"gamePaySuccessUrl\":\"https://pay.example/ok\",\"gameExtraInfo\":\"extra\"}";

    @Test
    public void payIsRefusedWhileTheStoreAnswersUnpaid() throws Exception {
        guestLogin();
        PlayStore.addProduct("gem_1", "Gems", "A few gems", 990000L, "USD");

        // Without answerPaid the store answers unpaid, so the payment must fail.
        bridge.ToPay(ORDER);
        settle();

        // The raw payload is the assert message, so a failure shows what Unity got.
        assertTrue(received("PayFailed"), new JSONObject(received("PayFailed")).has("code"));
        assertNull(received("PaySuccess"));
    }

    @Test
    public void paidPurchaseIsConfirmedAndReported() throws Exception {
        guestLogin();
        PlayStore.addProduct("gem_1", "Gems", "A few gems", 990000L, "USD");
        PlayStore.answerPaid();

        bridge.ToPay(ORDER);
        settle();

        assertEquals("", received("PaySuccess"));
        assertEquals("order-1", sdkServer.getOrders().get(0).get("gameOrderId"));
        // Exactly one receipt goes to the gateway for one paid order.
        assertEquals(1, gatewayServer.getReceipts().size());
    }

    @Test
    public void payJsonMissingAKeyStartsNoPayment() throws Exception {
        guestLogin();
        PlayStore.addProduct("gem_1", "Gems", "A few gems", 990000L, "USD");
        PlayStore.answerPaid();

        // Without gameExtraInfo no order is created and neither pay callback fires, so Unity gets
        // no answer at all.
        bridge.ToPay(ORDER.replace("\"gameExtraInfo\":\"extra\"", "\"extra\":\"\""));
        settle();

        assertTrue(sdkServer.getOrders().isEmpty());
        assertNull(received("PaySuccess"));
        assertNull(received("PayFailed"));
    }

    @Test
    public void productListComesBackAsSkuDetails() throws Exception {
        guestLogin();
        PlayStore.addProduct("gem_1", "Gems", "A few gems", 990000L, "USD");
        PlayStore.addProduct("gem_2", "More gems", "A lot of gems", 4990000L, "USD");

        // Product ids are separated by ";", and SkuDetails keeps their order.
        bridge.GetProductList("gem_1;gem_2");
        settle();

        JSONObject list = new JSONObject(received("QueryProductListSuccess"));
        assertEquals(2, list.getJSONArray("SkuDetails").length());
        assertEquals("gem_2", list.getJSONArray("SkuDetails").getJSONObject(1).getString("productId"));
    }
}
