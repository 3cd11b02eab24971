/*
 * Public singleton entry point of the SDK. Most calls go to a DfgaPlatformImpl through a dynamic
 * proxy, and each one is wrapped in try/catch, so an exception thrown by the delegate is reported
 * instead of reaching the caller. On such an exception, the method packs its arguments into a map
 * under short keys. handleException then logs the error and passes the method name, task id,
 * numeric code and map to EventSender.reportException. Deprecated overloads log through
 * deprecatedStatement and forward to the current method with fixed defaults. The isInit flag is
 * set by initAppInfo and read by isUninitialized.
 */
package com.tortatix.dfga.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.util.CallerInfo;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK 主入口
 *
 */
public enum  DfgaPlatform implements DfgaSdkApi {

    /**
     * The only enum constant. The JVM creates it once per class loader, which runs the constructor
     * and builds the delegate once.
     */
    INSTANCE;

    /**
     * Resolves to "DfgaPlatform". It is the tag for deprecatedStatement, handleException and
     * isUninitialized.
     */
    private final static String TAG = DfgaPlatform.class.getSimpleName();
    /**
     * Becomes true only after the delegate's initAppInfo returns without throwing. It is never
     * reset, not even by dispose.
     */
    private boolean isInit = false;
    /**
     * Proxy over the one DfgaPlatformImpl built in the constructor. Every delegated call passes
     * through the handler made in getDelegateInstance.
     */
    private DfgaSdkApi mDelegate;

    /**
     * Wraps the delegate in a dynamic proxy. Method.invoke wraps anything the delegate throws in
     * InvocationTargetException; the proxy throws the delegate's own exception again, so the catch
     * blocks below report its real type and message. An Error stays wrapped, so they still handle it.
     */
    private DfgaSdkApi getDelegateInstance(final DfgaSdkApi delegate) {
        // The proxy implements only DfgaSdkApi, so only that interface's methods reach the
        // delegate. If the handler rethrows a checked exception that the method does not declare,
        // the caller sees an UndeclaredThrowableException, which catch (Exception) still catches.
        return (DfgaSdkApi) Proxy.newProxyInstance(this.getClass().getClassLoader(),
                new Class[]{DfgaSdkApi.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        try {
                            // For a method with no arguments, args is null, and Method.invoke
                            // accepts that.
                            return method.invoke(delegate, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause() instanceof Exception ? e.getCause() : e;
                        }
                    }
                });
    }

    /**
     * 废弃接口提示
     *
     * @param msg 提示语
     */
    private void deprecatedStatement(String msg) {
        // Uses android.util.Log directly at error level rather than LogUtils, so each deprecated
        // call leaves a logcat message.
        Log.e(TAG, "This interface{DfgaPlatform#" + msg + "} is an obsolete interface and " +
                "will be deleted in subsequent versions. Please do not call!!!");
    }

    /**
     * 获得实例
     *
     * @return 实例
     */
    public static DfgaPlatform getInstance() {
        return INSTANCE;
    }

    DfgaPlatform() {
        // All delegated calls share this one implementation object for as long as the enum lives.
        mDelegate = getDelegateInstance(new DfgaPlatformImpl());
    }

    /**
     * 异常捕获分发
     *
     * @param context 上下文
     * @param method  调用方法
     * @param taskId  任务号
     * @param code    类型
     * @param e       异常
     * @param map     携带数据
     */
    private void handleException(Context context, String method, String taskId, int code, Exception e, Map<String, String> map) {
        // The code and map are passed through to EventSender.reportException.
        e.printStackTrace();
        LogUtils.error(TAG, "m = " + method + ", msg = " + e.toString());
        // A null map is replaced by a fresh one, and a non-null map is changed in place. Every
        // caller in this class passes either null or a map it has just built or copied.
        Map<String, String> mapTmp = map;
        if (map == null) {
            mapTmp = new HashMap<>();
        }
        // Overwrites any existing "class" entry, always with the value DfgaPlatform.
        mapTmp.put("class", DfgaPlatform.class.getSimpleName());
        EventSender.getInstance().reportException(context, method, taskId, code, e, mapTmp);
    }

    @Override
    public void checkLogin(Context context, int taskId, String sn, String userName, int code) {
        try {
            mDelegate.checkLogin(context, taskId, sn, userName, code);
        } catch (Exception e) {
            // The keys are short codes: tid for the task id, sn, u for the user name and t for the
            // code argument. A null sn or userName is stored as a null value, which HashMap
            // allows.
            Map<String, String> map = new HashMap<>();
            map.put("tid", String.valueOf(taskId));
            map.put("sn", sn);
            map.put("u", userName);
            map.put("t", String.valueOf(code));
            handleException(context, "checkLogin", String.valueOf(taskId), 1006, e, map);
        }

    }

