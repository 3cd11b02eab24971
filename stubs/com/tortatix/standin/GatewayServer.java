/*
 * Stand-in for the pay gateway server (the form-encoded POST endpoint googlepay/submitReceipt that
 * the gateway SDK's GooglePayApi calls), which can't be had here. A small working replacement on a
 * loopback port the caller picks: it checks each receipt's fields and the device that sent it, keeps
 * every submit it received with its answer for tests to read, and can be told to refuse. The sign is
 * kept, not checked: the SDK's gateway key stays hidden, so the sign is empty.
 */
package com.tortatix.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GatewayServer extends LoopbackServer {

    /** Success codes as BaseResultObserver reads them: 0 accepted now, 1 accepted before. */
    private static final int CODE_OK = 0;
    private static final int CODE_ALREADY_ACCEPTED = 1;
    private static final int CODE_BAD_PARAM = 10002;
    private static final int CODE_RECEIPT_INVALID = 40002;
    private static final int CODE_REFUSED = 40003;

    private final Gson gson = new Gson();
    private boolean refusing;
    private final Set<String> acceptedTokens = new HashSet<>();
    private final List<Map<String, String>> receipts = new ArrayList<>();

    /** While set, every receipt is refused with CODE_REFUSED. */
    public synchronized void setRefusing(boolean refusing) {
        this.refusing = refusing;
    }

    /**
     * Every submitReceipt received, in order: its params plus the receipt's productId and
     * purchaseToken, the submitParams' appUserId, and "code" (the answer given).
     */
    public synchronized List<Map<String, String>> getReceipts() {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> receipt : receipts) {
            copy.add(new LinkedHashMap<>(receipt));
        }
        return copy;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"POST".equals(exchange.getRequestMethod()) || !path.equals("/googlepay/submitReceipt")) {
                SdkServer.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = SdkServer.readForm(exchange.getRequestBody());
            Map<String, Object> reply = new LinkedHashMap<>();
            try {
                int code = submitReceipt(params);
                reply.put("code", code);
                reply.put("message", code == CODE_OK ? "success" : "receipt already accepted");
            } catch (Failure failure) {
                reply.put("code", failure.code);
                reply.put("message", failure.getMessage());
            }
            SdkServer.send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * Returns CODE_OK, or CODE_ALREADY_ACCEPTED when that purchase was accepted before (a
     * resubmission after a failed consume).
     */
    private int submitReceipt(Map<String, String> params) throws Failure {
        Map<String, String> receipt = new LinkedHashMap<>(params);
        receipts.add(receipt);
        try {
            require(params, "appId", "deviceInfo", "submitParams", "receipt", "receiptSignature", "timestamp");
            JsonObject purchase = parse(params.get("receipt"));
            String productId = string(purchase, "productId");
            String purchaseToken = string(purchase, "purchaseToken");
            String appUserId = string(parse(params.get("submitParams")), "appUserId");
            receipt.put("productId", productId);
            receipt.put("purchaseToken", purchaseToken);
            receipt.put("appUserId", appUserId);
            if (refusing) {
                throw new Failure(CODE_REFUSED, "receipt refused");
            }
            if (productId.isEmpty() || purchaseToken.isEmpty() || appUserId.isEmpty()) {
                throw new Failure(CODE_RECEIPT_INVALID, "receipt lacks product, token or user");
            }
            if (!purchase.has("purchaseState") || purchase.get("purchaseState").getAsInt() != 0) {
                throw new Failure(CODE_RECEIPT_INVALID, "purchase not completed");
            }
            if (!string(purchase, "packageName").equals(string(parse(params.get("deviceInfo")), "packageName"))) {
                throw new Failure(CODE_RECEIPT_INVALID, "receipt is for another app");
            }
            if (acceptedTokens.contains(purchaseToken)) {
                receipt.put("code", String.valueOf(CODE_ALREADY_ACCEPTED));
                return CODE_ALREADY_ACCEPTED;
            }
            acceptedTokens.add(purchaseToken);
            receipt.put("code", String.valueOf(CODE_OK));
            return CODE_OK;
        } catch (Failure failure) {
            receipt.put("code", String.valueOf(failure.code));
            throw failure;
        }
    }

    private static void require(Map<String, String> params, String... keys) throws Failure {
        for (String key : keys) {
            if (params.get(key) == null || params.get(key).isEmpty()) {
                throw new Failure(CODE_BAD_PARAM, "missing " + key);
            }
        }
    }

    private static JsonObject parse(String json) throws Failure {
        try {
            return new JsonParser().parse(json).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(CODE_BAD_PARAM, "not a JSON object: " + json);
        }
    }

    private static String string(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
