package com.tortatix.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.vk.api.sdk.VK;
import com.vk.api.sdk.VKApiCallback;
import com.vk.api.sdk.auth.VKAccessToken;
import com.vk.api.sdk.auth.VKAuthCallback;
import com.vk.api.sdk.auth.VKScope;
import com.vk.api.sdk.exceptions.VKApiExecutionException;
import com.vk.api.sdk.requests.VKRequest;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Process-wide singleton that shares a link through the Facebook share dialog or posts it to the
 * player's VK wall. Results come back through onActivityResult, which the host Activity must
 * forward.
 */
public class ShareManager {

    /**
     * volatile is needed for the double-checked locking below, so no thread sees a partly
     * constructed instance.
     */
    private static volatile ShareManager instance;
    //Facebook分享结果回调
    private CallbackManager callbackManager;
    //等待VK登录后发布的链接
    private String pendingVkUrl;

    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * 该方法由Activity调用
     *
     * @param requestCode activity返回的请求码
     * @param resultCode  activity返回的结果码
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is checked here. Both Facebook and VK see every forwarded result and
        // pick out their own.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // VK is handed the result only while a share is waiting on VK login. Otherwise this
        // manager leaves VK results alone.
        if (pendingVkUrl != null) {
            VK.onActivityResult(requestCode, resultCode, data, new VKAuthCallback() {
                @Override
                public void onLogin(VKAccessToken token) {
                    // The link is read before it is cleared. Clearing first would post a null
                    // link.
                    postToVkWall(pendingVkUrl);
                    pendingVkUrl = null;
                }

                @Override
                public void onLoginFailed(int errorCode) {
                    FileLogger.error("ShareManager---VK login for share failed: " + errorCode);
                    // On failed login the link is dropped, and nobody is told except the log.
                    pendingVkUrl = null;
                }
            });
        }
    }

    /**
     * Facebook分享链接; the context must be an Activity.
     */
    public void shareFacebook(Context context, String url, final ShareListener listener) {
        // A fresh CallbackManager on each share replaces the previous one. Only the latest share's
        // listener can still be called back.
        callbackManager = CallbackManager.Factory.create();
        // A context that is not an Activity throws ClassCastException here.
        ShareDialog shareDialog = new ShareDialog((Activity) context);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FileLogger.debug("ShareManager---facebook share onSuccess: " + result.getPostId());
                listener.onShareSuccess();
            }

            @Override
            public void onCancel() {
                FileLogger.error("ShareManager---facebook share onCancel.");
                listener.onShareCancel();
            }

            @Override
            public void onError(FacebookException exception) {
                FileLogger.error("ShareManager---facebook share onError: " + exception.toString());
                listener.onShareFail();
            }
        });
        shareDialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build());
    }

    /**
     * VK分享链接到墙; without a VK session the player signs in first (WALL scope) and the link is
     * posted when that result arrives. The context must be an Activity.
     */
    public void shareVk(Context context, String url) {
        if (VK.isLoggedIn()) {
            postToVkWall(url);
        } else {
            // A second share before the login result overwrites this link, so only the latest one
            // is posted.
            pendingVkUrl = url;
            VK.login((Activity) context, Collections.singletonList(VKScope.WALL));
        }
    }

    private void postToVkWall(String url) {
        VKRequest<Integer> request = new VKRequest<Integer>("wall.post") {
            @Override
            public Integer parse(JSONObject root) throws Exception {
                // The post_id in the reply's "response" object is the value handed to success.
                return root.getJSONObject("response").getInt("post_id");
            }
        };
        // The link goes in as a wall attachment; the post has no message text.
        request.addParam("attachments", url);
        VK.execute(request, new VKApiCallback<Integer>() {
            @Override
            public void success(Integer postId) {
                // VK outcomes are only logged; a VK share calls back no ShareListener.
                FileLogger.debug("ShareManager---VK wall post: " + postId);
            }

            @Override
            public void fail(VKApiExecutionException e) {
                FileLogger.error("ShareManager---VK wall post failed: " + e.toString());
            }
        });
    }
}
