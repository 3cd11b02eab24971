/*
 * Stand-in for the SDK's own account and pay server (the form-encoded POST endpoints under
 * /c/api/... that pwrdsdk_lib's ApiService calls), which can't be had here. A small working
 * replacement on a loopback port the caller picks: it keeps accounts, tokens, third-party and
 * phone identities, devices, SMS codes, orders, role updates, push tokens, event logs and privacy
 * agreements in memory, checks the request sign against game_key, and also serves the help,
 * terms and privacy pages and the ad video its config reports. It prints each SMS code it "sends".
 */
package com.tortatix.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SdkServer extends LoopbackServer {

    public static final int CODE_SIGN_ERROR = 10001;
    public static final int CODE_BAD_PARAM = 10002;
    private static final int CODE_TOKEN_INVALID = 20001;
    private static final int CODE_NO_ACCOUNT = 20002;
    private static final int CODE_ALREADY_BOUND = 20003;
    private static final int CODE_SMS_CODE_WRONG = 30001;
    private static final int CODE_ORDER_ERROR = 40001;

    private static final String AD_VIDEO_PATH = "/ad/video.mp4";
    private static final int PHONE_TYPE = 7;
    private static final long RECOVER_DAYS = 15;

    private final String gameKey;
    private final String facebookAppId;
    private final String afDevKey;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();

    private List<String> languages = Arrays.asList("en", "zh-TW");
    private String languageDefault = "en";
    private List<Integer> loginTypes = Arrays.asList(0, 5, 7);
    private String[] aiHelpConfig = {"standin-aihelp-app", "standin-aihelp-secret", "aihelp.example", "0"};
    private int kgPrivacy;
    private int privacyType;
    private String[] privacyContent = {"By logging in you accept the Privacy Policy and the Terms of Service.", "Privacy Policy", "Terms of Service"};
    private String privacyStateContent = "Please read and accept the Privacy Policy to continue.";
    private String privacyStateDisagree = "Without accepting the Privacy Policy you cannot log in.";
    private int kgLog;
    private int kgRoleLoginLog;
    private int roleLoginLogInterval;
    private int useOpenBindLogic;
    private long accountAge;
    private Map<String, String> countryCodes = new LinkedHashMap<>();
    private byte[] adVideo;
    private String adTitle = "";
    private String adJumpUrl = "";
    private String errorMessageType = "TOAST";

    private int nextUid = 100001;
    private int nextOrder = 1;
    private final Map<String, Account> accounts = new HashMap<>();
    // "thirdType:thirdId" -> uid
    private final Map<String, String> identities = new HashMap<>();
    // token -> {uid, device}
    private final Map<String, String[]> tokens = new HashMap<>();
    private final Map<String, String> deviceGuests = new HashMap<>();
    private final Map<String, String> ndidByAddress = new HashMap<>();
    private final Map<String, Integer> privacyAgree = new HashMap<>();
    // "countryCode phoneNumber" -> code
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<Map<String, String>> roleUpdates = new ArrayList<>();
    private final Map<String, String> pushTokens = new HashMap<>();

    public SdkServer(String gameKey, String facebookAppId, String afDevKey) {
        this.gameKey = gameKey;
        this.facebookAppId = facebookAppId;
        this.afDevKey = afDevKey;
        countryCodes.put("United States", "+1");
        countryCodes.put("United Kingdom", "+44");
        countryCodes.put("Japan", "+81");
        countryCodes.put("Taiwan", "+886");
    }

    // ---- settings ----

    public synchronized void setLanguages(List<String> languages, String languageDefault) {
        this.languages = new ArrayList<>(languages);
        this.languageDefault = languageDefault;
    }

    /**
     * kgPrivacy 0: no privacy step; 1 with privacyType 0: privacy state checked before login;
     * 1 with privacyType 1: direct login.
     */
    public synchronized void setPrivacy(int kgPrivacy, int privacyType) {
        this.kgPrivacy = kgPrivacy;
        this.privacyType = privacyType;
    }

    /**
     * The login types the login screen offers, in order (LoginTypeUtils' ids).
     */
    public synchronized void setLoginTypes(List<Integer> loginTypes) {
        this.loginTypes = new ArrayList<>(loginTypes);
    }

    /**
     * 1: guest accounts logging in by token may be offered the bind hint.
     */
    public synchronized void setUseOpenBindLogic(int useOpenBindLogic) {
        this.useOpenBindLogic = useOpenBindLogic;
    }

    /**
     * Accounts made from now on are dated this many days back, as if made then.
     */
    public synchronized void setAccountAge(int days) {
        this.accountAge = days * 24 * 60 * 60L;
    }

    /**
     * kgRoleLoginLog 1 with this interval in seconds, also the answer to the interval call; 0 turns it off.
     */
    public synchronized void setRoleLoginLog(int seconds) {
        this.kgRoleLoginLog = seconds == 0 ? 0 : 1;
        this.roleLoginLogInterval = seconds;
    }

    /**
     * kgLog 1: the SDK turns its release log on.
     */
    public synchronized void setLog(int kgLog) {
        this.kgLog = kgLog;
    }

    /**
     * The ad the server offers; null video means no ad.
     */
    public synchronized void setAdVideo(byte[] video, String title, String jumpUrl) {
        this.adVideo = video;
        this.adTitle = title;
        this.adJumpUrl = jumpUrl;
    }

    /**
     * "TOAST" (the default) or "ALERT", sent with every error reply.
     */
    public synchronized void setErrorMessageType(String errorMessageType) {
        this.errorMessageType = errorMessageType;
    }

    // ---- what tests read ----

    /**
     * The code last sent to this phone number (any country code), or null.
     */
    public synchronized String getSmsCode(String phoneNumber) {
        String code = null;
        for (Map.Entry<String, String> entry : smsCodes.entrySet()) {
            if (entry.getKey().endsWith(" " + phoneNumber)) {
                code = entry.getValue();
            }
        }
        return code;
    }

    /**
     * Each order's create params plus gatewayOrderId and status ("created" or "confirmed").
     */
    public synchronized List<Map<String, String>> getOrders() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> order : orders) {
            list.add(new LinkedHashMap<>(order));
        }
        return list;
    }

    /**
     * uid -> last push token sent.
     */
    public synchronized Map<String, String> getPushTokens() {
        return new HashMap<>(pushTokens);
    }

    /**
     * The params of each device/update/role call, in order.
     */
    public synchronized List<Map<String, String>> getRoleUpdates() {
        return new ArrayList<>(roleUpdates);
    }

    public synchronized boolean hasAccount(String uid) {
        return accounts.containsKey(uid);
    }

    public synchronized boolean isDeleted(String uid) {
        return accounts.containsKey(uid) && accounts.get(uid).deleteTime > 0;
    }

    // ---- HTTP ----

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/c/api/") && "POST".equals(exchange.getRequestMethod())) {
                Map<String, String> params = readForm(exchange.getRequestBody());
                Map<String, Object> reply = new LinkedHashMap<>();
                try {
                    Object result = api(path, params, device(exchange, path, params));
                    reply.put("code", 0);
                    reply.put("message", "");
                    reply.put("messageType", "");
                    reply.put("result", result);
                } catch (Failure failure) {
                    reply.put("code", failure.code);
                    reply.put("message", failure.getMessage());
                    reply.put("messageType", errorMessageType);
                } catch (RuntimeException e) {
                    reply.put("code", CODE_BAD_PARAM);
                    reply.put("message", "bad request: " + e);
                    reply.put("messageType", errorMessageType);
                }
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/page/")) {
                String name = path.substring("/page/".length());
                String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1></body></html>";
                send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals(AD_VIDEO_PATH) && adVideo != null) {
                sendVideo(exchange);
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private void sendVideo(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        if (range != null && range.startsWith("bytes=")) {
            String first = range.substring("bytes=".length()).split("-")[0];
            start = first.isEmpty() ? 0 : Integer.parseInt(first);
        }
        if (start >= adVideo.length && start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + adVideo.length);
            send(exchange, 416, "video/mp4", new byte[0]);
            return;
        }
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (adVideo.length - 1) + "/" + adVideo.length);
        }
        send(exchange, range != null ? 206 : 200, "video/mp4", Arrays.copyOfRange(adVideo, start, adVideo.length));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : buffer.toString("UTF-8").split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return params;
    }

    /**
     * The calling device: the request's own ndid, else the last ndid this address sent, else the
     * address itself.
     */
    private String device(HttpExchange exchange, String path, Map<String, String> params) {
        String ndid = path.equals("/c/api/device/delete") ? null : params.get("ndid");
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        if (empty(ndid)) {
            return ndidByAddress.containsKey(address) ? ndidByAddress.get(address) : address;
        }
        ndidByAddress.put(address, ndid);
        return ndid;
    }

    // ---- the API ----

    private Object api(String path, Map<String, String> params, String device) throws Failure {
        if (!computeSign(params, gameKey).equals(params.get("sign"))) {
            throw new Failure(CODE_SIGN_ERROR, "sign error");
        }
        switch (path) {
            case "/c/api/config/get":
                return config();
            case "/c/api/device/privacy/state":
                return map("agree", privacyAgree.containsKey(device) ? privacyAgree.get(device) : 0,
                        "privacyContent", privacyStateContent, "privacyContentDisagree", privacyStateDisagree);
            case "/c/api/device/privacy/read":
                privacyAgree.put(device, "1".equals(required(params, "agree")) ? 1 : 0);
                return map();
            case "/c/api/user/token/list":
                return tokenList(device);
            case "/c/api/user/token/login":
                return login(checkToken(params, "token", "uid"), device, 0, null);
            case "/c/api/user/guest/login": {
                Account guest = accounts.get(deviceGuests.get(device));
                if (guest != null) {
                    return login(guest, device, 0, null);
                }
                return newGuest(device);
            }
            case "/c/api/user/guest/new":
                checkToken(params, "token", "uid");
                return newGuest(device);
            case "/c/api/user/third/login":
                return thirdLogin(params, device);
            case "/c/api/user/third/getUserInfo": {
                if (!empty(params.get("token"))) {
                    checkToken(params, "token", null);
                }
                Account account = accounts.get(identities.get(required(params, "thirdType") + ":" + required(params, "thirdId")));
                if (account == null) {
                    return map("exist", 0);
                }
                return map("exist", 1, "uid", account.uid, "loginType", account.loginType, "username", account.username, "avatar", account.avatar);
            }
            case "/c/api/user/guest/bind/third": {
                Account account = checkToken(params, "tokenGuest", "uidGuest");
                int type = Integer.parseInt(required(params, "thirdType"));
                bind(account, type, required(params, "thirdId"), params.get("thirdUsername"), params.get("thirdAvatar"));
                return bean(account, params.get("tokenGuest"), 0, type);
            }
            case "/c/api/user/token/delete":
                checkToken(params, "token", "uid");
                tokens.remove(params.get("token"));
                return map();
            case "/c/api/user/delete":
                checkToken(params, "token", "uid").deleteTime = now();
                return map();
            case "/c/api/user/recover": {
                Account account = accounts.get(required(params, "uid"));
                if (account == null || account.deleteTime == 0) {
                    throw new Failure(CODE_NO_ACCOUNT, "no deleted account to recover");
                }
                account.deleteTime = 0;
                return login(account, device, 0, null);
            }
            case "/c/api/user/deleteWithoutRecovery":
                remove(checkToken(params, "token", "uid"));
                return map();
            case "/c/api/device/list":
                return map("devices", checkToken(params, "token", "uid").sortedDevices());
            case "/c/api/device/delete": {
                Account account = checkToken(params, "token", "uid");
                String ndid = required(params, "ndid");
                if (account.devices.remove(ndid) == null) {
                    throw new Failure(CODE_BAD_PARAM, "no such device");
                }
                tokens.values().removeIf(t -> t[0].equals(account.uid) && t[1].equals(ndid));
                return map();
            }
            case "/c/api/device/update/role": {
                if (!accounts.containsKey(required(params, "uid"))) {
                    throw new Failure(CODE_NO_ACCOUNT, "no such account");
                }
                Map<String, String> update = new LinkedHashMap<>(params);
                update.keySet().removeAll(Arrays.asList("appId", "timestamp", "sign"));
                roleUpdates.add(update);
                if (!empty(params.get("pushToken"))) {
                    pushTokens.put(params.get("uid"), params.get("pushToken"));
                }
                return map();
            }
            case "/c/api/user/event/log/get":
                return eventLog(checkToken(params, "token", "uid"), required(params, "eventsLogged"));
            case "/c/api/user/event/log/roleLoginLogInterval":
                return map("roleLoginLogInterval", roleLoginLogInterval);
            case "/c/api/device/advertisement/get":
                return map("hasAd", adVideo != null ? 1 : 0, "videoUrl", adVideo != null ? url(AD_VIDEO_PATH) : "",
                        "adJumpUrl", adJumpUrl, "videoMd5", adVideo != null ? md5Hex(adVideo) : "", "adTitle", adTitle);
            case "/c/api/order/android/create":
                return createOrder(params);
            case "/c/api/order/confirmV2/":
                return confirmOrder(params);
            case "/c/api/phone/get/sms/captcha": {
                String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
                String phone = phoneKey(params);
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": " + code);
                return map();
            }
            case "/c/api/phone/login": {
                String phone = checkSmsCode(params);
                Account account = accounts.get(identities.get(PHONE_TYPE + ":" + phone));
                if (account != null) {
                    return login(account, device, 0, null);
                }
                account = create(PHONE_TYPE, params.get("phoneNumber"), "");
                bind(account, PHONE_TYPE, phone, params.get("phoneNumber"), "");
                return login(account, device, 1, null);
            }
            case "/c/api/phone/bind/user": {
                Account account = checkToken(params, "token", "uid");
                bind(account, PHONE_TYPE, checkSmsCode(params), params.get("phoneNumber"), "");
                return bean(account, params.get("token"), 0, PHONE_TYPE);
            }
            case "/c/api/phone/countryCode/list": {
                List<Object> codes = new ArrayList<>();
                for (Map.Entry<String, String> entry : countryCodes.entrySet()) {
                    codes.add(map("areaName", entry.getKey(), "countryCode", entry.getValue()));
                }
                return map("codes", codes);
            }
            default:
                throw new Failure(CODE_BAD_PARAM, "unknown api " + path);
        }
    }

    private Object config() {
        return map("appsFlyerConfig", map("devKey", afDevKey),
                "adidFacebook", facebookAppId,
                "adidGoogleplay", "",
                "domains", Collections.singletonList(getBaseUrl()),
                "languageDefault", languageDefault,
                "languages", languages,
                "loginTypes", loginTypes,
                "aiHelpConfig", map("appId", aiHelpConfig[0], "appSecret", aiHelpConfig[1], "domain", aiHelpConfig[2], "showVip", aiHelpConfig[3]),
                "kgLog", kgLog,
                "timestamp", now(),
                "urlProtocol", url("/page/protocol"),
                "urlHelp", url("/page/help"),
                "urlPrivacy", url("/page/privacy"),
                "kgPrivacy", kgPrivacy,
                "privacyType", privacyType,
                "privacyContent", map("content", privacyContent[0], "privacy", privacyContent[1], "protocol", privacyContent[2]),
                "kgRoleLoginLog", kgRoleLoginLog,
                "roleLoginLogInterval", roleLoginLogInterval);
    }

    private Object tokenList(String device) {
        List<Account> onDevice = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (account.devices.containsKey(device)) {
                onDevice.add(account);
            }
        }
        onDevice.sort((a, b) -> Long.compare(b.devices.get(device).lastLoginTime, a.devices.get(device).lastLoginTime));
        List<Object> list = new ArrayList<>();
        for (Account account : onDevice) {
            Device record = account.devices.get(device);
            list.add(map("token", issueToken(account, device), "loginType", account.loginType, "username", account.username,
                    "uid", Integer.parseInt(account.uid), "avatar", account.avatar,
                    "lastLoginTime", record.lastLoginTime, "loginCount", record.loginCount));
        }
        return map("tokens", list);
    }

    private Object newGuest(String device) {
        Account guest = create(0, "", "");
        guest.username = "Guest" + guest.uid;
        deviceGuests.put(device, guest.uid);
        return login(guest, device, 1, null);
    }

    private Object thirdLogin(Map<String, String> params, String device) throws Failure {
        int type = Integer.parseInt(required(params, "thirdType"));
        String thirdId = required(params, "thirdId");
        Account account = accounts.get(identities.get(type + ":" + thirdId));
        if (account != null) {
            return login(account, device, 0, null);
        }
        account = create(type, params.get("thirdUsername"), params.get("thirdAvatar"));
        bind(account, type, thirdId, params.get("thirdUsername"), params.get("thirdAvatar"));
        return login(account, device, 1, null);
    }

    private Object eventLog(Account account, String eventsLogged) throws Failure {
        Set<String> logged;
        try {
            logged = new HashSet<>(Arrays.asList(gson.fromJson(eventsLogged, String[].class)));
        } catch (RuntimeException e) {
            throw new Failure(CODE_BAD_PARAM, "eventsLogged is not a JSON array");
        }
        List<Object> unLogged = new ArrayList<>();
        for (Map<String, Object> event : account.events) {
            if (!logged.contains(event.get("eventName"))) {
                unLogged.add(event);
            }
        }
        return map("eventsUnLogged", unLogged);
    }

    private Object createOrder(Map<String, String> params) throws Failure {
        checkToken(params, "token", "uid");
        required(params, "gameOrderId");
        required(params, "productId");
        required(params, "orderCurrency");
        try {
            new BigDecimal(required(params, "orderAmount"));
        } catch (NumberFormatException e) {
            throw new Failure(CODE_BAD_PARAM, "orderAmount is not a number");
        }
        Map<String, String> order = new LinkedHashMap<>(params);
        order.keySet().removeAll(Arrays.asList("appId", "timestamp", "sign", "token"));
        order.put("gatewayOrderId", String.format(Locale.ROOT, "GW%d%04d", System.currentTimeMillis(), nextOrder++));
        order.put("status", "created");
        orders.add(order);
        return map("gatewayOrderId", order.get("gatewayOrderId"));
    }

    /**
     * The receipt must be the purchase JSON of the order's product; a purchase token pays for one
     * order only. Only the first confirm asks the client to log the purchase.
     */
    private Object confirmOrder(Map<String, String> params) throws Failure {
        checkToken(params, "token", "uid");
        Map<String, String> order = null;
        for (Map<String, String> each : orders) {
            if (each.get("gatewayOrderId").equals(params.get("gatewayOrderId"))) {
                order = each;
            }
        }
        if (order == null || !order.get("uid").equals(params.get("uid")) || !order.get("gameOrderId").equals(params.get("gameOrderId"))) {
            throw new Failure(CODE_ORDER_ERROR, "no such order");
        }
        JsonObject receipt;
        try {
            receipt = new JsonParser().parse(required(params, "receiptAndroid")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Failure(CODE_ORDER_ERROR, "receipt is not a purchase");
        }
        if (!receipt.has("productId") || !order.get("productId").equals(receipt.get("productId").getAsString())) {
            throw new Failure(CODE_ORDER_ERROR, "receipt is for another product");
        }
        String purchaseToken = receipt.has("purchaseToken") ? receipt.get("purchaseToken").getAsString() : "";
        for (Map<String, String> each : orders) {
            if (each != order && !purchaseToken.isEmpty() && purchaseToken.equals(each.get("purchaseToken"))) {
                throw new Failure(CODE_ORDER_ERROR, "receipt already used");
            }
        }
        boolean first = "created".equals(order.get("status"));
        String amount = new BigDecimal(order.get("orderAmount")).movePointLeft(6).stripTrailingZeros().toPlainString();
        if (first) {
            order.put("status", "confirmed");
            order.put("purchaseToken", purchaseToken);
            order.put("receiptAndroid", params.get("receiptAndroid"));
            order.put("receiptSignatureAndroid", params.get("receiptSignatureAndroid"));
        }
        int flag = first ? 1 : 0;
        return map("firstConfirm", flag, "productId", order.get("productId"),
                "addAfLog", flag, "afLogAmount", amount, "afLogCurrency", order.get("orderCurrency"),
                "addFacebookLog", flag, "facebookLogAmount", amount, "facebookLogCurrency", order.get("orderCurrency"));
    }

    // ---- accounts ----

    private Account create(int loginType, String username, String avatar) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.loginType = loginType;
        account.username = empty(username) ? "Player" + account.uid : username;
        account.avatar = avatar == null ? "" : avatar;
        account.createTime = now() - accountAge;
        account.events.add(map("eventName", "complete_registration",
                "eventValue", map("uid", account.uid, "loginType", String.valueOf(loginType))));
        accounts.put(account.uid, account);
        return account;
    }

    /**
     * Binds a third-party or phone identity; a guest account takes the bound type as its own.
     */
    private void bind(Account account, int type, String thirdId, String username, String avatar) throws Failure {
        String key = type + ":" + thirdId;
        if (identities.containsKey(key) && !identities.get(key).equals(account.uid)) {
            throw new Failure(CODE_ALREADY_BOUND, "this account is already bound to another user");
        }
        for (Map<String, Object> thirdUser : account.thirdUsers) {
            if (thirdUser.get("thirdType").equals(type) && !thirdUser.get("thirdId").equals(thirdId)) {
                throw new Failure(CODE_ALREADY_BOUND, "this user already has an account of this type");
            }
        }
        if (identities.put(key, account.uid) == null) {
            account.thirdUsers.add(map("avatar", avatar == null ? "" : avatar, "thirdId", thirdId, "thirdType", type,
                    "uid", account.uid, "username", username == null ? "" : username));
        }
        if (account.loginType == 0) {
            account.loginType = type;
            account.username = empty(username) ? account.username : username;
            account.avatar = empty(avatar) ? account.avatar : avatar;
            deviceGuests.values().removeIf(account.uid::equals);
        }
    }

    private void remove(Account account) {
        accounts.remove(account.uid);
        identities.values().removeIf(account.uid::equals);
        deviceGuests.values().removeIf(account.uid::equals);
        tokens.values().removeIf(t -> t[0].equals(account.uid));
        pushTokens.remove(account.uid);
    }

    private Object login(Account account, String device, int isNewCreate, Integer bindType) {
        Device record = account.devices.get(device);
        if (record == null) {
            record = new Device();
            record.ndid = device;
            account.devices.put(device, record);
        }
        record.lastLoginTime = now();
        record.loginCount++;
        return bean(account, issueToken(account, device), isNewCreate, bindType);
    }

    private Object bean(Account account, String token, int isNewCreate, Integer bindType) {
        String expire = "";
        if (account.deleteTime > 0) {
            expire = "This account was deleted. It can be recovered until "
                    + new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date((account.deleteTime + RECOVER_DAYS * 24 * 3600) * 1000)) + ".";
        }
        return map("token", token, "loginType", account.loginType, "username", account.username, "uid", account.uid,
                "avatar", account.avatar, "bindType", bindType == null ? 0 : bindType, "createTime", account.createTime,
                "isNewCreate", isNewCreate, "exist", 1, "thirdUsers", account.thirdUsers, "useOpenBindLogic", useOpenBindLogic,
                "clientDeleted", account.deleteTime > 0 ? 1 : 0, "recoverExpireMessage", expire);
    }

    private String issueToken(Account account, String device) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = md5Hex(bytes);
        tokens.put(token, new String[]{account.uid, device});
        return token;
    }

    /**
     * The account the token was issued to; uidKey null when the call carries no uid.
     */
    private Account checkToken(Map<String, String> params, String tokenKey, String uidKey) throws Failure {
        String[] owner = tokens.get(params.get(tokenKey));
        if (owner == null || (uidKey != null && !owner[0].equals(params.get(uidKey))) || !accounts.containsKey(owner[0])) {
            throw new Failure(CODE_TOKEN_INVALID, "login expired, please log in again");
        }
        return accounts.get(owner[0]);
    }

    private String checkSmsCode(Map<String, String> params) throws Failure {
        String key = phoneKey(params);
        String code = smsCodes.get(key);
        if (code == null || !code.equals(params.get("smsCode"))) {
            throw new Failure(CODE_SMS_CODE_WRONG, "wrong verification code");
        }
        smsCodes.remove(key);
        return key.replace(" ", "");
    }

    private static String phoneKey(Map<String, String> params) throws Failure {
        String phone = required(params, "phoneNumber");
        if (!phone.matches("[0-9]{5,25}")) {
            throw new Failure(CODE_BAD_PARAM, "wrong phone number");
        }
        return (params.get("countryCode") == null ? "" : params.get("countryCode")) + " " + phone;
    }

    // ---- helpers ----

    /**
     * The SDK's request sign: the values of all params but sign, sorted by key, null or "null" as
     * "", then game_key, as lowercase hex MD5.
     */
    public static String computeSign(Map<String, String> params, String gameKey) {
        List<String> keys = new ArrayList<>(params.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        StringBuilder value = new StringBuilder();
        for (String key : keys) {
            String each = params.get(key);
            value.append(each != null && !"null".equalsIgnoreCase(each) ? each : "");
        }
        return md5Hex(value.append(gameKey).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String required(Map<String, String> params, String key) throws Failure {
        if (empty(params.get(key))) {
            throw new Failure(CODE_BAD_PARAM, key + " is missing");
        }
        return params.get(key);
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    private String url(String path) {
        return getBaseUrl() + path.substring(1);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class Device {
        String ndid;
        String deviceName = "Android";
        int osType = 2;
        long lastLoginTime;
        int loginCount;
    }

    private static class Account {
        String uid;
        int loginType;
        String username;
        String avatar;
        long createTime;
        long deleteTime;
        final List<Map<String, Object>> thirdUsers = new ArrayList<>();
        final Map<String, Device> devices = new LinkedHashMap<>();
        final List<Map<String, Object>> events = new ArrayList<>();

        List<Object> sortedDevices() {
            List<Device> sorted = new ArrayList<>(devices.values());
            sorted.sort((a, b) -> Long.compare(b.lastLoginTime, a.lastLoginTime));
            List<Object> list = new ArrayList<>();
            for (Device device : sorted) {
                list.add(map("ndid", device.ndid, "deviceName", device.deviceName, "osType", device.osType, "lastLoginTime", device.lastLoginTime));
            }
            return list;
        }
    }
}
