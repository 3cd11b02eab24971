/*
 * Signs in with the Facebook SDK and turns the outcome into a LoginCallback report. The
 * constructor creates a CallbackManager and registers a login callback on the shared LoginManager.
 * login either reuses a current unexpired access token or starts the permission login; the
 * Activity result of that login must be passed to onActivityResult to reach the registered
 * callback. Both paths end in requestUserInfo, an asynchronous Graph "me" request for id, name and
 * email. handleUserInfo then maps the JSON to FacebookUser, adds a profile-picture address and
 * reports success with an empty googleId.
 */
package com.tortatix.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.tortatix.login.LoginCallback;
import com.tortatix.pwrdsdk_base.util.FileLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginManager {

    /**
     * Created in registerCallbacks. onActivityResult forwards to it so the SDK can deliver the
     * login outcome to the registered callback.
     */
    private CallbackManager callbackManager;

    private LoginCallback callback;

    public FacebookLoginManager(LoginCallback callback) {
        this.callback = callback;
        // Registration happens in the constructor so the callback is in place before login can
        // open the dialog.
        registerCallbacks();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 登录,若未登录，则弹出登录框；若已登录，则获取用户应用信息
     */
    public void login(Context context) {
        // An unexpired cached token skips the dialog and goes straight to the user-info request.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            FileLogger.debug("FacebookLoginManager---startLogin with valid accessToken");
            requestUserInfo(accessToken);
        } else {
            // The context is cast to Activity, so callers must pass an Activity. Only public
            // profile and email permissions are requested.
            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile", "email"));
        }
    }

    /**
     * 请求用户信息
     *
     * @param token 授权口令
     */
    private void requestUserInfo(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                // The Graph callback runs asynchronously; a null JSON object is reported as a
                // failure instead of reaching handleUserInfo.
                if (jsonObject != null) {
                    FileLogger.debug("FacebookLoginManager---jsonObject: " + jsonObject.toString());
                    handleUserInfo(token, jsonObject);
                } else {
                    callback.onFail(new RuntimeException("getFBUserInfo jsonObject is null"));
                }
            }
        });
        Bundle parameters = new Bundle();
        // Limits the response to the id, name and email that handleUserInfo reads.
        parameters.putString("fields", "id, name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void handleUserInfo(AccessToken token, JSONObject jsonObject) {
        FacebookUser user = new Gson().fromJson(jsonObject.toString(), FacebookUser.class);
        final String userId = user.getId();
        String name = user.getName();
        String email = user.getEmail();
        // url starts empty, so a picture address that fails to parse still leaves a string to
        // report.
        String url = "";
        URL profile_pic;
        try {
            // Builds the picture address from the user id with a fixed 200 by 150 size request.
            profile_pic = new URL("https://graph.facebook.com/"
                    + userId + "/picture?width=200&height=150");
            FileLogger.debug("FacebookLoginManager---profile_pic: " + profile_pic);
            url = profile_pic.toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            // Because the report sits in finally, success is sent whether or not the URL parsed;
            // url stays "" in that case. googleId is always empty for Facebook.
            FileLogger.debug("FacebookLoginManager---Facebook User Info: \nid: " + userId
                    + "\nname: " + name + "\nemail: " + email + "\nurl: " + url);
            callback.onSuccess(userId, token.getToken(), name, email, url, "");
        }
    }

    private void registerCallbacks() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        FileLogger.debug("FacebookLoginManager---facebook login onSuccess.");
                        // A fresh login's token goes through the same user-info request as the
                        // cached-token path, so both report identically.
                        requestUserInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                        FileLogger.error("FacebookLoginManager---facebook login onCancel.");
                        // Cancellation is passed straight through; no user-info request is made.
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        FileLogger.error("FacebookLoginManager---facebook login onError: " + exception.toString());

                        // SDK errors become onFail with the SDK's own exception.
                        callback.onFail(exception);
                    }
                });
    }
}
