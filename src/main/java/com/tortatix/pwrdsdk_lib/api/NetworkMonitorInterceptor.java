/*
 * Reports HTTP failures as an OkHttp interceptor: each request passes through unchanged, and on
 * the way back any thrown exception or non-2xx status is logged to the file log and uploaded
 * through DfgaRecorder, while the caller still gets the original response or exception.
 */
package com.tortatix.pwrdsdk_lib.api;

import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.record.DfgaRecorder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkMonitorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (Exception exception) {
            exception.printStackTrace();
            FileLogger.error("NetworkMonitorInterceptor:" + exception.getMessage());
            // The exception path sends an empty status string and puts the message and URL in the
            // extras map, because there is no response code to report.
            Map<String, String> mapExtras = new HashMap<>();
            mapExtras.put("error", exception.getMessage());
            mapExtras.put("url", request.url().toString());
            DfgaRecorder.uploadNetError(AppContextHolder.getContext(), request.url().toString(), "", mapExtras);
            // Rethrowing keeps the failure visible to the caller; the upload above is only a side
            // report.
            throw exception;
        }
        if (null != response)
            if (response.code() < 200 || response.code() >= 300) {
                FileLogger.error("NetworkMonitorInterceptor:" + response.code());
                DfgaRecorder.uploadNetError(AppContextHolder.getContext(), request.url().toString(), String.valueOf(response.code()));
            }
        return response;
    }
}
