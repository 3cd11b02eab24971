package com.brimemex.koda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;

import com.android.billingclient.api.PlayStore;
import com.tortatix.pwrdsdk_base.util.CallGuardTimes;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.standin.DfgaServer;
import com.tortatix.standin.GatewayServer;
import com.tortatix.standin.SdkServer;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Does Unity's part as host: starts the stand-in servers on loopback, points the SDK at them
 * through its own settings, starts the game's activity, and plays the system's part in between:
 * it starts the activities the app asks for, hands results back when they finish, and lets the
 * main looper and the SDK's worker threads run until the app is quiet.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BridgeTestBase {

    protected SdkServer sdkServer;
    protected GatewayServer gatewayServer;
    /** One for the run: the DFGA SDK keeps its upload set-up for the process. */
    protected static DfgaServer dfgaServer;
    protected PwrdSdkActivity bridge;
    /** Intents the app started that no activity of the app answers (browser, store, ...). */
    protected final List<Intent> outsideIntents = new ArrayList<>();
    private final List<Launched> activities = new ArrayList<>();
    /** The services running, each with the id of its last start. */
    private final Map<ServiceController<? extends Service>, Integer> services = new HashMap<>();
    private int startId;
    /** The system's permission dialog the app opened, until the user answers it. */
    private Intent permissionDialog;
    private final Set<String> deniedOnce = new HashSet<>();

    private static class Launched {
        final ActivityController<? extends Activity> controller;
        final Activity source;
        final int requestCode;

        Launched(ActivityController<? extends Activity> controller, Activity source, int requestCode) {
            this.controller = controller;
            this.source = source;
            this.requestCode = requestCode;
        }
    }

    @Before
    public void startHost() throws Exception {
        // Called again in stopHost, so whatever it keeps never carries from one test into the
        // next.
        CallGuardTimes.forget();
        // received and receivedCount read the whole list, so it must start empty for each test.
        UnityPlayer.messages.clear();
        Context app = RuntimeEnvironment.getApplication();
        // A missing string resource gives "" here rather than failing the set-up.
        sdkServer = new SdkServer(configValue(app, "game_key"), configValue(app, "facebook_app_id"),
                configValue(app, "af_dev_key"));
        // Each server is started before its base URL is read below.
        sdkServer.start(0);
        // The SDK server is configured before the SDK is pointed at it or the activity starts, so
        // the first requests already see the chosen settings.
        configureServer();
        gatewayServer = new GatewayServer();
        gatewayServer.start(0);
        // Created and started only on the first test and never stopped in stopHost; later tests
        // reuse it and see its earlier events.
        if (dfgaServer == null) {
            dfgaServer = new DfgaServer();
            dfgaServer.start(0);
        }
        PlayStore.reset();
        // What a game does before the SDK starts: point it at its servers.
        PwrdSDKUIPlatform sdk = PwrdSDKUIPlatform.getInstance();
        sdk.setGameDomain(sdkServer.getBaseUrl(), null);
        sdk.setGateWayDomain(gatewayServer.getBaseUrl(), null);
        sdk.setStatisticsDomain(dfgaServer.getDomain(), new String[]{dfgaServer.getDomain()});
        // setup() runs create, start and resume, as a launcher start would.
        ActivityController<PwrdSdkActivity> controller = Robolectric.buildActivity(PwrdSdkActivity.class).setup();
        // The bridge has no source and request code -1, so no result is ever delivered for it;
        // pumpActivities never removes index 0.
        activities.add(new Launched(controller, null, -1));
        bridge = controller.get();
        // Lets start-up work finish before the test's first step.
        settle();
    }

    @After
    public void stopHost() throws Exception {
        // Torn down from the top down, the reverse of the order they were started.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).controller.pause().stop().destroy();
        }
        activities.clear();
        for (ServiceController<? extends Service> service : services.keySet()) {
            service.destroy();
        }
        services.clear();
        sdkServer.stop();
        gatewayServer.stop();
        CallGuardTimes.forget();
    }

    /** The game's server configuration, as the start's command line gives it (-Dserver.*). */
    private void configureServer() throws IOException {
        // A comma-separated list of integers, e.g. -Dserver.loginTypes=1,3; a non-number fails the
        // set-up.
        if (System.getProperty("server.loginTypes") != null) {
            List<Integer> types = new ArrayList<>();
            for (String type : System.getProperty("server.loginTypes").split(",")) {
                types.add(Integer.parseInt(type.trim()));
            }
            sdkServer.setLoginTypes(types);
        }
        // Needs two values; without the property both are 0.
        String[] privacy = System.getProperty("server.privacy", "0,0").split(",");
        sdkServer.setPrivacy(Integer.parseInt(privacy[0].trim()), Integer.parseInt(privacy[1].trim()));
        if (System.getProperty("server.ad") != null) {
            sdkServer.setAdVideo(Files.readAllBytes(Paths.get(System.getProperty("server.ad"))), "Stand-in ad",
                    sdkServer.getBaseUrl() + "page/ad");
        }
        sdkServer.setUseOpenBindLogic(Integer.getInteger("server.bindHint", 0));
        sdkServer.setAccountAge(Integer.getInteger("server.accountAge", 0));
        sdkServer.setRoleLoginLog(Integer.getInteger("server.roleLoginLog", 0));
        sdkServer.setLog(Integer.getInteger("server.log", 0));
    }

    private static String configValue(Context context, String name) {
        // getIdentifier returns 0 when no resource has this name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }

    /** The activity on top, the one the user sees. */
    protected Activity top() {
        // Never empty during a test, since the bridge at index 0 stays until stopHost.
        return activities.get(activities.size() - 1).controller.get();
    }

    /**
     * Lets the app run: the main looper (its clock kept with real time), the activities it starts
     * or finishes, the alarms that come due, the services it starts, and the worker threads, until
     * nothing new happened for a short while.
     */
    protected void settle() {
        settle(0);
    }

    /** Lets the app run as settle does, for at least this long on the device's clock. */
    protected void settle(long atLeastMillis) {
        // Defaults are quiet 500 ms and settle 8000 ms. With settle(1000), it returns no sooner
        // than 1000 ms in, once 500 ms pass with no change, and no later than 9000 ms in.
        long start = System.currentTimeMillis(), quiet = Long.getLong("quiet", 500);
        long end = start + atLeastMillis + Long.getLong("settle", 8000), quietSince = start;
        int messages = UnityPlayer.messages.size(), toasts = ShadowToast.shownToastCount();
        while (System.currentTimeMillis() < end) {
            // The looper advances 20 ms per pass and the loop sleeps 20 ms, which keeps the
            // looper's clock roughly in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Non-short-circuit | so every pump runs on every pass; with || a pass that moved
            // activities would skip alarms and services.
            boolean changed = pumpActivities() | fireAlarms() | runServices() | messages != UnityPlayer.messages.size()
                    | toasts != ShadowToast.shownToastCount();
            messages = UnityPlayer.messages.size();
            toasts = ShadowToast.shownToastCount();
            // A busy worker restarts the quiet window, so replies still in flight keep the loop
            // going.
            if (changed || workersBusy()) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince >= quiet && System.currentTimeMillis() - start >= atLeastMillis) {
                return;
            }
            sleep(20);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching the exception cleared.
            Thread.currentThread().interrupt();
        }
    }

    private static boolean workersBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // Only RUNNABLE threads count, so a worker blocked or waiting reads as idle; the
            // calling thread is excluded because it is always runnable here.
            if (thread.getState() == Thread.State.RUNNABLE && thread != Thread.currentThread()
                    && (name.startsWith("Rx") || name.startsWith("OkHttp") || name.startsWith("pool-")
                    || name.startsWith("Thread-") || name.startsWith("arch_disk_io") || name.startsWith("IntentService"))) {
                return true;
            }
        }
        return false;
    }

    /** Starts what the app asked to start, closes what it finished; true if it did either. */
    private boolean pumpActivities() {
        ShadowActivity shadow = shadowOf(top());
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        // Each intent is also taken off the plain started-activity queue, so it is not left there
        // for a later read.
        for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
            started.add(next);
            shadow.getNextStartedActivity();
        }
        // Reversed before building, so the intent read last is built first and the one read first
        // ends on top.
        Collections.reverse(started);
        for (ShadowActivity.IntentForResult next : started) {
            Class<? extends Activity> type = activityClass(next.intent);
            if (type == null) {
                // Only the last permission request is kept; answerPermissions answers it.
                if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                    permissionDialog = next.intent;
                } else {
                    // Recorded for the test to check; nothing is started for it.
                    outsideIntents.add(next.intent);
                }
                continue;
            }
            Activity source = top();
            // The old top is paused before the new one is set up, as the system orders it.
            activities.get(activities.size() - 1).controller.pause();
            activities.add(new Launched(Robolectric.buildActivity(type, next.intent).setup(), source, next.requestCode));
        }
        boolean finished = false;
        // Walks down so remove(i) never shifts an entry not yet visited, and stops above 0 so the
        // bridge is never closed.
        for (int i = activities.size() - 1; i > 0; i--) {
            Launched launched = activities.get(i);
            Activity activity = launched.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            finished = true;
            boolean wasTop = i == activities.size() - 1;
            launched.controller.pause().stop().destroy();
            activities.remove(i);
            // Only a start for result carries a request code of 0 or more; other finishes deliver
            // nothing.
            if (launched.requestCode >= 0) {
                // The result reaches the source after the finished activity is destroyed.
                shadowOf(launched.source).callOnActivityResult(launched.requestCode,
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // Only when the finished one was on top does the one now on top resume; a finish lower
            // down leaves the top as it is.
            if (wasTop) {
                activities.get(activities.size() - 1).controller.resume();
            }
        }
        return finished || !started.isEmpty();
    }

    /** Fires the alarms that came due, on the wall clock or the elapsed one as each is set. */
    private static boolean fireAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        boolean fired = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // RTC_WAKEUP and RTC, the two lowest types, use the wall clock; the elapsed types use
            // time since boot.
            long now = alarm.getType() <= AlarmManager.RTC ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
            if (alarm.getTriggerAtMs() <= now) {
                alarms.fireAlarm(alarm);
                fired = true;
            }
        }
        return fired;
    }

    /** Runs each service the app starts (created once, then a start command each time) until it stops itself. */
    private boolean runServices() {
        boolean changed = false;
        // Each intent taken off the queue marks a change.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; changed = true) {
            ServiceController<? extends Service> running = null;
            for (ServiceController<? extends Service> service : services.keySet()) {
                // Matched by class name, so one controller serves every start of the same service.
                running = service.get().getClass().getName().equals(intent.getComponent().getClassName()) ? service : running;
            }
            if (running == null) {
                try {
                    // onCreate runs only on the first start; later starts only run onStartCommand.
                    running = Robolectric.buildService(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError("the app started a service it does not have: " + intent);
                }
            }
            // Start ids rise across all services; a service is closed only when it stops itself
            // with the id of its last start, so stopSelf with an older id leaves it running.
            services.put(running, ++startId);
            running.withIntent(intent).startCommand(0, startId);
        }
        // A copy, since entries are removed while iterating.
        for (Map.Entry<ServiceController<? extends Service>, Integer> service : new ArrayList<>(services.entrySet())) {
            if (shadowOf(service.getKey().get()).getStopSelfId() == service.getValue()) {
                services.remove(service.getKey());
                service.getKey().destroy();
                changed = true;
            }
        }
        return changed;
    }

    private Class<? extends Activity> activityClass(Intent intent) {
        // Intents without a component, or for another package, are handled as leaving the app.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(top().getPackageName())) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // A component the test classpath lacks is also handled as leaving the app.
            return null;
        }
    }

    /** The name of the activity this window belongs to, with " pop-up" if it is not the activity's own. */
    protected String windowName(View window) {
        for (Launched launched : activities) {
            if (launched.controller.get().getWindow().getDecorView() == window) {
                return launched.controller.get().getClass().getSimpleName();
            }
        }
        // A window that is no activity's decor view is a dialog or pop-up, named after the
        // activity behind its context.
        return owner(window.getContext()).getClass().getSimpleName() + " pop-up";
    }

    /** The windows shown, the top one first: each activity's dialogs and pop-ups, then its own window. */
    protected List<View> windows() {
        // Each activity's windows are walked from last to first, so its newest pop-up comes first
        // and its own window last.
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        List<View> result = new ArrayList<>();
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).controller.get();
            View decor = activity.getWindow().getDecorView();
            for (int j = roots.size() - 1; j >= 0; j--) {
                View root = roots.get(j);
                if (root != decor && root.isAttachedToWindow() && root.getVisibility() == View.VISIBLE
                        && owner(root.getContext()) == activity) {
                    result.add(root);
                }
            }
            result.add(decor);
        }
        return result;
    }

    private static Activity owner(Context context) {
        // Unwraps wrapper contexts, such as a dialog's themed one, down to the activity; null when
        // there is none.
        while (context instanceof android.content.ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** The shown view with this id name, from the top window down; null if none. */
    protected View find(String idName) {
        return find(idName, 1);
    }

    /** The nth (from 1) shown view with this id name, from the top window down; null if none. */
    protected View find(String idName, int nth) {
        List<View> found = new ArrayList<>();
        for (View root : windows()) {
            collect(root, idName, found);
        }
        // nth counts from 1; fewer matches than nth gives null.
        return found.size() < nth ? null : found.get(nth - 1);
    }

    private static void collect(View view, String idName, List<View> found) {
        // A hidden or covered view hides its whole subtree from the search.
        if (!seen(view)) {
            return;
        }
        // Views without an id are skipped before any resource lookup.
        if (view.getId() != View.NO_ID && idName.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), idName, found);
            }
        }
    }

    /** True if the view is shown and no later sibling, drawn over it, covers all of it (a page under another). */
    protected static boolean seen(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view.getParent();
            // Only later siblings draw over this view; bounds are compared in the shared parent's
            // coordinates.
            for (int i = parent.indexOfChild(view) + 1; i < parent.getChildCount(); i++) {
                View above = parent.getChildAt(i);
                if (above.getVisibility() == View.VISIBLE && above.getLeft() <= view.getLeft() && above.getTop() <= view.getTop()
                        && above.getRight() >= view.getRight() && above.getBottom() >= view.getBottom()) {
                    return false;
                }
            }
        }
        return true;
    }

    protected static String idName(View view) {
        try {
            // Ids not defined in resources throw; such views then match no real id name.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The user taps the view: the touch goes to it or to the nearest clickable view holding it. */
    protected void tap(String idName) {
        tap(idName, 1);
    }

    /** The user taps the nth (from 1) view shown with this id name, e.g. an item of a list. */
    protected void tap(String idName, int nth) {
        View view = find(idName, nth);
        if (view == null) {
            List<String> shown = new ArrayList<>();
            for (View window : windows()) {
                shown.add(windowName(window));
            }
            throw new AssertionError("no view shown with id " + idName + " in " + shown);
        }
        // Climbs to the nearest clickable ancestor; with none, the click goes to the root.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The payload of the last message Unity received for this method; null if none. */
    protected static String received(String method) {
        String payload = null;
        // Iterates under the list's lock, so an append made under the same lock cannot interleave.
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Each message is stored as an array: index 1 holds the method, index 2 the
                // payload; the last match wins.
                if (message[1].equals(method)) {
                    payload = message[2];
                }
            }
        }
        return payload;
    }

    /** How many messages Unity received for this method. */
    protected static int receivedCount(String method) {
        int count = 0;
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                count += message[1].equals(method) ? 1 : 0;
            }
        }
        return count;
    }

    /** Logs in as a guest the way the sample steps do; returns what LoginSDKSuccess carried. */
    protected JSONObject guestLogin() throws JSONException {
        bridge.Login();
        settle();
        // The policy prompt is tapped only when it is shown.
        if (find("policy_agree") != null) {
            tap("policy_agree");
        }
        tap("global_btn_login_guest");
        return new JSONObject(received("LoginSDKSuccess"));
    }

    /** The user types text into the field. */
    protected void type(String idName, String text) {
        EditText field = (EditText) find(idName);
        if (field == null) {
            throw new AssertionError("no field shown with id " + idName);
        }
        field.requestFocus();
        field.setText(text);
        // Leaves the cursor at the end, where typing would.
        field.setSelection(text.length());
        settle();
    }

    /** The user presses back. */
    protected void back() {
        top().onBackPressed();
        settle();
    }

    /** The user goes to the home screen: the game's activities stop and its process leaves the foreground. */
    protected void home() {
        // Only the top is paused, since the others were paused when covered; all of them stop.
        activities.get(activities.size() - 1).controller.pause();
        for (Launched launched : activities) {
            launched.controller.stop();
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(bridge.getPackageName(), android.os.Process.myPid(), null);
        // Marking the process cached makes code that checks the running processes see the app in
        // the background.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) bridge.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        settle();
    }

    /** The user turns the screen off or on, or unlocks it: the system broadcasts the change. */
    protected void screen(String change) {
        // Only "off", "on" and "unlock" are accepted.
        String action = change.equals("off") ? Intent.ACTION_SCREEN_OFF : change.equals("on") ? Intent.ACTION_SCREEN_ON
                : change.equals("unlock") ? Intent.ACTION_USER_PRESENT : null;
        if (action == null) {
            throw new IllegalArgumentException("no screen change " + change + " (off, on or unlock)");
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
        settle();
    }

    /** FCM delivers a data message: it starts the app's messaging service with the message's data. */
    protected void push(Map<String, String> data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(bridge.getPackageName());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        ResolveInfo service = bridge.getPackageManager().resolveService(intent, 0);
        // Made explicit so runServices can find the class from the intent's component.
        bridge.startService(intent.setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
        settle();
    }

    /**
     * The user answers the system's permission dialog: grants or refuses what the app asked. A
     * refused permission may be asked again once, as the system allows; refused twice, it is not.
     */
    protected void answerPermissions(boolean grant) {
        if (permissionDialog == null) {
            throw new AssertionError("no permission request is waiting");
        }
        String[] permissions = permissionDialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            if (grant) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions[i]);
            } else {
                shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(permissions[i]);
                // The first refusal makes add return true, so a rationale is shown and the app may
                // ask again; after the second refusal it is false.
                shadowOf(bridge.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[i], deniedOnce.add(permissions[i]));
            }
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The answer reaches the top activity as the dialog's result, carrying the names and a
        // result for each.
        shadowOf(top()).receiveResult(permissionDialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        // Cleared so a second answer without a new request fails.
        permissionDialog = null;
        settle();
    }
}