    @Override
    public void checkUpdate(Context context, int taskId, String extra, int code) {
        try {
            mDelegate.checkUpdate(context, taskId, extra, code);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("tid", String.valueOf(taskId));
            // extra goes under u, the same key that checkLogin uses for the user name.
            map.put("u", extra);
            map.put("t", String.valueOf(code));
            handleException(context, "checkUpdate", String.valueOf(taskId), 1007, e, map);
        }
    }

    @Override
    public void dispose(Context context) {
        try {
            mDelegate.dispose(context);
        } catch (Exception e) {
            // No task id exists here, so the task id is an empty string. The null map makes
            // handleException create one that holds only "class".
            handleException(context, "dispose", "", 1007, e, null);
        }
    }

    @Override
    public void gameLoginCorrect(Context context, int taskId, String url) {
        try {
            mDelegate.gameLoginCorrect(context, taskId, url);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("tid", String.valueOf(taskId));
            map.put("d", url);
            handleException(context, "gameLoginCorrect", String.valueOf(taskId), 1004, e, map);
        }
    }

    /**
     * 游戏登录检测成功
     * 同 {@link #gameLoginCorrect(Context, int, String)}
     *
     * @param url 域名
     */
    @Deprecated
    public void gameLoginCorrect(Context context, String url) {
        deprecatedStatement("gameLoginCorrect(Context, String)");
        // Forwards with the fixed task id 3. Reporting and key names are those of the
        // three-argument overload.
        gameLoginCorrect(context, 3, url);
    }

    /**
     * 游戏登录检测失败
     *
     * @param url      域名
     * @param errLevel 错误类型
     * @param errMsg   错误描述
     */
    @Override
    public void gameLoginError(Context context, int taskId, String url, String errLevel, String errMsg) {
        try {
            mDelegate.gameLoginError(context, taskId, url, errLevel, errMsg);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("tid", String.valueOf(taskId));
            map.put("d", url);
            map.put("ec", errLevel);
            map.put("em", errMsg);
            handleException(context, "gameLoginError", String.valueOf(taskId), 1005, e, map);
        }
    }

    /**
     * 游戏登录检测失败
     * 同 {@link #gameLoginError(Context, int, String, String, String)}
     *
     * @param url      域名
     * @param errLevel 错误类型
     * @param errMsg   错误描述
     */
    @Deprecated
    public void gameLoginError(Context context, String url, String errLevel, String errMsg) {
        deprecatedStatement("gameLoginError(Context, String, String, String)");
        // Forwards with the fixed task id 3, so failures are reported under tid "3" with code
        // 1005.
        gameLoginError(context, 3, url, errLevel, errMsg);
    }

    @Override
    public void gameUpdateCorrect(Context context ,int taskId, String url) {
        try {
            mDelegate.gameUpdateCorrect(context, taskId, url);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("tid", String.valueOf(taskId));
            // gameLoginCorrect files the URL under d, but the update methods file it under url.
            map.put("url", url);
            handleException(context, "gameUpdateCorrect", String.valueOf(taskId), 1013, e, map);
        }
    }

    @Override
    public void gameUpdateError(Context context, int taskId, String url, String errLevel, String errMsg) {
        try {
            mDelegate.gameUpdateError(context, taskId, url, errLevel, errMsg);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("tid", String.valueOf(taskId));
            map.put("url", url);
            map.put("ec", errLevel);
            map.put("em", errMsg);
            handleException(context, "gameUpdateError", String.valueOf(taskId), 1014, e, map);
        }
    }

    /**
     * 获取设备ID
     *
     * @param context 上下文
     * @return 设备ID
     */
    @Deprecated
    public String getDeviceId(Context context) {
        deprecatedStatement("getDeviceId(Context)");
        String deviceId = "";
        try {
            // getDeviceInfo already catches delegate failures and returns an empty map, so
            // deviceId becomes null when "ndid" is missing. This catch runs only if the delegate
            // returned a null map and get throws.
            deviceId = getDeviceInfo(context).get("ndid");
        } catch (Exception e) {
            handleException(context, "getDeviceId", "", 2000, e, null);
        }
        return deviceId;
    }

    @Override
    public HashMap<String, String> getDeviceInfo(Context context) {
        try {
            return mDelegate.getDeviceInfo(context);
        } catch (Exception e) {
            // On failure the caller gets an empty map rather than null, so callers such as
            // getDeviceId can call get on it.
            HashMap<String, String> map = new HashMap<String, String>();
            handleException(context, "getDeviceInfo", "", 2000, e, null);
            return map;
        }
    }

