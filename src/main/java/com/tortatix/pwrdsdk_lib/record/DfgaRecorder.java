/*
 * Sends analytics events for the SDK down two separate pipelines, and every recorder method picks
 * exactly one of them. The first pipeline runs through trackEvent, which adds an integer
 * versionCode taken from the application-wide context and hands the Object-valued map to
 * AdvertiseRecorder. The second pipeline runs through uploadEvent, which adds the versionCode as a
 * String taken from the caller's context and uploads the String-valued map to DfgaPlatform under
 * task id 4. init configures DfgaPlatform with that same task id 4, and uploadNetError reports
 * network failures to DfgaPlatform. No state is kept in this class; all of it lives in the
 * singletons it calls.
 */
package com.tortatix.pwrdsdk_lib.record;

import android.app.Activity;
import android.content.Context;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.pwrdsdk_ad.AdvertiseRecorder;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stateless static facade. Each public method builds a small parameter map and forwards it, so an
 * event name or parameter key written here is exactly what the backend receives. Renaming a
 * literal therefore changes the reported event.
 */
public class DfgaRecorder {

    public static void recordOpen() {
        // The capacity is 2 because the map ends up holding two entries: the "open" flag and the
        // versionCode that trackEvent appends.
        HashMap<String, Object> params = new HashMap<>(2);
        final String EVENT_KEY_OPEN = "open";
        // The event name is also used as a parameter key with the value 1. Each event sent through
        // AdvertiseRecorder in this form carries its own name as a count flag.
        params.put(EVENT_KEY_OPEN, 1);
        trackEvent(EVENT_KEY_OPEN, params);
    }

    public static void init(Activity activity) {
        // Builds the DFGA configuration with a task id of 4, which is the id uploadEvent and
        // uploadNetError later pass. The appId comes from the string resource "appId" through
        // Integer.parseInt, so a missing or non-numeric value throws NumberFormatException before
        // initialization. The channel id is fixed at 0, and debug mode follows the FileLogger
        // switch.
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(4)
                .setAppId(Integer.parseInt(ResourceUtils.getString(activity, "appId")))
                .setChannelId(0)
                .setTaskVersion("1.4.0")
                .setAccessType(AccessType.OVERSEA)
                .setAdId(AccountUtils.getAdId(activity))
                .setAfId(AccountUtils.getAfId(activity))
                .setDebugMode(FileLogger.isEnabled());

        // Domains from the game config override the defaults when present
        GameDomainConfig.DfgaDomainConfig dfgaDomainConfig = PwrdSessionState.getInstance().getGameDomainConfig().getDfgaDomainConfig();
        // Each domain is overridden independently. If the domain config is null, or one of its
        // getters returns null, the builder keeps whatever domain it already had for that field.
        if (dfgaDomainConfig != null) {
            if (dfgaDomainConfig.getClientLogDomain() != null) {
                builder.setClientLogDomain(dfgaDomainConfig.getClientLogDomain());
            }
            if (dfgaDomainConfig.getLogxDomain() != null) {
                builder.setLogxDomain(dfgaDomainConfig.getLogxDomain());
            }
        }

        // builder() produces the finished DfgaConfig. The Activity is passed both here and to the
        // resource and account lookups above.
        DfgaPlatform.getInstance().initAppInfo(activity, builder.builder());
    }

    public static void recordLogin(String uid) {
        // Capacity 3 covers uid, the Login flag and the versionCode added downstream. Through
        // trackEvent the map becomes {uid, Login=1, versionCode}.
        HashMap<String, Object> params = new HashMap<>(3);
        final String EVENT_KEY_LOGIN = "Login";
        params.put("uid", uid);
        params.put(EVENT_KEY_LOGIN, 1);
        trackEvent(EVENT_KEY_LOGIN, params);
    }

    /**
     * Sends "New_Login" through the AdvertiseRecorder pipeline with a New_Login=1 flag and an
     * integer versionCode. The Context overload further down sends the same event name to
     * DfgaPlatform instead, with only uid and a String versionCode, so picking an overload also
     * picks the destination.
     */
    public static void recordNewLogin(String uid) {
        HashMap<String, Object> params = new HashMap<>(3);
        final String EVENT_KEY_NEW_LOGIN = "New_Login";
        params.put("uid", uid);
        params.put(EVENT_KEY_NEW_LOGIN, 1);
        trackEvent(EVENT_KEY_NEW_LOGIN, params);
    }

    /**
     * Unlike open, Login and New_Login, no count flag is added here. The map carries only uid,
     * roleid and serverid, plus the versionCode from trackEvent.
     */
    public static void recordFirstPay(String uid, String roleid, String serverid) {
        HashMap<String, Object> params = new HashMap<>(4);
        final String EVENT_KEY_FIRST_PAY = "First_pay";
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        trackEvent(EVENT_KEY_FIRST_PAY, params);
    }

