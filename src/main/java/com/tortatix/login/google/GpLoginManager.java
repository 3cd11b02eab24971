/*
 * Runs Google Play Games sign-in and reports the Play Games player id as the user id. The
 * constructor keeps the context and builds a client from the games default options, adding
 * profile, id, ID token and email. startSignIn launches with request code 10002. onActivityResult
 * reads the signed-in account, then asynchronously asks the PlayersClient for the current player,
 * so success is reported only after both steps finish. The Google account id travels separately in
 * the googleId slot, and only the success path signs the client out afterwards.
 */
package com.tortatix.login.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.tortatix.login.LoginCallback;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;

public class GpLoginManager {
    
    private GoogleSignInClient signInClient;

    private LoginCallback callback;
    /**
     * Kept for the player lookup in onActivityResult, which receives no context of its own.
     */
    private Context context;

    /**
     * 构造函数
     *
     * @param context  context
     * @param listener 第三方登录监听
     */
    public GpLoginManager(Context context, LoginCallback listener) {
        this.context = context;
        this.callback = listener;
        configure(context);
    }

    /**
     * 初始化
     */
    private void configure(Context context) {
        // Uses the same resource key as GoogleLoginManager; an empty value throws out of the
        // constructor.
        String webId = ResourceUtils.getString(context, "google_web_client_id");
        FileLogger.debug("---GPLoginManager---google_web_client_id: " + webId);
        if (webId.length() == 0) {
            throw new IllegalArgumentException("google login parameter is null or empty.");
        }
        // requestId makes account.getId available; it is reported as googleId.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestId()//get googleId
                .requestIdToken(webId)
                .requestEmail()
                .build();
        signInClient = GoogleSignIn.getClient(context, options);
    }

    /**
     * 该方法由Activity调用
     *
     * @param requestCode activity返回的请求码
     * @param resultCode  activity返回的结果码
     * @param data        Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logs every call at error level, before the request code is checked.
        Log.e("---GPLoginManager---", "onActivityResult: is called");
        //here is Google Sign in task
        if (requestCode == 10002) {
            // Only request code 10002, the one startSignIn uses, is processed; other results are
            // ignored silently.
            Task<GoogleSignInAccount> googleSignInAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // Throws ApiException when sign-in failed; the outer catch handles that.
                GoogleSignInAccount account = googleSignInAccountTask.getResult(ApiException.class);
                if (account != null) {
                    // Account fields are copied into finals so the asynchronous player callback
                    // can use them after this method returns.
                    final String googleIdToken = account.getIdToken();
                    final String name = account.getDisplayName();
                    final Uri  photo = account.getPhotoUrl();
                    final String googleId = account.getId();
                    final String email = account.getEmail();

                    // Second asynchronous step: success needs both the sign-in and this player
                    // lookup. Lookup errors are handled in the inner catch, separately from
                    // sign-in errors.
                    Games.getPlayersClient(context, account)
                            .getCurrentPlayer()
                            .addOnCompleteListener(new OnCompleteListener<Player>() {
                                @Override
                                public void onComplete(@NonNull Task<Player> task) {
                                    try {
                                        Player player = task.getResult(ApiException.class);
                                        if (player != null) {
                                            // The player id becomes userId, the account's ID token
                                            // is reported as accessToken, and the Google account
                                            // id goes in the googleId slot.
                                            String userId = player.getPlayerId();
                                            String photoUrl = photo == null ? "" : photo.toString();
                                            callback.onSuccess(userId, googleIdToken, name, email, photoUrl, googleId);
                                            FileLogger.debug("---GPLoginManager---name: " + name + "\nemail: " + email + "\nplayerId: " + userId + "\ngoogleId: " + googleId + "\nphoto: " + photoUrl);
                                            // Only this success path signs the client out, and it
                                            // does so after the callback has run.
                                            signInClient.signOut();
                                        } else {
                                            FileLogger.error("---GPLoginManager---player = null");
                                            callback.onFail(new RuntimeException("Player is null"));
                                        }
                                    } catch (ApiException e) {
                                        FileLogger.error("---GPLoginManager---getPlayerId failed : " + e.getMessage());
                                        // Any player-lookup error becomes onFail; this step never
                                        // reports a cancel.
                                        callback.onFail(e);
                                    }
                                }
                            });
                } else {
                    FileLogger.error("---GPLoginManager---account = null");
                    callback.onFail(new RuntimeException("GoogleSignInAccount is null"));
                }
            } catch (ApiException e) {
                FileLogger.error("---GPLoginManager---GP login fail/cancel, status code : " + e.getStatusCode()
                        + " message : " + e.getMessage());
                // Only SIGN_IN_CANCELLED from the sign-in step maps to onCancel; other status
                // codes go to onFail.
                if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                    callback.onCancel();
                } else {
                    callback.onFail(e);
                }
            }
        }
    }

    /**
     * 开始登录
     *
     * @param context context
     */
    public void startSignIn(Context context) {
        // The context must be an Activity; code 10002 matches the check in onActivityResult.
        Intent signInIntent = signInClient.getSignInIntent();
        ((Activity) context).startActivityForResult(signInIntent, 10002);
    }
}
