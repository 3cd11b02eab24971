package com.tortatix.pwrdsdk_lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.room.Room;

import com.android.billingclient.api.PlayStore;
import com.facebook.FacebookActivity;
import com.ljoy.chatbot.sdk.ELvaChatActivity;
import com.tortatix.pwrdsdk_base.util.CallGuardTimes;
import com.tortatix.login.StartedScreen;
import com.tortatix.pwrdsdk_lib.bean.DeviceToken;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.db.SdkDataBase;
import com.tortatix.pwrdsdk_lib.permission.PermissionSupportActivity;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.ui.ActivityPhone;
import com.tortatix.standin.DfgaServer;
import com.tortatix.standin.GatewayServer;
import com.tortatix.standin.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The game's no-UI API as a game calls it, against the SDK server and DFGA stand-ins on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class PwrdSdkGameApiTest {

    /**
     * Callbacks add events from other threads while awaitEvent iterates the list on the test
     * thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final Callbacks callbacks = new Callbacks();
    private SdkServer server;
    private GatewayServer gateway;
    /** One for the whole run: the DFGA SDK keeps its upload state for the process. */
    private static DfgaServer dfga;
    private AppCompatActivity activity;
    private final PwrdSDKGamePlatform game = PwrdSDKGamePlatform.getInstance();
    private Thread.UncaughtExceptionHandler appCrashHandler;

    @Before
    public void setUp() throws Exception {
        server = new SdkServer("local_game_key", "1000000000000001", "local_af_dev_key");
        // Port 0 takes any free port, so the base URL is read from the server after it starts.
        server.start(0);
        server.setLanguages(Arrays.asList("en", "ja"), "en");
        server.setPrivacy(0, 0);
        gateway = new GatewayServer();
        gateway.start(0);
        // Started on the first setUp only and never stopped in tearDown, as the field's comment
        // requires.
        if (dfga == null) {
            dfga = new DfgaServer();
            dfga.start(0);
        }
        PwrdSessionState.getInstance().clearInstance();
        PlayStore.reset();
        game.setCheckTheme(false);
        // The game instance is the same in every test while the servers get new ports, so all
        // domains are set again before each init.
        game.setGameDomain(server.getBaseUrl(), null);
        game.setStatisticsDomain(dfga.getDomain(), new String[]{dfga.getDomain()});
        game.setGateWayDomain(gateway.getBaseUrl(), null);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        game.initPwrd(activity, callbacks, callbacks, callbacks);
        // Init finishes asynchronously; no test may begin before the init callback.
        await(() -> events.contains("init"));
    }

    @After
    public void tearDown() {
        // Set only by catchCrashes, so the default handler is put back only when a test replaced
        // it.
        if (appCrashHandler != null) {
            Thread.setDefaultUncaughtExceptionHandler(appCrashHandler);
        }
        server.stop();
        gateway.stop();
        // Without this a call made by one test could be dropped in the next, whose clock starts
        // again.
        CallGuardTimes.forget();
    }

    @Test
    public void initFinishesOnceWithTheServerConfigApplied() {
        // Gives a late second init time to arrive before the count is taken.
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

        // Without clearing, awaitEvent would return the guest login event instead of the token
        // login's.
        events.clear();
        game.loginByGame(activity, login[0], login[1], "ge");
        String token = awaitEvent("login ");
        // Events read "login <uid> <token> <method>", and a token login reports the method
        // "token".
        assertTrue(token, token.startsWith("login " + login[0] + " "));
        assertTrue(token.endsWith(" token"));
    }

    @Test
    public void rejectedTokenOpensTheTokenErrorPage() {
        String[] login = guestLogin();
        game.loginByGame(activity, login[0], "not-a-token", "ge");
        // Starting the error page happens asynchronously, so the test waits until an intent is
        // recorded.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tortatix.pwrdsdk_lib.ui.ActivityLogin", next.getComponent().getClassName());
    }

    @Test
    public void logoutAndDeleteAccountReportTheirReasons() {
        String[] login = guestLogin();
        game.logout(activity);
        assertEquals("logout game_logout", awaitEvent("logout "));
        // Clearing keeps the first logout event from answering the next awaitEvent.
        events.clear();

        String[] again = guestLogin();
        game.deleteAccountByGame(activity, callbacks);
        assertEquals("logout delete_user", awaitEvent("logout "));
        assertTrue(server.isDeleted(login[0]));

        // The game logs in again with the token it kept, finds the account deleted and deletes it for good at once.
        List<Throwable> crashes = catchCrashes();
        game.loginByGame(activity, again[0], again[1], "ge");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The intent is only recorded, so the recovery screen is built from it by hand.
        ActivityLogin recovery = Robolectric.buildActivity(ActivityLogin.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        await(() -> recovery.getCurrentFragment() != null);
        recovery.getCurrentFragment().getView().findViewById(recovery.getResources().getIdentifier(
                "global_account_delete_now", "id", recovery.getPackageName())).performClick();
        assertEquals("loginCancel", awaitEvent("loginCancel"));
        pump(500);
        // Compared as a string so a failure lists the exceptions caught.
        assertEquals("[]", crashes.toString());
    }

    @Test
    public void thirdLoginThroughTheSignInScreenAfterACancel() throws Exception {
        // The next Facebook sign-in ends as cancelled.
        FacebookActivity.cancelNext();
        game.thirdLoginByGame(activity, "fb", true);
        answerScreenForResult();
        assertEquals("loginCancel", awaitEvent("login"));
        pump(600); // the same call within 500 ms is dropped

        FacebookActivity.setUser("fb-1", "fb-token-1", "Ann Lee", "ann@mail.example");
        game.thirdLoginByGame(activity, "fb", true);
        answerScreenForResult();
        // Fields are "login", uid, token, method.
        String[] login = awaitEvent("login ").split(" ");
        assertEquals("third", login[3]);
        assertEquals("third", game.getUserInfo(activity).getType());
    }

    @Test
    public void bindThirdThenCheckThirdUserFindsTheBoundAccount() throws Exception {
        String[] login = guestLogin();
        game.bindThirdByGame(activity, login[0], login[1], "google", true, callbacks);
        answerScreenForResult();
        assertTrue(awaitEvent("bind").startsWith("bind " + login[0] + " "));

        // A Google user bound to an account reports that account's uid.
        game.checkThirdUserByGame(activity, "google", false, callbacks);
        assertEquals("check " + login[0] + " google", awaitEvent("check"));
        events.clear();
        // Waits out the 500 ms in which the same call is dropped before checking again.
        pump(600);
        FacebookActivity.setUser("fb-2", "fb-token-2", "Bo Chan", "bo@mail.example");
        // This Facebook user was never bound, so no account is found.
        game.checkThirdUserByGame(activity, "fb", true, callbacks);
        answerScreenForResult();
        assertEquals("check none", awaitEvent("check"));
    }

    @Test
    public void bindPhoneThenPhoneLoginReachTheSameAccount() throws Exception {
        String[] login = guestLogin();
        game.bindMobilePhone(activity, callbacks);
        answerPhoneScreen("5550111");
        assertTrue(awaitEvent("bind").startsWith("bind " + login[0] + " "));
        // Logging out first makes the phone login start without a current account.
        game.logout(activity);
        awaitEvent("logout ");

        events.clear();
        game.loginByMobilePhone(activity);
        answerPhoneScreen("5550111");
        String[] phone = awaitEvent("login ").split(" ");
        // The phone bound to the guest leads back to the guest's uid.
        assertEquals(login[0], phone[1]);
        assertEquals("phone", phone[3]);
    }

    @Test
    public void newGuestLoginReplacesTheCurrentGuest() {
        String[] login = guestLogin();
        game.newGuestLoginByGame(activity, login[0], login[1], callbacks);
        String[] guest = awaitEvent("newGuest ").split(" ");
        assertTrue(server.hasAccount(guest[1]));
        assertTrue(!guest[1].equals(login[0]));
        // The old guest is logged out with the reason "new_guest".
        assertEquals("logout new_guest", awaitEvent("logout "));
    }

    @Test
    public void aiHelpOpensTheChatWithTheServerConfig() {
        guestLogin();
        game.openAIHelpElva(activity, "role-1", "Hero", "server-1", callbacks);
        assertEquals("aiHelp open", awaitEvent("aiHelp"));
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ELvaChatActivity.class.getName(), chat.getComponent().getClassName());
    }

    @Test
    public void permissionRequestRunsInItsScreenAndReportsTheGrant() {
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        names.put(Manifest.permission.CAMERA, "Camera");
        game.requestPermission(activity, false, new String[]{"Needed", "Still needed", "Turn on in settings"}, names, callbacks);
        // The permission screen's intent is read from the application's shadow.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionSupportActivity screen = Robolectric.buildActivity(PermissionSupportActivity.class, started).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is set and then the result handed to the screen by hand, as the system would.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The lists are granted, denied and denied for good, each printed as a Java list.
        assertEquals("permissions [" + Manifest.permission.CAMERA + "] [] []", awaitEvent("permissions"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void permissionRequestGoesOnWhenThePhoneIsTurned() {
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        names.put(Manifest.permission.CAMERA, "Camera");
        game.requestPermission(activity, false, new String[]{"Needed", "Still needed", "Turn on in settings"}, names, callbacks);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PermissionSupportActivity> controller = Robolectric.buildActivity(PermissionSupportActivity.class, started).setup();
        // The user turns the phone while the request is asked.
        Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change may recreate the screen, so later steps use the instance it
        // returns.
        PermissionSupportActivity screen = controller.configurationChange(turned).get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.onRequestPermissionsResult(shadowOf(screen).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("permissions [" + Manifest.permission.CAMERA + "] [] []", awaitEvent("permissions"));
    }

    @Test
    public void atMostFiveAccountsAreKeptNewestFirst() throws Exception {
        List<String> uids = new ArrayList<>();
        // Six accounts, one more than the five that are kept.
        for (int i = 1; i <= 6; i++) {
            FacebookActivity.setUser("fb-" + i, "fb-token-" + i, "Player " + i, "p" + i + "@mail.example");
            events.clear();
            game.thirdLoginByGame(activity, "fb", true);
            answerScreenForResult();
            // Adding at the front keeps uids newest first, the order getDeviceTokens is expected
            // to return.
            uids.add(0, awaitEvent("login ").split(" ")[1]);
            pump(1100); // login times are kept in whole seconds
        }
        game.getDeviceTokens(activity, callbacks);
        // The oldest of the six must be gone from the list.
        assertEquals("tokenUids " + String.join(" ", uids.subList(0, 5)), awaitEvent("tokenUids"));
        // The same database file the SDK writes, opened by its name.
        SdkDataBase database = Room.databaseBuilder(RuntimeEnvironment.getApplication(), SdkDataBase.class, "pwrd_account.db").build();
        int[] rows = new int[1];
        // Room refuses queries on the main thread, which the test thread is under Robolectric, so
        // the count runs on its own thread.
        Thread count = new Thread(() -> rows[0] = database.accountDao().listAccounts().size());
        count.start();
        count.join();
        assertEquals(5, rows[0]);
    }

    @Test
    public void errorRepliesReachTheCallbackByMessageType() {
        guestLogin();
        // The product must exist in the store for the order to reach the server.
        PlayStore.addProduct("gem_1", "Gems", "A few gems", 990000L, "USD");
        PwrdSDKUIPlatform ui = PwrdSDKUIPlatform.getInstance();
        // No game order id: the server refuses the order with CODE_BAD_PARAM.
        ui.gameAddCash(activity, "gem_1", "", "role-1", "server-1", "https://pay.example/ok", "extra", callbacks);
        assertEquals("payFail " + SdkServer.CODE_BAD_PARAM, awaitEvent("pay"));
        // With no message type set the error is shown as a toast holding the server's message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gameOrderId is missing", ShadowToast.getTextOfLatestToast());

        events.clear();
        pump(600);
        // With ALERT the callback waits until the user confirms the dialog.
        server.setErrorMessageType("ALERT");
        ui.gameAddCash(activity, "gem_1", "", "role-1", "server-1", "https://pay.example/ok", "extra", callbacks);
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        // Gives a callback time to arrive early; none may arrive before the click.
        pump(300);
        assertTrue(events.isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("payFail " + SdkServer.CODE_BAD_PARAM, awaitEvent("pay"));

        events.clear();
        pump(600);
        server.setErrorMessageType("BANNER");
        ui.gameAddCash(activity, "gem_1", "", "role-1", "server-1", "https://pay.example/ok", "extra", callbacks);
        // With BANNER the callback gets -1, not the server's code.
        assertEquals("payFail -1", awaitEvent("pay"));

        events.clear();
        pump(600);
        // An empty type reports the server's code, as when no type is set.
        server.setErrorMessageType("");
        ui.gameAddCash(activity, "gem_1", "", "role-1", "server-1", "https://pay.example/ok", "extra", callbacks);
        assertEquals("payFail " + SdkServer.CODE_BAD_PARAM, awaitEvent("pay"));
    }

    /** Runs the screen the game's activity started for a result and hands the result back, as the game does. */
    private void answerScreenForResult() throws Exception {
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        StartedScreen screen = StartedScreen.run(activity);
        // The game's activity forwards the result to the SDK, so the test does it in its place.
        game.onActivityResult(screen.requestCode, screen.resultCode, screen.data);
    }

    /** Types the number and the SMS code the server sent into the phone screen the SDK opened. */
    private void answerPhoneScreen(String number) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityPhone phone = Robolectric.buildActivity(ActivityPhone.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ((EditText) view(phone, "global_edit_phone")).setText(number);
        view(phone, "global_btn_get_sms").performClick();
        // The SMS request is asynchronous; the server keeps the code it sent for the number.
        await(() -> server.getSmsCode(number) != null);
        ((EditText) view(phone, "global_edit_sms")).setText(server.getSmsCode(number));
        view(phone, "global_btn_login").performClick();
    }

    private static View view(Activity screen, String idName) {
        return screen.findViewById(screen.getResources().getIdentifier(idName, "id", screen.getPackageName()));
    }

    /** From now to the end of the test, keeps each exception a worker thread dies of (on a device it ends the app). */
    private List<Throwable> catchCrashes() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        return crashes;
    }

    private String[] guestLogin() {
        // Removes earlier logins so awaitEvent returns this one, not an older one.
        events.removeIf(event -> event.startsWith("login "));
        game.guestLoginByGame(activity);
        String[] login = awaitEvent("login ").split(" ");
        assertEquals("guest", login[3]);
        // Returns uid then token.
        return new String[]{login[1], login[2]};
    }

    /**
     * Returns the first match in the order added, so callers clear events when a later match is
     * wanted.
     */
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

    /**
     * Runs for at least millis of real time while moving the looper's clock 100 ms per pass, so
     * pump(600) makes at most about 30 passes of 20 ms and moves that clock up to about 3 s.
     */
    private void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep();
        }
    }

    /**
     * Fails after 20 s of real time and lists the events seen, which shows what arrived instead.
     */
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
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** Every game callback, each result written to events as one line. */
    private class Callbacks implements IPwrdSdkAPICallback.IPwrdInitCallback, IPwrdSdkAPICallback.IPwrdLoginCallback,
            IPwrdSdkAPICallback.IPwrdLogoutCallback, IPwrdSdkAPICallback.IPwrdPayCallback,
            IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback, IPwrdSdkAPICallback.IPwrdDelAccountCallback,
            IPwrdSdkAPICallback.IPwrdThirdBindCallback, IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback,
            IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback, IPwrdSdkAPICallback.IOpenAIHelpCallback,
            IPwrdSdkAPICallback.IPwrdPermissionCallback {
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
        /**
         * Uids in the order the SDK hands the tokens, joined by spaces.
         */
        public void onGetSuccess(List<DeviceToken> tokens) {
            List<String> uids = new ArrayList<>();
            for (DeviceToken token : tokens) {
                uids.add(token.getUid());
            }
            events.add("tokenUids " + String.join(" ", uids));
        }
        public void onFail(int code, String message) { events.add("deleteFail " + code); }
        public void onBindSuccess(String uid, String token) { events.add("bind " + uid + " " + token); }
        public void onBindFail(int code, String msg) { events.add("bindFail " + code); }
        public void onCheckSuccess(String uid, String nickname, String avatar, String thirdType) { events.add("check " + uid + " " + thirdType); }
        public void onCheckIsNull() { events.add("check none"); }
        public void onCheckFail(int code, String message) { events.add("checkFail " + code); }
        public void onNewGuestSuccess(String uid, String token) { events.add("newGuest " + uid + " " + token); }
        public void onOpenSuccess() { events.add("aiHelp open"); }
        public void onOpenFail() { events.add("aiHelp fail"); }
        public void onPermissionResult(List<String> granted, List<String> denied, List<String> deniedForever) {
            events.add("permissions " + granted + " " + denied + " " + deniedForever);
        }
    }
}
