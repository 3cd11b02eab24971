/*
 * Runs Google Sign-In asking for email and an ID token tied to the web client id read from
 * resources, and reports the account through LoginCallback. The constructor builds the
 * GoogleSignInClient. startSignIn launches the sign-in Activity with request code 10001. The host
 * must pass Activity results to onActivityResult, which takes the account task and hands it to
 * handleSignInResult. A cancelled sign-in maps to onCancel; other API errors and a null account
 * map to onFail. signOut is separate and is called by the owner after a result.
 */
package com.tortatix.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tortatix.login.LoginCallback;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;

public class GoogleLoginManager {

    /**
     * Built once in configure; startSignIn and signOut both depend on it, so the constructor must
     * have completed.
     */
    private GoogleSignInClient signInClient;

    private LoginCallback callback;

    /**
     * 构造函数
     *
     * @param context  context
     * @param listener 第三方回调
     */
    public GoogleLoginManager(Context context, LoginCallback listener) {
        this.callback = listener;
        configure(context);
    }

    /**
     * 初始化
     *
     * @param context context
     */
    private void configure(Context context) {
        // The client id comes from the string resource "google_web_client_id". An empty value
        // throws out of the constructor, so the manager cannot be built without it.
        String webId = ResourceUtils.getString(context, "google_web_client_id");
        FileLogger.debug("GoogleLoginManager---google_web_client_id: " + webId);
        if (webId.length() == 0) {
            throw new IllegalArgumentException("google login parameter is null or empty.");
        }
        // The ID token requested here is what handleSignInResult reports in the accessToken slot.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(webId)
                .build();
        signInClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * 获取登入的结果
     *
     * @param completedTask Task<GoogleSignInAccount>
     */
    private void handleSignInResult(@NonNull Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult throws ApiException when sign-in failed; the catch below splits that into
            // cancel or failure.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                FileLogger.debug("GoogleLoginManager---name: " + account.getDisplayName()
                        + "\nemail: " + account.getEmail()
                        + "\nid: " + account.getId());
                // Maps account id to userId and ID token to accessToken. The photo becomes "" when
                // absent, and googleId is always empty.
                callback.onSuccess(account.getId(), account.getIdToken(), account.getDisplayName(),
                        account.getEmail(),
                        account.getPhotoUrl() == null ?
                                "" : account.getPhotoUrl().toString(), "");
            } else {
                FileLogger.error("GoogleLoginManager---handleSignInResult:error  GoogleSignInAccount is null");
                callback.onFail(new RuntimeException("GoogleSignInAccount is null"));
            }
        } catch (ApiException e) {
            FileLogger.error("GoogleLoginManager---handleSignInResult:error" + e.toString());
            // Only SIGN_IN_CANCELLED counts as a cancel; every other status code goes to onFail.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback.onCancel();
            } else {
                callback.onFail(e);
            }
        }
    }

    /**
     * 该方法由Activity调用
     *
     * @param requestCode activity返回的请求码
     * @param resultCode  activity返回的结果码
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //here is Google Sign in task
        if (requestCode == 10001) {
            // Only results carrying request code 10001, the code startSignIn uses, reach here, so
            // unrelated Activity results never trigger the callback.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * 开始登录
     *
     * @param context context
     */
    public void startSignIn(Context context) {
        // The context must be an Activity; the result returns to the host's onActivityResult with
        // code 10001.
        Intent googleSignInIntent = signInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(googleSignInIntent, 10001);
    }

    public void signOut(Context context) {
        // The completion listener is bound to the Activity and only logs. The task outcome is not
        // checked, and nothing is sent to the callback.
        signInClient.signOut().addOnCompleteListener((Activity) context, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                FileLogger.debug("GoogleLoginManager---Google Logout Success.");
            }
        });
    }
}
