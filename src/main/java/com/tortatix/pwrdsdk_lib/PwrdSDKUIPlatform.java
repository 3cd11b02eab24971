/*
 * A final singleton subclass of PwrdSDKPlatform that gives the game its SDK entry points, most of
 * which pass their arguments unchanged to the parent. loginByPwrdView and userCenterByPwrdView
 * instead open SDK views through PwrdSdkApi on the UI thread of the Activity passed in.
 * gameAddCash calls the parent with one extra trailing argument. logout records a UI logout method
 * in the shared PwrdSessionState singleton before it calls the parent, so the parent's logout path
 * can read that marker.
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
 * Because the class is final and its only constructor is private, the one instance built by
 * SingletonHolder is the only instance there can be.
 */
public final class PwrdSDKUIPlatform extends PwrdSDKPlatform {

    private PwrdSDKUIPlatform() {
        super();
    }

    /**
     * The JVM initializes this nested class only when getInstance first reads instance, and it
     * does so once, so the object is built lazily without any explicit locking.
     */
    private static class SingletonHolder {
        private static PwrdSDKUIPlatform instance = new PwrdSDKUIPlatform();
    }

    /**
     * Each call returns the same object, created on first use through the holder class.
     */
    public static PwrdSDKUIPlatform getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException before anything is
     * scheduled. runOnUiThread runs the Runnable at once when called on the UI thread; otherwise
     * it posts it, so this method can return before the login view is shown.
     */
    public void loginByPwrdView(final Context context) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.showLoginView(context);
            }
        });
    }

    /**
     * The same Activity cast and UI-thread posting apply as in loginByPwrdView. The callback is
     * passed to PwrdSdkApi.openUserCenter as it is, so the result reaches the caller only through
     * that callback and never through a return value.
     */
    public void userCenterByPwrdView(final Context context, final IPwrdSdkAPICallback.IPwrdOpenUserCenterCallback callback) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.openUserCenter(context, callback);
            }
        });
    }

    /**
     * 初始化
     */
    @Override
    public void initPwrd(Activity activity, IPwrdSdkAPICallback.IPwrdInitCallback initCallback, IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback, IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback) {
        // All three callbacks go to the parent in the order received; this override adds no work
        // of its own.
        super.initPwrd(activity, initCallback, loginCallback, logoutCallback);
    }

    /**
     * 游戏内充值
     */
    public void gameAddCash(Context context, String productId, String gameOrderId, String gameRoleId, String gameServerId, String gamePaySuccessUrl, String gameExtraInfo, IPwrdSdkAPICallback.IPwrdPayCallback callback) {
        // The seven game arguments and the callback pass through in the same order, with true
        // added as a final argument, so callers of this class cannot choose that flag.
        super.gameAddCash(context, productId, gameOrderId, gameRoleId, gameServerId, gamePaySuccessUrl, gameExtraInfo, callback, true);
    }

    /**
     * 游戏内查询商品列表
     */
    @Override
    public void getProductList(final Context context, ArrayList<String> cateList, IPwrdSdkAPICallback.IPwrdGetProductsCallback callback) {
        super.getProductList(context, cateList, callback);
    }

    /**
     * 退出登录
     */
    @Override
    public void logout(final Context context) {
        //标记为通过界面登出
        PwrdSessionState.getInstance().setLogoutMethod(LOGOUT_METHOD.UI_LOGOUT);
        // The session logout method has already been overwritten with "ui_logout" before the parent
        // logout runs, so code reached from super.logout sees the marker; the value is not
        // restored here and stays until the next setLogoutMethod.
        super.logout(context);
    }

    /**
     * 游戏内打开AI HELP FAQS
     */
    @Override
    public void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        // The role and server identifiers pass through unchanged, and any result comes back only
        // through the callback.
        super.openAIHelpFAQS(activity, roleId, roleName, serverId, callback);
    }

    /**
     * 游戏内打开AI HELP CHAT
     */
    @Override
    public void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        super.openAIHelpElva(activity, roleId, roleName, serverId, callback);
    }

    /**
     * 游戏内切换账号
     */
    @Override
    public void uiSwitchAccount(Context context) {
        // Unlike logout, this does not write a logout method into PwrdSessionState before it calls
        // the parent.
        super.uiSwitchAccount(context);
    }


    /**
     * 获取本地语言列表
     */
    @Override
    public List<Locale> getLocalLanguages(Context context) {
        // Returns the list that the parent produces, with no filtering or copying here.
        return super.getLocalLanguages(context);
    }

    /**
     * 设置语言
     */
    @Override
    public void setLanguage(Context context, Locale lang) {
        super.setLanguage(context, lang);
    }

    /**
     * 注册推送
     */
    @Override
    public void registerPwrdPush(Context context, String roleId, String serverId) {
        super.registerPwrdPush(context, roleId, serverId);
    }

    /**
     * 权限申请
     */
    @Override
    public void requestPermission(Activity activity, boolean showSettings, String[] tips, LinkedHashMap<String, String> descriptions, IPwrdSdkAPICallback.IPwrdPermissionCallback pwrdPermissionCallback) {
        // The parent receives the same LinkedHashMap reference, so the entries keep the order in
        // which they were inserted.
        super.requestPermission(activity, showSettings, tips, descriptions, pwrdPermissionCallback);
    }


    /**
     * 广告打点接口
     */
    @Override
    public void trackEventAD(Context context, String eventName, HashMap<String, Object> params) {
        // The event name and the params map are handed to the parent as they are.
        super.trackEventAD(context, eventName, params);
    }

    /**
     * 设置设备id
     */
    @Override
    public void setGameDeviceId(String gameDeviceId) {
        super.setGameDeviceId(gameDeviceId);
    }

    /**
     * 获取设备id
     */
    @Override
    public Map<String, String> getDFUniqueIDs(Context context) {
        // Returns the parent's map directly.
        return super.getDFUniqueIDs(context);
    }


    @Override
    public void setCheckTheme(boolean isCheck) {
        super.setCheckTheme(isCheck);
    }

    /**
     * 获取用户信息
     */
    @Override
    public UserInfo getUserInfo(Context context) {
        return super.getUserInfo(context);
    }

    @Override
    public void setGameDomain(String gameDomain, List<String> hostList) {
        // The domain and the host list pass through unchanged; setGateWayDomain and
        // setStatisticsDomain below follow the same pattern.
        super.setGameDomain(gameDomain, hostList);
    }

    @Override
    public void setGateWayDomain(String gatewayDomain, List<String> domains) {
        super.setGateWayDomain(gatewayDomain, domains);
    }

    /**
     * Forwards the client log domain and the logx domains unchanged to the parent.
     */
    @Override
    public void setStatisticsDomain(String clientLogDomain, String[] logxDomains) {
        super.setStatisticsDomain(clientLogDomain, logxDomains);
    }

    /**
     * 打点接口
     */
    @Override
    public void tortatixTrackEvent(Context context, String eventKey, Map<String, String> params) {
        // A generic tracking call: the event key and the string map go to the parent unchanged.
        super.tortatixTrackEvent(context, eventKey, params);
    }


    /**
     * 打点：上报更新游戏资产信息
     */
    @Override
    public void tortatixGameUpdateAssetEvent(Context context, String state, String url, String errorMsg) {
        // The asset-update, resource-request and server-list reports share one shape of state, url
        // and errorMsg, while the resource-decompress report below has no url.
        super.tortatixGameUpdateAssetEvent(context, state, url, errorMsg);
    }

    /**
     * 打点：上报资源文件请求流程Event
     */
    @Override
    public void tortatixGameResReqEvent(Context context, String state, String url, String errorMsg) {
        super.tortatixGameResReqEvent(context, state, url, errorMsg);
    }

    /**
     * 打点：上报游戏获取服务器列表event
     */
    @Override
    public void tortatixGameGetServerListEvent(Context context, String state, String url, String errorMsg) {
        super.tortatixGameGetServerListEvent(context, state, url, errorMsg);
    }

    /**
     * 打点：上报资源文件解压流程Event
     */
    @Override
    public void tortatixGameResDecEvent(Context context, String state, String errorMsg) {
        super.tortatixGameResDecEvent(context, state, errorMsg);
    }

    @Override
    public void trackEventRoleCreate(Context context, String roleId, String serverId, String vip, String level, String ip,
                                     String port) {
        // The create, login and login-error role events carry the server ip and port; the logout
        // and update events take only role, server, vip and level.
        super.trackEventRoleCreate(context, roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleLogin(Context context, String roleId, String serverId, String vip, String level, String ip,
                                    String port) {
        super.trackEventRoleLogin(context, roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleLoginError(Context context, String roleId, String serverId, String vip, String level, String ip,
                                         String port) {
        super.trackEventRoleLoginError(context, roleId, serverId, vip, level, ip, port);
    }

    @Override
    public void trackEventRoleLogout(Context context, String roleId, String serverId, String vip,
                                     String level) {
        super.trackEventRoleLogout(context, roleId, serverId, vip, level);
    }

    @Override
    public void trackEventRoleUpdate(Context context, String roleId, String serverId, String vip,
                                     String level) {
        super.trackEventRoleUpdate(context, roleId, serverId, vip, level);
    }

    /**
     * The window position is forwarded unchanged to the parent.
     */
    @Override
    public void playAdByPwrd(Context context, int windowParamsX, int windowParamsY) {
        super.playAdByPwrd(context, windowParamsX, windowParamsY);
    }

    /**
     * 设置导航栏是否显示
     */
    @Override
    public void setNavigationBarVisibility(boolean visibility) {
        super.setNavigationBarVisibility(visibility);
    }

    @Override
    public void shareFacebook(Context context, String media, IPwrdSdkAPICallback.IShareCallback shareCallback) {
        // Facebook sharing reports through shareCallback, while shareVK takes no callback.
        super.shareFacebook(context, media, shareCallback);
    }

    @Override
    public void shareVK(Context context, String media) {
        super.shareVK(context, media);
    }

    @Override
    public void onResume(Context context) {
        // These lifecycle hooks only forward to the parent, and they take effect only when the
        // host code calls them from its own lifecycle.
        super.onResume(context);
    }

    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The data argument may be null, as the annotation allows, and it is passed through
        // without any check.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
    }


    @Override
    public void onDestroy(Context context) {
        super.onDestroy(context);
    }

    @Override
    public void startDebug() {
        // Debug state is held entirely in the parent; startDebug and isDebugMode only forward to
        // it.
        super.startDebug();
    }

    @Override
    public boolean isDebugMode() {
        return super.isDebugMode();
    }
}
