package com.tortatix.pwrdsdk_lib.ui;

import static com.tortatix.pwrdsdk_lib.ui.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterScreensTest {

    @Before
    public void setUp() throws Exception {
        startSdk();
        // Every test starts logged in as a guest, with that login as calls entry 1.
        guestLogin();
    }

    @After
    public void tearDown() {
        stopSdk();
    }

    private ActivityUserCenter openUserCenter() throws Exception {
        PwrdSDKUIPlatform.getInstance().userCenterByPwrdView(game, new IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback() {
            public void onOpenSuccess() { calls.add("centerOpen"); }
            public void onOpenFail() { calls.add("centerFail"); }
        });
        ActivityUserCenter center = openStarted(ActivityUserCenter.class);
        // openStarted has idled the looper, so onOpenSuccess must have come by now.
        assertTrue(calls.contains("centerOpen"));
        return center;
    }

    @Test
    public void helpAndTermsPagesThenChangeAccount() throws Exception {
        ActivityUserCenter center = openUserCenter();
        clickRow(center, "rv_center_function", 2); // a guest's grid: bind, new guest, help, terms, other settings
        WebView help = (WebView) view(center, "global_title_web_view_web");
        assertTrue(shadowOf(help).getLastLoadedUrl().endsWith(string("global_lib_html_suffix")));
        // an image of the page that fails leaves the page shown
        shadowOf(help).getWebViewClient().onReceivedHttpError(help, subresource(shadowOf(help).getLastLoadedUrl() + "/logo.png"),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, help.getVisibility());
        // Back returns to the function grid, so the next row is in the same list.
        center.onBackPressed();
        clickRow(center, "rv_center_function", 3);
        assertTrue(shadowOf((WebView) view(center, "global_title_web_view_web")).getLastLoadedUrl().startsWith("http"));
        center.onBackPressed();
        click(center, "btn_center_change_account");
        // Checked without waitFor: the logout callback must come during the click.
        assertTrue(calls.contains("logout ui_switch"));
    }

    @Test
    public void bindGooglePlayThenDeleteTheOtherDevice() throws Exception {
        // Read before openUserCenter appends "centerOpen".
        String[] login = calls.get(1).split(" ");
        ActivityUserCenter center = openUserCenter();
        clickRow(center, "rv_center_function", 0);
        // bindable types 5 and 7: Google Play Games first
        row(center, "global_account_bind_list", 0).findViewById(id(center, "global_account_bind_go")).performClick();
        // Runs the Google Play Games sign-in the screen started and returns its result.
        answerSignIn(center);
        waitFor(() -> row(center, "global_account_bind_list", 0).findViewById(id(center, "global_account_have_bind_img")).getVisibility() == View.VISIBLE);
        // the same account signs in on a tablet: the server has it as a Google Play Games account now
        assertTrue(post("/c/api/user/token/login", "uid", login[1], "token", login[2], "ndid", "tablet").contains("\"loginType\":5"));
        // A second other device, so the list below has three: this one, the tablet and the laptop.
        post("/c/api/user/token/login", "uid", login[1], "token", login[2], "ndid", "laptop");

        center.onBackPressed();
        clickRow(center, "rv_center_function", 2); // a bound account's grid has the device manager
        RecyclerView devices = (RecyclerView) view(center, "rv_devices_list");
        waitFor(() -> devices.getAdapter().getItemCount() == 3);
        // both other devices deleted before the first reply comes
        View second = row(center, "rv_devices_list", 1).findViewById(id(center, "tv_item_device_operate"));
        View third = row(center, "rv_devices_list", 2).findViewById(id(center, "tv_item_device_operate"));
        // Both clicks come before any reply; each delete must still reach the server.
        second.performClick();
        third.performClick();
        waitFor(() -> devices.getAdapter().getItemCount() == 1);
        String left = post("/c/api/device/list", "uid", login[1], "token", login[2]);
        // The reply is the failure message.
        assertFalse(left, left.contains("tablet") || left.contains("laptop"));
    }

    @Test
    public void newGuestAfterTypingOk() throws Exception {
        ActivityUserCenter center = openUserCenter();
        clickRow(center, "rv_center_function", 1);
        ((EditText) view(center, "global_create_input")).setText("OK");
        click(center, "global_create_ensure");
        waitFor(() -> calls.contains("logout new_guest"));
    }

    @Test
    public void deleteAccountThenRecoveryRestoresIt() throws Exception {
        // Taken while entry 1 is still the guest login.
        String uid = calls.get(1).split(" ")[1];
        ActivityUserCenter center = openUserCenter();
        clickRow(center, "rv_center_function", 4);
        clickRow(center, "global_other_settings_list", 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> calls.contains("logout delete_user"));
        assertTrue(server.isDeleted(uid));

        // Cleared so the wait below matches only the recovered account's login.
        calls.clear();
        openLogin();
        ActivityLogin login = openStarted(ActivityLogin.class);
        // the server still lists the deleted account's token for this device
        waitFor(() -> login.getCurrentFragment() instanceof FragmentTokenLogin);
        click(login, "btn_token_login");
        waitFor(() -> login.getCurrentFragment() instanceof FragmentAccountRecovery);
        click(login, "global_account_recovery_go");
        waitFor(() -> called("login " + uid));
        assertTrue(!server.isDeleted(uid));
    }
}
