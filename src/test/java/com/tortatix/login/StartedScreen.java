package com.tortatix.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs the screen a host activity last started for a result, as Android would, and keeps the
 * answer that comes back to the host's onActivityResult.
 */
public final class StartedScreen {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    private StartedScreen(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public static StartedScreen run(Activity host) throws ClassNotFoundException {
        // This takes the recorded start off the host. If the host started nothing for a result,
        // the value is null and the next line throws.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        Class<? extends Activity> screenClass =
                Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so a screen that sets its result early already
        // has it here.
        Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
        // The code and intent are those the screen passed to setResult; the request code is the
        // host's own.
        return new StartedScreen(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }
}
