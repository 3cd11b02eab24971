package com.tortatix.pwrdsdk_base.net;

import com.tortatix.pwrdsdk_base.net.exception.ApiException;
import com.tortatix.pwrdsdk_base.net.interceptor.TimeoutInterceptor;
import com.tortatix.pwrdsdk_base.util.FileLogger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK server's Retrofit client (RxJava2 calls, Gson replies), built on the OkHttp builder
 * given to init.
 */
public class ApiClient {
    private static final ApiClient instance = new ApiClient();
    /**
     * volatile, so threads calling create see the Retrofit replaced by setBaseUrl.
     */
    private volatile Retrofit retrofit;

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * A request that cannot reach the server (an IOException below the caller's interceptors, not
     * a cancel) tells errorCallback before the observer gets the error. TimeoutInterceptor applies the
     * per-request timeout headers of ApiService.
     */
    public void init(String baseUrl, OkHttpClient.Builder builder, final ApiException.ErrorCallback errorCallback) {
        // Added after the caller's interceptors and before TimeoutInterceptor, so it sees failures
        // from TimeoutInterceptor and the network, not from the caller's own.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                try {
                    return chain.proceed(chain.request());
                } catch (IOException e) {
                    FileLogger.error("--ApiClient--" + chain.request().url() + " failed: " + e);
                    // A request cancelled by its caller is no server failure.
                    if (!chain.call().isCanceled()) {
                        errorCallback.onError();
                    }
                    throw e;
                }
            }
        });
        builder.addInterceptor(new TimeoutInterceptor());
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * init must have run first. Only the base URL changes; services created earlier keep the old
     * one.
     */
    public void setBaseUrl(String baseUrl) {
        retrofit = retrofit.newBuilder().baseUrl(baseUrl).build();
    }

    /**
     * init must have run before any service is created.
     */
    public <T> T create(Class<T> service) {
        return retrofit.create(service);
    }

    /**
     * 取消该tag下所有未完成的请求
     */
    public void cancel(String tag) {
        // The tag is the ResponseObserver's getTag() value.
        PwrdEventManager.getInstance().cancel(tag);
    }
}
