/*
 * Holds the string constants used by the game-facing API, plus the methods that hand each request
 * to PwrdSdkApi. Most requests are posted with Activity.runOnUiThread after the Context is cast to
 * Activity. Setters, getters and lifecycle calls run on the caller's thread. The constructor is
 * package-private and most methods are protected, so code outside the package reaches them through
 * PwrdSDKGamePlatform; logout and onPause are the only public methods.
 */
package com.tortatix.pwrdsdk_lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.tortatix.pwrdsdk_base.util.FileLogger;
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
public class PwrdSDKPlatform {

    /**
     * Package-private, so only classes in this package can subclass or create it.
     */
    PwrdSDKPlatform() {
    }

    public static final class ID {
        public static final String UD_ID = "udid";
        public static final String ND_ID = "ndid";
        public static final String AD_ID = "adid";
        public static final String AF_ID = "af_id";

    }

    /**
     * Two-letter ISO 639-1 codes, the language part of a Locale. setLanguage itself takes a
     * Locale, for example new Locale(Languages.JA).
     */
    public static final class Languages {
        public static final String JA = "ja";// 日语
        public static final String KO = "ko";// 韩语
        public static final String RU = "ru";// 俄语
        public static final String TH = "th";// 泰语
        public static final String AR = "ar";// 阿拉伯
        public static final String EN = "en";// 英语
        public static final String PL = "pl";// 波兰语
        public static final String FR = "fr";// 法语
        public static final String ES = "es";// 西班牙语
        public static final String VI = "vi";// 越南语
        public static final String IT = "it";// 意大利
        public static final String DE = "de";// 德语
        public static final String TR = "tr";// 土耳其语
        public static final String NL = "nl";// 荷兰语
        public static final String MS = "ms";// 马来西亚
        public static final String PT = "pt";// 葡萄牙语
    }

    public static final class TYPE {
        public static final String GUEST= "ge";
        public static final String THIRD = "third";
    }

    /**
     * GOOGLEPLAY and GOOGLE hold different values, "gp" and "google", so they are not
     * interchangeable.
     */
    public static final class THIRD_TYPE {
        public static final String FACEBOOK = "fb";          //facebook
        public static final String VK = "vk";      //vk
        public static final String GOOGLEPLAY = "gp";    //google play
        public static final String GOOGLE = "google";    //google
        public static final String PHONE = "phone";        //phone

    }

    /**
     * Reasons stored by setLogoutMethod before a logout; the game logout path sets GAME_LOGOUT.
     */
    public static final class LOGOUT_METHOD {
        public static final String GAME_LOGOUT = "game_logout";   //游戏调用登出
        public static final String UI_LOGOUT = "ui_logout";       //游戏中UI点击退出登陆
        public static final String UI_SWITCH = "ui_switch";       //游戏中UI点击切换账号
        public static final String DELETE_USER = "delete_user";   //账号注销
        public static final String NEW_GUEST = "new_guest";       //创建新游客
    }

    public static final class RecorderState {
        public static final String Begin = "begin";
        public static final String Success = "success";
        public static final String Error = "error";
    }

    public static final class LOGIN_METHOD {
        /**
         * 游客登录
         */
        public static final String GUEST = "guest";
        /**
         * 第三方登录
         */
        public static final String THIRD = "third";
        /**
         * 手机号登录
         */
        public static final String PHONE = "phone";
        /**
         * 客户端一键登录
         */
        public static final String TOKEN = "token";
    }

