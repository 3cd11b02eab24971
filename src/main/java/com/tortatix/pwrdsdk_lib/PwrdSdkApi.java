/*
 * Acts as a static entry layer for a game: each call checks the state it needs, records an
 * analytics event, then hands the work to login, payment, share, push, support-chat or tracking
 * helpers. Most public-facing methods first ask ApiCallGuard.isBlocked and
 * SdkChecks.checkInitialized and return silently if either stops them. All shared state (user,
 * cached third-party credentials, login method, game callbacks, privacy status, AIHelp config and
 * flags, domains) lives in the PwrdSessionState singleton and is read fresh on each call. Server
 * calls go through ApiServiceManager with observer objects that deliver results to the game
 * callbacks. init must run first, because it stores the login and logout callbacks that later
 * flows report to.
 */
package com.tortatix.pwrdsdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.tortatix.login.ThirdAuthManager;
import com.tortatix.share.ShareListener;
import com.tortatix.share.ShareManager;
import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.gateway.gwsdk_library.IGWSdkAPICallback;
import com.tortatix.pwrdsdk_base.net.PwrdEventManager;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.ApiCallGuard;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.SystemBarUtil;
import com.tortatix.pwrdsdk_base.util.ToastUtil;
import com.tortatix.pwrdsdk_lib.advideo.AdVideoFloatViewManager;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_lib.observer.ConfigObserver;
import com.tortatix.pwrdsdk_lib.observer.GameAccountDeleteObserver;
import com.tortatix.pwrdsdk_lib.observer.GameGuestLoginObserver;
import com.tortatix.pwrdsdk_lib.observer.GameLogoutObserver;
import com.tortatix.pwrdsdk_lib.observer.GameNewGuestObserver;
import com.tortatix.pwrdsdk_lib.observer.GameThirdBindObserver;
import com.tortatix.pwrdsdk_lib.observer.GameThirdGetInfoObserver;
import com.tortatix.pwrdsdk_lib.observer.GameThirdLoginObserver;
import com.tortatix.pwrdsdk_lib.observer.GameTokenLoginObserver;
import com.tortatix.pwrdsdk_lib.observer.RegisterPwrdPushObserver;
import com.tortatix.pwrdsdk_lib.bean.AIHelpConfigBean;
import com.tortatix.pwrdsdk_lib.bean.AdvertisementVideoBean;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.ThirdInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.init.LoginAssistPlatform;
import com.tortatix.pwrdsdk_lib.init.PayAssistPlatform;
import com.tortatix.pwrdsdk_lib.init.SdkInitHelper;
import com.tortatix.pwrdsdk_lib.init.ThirdLoginHelper;
import com.tortatix.pwrdsdk_lib.db.AccountDbManager;
import com.tortatix.pwrdsdk_lib.permission.PermissionRegistry;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.record.GameRecord;
import com.tortatix.pwrdsdk_lib.ui.ActivityLogin;
import com.tortatix.pwrdsdk_lib.ui.ActivityUserCenter;
import com.tortatix.pwrdsdk_lib.ui.FragmentPhone;
import com.tortatix.pwrdsdk_lib.ui.FragmentPrivacyPolicy;
import com.tortatix.pwrdsdk_lib.ui.FragmentTitleWebView;
import com.tortatix.pwrdsdk_lib.ui.FragmentUserCenter;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;
import com.tortatix.pwrdsdk_lib.utils.DialogUtil;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;
import com.tortatix.pwrdsdk_lib.utils.FileUtils;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;
import com.tortatix.pwrdsdk_lib.utils.SdkChecks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds no fields of its own. All methods are static, and every piece of state they share is read
 * from or written to PwrdSessionState, AccountUtils storage or other singletons.
 */
public class PwrdSdkApi {

    /**
     * Returns the session user, or null when nobody is logged in. Most methods use a null result
     * here to mean "not logged in" and stop early.
     */
    static UserInfo currentUser() {
        return PwrdSessionState.getInstance().getUserInfo();
    }

    /**
     * Every result is passed to both managers, share first and then third-party auth, whatever the
     * request code. The game has to forward its activity results here for share and third-party
     * login flows to complete.
     */
    static void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        ThirdAuthManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The two configuration checks run before anything else. If either fails, init returns without
     * calling initCallback, so the game gets no init result at all.
     */
    static void init(Activity activity, IPwrdSdkAPICallback.IPwrdInitCallback initCallback, IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback, IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback) {
        if (!SdkChecks.isThemeConfigured(activity)) {
            return;
        }
        if (!SdkChecks.isFacebookProviderValid(activity)) {
            return;
        }
        // The callbacks are stored before initSdk runs, so they are already in the session while
        // initialization proceeds and later when login flows report results.
        PwrdSessionState.getInstance().setLoginCallback(loginCallback);
        PwrdSessionState.getInstance().setLogoutCallback(logoutCallback);
        // Saves the AppsFlyer UID into account storage, where getDeviceUniqueIds later returns it
        // under "af_id".
        AccountUtils.setAppsFlyerId(activity, AppsFlyerLib.getInstance().getAppsFlyerUID(activity));
        // The account database is opened before initSdk, so it is ready for whatever
        // initialization does next.
        AccountDbManager.getInstance().initDatabase();
        SdkInitHelper.initSdk(activity, initCallback);
    }

