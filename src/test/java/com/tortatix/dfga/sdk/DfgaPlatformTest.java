package com.tortatix.dfga.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.event.EventReportTask;
import com.tortatix.dfga.sdk.manager.DeviceInfoManager;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.manager.UploadScheduler;
import com.tortatix.dfga.sdk.service.UploadEventService;
import com.tortatix.dfga.sdk.storage.DatabaseManager;
import com.tortatix.dfga.sdk.util.AppUtils;
import com.tortatix.dfga.sdk.util.LogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.tortatix.standin.DfgaServer;

/**
 * The analytics SDK as DfgaRecorder and GameRecord call it, against the DFGA server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DfgaPlatformTest {
    private static final int TASK = 3;
    private static final int APP_ID = 1001;

    private DfgaServer server;
    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Before
    public void setUp() throws Exception {
        // init installs its own default handler, and the crash test calls it. Keeping the JVM's
        // handler here lets tearDown put it back so later tests do not inherit the SDK's one.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        resetSdk();
        server = new DfgaServer();
        // Port 0 takes any free port; getDomain gives the address to use.
        server.start(0);
        // Equal client and monitor intervals (60 and 60) mean both streams share the single
        // ClientAndMonitorLogUploadEventAction alarm that the upload test fires.
        server.setClientConfig(60, 10);
        server.setMonitorConfig(60, 10);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        server.stop();
    }

    @Test
    public void initStoresTaskAndDeviceInfo() {
        init();
        assertEquals(TASK, PreferenceStore.getTaskId(context));
        assertEquals(APP_ID, PreferenceStore.getTaskAppId(context, TASK));
        pumpUntil(() -> DatabaseManager.getInstance().getDeviceInfo(context) != null);
        DeviceInfo stored = DatabaseManager.getInstance().getDeviceInfo(context);
        Map<String, String> info = DfgaPlatform.getInstance().getDeviceInfo(context);
        assertEquals(stored.getUniqueDeviceId(), info.get("udid"));
        assertEquals(context.getPackageName(), info.get("pn"));
    }

    @Test
    public void customEventIsKeptOnFailedUploadAndDeletedOnceDelivered() {
        // Upload code 1 makes the server refuse the batch. The event has to stay in the store
        // until a later upload is accepted.
        server.setUploadCode(1);
        init();
        Map<String, String> params = new HashMap<>();
        params.put("uid", "u\"1");
        DfgaPlatform.getInstance().uploadEvent(context, TASK, "loginSDK", params);
        pumpUntil(() -> storedEvents("1") == 1);

        runService(nextStartedService());
        assertTrue(server.paths().contains("/dfga/event"));
        assertTrue(server.events().isEmpty());
        assertEquals(1, storedEvents("1"));

        server.setUploadCode(0);
        // The retry comes from the shared alarm, not a new service start, because both intervals
        // are 60.
        runService(shadowOf(alarmFor("ClientAndMonitorLogUploadEventAction").operation).getSavedIntent());
        JsonObject event = server.events().get(0);
        assertEquals("loginSDK", event.get("eventKey").getAsString());
        assertTrue(event.get("hint").getAsString().contains("u\\\"1"));
        assertEquals(0, storedEvents("1"));
    }

    @Test
    public void crashReachesServerAsReport() throws Exception {
        init();
        SecurityManager previous = System.getSecurityManager();
        // Every permission is allowed except process exit. The handler's exit then turns into a
        // SecurityException instead of stopping the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    new IllegalStateException("boom \"quoted\""));
        } catch (SecurityException expected) {
            // the handler ends the process after reporting
        } finally {
            System.setSecurityManager(previous);
        }
        // The report is sent from another thread, so it is awaited for up to 30 s rather than read
        // at once.
        JsonObject report = server.awaitReport("2004", 30000);
        assertNotNull(report);
        assertEquals("java.lang.IllegalStateException: boom \"quoted\"",
                report.getAsJsonObject("event").get("msg").getAsString());
        assertTrue(report.getAsJsonObject("event").get("hint").getAsString().contains("stackTrace"));
    }

    @Test
    public void configIntervalAndPieceAreAppliedWithinLimits() {
        // Out-of-limit values: a client interval of 5 s reads back as 10 and piece 100 as batch
        // 500; a monitor interval of 4000 s reads back as 60 and piece 5 as 50.
        server.setClientConfig(5, 100);
        server.setMonitorConfig(4000, 5);
        init();
        Intent first = nextStartedService();
        assertEquals("ClientLogUploadEventAction", first.getAction());
        ConfigManager config = ConfigManager.getInstance();
        assertEquals(10, config.getClientUploadInterval(context));
        assertEquals(500, config.getClientBatchSize(context));
        assertEquals(60, config.getMonitorUploadInterval(context));
        assertEquals(50, config.getMonitorBatchSize(context));

        runService(first);
        // Intervals differ, so each stream has its own alarm; a client run re-arms the client one.
        assertEquals(2, alarms().getScheduledAlarms().size());
        // The before/after window bounds the re-arm time. The next client alarm must fall 10 000
        // ms after the run, e.g. a run at t lands between t+10000 and t+10000 plus the run's
        // length.
        long before = System.currentTimeMillis();
        runService(shadowOf(alarmFor("ClientLogUploadEventAction").operation).getSavedIntent());
        long after = System.currentTimeMillis();
        long trigger = alarmFor("ClientLogUploadEventAction").triggerAtTime;
        assertTrue(trigger >= before + 10000 && trigger <= after + 10000);
    }

    @Test
    public void disabledClientStreamUploadsMonitorOnly() {
        // An interval of -1 turns the client stream off, so the first service started is the
        // monitor upload.
        server.setClientConfig(-1, 10);
        init();
        assertEquals("MonitorLogUploadEventAction", nextStartedService().getAction());
    }

    @Test
    public void gameLoginAndNetErrorEventsReachServer() throws Exception {
        init();
        DfgaPlatform.getInstance().gameLoginCorrect(context, TASK, "10.0.0.1:9000");
        DfgaPlatform.getInstance().gameLoginError(context, TASK, "10.0.0.1:9000", "7", "timeout");
        DfgaPlatform.getInstance().uploadNetError(context, TASK, "https://api.example/x", "500", "", "retrofit", "2.4.0", null);
        // Login events are stored as type "3" (one correct, one error) and the net error as type
        // "2".
        pumpUntil(() -> storedEvents("3") == 2 && storedEvents("2") == 1);

        runService(nextStartedService());
        // Events may arrive over more than one request. Waiting for netError ensures the batch
        // holding it is in before the logins are counted.
        assertNotNull(server.awaitEvent("netError", 30000));
        int logins = 0;
        boolean error = false;
        for (JsonObject event : server.events()) {
            if ("login".equals(event.get("eventKey").getAsString())) {
                logins++;
                error |= event.get("hint").getAsString().contains("\"errorCode\":\"7\"");
            }
        }
        assertEquals(2, logins);
        assertTrue(error);
    }

    @Test
    public void checkUpdateAndCheckLoginDeliverResults() throws Exception {
        init();
        // Starting and then stopping a server gives an address that is known to refuse
        // connections.
        DfgaServer closed = new DfgaServer();
        closed.start(0);
        String closedDomain = closed.getDomain();
        closed.stop();
        DfgaPlatform.getInstance().checkUpdate(context, TASK, "role1", 1);
        DfgaPlatform.getInstance().checkLogin(context, TASK, server.getDomain(), "user1", 1);
        DfgaPlatform.getInstance().checkLogin(context, TASK, closedDomain, "user1", 1);
        pumpUntil(() -> server.events().size() == 3);
        Map<String, String> results = new HashMap<>();
        for (JsonObject event : server.events()) {
            String hint = event.get("hint").getAsString();
            // The hint naming the closed server gets a -closed key, so the two checkLogin results
            // do not overwrite each other.
            String key = event.get("eventKey").getAsString() + (hint.contains(closedDomain.substring(7)) ? "-closed" : "");
            // Keeps only the digits of "result" from the hint.
            results.put(key, hint.replaceAll(".*\"result\":\"(\\d+)\".*", "$1"));
        }
        assertEquals("9000000", results.get("checkUpdate"));
        assertEquals("9000000", results.get("checkLogin"));
        assertEquals("9000012", results.get("checkLogin-closed"));
    }

    @Test
    public void checkUpdateReportsOnceWhenAHostDoesNotResolve() {
        // The .invalid top-level name is reserved and never resolves.
        server.setFileDomain("http://update.invalid");
        init();
        DfgaPlatform.getInstance().checkUpdate(context, TASK, "role1", 1);
        pumpUntil(() -> !server.events().isEmpty());
        // Waits 2 s more so that a second, late report would be counted. Exactly one is expected.
        long settled = System.currentTimeMillis() + 2000;
        pumpUntil(() -> System.currentTimeMillis() > settled);
        List<String> results = new ArrayList<>();
        for (JsonObject event : server.events()) {
            results.add(event.get("hint").getAsString().replaceAll(".*\"result\":\"(\\d+)\".*", "$1"));
        }
        assertEquals(Arrays.asList("9000012"), results);
    }

    @Test
    public void checkUpdateReportsWhenTheGameIdCannotBeFetched() throws Exception {
        DfgaServer closed = new DfgaServer();
        closed.start(0);
        String closedDomain = closed.getDomain();
        closed.stop();
        // The client log domain refuses connections. Events still reach the test server through
        // the logx domain passed as backup.
        init(closedDomain, 0);
        DfgaPlatform.getInstance().checkUpdate(context, TASK, "role1", 1);
        pumpUntil(() -> !server.events().isEmpty());
        assertTrue(server.events().get(0).get("hint").getAsString().contains("\"result\":\"9000012\""));
    }

    @Test
    public void storeSizeFromConfigTrimsEvents() throws Exception {
        // A store size of 1 leaves the event store over its limit after one event, and that is
        // sent as a report to /dfga/report.
        init(server.getDomain(), 1);
        Map<String, String> params = new HashMap<>();
        DfgaPlatform.getInstance().uploadEvent(context, TASK, "loginSDK", params);
        pumpUntil(() -> server.paths().contains("/dfga/report"));
        assertNotNull(server.awaitReport("1011", 30000));
    }

    @Test
    public void reportWithEmptyKeySendsNothing() throws Exception {
        // An empty key must end the task without sending. The bounded get fails the test if the
        // task never finishes.
        EventReportTask task = new EventReportTask(context, TASK, "", "msg", null);
        task.start();
        task.get(30, TimeUnit.SECONDS);
    }

    @Test
    public void firstAppScanFindsNoUninstalledApp() {
        // A null earlier list stands for the first scan, which must report nothing as uninstalled.
        assertTrue(AppUtils.getUninstalledApps(null, Arrays.asList("com.example.game")).isEmpty());
    }

    @Test
    public void infoLogsAPlainMessageWithPercent() {
        // The '%' must be logged as text, not read as a format specifier, and must not throw.
        LogUtils.info("upload 100% done");
    }

    private void init() {
        init(server.getDomain(), 0);
    }

    /** Inits with this log domain, the stand-in as its backup, and this store size limit. */
    private void init(String logDomain, int dbSize) {
        DfgaConfig config = new DfgaConfig.Builder()
                .setTaskId(TASK)
                .setAppId(APP_ID)
                .setChannelId(0)
                .setTaskVersion("1.0")
                .setAccessType(AccessType.OVERSEA)
                .setAdId("ad-1")
                .setAfId("af-1")
                .setClientLogDomain(logDomain)
                .setLogxDomain(new String[]{server.getDomain()})
                .builder();
        // dbSize is set on the built config, after builder() returns.
        config.dbSize = dbSize;
        DfgaPlatform.getInstance().initAppInfo(context, config);
    }

    private long storedEvents(String type) {
        return DatabaseManager.getInstance().getEventSizeByType(context, type);
    }

    /** The first upload starts once both configs are in, one second later. */
    private Intent nextStartedService() {
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled. getNextStartedService
        // removes what it returns, so it must be read only once per loop.
        pumpUntil(() -> (started[0] = shadowOf((Application) context).getNextStartedService()) != null);
        return started[0];
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm alarmFor(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + action);
    }

    /** Runs the service as the system would for this intent, until it stops itself. */
    private void runService(Intent intent) {
        // Creates the service and calls onStartCommand with flags 0 and start id 1, as the system
        // would for a first start.
        Service service = Robolectric.buildService(UploadEventService.class, intent).create().startCommand(0, 1).get();
        pumpUntil(() -> shadowOf(service).isStoppedBySelf());
    }

    /** Runs the main looper (its clock included) until the condition holds, at most 30 s. */
    private static void pumpUntil(BooleanSupplier condition) {
        // The 500 ms idleFor moves the looper's clock forward so delayed posts such as the
        // one-second start can run. The 20 ms sleep gives HTTP and database threads real time to
        // progress.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The SDK keeps process-wide singletons; each test starts from a fresh process state. */
    private static void resetSdk() throws Exception {
        // mDelegate gets a fresh DfgaPlatformImpl passed through the private getDelegateInstance,
        // so no earlier init state is left in it.
        Method proxy = DfgaPlatform.class.getDeclaredMethod("getDelegateInstance", DfgaSdkApi.class);
        proxy.setAccessible(true);
        set(DfgaPlatform.INSTANCE, "mDelegate", proxy.invoke(DfgaPlatform.INSTANCE, new DfgaPlatformImpl()));
        set(ConfigManager.getInstance(), "appContext", null);
        set(ConfigManager.getInstance(), "clientLoader", null);
        set(ConfigManager.getInstance(), "monitorLoader", null);
        set(UploadScheduler.getInstance(), "started", false);
        set(UploadScheduler.getInstance(), "clientIntent", null);
        set(UploadScheduler.getInstance(), "monitorIntent", null);
        set(UploadScheduler.getInstance(), "clientAndMonitorIntent", null);
        set(UploadScheduler.getInstance(), "alarmManager", null);
        set(DatabaseManager.getInstance(), "helperRef", null);
        set(DatabaseManager.getInstance(), "monitor", null);
        set(DeviceInfoManager.getInstance(), "deviceInfo", null);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // getDeclaredField searches only the object's own class, so each name must be declared on
        // that exact class.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