    /**
     * Casts context to Activity, so a non-Activity Context throws ClassCastException on the
     * caller's thread before anything is posted.
     */
    protected void playAdByPwrd(Context context,int windowParamsX, int windowParamsY) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.playAdVideo(context, windowParamsX, windowParamsY);
            }
        });
    }

    /**
     * link is handed over as given, and the share result reaches the game through iShareCallback.
     */
    protected void shareFacebook(Context context, String link, IPwrdSdkAPICallback.IShareCallback iShareCallback) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.shareFacebook(context, link, iShareCallback);
            }
        });
    }

    /**
     * VK sharing has no callback parameter, so no result reaches the caller.
     */
    protected void shareVK(Context context, String link) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.shareVK(context, link);
            }
        });
    }

    /**
     * Takes an Activity, so it posts without the cast that the Context-based methods need.
     */
    protected void openAIHelpFAQS(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.openAIHelpFAQs(activity, roleId, roleName, serverId, callback);
            }
        });
    }

    protected void openAIHelpElva(Activity activity, String roleId, String roleName, String serverId, IPwrdSdkAPICallback.IOpenAIHelpCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.openAIHelpElva(activity, roleId, roleName, serverId, callback);
            }
        });
    }

    /**
     * The Locale is passed through unchanged, for example Locale.JAPANESE for Languages.JA.
     */
    protected void setLanguage(Context context, Locale language) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.setLanguage( context, language);
            }
        });
    }

    /**
     * roleid and serverid go to registerPush unchanged, and no callback reports the outcome.
     */
    protected void registerPwrdPush(Context context, String roleid, String serverid) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.registerPush(context, roleid, serverid);
            }
        });
    }

    /**
     * context only supplies the Activity to post on. PwrdSdkApi.recordEvent receives just the
     * event name and params.
     */
    protected void trackEventAD(Context context, String eventName, HashMap<String, Object> params) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PwrdSdkApi.recordEvent( eventName, params);
            }
        });
    }

    /**
     * Unlike trackEventAD, this passes context on and takes a String-valued map.
     */
    protected void tortatixTrackEvent(Context context, String eventKey, Map<String, String> params) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                PwrdSdkApi.trackEvent( context, eventKey, params);
            }
        });
    }

    /**
     * The game-event trackers below post state, url and errorMsg unchanged; the resource-decode
     * one has no url.
     */
    protected void tortatixGameGetServerListEvent(Context context, String state, String url, String errorMsg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackGameServerList(
                        context, state, url, errorMsg);
            }
        });
    }

    protected void tortatixGameResDecEvent(Context context, String state, String errorMsg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackGameResDecode(context, state, errorMsg);
            }

        });

    }
    /**
     * 检查更新事件
     */
    protected void tortatixGameUpdateAssetEvent(Context context, String state, String url, String errorMsg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackGameUpdateAsset(context, state, url, errorMsg);
            }
        });
    }

    protected void tortatixGameResReqEvent(Context context, String state, String url, String errorMsg) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackGameResRequest(context, state, url, errorMsg);
            }
        });
    }

    /**
     * descriptions is a LinkedHashMap, so the permissions keep their insertion order when passed on.
     */
    protected void requestPermission(Activity activity, boolean showSettings, String[] tips, LinkedHashMap<String, String> descriptions, final IPwrdSdkAPICallback.IPwrdPermissionCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // showSettings, tips and descriptions go to PwrdSdkApi.requestPermissions as
                // given. Results return through the three-list permission callback.
                PwrdSdkApi.requestPermissions(activity, showSettings, tips, descriptions, callback);
            }
        });
    }

    /**
     * Reads the FileLogger flag directly rather than going through PwrdSdkApi.
     */
    protected boolean isDebugMode() {
        return FileLogger.isEnabled();
    }

    /**
     * Sets no logout reason itself; PwrdSDKGamePlatform.logout records GAME_LOGOUT before calling
     * this.
     */
    public void logout(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.logout(context);
            }
        });
    }
    /**
     * The only public lifecycle method. It and the other lifecycle hooks run synchronously on the
     * caller's thread.
     */
    public void onPause(Context context) {
        PwrdSdkApi.onPause(context);
    }
    protected void onResume(Context context) {
        PwrdSdkApi.onResume(context);
    }
    protected void onDestroy(Context context) {
        PwrdSdkApi.destroySdk(context);
    }
    /**
     * A restart is reported to PwrdSdkApi as a launch through trackLaunch.
     */
    protected void onRestart(Context context) {
        PwrdSdkApi.trackLaunch(context);
    }

    /**
     * The main domain and the backup array are passed to setDfgaDomainConfig.
     */
    protected void setStatisticsDomain(String clientLogDomain, String[] logxDomains) {
        PwrdSdkApi.setDfgaDomainConfig(clientLogDomain,logxDomains);
    }

    /**
     * Nothing in this class turns logging back off.
     */
    protected void startDebug() {
        PwrdSdkApi.enableLog();
    }

    /**
     * Returned synchronously without a cast, so any Context works.
     */
    protected List<Locale> getLocalLanguages(Context context) {
        return PwrdSdkApi.getLocalLanguages(context);
    }

    /**
     * Returns the map from getDeviceUniqueIds synchronously, without a cast.
     */
    protected Map<String, String> getDFUniqueIDs(Context context) {
        return PwrdSdkApi.getDeviceUniqueIds(context);
    }

    /**
     * Needs no Context and runs on the caller's thread.
     */
    protected void setGameDeviceId(String gameDeviceId) {
        PwrdSdkApi.setGameDeviceId(gameDeviceId);

    }

    /**
     * gameMainDomain and the assist list go to setGameDomains together in one call.
     */
    protected void setGameDomain(String gameMainDomain, List<String> gameAssistDomains) {
        PwrdSdkApi.setGameDomains(gameMainDomain, gameAssistDomains);
    }

    protected void setGateWayDomain(String gatewayDomain, List<String> gatewayAssistDomains) {
        PwrdSdkApi.setGateWayDomain(gatewayDomain, gatewayAssistDomains);
    }

    /**
     * Role update and logout tracking take vip and level but no ip or port, unlike create and
     * login.
     */
    protected void trackEventRoleUpdate( Context context,String roleId, String serverId, String vip, String level) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackRoleUpdate( context, roleId,  serverId,  vip,  level);
            }
        });
    }

    protected void trackEventRoleCreate(Context context, String roleId, String serverId, String vip, String level, String ip, String port) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackRoleCreate(  context, roleId,  serverId,  vip,  level,  ip,  port);
            }
        });
    }

    protected void trackEventRoleLogin(Context context, String roleId, String serverId, String vip, String level, String ip, String port) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackRoleLogin( context,  roleId,  serverId, vip, level,  ip,  port);
            }
        });
    }

    protected void trackEventRoleLoginError(Context context, String roleId, String serverId, String vip, String level, String ip, String port) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackRoleLoginError( context,  roleId,  serverId, vip, level,  ip,  port);
            }
        });
    }

    protected void trackEventRoleLogout(Context context, String roleId, String serverId, String vip, String level) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.trackRoleLogout( context,  roleId,  serverId, vip, level);
            }
        });
    }

    /**
     * Every argument, isUI included, reaches PwrdSdkApi.addCash unchanged. The outcome returns
     * through payCallback as success, as failure with a code and message, or as cancel.
     */
    protected void gameAddCash(Context context,String productId, String gameOrderId, String gameRoleId, String gameServerId, String gamePaySuccessUrl, String gameExtraInfo, IPwrdSdkAPICallback.IPwrdPayCallback payCallback, boolean isUI) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.addCash(context, productId, gameOrderId, gameRoleId, gameServerId, gamePaySuccessUrl, gameExtraInfo, payCallback,isUI);
            }
        });
    }

    /**
     * productIds must be an ArrayList, not just any List. Results come back through the callback.
     */
    protected void getProductList(Context context, ArrayList<String> productIds, IPwrdSdkAPICallback.IPwrdGetProductsCallback callback) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.getProducts(context, productIds, callback);
            }
        });
    }

    /**
     * Not overridden in PwrdSDKGamePlatform, so code outside this package cannot call it through
     * the game singleton.
     */
    protected void  uiSwitchAccount(Context context) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.switchAccount(context);
            }
        });
    }

    /**
     * Synchronous: returns whatever PwrdSdkApi.getUserInfo gives, with no cast and no posting.
     */
    protected UserInfo getUserInfo(Context context) {
        return PwrdSdkApi.getUserInfo(context);
    }

    /**
     * Posts on the given Activity and passes it, with all three callbacks, to PwrdSdkApi.init. The
     * call returns before init runs unless the caller is already on the UI thread.
     */
    protected void initPwrd(Activity activity, final IPwrdSdkAPICallback.IPwrdInitCallback iPwrdInitCallback, final IPwrdSdkAPICallback.IPwrdLoginCallback iPwrdLoginCallback, final IPwrdSdkAPICallback.IPwrdLogoutCallback iPwrdLogoutCallback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PwrdSdkApi.init(activity,iPwrdInitCallback,iPwrdLoginCallback, iPwrdLogoutCallback);
            }
        });
    }

    /**
     * Applied immediately on the caller's thread.
     */
    protected void setCheckTheme(boolean isCheck) {
        PwrdSdkApi.setThemeCheckEnabled(isCheck);
    }

    /**
     * For example, setNavigationBarVisibility(true) calls setImmersiveModeDisabled(true), and
     * false passes false.
     */
    protected void setNavigationBarVisibility(boolean visibility) {
        // The visibility flag is passed on as SystemBarUtil's disabled switch.
        PwrdSdkApi.setImmersiveModeDisabled(visibility);
    }

    /**
     * All three values go to PwrdSdkApi.onActivityResult synchronously; data may be null, as
     * annotated.
     */
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        PwrdSdkApi.onActivityResult(requestCode, resultCode, data);
    }


}
