/*
 * Lets a single request override the client's connect and read timeouts through the
 * "connect_timeout" and "read_timeout" headers, given in milliseconds. Both headers are stripped
 * before the request goes on, so the server never receives them.
 */
package com.tortatix.pwrdsdk_base.net.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimeoutInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request initReq = chain.request();

        final int initConnectTimeout = chain.connectTimeoutMillis();
        final int initReadTimeout = chain.readTimeoutMillis();

        final String newConnectTimeoutValue = initReq.header("connect_timeout");
        final String newReadTimeoutValue = initReq.header("read_timeout");

        // An absent or empty header keeps the chain's current value; "5000" gives a 5-second
        // timeout, while a non-numeric value makes Integer.parseInt throw NumberFormatException
        // and the call fails.
        final int newConnectTimeout = !TextUtils.isEmpty(newConnectTimeoutValue) ? Integer.parseInt(newConnectTimeoutValue) : initConnectTimeout;
        final int newReadTimeout = !TextUtils.isEmpty(newReadTimeoutValue) ? Integer.parseInt(newReadTimeoutValue) : initReadTimeout;

        final Request.Builder newReqBuilder = initReq.newBuilder();
        newReqBuilder.removeHeader("connect_timeout");
        newReqBuilder.removeHeader("read_timeout");

        // The adjusted timeouts apply only to this chain's proceed, not to the client's other
        // requests.
        return chain
                .withConnectTimeout(newConnectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(newReadTimeout, TimeUnit.MILLISECONDS)
                .proceed(newReqBuilder.build());

    }
}
