/*
 * Gives the game one shared entry object for the SDK: a lazily created singleton that widens the
 * base class's protected methods to public. Most methods forward straight to PwrdSDKPlatform,
 * while the login, bind, privacy, token and account methods call PwrdSdkApi themselves inside
 * Activity.runOnUiThread. Methods that post through a Context cast it to Activity, so callers must
 * pass one. Posted work runs later unless the caller is already on the UI thread, so those methods
 * return before the SDK call has run.
 */
package com.tortatix.pwrdsdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tortatix.pwrdsdk_lib.bean.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 游戏调用平台类,提供游戏对游戏工作流程中的关键业务逻辑
 *
 */
public final class PwrdSDKGamePlatform  extends PwrdSDKPlatform {

    /**
     * The holder class is loaded on the first getInstance call, so INSTANCE is built lazily. The
     * JVM's class initialisation makes that creation happen once, even when several threads call
     * getInstance at the same time, without explicit locking.
     */
    private static class InstanceHolder {
        private static final PwrdSDKGamePlatform INSTANCE = new PwrdSDKGamePlatform();
    }


    public static PwrdSDKGamePlatform getInstance() {
        return PwrdSDKGamePlatform.InstanceHolder.INSTANCE;
    }

    /**
     * Private, so the holder's instance is the only one. The base constructor is package-private,
     * which limits subclasses to this package.
     */
    private PwrdSDKGamePlatform() {
        super();
    }


