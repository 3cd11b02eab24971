/*
 * Wraps each ApiService endpoint in a static method that builds a form-field map from its
 * arguments, passes the map through addSignedParams, and subscribes the caller's ResponseObserver
 * to the resulting Observable. addSignedParams adds appId and a server-adjusted timestamp, then
 * computeSign joins every value in key order, appends the configured game_key and signs the
 * result, so sign must be the last entry added. Many methods first run their arguments through
 * nullToEmpty, so null or the text "null" is sent as an empty string. Calls either go through a
 * LoadingTransformer, with a loading flag that is fixed or supplied by the caller, or set io and
 * main-thread schedulers directly with no loading step. downloadRange is the exception: it adds no
 * signed fields and returns its Observable for the caller to subscribe.
 */
package com.tortatix.pwrdsdk_lib.api;

import android.content.Context;

import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.pwrdsdk_base.net.ApiClient;
import com.tortatix.pwrdsdk_base.net.observer.ResponseObserver;
import com.tortatix.pwrdsdk_base.net.loading.LoadingTransformer;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.SignUtil;
import com.tortatix.pwrdsdk_lib.bean.AdvertisementVideoBean;
import com.tortatix.pwrdsdk_lib.bean.ConfirmOrderBean;
import com.tortatix.pwrdsdk_lib.bean.CountryCodeBean;
import com.tortatix.pwrdsdk_lib.bean.CreateOrderBean;
import com.tortatix.pwrdsdk_lib.bean.DeviceList;
import com.tortatix.pwrdsdk_lib.bean.EventLogGetBean;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.PrivacyStateBean;
import com.tortatix.pwrdsdk_lib.bean.RoleLoginIntervalBean;
import com.tortatix.pwrdsdk_lib.bean.TokenList;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * 所有API请求的入口类，每个请求都会附加appId、timestamp和sign参数。
 */
public class ApiServiceManager {


    /**
     * 根据起始位取视频的指定部分
     *
     * @param start       起始位
     * @param downloadUrl 要下载的url
     * @return 返回视频内容
     */
    public static Observable<ResponseBody> downloadRange(long start, String downloadUrl) {
        // Builds an open-ended HTTP Range header, so start 1024 gives "bytes=1024-" and asks for
        // everything from byte 1024 to the end, while start 0 asks for the whole file. The request
        // runs on the io scheduler and emits on the Android main thread. Nothing is sent until the
        // caller subscribes. Unlike the request methods below, it adds no appId, timestamp or
        // sign.
        return ApiClient.getInstance().create(ApiService.class).downloadBytes("bytes=" + start + "-", downloadUrl).subscribeOn(
                Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread());
    }

    /**
     * 判空方法，null或"null"返回空串
     */
    private static String nullToEmpty(String value) {
        // The trim is used only for the comparison, so " NULL " becomes an empty string, but a
        // real value such as " abc " is returned with its spaces kept.
        if (value == null || "null".equalsIgnoreCase(value.trim())) {
            value = "";
        }
        return value;
    }

    /**
     * 为map加上一些通用的值
     */
    private static Map<String, String> addSignedParams(Context context, Map<String, String> map) {
        // Writes into the caller's map and returns that same map rather than a copy, so the map
        // passed in ends up holding appId, timestamp and sign as well.
        map.put("appId", ResourceUtils.getConfigValue(context, "appId"));
        // The timestamp is Unix seconds plus the offset from AccountUtils. For example, a local
        // clock of 1000 seconds and an offset of -5 sends "995".
        map.put("timestamp", "" + ((System.currentTimeMillis() / 1000L) + AccountUtils.getServerTimeOffset(context)));
        // These debug lines read the clock again, so the logged times can differ from the sent
        // timestamp if a second boundary passes between the reads.
        FileLogger.debug("---ApiServiceManager---currentTime = " + System.currentTimeMillis() / 1000L);
        FileLogger.debug("---ApiServiceManager---serverTime = " + ((System.currentTimeMillis() / 1000L) + AccountUtils.getServerTimeOffset(context)));
        // The sign is computed only after appId and timestamp are in the map, so both are covered.
        // It is put afterwards, so its own value is not part of the string it signs.
        map.put("sign", computeSign(context, map));
        return map;
    }

