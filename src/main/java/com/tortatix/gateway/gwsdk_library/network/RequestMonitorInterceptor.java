package com.tortatix.gateway.gwsdk_library.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 网络请求监控：按级别打印请求和响应，并回调状态码和耗时
 */
public class RequestMonitorInterceptor implements Interceptor {

    public interface RequestMonitorListener {
        void logRequest(String message);

        void onNetworkResult(int statusCode, String url, long requestMillis);
    }

    public enum LogLevel {
        BODY
    }

    private final RequestMonitorListener listener;
    private final HttpLoggingInterceptor loggingInterceptor;

    public RequestMonitorInterceptor(final RequestMonitorListener listener) {
        this.listener = listener;
        // Log lines go to the listener instead of the logging interceptor's default output.
        this.loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                listener.logRequest(message);
            }
        });
    }

    /**
     * Matched by constant name, so every LogLevel needs a same-named HttpLoggingInterceptor.Level,
     * or valueOf throws IllegalArgumentException.
     */
    public void setLevel(LogLevel level) {
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.valueOf(level.name()));
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long startMillis = System.currentTimeMillis();
        Response response;
        try {
            // The logging interceptor proceeds the chain itself; calling chain.proceed here as
            // well would run the request twice.
            response = loggingInterceptor.intercept(chain);
        } catch (IOException e) {
            // A failed request has no status code; -1 marks it as a network error.
            listener.onNetworkResult(-1, request.url().toString(), System.currentTimeMillis() - startMillis);
            throw e;
        }
        // The time covers the whole exchange, including the logging of a BODY-level response.
        listener.onNetworkResult(response.code(), request.url().toString(), System.currentTimeMillis() - startMillis);
        return response;
    }
}
