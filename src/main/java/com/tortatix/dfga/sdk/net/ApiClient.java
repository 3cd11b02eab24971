package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventResult;
import com.tortatix.dfga.sdk.config.RequestCallback;
import com.tortatix.dfga.sdk.model.FieldExclusionStrategy;
import com.tortatix.dfga.sdk.netcheck.bean.ApiResponse;
import com.tortatix.dfga.sdk.netcheck.bean.GameIdBean;
import com.tortatix.dfga.sdk.netcheck.bean.GameUpdateCfgBean;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests to the log server. The synchronous calls must run off the main thread.
 */
public final class ApiClient {

    /**
     * GET the server IP list; the callback gets the list only when the reply carries one.
     */
    public static void fetchServerIps(Context context, final ResponseCallback<List<Object>> callback) {
        // On a failed request, or when the reply has no data, the callback is never called.
        // Callers must not wait on it.
        new HttpRequest(new UrlBuilder(UrlProvider.getServerIpsUrl()), HttpRequest.HttpMethod.GET)
                .setContext(context)
                .sendAsync(new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        ApiResponse<List<Object>> response = JsonUtil.fromJsonWithExpose(result,
                                new TypeToken<ApiResponse<List<Object>>>() {
                                });
                        if (response != null && response.getData() != null) {
                            callback.onResponse(response.getData());
                        }
                    }

                    @Override
                    public void onError(IOException e) {
                        LogUtils.error("fetch server ips failed: " + e);
                    }
                });
    }

    /**
     * GET url?appId=&appKey=; an empty reply (also after an error) is a failure.
     */
    public static void fetchConfig(Context context, String url, int appId, String appKey, final RequestCallback callback) {
        UrlBuilder builder = new UrlBuilder(url).addParam("appId", String.valueOf(appId));
        // A null or empty appKey leaves the param out, so the URL carries only appId.
        if (!TextUtils.isEmpty(appKey)) {
            builder.addParam("appKey", appKey);
        }
        new HttpRequest(builder, HttpRequest.HttpMethod.GET)
                .setContext(context)
                .sendAsync(new Callback<String>() {
                    @Override
                    public void onResult(String result) {
                        // After onError this also runs with "". Both an error and an empty reply
                        // therefore end in a single onFailure call.
                        if (TextUtils.isEmpty(result)) {
                            callback.onFailure(new IOException("empty config reply"));
                        } else {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(IOException e) {
                        LogUtils.error("fetch config failed: " + e);
                    }
                });
    }

    /**
     * Client log batch to the primary server, gzipped, with the batch params in header CL-Eve.
     */
    public static EventResult uploadClientEvents(Context context, DeviceInfo deviceInfo, List<Event> events, String params) {
        // Always gzipped. UrlConfig.getBaseUrl() is called on each upload, not cached here.
        return postEvents(context, UrlConfig.getEventUrl(UrlConfig.getBaseUrl()), deviceInfo, events, true, params);
    }

    /**
     * This path sends no CL-Eve header, and zip chooses whether the body is gzipped.
     */
    public static EventResult uploadEventsTo(Context context, String url, DeviceInfo deviceInfo, List<Event> events, boolean zip) {
        return postEvents(context, url, deviceInfo, events, zip, null);
    }

    /**
     * POST a report JSON as it is.
     */
    public static EventResult requestSimple(Context context, String url, String body) {
        // Not gzipped. The body is sent as given, with no field exclusion.
        String result = new HttpRequest(url, HttpRequest.HttpMethod.POST, false)
                .setContext(context)
                .setBody(body)
                .send();
        return JsonUtil.fromJson(result, EventResult.class);
    }

    public static ApiResponse<GameIdBean> fetchGameId(Context context, String appId, String taskId) {
        String result = new HttpRequest(new UrlBuilder(UrlProvider.getGameIdUrl())
                .addParam("appId", appId).addParam("taskId", taskId), HttpRequest.HttpMethod.GET)
                .setContext(context)
                .send();
        return JsonUtil.fromJsonWithExpose(result, new TypeToken<ApiResponse<GameIdBean>>() {
        });
    }

    public static ApiResponse<GameUpdateCfgBean> getNewGameConfig(Context context, String gameId) {
        String result = new HttpRequest(new UrlBuilder(UrlProvider.getGameConfigUrl())
                .addParam("gameId", gameId), HttpRequest.HttpMethod.GET)
                .setContext(context)
                .send();
        return JsonUtil.fromJsonWithExpose(result, new TypeToken<ApiResponse<GameUpdateCfgBean>>() {
        });
    }

    /**
     * POST {"gameId":..,"md5":[..]} with the MD5s in url1..url3 order.
     */
    public static ApiResponse<Object> reportFileMd5(Context context, String gameId, List<String> md5s) {
        // Key order in the body is not fixed, but the md5 list keeps the order of md5s.
        Map<String, Object> body = new HashMap<>();
        body.put("gameId", gameId);
        body.put("md5", md5s);
        String result = new HttpRequest(UrlProvider.getFileMd5Url(), HttpRequest.HttpMethod.POST, false)
                .setContext(context)
                .setBody(toJson(body))
                .send();
        return JsonUtil.fromJsonWithExpose(result, new TypeToken<ApiResponse<Object>>() {
        });
    }

    /**
     * POST {"device":{..},"events":[..]}; the hint of each event stays a JSON string.
     */
    private static EventResult postEvents(Context context, String url, DeviceInfo deviceInfo, List<Event> events,
                                          boolean zip, String params) {
        // device and events are serialized together with the exclusion strategy, so neither
        // carries its local id.
        Map<String, Object> body = new HashMap<>();
        body.put("device", deviceInfo);
        body.put("events", events);
        HttpRequest request = new HttpRequest(url, HttpRequest.HttpMethod.POST, zip)
                .setContext(context)
                .setBody(toJson(body));
        // Only uploadClientEvents passes params. uploadEventsTo passes null and sends no header.
        if (params != null) {
            request.setHeader("CL-Eve", params);
        }
        return JsonUtil.fromJson(request.send(), EventResult.class);
    }

    private static String toJson(Object body) {
        // Builds a new Gson on each call, which skips every field named id.
        return new GsonBuilder().setExclusionStrategies(new FieldExclusionStrategy()).create().toJson(body);
    }
}