    /**
     * Opens the AIHelp chat view. The path is guard, init check, event, then initAIHelp.
     * initAIHelp may fetch config, and startAIHelp either runs the show callback right away or
     * runs it after the chat SDK finishes init.
     */
    static void openAIHelpElva(Activity activity, String roleId, String playNickname, String serverId,
                               IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        if (ApiCallGuard.isBlocked("openAIHelpElva")) {
            return;
        }
        if (!SdkChecks.checkInitialized(activity, "openAIHelpElva")) {
            return;
        }
        DfgaRecorder.recordCallOpenAIHelpElva(activity);
        // When no user is logged in, an empty uid is sent to AIHelp, so the chat can still open
        // for a player who has not logged in.
        String uid = currentUser() == null ? "" : currentUser().getUid();
        // The version code is read here, before the asynchronous init, so the callback captures a
        // fixed value.
        long versionCode = DeviceInfoUtils.getAppVersionCode(activity);
        initAIHelp(activity, uid, playNickname, callback, new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized() {
                // The show call and the game callback run on the activity's UI thread, whichever
                // thread reported initialization.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Extra info sent with the chat: SDK version, app version code, role id
                        // and two device ids. The nickname, uid and server id go as separate
                        // arguments to showElva.
                        HashMap<String, Object> extraInfo = new HashMap<>(3);
                        extraInfo.put("pwrdSDKVersion", "1.4.0");
                        extraInfo.put("versionCode", versionCode);
                        extraInfo.put("roleId", roleId);
                        extraInfo.put("ndid", DeviceInfoUtils.getDeviceId(activity));
                        extraInfo.put("udid", DeviceInfoUtils.getDfgaDeviceId(activity));

                        // startAIHelp only reaches this callback when the AIHelp config was
                        // non-null with appId, secret and domain set, so the config is read again
                        // here for its VIP flag.
                        ELvaChatServiceSdk.showElva(playNickname, uid, serverId,
                                PwrdSessionState.getInstance().getAIHelpConfig().getShowVip(), extraInfo);
                        // Marking AIHelp as initialized makes the next startAIHelp call this
                        // callback directly instead of running the chat SDK init again.
                        PwrdSessionState.getInstance().setAIHelpInitialized(true);
                        callback.onOpenSuccess();
                    }
                });
            }
        });
    }

    /**
     * Passes the request to PermissionRegistry and returns its granted, denied and
     * denied-without-asking lists to the game callback unchanged. This method has no guard or init
     * check.
     */
    static void requestPermissions(Activity activity, boolean showSettings, @NonNull String[] tips, @Nullable LinkedHashMap<String, String> descriptions, IPwrdSdkAPICallback.IPwrdPermissionCallback callback) {
        PermissionRegistry.request(activity, showSettings, tips, descriptions, new PermissionRegistry.PermissionCallback() {
            @Override
            public void onResult(List<String> granted, List<String> denied, List<String> deniedAndNoMoreAsk) {
                callback.onPermissionResult(granted, denied, deniedAndNoMoreAsk);
            }
        });
    }

    /**
     * The guard and the init check use the name "loginByPwrdView". The login-begin event is
     * recorded before startLoginFlow decides whether the privacy policy must be shown first.
     */
    static void showLoginView(Context context) {
        if (ApiCallGuard.isBlocked("loginByPwrdView")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "loginByPwrdView")) {
            return;
        }
        DfgaRecorder.recordLoginBegin(context);
        startLoginFlow(context);
    }

    /**
     * Shows the floating ad video at (x, y) only if the cached ad details exist, the file
     * AdVideo.mp4 exists in the external cache directory and its MD5 matches the details. Any
     * failed check only logs and returns.
     */
    static void playAdVideo(Context context, int x, int y) {
        if (!SdkChecks.checkInitialized(context, "playAdByPwrd")) {
            return;
        }
        if (AccountUtils.getAdVideoDetail(context) == null) {
            FileLogger.error("sp adVideo detail is not exist");
            return;
        }
        File file = new File(context.getExternalCacheDir(), "AdVideo.mp4");
        // The stored ad detail is a JSON string, parsed into AdvertisementVideoBean to get the
        // expected MD5 and the URL.
        AdvertisementVideoBean videoInfo = new Gson().fromJson(AccountUtils.getAdVideoDetail(context),
                AdvertisementVideoBean.class);
        String fileMd5 = videoInfo.getVideoMd5();
        // The display event is recorded before the file checks, so it is logged even when the
        // video is missing or incomplete and nothing is shown.
        DfgaRecorder.recordDisplayAdByPwrd(context, videoInfo.getVideoUrl());
        if (!file.exists()) {
            FileLogger.error("adVideoFile is not exist");
            return;
        }
        // The full file is hashed and compared with the stored MD5. A partly downloaded file gives
        // a different hash and is not played.
        if (!fileMd5.equals(FileUtils.computeMd5(file))) {
            FileLogger.error("adVideoFile is not complete");
            return;
        }

        AdVideoFloatViewManager.getInstance().show(context, x, y);
    }

    /**
     * Asks the server to delete the logged-in account using its uid, token and device id.
     * GameAccountDeleteObserver reports the result to the callback. If nobody is logged in, the
     * call only logs and the callback is never invoked.
     */
    static void deleteAccount(Context context, IPwrdSdkAPICallback.IPwrdDelAccountCallback callback) {
        if (!SdkChecks.checkInitialized(context, "deleteAccountByGame")) {
            return;
        }
        if (currentUser() == null) {
            FileLogger.error("---CorePlatform---deleteAccountByGame must call after login");
            return;
        }
        UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
        ApiServiceManager.deleteUser(context,
                userInfo.getUid(),
                userInfo.getToken(),
                DeviceInfoUtils.getDeviceId(context),
                new GameAccountDeleteObserver(context, callback));
    }

    static void getDeviceTokens(Context context, IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback) {
        // This only logs. Execution goes on to the initialization check, so an early call is
        // not stopped here.
        if (!PwrdSessionState.getInstance().isInitFinished()) {
            FileLogger.error("---CorePlatform---getDeviceTokens must call after init finished");
        }
        if (!SdkChecks.checkInitialized(context, "getDeviceTokens")) {
            return;
        }
        // Records both the get-device-tokens call and a login-begin event before any token work.
        DfgaRecorder.recordCallGetDeviceTokens(context);
        DfgaRecorder.recordLoginBegin(context);
        // Privacy status 1 means the policy must be agreed first, the same rule startLoginFlow
        // uses. Every other status goes straight to fetching tokens.
        if (PwrdSessionState.getInstance().getPrivacyStatus() == 1) {
            requestDeviceTokensAfterPrivacy(context, callback);
        } else {
            LoginAssistPlatform.getDeviceTokens(context, callback);
        }
    }

    /**
     * The user center opens only when init has finished and a user is logged in. Otherwise
     * onOpenFail is called and the init state is logged.
     */
    static void openUserCenter(Context context, IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback callback) {
        if (ApiCallGuard.isBlocked("userCenterByPwrdView")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "userCenterByPwrdView")) {
            return;
        }
        DfgaRecorder.recordCallUserCenterByPwrdView(context);
        if (PwrdSessionState.getInstance().isInitFinished() && currentUser() != null) {
            context.startActivity(ActivityUserCenter.getIntent(context, FragmentUserCenter.class));
            // Success is reported as soon as the activity start is requested, not after the screen
            // appears.
            callback.onOpenSuccess();
        } else {
            FileLogger.debug("---CorePlatform---is Init? " + PwrdSessionState.getInstance().isInitFinished());
            callback.onOpenFail();
        }
    }

    /**
     * Shows the privacy policy and maps agree and disagree straight to the game callback. No login
     * is needed.
     */
    static void openPrivacyTips(Context context, IPwrdSdkAPICallback.IPwrdPrivacyCallback callback) {
        if (ApiCallGuard.isBlocked("openPPTipsByGame")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "openPPTipsByGame")) {
            return;
        }
        DfgaRecorder.recordCallOpenPPTipsByGame(context);
        LoginAssistPlatform.showPrivacyPolicy(context, new FragmentPrivacyPolicy.OnPrivacyStateListener() {
            @Override
            public void onAgreed() {
                callback.onAgree();
            }

            @Override
            public void onDisagreed() {
                callback.onDisagree();
            }
        });
    }

    /**
     * Runs the phone-auth UI to bind a phone number to the current account. Cancelling reports
     * bind failure with code 101 and "third_auth_cancel".
     */
    static void bindMobilePhone(Context context, IPwrdSdkAPICallback.IPwrdThirdBindCallback callback) {
        if (!SdkChecks.checkInitialized(context, "bindMobilePhone")) {
            return;
        }
        ThirdLoginHelper.showPhoneAuth(context, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                FileLogger.debug("---CorePlatform---bindMobilePhone onCancel");
                callback.onBindFail(101, "third_auth_cancel");
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                FileLogger.debug("---CorePlatform---bindMobilePhone onSuccess");
                // The session user is replaced first and then the stored login row is updated. The
                // callback then reads uid and token back from the session, so it receives the
                // account returned by the phone bind.
                PwrdSessionState.getInstance().saveUserInfo(loginBean);
                AccountDbManager.getInstance().updateLogin(loginBean);
                callback.onBindSuccess(PwrdSessionState.getInstance().getUserInfo().getUid(),
                        PwrdSessionState.getInstance().getUserInfo().getToken());
            }
        });
    }

    /**
     * The VK share has no result callback, so the game gets no success or cancel signal.
     */
    static void shareVK(Context context, String url) {
        if (ApiCallGuard.isBlocked("shareVK")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "shareVK")) {
            return;
        }
        DfgaRecorder.recordCallShareVk(context);
        ShareManager.getInstance().shareVk(context, url);
    }

    /**
     * Each Facebook share outcome is recorded as "cancel", "success" or "failed" before it is
     * forwarded to the game callback.
     */
    static void shareFacebook(Context context, String url, IPwrdSdkAPICallback.IShareCallback callback) {
        if (ApiCallGuard.isBlocked("shareFacebook")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "shareFacebook")) {
            return;
        }
        DfgaRecorder.recordCallShareFacebook(context);
        ShareManager.getInstance().shareFacebook(context, url, new ShareListener() {
            @Override
            public void onShareCancel() {
                DfgaRecorder.recordShareFacebookResult(context, "cancel");
                callback.onShareCancel();
            }

            @Override
            public void onShareSuccess() {
                DfgaRecorder.recordShareFacebookResult(context, "success");
                callback.onShareSuccess();
            }

            @Override
            public void onShareFail() {
                DfgaRecorder.recordShareFacebookResult(context, "failed");
                callback.onShareFail();
            }
        });
    }

    /**
     * Registers the current role for push by sending the push token, uid, role and server to the
     * server. The user is read before the guard check. If nobody is logged in, a toast is shown
     * instead of a log entry. This method has no init check.
     */
    static void registerPush(Context context, String roleId, String serverId) {
        UserInfo userInfo = PwrdSessionState.getInstance().getUserInfo();
        if (ApiCallGuard.isBlocked("registerPwrdPush")) {
            return;
        }
        if (userInfo == null) {
            ToastUtil.showShort("user not logged in!");
            return;
        }
        // When no push token is stored, Firebase is asked for one asynchronously. A failed task or
        // a null result only logs, so the role is not registered on that call.
        if (TextUtils.isEmpty(AccountUtils.getPushToken(context))) {
            FileLogger.debug("---CorePlatform---Firebase pushToken is empty, get token from FirebaseInstanceId.getInstanceId");
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        FileLogger.error("---CorePlatform---getInstanceId failed: " + task.getException());
                        return;
                    }
                    if (task.getResult() == null) {
                        FileLogger.error("---CorePlatform---task.getResult() == null");
                        return;
                    }
                    String pushToken = task.getResult().getToken();
                    // The token is stored first, and the request below reads it back from storage.
                    // Both branches therefore send the value from the same place.
                    AccountUtils.setPushToken(context, pushToken);
                    ApiServiceManager.updateRole(context,
                            AccountUtils.getPushToken(context),
                            userInfo.getUid(),
                            roleId,
                            serverId,
                            1,
                            new RegisterPwrdPushObserver(context));
                }
            });
        } else {
            ApiServiceManager.updateRole(context,
                    AccountUtils.getPushToken(context),
                    userInfo.getUid(),
                    roleId,
                    serverId,
                    1,
                    new RegisterPwrdPushObserver(context));
        }
    }

    /**
     * Reports a game resource request result. An empty string fills the fourth argument of
     * reportGameResReq.
     */
    static void trackGameResRequest(Context context, String state, String url, String errorMsg) {
        if (!SdkChecks.checkInitialized(context, "tortatixGameResReqEvent")) {
            return;
        }
        GameRecord.reportGameResReq(context, state, url, "", errorMsg);
    }

    /**
     * Role tracking needs a logged-in user because the SDK uid is attached to each report. Without
     * one, the call only logs and sends nothing.
     */
    static void trackRoleUpdate(Context context, String roleId, String serverId, String vip, String level) {
        if (!SdkChecks.checkInitialized(context, "trackEventRoleUpdate")) {
            return;
        }
        if (currentUser() == null) {
            FileLogger.error("---CorePlatform---must call after login");
            return;
        }
        GameRecord.reportRoleLevel(context, currentUser().getUid(), roleId, serverId, vip, level);
    }

    /**
     * Sends role creation through GameRecord.reportRoleLogin, together with the role's ip and
     * port, under the logged-in uid.
     */
    static void trackRoleCreate(Context context, String roleId, String serverId, String vip, String level,
                                String ip, String port) {
        if (!SdkChecks.checkInitialized(context, "trackEventRoleCreate")) {
            return;
        }
        if (currentUser() == null) {
            FileLogger.error("---CorePlatform---must call after login");
            return;
        }
        GameRecord.reportRoleLogin(context, currentUser().getUid(), roleId, serverId, vip, level, ip, port);
    }

    /**
     * Purchases have only the guard check here. The productId is logged, and all payment handling,
     * including the success hint flag, is left to PayAssistPlatform.
     */
    static void addCash(Context context, String productId, String gameOrderId, String gameRoleId, String gameServerId,
                        String gamePaySuccessUrl, String gameExtraInfo, IPwrdSdkAPICallback.IPwrdPayCallback callback, boolean needCallbackSuccessHint) {
        if (ApiCallGuard.isBlocked("gameAddCash")) {
            return;
        }
        FileLogger.debug("---CorePlatform---productId :" + productId);
        PayAssistPlatform.pay(context, productId, gameOrderId, gameRoleId, gameServerId, gamePaySuccessUrl, gameExtraInfo, callback, needCallbackSuccessHint);
    }

    /**
     * Logs in with a game-held uid and token. reportEvent is true on the first call. The retry
     * path calls again with false, so retries are not recorded as new game calls.
     */
    static void loginByGame(Context context, String uid, String token, String loginType, boolean reportEvent) {
        if (!SdkChecks.checkInitialized(context, "loginByGame")) {
            return;
        }
        if (reportEvent) {
            DfgaRecorder.recordCallLoginByGame(context);
        }
        // The string login type is converted to its numeric id so GameTokenLoginObserver can
        // report which type was used.
        int loginTypeId = LoginTypeUtils.toTypeId(loginType);
        // The session login method records the login path ("token", "guest", "third", "phone") before
        // the request is sent.
        PwrdSessionState.getInstance().setLoginMethod(PwrdSDKPlatform.LOGIN_METHOD.TOKEN);
        ApiServiceManager.tokenLogin(context, token, uid, new GameTokenLoginObserver(context, loginTypeId, new IPwrdSdkAPICallback.ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                // On error, a retry dialog is shown. Choosing retry reruns the whole method with
                // the same uid, token and type, init check included.
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loginByGame(context, uid, token, loginType, false);
                    }
                };
                DialogUtil.showRetryDialog(context, errorCode, errorMessage, retryListener);
            }
        }), false);
    }

    /**
     * Binds a third-party account to the given guest uid and token. When newAccount is false and
     * the cached third-party info has the same type string, the cached credentials are sent
     * straight to the server. Otherwise ThirdLoginHelper runs the third-party auth first.
     */
    static void bindThirdByGame(Context context, String uid, String token, String thirdLoginType, boolean newAccount, IPwrdSdkAPICallback.IPwrdThirdBindCallback callback) {
        if (ApiCallGuard.isBlocked("bindThirdByGame")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "bindThirdByGame")) {
            return;
        }
        DfgaRecorder.recordCallGuestBindThirdByGame(context);
        int thirdLoginTypeId = LoginTypeUtils.toTypeId(thirdLoginType);
        // The type match is an exact String.equals on the type name. For example, if the cached
        // type and thirdLoginType are the same string and newAccount is false, the server call is
        // made without any auth UI.
        if (!newAccount
                && PwrdSessionState.getInstance().getThirdInfo() != null
                && PwrdSessionState.getInstance().getThirdInfo().getThirdType().equals(thirdLoginType)) {
            ThirdInfo thirdInfo = PwrdSessionState.getInstance().getThirdInfo();
            ApiServiceManager.bindThirdAccount(context,
                    token,
                    uid,
                    thirdInfo.getThirdId(),
                    thirdInfo.getThirdAuthToken(),
                    LoginTypeUtils.toTypeId(thirdInfo.getThirdType()),
                    thirdInfo.getThirdUsername(),
                    thirdInfo.getThirdAvatar(),
                    thirdInfo.getGoogleId(),
                    new GameThirdBindObserver(context, callback));

        } else {
            ThirdLoginHelper.bindThirdAccount(context, thirdLoginTypeId, token, uid, callback);
        }
    }

    /**
     * Creates a new guest account on the server from the given uid and token, and reports through
     * GameNewGuestObserver. Unlike the other login calls, it does not set the session login
     * method. Retries pass reportEvent false.
     */
    static void newGuestLoginByGame(Context context, String uid, String token, boolean reportEvent, IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback callback) {
        if (!SdkChecks.checkInitialized(context, "newGuestLoginByGame")) {
            return;
        }
        if (reportEvent) {
            DfgaRecorder.recordCallNewGuestLoginByGame(context);
        }
        ApiServiceManager.createGuestAccount(context, token, uid, new GameNewGuestObserver(context, callback, new IPwrdSdkAPICallback.ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        newGuestLoginByGame(context, uid, token, false, callback);
                    }
                };
                DialogUtil.showRetryDialog(context, errorCode, errorMessage, retryListener);
            }
        }));
    }

    /**
     * Forwards a custom event with its string map to GameRecord once the SDK is initialized.
     */
    static void trackEvent(Context context, String eventName, Map<String, String> eventMap) {
        if (!SdkChecks.checkInitialized(context, "tortatixTrackEvent")) {
            return;
        }
        GameRecord.reportGameEvent(context, eventName, eventMap);
    }

    /**
     * Logs in with a third-party account. The login method is set to THIRD before either branch.
     * Cached credentials of the same type are reused unless newAccount asks for a fresh auth,
     * which goes through ThirdLoginHelper.
     */
    static void thirdLoginByGame(Context context, String thirdLoginType, boolean newAccount) {
        if (ApiCallGuard.isBlocked("thirdLoginByGame")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "thirdLoginByGame")) {
            return;
        }
        DfgaRecorder.recordCallThirdLoginByGame(context);
        int thirdLoginTypeId = LoginTypeUtils.toTypeId(thirdLoginType);
        PwrdSessionState.getInstance().setLoginMethod(PwrdSDKPlatform.LOGIN_METHOD.THIRD);
        if (!newAccount
                && PwrdSessionState.getInstance().getThirdInfo() != null
                && PwrdSessionState.getInstance().getThirdInfo().getThirdType().equals(thirdLoginType)) {
            ThirdInfo thirdInfo = PwrdSessionState.getInstance().getThirdInfo();
            ApiServiceManager.thirdPartyLogin(context,
                    thirdInfo.getThirdId(),
                    thirdInfo.getThirdAuthToken(),
                    thirdInfo.getThirdUsername(),
                    thirdInfo.getThirdAvatar(),
                    LoginTypeUtils.toTypeId(thirdInfo.getThirdType()),
                    thirdInfo.getGoogleId(),
                    new GameThirdLoginObserver(context, LoginTypeUtils.toTypeId(thirdLoginType)));
        } else {
            ThirdLoginHelper.loginThird(context, thirdLoginTypeId);
        }
    }

    /**
     * Looks up the server account linked to a third-party identity. A logged-in user is required
     * because the user's token is sent. Without one, the call returns after a debug log and the
     * callback is never called.
     */
    static void checkThirdUser(Context context, String thirdLoginType, boolean newBinding, IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback callback) {
        if (ApiCallGuard.isBlocked("checkThirdUserByGame")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "checkThirdUserByGame")) {
            return;
        }
        DfgaRecorder.recordCallCheckThirdUserByGame(context);
        if (PwrdSessionState.getInstance().getUserInfo() == null) {
            FileLogger.debug("---CorePlatform---checkThirdUserByGame must call after login");
            return;
        }
        int thirdLoginTypeId = LoginTypeUtils.toTypeId(thirdLoginType);
        // The check runs in the reverse order of bindThirdByGame: a fresh auth through the helper
        // when asked, when nothing is cached, or when the cached type differs. Only a matching
        // cache goes straight to the server.
        if (newBinding || PwrdSessionState.getInstance().getThirdInfo() == null
                || !PwrdSessionState.getInstance().getThirdInfo().getThirdType().equals(thirdLoginType)) {
            ThirdLoginHelper.checkThirdUser(context, thirdLoginTypeId, callback);
        } else {
            ThirdInfo thirdInfo = PwrdSessionState.getInstance().getThirdInfo();
            ApiServiceManager.getThirdUserInfo(context,
                    LoginTypeUtils.toTypeId(thirdInfo.getThirdType()),
                    thirdInfo.getThirdId(),
                    thirdInfo.getThirdAuthToken(),
                    thirdInfo.getThirdUsername(),
                    thirdInfo.getThirdAvatar(),
                    PwrdSessionState.getInstance().getUserInfo().getToken(),
                    thirdInfo.getGoogleId(),
                    new GameThirdGetInfoObserver(context, callback));
        }
    }

    /**
     * Queries store product details through the gateway SDK, with its flag set to false. Failure
     * and success, with the list of SkuDetails, pass straight to the game callback.
     */
    static void getProducts(Context con, ArrayList<String> productIds, IPwrdSdkAPICallback.IPwrdGetProductsCallback callback) {
        if (ApiCallGuard.isBlocked("getProductList")) {
            return;
        }
        if (!SdkChecks.checkInitialized(con, "getProductList")) {
            return;
        }
        GWSdkPlatform.getInstance().getPurchaseProducts(con, productIds, false, new IGWSdkAPICallback.ISdkSkuDetailsCallback() {
            @Override
            public void onQueryFailure() {
                callback.onQueryFail();
            }

            @Override
            public void onQuerySuccess(List<SkuDetails> list) {
                callback.onQuerySuccess(list);
            }
        });
    }

    /**
     * Saves the locale as its string form in account storage, then records the call.
     * LanguageUtil.getAppLocale elsewhere decides which locale is used for resources.
     */
    static void setLanguage(Context con, Locale locale) {
        if (!SdkChecks.checkInitialized(con, "setLanguage")) {
            return;
        }
        AccountUtils.saveLanguage(con, LanguageUtil.localeToString(locale));
        DfgaRecorder.recordCallSetLanguage(con);
    }

    /**
     * Logs in as a device guest. The login method is set to GUEST before the request. The retry
     * dialog reruns the method with reportEvent false.
     */
    static void guestLoginByGame(Context context, boolean reportEvent) {
        if (!SdkChecks.checkInitialized(context, "guestLoginByGame")) {
            return;
        }
        if (reportEvent) {
            DfgaRecorder.recordCallGuestLoginByGame(context);
        }
        PwrdSessionState.getInstance().setLoginMethod(PwrdSDKPlatform.LOGIN_METHOD.GUEST);
        ApiServiceManager.guestLogin(context, new GameGuestLoginObserver(context, new IPwrdSdkAPICallback.ErrorCallback() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                DialogInterface.OnClickListener retryListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        guestLoginByGame(context, false);
                    }
                };
                DialogUtil.showRetryDialog(context, errorCode, errorMessage, retryListener);
            }
        }), false);
    }

    /**
     * Has no init check, so the game device id can be set before init.
     */
    static void setGameDeviceId(String gameDeviceId) {
        PwrdSessionState.getInstance().setGameDeviceId(gameDeviceId);
    }

    /**
     * Passes an ad event of the given type and its extra map straight to DfgaRecorder, with no
     * guard or init check.
     */
    static void recordEvent(String eventType, HashMap<String, Object> extraMap) {
        DfgaRecorder.recordAdEvent(eventType, extraMap);
    }

    /**
     * Normalizes the gateway domain and writes it into the GameDomainConfig object held by the
     * session. The change is made on that shared object, not by replacing it. Only the main
     * gateway domain is applied.
     */
    static void setGateWayDomain(String gatewayDomain, List<String> gatewayAssistDomains) {
        GameDomainConfig gameDomainConfig = PwrdSessionState.getInstance().getGameDomainConfig();
        String gateWayDomain = DomainUtils.normalizeGatewayDomain(gatewayDomain);
        FileLogger.debug("---CorePlatform---GateWayDomain: " + gateWayDomain);
        gameDomainConfig.setGateWayDomain(gateWayDomain);
    }

    /**
     * Builds a new analytics-log domain config from the client log domain and the logx domain
     * list, and sets it on the session's domain config, replacing the earlier one.
     */
    static void setDfgaDomainConfig(String clientLogDomain, String[] logxDomains) {
        GameDomainConfig gameDomainConfig = PwrdSessionState.getInstance().getGameDomainConfig();
        GameDomainConfig.DfgaDomainConfig dfgaDomainConfig;
        dfgaDomainConfig = new GameDomainConfig.DfgaDomainConfig(clientLogDomain, logxDomains);
        FileLogger.debug("---CorePlatform---clientLogDomain: " + dfgaDomainConfig.getClientLogDomain());
        FileLogger.debug("---CorePlatform---logxDomains: " + Arrays.toString(dfgaDomainConfig.getLogxDomain()));
        gameDomainConfig.setDfgaDomainConfig(dfgaDomainConfig);
    }
    
    /**
     * Passes the flag to SystemBarUtil, which holds it statically.
     */
    static void setImmersiveModeDisabled(boolean disabled) {
        SystemBarUtil.setDisabled(disabled);
    }

    /**
     * Returns a game-facing copy of the session user, or null before init, when nobody is logged
     * in, or when cloning fails. The edits below are made on the object returned by clone().
     */
    static UserInfo getUserInfo(Context con) {
        if (!SdkChecks.checkInitialized(con, "getUserInfo")) {
            return null;
        }
        DfgaRecorder.recordCallGetUserInfo(con);
        UserInfo sessionUserInfo = PwrdSessionState.getInstance().getUserInfo();
        if (sessionUserInfo == null) {
            return null;
        }
        UserInfo info = null;
        try {
            info = (UserInfo) sessionUserInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            FileLogger.error("---CorePlatform---getUserInfo cloneNotSupportedException : " + e.getMessage());
        }
        if (info == null) {
            return null;
        }
        // Session type "0" marks a guest. The name becomes the localized guest label, a space and
        // the uid. For example, label "Guest" and uid "1001" give "Guest 1001", with type "ge".
        if (String.valueOf(0).equals(info.getType())) {
            info.setType("ge");
            info.setName(String.format("%s %s",
                    ResourceUtils.getString(LanguageUtil.applyLocale(con, LanguageUtil.getAppLocale(con)), "global_lib_guest"),
                    info.getUid()));
        } else {
            info.setType("third");
            // The numeric type is read from the session object because the copy's type was just
            // set to "third". The session type must be a numeric string for parseInt.
            info.setThirdType(LoginTypeUtils.toTypeName(Integer.parseInt(sessionUserInfo.getType())));
        }
        // Null third type, avatar and name become empty strings, so the game never receives null
        // for these three fields.
        info.setThirdType(info.getThirdType() == null ? "" : info.getThirdType());
        info.setAvatar(info.getAvatar() == null ? "" : info.getAvatar());
        info.setName(info.getName() == null ? "" : info.getName());
        List<UserInfo.ThirdUser> thirdUserList = info.getThirdUsers();
        if (thirdUserList != null && !thirdUserList.isEmpty()) {
            // Each linked third account's numeric type string is replaced with its type name. Each
            // one must parse as an integer.
            for (UserInfo.ThirdUser thirdUser : thirdUserList) {
                thirdUser.setThirdType(LoginTypeUtils.toTypeName(Integer.parseInt(thirdUser.getThirdType())));
            }
        }
        return info;
    }

    /**
     * Turns on debug output in FileLogger for the process.
     */
    static void enableLog() {
        FileLogger.setDebugEnabled(true);
    }

    private static void initAIHelp(Activity activity, String uid, String nickname,
                                   IPwrdSdkAPICallback.IOpenAIHelpCallback callback, ELvaChatServiceSdk.OnInitializationCallback callbackAIHelp) {
        // The config is fetched only when no config has been loaded and the session has no AIHelp
        // config. If either one is present, the cached config is used, and startAIHelp reports
        // failure when that config is null or incomplete.
        boolean needConfig = !PwrdSessionState.getInstance().isConfigLoaded()
                && PwrdSessionState.getInstance().getAIHelpConfig() == null;
        if (needConfig) {
            // The true flag is passed to getConfig along with a ConfigObserver that routes failure
            // and success back here.
            ApiServiceManager.getConfig(activity, new ConfigObserver(activity, new ConfigObserver.ConfigCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    // A toast appears only for error code -1. Every failure is reported to the
                    // open callback.
                    if (errorCode == -1) {
                        ToastUtil.showShort(ResourceUtils.getString(
                                LanguageUtil.applyLocale(activity, LanguageUtil.getAppLocale(activity)),
                                "global_lib_service_not_config"));
                    }
                    callback.onOpenFail();
                }

                @Override
                public void onConfigLoaded(GetConfigBean bean) {
                    // The fetched config is applied to the session and cached before startAIHelp
                    // runs. startAIHelp then reads the AIHelp config from the session.
                    SdkInitHelper.updateInitData(activity, bean);
                    SdkInitHelper.saveInitCache(activity, bean);
                    startAIHelp(activity, uid, nickname, callback, callbackAIHelp);
                }
            }), true);
        } else {
            startAIHelp(activity, uid, nickname, callback, callbackAIHelp);
        }
    }

    /**
     * Opens the AIHelp FAQ view through the same initAIHelp path as openAIHelpElva. showFAQs takes
     * only a map, so the player uid, name and server id go into it along with the contact-button
     * flag.
     */
    static void openAIHelpFAQs(Activity activity, String roleId, String playNickname, String serverId,
                               IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        if (ApiCallGuard.isBlocked("openAIHelpFAQS")) {
            return;
        }
        if (!SdkChecks.checkInitialized(activity, "openAIHelpFAQS")) {
            return;
        }
        DfgaRecorder.recordCallOpenAIHelpFAQS(activity);
        String uid = currentUser() == null ? "" : currentUser().getUid();
        long versionCode = DeviceInfoUtils.getAppVersionCode(activity);
        initAIHelp(activity, uid, playNickname, callback, new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Here the initialized flag is set before the FAQ view is shown, while the
                        // Elva path sets it after showing.
                        PwrdSessionState.getInstance().setAIHelpInitialized(true);
                        HashMap<String, Object> extraInfo = new HashMap<>(1);
                        extraInfo.put("showContactButtonFlag", PwrdSessionState.getInstance().getAIHelpConfig().getShowVip());
                        extraInfo.put("playerUid", uid);
                        extraInfo.put("playerName", playNickname);
                        extraInfo.put("serverId", serverId);
                        extraInfo.put("pwrdSDKVersion", "1.4.0");
                        extraInfo.put("versionCode", versionCode);
                        extraInfo.put("roleId", roleId);
                        extraInfo.put("ndid", DeviceInfoUtils.getDeviceId(activity));
                        extraInfo.put("udid", DeviceInfoUtils.getDfgaDeviceId(activity));

                        ELvaChatServiceSdk.showFAQs(extraInfo);
                        callback.onOpenSuccess();
                    }
                });
            }
        });
    }

    /**
     * Shows the privacy policy before fetching device tokens. Disagreeing reports
     * onDisagreePrivacy and fetches no tokens. Agreeing continues to the same token request used
     * when no consent is needed.
     */
    private static void requestDeviceTokensAfterPrivacy(Context context, IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback callback) {
        LoginAssistPlatform.showPrivacyPolicy(context, new FragmentPrivacyPolicy.OnPrivacyStateListener() {
            @Override
            public void onDisagreed() {
                callback.onDisagreePrivacy();
            }

            @Override
            public void onAgreed() {
                LoginAssistPlatform.getDeviceTokens(context, callback);
            }
        });
    }

    /**
     * Reports a game resource decode result with its state and error message once the SDK is
     * initialized.
     */
    static void trackGameResDecode(Context context, String state, String errorMsg) {
        if (!SdkChecks.checkInitialized(context, "tortatixGameResDecEvent")) {
            return;
        }
        GameRecord.reportGameResDec(context, state, errorMsg);
    }

    /**
     * Reports an asset update result. An empty string fills the fourth argument, as in
     * trackGameResRequest.
     */
    static void trackGameUpdateAsset(Context context, String state, String url, String errorMsg) {
        if (!SdkChecks.checkInitialized(context, "tortatixGameUpdateAssetEvent")) {
            return;
        }
        GameRecord.reportGameUpdateAsset(context, state, url, "", errorMsg);
    }

    /**
     * Reports a role logout under the logged-in uid. Without a user, it only logs.
     */
    static void trackRoleLogout(Context context, String roleId, String serverId, String vip, String level) {
        if (!SdkChecks.checkInitialized(context, "trackEventRoleLogout")) {
            return;
        }
        if (currentUser() == null) {
            FileLogger.error("---CorePlatform---must call after login");
            return;
        }
        GameRecord.reportRoleLogout(context, currentUser().getUid(), roleId, serverId, vip, level);
    }

    /**
     * Reports a role login with ip and port under the logged-in uid, passing false as the last
     * argument of reportRoleLoginCorrect.
     */
    static void trackRoleLogin(Context context, String roleId, String serverId, String vip, String level, String ip, String port) {
        if (!SdkChecks.checkInitialized(context, "trackEventRoleLogin")) {
            return;
        }
        if (currentUser() == null) {
            FileLogger.error("---CorePlatform---must call after login");
            return;
        }
        GameRecord.reportRoleLoginCorrect(context, currentUser().getUid(), roleId, serverId, vip, level, ip, port, false);
    }

    /**
     * Normalizes the main game domain and each assist domain, then writes both into the session's
     * shared GameDomainConfig.
     */
    static void setGameDomains(String gameMainDomain, List<String> gameAssistDomains) {
        GameDomainConfig gameDomainConfig = PwrdSessionState.getInstance().getGameDomainConfig();
        String gameMainDomainV1 = DomainUtils.normalizeDomain(gameMainDomain);
        List<String> gameAssistDomainsV1 = DomainUtils.normalizeDomains(gameAssistDomains);
        FileLogger.debug("---CorePlatform---gameDomain: " + gameMainDomainV1);
        FileLogger.debug("---CorePlatform---gameAssistDomains: " + gameAssistDomainsV1);
        gameDomainConfig.setGameMainDomain(gameMainDomainV1);
        gameDomainConfig.setGameAssistDomains(gameAssistDomainsV1);
    }

    /**
     * Writes the flag straight into a static field of SdkChecks, so it applies to the whole
     * process.
     */
    static void setThemeCheckEnabled(boolean enabled) {
        SdkChecks.themeCheckEnabled = enabled;
    }

    /**
     * Before init, an empty map is returned. After init, the map holds four ids under "ndid",
     * "adid", "af_id" and "udid".
     */
    static Map<String, String> getDeviceUniqueIds(Context context) {
        if (!SdkChecks.checkInitialized(context, "getDFUniqueIDs")) {
            return new HashMap<>(1);
        }
        Map<String, String> map = new HashMap<>(4);
        map.put("ndid", DeviceInfoUtils.getDeviceId(context));
        map.put("adid", AccountUtils.getAdvertisingId(context));
        map.put("af_id", AccountUtils.getAppsFlyerId(context));
        map.put("udid", DeviceInfoUtils.getDfgaDeviceId(context));
        return map;
    }

    /**
     * Only pauses the floating ad video, the same effect as onPause.
     */
    static void release() {
        AdVideoFloatViewManager.getInstance().pause();
    }

    /**
     * Starts the AIHelp chat only when the session config is present and its appId, appSecret and
     * domain are all non-empty. Otherwise a localized "service not configured" toast is shown and
     * onOpenFail is called.
     */
    private static void startAIHelp(Activity activity, String uid, String nickname, IPwrdSdkAPICallback.IOpenAIHelpCallback callback,
                                    ELvaChatServiceSdk.OnInitializationCallback callbackELVA) {
        AIHelpConfigBean configBean = PwrdSessionState.getInstance().getAIHelpConfig();
        if (configBean != null && !TextUtils.isEmpty(configBean.getAppId())
                && !TextUtils.isEmpty(configBean.getAppSecret()) && !TextUtils.isEmpty(configBean.getDomain())) {
            // The app locale is turned into the SDK's language string and then into the form
            // AIHelp expects. The language is set on every open, even when AIHelp is already
            // initialized.
            String sdkLanguage = LanguageUtil.localeToString(LanguageUtil.getAppLocale(activity));
            String aiHelpLanguage = LanguageUtil.normalizeLanguage(sdkLanguage);
            FileLogger.debug("---CorePlatform---set AIHelp language (sdk type): " + sdkLanguage);
            FileLogger.debug("---CorePlatform---set AIHelp language (AIHelp type): " + aiHelpLanguage);
            ELvaChatServiceSdk.setSDKLanguage(aiHelpLanguage);
            // The AIHelp flag means the chat SDK was already initialized in this session, so the
            // show callback runs directly instead of calling init again. The flag is set to true
            // inside the show callbacks.
            if (PwrdSessionState.getInstance().isAIHelpInitialized()) {
                callbackELVA.onInitialized();
            } else {
                // The callback is registered before init, so the chat SDK can call it when
                // initialization finishes. The uid and name are set at that time too.
                ELvaChatServiceSdk.setOnInitializedCallback(callbackELVA);
                ELvaChatServiceSdk.setUserId(uid);
                ELvaChatServiceSdk.setUserName(nickname);
                ELvaChatServiceSdk.init(activity, configBean.getAppSecret(),
                        configBean.getDomain(), configBean.getAppId());
            }
        } else {
            ToastUtil.showShort(ResourceUtils.getString(
                    LanguageUtil.applyLocale(activity, LanguageUtil.getAppLocale(activity)),
                    "global_lib_service_not_config"));
            callback.onOpenFail();
        }
    }

    /**
     * Reports a server-list fetch result. An empty string fills the fourth argument of
     * reportGetServerList.
     */
    static void trackGameServerList(Context context, String state, String url, String errorMsg) {
        if (!SdkChecks.checkInitialized(context, "tortatixGameGetServerListEvent")) {
            return;
        }
        GameRecord.reportGetServerList(context, state, url, "", errorMsg);
    }

    /**
     * Reports a failed role login with ip and port under the logged-in uid. Without a user, it
     * only logs.
     */
    static void trackRoleLoginError(Context context, String roleId, String serverId, String vip, String level, String ip, String port) {
        if (!SdkChecks.checkInitialized(context, "trackEventRoleLoginError")) {
            return;
        }
        if (currentUser() == null) {
            FileLogger.error("---CorePlatform---must call after login");
            return;
        }
        GameRecord.reportRoleLoginError(context, currentUser().getUid(), roleId, serverId, vip, level, ip, port);
    }

    /**
     * Records game start with no guard or init check, so it can run before init.
     */
    static void trackLaunch(Context context) {
        DfgaRecorder.recordStartGame(context);
    }

    /**
     * Pauses and resumes the floating ad video with the activity lifecycle. The context argument
     * is not used.
     */
    static void onPause(Context context) {
        AdVideoFloatViewManager.getInstance().pause();
    }

    static void onResume(Context context) {
        AdVideoFloatViewManager.getInstance().resume();
    }

    /**
     * Flushes logs first, while the session still exists. Then it clears the session, cancels
     * pending event requests tagged with this context's toString value, and dismisses the ad video
     * view.
     */
    static void destroySdk(Context context) {
        FileLogger.flush();
        PwrdSessionState.getInstance().clearInstance();
        PwrdEventManager.getInstance().cancel(context.toString());
        AdVideoFloatViewManager.getInstance().dismiss();
    }

    /**
     * An empty list is returned before initialization, and also when the session has no language
     * list. Each entry of that list is parsed as a locale.
     */
    static List<Locale> getLocalLanguages(Context context) {
        if (!SdkChecks.checkInitialized(context, "getLocalLanguages")) {
            return new ArrayList(1);
        }
        DfgaRecorder.recordCallGetLocalLanguages(context);
        List<Locale> localLocaleList = new ArrayList<>();
        if (PwrdSessionState.getInstance().getLanguages() != null) {
            for (String language : PwrdSessionState.getInstance().getLanguages()) {
                localLocaleList.add(LanguageUtil.parseLocale(language));
            }
        } else {
            FileLogger.error("---CorePlatform---getLocalLanguages must call after sdk init");
        }
        return localLocaleList;
    }

    static void openTerms(Context context) {
        if (ApiCallGuard.isBlocked("openTermsByGame")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "openTermsByGame")) {
            return;
        }
        DfgaRecorder.recordCallOpenTermsByGame(context);
        // The terms page opens only when a protocol URL is set. Otherwise a warm prompt hint toast
        // is shown.
        if (!TextUtils.isEmpty(PwrdSessionState.getInstance().getProtocolUrl())) {
            Bundle bundle = new Bundle();
            bundle.putInt("webview_show_type", 1002);
            context.startActivity(ActivityLogin.getIntent(context, FragmentTitleWebView.class, bundle));
        } else {
            ToastUtil.showShort(ResourceUtils.getString(context, "global_lib_warm_prompt_hint"));
        }
    }

    /**
     * Logs out by asking the server to delete the current token. GameLogoutObserver handles the
     * result. When nobody is logged in, the call returns after recording the event, with no logout
     * callback.
     */
    static void logout(Context context) {
        if (ApiCallGuard.isBlocked("logout")) {
            return;
        }
        if (!SdkChecks.checkInitialized(context, "logout")) {
            return;
        }
        DfgaRecorder.recordCallLogout(context);
        UserInfo info = PwrdSessionState.getInstance().getUserInfo();
        if (info == null) {
            return;
        }
        ApiServiceManager.deleteToken(context, info.getToken(), info.getUid(), new GameLogoutObserver(context));
    }

    /**
     * Runs phone-number login with the login method set to PHONE. Cancelling notifies the stored
     * login callback only if init stored one.
     */
    static void loginByMobilePhone(Context context) {
        if (!SdkChecks.checkInitialized(context, "loginByMobilePhone")) {
            return;
        }
        PwrdSessionState.getInstance().setLoginMethod(PwrdSDKPlatform.LOGIN_METHOD.PHONE);
        ThirdLoginHelper.showPhoneLogin(context, new FragmentPhone.PhoneResultListener() {
            @Override
            public void onCancel() {
                FileLogger.debug("---CorePlatform---loginByMobilePhone onCancel");
                if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                    PwrdSessionState.getInstance().getLoginCallback().onLoginCancel();
                }
            }

            @Override
            public void onSuccess(LoginBean loginBean) {
                FileLogger.debug("---CorePlatform---loginByMobilePhone onSuccess");
                // A clientDeleted value of 1 sends the account into the recovery flow instead of
                // completing the login.
                if (loginBean.getClientDeleted() == 1) {
                    LoginAssistPlatform.startAccountRecovery(context, loginBean);
                } else {
                    LoginAssistPlatform.handleLoginSuccess(context, loginBean);
                }
            }
        });
    }

    /**
     * Switches accounts locally, with no guard, init check or server call: it marks the switch in
     * storage, clears the session user and reports UI_SWITCH to the logout callback if one is set.
     */
    static void switchAccount(Context context) {
        DfgaRecorder.recordClickChangeAccountButton(context);
        AccountUtils.setAccountSwitched(context, true);
        PwrdSessionState.getInstance().clearUserInfo();
        if (PwrdSessionState.getInstance().getLogoutCallback() != null) {
            PwrdSessionState.getInstance().getLogoutCallback().onLogoutSuccess(PwrdSDKPlatform.LOGOUT_METHOD.UI_SWITCH);
        }
    }

    /**
     * Privacy status 0 or 2 opens the login view directly, and status 1 shows the policy first.
     * Any other value matches neither branch, so nothing opens. For example, status 3 passes the
     * outer test, fails the inner one and does nothing.
     */
    private static void startLoginFlow(Context context) {
        if (PwrdSessionState.getInstance().getPrivacyStatus() != 0
                && PwrdSessionState.getInstance().getPrivacyStatus() != 2) {
            // status 1: the privacy policy has to be agreed before the login view opens
            if (PwrdSessionState.getInstance().getPrivacyStatus() == 1) {
                LoginAssistPlatform.showPrivacyPolicy(context, new FragmentPrivacyPolicy.OnPrivacyStateListener() {
                    @Override
                    public void onAgreed() {
                        LoginAssistPlatform.loginByPwrdView(context);
                    }

                    @Override
                    public void onDisagreed() {
                        // Disagreeing is reported only through the stored login callback. If none
                        // was set, the game gets no signal.
                        if (PwrdSessionState.getInstance().getLoginCallback() != null) {
                            PwrdSessionState.getInstance().getLoginCallback().onDisagreePrivacy();
                        }
                    }
                });
            }
        } else {
            LoginAssistPlatform.loginByPwrdView(context);
        }
    }
}
