package com.tortatix.pwrdsdk_lib.ui;

import static com.tortatix.pwrdsdk_lib.ui.ScreensTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tortatix.pwrdsdk_lib.PwrdSDKUIPlatform;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdVideoFloatTest {

    @After
    public void tearDown() {
        stopSdk();
    }

    @Test
    public void theAdFloatShowsItsGameOpensTheStoreAndCloses() throws Exception {
        byte[] video = "stand-in ad video".getBytes(StandardCharsets.UTF_8);
        // The server hands this video, game name and store link to the SDK at init.
        startSdk(s -> s.setAdVideo(video, "Star Harbour", "https://play.example/star-harbour"));
        File cached = new File(game.getExternalCacheDir(), "AdVideo.mp4");
        waitFor(() -> cached.length() == video.length); // init downloads the ad
        PwrdSDKUIPlatform.getInstance().playAdByPwrd(game, 0, 0);
        List<View> windows = windows();
        // The ad float is the window added last.
        View adFloat = windows.get(windows.size() - 1);
        assertEquals("Star Harbour", ((TextView) adFloat.findViewById(id(game, "global_ad_tv_game_name"))).getText().toString());

        adFloat.findViewById(id(game, "global_ad_btn_play")).performClick();
        // Play opens the ad's link in the Play Store package.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.example/star-harbour", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        adFloat.findViewById(id(game, "global_ad_img_close")).performClick();
        // Closing removes the float from the window manager.
        assertFalse(windows().contains(adFloat));
    }

    @Test
    public void anAdWhoseMd5BeginsWithZeroShowsOnceWhenAskedTwice() throws Exception {
        byte[] video = "stand-in ad video 59".getBytes(StandardCharsets.UTF_8); // MD5 0992de6f...
        startSdk(s -> s.setAdVideo(video, "Star Harbour", "https://play.example/star-harbour"));
        File cached = new File(game.getExternalCacheDir(), "AdVideo.mp4");
        waitFor(() -> cached.length() == video.length);
        // Other windows may already be up, so counts are taken from this base.
        int before = windows().size();
        PwrdSDKUIPlatform.getInstance().playAdByPwrd(game, 0, 0);
        PwrdSDKUIPlatform.getInstance().playAdByPwrd(game, 0, 0);
        // The second request must not add a second float.
        assertEquals(before + 1, windows().size());
        // The single float sits at the index the count had before it was shown.
        windows().get(before).findViewById(id(game, "global_ad_img_close")).performClick();
        assertEquals(before, windows().size());
    }

    /** The views added to the game's window manager. */
    private static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
