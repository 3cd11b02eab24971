package com.tortatix.pwrdsdk_lib.ui;

import static com.tortatix.pwrdsdk_lib.ui.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.PrivacyContentBean;
import com.tortatix.pwrdsdk_lib.utils.FileUtils;
import com.tortatix.standin.SdkServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
        // startSdk clears calls and waits for "init", so entry 1 is the guest login, "login UID
        // TOKEN": word 1 is the uid.
        String uid = calls.get(1).split(" ")[1];
        assertTrue(server.hasAccount(uid));
        // The database holds exactly this one account, not just this uid among others.
        assertEquals(java.util.Collections.singletonList(uid), storedUids());
    }

    @Test
    public void storedAccountLogsInOnTheTokenScreenAndARejectedTokenShowsTheErrorScreen() throws Exception {
        startSdk();
        guestLogin();
        // "change account" in the user center locks the stored account behind the token screen
        PwrdSDKUIPlatform.getInstance().uiSwitchAccount(game);
        // The logout callback has to arrive before the login screens are asked for again.
        waitFor(() -> called("logout"));
        openLogin();
        ActivityLogin tokenScreen = openStarted(ActivityLogin.class);
        waitFor(() -> tokenScreen.getCurrentFragment() instanceof FragmentTokenLogin);
        // Cleared so the wait below matches only the token login, not the earlier guest login.
        calls.clear();
        click(tokenScreen, "btn_token_login");
        waitFor(() -> called("login "));

        // a server that no longer knows the token rejects it with 20001
        int port = server.getPort();
        stopSdk();
        // A fresh SdkServer on the same port: the SDK still points at the old base URL, but this
        // server holds no accounts.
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
        // Words 1 and 2 of the login entry are the uid and the token.
        String[] login = calls.get(1).split(" ");
        post("/c/api/user/delete", "uid", login[1], "token", login[2]);
        openLogin();
        // the stored account's silent token login finds it deleted
        ActivityLogin recovery = openStarted(ActivityLogin.class);
        click(recovery, "global_account_delete_now");
        waitFor(() -> called("loginCancel"));
        assertFalse(server.hasAccount(login[1]));
        // The stored account may be removed after loginCancel arrives: poll up to 50 × 20 ms = 1
        // s.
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
        // Agreeing leads on to the login screen; openStarted asserts that class.
        openStarted(ActivityLogin.class);

        openLogin();
        ActivityPrivacyPolicy again = openStarted(ActivityPrivacyPolicy.class);
        click(again, "policy_disagree");
        // The first disagree swaps in a page whose "isfirst" argument is false (a missing argument
        // counts as true). Only the disagree on that page reaches the game.
        waitFor(() -> again.getCurrentFragment() != null && !((FragmentPrivacyPolicy) again.getCurrentFragment()).getArguments().getBoolean("isfirst", true));
        click(again, "policy_disagree");
        waitFor(() -> called("disagreePrivacy"));
    }

    @Test
    public void privacyLineWhoseTextLacksTheLinkWordsStillShowsTheLoginScreen() throws Exception {
        startSdk(s -> s.setPrivacy(1, 1));
        PrivacyContentBean content = new PrivacyContentBean();
        // The text contains neither link phrase, so no link spans can be placed, yet the text
        // still shows unchanged.
        content.setContent("Log in to accept our rules.");
        content.setPrivacy("Privacy Policy");
        content.setProtocol("Terms of Service");
        PwrdSessionState.getInstance().setPrivacyContent(content);
        openLogin();
        ActivityLogin login = openStarted(ActivityLogin.class);
        assertEquals("Log in to accept our rules.", ((TextView) view(login, "global_tv_privacy")).getText().toString());
    }

    @Test
    public void countryListFromABrokenCacheShowsRetryWhenTheServerIsDown() throws Exception {
        startSdk();
        openLogin();
        ActivityLogin login = openStarted(ActivityLogin.class);
        // a cache write cut short, then the network gone
        FileUtils.writeTextToPath(new File(login.getExternalCacheDir(), "CountryCodeCache").getPath(), "{\"codes\":[{\"countryCo");
        server.stop();
        clickRow(login, "global_login_recycle", 2); // guest, Google Play, phone
        ActivityPhone phone = openStarted(ActivityPhone.class);
        click(phone, "global_view_country");
        waitFor(() -> phone.getCurrentFragment() instanceof FragmentPhoneCountry
                && view(phone, "global_warm_net_error").getVisibility() == View.VISIBLE);
    }

    @Test
    public void privacyLinkPageStaysWhenOnlyAnImageFails() throws Exception {
        startSdk(s -> s.setPrivacy(1, 0));
        openLogin();
        ActivityPrivacyPolicy privacy = openStarted(ActivityPrivacyPolicy.class);
        WebView policy = (WebView) view(privacy, "policy_webView");
        String page = server.getBaseUrl() + "page/privacy";
        // Acts as a tap on a link inside the policy page, which opens the terms page.
        shadowOf(policy).getWebViewClient().shouldOverrideUrlLoading(policy, page);
        waitFor(() -> privacy.getCurrentFragment() instanceof FragmentServiceTerms);
        WebView terms = (WebView) view(privacy, "terms_webView");
        // isForMainFrame is false, so this 404 counts only as a failed image.
        shadowOf(terms).getWebViewClient().onReceivedHttpError(terms, subresource(page + "/logo.png"),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, terms.getVisibility());
    }
}
