/*
 * Holds one shared Retrofit setup for the payment API and hands out a lazily created GooglePayApi
 * service. The static block builds an OkHttp client whose network interceptor logs each request.
 * It also reports every response to DfgaPlatform as a network success or error. switchBaseUrl
 * rebuilds Retrofit for a new host and replaces the cached service.
 */
package com.tortatix.gateway.gwsdk_library.network;

import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.gateway.gwsdk_library.GateWaySdkCore;
import com.tortatix.gateway.gwsdk_library.util.GwLogger;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * volatile lets the unlocked null check in getApiService see a fully published service created
     * by another thread.
     */
    private static volatile GooglePayApi apiService;

    private static Retrofit retrofit;
    static {
        // Runs as a network interceptor, so it sees each actual HTTP exchange. Its callbacks fetch
        // the app context from GateWaySdkCore at response time.
        RequestMonitorInterceptor requestMonitorInterceptor = new RequestMonitorInterceptor(new RequestMonitorInterceptor.RequestMonitorListener() {
            @Override
            public void logRequest(String message) {
                GwLogger.logDebug("NetworkRequestManager---" + message);
            }

            @Override
            public void onNetworkResult(int statusCode, String url, long requestMillis) {
                // Only status 200 counts as success. Any other code, such as 404, goes to
                // uploadNetError with the code as a string.
                if (statusCode == 200) {
                    DfgaPlatform.getInstance().uploadNetCorrect(GateWaySdkCore.getInstance().getAppContext(), 10, url, "200", (int) requestMillis, null);
                } else {
                    DfgaPlatform.getInstance().uploadNetError(GateWaySdkCore.getInstance().getAppContext(), 10, url, statusCode + "", "", "okhttp", "3.10.0", null);
                }
            }
        });
        requestMonitorInterceptor.setLevel(RequestMonitorInterceptor.LogLevel.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addNetworkInterceptor(requestMonitorInterceptor)
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl("https://payment.example/")
                .client(httpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads from both
     * creating the service.
     */
    public static GooglePayApi getApiService() {
        if (apiService == null) {
            synchronized (GooglePayApi.class) {
                if (apiService == null) {
                    apiService = retrofit.create(GooglePayApi.class);
                }
            }
        }
        return apiService;
    }

    /**
     * Retrofit requires the base URL to end with "/", otherwise it throws
     * IllegalArgumentException. The new service replaces the old one, so callers holding a
     * previously returned instance keep the old host.
     */
    public static void switchBaseUrl(String host) {
        retrofit = retrofit.newBuilder().baseUrl(host).build();
        apiService = retrofit.create(GooglePayApi.class);
    }

}