    /**
     * Goes straight to AdvertiseRecorder.trackPurchase and skips trackEvent, so this map never
     * receives a versionCode. The two tokens are passed through untouched as separate arguments.
     */
    public static void recordPurchase(String uid, String roleid, String serverid, String eventToken, String afToken) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        AdvertiseRecorder.getInstance().trackPurchase(eventToken, afToken, params);
    }

    /**
     * Same shape as recordPurchase, but it calls trackAfPurchase. Both skip trackEvent, so no
     * versionCode is added.
     */
    public static void recordAfPurchase(String uid, String roleid, String serverid, String eventToken, String afToken) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        AdvertiseRecorder.getInstance().trackAfPurchase(eventToken, afToken, params);
    }

    /**
     * A caller's non-null map is modified in place, because trackEvent writes versionCode into it.
     * A caller-supplied versionCode key is overwritten.
     */
    public static void recordAdEvent(String event, HashMap<String, Object> params) {
        trackEvent(event, params);
    }

    /**
     * Identical routing to recordAdEvent. The two names differ only at the call site, so a caller
     * may pass null params and still get a map holding just the versionCode.
     */
    public static void recordGameEvent(String event, HashMap<String, Object> params) {
        trackEvent(event, params);
    }

    private static void trackEvent(String eventKey, HashMap<String, Object> params) {
        // A null map is replaced with a fresh one, so the put below always has a target. For
        // example, recordAdEvent("x", null) sends {versionCode=<int>}.
        if (params == null) {
            params = new HashMap<>(1);
        }
        // The version is read through AppContextHolder rather than a passed-in Context, so it
        // works from callers that have no Context. It is stored as its native integer type, unlike
        // the String form used by the DfgaPlatform path.
        params.put("versionCode", DeviceInfoUtils.getAppVersionCode(AppContextHolder.getContext()));
        // The single hand-off point to AdvertiseRecorder for named events. Any parameter that must
        // go on every such event belongs in this method.
        AdvertiseRecorder.getInstance().trackEvent(eventKey, params);
    }

    /**
     * Uses an empty error code. For example, uploadNetError(ctx, d, u, map) reaches the private
     * method with errorCode "" and the caller's map, which then gains a versionCode entry.
     */
    public static void uploadNetError(Context context, String domain, String url, Map<String, String> params) {
        uploadNetError(context, domain, url, "", params);
    }

    /**
     * The cast chooses the Map overload above, so the path is three arguments, then four with null
     * params, then five with "" and null, and the private method supplies an empty map.
     */
    public static void uploadNetError(Context context, String domain, String url) {
        uploadNetError(context, domain, url, (Map<String, String>) null);
    }

    private static void uploadNetError(Context context, String domain, String url, String errorCode, Map<String, String> params) {
        // This guard is what lets the three-argument overload pass null. Without it the put below
        // would throw NullPointerException.
        if (params == null) {
            params = new HashMap<>(1);
        }
        // The version is converted to a String because this map is typed Map<String, String>. It
        // is read from the Context argument, not from AppContextHolder.
        params.put("versionCode", String.valueOf(DeviceInfoUtils.getAppVersionCode(context)));
        // The logged map already includes versionCode, so the debug line shows exactly what is
        // uploaded.
        FileLogger.debug("RecorderForBase--- eventKey : uploadNetError, params :" + params);
        // The task id 4 matches setTaskId(4) in init. The two trailing literals "retrofit" and
        // "2.4.0" are fixed strings sent with every network-error report; no caller supplies them.
        DfgaPlatform.getInstance().uploadNetError(context, 4, domain, url, errorCode, "retrofit", "2.4.0", params);
    }

    /**
     * Public entry point for an event with no parameters. It delegates to the private overload,
     * which allocates the map.
     */
    public static void recordEvent(Context context, String eventKey) {
        uploadEvent(context, eventKey);
    }

    private static void uploadEvent(Context context, String eventKey) {
        // A fresh mutable map is required because the three-argument uploadEvent writes
        // versionCode into whatever map it receives. Capacity 1 fits that single entry.
        uploadEvent(context, eventKey, new HashMap<String, String>(1));
    }

    /**
     * The caller's map is passed on directly, so it must be non-null and mutable, and it comes
     * back holding a versionCode entry. An immutable map would make the put in uploadEvent throw.
     */
    public static void recordEvent(Context context, String eventKey, Map<String, String> params) {
        uploadEvent(context, eventKey, params);
    }

    private static void uploadEvent(Context context, String eventKey, Map<String, String> params) {
        // This method has no null guard, unlike trackEvent and uploadNetError, so every caller in
        // this class builds its own map first. A caller-supplied versionCode is replaced.
        params.put("versionCode", String.valueOf(DeviceInfoUtils.getAppVersionCode(context)));
        // Debug-only trace showing the final event name and parameters. Output depends on
        // FileLogger being enabled.
        FileLogger.debug("tortatix event name: " + eventKey + ", params: " + params);
        // Every DFGA event from this class goes out under task id 4, the same id given to the
        // platform in init.
        DfgaPlatform.getInstance().uploadEvent(context, 4, eventKey, params);
    }

    /**
     * Uploads the given event with a single "result" parameter.
     */
    public static void recordResult(Context context, String eventKey, String result) {
        // Capacity 2 is one slot for "result" plus one for versionCode. For example,
        // recordResult(ctx, "e", "ok") uploads {result=ok, versionCode=<code>} as event "e".
        HashMap<String, String> params = new HashMap<>(2);
        params.put("result", result);
        uploadEvent(context, eventKey, params);
    }

    /**
     * eventKey : startSDK
     */
    public static void recordStartSdk(Context context) {
        // Parameterless events like this one, and the many like it below, take the two-argument
        // uploadEvent path, so the only parameter sent is versionCode.
        final String KEY_START_SDK = "startSDK";
        uploadEvent(context, KEY_START_SDK);
    }

    /**
     * eventKey : loginSDK
     */
    public static void recordLoginSdk(Context context, String uid) {
        final String KEY_LOGIN_SDK = "loginSDK";
        // Capacity 2 is uid plus versionCode. The result is {uid, versionCode} uploaded as
        // "loginSDK".
        HashMap<String, String> params = new HashMap<>(2);
        params.put("uid", uid);
        uploadEvent(context, KEY_LOGIN_SDK, params);
    }

    /**
     * eventKey : startGame
     */
    public static void recordStartGame(Context context) {
        final String KEY_START_GAME = "startGame";
        uploadEvent(context, KEY_START_GAME);
    }

    /**
     * eventKey : loginBegin
     */
    public static void recordLoginBegin(Context context) {
        final String KEY_LOGIN_BEGIN = "loginBegin";
        uploadEvent(context, KEY_LOGIN_BEGIN);
    }

    /**
     * eventKey: showLoginView
     */
    public static void recordShowLoginView(Context context) {
        final String KEY_SHOW_LOGIN_VIEW = "showLoginView";
        uploadEvent(context, KEY_SHOW_LOGIN_VIEW);
    }

    /**
     * eventKey: openPhoneLoginView
     */
    public static void recordOpenPhoneLoginView(Context context) {
        final String KEY_OPEN_PHONE_LOGIN_VIEW = "openPhoneLoginView";
        uploadEvent(context, KEY_OPEN_PHONE_LOGIN_VIEW);
    }

    /**
     * eventKey: clickAreaButtonOnPhoneLoginView
     */
    public static void recordClickAreaButtonOnPhoneLoginView(Context context) {
        // The events for the phone login view and the phone binding view each report one screen or
        // button press by name alone. They are told apart only by the string literal.
        final String CLICK_AREA_BUTTON_ON_PHONE_LOGIN_VIEW = "clickAreaButtonOnPhoneLoginView";
        uploadEvent(context, CLICK_AREA_BUTTON_ON_PHONE_LOGIN_VIEW);
    }

    /**
     * eventKey: clickSendButtonOnPhoneLoginView
     */
    public static void recordClickSendButtonOnPhoneLoginView(Context context) {
        final String CLICK_SEND_BUTTON_ON_PHONE_LOGIN_VIEW = "clickSendButtonOnPhoneLoginView";
        uploadEvent(context, CLICK_SEND_BUTTON_ON_PHONE_LOGIN_VIEW);
    }

    /**
     * eventKey: clickLoginButtonOnPhoneLoginView
     */
    public static void recordClickLoginButtonOnPhoneLoginView(Context context) {
        final String CLICK_LOGIN_BUTTON_ON_PHONE_LOGIN_VIEW = "clickLoginButtonOnPhoneLoginView";
        uploadEvent(context, CLICK_LOGIN_BUTTON_ON_PHONE_LOGIN_VIEW);
    }

    /**
     * eventKey: openPhoneBindingView
     */
    public static void recordOpenPhoneBindingView(Context context) {
        final String OPEN_PHONE_BINDING_VIEW = "openPhoneBindingView";
        uploadEvent(context, OPEN_PHONE_BINDING_VIEW);
    }

    /**
     * eventKey: clickAreaButtonOnPhoneBingingView
     */
    public static void recordClickAreaButtonOnPhoneBindingView(Context context) {
        // The uploaded name is this literal exactly as spelled. Changing any character would send
        // it as a different event from the one the backend has been receiving.
        final String CLICK_AREA_BUTTON_ON_PHONE_BINGING_VIEW = "clickAreaButtonOnPhoneBingingView";
        uploadEvent(context, CLICK_AREA_BUTTON_ON_PHONE_BINGING_VIEW);
    }

    /**
     * eventKey: clickSendButtonOnPhoneBindingView
     */
    public static void recordClickSendButtonOnPhoneBindingView(Context context) {
        final String CLICK_SEND_BUTTON_ON_PHONE_BINDING_VIEW = "clickSendButtonOnPhoneBindingView";
        uploadEvent(context, CLICK_SEND_BUTTON_ON_PHONE_BINDING_VIEW);
    }

    /**
     * eventKey: clickLoginButtonOnPhoneBindingView
     */
    public static void recordClickLoginButtonOnPhoneBindingView(Context context) {
        final String CLICK_LOGIN_BUTTON_ON_PHONE_BINDING_VIEW = "clickLoginButtonOnPhoneBindingView";
        uploadEvent(context, CLICK_LOGIN_BUTTON_ON_PHONE_BINDING_VIEW);
    }

    /**
     * eventKey: showFastLoginView
     */
    public static void recordShowFastLoginView(Context context) {
        final String SHOW_FAST_LOGIN_VIEW = "showFastLoginView";
        uploadEvent(context, SHOW_FAST_LOGIN_VIEW);
    }

    /**
     * eventKey: openFastLoginListView
     */
    public static void recordOpenFastLoginListView(Context context) {
        final String OPEN_FAST_LOGIN_LIST_VIEW = "openFastLoginListView";
        uploadEvent(context, OPEN_FAST_LOGIN_LIST_VIEW);
    }

    /**
     * eventKey: clickFastLoginButton
     */
    public static void recordClickFastLoginButton(Context context) {
        final String CLICK_FAST_LOGIN_BUTTON = "clickFastLoginButton";
        uploadEvent(context, CLICK_FAST_LOGIN_BUTTON);
    }

    /**
     * eventKey: clickFastOtherLoginButton
     */
    public static void recordClickFastOtherLoginButton(Context context) {
        final String CLICK_FAST_OTHER_LOGIN_BUTTON = "clickFastOtherLoginButton";
        uploadEvent(context, CLICK_FAST_OTHER_LOGIN_BUTTON);
    }

    /**
     * eventKey: clickDeleteTokenButton
     */
    public static void recordClickDeleteTokenButton(Context context) {
        final String CLICK_DELETE_TOKEN_BUTTON = "clickDeleteTokenButton";
        uploadEvent(context, CLICK_DELETE_TOKEN_BUTTON);
    }

    /**
     * eventKey: clickNewLoginButton
     */
    public static void recordClickNewLoginButton(Context context) {
        final String CLICK_NEW_LOGIN_BUTTON = "clickNewLoginButton";
        uploadEvent(context, CLICK_NEW_LOGIN_BUTTON);
    }

    /**
     * eventKey: showUserCenterView
     */
    public static void recordShowUserCenterView(Context context) {
        final String KEY_SHOW_USER_CENTER_VIEW = "showUserCenterView";
        uploadEvent(context, KEY_SHOW_USER_CENTER_VIEW);
    }

    /**
     * eventKey: clickChangeAccountButton
     */
    public static void recordClickChangeAccountButton(Context context) {
        final String CLICK_CHANGE_ACCOUNT_BUTTON = "clickChangeAccountButton";
        uploadEvent(context, CLICK_CHANGE_ACCOUNT_BUTTON);
    }

    /**
     * eventKey: clickBindAccountButton
     */
    public static void recordClickBindAccountButton(Context context) {
        final String CLICK_BIND_ACCOUNT_BUTTON = "clickBindAccountButton";
        uploadEvent(context, CLICK_BIND_ACCOUNT_BUTTON);
    }

    /**
     * eventKey: clickNewGuestButton
     */
    public static void recordClickNewGuestButton(Context context) {
        final String CLICK_NEW_GUEST_BUTTON = "clickNewGuestButton";
        uploadEvent(context, CLICK_NEW_GUEST_BUTTON);
    }

    /**
     * eventKey: clickDeviceButton
     */
    public static void recordClickDeviceButton(Context context) {
        final String CLICK_DEVICE_BUTTON = "clickDeviceButton";
        uploadEvent(context, CLICK_DEVICE_BUTTON);
    }

    /**
     * eventKey: openDeviceView
     */
    public static void recordOpenDeviceView(Context context) {
        final String OPEN_DEVICE_VIEW = "openDeviceView";
        uploadEvent(context, OPEN_DEVICE_VIEW);
    }

    /**
     * eventKey: clickTermsButton
     */
    public static void recordClickTermsButton(Context context) {
        final String CLICK_TERMS_BUTTON = "clickTermsButton";
        uploadEvent(context, CLICK_TERMS_BUTTON);
    }

    /**
     * eventKey: clickHelpButton
     */
    public static void recordClickHelpButton(Context context) {
        final String CLICK_HELP_BUTTON = "clickHelpButton";
        uploadEvent(context, CLICK_HELP_BUTTON);
    }

    /**
     * eventKey: showBindView
     */
    public static void recordShowBindView(Context context) {
        final String SHOW_BIND_VIEW = "showBindView";
        uploadEvent(context, SHOW_BIND_VIEW);
    }

    /**
     * eventKey: clickCancelButton
     */
    public static void recordClickCancelButton(Context context, String type, String uid) {
        final String CLICK_CANCEL_BUTTON = "clickCancelButton";
        // Capacity 3 holds type, uid and the added versionCode. A null type or uid is stored as a
        // null value, since HashMap accepts null values.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("type", type);
        params.put("uid", uid);
        uploadEvent(context, CLICK_CANCEL_BUTTON, params);
    }

    /**
     * eventKey: clickCreateButton
     */
    public static void recordClickCreateButton(Context context, String type, String uid, String result) {
        final String CLICK_CREATE_BUTTON = "clickCreateButton";
        // Four entries end up in the map: type, uid, result and versionCode.
        HashMap<String, String> params = new HashMap<>(4);
        params.put("type", type);
        params.put("uid", uid);
        params.put("result", result);
        uploadEvent(context, CLICK_CREATE_BUTTON, params);
    }

    /**
     * eventKey: loginFailSDK
     */
    public static void recordLoginFail(Context context, String type, String loginWay, String error) {
        final String KEY_LOGIN_FAIL_SDK = "loginFailSDK";
        // Capacity 4 holds type, loginway, error and versionCode. For example, a failed login
        // sends {type, loginway, error, versionCode} as "loginFailSDK".
        HashMap<String, String> params = new HashMap<>(4);
        params.put("type", type);
        // The key is all lower case, "loginway", and differs from the parameter name. Any consumer
        // of this event reads it by that key.
        params.put("loginway", loginWay);
        params.put("error", error);
        uploadEvent(context, KEY_LOGIN_FAIL_SDK, params);
    }

    /**
     * eventKey: loginSuccessSDK
     */
    public static void recordLoginSuccess(Context context, String type, String uid, String loginWay) {
        final String KEY_LOGIN_SUCCESS_SDK = "loginSuccessSDK";
        // The success event uses the same "loginway" key as loginFailSDK and adds uid in place of
        // error, so both outcomes can be matched on type and loginway.
        HashMap<String, String> params = new HashMap<>(4);
        params.put("type", type);
        params.put("uid", uid);
        params.put("loginway", loginWay);
        uploadEvent(context, KEY_LOGIN_SUCCESS_SDK, params);
    }

    /**
     * eventKey: showNewGuestView
     */
    public static void recordShowNewGuestView(Context context, String type, String uid) {
        final String KEY_SHOW_NEW_GUEST_VIEW = "showNewGuestView";
        // The same type and uid pair as clickCancelButton, sent under a different event name.
        HashMap<String, String> params = new HashMap<>(3);
        params.put("type", type);
        params.put("uid", uid);
        uploadEvent(context, KEY_SHOW_NEW_GUEST_VIEW, params);
    }

    /**
     * eventKey: openPPTipsView
     */
    public static void recordOpenPPTipsView(Context context, String result) {
        // The event name is declared after the map here, but the order has no effect; only the
        // literal and the "result" key reach the upload.
        HashMap<String, String> params = new HashMap<>(2);
        final String KEY_OPEN_PP_TIPS_VIEW = "openPPTipsView";
        params.put("result", result);
        uploadEvent(context, KEY_OPEN_PP_TIPS_VIEW, params);
    }

    /**
     * eventKey: openSecondPPTipsView
     */
    public static void recordOpenSecondPPTipsView(Context context, String result) {
        HashMap<String, String> params = new HashMap<>(2);
        final String KEY_OPEN_SECOND_PP_TIPS_VIEW = "openSecondPPTipsView";
        params.put("result", result);
        uploadEvent(context, KEY_OPEN_SECOND_PP_TIPS_VIEW, params);
    }

    /**
     * eventKey: clickPPTipsAgreeButton
     */
    public static void recordClickPPTipsAgreeButton(Context context, String showPage) {
        HashMap<String, String> params = new HashMap<>(2);
        final String KEY_CLICK_PP_TIPS_AGREE_BUTTON = "clickPPTipsAgreeButton";
        // The showPage argument is sent under the key "page". The PP tips subpage methods further
        // down send their showPage argument under "url" instead.
        params.put("page", showPage);
        uploadEvent(context, KEY_CLICK_PP_TIPS_AGREE_BUTTON, params);
    }

    /**
     * eventKey: clickPPTipsDisagreeButton
     */
    public static void recordClickPPTipsDisagreeButton(Context context, String showPage) {
        HashMap<String, String> params = new HashMap<>(2);
        final String KEY_CLICK_PP_TIPS_DISAGREE_BUTTON = "clickPPTipsDisagreeButton";
        params.put("page", showPage);
        uploadEvent(context, KEY_CLICK_PP_TIPS_DISAGREE_BUTTON, params);
    }

    /**
     * eventKey: openTermsViewWhenLogin
     */
    public static void recordOpenTermsViewWhenLogin(Context context, String url, String loginResult) {
        // The loginResult argument is sent under the generic key "result". This is the key shared
        // with recordOpenTermsSubpageView, not a login-specific one.
        HashMap<String, String> params = new HashMap<>(3);
        final String KEY_OPEN_TERMS_VIEW_WHEN_LOGIN = "openTermsViewWhenLogin";
        params.put("url", url);
        params.put("result", loginResult);
        uploadEvent(context, KEY_OPEN_TERMS_VIEW_WHEN_LOGIN, params);
    }

    /**
     * eventKey: openTermsSubpageView
     */
    public static void recordOpenTermsSubpageView(Context context, String url, String result) {
        HashMap<String, String> params = new HashMap<>(3);
        // Sends the same url and result keys as openTermsViewWhenLogin, but under a separate event
        // name, so the two cases stay apart.
        final String KEY_OPEN_TERMS_SUBPAGE_VIEW = "openTermsSubpageView";
        params.put("url", url);
        params.put("result", result);
        uploadEvent(context, KEY_OPEN_TERMS_SUBPAGE_VIEW, params);
    }

    /**
     * eventKey: clickDeleteDeviceButton
     */
    public static void recordClickDeleteDeviceButton(Context context, String result) {
        HashMap<String, String> params = new HashMap<>(2);
        // A delete-device press reports its result only. No device identifier is included in the
        // map.
        final String CLICK_DELETE_DEVICE_BUTTON = "clickDeleteDeviceButton";
        params.put("result", result);
        uploadEvent(context, CLICK_DELETE_DEVICE_BUTTON, params);
    }

    /**
     * eventKey: gameShareFacebookResult
     */
    public static void recordShareFacebookResult(Context context, String result) {
        HashMap<String, String> params = new HashMap<>(2);
        // Only the outcome string is sent. It is uploaded through DfgaPlatform rather than the
        // AdvertiseRecorder path.
        final String KEY_GAME_SHARE_FACEBOOK_RESULT = "gameShareFacebookResult";
        params.put("result", result);
        uploadEvent(context, KEY_GAME_SHARE_FACEBOOK_RESULT, params);
    }

    /**
     * eventKey: New_Login
     */
    public static void recordNewLogin(Context context, String uid) {
        HashMap<String, String> params = new HashMap<>(2);
        // Reaches DfgaPlatform with {uid, versionCode}. The String-only overload of recordNewLogin
        // sends the same name to AdvertiseRecorder with an added New_Login=1 flag.
        final String KEY_NEW_LOGIN = "New_Login";
        params.put("uid", uid);
        uploadEvent(context, KEY_NEW_LOGIN, params);
    }

    /**
     * eventKey: displayAdByPwrd
     */
    public static void recordDisplayAdByPwrd(Context context, String url) {
        HashMap<String, String> params = new HashMap<>(2);
        // The url is sent as given. Both ad events in this class use the single key "url".
        final String KEY_DISPLAY_AD_BY_PWRD = "displayAdByPwrd";
        params.put("url", url);
        uploadEvent(context, KEY_DISPLAY_AD_BY_PWRD, params);
    }

    /**
     * eventKey: clickPlayButtonOnAd
     */
    public static void recordClickPlayButtonOnAd(Context context, String url) {
        HashMap<String, String> params = new HashMap<>(2);
        // Has the same shape as displayAdByPwrd, so the two ad events can be paired by url.
        final String KEY_CLICK_PLAY_BUTTON_ON_AD = "clickPlayButtonOnAd";
        params.put("url", url);
        uploadEvent(context, KEY_CLICK_PLAY_BUTTON_ON_AD, params);
    }

    /**
     * eventKey: openPPTipsSubpageView
     */
    public static void recordOpenPPTipsSubpageView(Context context, String showPage) {
        final String CLICK_OPEN_PP_TIPS_SUBPAGE_VIEW = "openPPTipsSubpageView";
        HashMap<String, String> params = new HashMap<>(2);
        // The showPage argument lands under "url", not "page", which sets these three subpage
        // events apart from the agree and disagree button events.
        params.put("url", showPage);
        uploadEvent(context, CLICK_OPEN_PP_TIPS_SUBPAGE_VIEW, params);
    }

    /**
     * eventKey: openPPTipsSubpageError
     */
    public static void recordOpenPPTipsSubpageError(Context context, String showPage) {
        final String CLICK_OPEN_PP_TIPS_SUBPAGE_ERROR = "openPPTipsSubpageError";
        HashMap<String, String> params = new HashMap<>(2);
        // Shares the "url" key with openPPTipsSubpageView, so a failed page load can be matched to
        // its view event by that value.
        params.put("url", showPage);
        uploadEvent(context, CLICK_OPEN_PP_TIPS_SUBPAGE_ERROR, params);
    }

    /**
     * eventKey: clickPPTipsSubpageRetryButton
     */
    public static void recordClickPPTipsSubpageRetryButton(Context context, String showPage) {
        final String CLICK_OPEN_PP_TIPS_SUBPAGE_RETRY_BUTTON = "clickPPTipsSubpageRetryButton";
        HashMap<String, String> params = new HashMap<>(2);
        // The constant name starts with CLICK_OPEN while the value sent is
        // "clickPPTipsSubpageRetryButton". Only the value reaches the backend.
        params.put("url", showPage);
        uploadEvent(context, CLICK_OPEN_PP_TIPS_SUBPAGE_RETRY_BUTTON, params);
    }

    /**
     * eventTag: clickOtherSettingsButton
     */
    public static void recordClickOtherSettingsButton(Context context) {
        // The doc tag here says eventTag, but the value is passed as the event key, exactly like
        // the eventKey methods.
        final String CLICK_OTHER_SETTINGS_BUTTON = "clickOtherSettingsButton";
        uploadEvent(context, CLICK_OTHER_SETTINGS_BUTTON);
    }

    /**
     * eventTag: openOtherSettingsView
     */
    public static void recordOpenOtherSettingsView(Context context) {
        final String OPEN_OTHER_SETTINGS_VIEW = "openOtherSettingsView";
        uploadEvent(context, OPEN_OTHER_SETTINGS_VIEW);
    }

    /**
     * eventTag: clickDeleteAccountButtonOnOtherSettingsView
     */
    public static void recordClickDeleteAccountButton(Context context) {
        // The method name is shorter than the event it sends. The uploaded key names the
        // other-settings view in full.
        final String CLICK_DELETE_ACCOUNT_BUTTON = "clickDeleteAccountButtonOnOtherSettingsView";
        uploadEvent(context, CLICK_DELETE_ACCOUNT_BUTTON);
    }

    /**
     * eventTag: clickRestoreAccountButtonOnRestoreAccountView
     */
    public static void recordClickRestoreAccountButton(Context context) {
        // Like the delete-account event, the view name is part of the uploaded key, not the method
        // name.
        final String CLICK_RESTORE_ACCOUNT_BUTTON = "clickRestoreAccountButtonOnRestoreAccountView";
        uploadEvent(context, CLICK_RESTORE_ACCOUNT_BUTTON);
    }

    /**
     * eventTag: clickDeleteNowButtonOnRestoreAccountView
     */
    public static void recordClickDeleteNowButton(Context context) {
        final String CLICK_DELETE_NOW_BUTTON_ON_RESTOREACCOUNT_VIEW = "clickDeleteNowButtonOnRestoreAccountView";
        uploadEvent(context, CLICK_DELETE_NOW_BUTTON_ON_RESTOREACCOUNT_VIEW);
    }

    /**
     * eventKey : callgetLocalLanguages
     */
    public static void recordCallGetLocalLanguages(Context context) {
        // The "call"-prefixed events, from here down to callopenTermsByGame and again at
        // callshareFacebook, callopenAIHelpFAQS and callopenAIHelpElva, send no parameters beyond
        // versionCode, and their letter case must stay exactly as written.
        final String KEY_CALL_GET_LOCAL_LANGUAGES = "callgetLocalLanguages";
        uploadEvent(context, KEY_CALL_GET_LOCAL_LANGUAGES);
    }

    /**
     * eventKey : callsetLanguage
     */
    public static void recordCallSetLanguage(Context context) {
        final String KEY_CALL_SET_LANGUAGE = "callsetLanguage";
        uploadEvent(context, KEY_CALL_SET_LANGUAGE);
    }

    /**
     * eventKey : calluserCenterByPwrdView
     */
    public static void recordCallUserCenterByPwrdView(Context context) {
        final String KEY_CALL_OPEN_USER_CENTER_BY_PWRD_VIEW = "calluserCenterByPwrdView";
        uploadEvent(context, KEY_CALL_OPEN_USER_CENTER_BY_PWRD_VIEW);
    }

    /**
     * eventKey : calllogout
     */
    public static void recordCallLogout(Context context) {
        final String KEY_CALL_LOGOUT = "calllogout";
        uploadEvent(context, KEY_CALL_LOGOUT);
    }

    /**
     * eventKey : callgetUserInfo
     */
    public static void recordCallGetUserInfo(Context context) {
        final String KEY_CALL_GET_USER_INFO = "callgetUserInfo";
        uploadEvent(context, KEY_CALL_GET_USER_INFO);
    }

    /**
     * eventKey : callgetDeviceTokens
     */
    public static void recordCallGetDeviceTokens(Context context) {
        final String KEY_CALL_GET_DEVICE_TOKENS = "callgetDeviceTokens";
        uploadEvent(context, KEY_CALL_GET_DEVICE_TOKENS);
    }

    /**
     * eventKey : callloginByGame
     */
    public static void recordCallLoginByGame(Context context) {
        final String KEY_CALL_LOGIN_BY_GAME = "callloginByGame";
        uploadEvent(context, KEY_CALL_LOGIN_BY_GAME);
    }

    /**
     * eventKey : callguestLoginByGame
     */
    public static void recordCallGuestLoginByGame(Context context) {
        final String KEY_CALL_GUEST_LOGIN_BY_GAME = "callguestLoginByGame";
        uploadEvent(context, KEY_CALL_GUEST_LOGIN_BY_GAME);
    }

    /**
     * eventKey : callnewGuestLoginByGame
     */
    public static void recordCallNewGuestLoginByGame(Context context) {
        final String KEY_CALL_NEW_GUEST_LOGIN_BY_GAME = "callnewGuestLoginByGame";
        uploadEvent(context, KEY_CALL_NEW_GUEST_LOGIN_BY_GAME);
    }

    /**
     * eventKey : callthirdLoginByGame
     */
    public static void recordCallThirdLoginByGame(Context context) {
        final String KEY_CALL_THIRD_LOGIN_BY_GAME = "callthirdLoginByGame";
        uploadEvent(context, KEY_CALL_THIRD_LOGIN_BY_GAME);
    }

    /**
     * eventKey : callguestBindThirdByGame
     */
    public static void recordCallGuestBindThirdByGame(Context context) {
        final String KEY_CALL_GUEST_BIND_THIRD_BY_GAME = "callguestBindThirdByGame";
        uploadEvent(context, KEY_CALL_GUEST_BIND_THIRD_BY_GAME);
    }

    /**
     * eventKey : callcheckThirdUserByGame
     */
    public static void recordCallCheckThirdUserByGame(Context context) {
        final String KEY_CALL_CHECK_THIRD_USER_BY_GAME = "callcheckThirdUserByGame";
        uploadEvent(context, KEY_CALL_CHECK_THIRD_USER_BY_GAME);
    }

    /**
     * eventKey : callopenPPTipsByGame
     */
    public static void recordCallOpenPPTipsByGame(Context context) {
        final String KEY_CALL_OPEN_PP_TIPS_BY_GAME = "callopenPPTipsByGame";
        uploadEvent(context, KEY_CALL_OPEN_PP_TIPS_BY_GAME);
    }

    /**
     * eventKey : callopenTermsByGame
     */
    public static void recordCallOpenTermsByGame(Context context) {
        final String KEY_CALL_OPEN_TERMS_BY_GAME = "callopenTermsByGame";
        uploadEvent(context, KEY_CALL_OPEN_TERMS_BY_GAME);
    }

    /**
     * eventKey: openHelpView
     */
    public static void recordOpenHelpView(Context context) {
        final String KEY_OPEN_HELP_VIEW = "openHelpView";
        uploadEvent(context, KEY_OPEN_HELP_VIEW);
    }

    /**
     * eventKey: callshareFacebook
     */
    public static void recordCallShareFacebook(Context context) {
        // Only the name and versionCode are sent. The share outcome goes separately through
        // recordShareFacebookResult.
        final String CALL_SHARE_FACEBOOK = "callshareFacebook";
        uploadEvent(context, CALL_SHARE_FACEBOOK);
    }

    /**
     * eventKey: callopenAIHelpFAQS
     */
    public static void recordCallOpenAIHelpFAQS(Context context) {
        final String CALL_OPEN_AI_HELP_FAQS = "callopenAIHelpFAQS";
        uploadEvent(context, CALL_OPEN_AI_HELP_FAQS);
    }

    /**
     * eventKey: callopenAIHelpElva
     */
    public static void recordCallOpenAIHelpElva(Context context) {
        final String CALL_OPEN_AI_HELP_ELVA = "callopenAIHelpElva";
        uploadEvent(context, CALL_OPEN_AI_HELP_ELVA);
    }

    /**
     * eventTag: callShareVk
     */
    public static void recordCallShareVk(Context context) {
        final String CALL_SHARE_VK = "callShareVk";
        uploadEvent(context, CALL_SHARE_VK);
    }

    /**
     * eventTag: clickPPTipsOnLoginPage
     */
    public static void recordClickPPTipsOnLoginPage(Context context) {
        // Like the other parameterless events, this resolves to uploadEvent with a one-slot map
        // that ends up holding only versionCode.
        final String KEY_CLICK_PP_TIPS_ON_LOGIN_PAGE = "clickPPTipsOnLoginPage";
        uploadEvent(context, KEY_CLICK_PP_TIPS_ON_LOGIN_PAGE);
    }
}
