/*
 * Starts the SDK. On an IO thread it checks that the required config keys and the Google config
 * value can be read, then reads the advertising ID; on the main thread it stores device IDs,
 * builds the HTTP client, starts the recorders and requests the remote config. A loaded config is
 * applied to the shared PwrdSessionState, handed to the gateway SDK and written to a cache file.
 * If the request fails, the cached file is used, or GetConfigBean.getDefaultInstance() when there
 * is none. Every path ends in initGateWay, which starts an ad video fetch, marks the session
 * loaded and finished, and calls the caller's finish callback.
 */
package com.tortatix.pwrdsdk_lib.init;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.tortatix.gateway.gwsdk_library.GWSdkPlatform;
import com.tortatix.gateway.gwsdk_library.common.RegionType;
import com.tortatix.pwrdsdk_ad.AdvertiseRecorder;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.net.ApiClient;
import com.tortatix.pwrdsdk_base.net.exception.ApiException;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.TokenCipher;
import com.tortatix.pwrdsdk_lib.IPwrdSdkAPICallback;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.api.ApiServiceManager;
import com.tortatix.pwrdsdk_base.net.interceptor.LoggingInterceptor;
import com.tortatix.pwrdsdk_lib.api.NetworkMonitorInterceptor;
import com.tortatix.pwrdsdk_lib.bean.AdvertisementVideoBean;
import com.tortatix.pwrdsdk_lib.bean.GetConfigBean;
import com.tortatix.pwrdsdk_lib.observer.ConfigObserver;
import com.tortatix.pwrdsdk_lib.observer.base.SilentObserver;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;
import com.tortatix.pwrdsdk_lib.record.GameRecord;
import com.tortatix.pwrdsdk_lib.record.RoleLoginRecordReceiver;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;
import com.tortatix.pwrdsdk_lib.utils.DialogUtil;
import com.tortatix.pwrdsdk_lib.utils.DomainUtils;
import com.tortatix.pwrdsdk_lib.utils.FileUtils;
import com.tortatix.pwrdsdk_lib.utils.TimeUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

/**
 * Holds only static methods and one static flag, so all callers share the ad download state.
 */
public class SdkInitHelper {

    /**
     * Set when a download subscription starts and cleared on its error or completion. While it is
     * true, downloadAdVideo logs and returns before doing any work, so a second fetch cannot start
     * an overlapping download of the same file.
     */
    private static boolean adVideoDownloading;

