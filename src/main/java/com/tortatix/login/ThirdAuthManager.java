/*
 * A lazily created singleton that sends a login request, chosen by a type string ("vk", "gp", "fb"
 * or "google"), to a newly built provider manager. Each manager gets a LoginCallback that wraps
 * the caller's ThirdAuthListener. login records the type first. onActivityResult, which the host
 * Activity must call with its results, uses that same type to pick the matching manager field.
 * Once a final callback runs, each wrapper clears its manager field; the vk, fb and google
 * wrappers also sign out of the provider. After that, a late or repeated result finds a null field
 * and is dropped.
 */
package com.tortatix.login;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.tortatix.login.facebook.FacebookLoginManager;
import com.tortatix.login.google.GoogleLoginManager;
import com.tortatix.login.google.GpLoginManager;
import com.tortatix.login.vk.VkLoginManager;
import com.tortatix.pwrdsdk_base.util.FileLogger;

public class ThirdAuthManager {

    /**
     * volatile makes the double-checked locking in getInstance work: another thread never sees a
     * partly constructed instance.
     */
    private static volatile ThirdAuthManager instance;
    /**
     * Type from the last login call; it decides which manager receives onActivityResult. A later
     * login with another type replaces it, so only the most recent provider's manager gets
     * results.
     */
    private String loginType;
    //vk登录管理类
    private VkLoginManager vkManager;
    //GP登录管理类
    private GpLoginManager gpManager;
    //Facebook登录管理类
    private FacebookLoginManager facebookManager;
    //Google登录管理类
    private GoogleLoginManager googleManager;

    /**
     * The outer check skips locking once the instance exists. The inner check, under the class
     * lock, stops two threads that both saw null from each creating one.
     */
    public static ThirdAuthManager getInstance() {
        if (instance == null) {
            synchronized (ThirdAuthManager.class) {
                if (instance == null) {
                    instance = new ThirdAuthManager();
                }
            }
        }
        return instance;
    }

    /**
     * vk登录
     */
    private void loginVk(final Context context, final ThirdAuthListener listener) {
        // The callbacks reach the manager through the field, not a local, so they rely on the
        // field still holding this instance until they clear it.
        vkManager = new VkLoginManager(new LoginCallback() {
            @Override
            public void onSuccess(String userId, String accessToken, String name, String email, String url, String googleId) {
                // On success the vk session is signed out before the details are passed on. Only
                // the returned ids and token leave this method.
                vkManager.logout();

                listener.onLoginSuccess(userId, accessToken, name, email, url, googleId);
                vkManager = null;
            }

            @Override
            public void onCancel() {
                listener.onLoginCancel();
                vkManager.logout();
                vkManager = null;
            }

            @Override
            public void onFail(@NonNull Exception exception) {
                listener.onLoginFail(exception);
                vkManager.logout();
                vkManager = null;
            }
        });
        // The result of this flow comes back through onActivityResult under type "vk".
        vkManager.login(context);
    }

    /**
     * Gp登录
     */
    private void loginGp(final Context context, final ThirdAuthListener listener) {
        // GpLoginManager takes the context at construction because it later needs it for the
        // player lookup.
        gpManager = new GpLoginManager(context, new LoginCallback() {
            @Override
            public void onSuccess(String userId, String accessToken, String name, String email, String url, String googleId) {
                // Nothing is signed out here; GpLoginManager signs out itself after a successful
                // player lookup.
                listener.onLoginSuccess(userId, accessToken, name, email, url, googleId);
                gpManager = null;
            }

            @Override
            public void onCancel() {
                listener.onLoginCancel();
                gpManager = null;
            }

            @Override
            public void onFail(@NonNull Exception exception) {
                listener.onLoginFail(exception);
                gpManager = null;
            }
        });
        // The Play Games sign-in result returns through onActivityResult under type "gp".
        gpManager.startSignIn(context);
    }

    /**
     * Facebook登录
     */
    private void loginFacebook(Context context, final ThirdAuthListener listener) {
        facebookManager = new FacebookLoginManager(new LoginCallback() {
            @Override
            public void onSuccess(String userId, String accessToken, String name, String email, String url, String googleId) {
                // Logging out clears the SDK's cached token, so the next fb login shows the dialog
                // again rather than reusing that token.
                facebookManager.logout();

                listener.onLoginSuccess(userId, accessToken, name, email, url, googleId);
                facebookManager = null;
            }

            @Override
            public void onCancel() {
                facebookManager.logout();

                listener.onLoginCancel();
                facebookManager = null;
            }

            @Override
            public void onFail(@NonNull Exception exception) {
                facebookManager.logout();

                listener.onLoginFail(exception);
                facebookManager = null;
            }
        });
        // Either reuses a still-valid token or opens the login screen; in the second case the
        // outcome arrives through onActivityResult under type "fb".
        facebookManager.login(context);
    }

    /** 
     *Google登录
     */
    private void loginGoogle(final Context context, final ThirdAuthListener listener) {
        googleManager = new GoogleLoginManager(context,
                new LoginCallback() {

                    @Override
                    public void onSuccess(String userId, String accessToken, String name, String email, String url, String googleId) {
                    // signOut is passed the same context because it attaches its completion
                    // listener to that Activity.
                    googleManager.signOut(context);

                    listener.onLoginSuccess(userId, accessToken, name, email, url, googleId);
                    googleManager = null;
                }

                @Override
                public void onCancel() {
                    googleManager.signOut(context);

                    listener.onLoginCancel();
                    googleManager = null;
                }

                @Override
                public void onFail(@NonNull Exception e) {
                    googleManager.signOut(context);

                    listener.onLoginFail(e);
                    googleManager = null;
                }
        });
        // The sign-in result returns through onActivityResult under type "google".
        googleManager.startSignIn(context);
    }
    /**
     * 该方法由Activity调用
     *
     * @param requestCode activity返回的请求码
     * @param resultCode  activity返回的结果码
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No login has been started yet, so there is no manager to route to.
        if (loginType == null) {
            return;
        }
        switch (loginType) {
            case "vk":
                // Each branch checks the field because the manager is cleared after its final
                // callback, so a duplicate or late result is ignored.
                if (vkManager != null) {
                    vkManager.handleActivityResult(requestCode, resultCode, data);
                }
                break;

            case "gp":
                if (gpManager != null) {
                    gpManager.onActivityResult(requestCode, resultCode, data);
                }
                break;

            case "fb":
                if (facebookManager != null) {
                    facebookManager.onActivityResult(requestCode, resultCode, data);
                }
                break;
            case "google":
                if (googleManager != null) {
                    googleManager.onActivityResult(requestCode, resultCode, data);
                }
                break;

            default:
                // Reached when login was called with a type it could not dispatch. That type is
                // still stored, so every later Activity result logs this error.
                FileLogger.error("ThirdLoginManager---unknown type error");
                break;
        }
    }

    /**
     * 登录
     *
     * @param context     context
     * @param type        登录类型
     * @param listener 回调
     */
    public void login(Context context, String type, ThirdAuthListener listener) {
        // The type is stored before dispatch so that onActivityResult can route the result the
        // provider activity returns.
        loginType = type;

        switch (loginType) {
            case "vk":
                loginVk(context, listener);
                break;
            case "gp":
                loginGp(context, listener);
                break;
            case "fb":
                loginFacebook(context, listener);
                break;
            case "google":
                loginGoogle(context, listener);
                break;
            default:
                // No manager is created for an unknown type, and the listener is never called.
                FileLogger.error("thirdLogin:未知的三方登录类型");
        }

    }
}
