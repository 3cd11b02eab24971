package com.tortatix.pwrdsdk_lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;

import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.tortatix.pwrdsdk_base.util.CallGuardTimes;
import com.tortatix.pwrdsdk_base.ui.BaseActivity;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.db.AccountInfo;
import com.tortatix.pwrdsdk_lib.utils.SdkChecks;
import com.tortatix.standin.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the game does before a screen shows: the SDK server stand-in on loopback, the SDK pointed
 * at it and initialised on the game's activity; the game's callbacks are kept in {@link #calls}.
 */
final class ScreensTestSupport {
    /**
     * Static, shared by every test in the class, and set again by each startSdk.
     */
    static SdkServer server;
    static Activity game;
    /**
     * Synchronized because callbacks may be added from other threads. Iterating it still needs the
     * list's own lock, as called() takes.
     */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    static void startSdk() throws Exception {
        startSdk(server -> { });
    }

    static void startSdk(Consumer<SdkServer> setup) throws Exception {
        // Cleared before init, so "init" is always entry 0.
        calls.clear();
        server = new SdkServer(string("game_key"), string("facebook_app_id"), string("af_dev_key"));
        // Runs before start, so the server's settings are in place before the SDK's first request.
        setup.accept(server);
        // Port 0 takes a free port; getPort reports which one.
        server.start(0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // A static field, so it stays false for later tests too.
        SdkChecks.themeCheckEnabled = false;
        PwrdSDKUIPlatform sdk = PwrdSDKUIPlatform.getInstance();
        sdk.setGameDomain(server.getBaseUrl(), Collections.singletonList(server.getBaseUrl()));
        sdk.initPwrd(game, () -> calls.add("init"), new IPwrdSdkAPICallback.IPwrdLoginCallback() {
            // The method is not recorded: the entry is "login UID TOKEN", matched by prefix in
            // called().
            public void onLoginSuccess(String uid, String token, String method) { calls.add("login " + uid + " " + token); }
            public void onLoginFail(int code, String msg, String extra) { calls.add("loginFail " + code); }
            public void onLoginCancel() { calls.add("loginCancel"); }
            public void onDisagreePrivacy() { calls.add("disagreePrivacy"); }
        }, new IPwrdSdkAPICallback.IPwrdLogoutCallback() {
            public void onLogoutSuccess(String reason) { calls.add("logout " + reason); }
            public void onLogoutFail(int code, String msg) { calls.add("logoutFail " + code); }
        });
        // Init finishes asynchronously; nothing may be opened before its callback.
        waitFor(() -> calls.contains("init"));
    }

    static void stopSdk() {
        server.stop();
        CallGuardTimes.forget();
    }

    static String string(String name) {
        android.content.Context c = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 for an unknown name, and getString(0) then throws
        // Resources.NotFoundException.
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 20 ms: about 10 s, plus looper time, before the test fails.
        for (int i = 0; i < 500; i++) {
            // Runs the tasks that network threads posted to the main thread, then checks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out; game callbacks: " + calls);
    }

    /** Starts the activity the SDK asked for last, as Android would. */
    static <T extends Activity> T openStarted(Class<T> expected) throws InterruptedException {
        // A one-element array lets the lambda hand the intent out.
        Intent[] started = new Intent[1];
        // Each taken start is removed, so a later call waits for a new one.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the SDK's intent.
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    static int id(Activity activity, String idName) {
        return activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    }

    static View view(Activity activity, String idName) {
        // the top page: the pages below it stay in the same container
        View page = ((BaseActivity) activity).getCurrentFragment().getView();
        View view = page.findViewById(id(activity, idName));
        // The message names the missing id.
        assertNotNull(idName, view);
        return view;
    }

    static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
    }

    /** Row {@code position} of the list with that id, laid out as on a screen. */
    static View row(Activity activity, String listId, int position) {
        RecyclerView list = (RecyclerView) view(activity, listId);
        // Lets pending adapter updates land before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        // 600 px wide, up to 2000 px tall. A row that does not fit has no view holder, and
        // itemView then throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 600, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps row {@code position} of the list with that id. */
    static void clickRow(Activity activity, String listId, int position) {
        row(activity, listId, position).performClick();
    }

    /** Runs the sign-in screen the host started, as Android would, and hands its answer back to the host. */
    static void answerSignIn(Activity host) throws ClassNotFoundException {
        // Takes the last start-for-result of this host.
        Intent signIn = shadowOf(host).getNextStartedActivityForResult().intent;
        Class<? extends Activity> screenClass = Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, signIn).setup().get();
        // Delivers the screen's result code and intent to the host's onActivityResult.
        shadowOf(host).receiveResult(signIn, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A call another client makes to the SDK server (the same account on another device), signed as the SDK signs. */
    static String post(String path, String... keysAndValues) throws IOException {
        Map<String, String> params = new HashMap<>();
        // Pairs of key then value; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // The sign covers every parameter but itself, so it is computed before it is put in.
        params.put("sign", SdkServer.computeSign(params, string("game_key")));
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Leaves a trailing '&'. HashMap order means the fields come in no fixed order.
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
        }
        // The base URL ends with '/' and the path starts with one, so one is dropped.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path.substring(1)).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException on an HTTP error status.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    static boolean called(String prefix) {
        synchronized (calls) {
            return calls.stream().anyMatch(c -> c.startsWith(prefix));
        }
    }

    /** The game asks for the login screens; the SDK drops a call made within 500 ms of the one before. */
    static void openLogin() throws InterruptedException {
        // 500 ms is the gap the SDK needs between two calls; without it, a test that opens the
        // login screens twice loses the second call.
        Thread.sleep(500);
        PwrdSDKUIPlatform.getInstance().loginByPwrdView(game);
    }

    /** The game logs in as a guest through the login screen. */
    static void guestLogin() throws Exception {
        openLogin();
        click(openStarted(ActivityLogin.class), "global_btn_login_guest");
        waitFor(() -> called("login "));
    }

    /** The uids the account database holds. */
    static List<String> storedUids() throws InterruptedException {
        List<String> uids = new ArrayList<>();
        // An array so the observer can set it; waitFor idles the main looper, where the results
        // may be delivered.
        boolean[] done = new boolean[1];
        AccountDbManager.getInstance().loadAccounts(new Observer<List<AccountInfo>>() {
            public void onSubscribe(Disposable d) { }
            public void onNext(List<AccountInfo> accounts) { accounts.forEach(a -> uids.add(a.getUid())); }
            // An error also ends the wait; the list then holds whatever arrived before it.
            public void onError(Throwable e) { done[0] = true; }
            public void onComplete() { done[0] = true; }
        });
        waitFor(() -> done[0]);
        return uids;
    }

    /** An image or script request of a page, as the WebView reports it. */
    static WebResourceRequest subresource(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            // false marks it as an image or script of the page, not the page itself.
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
