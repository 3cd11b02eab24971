// Stand-in for the Unity engine's UnityPlayer (the host program, not rebuilt here): it holds the
// current activity and records every message the Android side sends to the game's scene, in order,
// printing each one, so that a host or a test can read what Unity would receive.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    /** Each message as {gameObject, method, message}, in the order sent. */
    public static final List<String[]> messages = new ArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, message});
        }
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
    }

    /**
     * Only removes child views here, while Unity's quit shuts the player down.
     */
    public void quit() {
        removeAllViews();
    }
}