    /**
     * 初始化
     * @deprecated 建议使用 {@link #initAppInfo(Activity, DfgaConfig)}
     */
    @Deprecated
    public void initAppInfo(Activity activity, int taskId, int appId, int channelId, String taskVersion, AccessType accessType) {
        deprecatedStatement("initAppInfo(Activity, int, int, int, String, AccessType)");
        // The cast selects the Context overload. Without it, the call would resolve to this
        // Activity overload again and recurse.
        initAppInfo((Context) activity, taskId, appId, channelId, taskVersion, accessType);
    }

    /**
     * 初始化
     * @deprecated 建议使用 {@link #initAppInfo(Context, DfgaConfig)}
     */
    @Deprecated
    public void initAppInfo(Activity activity, DfgaConfig config) {
        deprecatedStatement("initAppInfo(Activity, DfgaConfig)");
        // Same cast as above. Without it, the call would pick this Activity overload and recurse.
        initAppInfo((Context) activity, config);
    }

    /**
     * 初始化
     * @deprecated 建议使用 {@link #initAppInfo(Context, int, int, int, String, AccessType)}
     */
    @Deprecated
    public void initAppInfo(Context context, int taskId, int appId, int channelId, String taskVersion) {
        deprecatedStatement("initAppInfo(Context, int, int, int, String)");
        // Supplies AccessType.MAIN_LAND when the caller gives no access type.
        initAppInfo(context, taskId, appId, channelId, taskVersion, AccessType.MAIN_LAND);
    }

    /**
     * 初始化
     * @deprecated 建议使用 {@link #initAppInfo(Context, DfgaConfig)}
     */
    @Deprecated
    public void initAppInfo(Context context, int taskId, int appId, int channelId, String taskVersion, AccessType accessType) {
        deprecatedStatement("initAppInfo(Context, int, int, int, String, AccessType)");
        // Builds a DfgaConfig from the separate arguments. AccessType.DEFAULT becomes MAIN_LAND,
        // and every other value passes unchanged.
        DfgaConfig config = new DfgaConfig.Builder()
                .setTaskId(taskId)
                .setAppId(appId)
                .setChannelId(channelId)
                .setTaskVersion(taskVersion)
                .setAccessType(accessType == AccessType.DEFAULT ? AccessType.MAIN_LAND : accessType)
                .builder();
        initAppInfo(context, config);
    }

    @Override
    public void initAppInfo(Context context, DfgaConfig config) {
        // The null check sits before the try block, so this NullPointerException reaches the
        // caller. Unlike delegate failures, it is not reported through handleException.
        if (context == null) {
            throw new NullPointerException("DfgaPlatform initAppInfo: context is null!!!");
        }
        try {
            mDelegate.initAppInfo(context, config);
            // Runs whenever the delegate returns normally. DfgaPlatformImpl returns early without
            // throwing for a null config, a taskId below 1 or an appId of 0, so the flag is set in
            // those cases too.
            isInit = true;
        } catch (Exception e) {
            handleException(context, "initAppInfo", "", 1000, e, null);
        }
    }

    /**
     * 检测DfgaSDK是否尚未初始化
     * @return true 尚未初始化完成，请初始化后再进行接口调用
     */
    public boolean isUninitialized() {
        // Each call made before initialization logs a warning naming the caller that CallerInfo
        // finds.
        if (!isInit) {
            String caller = CallerInfo.describeCaller();
            Log.w(TAG, "DfgaPlatform mast be call initAppInfo before call" + caller);
        }
        return !isInit;
    }

