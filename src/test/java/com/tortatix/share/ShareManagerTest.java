package com.tortatix.share;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.facebook.FacebookActivity;
import com.tortatix.login.StartedScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * JUnit makes a new instance per test, so heard starts empty each time.
     */
    private final List<String> heard = new ArrayList<>();

    private void share(Activity host, String url) throws Exception {
        ShareManager.getInstance().shareFacebook(host, url, new ShareListener() {
            @Override
            public void onShareSuccess() {
                heard.add("success");
            }

            @Override
            public void onShareCancel() {
                heard.add("cancel");
            }

            @Override
            public void onShareFail() {
                heard.add("fail");
            }
        });
        // Hands the result of the screen the share started to the manager, as the host's
        // onActivityResult would.
        StartedScreen screen = StartedScreen.run(host);
        ShareManager.getInstance().onActivityResult(screen.requestCode, screen.resultCode, screen.data);
    }

    @Test
    public void facebookShareReportsCancelAndFailure() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each outcome is set just before its own share, so the listener hears cancel, then fail.
        FacebookActivity.cancelNext();
        share(host, "https://game.example/invite");
        FacebookActivity.failNext();
        share(host, "https://game.example/invite");
        assertEquals(Arrays.asList("cancel", "fail"), heard);
    }
}
