package com.tortatix.pwrdsdk_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.SkuDetails;
import com.tortatix.dfga.sdk.service.UploadEventService;
import com.tortatix.pwrdsdk_lib.bean.DeviceToken;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.standin.DfgaServer;
import com.tortatix.standin.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The game's no-UI API as a game calls it, against the SDK server and DFGA stand-ins on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PwrdSdkGameApiTest {

    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Callbacks callbacks = new Callbacks();
    private SdkServer server;
    /** One for the whole run: the DFGA SDK keeps its upload state for the process. */
    private static DfgaServer dfga;
    private AppCompatActivity activity;
    private final PwrdSDKGamePlatform game = PwrdSDKGamePlatform.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new SdkServer("local_game_key", "1000000000000001", "local_af_dev_key");
        server.start(0);
        server.setLanguages(Arrays.asList("en", "ja"), "en");
        server.setPrivacy(0, 0);
        if (dfga == null) {
            dfga = DfgaServer.start(0);
        }
        PwrdSessionState.getInstance().clearInstance();
        PlayStore.reset();
        game.setCheckTheme(false);
        game.setGameDomain(server.getBaseUrl(), null);
        game.setStatisticsDomain(dfga.getDomain(), new String[]{dfga.getDomain()});
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        game.initPwrd(activity, callbacks, callbacks, callbacks);
        await(() -> events.contains("init"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void initFinishesOnceWithTheServerConfigApplied() {
        pump(1000);
        assertEquals(1, Collections.frequency(events, "init"));
        assertEquals(Arrays.asList(Locale.ENGLISH, Locale.JAPANESE), game.getLocalLanguages(activity));
        assertEquals(4, game.getDFUniqueIDs(activity).size());
    }

    @Test
    public void guestLoginThenTokenLoginAndUserInfo() {
        String[] login = guestLogin();
        assertTrue(server.hasAccount(login[0]));
        UserInfo userInfo = game.getUserInfo(activity);
        assertEquals(login[0], userInfo.getUid());
        assertEquals("ge", userInfo.getType());

        events.clear();
        game.loginByGame(activity, login[0], login[1], "ge");
        String token = awaitEvent("login ");
        assertTrue(token, token.startsWith("login " + login[0] + " "));
        assertTrue(token.endsWith(" token"));
    }

    @Test
    public void rejectedTokenOpensTheTokenErrorPage() {
        String[] login = guestLogin();
        game.loginByGame(activity, login[0], "not-a-token", "ge");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tortatix.pwrdsdk_lib.ui.ActivityLogin", next.getComponent().getClassName());
    }

    @Test
    public void deviceTokensListTheStoredAccountNewestFirst() {
        String[] login = guestLogin();
        pump(500);
        game.getDeviceTokens(activity, callbacks);
        String tokens = awaitEvent("tokens ");
        assertEquals("tokens 1 " + login[0] + " ge", tokens);
    }

    @Test
    public void logoutAndDeleteAccountReportTheirReasons() {
        String[] login = guestLogin();
        game.logout(activity);
        assertEquals("logout game_logout", awaitEvent("logout "));
        events.clear();

        guestLogin();
        game.deleteAccountByGame(activity, callbacks);
        assertEquals("logout delete_user", awaitEvent("logout "));
        assertTrue(server.isDeleted(login[0]));
    }

    @Test
    public void payIsUnpaidByDefaultAndProductsComeFromBilling() {
        guestLogin();
        game.gameAddCash(activity, "gem_1", "order-1", "role-1", "server-1", "https://pay.example/ok", "extra", callbacks);
        assertEquals("payFail 401", awaitEvent("pay"));

        PlayStore.addProduct("gem_1", "Gems", "A few gems", 990000L, "USD");
        game.getProductList(activity, new ArrayList<>(Collections.singletonList("gem_1")), callbacks);
        assertEquals("products [gem_1]", awaitEvent("products"));
    }

    @Test
    public void pushRegistrationReachesTheServer() {
        String[] login = guestLogin();
        game.registerPwrdPush(activity, "role-1", "server-1");
        await(() -> !server.getRoleUpdates().isEmpty());
        assertEquals(login[0], server.getRoleUpdates().get(0).get("uid"));
        assertEquals("role-1", server.getRoleUpdates().get(0).get("gameRoleId"));
        assertNotNull(server.getPushTokens().get(login[0]));
    }

    @Test
    public void roleLoginReachesTheDfgaServer() {
        guestLogin();
        game.trackEventRoleLogin(activity, "role-1", "server-1", "0", "3", "127.0.0.1", "9000");
        Application app = RuntimeEnvironment.getApplication();
        await(() -> {
            // Starts the DFGA upload its alarm would start, as the system would.
            Intent upload = new Intent(app, UploadEventService.class).setAction("ClientLogUploadEventAction");
            Robolectric.buildService(UploadEventService.class, upload).create().startCommand(0, 1);
            for (com.google.gson.JsonObject event : dfga.events()) {
                if ("roleLoginSDK".equals(event.get("eventKey").getAsString())) {
                    return true;
                }
            }
            return false;
        });
    }

    private String[] guestLogin() {
        events.removeIf(event -> event.startsWith("login "));
        game.guestLoginByGame(activity);
        String[] login = awaitEvent("login ").split(" ");
        assertEquals("guest", login[3]);
        return new String[]{login[1], login[2]};
    }

    private String awaitEvent(String prefix) {
        String[] found = new String[1];
        await(() -> {
            for (String event : events) {
                if (event.startsWith(prefix)) {
                    found[0] = event;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    private void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; events: " + events, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Every game callback, each result written to events as one line. */
    private class Callbacks implements IPwrdSdkAPICallback.IPwrdInitCallback, IPwrdSdkAPICallback.IPwrdLoginCallback,
            IPwrdSdkAPICallback.IPwrdLogoutCallback, IPwrdSdkAPICallback.IPwrdPayCallback,
            IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback, IPwrdSdkAPICallback.IPwrdDelAccountCallback,
            IPwrdSdkAPICallback.IPwrdGetProductsCallback {
        public void finish() { events.add("init"); }
        public void onLoginSuccess(String uid, String token, String method) { events.add("login " + uid + " " + token + " " + method); }
        public void onLoginFail(int code, String msg, String extraInfo) { events.add("loginFail " + code); }
        public void onLoginCancel() { events.add("loginCancel"); }
        public void onDisagreePrivacy() { events.add("disagree"); }
        public void onLogoutSuccess(String reason) { events.add("logout " + reason); }
        public void onLogoutFail(int code, String msg) { events.add("logoutFail " + code); }
        public void onPaySuccess() { events.add("paySuccess"); }
        public void onPayFail(int code, String msg) { events.add("payFail " + code); }
        public void onPayCancel() { events.add("payCancel"); }
        public void onGetFail() { events.add("tokensFail"); }
        public void onGetSuccess(List<DeviceToken> tokens) {
            events.add("tokens " + tokens.size() + " " + tokens.get(0).getUid() + " " + tokens.get(0).getType());
        }
        public void onFail(int code, String message) { events.add("deleteFail " + code); }
        public void onQuerySuccess(List<SkuDetails> skuDetailsList) {
            List<String> skus = new ArrayList<>();
            for (SkuDetails details : skuDetailsList) {
                skus.add(details.getSku());
            }
            events.add("products " + skus);
        }
        public void onQueryFail() { events.add("productsFail"); }
    }
}
