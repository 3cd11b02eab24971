/*
 * Starts third-party authentication through ThirdAuthManager. On success it passes the credentials
 * to a server call and stores them in PwrdSessionState as ThirdInfo. Login, checking a third-party
 * user and binding to an existing account all follow this pattern, differing in the server call
 * and observer, and all report cancel as 101 and failure as 102. The phone helpers store a result
 * listener in PwrdSessionState and start ActivityPhone hosting FragmentPhone, choosing login mode
 * and transparency through two Bundle flags.
 */
package com.tortatix.pwrdsdk_lib.init;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.tortatix.login.ThirdAuthListener;
import com.tortatix.login.ThirdAuthManager;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.bean.ThirdInfo;
import com.tortatix.pwrdsdk_lib.observer.GameThirdBindObserver;
import com.tortatix.pwrdsdk_lib.observer.GameThirdGetInfoObserver;
import com.tortatix.pwrdsdk_lib.observer.GameThirdLoginObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;
import com.tortatix.pwrdsdk_lib.ui.ActivityPhone;
import com.tortatix.pwrdsdk_lib.ui.FragmentPhone;

public class ThirdLoginHelper {

    /**
     * loginType is the SDK value; LoginTypeUtils maps it to the third type for ThirdAuthManager
     * and to the record type for DfgaRecorder. Results go to the session's login callback, which
     * must already be set.
     */
    public static void loginThird(final Context context, final int loginType){
        ThirdAuthManager.getInstance().login(context, LoginTypeUtils.getThirdType(loginType), new ThirdAuthListener() {
            @Override
            public void onLoginSuccess(String thirdId, String thirdAuthToken, String thirdUsername, String appId, String thirdAvatar, String googleId) {
                // saveThirdInfo then replaces the session's ThirdInfo; cancel and failure leave
                // the earlier one in place.
                ApiServiceManager.thirdPartyLogin(context, thirdId, thirdAuthToken, thirdUsername, thirdAvatar, loginType, googleId, new GameThirdLoginObserver(context, loginType));
                saveThirdInfo(thirdId, thirdAuthToken, LoginTypeUtils.getThirdType(loginType), thirdUsername, thirdAvatar, googleId);
            }

            @Override
            public void onLoginCancel() {
                PwrdSessionState.getInstance().getLoginCallback().onLoginCancel();
                // The recorded reason joins code and text as "101:third_auth_cancel", the same
                // code the check and bind flows return for cancel.
                DfgaRecorder.recordLoginFail(context, LoginTypeUtils.getRecordType(loginType), "user", "101:third_auth_cancel");
            }

            @Override
            public void onLoginFail(@NonNull Exception e) {
                // Failure reports code 102 together with the current session login method; only the
                // record keeps the exception message.
                PwrdSessionState.getInstance().getLoginCallback().onLoginFail(102, "third_auth_fail", PwrdSessionState.getInstance().getLoginMethod());
                DfgaRecorder.recordLoginFail(context, LoginTypeUtils.getRecordType(loginType), "user", "102:third_auth_fail : " + e.getMessage());
            }
        });
    }

    /**
     * Sends the current session user's token along with the third-party credentials, so session
     * user info must be set before a successful auth reaches this call. Cancel and failure go only
     * to callback, with nothing recorded.
     */
    public static void checkThirdUser(final Context context, final int loginType,
                                      final IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback callback){
        ThirdAuthManager.getInstance().login(context, LoginTypeUtils.getThirdType(loginType), new ThirdAuthListener() {
            @Override
            public void onLoginSuccess(String thirdId, String thirdAuthToken, String thirdUsername, String appId,
                                       String thirdAvatar, String googleId) {
                ApiServiceManager.getThirdUserInfo(context, loginType, thirdId, thirdAuthToken, thirdUsername,
                        thirdAvatar, PwrdSessionState.getInstance().getUserInfo().getToken(), googleId, new GameThirdGetInfoObserver(context, callback));
                saveThirdInfo(thirdId, thirdAuthToken, LoginTypeUtils.getThirdType(loginType), thirdUsername, thirdAvatar, googleId);
            }

            @Override
            public void onLoginCancel() {
                callback.onCheckFail(101, "third_auth_cancel");
            }

            @Override
            public void onLoginFail(@NonNull Exception e) {
                callback.onCheckFail(102, "third_auth_fail");
            }
        });
    }

