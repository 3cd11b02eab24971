package com.brimemex.koda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

/** Unity's other jobs through the bridge: language, customer service, share, ids, push, permissions, links, debug. */
public class BridgeServicesTest extends BridgeTestBase {

    @Test
    public void languageIsSavedAndTheServersLanguagesAreShown() {
        bridge.SetLanguage("zh-TW");
        // The language is saved at once, before anything is shown.
        assertEquals("zh-TW", AccountUtils.getLanguage(bridge));

        bridge.GetLocalLanguage();
        settle();
        String shown = ((TextView) find("message")).getText().toString();
        // The dialog lists the server's languages; an English variant and zh-TW must both appear.
        assertTrue(shown, shown.contains("en-") && shown.contains("zh-TW"));
    }

    @Test
    public void unknownLanguageCodeIsSavedAsEnglish() {
        bridge.SetLanguage("zh-TW");
        // An unknown code replaces the earlier saved language with "en" rather than keeping zh-TW.
        bridge.SetLanguage("fr");
        assertEquals("en", AccountUtils.getLanguage(bridge));
    }

    @Test
    public void customerServiceOpensForThePlayer() throws Exception {
        String uid = guestLogin().getString("uid");
        bridge.OpenAIHelpElva("Knight");
        settle();
        assertEquals("", received("OpenAIHelpElvaSuccess"));
        String chat = top().getIntent().getStringExtra("text");
        // The role name is followed by the uid in parentheses, e.g. "Knight (uid)".
        assertTrue(chat, chat.startsWith("AIHelp elva") && chat.contains("Knight (" + uid + ")"));

        // Closes the chat screen so the FAQ screen ends up on top.
        back();
        bridge.OpenAIHelpFAQ("Knight");
        settle();
        assertTrue(top().getIntent().getStringExtra("text").startsWith("AIHelp faq"));
    }

    @Test
    public void facebookShareReportsSuccess() throws Exception {
        guestLogin();
        bridge.FaceBookShare("https://koda.example/news");
        settle();
        assertEquals("", received("FBShareSuccess"));
    }

    @Test
    public void deviceIdsAreGiven() {
        assertFalse(bridge.GetDeviceID().isEmpty());
        assertFalse(bridge.GetUDID().isEmpty());
        // The ad id may be empty; only null is ruled out.
        assertNotNull(bridge.GetGoogleAdid());
    }

    @Test
    public void navigationBarStaysWhenTheGameAsks() {
        bridge.Login();
        settle();
        // The login screen hides the navigation bar by default.
        assertTrue((top().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        back();

        bridge.SetNavigationBarVisibility(true);
        bridge.Login();
        settle();
        // Changed after the screen has opened, so the screen must keep the setting it opened with.
        bridge.SetNavigationBarVisibility(false);
        assertEquals(0, top().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void pushRegistersTheRoleWithItsToken() throws Exception {
        bridge.RegisterPwrdPush();
        settle();
        // Without a login, registering only shows this toast.
        assertEquals("user not logged in!", ShadowToast.getTextOfLatestToast());

        String uid = guestLogin().getString("uid");
        // An empty ip and port are accepted.
        bridge.SavePlayerInfo("{\"roleid\":\"role-1\",\"serverId\":\"server-1\",\"vip\":\"0\",\"level\":\"1\",\"ip\":\"\",\"port\":\"\"}");
        bridge.RegisterPwrdPush();
        settle();
        assertEquals("role-1", sdkServer.getRoleUpdates().get(0).get("gameRoleId"));
        assertNotNull(sdkServer.getPushTokens().get(uid));
        assertTrue(bridge.IsNotifyOpened());
    }

    @Test
    public void pushDataMessageIsShownOnlyWhileTheGameIsInTheBackground() {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("loc-key", "global_lib_delete_device_hint");
        message.put("loc-args", "[\"Phone\"]");
        NotificationManager notifications = (NotificationManager) bridge.getSystemService(Context.NOTIFICATION_SERVICE);
        push(message);
        // While the game is in the foreground, a data message shows no notification.
        assertEquals(0, shadowOf(notifications).size());

        home();
        push(message);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // The loc-key resource is filled with loc-args: "Phone" gives "Phone has been removed".
        assertEquals("Phone has been removed", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void permissionIsAskedOfTheSystemAfterTheFirstTip() {
        LinkedHashMap<String, String> names = new LinkedHashMap<>();
        names.put(Manifest.permission.CAMERA, "Camera");
        // The system is not asked yet; the first tip text is shown before anything else.
        bridge.RequestPermission(false, new String[]{"Let us use the camera", "Please allow it", "Allow it in settings"}, names);
        settle();
        assertTrue(((TextView) find("message")).getText().toString().startsWith("Let us use the camera"));

        // button1 is the dialog's positive button; only this tap leads to the system permission
        // request.
        tap("button1");
        assertEquals(Manifest.permission.CAMERA, shadowOf(top()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void storePageOpensInThePlayStoreElseInTheBrowser() {
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brimemex.koda"));
        shadowOf(bridge.getPackageManager()).addResolveInfoForIntent(browser, handler("com.android.chrome", "Main"));
        bridge.LaunchGogglePlayApp();
        settle();
        // With only a browser able to handle it, the web store URL is opened.
        assertEquals(browser.getData(), outsideIntents.remove(0).getData());

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.brimemex.koda")).setPackage("com.android.vending");
        shadowOf(bridge.getPackageManager()).addResolveInfoForIntent(store,
                handler("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
        bridge.LaunchGogglePlayApp();
        settle();
        // Once the Play Store package can handle the market URL, that URL is used instead.
        assertEquals(store.getData(), outsideIntents.remove(0).getData());
    }

    @Test
    public void facebookPageOpensInTheAppElseInTheBrowser() {
        bridge.OpneJTMDHomepageOfFB();
        settle();
        // Without the Facebook app installed, the page opens over https.
        assertEquals("https", outsideIntents.remove(0).getData().getScheme());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(bridge.getPackageManager()).installPackage(facebook);
        bridge.OpneJTMDHomepageOfFB();
        settle();
        // With "com.facebook.katana" installed, the fb: scheme is used instead.
        assertEquals("fb", outsideIntents.remove(0).getData().getScheme());
    }

    @Test
    public void debugLoggingIsTurnedOn() {
        // Set through a static call, so it is reset afterward to keep other tests running without
        // debug logging.
        FileLogger.setDebugEnabled(false);
        bridge.startDebug();
        assertTrue(FileLogger.isEnabled());
        FileLogger.setDebugEnabled(false);
    }

    /**
     * The package manager shadow needs only the package and class name to resolve an intent to
     * this handler.
     */
    private static ResolveInfo handler(String packageName, String className) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = className;
        return info;
    }
}
