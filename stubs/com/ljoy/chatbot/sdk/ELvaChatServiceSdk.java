// Stand-in for the AIHelp customer-service SDK (ELva, not served by any registry). init checks the
// app's keys and reports back; showElva/showFAQs open a plain screen (ELvaChatActivity) showing
// who the conversation is for and with what settings. No server is reached.
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public final class ELvaChatServiceSdk {

    private static final String TAG = "ELvaChatServiceSdk";

    private static Activity activity;
    private static boolean initialized;
    private static OnInitializationCallback initializationCallback;
    private static String language = "";
    private static String userId = "";
    private static String userName = "";

    public interface OnInitializationCallback {
        void onInitialized();
    }

    private ELvaChatServiceSdk() {
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }

    public static void setOnInitializedCallback(OnInitializationCallback callback) {
        initializationCallback = callback;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    /**
     * Reports to the initialization callback on the main thread; with a missing key it only logs.
     */
    public static void init(Activity hostActivity, String appKey, String domain, String appId) {
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(domain) || TextUtils.isEmpty(appId)) {
            Log.e(TAG, "init: appKey, domain and appId are required");
            return;
        }
        activity = hostActivity;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (initializationCallback != null) {
                    initializationCallback.onInitialized();
                }
            }
        });
    }

    public static void showElva(String playerName, String playerUid, String serverId, String showConversationFlag,
                                HashMap<String, Object> config) {
        show("elva", playerName, playerUid, serverId, showConversationFlag, config);
    }

    public static void showFAQs(HashMap<String, Object> config) {
        show("faq", userName, userId, "", "", config);
    }

    private static void show(String mode, String playerName, String playerUid, String serverId,
                             String showConversationFlag, HashMap<String, Object> config) {
        if (!initialized) {
            Log.e(TAG, "show " + mode + ": not initialized");
            return;
        }
        Intent intent = new Intent(activity, ELvaChatActivity.class)
                .putExtra(ELvaChatActivity.EXTRA_TEXT, "AIHelp " + mode
                        + "\nplayer: " + playerName + " (" + playerUid + ")"
                        + "\nserver: " + serverId
                        + "\nconversation flag: " + showConversationFlag
                        + "\nlanguage: " + language
                        + "\n" + config);
        activity.startActivity(intent);
    }
}