    /**
     * uid and token name the account to bind to and are passed through unchanged; on failure only
     * a fixed debug line is logged, without the exception.
     */
    public static void bindThirdAccount(final Context context, final int loginType, final String uid,
                                        final String token, final IPwrdSdkAPICallback.IPwrdThirdBindCallback bindCallback){
        ThirdAuthManager.getInstance().login(context, LoginTypeUtils.getThirdType(loginType), new ThirdAuthListener() {
            @Override
            public void onLoginSuccess(String thirdId, String thirdAuthToken, String thirdUsername, String appId, String thirdAvatar, String googleId) {
                ApiServiceManager.bindThirdAccount(context, uid, token, thirdId, thirdAuthToken, loginType, thirdUsername, thirdAvatar, googleId, new GameThirdBindObserver(context, bindCallback));
                saveThirdInfo(thirdId, thirdAuthToken, LoginTypeUtils.getThirdType(loginType), thirdUsername, thirdAvatar, googleId);
            }

            @Override
            public void onLoginCancel() {
                bindCallback.onBindFail(101, "third_auth_cancel");
            }

            @Override
            public void onLoginFail(@NonNull Exception e) {
                FileLogger.debug("---ThirdAssistPlatform---三方认证失败");
                bindCallback.onBindFail(102, "third_auth_fail");
            }
        });
    }

    /**
     * Opens the phone screen outside login mode and not transparent.
     */
    public static void showPhoneAuth(Context context, FragmentPhone.PhoneResultListener listener) {
        launchPhoneLogin(context, false, listener);
    }

    /**
     * Despite its name, this is the transparent path; launchPhoneLogin is the non-transparent one.
     */
    private static void launchPhone(Context context, boolean isLogin, FragmentPhone.PhoneResultListener phoneResultListener) {
        launchPhoneActivity(context, isLogin, true, phoneResultListener);
    }

    private static void launchPhoneActivity(Context context, boolean isLogin, boolean isTransparent,
                                            FragmentPhone.PhoneResultListener phoneResultListener) {
        // The listener goes through PwrdSessionState rather than the Bundle, so each launch
        // replaces the one stored by the previous launch.
        PwrdSessionState.getInstance().setPhoneResultListener(phoneResultListener);
        Bundle bundle = new Bundle();
        // isTransparent and isLogin reach the phone screen only as these two Bundle booleans.
        bundle.putBoolean("activity_phone_transparent_key", isTransparent);
        bundle.putBoolean("fragment_phone_login_key", isLogin);
        Intent intent = ActivityPhone.getIntent(context, FragmentPhone.class, bundle);
        context.startActivity(intent);
    }

    /**
     * Stores a new ThirdInfo holding all six values, replacing the session's previous one; no
     * value is checked for null.
     */
    public static void saveThirdInfo(String thirdId, String thirdAuthToken, String thirdType, String thirdUsername,
                                     String thirdAvatar, String googleId) {
        ThirdInfo thirdInfo = new ThirdInfo();
        thirdInfo.setThirdId(thirdId);
        thirdInfo.setThirdAuthToken(thirdAuthToken);
        thirdInfo.setThirdType(thirdType);
        thirdInfo.setThirdUsername(thirdUsername);
        thirdInfo.setThirdAvatar(thirdAvatar);
        thirdInfo.setGoogleId(googleId);
        PwrdSessionState.getInstance().setThirdInfo(thirdInfo);
    }

    /**
     * Opens login mode on the non-transparent screen.
     */
    public static void showPhoneLogin(Context context, FragmentPhone.PhoneResultListener listener) {
        launchPhoneLogin(context, true, listener);
    }

    /**
     * Fixes isTransparent to false.
     */
    private static void launchPhoneLogin(Context context, boolean isLogin, FragmentPhone.PhoneResultListener phoneResultListener) {
        launchPhoneActivity(context, isLogin, false, phoneResultListener);
    }

    /**
     * Opens login mode on the transparent screen, through launchPhone.
     */
    public static void showPhoneLoginTransparent(Context context, FragmentPhone.PhoneResultListener listener) {
        launchPhone(context, true, listener);
    }
}