    /**
     * The callback is called once, from initGateWay, after either the fresh config, the cached
     * config or the default bean has been applied. Heavy checks and the advertising ID lookup run
     * on Schedulers.io(); everything after them runs on the main thread.
     */
    public static void initSdk(final Activity activity, final IPwrdSdkAPICallback.IPwrdInitCallback callback) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) {
                // If either check fails, nothing is emitted and onComplete never runs. The rest of
                // init is skipped and the callback is not called; the user sees only the dialog
                // shown by the failed check.
                if (checkConfigKeys(activity) && checkGoogleConfig(activity)) {
                    String adId = "";
                    // A failed advertising ID lookup is only printed. The empty string is still
                    // emitted, so init goes on without an ID.
                    try {
                        adId = AdvertisingIdClient.getAdvertisingIdInfo(AppContextHolder.getContext()).getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // onNext stores the ID before onComplete runs the rest of init, so the saved
                    // value is in place before the recorders start.
                    emitter.onNext(adId);
                    emitter.onComplete();
                } else {
                    FileLogger.error("config or google_server incorrect configuration");
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {

                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onNext(String gaid) {
                        // The returned UUID is ignored; this call only makes sure a device UUID is
                        // created and stored early.
                        AccountUtils.saveAdvertisingId(activity, gaid);
                        DeviceInfoUtils.getStoredDeviceUuid(activity);
                    }

                    @Override
                    public void onError(Throwable e) {
                        FileLogger.error(e.toString());
                    }

                    @Override
                    public void onComplete() {
                        // The HTTP client is built before any of the requests below, including the
                        // config request, are made.
                        initNetwork();
                        DfgaRecorder.init(activity);
                        DfgaRecorder.recordStartSdk(activity);
                        // The recorder is configured from the same config values that
                        // checkConfigKeys verified, so these lookups are expected to succeed here.
                        AdvertiseRecorder.getInstance().getBuilder()
                                .initBuilder(activity)
                                .afKey(ResourceUtils.getConfigValue(activity, "af_dev_key"))
                                .facebookId(ResourceUtils.getConfigValue(activity, "facebook_app_id"))
                                .initComplete()
                                .build();
                        AdvertiseRecorder.getInstance().setDebugEnabled(true);
                        AdvertiseRecorder.getInstance().setTag("PwrdSdk");
                        DfgaRecorder.recordOpen();
                        GameRecord.initDfga(activity);
                        DfgaRecorder.recordStartGame(activity);
                        Log.e("PwrdSdk", "ndid:" + DeviceInfoUtils.getDeviceId(activity));
                        Log.e("PwrdSdk", "udid:" + DeviceInfoUtils.getDfgaDeviceId(activity));
                        // On success the bean is applied and cached. On failure the last cached
                        // bean is used instead, so the game can start offline.
                        ApiServiceManager.getConfig(activity, new ConfigObserver(activity, new ConfigObserver.ConfigCallback() {
                            @Override
                            public void onConfigLoaded(GetConfigBean bean) {
                                // The gateway is initialized first. The cache write runs on its
                                // own thread and does not hold up the callback.
                                initGateWay(activity, bean, callback);
                                saveInitCache(activity, bean);
                            }

                            @Override
                            public void onFailure(int errCode, String msg) {
                                // No error is passed to the caller. The init callback still fires
                                // once the cached or default config has been applied.
                                loadInitCache(activity, callback);
                            }
                        }), false);
                    }
                });
    }

    /**
     * Asks the server for ad info and starts a download only when it reports an ad. Errors are
     * only logged, so init never depends on this request.
     */
    private static void fetchAdVideo(Context context) {
        ApiServiceManager.getAdvertisement(context, new SilentObserver(context) {
            @Override
            protected String getTag() {
                return context.toString();
            }

            protected void handleAdVideo(AdvertisementVideoBean bean) {
                // Only a value of exactly 1 counts as having an ad; any other value leaves the
                // cached video alone.
                if (bean.getHasAd() == 1) {
                    downloadAdVideo(context, bean);
                }
            }

            @Override
            protected void onSuccess(Object data) {
                // The success payload is assumed to be an AdvertisementVideoBean; any other type
                // would throw ClassCastException here.
                handleAdVideo((AdvertisementVideoBean) data);
            }

            @Override
            protected void onError(int code, String desc) {
                FileLogger.error("get ad video error:" + code + " " + desc);
            }
        });
    }

    /**
     * Schedules a one-shot broadcast to RoleLoginRecordReceiver. The offset is in seconds and is
     * turned into milliseconds for elapsedRealtime, so 5 fires about five seconds later.
     */
    public static void scheduleAlarm(Context context, int second) {

        Intent intent = new Intent(context, RoleLoginRecordReceiver.class);
        // Request code 0 with no flags makes every call produce the same PendingIntent.
        // AlarmManager cancels an earlier alarm for the same PendingIntent, so a new call replaces
        // the pending one instead of adding a second.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        long currentTime = SystemClock.elapsedRealtime();
        // The 1000L literal makes the product long. An int second of 3,000,000 gives 3,000,000,000
        // ms, which would overflow an int.
        long recordTime = currentTime + second * 1000L;
        FileLogger.debug("currentTime :" + currentTime);
        FileLogger.debug("intervalTime:" + second);
        FileLogger.debug("recordTime  :" + recordTime);
        // Logs the expected fire time as wall-clock seconds for reading only; the alarm itself
        // uses the elapsedRealtime value.
        FileLogger.debug("data Time   :" + TimeUtils.formatTime(System.currentTimeMillis() / 1000L + second, "yyyy-MM-dd HH:mm:ss"));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Newer than M (API 24 and up) fires exactly even in Doze. API 19 to 23 gets an exact
        // alarm. Older versions use set, which was already exact there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, recordTime, pendingIntent);
        }
    }

    // 更新配置
    public static void updateInitData(Context context, GetConfigBean bean) {
        // A null bean leaves every session value as it was.
        if (bean == null) {
            return;
        }
        FileLogger.debug("---InitAssistPlatform---updateInitData data : " + bean.toString());
        DomainUtils.saveDomains(context, bean.getDomains());
        PwrdSessionState.getInstance().setLanguages(bean.getLanguages());
        PwrdSessionState.getInstance().setDefaultLanguage(bean.getLanguageDefault());
        // An empty help URL keeps whatever URL the session already holds rather than clearing it.
        if (!TextUtils.isEmpty(bean.getUrlHelp())) {
            PwrdSessionState.getInstance().setHelpUrl(bean.getUrlHelp());
        }

        // 开启log收集
        if (bean.getKgLog() == 1) {
            // Only a value of 1 turns release logging on; other values never turn it off once it
            // is on.
            FileLogger.setReleaseEnabled(true);
        }

        if (!TextUtils.isEmpty(bean.getUrlProtocol())) {
            PwrdSessionState.getInstance().setProtocolUrl(bean.getUrlProtocol());
        }

        // aihelp配置
        PwrdSessionState.getInstance().setAIHelpConfig(bean.getAiHelpConfig());

        // 登录方式相关
        PwrdSessionState.getInstance().setLoginTypes(bean.getLoginTypes());

        // privacy
        PwrdSessionState.getInstance().updatePrivacyStatus(bean.getKgPrivacy(), bean.getPrivacyType());
        // The privacy content is stored only together with a non-empty privacy URL, so an empty
        // URL leaves both old values unchanged.
        if (!TextUtils.isEmpty(bean.getUrlPrivacy())) {
            PwrdSessionState.getInstance().setPrivacyUrl(bean.getUrlPrivacy());
            PwrdSessionState.getInstance().setPrivacyContent(bean.getPrivacyContent());
        }
    }

    /**
     * The context must be an Activity, because both gateway calls cast it; otherwise a
     * ClassCastException is thrown before the callback runs.
     */
    public static void initGateWay(Context context, GetConfigBean bean, IPwrdSdkAPICallback.IPwrdInitCallback callback) {
        updateInitData(context, bean);
        // 初始化网关
        String domain = PwrdSessionState.getInstance().getGameDomainConfig().getGateWayDomain();

        // The domain is read after updateInitData has applied the bean. An empty one starts the
        // gateway with RegionType.GLOBAL; otherwise the domain string is passed in that argument
        // slot, with all other arguments the same.
        if (TextUtils.isEmpty(domain)) {
            GWSdkPlatform.getInstance().initGateWaySDK((Activity) context, FileLogger.isEnabled(), 23,
                    TokenCipher.decrypt("p+hwBI+7VpXwiVPI16Swdgnst94qNZj+GbCphnCIRJ+lpigMhNIoKKkPJtoS4tCUCwvx1T3DULq783Qabk1dv5d23O6Agc3aoW2a3s4nOegUghzKxvjLcCO7bclNtHnngkaKaOhYU9jGQkS6hGT6i2FjqjDVFYvO8nhg+h2kK9jGvjgb6R42g5qSTBisd+HzZGeYo/zHONXsDI+C6PHHUGFor3dRJX7TGfZBvcoQdL6tvVjSpW5XvytjSFSTyvpqApvQI0iE1INfJFvc+eRlWAClXcO8vrgAIR7d1CLLWUpusDyQPEiosvaP8qu6RQxAVCdIkJ4+Nr6KptRO2FA+f6OcmU2m9LFVcnxGRqY7Xbdbf+CGx4jtvMu7jyCFZ+zFRk+Zti0TlrdP/+lDRWJIg+K4lhDA6aJfvbZZARn/St4N6eFT46AMzyenCoQtf9vAareYqTEICdSIOUpmhK8LH/Towi8kDTzcr7Q2HfCN/nA6Vm15X6/zZkvnqWsIuoQTcE+SD+/Kit0kjnRJHCMrFLY1jzek966hdady9PyaFbQtU5d/gBTFmKb0DtrQZTrsz47LWBBgkzxZx+bY0H1fQ9492Tg4LBpflre3OMhj0Zz3x9/MsHedJTOg3q+EJkI/qlUVEdmCFI2+oTuGxLVLE+36Q6mzbWRwJSXj7K7v7F8VbB7A1mDGtjJ8fOsYzk2lJGY/alMX+2vHYVTeXb9tNcY/diQjAtJYv393nKfyjiL2wDya/KshjNPPeW5tJgM4rLEaJDPYM8B/Zmh8oMabkko+UWgJnfz7h4FUecjAZkOaytfegSjnf0yYRVAouZn/Q73NT79qQE0Xj8GrhtOM+gwBZDFYlQBSwOIfoqAIUUDy3+AdlFOgYPH2L5v0/GoT3Vy2iAxmCzfbnL1Xs/XLTFmn4wiRlFBHxC5n+C/LktbmbgYv6BeQgBx8hgvaqPy0/wh6MyOmNZXxuoVDttmdz3dE8JmZKDbME+MUaRnuzbLQ6YyB4CQOVKpi1VNKLA2q7MPzMwWRPUpdYLULtDbsiWyfXkfHQOeThDBS2AcJbR9tJXVnaxs9CylhJ8MbQLpVvB8gf4zW5cNWvXAEur4tzvV5KHGWVs7Cm3eCfb2Zqmopq09+S/CC/yAlQ+mz8xR9",
                            "YOUR_GATEWAY_CIPHER_KEY"),
                    RegionType.GLOBAL,
                    AccountUtils.getAppId(context),
                    AccountUtils.getAppKey(context),
                    DeviceInfoUtils.getDeviceId(context));
        } else {
            GWSdkPlatform.getInstance().initGateWaySDK((Activity) context, FileLogger.isEnabled(), 23,
                    TokenCipher.decrypt("p+hwBI+7VpXwiVPI16Swdgnst94qNZj+GbCphnCIRJ+lpigMhNIoKKkPJtoS4tCUCwvx1T3DULq783Qabk1dv5d23O6Agc3aoW2a3s4nOegUghzKxvjLcCO7bclNtHnngkaKaOhYU9jGQkS6hGT6i2FjqjDVFYvO8nhg+h2kK9jGvjgb6R42g5qSTBisd+HzZGeYo/zHONXsDI+C6PHHUGFor3dRJX7TGfZBvcoQdL6tvVjSpW5XvytjSFSTyvpqApvQI0iE1INfJFvc+eRlWAClXcO8vrgAIR7d1CLLWUpusDyQPEiosvaP8qu6RQxAVCdIkJ4+Nr6KptRO2FA+f6OcmU2m9LFVcnxGRqY7Xbdbf+CGx4jtvMu7jyCFZ+zFRk+Zti0TlrdP/+lDRWJIg+K4lhDA6aJfvbZZARn/St4N6eFT46AMzyenCoQtf9vAareYqTEICdSIOUpmhK8LH/Towi8kDTzcr7Q2HfCN/nA6Vm15X6/zZkvnqWsIuoQTcE+SD+/Kit0kjnRJHCMrFLY1jzek966hdady9PyaFbQtU5d/gBTFmKb0DtrQZTrsz47LWBBgkzxZx+bY0H1fQ9492Tg4LBpflre3OMhj0Zz3x9/MsHedJTOg3q+EJkI/qlUVEdmCFI2+oTuGxLVLE+36Q6mzbWRwJSXj7K7v7F8VbB7A1mDGtjJ8fOsYzk2lJGY/alMX+2vHYVTeXb9tNcY/diQjAtJYv393nKfyjiL2wDya/KshjNPPeW5tJgM4rLEaJDPYM8B/Zmh8oMabkko+UWgJnfz7h4FUecjAZkOaytfegSjnf0yYRVAouZn/Q73NT79qQE0Xj8GrhtOM+gwBZDFYlQBSwOIfoqAIUUDy3+AdlFOgYPH2L5v0/GoT3Vy2iAxmCzfbnL1Xs/XLTFmn4wiRlFBHxC5n+C/LktbmbgYv6BeQgBx8hgvaqPy0/wh6MyOmNZXxuoVDttmdz3dE8JmZKDbME+MUaRnuzbLQ6YyB4CQOVKpi1VNKLA2q7MPzMwWRPUpdYLULtDbsiWyfXkfHQOeThDBS2AcJbR9tJXVnaxs9CylhJ8MbQLpVvB8gf4zW5cNWvXAEur4tzvV5KHGWVs7Cm3eCfb2Zqmopq09+S/CC/yAlQ+mz8xR9",
                            "YOUR_GATEWAY_CIPHER_KEY"),
                    domain,
                    AccountUtils.getAppId(context),
                    AccountUtils.getAppKey(context),
                    DeviceInfoUtils.getDeviceId(context));
        }
        // The ad fetch is only started here; the session flags and the callback do not wait for
        // it.
        fetchAdVideo(context);
        // Both flags are set just before finish, so code run by the callback already sees the
        // session as initialized.
        PwrdSessionState.getInstance().setConfigLoaded(true);
        PwrdSessionState.getInstance().setInitFinished(true);
        callback.finish();
    }

    /**
     * Both interceptors see every request, in the order they were added. Connect and read each
     * time out after 10 seconds (10 * 1000 ms).
     */
    private static void initNetwork() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new NetworkMonitorInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS);
        // Starts with DomainUtils.getDomain(true). The error callback switches the shared client's
        // base URL to getDomain(false), so later requests go to that other domain.
        ApiClient.getInstance().init(DomainUtils.getDomain(true), builder, new ApiException.ErrorCallback() {
            @Override
            public void onError() {
                ApiClient.getInstance().setBaseUrl(DomainUtils.getDomain(false));
            }
        });
    }


    /**
     * Called only when the config request fails. Each branch below ends in exactly one initGateWay
     * call, so the init callback is still called once.
     */
    private static void loadInitCache(Context context, IPwrdSdkAPICallback.IPwrdInitCallback callback) {
        File cacheFile = new File(context.getCacheDir(), "SDKInitCache");
        // With no cache file, the default bean is applied right away on the calling thread, with
        // no background step.
        if (!cacheFile.exists()) {
            initGateWay(context, GetConfigBean.getDefaultInstance(), callback);
            return;
        }
        Observable.create(new ObservableOnSubscribe<GetConfigBean>() {
            @Override
            public void subscribe(ObservableEmitter<GetConfigBean> emitter) throws Exception {
                String cacheJson = FileUtils.readText(new File(context.getCacheDir(), "SDKInitCache"));
                Gson gson = new Gson();
                // Gson returns null for an empty file. RxJava 2 rejects a null onNext and reports
                // a NullPointerException, so that case reaches onError.
                emitter.onNext(gson.fromJson(cacheJson, GetConfigBean.class));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetConfigBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(GetConfigBean bean) {

                        // A non-null bean from the cache is applied as if it had just been
                        // fetched.
                        if (bean != null) {
                            initGateWay(context, bean, callback);
                        } else {
                            initGateWay(context, GetConfigBean.getDefaultInstance(), callback);
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        FileLogger.error("---InitAssistPlatform---onError : " + e.getMessage());
                        // Any read or parse failure, including the null case, falls back to the
                        // default bean, so init still finishes.
                        initGateWay(context, GetConfigBean.getDefaultInstance(), callback);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Keeps a single file named AdVideo.mp4 in the external cache, plus the JSON of the last bean
     * it was asked for in AccountUtils.
     */
    private static void downloadAdVideo(Context context, AdvertisementVideoBean bean) {
        if (adVideoDownloading) {
            FileLogger.error("adVideo download is running");
            return;
        }
        boolean appendFile = false;
        File videoFile = new File(context.getExternalCacheDir(), "AdVideo.mp4");
        long downloadSize = 0;
        // A null JSON leaves adUrl empty, so no existing file matches a non-empty URL and a full
        // download from byte 0 follows.
        String adJson = AccountUtils.getAdVideoJson(context);
        String adUrl = "";
        if (adJson != null) {
            Gson gson = new Gson();
            AdvertisementVideoBean preBean = gson.fromJson(adJson, AdvertisementVideoBean.class);
            adUrl = preBean.getVideoUrl();
        }
        // There are three cases. Same URL with a matching MD5 means the file is done. Same URL
        // with a different MD5 resumes: a 4,194,304-byte partial file requests from offset
        // 4,194,304 and appends. A changed URL or no file downloads from 0 and overwrites.
        if (videoFile.exists() &&
                adUrl.equals(bean.getVideoUrl()) &&
                bean.getVideoMd5().equals(FileUtils.computeMd5(videoFile))) {
            FileLogger.debug("adVideoFile is complete");
            return;
        } else if (videoFile.exists() && adUrl.equals(bean.getVideoUrl()) &&
                !bean.getVideoMd5().equals(FileUtils.computeMd5(videoFile))) {
            downloadSize = videoFile.length();
            appendFile = true;
            FileLogger.debug("download complete");
        }
        final boolean append = appendFile;

        // The offset is the existing file length, or 0 for a fresh download.
        ApiServiceManager.downloadRange(downloadSize, bean.getVideoUrl())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) throws Exception {
                        FileLogger.error("ResponseBody size:" + responseBody.contentLength());
                        // Appends when resuming, otherwise overwrites, so a fresh download
                        // replaces an older video.
                        return FileUtils.writeStreamToFile(videoFile, responseBody.byteStream(), append);
                    }
                })
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The flag is raised only at subscription, after the checks above have
                        // passed.
                        adVideoDownloading = true;
                        FileLogger.debug("adVideo download start\uFF1A");
                    }

                    @Override
                    public void onNext(Boolean success) {
                        FileLogger.error("adVideo download success\uFF1A" + success);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing the flag on error lets the next fetch try again; the partial
                        // file stays on disk and can be resumed.
                        adVideoDownloading = false;
                        FileLogger.error("adVideo download error" + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        adVideoDownloading = false;
                        FileLogger.error("download success");
                    }
                });
        // The bean is stored as soon as the download is subscribed, not when it ends. The next
        // call compares its URL against this stored value.
        String videoJson = new Gson().toJson(bean);
        AccountUtils.saveAdVideoJson(context, videoJson);
    }

    /**
     * Overwrites the cache file on a new thread with the whole bean as JSON. loadInitCache reads
     * the same file back into a GetConfigBean.
     */
    public static void saveInitCache(Context context, GetConfigBean bean) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.writeTextToFile(new File(context.getCacheDir(), "SDKInitCache"), new Gson().toJson(bean), false);
            }
        }).start();
    }

    // 检查config配置
    private static boolean checkConfigKeys(final Activity activity) {
        // Each of these keys must resolve through ResourceUtils.getConfigValue, or init stops.
        String[] strings = {"appId",
                "game_key",
                "facebook_app_id",
                "fb_login_protocol_scheme",
                "af_dev_key",
                "google_web_client_id",
                "google_play_app_id"};
        for (final String key : strings) {
            try {
                // The value is ignored; only whether the lookup throws matters.
                ResourceUtils.getConfigValue(activity, key);
            } catch (Exception e) {
                e.printStackTrace();
                // The check runs inside the IO subscribe, so the dialog has to be posted to the UI
                // thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.show((new AlertDialog.Builder(activity))
                                .setMessage("配置文件pwrdsdk_config.xml中" + key + "未配置，请联系sdk产品。")
                                .setCancelable(false)
                                .setPositiveButton(ResourceUtils.getConfigValue(activity, "global_lib_alert_ok"), null)
                                .create());
                        FileLogger.error("pwrdsdk_config.xml未配置" + key);
                    }
                });
                // Stops at the first missing key, so only one dialog is shown per attempt.
                return false;
            }
        }
        return true;
    }

    // 检查google json配置文件
    private static boolean checkGoogleConfig(final Activity activity) {
        // Only google_app_id is checked. A lookup that throws shows a non-cancelable dialog on the
        // UI thread and returns false, which stops initSdk.
        try {
            ResourceUtils.getConfigValue(activity, "google_app_id");
        } catch (Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.show(new AlertDialog.Builder(activity)
                            .setMessage("google-services.json配置错误，请联系sdk产品")
                            .setCancelable(false)
                            .setPositiveButton(ResourceUtils.getConfigValue(activity, "global_lib_alert_ok"), null)
                            .create());
                    FileLogger.error("google-services.json配置错误，请联系sdk产品");
                }
            });
            return false;
        }
        return true;
    }
}