    /**
     * 读取隐私条款
     */
    public static void agreePrivacy(Context context, int agree, ResponseObserver<Object> recordResultHandler) {
        // Each request method creates a fresh ApiService proxy from the shared ApiClient instance
        // and then builds its own field map.
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        // The int is sent as decimal text, so 1 becomes "1". No other business field is sent
        // besides the signed common ones.
        map.put("agree", "" + agree);
        apiService.readPrivacy(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(recordResultHandler);
    }

    /**
     * 查询第三方账号对应的用户信息
     */
    public static void getThirdUserInfo(Context context, int thirdType, String thirdId, String thirdAuthToken, String thirdUsername, String thirdAvatar, String token, String googleId, ResponseObserver<LoginBean> recordResultHandler) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("thirdType", String.valueOf(thirdType));
        map.put("thirdId", nullToEmpty(thirdId));
        map.put("thirdAuthToken", nullToEmpty(thirdAuthToken));
        map.put("thirdUsername", nullToEmpty(thirdUsername));
        map.put("thirdAvatar", nullToEmpty(thirdAvatar));
        map.put("token", nullToEmpty(token));
        // googleId is added only when thirdType is 5. For any other type the key is absent, so it
        // is neither sent nor part of the signature string.
        if (thirdType == 5)
            map.put("googleId", nullToEmpty(googleId));
        apiService.getThirdUserInfo(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(recordResultHandler);
    }

    /**
     * 隐私条款状态检查
     */
    public static void getPrivacyState(Context context, ResponseObserver<PrivacyStateBean> recordResultHandler) {
        // No business fields are sent, so the signed string is just the appId and timestamp values
        // followed by game_key. In ApiService this endpoint is declared with CONNECT_TIMEOUT and
        // READ_TIMEOUT headers of 2000.
        ApiClient.getInstance().create(ApiService.class).fetchPrivacyState(addSignedParams(context, new HashMap<>())).compose(new LoadingTransformer(context).withLoading(true))
                .subscribe(recordResultHandler);
    }

    /**
     * 获取配置
     */
    public static void getConfig(Context context, ResponseObserver<GetConfigBean> recordResultHandler, boolean isLoading) {
        // isLoading is handed straight to the transformer, so callers choose whether the config
        // fetch shows loading. ApiService declares the same 2000 timeout headers for this
        // endpoint.
        ApiClient.getInstance().create(ApiService.class).fetchConfig(addSignedParams(context, new HashMap<>()))
                .compose(new LoadingTransformer(context).withLoading(isLoading)).subscribe(recordResultHandler);
    }

    /**
     * 获取设备对应的账号token列表
     */
    public static void getTokenList(Context context, String ndid, ResponseObserver<TokenList> recordResultHandler) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        // ndid is normalised, so a null device id is signed and sent as an empty string.
        map.put("ndid", nullToEmpty(ndid));
        // Loading is turned off for this call, and ApiService gives the token-list endpoint 2000
        // timeout headers.
        apiService.listTokens(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(false)).subscribe(recordResultHandler);
    }

