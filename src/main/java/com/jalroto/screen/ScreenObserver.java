/*
 * Reports screen on, screen off and unlock events to Unity as JSON. Starting creates one static
 * receiver and registers it on the current Unity activity. Each matching broadcast builds an
 * object holding a single boolean, "screenOn", and sends it as a string to Unity.
 */
package com.jalroto.screen;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenObserver {

	private static class ScreenBroadcastReceiver extends BroadcastReceiver{
        private String action = null;
 
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions other than the three checked below build nothing and send nothing.
            action = intent.getAction();
            try {
                JSONObject result = new JSONObject();
                if (Intent.ACTION_SCREEN_ON.equals(action)) {
                	result.put("screenOn", true);
                	sendScreenState(result);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                	result.put("screenOn", false);
                	sendScreenState(result);
                } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                	// After an unlock the screen is on, so it is reported as screenOn true.
                	result.put("screenOn", true);
                	sendScreenState(result);
                }
			} catch (JSONException e) {
				// If a put fails, the error is only logged and no state is sent.
				e.printStackTrace();
			}
            
        }
    }
	
	private static ScreenBroadcastReceiver mScreenReceiver;
		 
	@SuppressLint("InlinedApi")
	public static void startScreenBroadcastReceiver() {
		// Creating the receiver lazily means repeated calls reuse the same instance.
		if (mScreenReceiver == null)
			mScreenReceiver = new ScreenBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		UnityPlayer.currentActivity.registerReceiver(mScreenReceiver, filter);
	}
	
	private static void sendScreenState(JSONObject jsonObj) {
		// The Unity scene needs an object named ScreenObserver with a GetScreenState method that
		// takes the JSON string.
		UnityPlayer.UnitySendMessage("ScreenObserver", "GetScreenState", jsonObj.toString());
	}

}