    @Deprecated
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only logs; the arguments are not used.
        deprecatedStatement("onRequestPermissionsResult(int, String[], int[])");
    }

    /**
     * 设置Af_ID
     * @deprecated 计划在后期版本移除
     */
    @Deprecated
    @Override
    public void setAfId(Context context, String afId) {
        deprecatedStatement("setAfId(Context, String)");
        try {
            mDelegate.setAfId(context, afId);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("afid", afId);
            // Reported with code 1000 and an empty task id, like initAppInfo, with the ID under
            // afid.
            handleException(context, "setAfId", "", 1000, e, map);
        }
    }

    @Deprecated
    public void setDebugMode(boolean debugMode) {
        deprecatedStatement("setDebugMode(boolean)");
        // Switches LogUtils directly, with no delegate call and no try/catch.
        LogUtils.setEnabled(debugMode);
    }

    /**
     * 设置Google Play ID
     * @deprecated 计划在后期版本移除
     */
    @Deprecated
    @Override
    public void setGooglePlayAdId(Context context, String googlePlayAdId) {
        deprecatedStatement("setGooglePlayAdId(Context, String)");
        try {
            mDelegate.setGooglePlayAdId(context, googlePlayAdId);
        } catch (Exception e) {
            Map<String, String> map = new HashMap<>();
            map.put("adid", googlePlayAdId);
            // Reported with code 1000 and an empty task id, with the ID under adid.
            handleException(context, "setGooglePlayAdId", "", 1000, e, map);
        }
    }

    /**
     * 上传自定义事件
     *
     * @param taskId 任务号
     * @param key    key
     * @param map    上传数据
     * @deprecated 建议使用 {@link #uploadEvent(Context, int, String, Map)}
     */
    @Deprecated
    public void uploadEvent(Context context, int taskId, String key, HashMap map) {
        deprecatedStatement("uploadEvent(Context, int, String, HashMap)");
        // The raw HashMap is cast without checks so that the Map<String, String> overload is
        // chosen.
        uploadEvent(context, taskId, key, (Map<String, String>) map);
    }


    @Override
    public void uploadEvent(Context context ,int taskId, String key, Map<String, String> map) {
        try {
            mDelegate.uploadEvent(context, taskId, key, map);
        } catch (Exception e) {
            // A copy of the caller's map gets tid and k, so a read-only map is no obstacle.
            if (map == null) {
                map = new HashMap<>();
            } else {
                map = new HashMap<>(map);
            }
            map.put("tid", String.valueOf(taskId));
            map.put("k", key);
            handleException(context, "uploadEvent", String.valueOf(taskId), 1001, e, map);
        }
    }

    @Override
    public void uploadNetCorrect(Context context, int taskId, String url, String resultCode, int responseTime, Map<String, String> map) {
        try {
            mDelegate.uploadNetCorrect(context, taskId, url, resultCode, responseTime, map);
        } catch (Exception e) {
            // Copying also leaves the caller's map unchanged. In the copy, tid, url, rc and d
            // overwrite any caller entries with the same names.
            if (map == null) {
                map = new HashMap<>();
            } else {
                map = new HashMap<>(map);
            }
            map.put("tid", String.valueOf(taskId));
            map.put("url", url);
            map.put("rc", resultCode);
            map.put("d", String.valueOf(responseTime));
            // d holds the response time as text, for example 250 becomes "250".
            handleException(context, "uploadNetCorrect", String.valueOf(taskId), 1002, e, map);
        }
    }

    /**
     * @deprecated 建议使用 {@link #uploadNetCorrect(Context, int, String, String, int, Map)}
     */
    @Deprecated
    public void uploadNetCorrect(Context context, int taskId, String extra, String url, String resultCode, int responseTime, Map map) {
        deprecatedStatement("uploadNetCorrect(Context, int, String, String, String, int, Map)");
        // extra is dropped, and the other arguments are forwarded in order.
        uploadNetCorrect(context, taskId, url, resultCode, responseTime, map);
    }

    /**
     * 上报监控数据
     * @deprecated 建议使用 {@link #uploadNetError(Context, int, String, String, String, String, String, Map)}
     */
    @Deprecated
    public void uploadNetError(Context context, int taskId, String extra, String url, String resultCode, String errorCode, String netLib, String netLibVersion, Map map) {
        deprecatedStatement("uploadNetError(Context, int, String, String, String, String, String, String, Map)");
        // extra is dropped, and the remaining arguments are forwarded in order.
        uploadNetError(context, taskId, url, resultCode, errorCode, netLib, netLibVersion, map);
    }

    @Override
    public void uploadNetError(Context context, int taskId, String url, String resultCode, String errorCode, String netLib, String netLibVersion, Map<String, String> map) {
        try {
            mDelegate.uploadNetError(context, taskId, url, resultCode, errorCode, netLib, netLibVersion, map);
        } catch (Exception e) {
            // The map is copied in the same way as in uploadEvent.
            if (map == null) {
                map = new HashMap<>();
            } else {
                map = new HashMap<>(map);
            }
            map.put("tid", String.valueOf(taskId));
            map.put("url", url);
            map.put("rc", resultCode);
            map.put("ec", errorCode);
            // l and lv hold the network library name and its version.
            map.put("l", netLib);
            map.put("lv", netLibVersion);
            handleException(context, "uploadNetError", String.valueOf(taskId), 1003, e, map);
        }
    }
}
