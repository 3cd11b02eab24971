package com.brimemex.koda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.gson.JsonObject;
import com.tortatix.dfga.sdk.service.UploadEventService;
import com.tortatix.pwrdsdk_lib.record.RoleLoginRecordReceiver;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unity's role and game tracking through the bridge, as the DFGA stand-in receives it. */
public class BridgeTrackingTest extends BridgeTestBase {

    /**
     * A role's player info as Unity passes it to SavePlayerInfo.
     */
    private static final String PLAYER = "{\"roleid\":\"role-1\",\"serverId\":\"server-1\",\"vip\":\"2\","
            + "\"level\":\"5\",\"ip\":\"127.0.0.1\",\"port\":\"9000\"}";

    /**
     * Field initializers run before startHost, so on the first test the server does not exist yet
     * and this is 0; later tests skip the events that earlier tests uploaded to the shared server.
     */
    private final int uploadedBefore = dfgaServer == null ? 0 : dfgaServer.events().size();

    private List<String> uploadedEventKeys() {
        // The uploads the DFGA alarm starts, until all are sent: the host runs the service as the
        // system would (the alarm itself stays on the first test's AlarmManager, kept by the SDK).
        int uploaded;
        // Starts the upload again until a pass sends nothing new.
        do {
            uploaded = dfgaServer.events().size();
            bridge.startService(new Intent(bridge, UploadEventService.class).setAction("ClientLogUploadEventAction"));
            settle();
        } while (dfgaServer.events().size() > uploaded);
        List<String> keys = new ArrayList<>();
        // Only this test's events, from the offset taken at construction onward.
        for (JsonObject event : dfgaServer.events().subList(uploadedBefore, dfgaServer.events().size())) {
            keys.add(event.get("eventKey").getAsString());
        }
        return keys;
    }

    @Test
    public void roleEventsReachTheDfgaServer() throws Exception {
        guestLogin();
        bridge.SavePlayerInfo(PLAYER);
        bridge.RoleCreate();
        bridge.RoleLogin();
        bridge.RoleGrade("6");
        bridge.TortatixRoleLoginError();
        bridge.RoleLogout();
        settle();

        List<String> keys = uploadedEventKeys();
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList(
                "Create_role", "roleLoginSDK", "roleUpdateSDK", "roleLoginErrorSDK", "roleLogoutSDK")));
    }

    @Test
    public void roleLoginAlarmReportsTheRoleAndArmsTheNextFromTheServersInterval() throws Exception {
        // The server's role-login interval, which the assertion below reads as 30 s.
        sdkServer.setRoleLoginLog(30);
        guestLogin();
        bridge.SavePlayerInfo(PLAYER);
        bridge.RoleLogin();
        settle();

        // What the alarm delivers when it comes due.
        long firedAt = SystemClock.elapsedRealtime();
        // The broadcast is sent directly instead of waiting for the alarm to come due.
        bridge.sendBroadcast(new Intent(bridge, RoleLoginRecordReceiver.class));
        settle();

        uploadedEventKeys();
        boolean reported = false;
        for (JsonObject event : dfgaServer.events().subList(uploadedBefore, dfgaServer.events().size())) {
            reported |= event.get("eventKey").getAsString().equals("roleLoginSDK")
                    && event.get("hint").getAsString().contains("\"auto\":\"1\"");
        }
        assertTrue(reported);
        ComponentName receiver = new ComponentName(bridge, RoleLoginRecordReceiver.class);
        List<ShadowAlarmManager.ScheduledAlarm> next = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) bridge.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            // Alarms set with a listener have no operation and are skipped.
            if (alarm.operation != null && receiver.equals(shadowOf(alarm.operation).getSavedIntent().getComponent())) {
                next.add(alarm);
            }
        }
        // Exactly one, so firing the alarm replaces it rather than adding a second.
        assertEquals(1, next.size());
        long delay = next.get(0).getTriggerAtMs() - firedAt;
        // If firedAt is 1000, the next trigger must fall from 31000 up to, but not including,
        // 41000, which leaves up to 10 s for settling.
        assertTrue(String.valueOf(delay), delay >= 30_000 && delay < 40_000);
    }

    @Test
    public void gameEventsReachTheDfgaServer() throws Exception {
        guestLogin();
        bridge.SavePlayerInfo(PLAYER);
        bridge.TortatixTrackEvent("roleReconnection");
        bridge.TortatixGameUpdateAssetEvent("0", "http://127.0.0.1/assets", "");
        bridge.TortatixGameGetServerListEvent("2", "http://127.0.0.1/servers", "");
        bridge.TortatixGameResReqEvent("1", "http://127.0.0.1/res", "timeout");
        bridge.TortatixGameResDecEvent("2", "");
        settle();

        List<String> keys = uploadedEventKeys();
        assertTrue(keys.toString(), keys.containsAll(Arrays.asList("roleReconnection",
                "gameUpdateAssetBegin", "gameGetServerListSuccess", "gameResReqError", "gameResDecSuccess")));
    }

    @Test
    public void adEventReachesTheAdTrackers() throws Exception {
        guestLogin();
        bridge.SavePlayerInfo(PLAYER);
        bridge.AddAD("cus_castle_3", "1");
        settle();

        boolean logged = false;
        // The event counts only if its log line names the ad key and carries the saved role id.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyerLib")) {
            logged |= item.msg.startsWith("event cus_castle_3 ") && item.msg.contains("roleid=role-1");
        }
        assertTrue(logged);
    }
}