    /**
     * 游客绑定第三方账号
     */
    @Deprecated
    public void guestBindThirdByGame(Context context, String uid, String token, String thirdLoginType, boolean newAccount, IPwrdSdkAPICallback.IPwrdThirdBindCallback cb) {
         ((Activity)context).runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 // Makes the same PwrdSdkApi call as bindThirdByGame, so this deprecated method
                 // behaves identically.
                 PwrdSdkApi.bindThirdByGame(context,  uid,  token,  thirdLoginType,  newAccount, cb);
             }
         });
    }
    /**
     * 游客绑定手机号
     *
     */
    @Deprecated
    public void guestBindMobilePhone( Context context,IPwrdSdkAPICallback.IPwrdThirdBindCallback cb) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same call as bindMobilePhone.
                PwrdSdkApi.bindMobilePhone(context, cb);
            }
        });
    }

    /**
     * The outcome arrives through the callback once the posted call runs: a list of DeviceToken on
     * success, a failure, or a separate privacy-refusal notice.
     */
    public void getDeviceTokens(Context context, IPwrdSdkAPICallback.IPwrdGetDeviceTokenCallback cb) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.getDeviceTokens(context, cb);
            }
        });
    }

    /**
     * 账号注销
     */
    public void deleteAccountByGame(Context context, IPwrdSdkAPICallback.IPwrdDelAccountCallback cb) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // IPwrdDelAccountCallback declares only onFail, so a successful deletion produces
                // no call on it.
                PwrdSdkApi.deleteAccount(context, cb);
            }
        });
    }

    /**
     * 新游客登陆， 创建新游客
     *
     */
    public void newGuestLoginByGame(Context context, String uid, String token, IPwrdSdkAPICallback.IPwrdNewGuestLoginCallback callback) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fourth argument is fixed to true here. The callback receives the new guest's
                // uid and token.
                PwrdSdkApi.newGuestLoginByGame(context, uid, token, true, callback);
            }
        });
    }

    /**
     * 游客登陆
     */

    public void guestLoginByGame(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No callback is taken, and the flag is fixed to true, as in loginByGame and
                // newGuestLoginByGame.
                PwrdSdkApi.guestLoginByGame(context, true);
            }
        });
    }

    /**
     * 第三方账号登录
     */
    public void thirdLoginByGame(Context context, String thirdLoginType, boolean newAccount) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // newAccount is forwarded unchanged. The outcome is reported through the login
                // callback passed to initPwrd.
                PwrdSdkApi.thirdLoginByGame(context, thirdLoginType, newAccount);
            }
        });
    }

    public void loginByGame(Context context, String uid, String token, String loginType) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // uid, token and loginType are forwarded as given, with the trailing flag fixed to
                // true.
                PwrdSdkApi.loginByGame(context, uid, token, loginType, true);
            }
        });
    }

    /**
     * 查询登录用户数据信息
     */
    @Override
    public UserInfo getUserInfo(Context context) {
        // Runs on the caller's thread and returns at once, unlike the posted methods.
        return super.getUserInfo(context);
    }

    /**
     * 注册推送
     */
    @Override
    public void registerPwrdPush( Context context,String roleId, String serverId) {
        // The base class posts push registration to the UI thread. roleId and serverId pass
        // through unchanged.
        super.registerPwrdPush(context, roleId, serverId);
    }

    /**
     * 支付
     */
    public void gameAddCash(Context context, String productId, String gameOrderId, String gameRoleId, String gameServerId,
                            String gamePaySuccessUrl, String gameExtraInfo, IPwrdSdkAPICallback.IPwrdPayCallback ipwrdPayCallback) {
        // The final false fixes isUI for game-initiated payments.
        super.gameAddCash(context, productId, gameOrderId, gameRoleId, gameServerId, gamePaySuccessUrl, gameExtraInfo, ipwrdPayCallback, false);
    }

    /**
     * 根据传入商品列表查询商品明细
     */
    @Override
    public void getProductList(Context context, ArrayList<String> listProductId, IPwrdSdkAPICallback.IPwrdGetProductsCallback productsCallback) {
        // The product ids go to PwrdSdkApi.getProducts on the UI thread, and results come back as
        // SkuDetails through the callback.
        super.getProductList(context, listProductId, productsCallback);
    }

    /**
     * The Activity is posted on without a cast, and all three callbacks go to PwrdSdkApi.init in
     * one call.
     */
    @Override
    public void initPwrd(Activity activity, final IPwrdSdkAPICallback.IPwrdInitCallback initCallback,
                         final IPwrdSdkAPICallback.IPwrdLoginCallback cb,
                         final IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback) {
        super.initPwrd(activity, initCallback, cb, logoutCallback);
    }
    @Override
    public void logout(Context context){
        // Runs synchronously before super.logout, which only queues PwrdSdkApi.logout on the UI
        // thread. That order puts the GAME_LOGOUT reason into the session state before the logout
        // executes.
        PwrdSessionState.getInstance().setLogoutMethod(LOGOUT_METHOD.GAME_LOGOUT);
        super.logout(context);
    }

    /**
     * The lifecycle overrides below call PwrdSdkApi directly on the caller's thread. In the base
     * class, onRestart maps to trackLaunch and onDestroy maps to destroySdk.
     */
    @Override
    public void onPause( Context context){
        super.onPause(context);
    }
    @Override
    public void onResume(Context context){
        super.onResume(context);
    }
    @Override
    public void onDestroy(Context context){
        super.onDestroy(context);
    }
    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
    }

    /**
     * Configuration setters such as this one apply immediately, without posting to the UI thread.
     */
    @Override
    public void setCheckTheme(boolean isCheck) { super.setCheckTheme(isCheck);
    }

    /**
     * Passing true becomes setImmersiveModeDisabled(true) in the base class.
     */
    @Override
    public void setNavigationBarVisibility(boolean visibility)  { super.setNavigationBarVisibility(visibility);
    }

    /**
     * The two ints are forwarded unchanged as the ad's window parameters.
     */
    @Override
    public void playAdByPwrd(Context context,int windowParamsX, int windowParamsY) {
        super.playAdByPwrd(context, windowParamsX, windowParamsY);
    }

    @Override
    public void setLanguage(Context context, Locale locale) {
        super.setLanguage(context, locale);
    }

    /**
     * Synchronous and without the Activity cast, so any Context works here.
     */
    @Override
    public List<Locale> getLocalLanguages(Context context) {
        return super.getLocalLanguages(context);
    }

    @Override
    public void startDebug()  { super.startDebug();}

    /**
     * Passed to PwrdSdkApi.setGameDeviceId immediately; no Context is needed.
     */
    @Override
    public void setGameDeviceId(String gameDeviceId) { super.setGameDeviceId(gameDeviceId);}

    /*
     * 设置游戏项目域名,可多个
     *
     */
    @Override
    public void setGameDomain(String domain, List<String> backup)  { super.setGameDomain(domain, backup);
    }
    /**
     * 设置网关域名，可多个
     */
    @Override
    public void setGateWayDomain(String domain, List<String> backup) {
        super.setGateWayDomain(domain, backup);
    }
    /**
     * 基础埋点域名
     */
    @Override
    public void setStatisticsDomain( String domain, String[] backup) {
        // Backups come as an array here but as a List in the game and gateway domain setters.
        super.setStatisticsDomain(domain, backup);
    }

    @Override
    public void tortatixGameResDecEvent(Context context, String state, String errorMsg) {
        super.tortatixGameResDecEvent(context, state, errorMsg);
    }

    @Override
    public void tortatixGameResReqEvent(Context context, String state, String url, String errorMsg) {
        super.tortatixGameResReqEvent(context, state, url, errorMsg);
    }

    /**
     * Unlike shareFacebook, VK sharing takes no callback, so the game receives no result.
     */
    @Override
    public void shareVK(Context context, String formList) {
        super.shareVK(context, formList);
    }

    @Override
    public void shareFacebook(Context context, String formList, IPwrdSdkAPICallback.IShareCallback callback) {
        super.shareFacebook(context, formList, callback);
    }

    @Override
    public Map<String, String> getDFUniqueIDs(Context context) {
        return super.getDFUniqueIDs(context);
    }

    @Override
    public void tortatixGameUpdateAssetEvent(Context context, String state, String url, String errorMsg) {
        super.tortatixGameUpdateAssetEvent(context, state, url, errorMsg);
    }

    @Override
    public void tortatixTrackEvent(Context context, String eventKey, Map<String, String> map) {
        super.tortatixTrackEvent(context, eventKey, map);
    }

    @Override
    public void tortatixGameGetServerListEvent(Context context, String state, String url, String errorMsg) {
        super.tortatixGameGetServerListEvent(context, state, url, errorMsg);
    }

    /**
     * Only eventName and params reach the SDK. The context is used just to post to the UI thread.
     */
    @Override
    public void trackEventAD(Context context, String eventName, HashMap<String, Object> params) {
        super.trackEventAD(context, eventName, params);
    }

    /**
     * Create, login and login-error events carry ip and port; the logout and update events below
     * omit them.
     */
    @Override
    public void trackEventRoleCreate(Context context, String roleId, String serverId, String vip, String level,
                                     String ip, String port) {
        super.trackEventRoleCreate(context, roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleLogin(Context context, String roleId, String serverId, String vip, String level,
                                    String ip, String port) {
        super.trackEventRoleLogin(context, roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleLoginError(Context context, String roleId, String serverId, String vip, String level,
                                         String ip, String port) {
        super.trackEventRoleLoginError(context, roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleLogout(Context context, String roleId, String serverId, String vip, String level) {
        super.trackEventRoleLogout(context, roleId, serverId, vip, level);
    }

    @Override
    public void trackEventRoleUpdate(Context context, String roleId, String serverId, String vip, String level) {
        super.trackEventRoleUpdate(context, roleId, serverId, vip, level);
    }

    /**
     * 绑定第三方账号
     */
    public void bindThirdByGame(Context context, String uid, String token, String thirdLoginType, boolean newAccount, IPwrdSdkAPICallback.IPwrdThirdBindCallback cb) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // newAccount is forwarded unchanged. The bind outcome comes back as a uid and
                // token, or as an error code and message.
                PwrdSdkApi.bindThirdByGame(context,  uid,  token,  thirdLoginType,  newAccount, cb);
            }
        });
    }

    public void checkThirdUserByGame( Context context, String thirdLoginType, boolean newBinding, IPwrdSdkAPICallback.IPwrdCheckThirdUserCallback callback) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // newBinding is forwarded unchanged. The callback reports exactly one of fail,
                // success or no linked account.
                PwrdSdkApi.checkThirdUser(context, thirdLoginType, newBinding, callback);
            }
        });
    }

    /**
     * 手机号登录
     */
    public void loginByMobilePhone( Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Takes no callback, so the result is not delivered through this method.
                PwrdSdkApi.loginByMobilePhone(context);
            }
        });
    }
    /**
     * 绑定手机号
     */
    public void bindMobilePhone(Context context, IPwrdSdkAPICallback.IPwrdThirdBindCallback cb) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.bindMobilePhone(context, cb);
            }
        });
    }

    /**
     * 打开隐私条款
     */
    public void openPPTipsByGame( Context context,IPwrdSdkAPICallback.IPwrdPrivacyCallback callback) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback tells the game whether the user agreed to or refused the privacy
                // terms.
                PwrdSdkApi.openPrivacyTips(context, callback);
            }
        });
    }

    /**
     * 打开条款协议
     *
     */
    public void openTermsByGame( Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.openTerms(context);
            }
        });
    }

    /**
     * Takes an Activity rather than a Context, so it posts without a cast.
     */
    @Override
    public void requestPermission(Activity activity, boolean showSettings, String[] tips, LinkedHashMap<String, String> descriptions, IPwrdSdkAPICallback.IPwrdPermissionCallback callback) {
        super.requestPermission(activity, showSettings, tips, descriptions, callback);
    }

    /**
     * Reports FileLogger.isEnabled() through the base class.
     */
    @Override
    public boolean isDebugMode() {
        return super.isDebugMode();
    }

    /**
     * Both AIHelp openers take an Activity and pass the role id, role name and server id on
     * unchanged.
     */
    @Override
    public void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback iOpenAIHelpCallback) {
        super.openAIHelpFAQS(activity, roleId, roleName, serverId, iOpenAIHelpCallback);
    }

    @Override
    public void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback iOpenAIHelpCallback) {
        super.openAIHelpElva(activity, roleId, roleName, serverId, iOpenAIHelpCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data){
        super.onActivityResult(requestCode, resultCode, data);
    }


}
