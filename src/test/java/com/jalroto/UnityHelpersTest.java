package com.jalroto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalroto.clipboard.ClipboardTools;
import com.jalroto.screen.ScreenObserver;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The helpers Unity calls directly, with UnityPlayer.currentActivity set by a real activity. */
@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {

    private UnityPlayerActivity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // UnityPlayer.messages is static and outlives each test, so it is emptied here; otherwise
        // the indexes 0 and 1 used below could point at another test's messages.
        UnityPlayer.messages.clear();
    }

    @Test
    public void clipboardGivesBackTheCopiedText() throws Exception {
        // With the cached field cleared and nothing copied yet, the helper answers with the
        // four-letter string "null", not a null reference.
        ClipboardTools.clipboard = null;
        assertEquals("null", ClipboardTools.getTextFromClipboard());

        // Another app's text, before any copy here.
        ClipboardManager system = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        system.setPrimaryClip(ClipData.newPlainText("other", "code 7"));
        // Cleared again so this read is not answered from what the first read left behind.
        ClipboardTools.clipboard = null;
        assertEquals("code 7", ClipboardTools.getTextFromClipboard());

        ClipboardTools.copyTextToClipboard("room 42");

        assertEquals("room 42", ClipboardTools.getTextFromClipboard());
    }

    @Test
    public void screenOffAndUnlockReachUnity() {
        ScreenObserver.startScreenBroadcastReceiver();

        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The broadcast is delivered on the main looper, so it has to be run before the message
        // list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, UnityPlayer.messages.size());
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("ScreenObserver", message[0]);
        assertEquals("GetScreenState", message[1]);
        assertEquals("{\"screenOn\":false}", message[2]);

        // Unlocking, not ACTION_SCREEN_ON, is what reports screenOn true.
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("{\"screenOn\":true}", UnityPlayer.messages.get(1)[2]);
    }
}
