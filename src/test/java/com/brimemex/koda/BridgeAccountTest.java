package com.brimemex.koda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

/** Unity's account jobs through the bridge: init, each way to log in, cancel, logout, user info and centre. */
public class BridgeAccountTest extends BridgeTestBase {

    @Test
    public void initTellsUnityTrueOnce() {
        // This test never calls init, so this callback comes from the test setup.
        assertEquals(1, receivedCount("InitCallBack"));
        assertEquals("true", received("InitCallBack"));
    }

    @Test
    public void guestLoginGivesUnityTheUserAndItsInfo() throws Exception {
        // There is no user info before any login.
        assertNull(bridge.GetUserInfo());

        JSONObject login = guestLogin();

        assertTrue(sdkServer.hasAccount(login.getString("uid")));
        JSONObject info = new JSONObject(bridge.GetUserInfo());
        assertEquals(login.getString("uid"), info.getString("uid"));
        assertEquals(login.getString("token"), info.getString("token"));
        // "ge" is the guest type name from LoginTypeUtils.
        assertEquals("ge", info.getString("type"));
    }

    @Test
    public void logoutThenTokenLoginAsTheSameUser() throws Exception {
        String uid = guestLogin().getString("uid");

        logoutThenTokenLogin();
        assertEquals("", received("LogoutSDKSuccess"));
        // The first success comes from guestLogin, the second from the token login.
        assertEquals(2, receivedCount("LoginSDKSuccess"));
        assertEquals(uid, new JSONObject(received("LoginSDKSuccess")).getString("uid"));
    }

    private void logoutThenTokenLogin() {
        bridge.Logout();
        settle();
        bridge.Login();
        settle();
        tap("btn_token_login");
    }

    @Test
    public void guestOlderThanThreeDaysIsOfferedToBindOnce() throws Exception {
        // With the bind logic on and a four-day-old account, the bind hint appears on the next
        // login.
        sdkServer.setUseOpenBindLogic(1);
        sdkServer.setAccountAge(4);
        guestLogin();

        logoutThenTokenLogin();
        // The login success is held back while the bind hint is open. Declining it releases the
        // success.
        assertEquals(1, receivedCount("LoginSDKSuccess"));
        tap("global_bind_hint_not");
        assertEquals(2, receivedCount("LoginSDKSuccess"));

        logoutThenTokenLogin();
        // Once declined, the hint is not offered again, and login succeeds at once.
        assertNull(find("global_bind_hint_not"));
        assertEquals(3, receivedCount("LoginSDKSuccess"));
    }

    @Test
    public void googlePlayLogin() throws Exception {
        bridge.Login();
        settle();
        // Index 2 of the login-type rows is Google Play, which the "gp" assert below confirms.
        tap("global_tv_login_type", 2);

        String uid = new JSONObject(received("LoginSDKSuccess")).getString("uid");
        JSONObject info = new JSONObject(bridge.GetUserInfo());
        assertEquals(uid, info.getString("uid"));
        assertEquals("third", info.getString("type"));
        assertEquals("gp", info.getString("thirdType"));
    }

    @Test
    public void phoneLogin() throws Exception {
        bridge.Login();
        settle();
        tap("global_tv_login_type", 3);
        type("global_edit_phone", "5550100");
        tap("global_btn_get_sms");
        // The SMS code is read back from the test SDK server.
        type("global_edit_sms", sdkServer.getSmsCode("5550100"));
        tap("global_btn_login");

        JSONObject login = new JSONObject(received("LoginSDKSuccess"));
        assertEquals("phone", new JSONObject(bridge.GetUserInfo()).getString("thirdType"));
        assertTrue(sdkServer.hasAccount(login.getString("uid")));
    }

    @Test
    public void backOnTheLoginScreenCancels() {
        bridge.Login();
        settle();
        back();

        // Cancel is reported with an empty payload, and no success follows.
        assertEquals("", received("LoginSDKCancel"));
        assertNull(received("LoginSDKSuccess"));
    }

    @Test
    public void userCenterOpensOnlyForALoggedInUser() throws Exception {
        bridge.OpenUserCenter();
        settle();
        // Opening the centre fails until someone is logged in.
        assertEquals("", received("OpenUserCenterFail"));

        String uid = guestLogin().getString("uid");
        bridge.OpenUserCenter();
        settle();
        assertEquals("", received("OpenUserCenterSuccess"));
        assertEquals("ActivityUserCenter", top().getClass().getSimpleName());
        assertTrue(((TextView) find("tv_center_name")).getText().toString().endsWith(uid));

        // The second function row of the centre opens the bind hint.
        tap("tv_item_user_center_function", 1);
        assertNotNull(find("global_account_bind_hint"));
    }
}
