// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): login through the login screen
// (VKAuthActivity) for a result, the session token, and the VK API calls this app makes, answered
// here for the signed-in user: users.get (id, names, photo_200 when asked) and wall.post (needs
// the WALL scope). Callbacks run on the main thread.
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.requests.VKRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public final class VK {

    private static final int AUTH_REQUEST_CODE = 10201;

    private static Context appContext;
    private static VKAccessToken accessToken;
    private static ArrayList<String> grantedScopes = new ArrayList<>();
    private static int postCount;

    private VK() {
    }

    public static synchronized void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void login(Activity activity, Collection<VKScope> scopes) {
        if (appContext == null) {
            throw new IllegalStateException("VK.initialize must be called before VK.login");
        }
        ArrayList<String> names = new ArrayList<>();
        for (VKScope scope : scopes) {
            names.add(scope.name());
        }
        activity.startActivityForResult(new Intent(activity, VKAuthActivity.class)
                .putStringArrayListExtra(VKAuthActivity.EXTRA_SCOPES, names), AUTH_REQUEST_CODE);
    }

    /**
     * Returns false for a result that is not VK's login.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKAuthCallback callback) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra(VKAuthActivity.EXTRA_TOKEN) == null) {
            callback.onLoginFailed(data == null ? VKAuthActivity.AUTH_CANCELED
                    : data.getIntExtra(VKAuthActivity.EXTRA_ERROR_CODE, VKAuthActivity.AUTH_CANCELED));
            return true;
        }
        VKAccessToken token = new VKAccessToken(data.getIntExtra(VKAuthActivity.EXTRA_USER_ID, 0),
                data.getStringExtra(VKAuthActivity.EXTRA_TOKEN), data.getStringExtra(VKAuthActivity.EXTRA_EMAIL));
        synchronized (VK.class) {
            accessToken = token;
            grantedScopes = data.getStringArrayListExtra(VKAuthActivity.EXTRA_SCOPES);
        }
        callback.onLogin(token);
        return true;
    }

    public static synchronized boolean isLoggedIn() {
        return accessToken != null;
    }

    public static synchronized void logout() {
        accessToken = null;
        grantedScopes = new ArrayList<>();
    }

    /**
     * Answers locally on the main thread, while the real SDK sends the request over the network
     * off the main thread and posts the callback back.
     */
    public static <T> void execute(final VKRequest<T> request, final VKApiCallback<T> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                T result;
                try {
                    JSONObject answer = answer(request.getMethod(), request.getParams());
                    try {
                        result = request.parse(answer);
                    } catch (Exception e) {
                        throw new VKApiExecutionException(-1, request.getMethod(), "cannot parse the answer: " + e);
                    }
                } catch (VKApiExecutionException e) {
                    callback.fail(e);
                    return;
                }
                callback.success(result);
            }
        });
    }

    private static synchronized JSONObject answer(String method, Map<String, String> params) throws VKApiExecutionException {
        if (accessToken == null) {
            throw new VKApiExecutionException(5, method, "User authorization failed: no access_token passed.");
        }
        try {
            if ("users.get".equals(method)) {
                String ids = params.containsKey("user_ids") ? params.get("user_ids") : String.valueOf(accessToken.getUserId());
                String fields = params.containsKey("fields") ? params.get("fields") : "";
                JSONArray users = new JSONArray();
                // Only the signed-in account's id yields a user, while VK's users.get returns
                // every listed user.
                for (String id : ids.split(",")) {
                    if (id.trim().equals(String.valueOf(VKAuthActivity.accountId()))) {
                        JSONObject user = new JSONObject()
                                .put("id", VKAuthActivity.accountId())
                                .put("first_name", VKAuthActivity.accountFirstName())
                                .put("last_name", VKAuthActivity.accountLastName())
                                .put("is_closed", false)
                                .put("can_access_closed", true);
                        if (fields.contains("photo_200")) {
                            user.put("photo_200", VKAuthActivity.accountPhoto());
                        }
                        users.put(user);
                    }
                }
                return new JSONObject().put("response", users);
            }
            if ("wall.post".equals(method)) {
                if (grantedScopes == null || !grantedScopes.contains(VKScope.WALL.name())) {
                    throw new VKApiExecutionException(15, method, "Access denied: no access to the wall");
                }
                if (!params.containsKey("message") && !params.containsKey("attachments")) {
                    throw new VKApiExecutionException(100, method, "One of the parameters specified was missing or invalid");
                }
                // Post ids just count up from 1 and nothing reaches a wall, unlike VK.
                postCount++;
                return new JSONObject().put("response", new JSONObject().put("post_id", postCount));
            }
        } catch (JSONException e) {
            throw new VKApiExecutionException(-1, method, e.toString());
        }
        throw new VKApiExecutionException(3, method, "Unknown method passed");
    }
}
