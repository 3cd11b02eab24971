package com.tortatix.pwrdsdk_lib.api;

import com.tortatix.pwrdsdk_base.net.bean.StandardBaseResult;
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

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * API网络请求的接口类
 */
public interface ApiService {

    /**
     * 下载url地址的视频
     */
    @GET
    @Streaming
    Observable<ResponseBody> downloadBytes(@Header("RANGE") String range, @Url String fileUrl);

    /**
     * 添加一个游客
     */
    @FormUrlEncoded
    @POST("/c/api/user/guest/new")
    Observable<StandardBaseResult<LoginBean>> createGuestAccount(@FieldMap Map<String, String> params);

    /**
     * 删除token
     */
    @FormUrlEncoded
    @POST("/c/api/user/token/delete")
    Observable<StandardBaseResult<Object>> deleteToken(@FieldMap Map<String, String> params);


    /**
     * 创建订单
     */
    @FormUrlEncoded
    @POST("/c/api/order/android/create")
    Observable<StandardBaseResult<CreateOrderBean>> createOrder(@FieldMap Map<String, String> params);

    /**
     * 确认订单
     */
    @FormUrlEncoded
    @POST("/c/api/order/confirmV2/")
    Observable<StandardBaseResult<ConfirmOrderBean>> confirmOrder(@FieldMap Map<String, String> params);

    /**
     * 获取账号token列表
     */
    @FormUrlEncoded
    @Headers({"CONNECT_TIMEOUT:2000", "READ_TIMEOUT:2000"})
    @POST("/c/api/user/token/list")
    Observable<StandardBaseResult<TokenList>> listTokens(@FieldMap Map<String, String> params);

    /**
     * 获取设备列表
     */
    @FormUrlEncoded
    @POST("/c/api/device/list")
    Observable<StandardBaseResult<DeviceList>> listDevices(@FieldMap Map<String, String> params);

    /**
     * 删除设备接口
     */
    @FormUrlEncoded
    @POST("/c/api/device/delete")
    Observable<StandardBaseResult<Object>> deleteDevice(@FieldMap Map<String, String> params);

    /**
     * 用token登录
     */
    @FormUrlEncoded
    @POST("/c/api/user/token/login")
    Observable<StandardBaseResult<LoginBean>> tokenLogin(@FieldMap Map<String, String> params);

    /**
     * 登录游客
     */
    @FormUrlEncoded
    @POST("/c/api/user/guest/login")
    Observable<StandardBaseResult<LoginBean>> guestLogin(@FieldMap Map<String, String> params);

    /**
     * 第三方账号登录
     */
    @FormUrlEncoded
    @POST("/c/api/user/third/login")
    Observable<StandardBaseResult<LoginBean>> thirdLogin(@FieldMap Map<String, String> params);

    /**
     * 游客绑定第三方账号
     */
    @FormUrlEncoded
    @POST("/c/api/user/guest/bind/third")
    Observable<StandardBaseResult<LoginBean>> bindThirdAccount(@FieldMap Map<String, String> params);

    /**
     * 绑定手机接口
     */
    @FormUrlEncoded
    @POST("/c/api/phone/bind/user")
    Observable<StandardBaseResult<LoginBean>> bindPhoneUser(@FieldMap Map<String, String> params);

    /**
     * 第三方注册用户信息获取接口
     */
    @FormUrlEncoded
    @POST("/c/api/user/third/getUserInfo")
    Observable<StandardBaseResult<LoginBean>> getThirdUserInfo(@FieldMap Map<String, String> params);

    /**
     * 隐私条款状态检查
     */
    @FormUrlEncoded
    @Headers({"CONNECT_TIMEOUT:2000", "READ_TIMEOUT:2000"})
    @POST("/c/api/device/privacy/state")
    Observable<StandardBaseResult<PrivacyStateBean>> fetchPrivacyState(@FieldMap Map<String, String> params);

    /**
     * 隐私条款已读
     */
    @FormUrlEncoded
    @POST("/c/api/device/privacy/read")
    Observable<StandardBaseResult<Object>> readPrivacy(@FieldMap Map<String, String> params);

    /**
     * 获取配置
     */
    @FormUrlEncoded
    @Headers({"CONNECT_TIMEOUT:2000", "READ_TIMEOUT:2000"})
    @POST("/c/api/config/get")
    Observable<StandardBaseResult<GetConfigBean>> fetchConfig(@FieldMap Map<String, String> params);

    /**
     * 上传推送token、角色信息和推送开关
     */
    @FormUrlEncoded
    @POST("/c/api/device/update/role")
    Observable<StandardBaseResult<Object>> updateRole(@FieldMap Map<String, String> params);

    /**
     * 获取event log接口
     */
    @FormUrlEncoded
    @POST("/c/api/user/event/log/get")
    Observable<StandardBaseResult<EventLogGetBean>> getEventLog(@FieldMap Map<String, String> params);

    /**
     * 获取角色登录日志的上报间隔
     */
    @FormUrlEncoded
    @POST("/c/api/user/event/log/roleLoginLogInterval")
    Observable<StandardBaseResult<RoleLoginIntervalBean>> getRoleLoginInterval(@FieldMap Map<String, String> params);


    /**
     * 获取广告
     */
    @FormUrlEncoded
    @POST("/c/api/device/advertisement/get")
    Observable<StandardBaseResult<AdvertisementVideoBean>> getAdvertisement(@FieldMap Map<String, String> params);

    /**
     * 通过该接口删除账号
     */
    @FormUrlEncoded
    @POST("/c/api/user/delete")
    Observable<StandardBaseResult<Object>> deleteUser(@FieldMap Map<String, String> params);

    /**
     * 恢复已删除的账号
     */
    @FormUrlEncoded
    @POST("/c/api/user/recover")
    Observable<StandardBaseResult<LoginBean>> recoverUser(@FieldMap Map<String, String> params);

    /**
     * 直接删除账号，不可恢复
     */
    @FormUrlEncoded
    @POST("/c/api/user/deleteWithoutRecovery")
    Observable<StandardBaseResult<Object>> deleteUserWithoutRecovery(@FieldMap Map<String, String> params);

    /**
     * 发送验证码
     */
    @FormUrlEncoded
    @POST("/c/api/phone/get/sms/captcha")
    Observable<StandardBaseResult<Object>> sendSmsCaptcha(@FieldMap Map<String, String> params);

    /**
     * 使用手机号登录
     */
    @FormUrlEncoded
    @POST("/c/api/phone/login")
    Observable<StandardBaseResult<LoginBean>> phoneLogin(@FieldMap Map<String, String> params);

    /**
     * 获取国家手机地区码
     */
    @FormUrlEncoded
    @POST("/c/api/phone/countryCode/list")
    Observable<StandardBaseResult<CountryCodeBean>> listCountryCodes(@FieldMap Map<String, String> params);

}
