package com.tortatix.dfga.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Public facade of the statistics SDK. The int taskId on each call selects which registered task
 * the data belongs to.
 */
public interface DfgaSdkApi {

    /**
     * 获取设备信息
     *
     * @param context Context
     *
     * @return deviceInfo
     */
    HashMap<String, String> getDeviceInfo(Context context);

    /**
     * 上报非指定事件
     *
     * @param context Context
     * @param taskId  taskId
     * @param key 上报数据唯一标识（关键字）
     * @param extraInfo 上报数据（字典型）
     */
    void uploadEvent(Context context, int taskId, String key, Map<String, String> extraInfo);

    /**
     * 初始化app事件统计服务
     *
     * @param context    Context
     * @param dfgaConfig dfgaConfig 可参考见 {@link DfgaConfig}
     */
    void initAppInfo(Context context, DfgaConfig dfgaConfig);

    /**
     * 上报网络层面正确情况
     *
     * @param context      context
     * @param taskId       taskId
     * @param url          URL地址
     * @param responseCode 状态码，例：200
     * @param responseTime 耗时时间（毫秒），例：1000
     * @param extraInfo    其他信息
     */
    void uploadNetCorrect(Context context, int taskId, String url, String responseCode, int responseTime,
                          Map<String, String> extraInfo);

    /**
     * 上报网络层面异常情况
     *
     * @param context 上下文
     * @param taskId  taskId
     * @param url     URL地址
     * @param status  状态码
     * @param code    网络库内部错误码，例：-1003
     * @param net     网络库库名称，例：CFNetwork
     * @param data    网络库库版本信息，例：1128.0,darwin-19.6.0
     * @param extraInfo    其他信息
     */
    void uploadNetError(Context context, int taskId, String url, String status, String code, String net,
                        String data, Map<String, String> extraInfo);

    /**
     * 进入游戏正确埋点
     *
     * @param context    context
     * @param taskId     taskId
     * @param domain     游戏域名
     */
    void gameLoginCorrect(Context context, int taskId, String domain);

    /**
     * 进入游戏错误埋点
     *
     * @param context      context
     * @param taskId       taskId
     * @param domain       游戏域名
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void gameLoginError(Context context, int taskId, String domain, String errorCode, String errorMessage);

    /**
     * 更新检测正确埋点
     *
     * @param context    context
     * @param taskId     taskId
     * @param domain     游戏域名
     */
    void gameUpdateCorrect(Context context, int taskId, String domain);

    /**
     * 更新检测错误埋点
     *
     * @param context      context
     * @param taskId       taskId
     * @param domain       游戏域名
     * @param errorCode    错误码
     * @param errorMessage 错误信息
     */
    void gameUpdateError(Context context, int taskId, String domain, String errorCode, String errorMessage);

    /**
     * @deprecated
     *
     * @param context  Context
     * @param taskId   taskId
     * @param domain   游戏服务器名
     * @param userId   用户id
     * @param type     类型
     */
    @Deprecated
    void checkLogin(Context context, int taskId, String domain, String userId, int type);

    /**
     * @deprecated
     *
     * @param context  Context
     * @param taskId   taskId
     * @param userId   用户id
     * @param result
     */
    @Deprecated
    void checkUpdate(Context context, int taskId, String userId, int result);

    /**
     * @deprecated
     * <p>
     * Set the tracker's AppsFlyer ID.
     * Parameter is the AppsFlyer ID.
     *
     * @param afId 设置AppsFlyer id
     */
    @Deprecated
    public void setAfId(Context context, String afId);

    /**
     * @deprecated
     * <p>
     * Adv Id that obtained from Google Play Services
     *
     * @param advertisingId 通过 Google Play 广告服务API 获得的设备广告 ID。
     */
    @Deprecated
    public void setGooglePlayAdId(Context context, String advertisingId);

    /**
     * 释放资源
     */
    void dispose(Context activity);

}
