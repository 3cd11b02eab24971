package com.tortatix.pwrdsdk_lib.ui;

import static com.tortatix.pwrdsdk_lib.ui.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.standin.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    @After
    public void tearDown() {
        stopSdk();
    }

    @Test
    public void guestButtonLogsInAndStoresTheAccount() throws Exception {
        startSdk();
        guestLogin();
        String uid = calls.get(1).split(" ")[1];
        assertTrue(server.hasAccount(uid));
        assertEquals(java.util.Collections.singletonList(uid), storedUids());
    }

    @Test
    public void storedAccountLogsInOnTheTokenScreenAndARejectedTokenShowsTheErrorScreen() throws Exception {
        startSdk();
        guestLogin();
        // "change account" in the user center locks the stored account behind the token screen
        PwrdSDKUIPlatform.getInstance().uiSwitchAccount(game);
        waitFor(() -> called("logout"));
        openLogin();
        ActivityLogin tokenScreen = openStarted(ActivityLogin.class);
        waitFor(() -> tokenScreen.getCurrentFragment() instanceof FragmentTokenLogin);
        calls.clear();
        click(tokenScreen, "btn_token_login");
        waitFor(() -> called("login "));

        // a server that no longer knows the token rejects it with 20001
        int port = server.getPort();
        stopSdk();
        server = new SdkServer(string("game_key"), string("facebook_app_id"), string("af_dev_key"));
        server.start(port);
        PwrdSDKUIPlatform.getInstance().uiSwitchAccount(game);
        openLogin();
        ActivityLogin again = openStarted(ActivityLogin.class);
        waitFor(() -> again.getCurrentFragment() instanceof FragmentTokenLogin);
        click(again, "btn_token_login");
        waitFor(() -> again.getCurrentFragment() instanceof FragmentTokenErrorUI);
    }

    @Test
    public void accountDeletedElsewhereIsDeletedNowOnTheRecoveryScreen() throws Exception {
        startSdk();
        guestLogin();
        String[] login = calls.get(1).split(" ");
        post("/c/api/user/delete", "uid", login[1], "token", login[2]);
        openLogin();
        // the stored account's silent token login finds it deleted
        ActivityLogin recovery = openStarted(ActivityLogin.class);
        click(recovery, "global_account_delete_now");
        waitFor(() -> called("loginCancel"));
        assertFalse(server.hasAccount(login[1]));
        for (int i = 0; i < 50 && !storedUids().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(java.util.Collections.emptyList(), storedUids());
    }

    @Test
    public void privacyScreenAgreeLogsInAndSecondDisagreeTellsTheGame() throws Exception {
        startSdk(s -> s.setPrivacy(1, 0));
        openLogin();
        ActivityPrivacyPolicy privacy = openStarted(ActivityPrivacyPolicy.class);
        click(privacy, "policy_agree");
        openStarted(ActivityLogin.class);

        openLogin();
        ActivityPrivacyPolicy again = openStarted(ActivityPrivacyPolicy.class);
        click(again, "policy_disagree");
        waitFor(() -> again.getCurrentFragment() != null && !((FragmentPrivacyPolicy) again.getCurrentFragment()).getArguments().getBoolean("isfirst", true));
        click(again, "policy_disagree");
        waitFor(() -> called("disagreePrivacy"));
    }
}