    /**
     * 删除token
     */
    public static void deleteToken(Context context, String token, String uid, ResponseObserver<Object> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        // token and uid are put as given, without nullToEmpty. A null value stays in the map, and
        // computeSign contributes nothing for it.
        map.put("token", token);
        map.put("uid", uid);
        apiService.deleteToken(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * Sends the token and uid as passed, with no null normalisation, to the token login endpoint.
     * isShowloading decides whether the transformer runs with loading.
     */
    public static void tokenLogin(Context context, String token, String uid, ResponseObserver<LoginBean> responseObserver, boolean isShowloading) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        apiService.tokenLogin(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(isShowloading)).subscribe(responseObserver);
    }

    /**
     * 删除设备接口
     */
    public static void deleteDevice(Context context, String token, String ndid, String uid, ResponseObserver<Object> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        // All three fields are normalised, so a missing token, ndid or uid is sent as an empty
        // string.
        map.put("token", nullToEmpty(token));
        map.put("ndid", nullToEmpty(ndid));
        map.put("uid", nullToEmpty(uid));
        apiService.deleteDevice(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 上传推送token、角色信息和推送开关
     */
    public static void updateRole(Context context, String pushToken, String uid, String gameRoleId, String gameServerId, int openPush, ResponseObserver<Object> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        // Each string field is normalised before signing, so a null pushToken or role id reaches
        // the server as an empty value.
        map.put("pushToken", nullToEmpty(pushToken));
        map.put("uid", nullToEmpty(uid));
        map.put("gameRoleId", nullToEmpty(gameRoleId));
        map.put("gameServerId", nullToEmpty(gameServerId));
        // openPush is an int, so String.valueOf never yields null and nullToEmpty leaves it
        // unchanged; 1 is sent as "1".
        map.put("openPush", nullToEmpty(String.valueOf(openPush)));
        // Runs without loading, unlike most account calls in this class.
        apiService.updateRole(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(false)).subscribe(responseObserver);
    }


    /**
     * 第三方账号登录
     */
    public static void thirdPartyLogin(Context context, String thirdId, String thirdAuthToken, String thirdUsername, String thirdAvatar, int thirdType, String googleId, ResponseObserver<LoginBean> recordResultHandlerLogin) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("thirdId", nullToEmpty(thirdId));
        map.put("thirdAuthToken", nullToEmpty(thirdAuthToken));
        // thirdType is always sent as decimal text. Like every key, it takes its place in the
        // signature by alphabetical key order, not by insertion order.
        map.put("thirdType", String.valueOf(thirdType));
        map.put("thirdUsername", nullToEmpty(thirdUsername));
        map.put("thirdAvatar", nullToEmpty(thirdAvatar));
        if (thirdType == 5)
            map.put("googleId", nullToEmpty(googleId));
        apiService.thirdLogin(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(recordResultHandlerLogin);
    }


    /**
     * 游客绑定第三方
     */
    public static void bindThirdAccount(Context context, String tokenGuest, String uidGuest, String thirdId, String thirdAuthToken, int thirdType, String thirdUsername, String thirdAvatar, String googleId, ResponseObserver<LoginBean> recordResultHandleGuestBind) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        // The guest's token and uid are sent together with the same third-party fields that
        // thirdPartyLogin sends, including the rule that adds googleId only for thirdType 5.
        map.put("tokenGuest", nullToEmpty(tokenGuest));
        map.put("uidGuest", nullToEmpty(uidGuest));
        map.put("thirdId", nullToEmpty(thirdId));
        map.put("thirdAuthToken", nullToEmpty(thirdAuthToken));
        map.put("thirdType", String.valueOf(thirdType));
        map.put("thirdUsername", nullToEmpty(thirdUsername));
        map.put("thirdAvatar", nullToEmpty(thirdAvatar));
        if (thirdType == 5)
            map.put("googleId", nullToEmpty(googleId));
        apiService.bindThirdAccount(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(recordResultHandleGuestBind);
    }


    /**
     * 绑定手机请求
     */
    public static void bindPhoneUser(Context context,
                                     String uid, String token, String phoneNumber, String countryCode, String smsCode, ResponseObserver<LoginBean> resp) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        // All five fields are put unchanged, so a null reaches the map and is signed as an empty
        // string.
        map.put("uid", uid);
        map.put("token", token);
        map.put("phoneNumber", phoneNumber);
        map.put("countryCode", countryCode);
        map.put("smsCode", smsCode);
        apiService.bindPhoneUser(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(resp);
    }

    /**
     * 请求服务器建立订单
     */
    public static void createOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId, String gamePaySuccessUrl, String orderAmount, String orderCurrency, String productId, String productName, String token, String gameExtraInfo,
                                   ResponseObserver<CreateOrderBean> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        // deviceInfo is the JSON text of the device info object from GWSdkPlatform. It is
        // normalised and signed like any other value.
        map.put("deviceInfo", nullToEmpty(GWSdkPlatform.getInstance().getGWAndroidDeviceInfo(context).toJson()));
        map.put("uid", nullToEmpty(uid));
        map.put("gameOrderId", nullToEmpty(gameOrderId));
        map.put("gameRoleId", nullToEmpty(gameRoleId));
        map.put("gameServerId", nullToEmpty(gameServerId));
        map.put("gamePaySuccessUrl", nullToEmpty(gamePaySuccessUrl));
        map.put("orderAmount", nullToEmpty(orderAmount));
        map.put("orderCurrency", nullToEmpty(orderCurrency));
        map.put("productId", nullToEmpty(productId));
        map.put("productName", nullToEmpty(productName));
        // The quantity is fixed at "1", and no parameter can change it.
        map.put("productQuantity", "1");
        map.put("token", nullToEmpty(token));
        map.put("gameExtraInfo", nullToEmpty(gameExtraInfo));
        apiService.createOrder(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 确认订单
     */
    public static void confirmOrder(Context context, String uid, String gameOrderId, String gameRoleId, String gameServerId, String gatewayOrderId, String token, String receiptSignatureAndroid, String receiptAndroid,
                                    ResponseObserver<ConfirmOrderBean> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", nullToEmpty(uid));
        map.put("gameOrderId", nullToEmpty(gameOrderId));
        map.put("gameRoleId", nullToEmpty(gameRoleId));
        map.put("gameServerId", nullToEmpty(gameServerId));
        map.put("gatewayOrderId", nullToEmpty(gatewayOrderId));
        map.put("token", nullToEmpty(token));
        map.put("receiptSignatureAndroid", nullToEmpty(receiptSignatureAndroid));
        map.put("receiptAndroid", nullToEmpty(receiptAndroid));
        // Confirmation runs without the loading step, unlike createOrder. Its receipt fields are
        // normalised so that missing values are sent empty.
        apiService.confirmOrder(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(false)).subscribe(responseObserver);
    }

    /**
     * 摘要加密算法
     * 1.按key字母排序（A -> Z）后拼接各参数值
     * 2.加上game_key
     * 3.对该字符串计算签名
     */
    private static String computeSign(Context context, Map<String, String> map) {
        // Copies the entries into a list because HashMap iteration order is undefined, and the
        // signed string needs a stable, key-based order.
        List<Map.Entry<String, String>> infoIds = new ArrayList<>(map.entrySet());
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                // String.compareTo orders by UTF-16 code units, so uppercase letters sort before
                // lowercase. For example, the keys uid, appId and timestamp sort to appId,
                // timestamp, uid, and gameOrderId sorts before gameRoleId.
                return (o1.getKey().toString().compareTo(o2.getKey().toString()));
            }
        });
        StringBuilder value = new StringBuilder("");
        for (Map.Entry<String, String> entry : infoIds) {
            FileLogger.debug("---ApiServiceManager------ key = " + entry.getKey());
            // Only values are appended, with no keys or separators between them. A null value, or
            // "null" in any case, contributes nothing. For example, appId "A", timestamp "100" and
            // uid "7" yield "A1007".
            value.append(entry.getValue() != null && !"null".equalsIgnoreCase(entry.getValue()) ? entry.getValue() : "");
        }
        // The configured game_key is appended after all values, giving for example "A1007" plus
        // the key. The whole string is passed to SignUtil.sign, whose result becomes the sign
        // field.
        String signStr = value.append(ResourceUtils.getConfigValue(context, "game_key")).toString();
        String sign = SignUtil.sign(signStr);
        return sign;
    }

    /**
     * 使用服务器下发，获取手机号地区码。
     */
    public static void listCountryCodes(Context context, ResponseObserver<CountryCodeBean> responseObserver) {
        // Sends only the signed common fields and shows loading while the country code list loads.
        ApiClient.getInstance().create(ApiService.class).listCountryCodes(addSignedParams(context, new HashMap<>())).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 登录游客
     */
    public static void guestLogin(Context context, ResponseObserver<LoginBean> recordResultHandler, boolean isShowloading) {
        // Guest login sends only appId, timestamp and sign. isShowloading decides whether the
        // loading step is used.
        ApiClient.getInstance().create(ApiService.class).guestLogin(addSignedParams(context, new HashMap<>())).compose(new LoadingTransformer(context).withLoading(isShowloading)).subscribe(recordResultHandler);
    }

    /**
     * 恢复已删除的账号
     */
    public static void recoverUser(Context context, String uid, ResponseObserver<LoginBean> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        // uid is put unchanged, so a null uid is signed as an empty string.
        map.put("uid", uid);
        apiService.recoverUser(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 删除token，不带loading框
     */
    public static void deleteTokenAsync(Context context, String token, String uid, ResponseObserver<Object> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("uid", uid);
        // Uses the same endpoint and fields as deleteToken but skips LoadingTransformer. It places
        // the request on io and delivers results on the main thread explicitly.
        apiService.deleteToken(addSignedParams(context, map)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseObserver);
    }

    /**
     * 使用手机号登录
     */
    public static void phoneLogin(Context context,
                                  String phoneNumber, String countryCode, String smsCode, ResponseObserver<LoginBean> recordResultHandler) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNumber", nullToEmpty(phoneNumber));
        map.put("countryCode", nullToEmpty(countryCode));
        // All three login fields are normalised, so an empty SMS code is still signed and sent as
        // an empty value.
        map.put("smsCode", nullToEmpty(smsCode));
        apiService.phoneLogin(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(recordResultHandler);
    }

    /**
     * 获取角色登录日志的上报间隔
     */
    public static void getRoleLoginInterval(Context context, ResponseObserver<RoleLoginIntervalBean> responseObserver) {
        // Like deleteTokenAsync, this skips the loading step and sets the schedulers directly.
        // Only the signed common fields are sent.
        ApiClient.getInstance().create(ApiService.class).getRoleLoginInterval(addSignedParams(context, new HashMap<>())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseObserver);
    }

    /**
     * 获取设备列表
     */
    public static void listDevices(Context context, String uid, String token, ResponseObserver<DeviceList> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        map.put("uid", nullToEmpty(uid));
        map.put("token", nullToEmpty(token));
        // Both fields are normalised before signing, and the device list request shows loading.
        apiService.listDevices(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 获取event log接口
     */
    public static void getEventLog(Context context, String uid, String token, String eventsLogged, ResponseObserver<EventLogGetBean> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        // Only eventsLogged goes through nullToEmpty; uid and token are put as given.
        map.put("eventsLogged", nullToEmpty(eventsLogged));
        // Runs without loading, with io and main-thread schedulers set explicitly.
        apiService.getEventLog(addSignedParams(context, map)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseObserver);
    }

    /**
     * 获取广告接口
     */
    public static void getAdvertisement(Context context, ResponseObserver<AdvertisementVideoBean> responseObserver) {
        // The advertisement fetch sends only signed fields and sets the io and main-thread
        // schedulers itself, without a loading step.
        ApiClient.getInstance().create(ApiService.class).getAdvertisement(addSignedParams(context, new HashMap<>())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(responseObserver);
    }

    /**
     * 创建一个游客
     */
    public static void createGuestAccount(Context context, String token, String uid, ResponseObserver<LoginBean> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Map<String, String> map = new HashMap<>();
        // The current token and uid are normalised before they are posted to the guest creation
        // endpoint.
        map.put("token", nullToEmpty(token));
        map.put("uid", nullToEmpty(uid));
        apiService.createGuestAccount(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 通过该接口删除账号
     */
    public static void deleteUser(Context context, String uid, String token, String ndid, ResponseObserver<Object> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        // uid, token and ndid are put unchanged, so any null among them is signed as an empty
        // string.
        map.put("ndid", ndid);
        apiService.deleteUser(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 发送验证码
     */
    public static void requestSmsCode(Context context, String phoneNumber, String countryCode, ResponseObserver<Object> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneNumber", nullToEmpty(phoneNumber));
        // Both fields are normalised before the request goes to ApiService.sendSmsCaptcha with
        // loading shown.
        map.put("countryCode", nullToEmpty(countryCode));
        apiService.sendSmsCaptcha(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }

    /**
     * 直接删除账号，不可恢复
     */
    public static void deleteUserWithoutRecovery(Context context, String uid, String token, ResponseObserver<Object> responseObserver) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        // Uses a different endpoint from deleteUser and sends no ndid, only uid and token exactly
        // as given.
        apiService.deleteUserWithoutRecovery(addSignedParams(context, map)).compose(new LoadingTransformer(context).withLoading(true)).subscribe(responseObserver);
    }
}
