/*
 * Logs each outgoing request's URL, body parameters and headers through FileLogger, refuses to
 * send when the device reports no network, then logs POST responses with status, elapsed time,
 * headers and body. The request log is written before the connectivity check, so an offline
 * attempt still appears in the log before NetworkDisconnectedException is thrown. Bodies are read
 * from separate buffers or clones, so the caller can still read the response body.
 */
package com.tortatix.pwrdsdk_base.net.interceptor;

import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_base.util.NetworkUtil;
import com.tortatix.pwrdsdk_base.net.exception.NetworkDisconnectedException;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class LoggingInterceptor implements Interceptor {

    private static final Charset utf8Charset = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The start time is taken before logging, so the reported duration includes the logging
        // and the connectivity check.
        long startnano = System.nanoTime();
        Request request = chain.request();
        // Non-POST requests, and POSTs without a body, log the literal "GET" in place of
        // parameters.
        String paramsStr = "GET";
        if ("POST".equals(request.method()) && request.body() != null) {
            Buffer requestBuffer = new Buffer();
            RequestBody reqBody = request.body();
            // Writing into a separate Buffer copies the body for logging only; the chain writes
            // the body again when it sends the request.
            request.body().writeTo(requestBuffer);
            Charset charset = utf8Charset;
            MediaType contentType = reqBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(utf8Charset);
            }

            if (charset != null) {
                paramsStr = requestBuffer.readString(charset);
            }
        }
        String requestlogStr = "------request log------"
                .concat("\nurl->  ").concat(request.url().toString())
                .concat("\nparamsStr->  ").concat(paramsStr.replace("&","\nparamsStr->  "))
                .concat("\n\nrequest headers->  \n").concat(request.headers().toString())
                .concat("\n\nrequest headers decode->  \n").concat(decodeHeaders(request.headers().toString()));
        FileLogger.debug(requestlogStr);

        // Checked here, after logging, so the request is logged even when it is never sent.
        if (!NetworkUtil.isNetworkAvailable(AppContextHolder.get())) {
            throw new NetworkDisconnectedException("network is disabled");
        }

        Response response = chain.proceed(request);
        long endTime = System.nanoTime();

        if ("POST".equals(request.method()) && response.body() != null) {
            // Elapsed nanoseconds divided by 1,000,000 give milliseconds, so 2,345,678 ns logs as
            // "2.3ms".
            FileLogger.debug("------response log------"
                    .concat("\nurl->  ").concat(request.url().toString())
                    .concat("\nnetwork code->  ").concat(String.valueOf(response.code()))
                    .concat("\ntime->  ").concat(String.format(Locale.getDefault(),"%.1fms", (double) (endTime - startnano)/1000000))
                    .concat("\n\nrequest headers->  \n").concat(response.headers().toString())
                    .concat("\n\nrequest headers decode->  \n").concat(decodeHeaders(response.headers().toString()))
            );
            ResponseBody responseBody = response.body();
            BufferedSource source = responseBody.source();
            // Asking for Long.MAX_VALUE bytes makes the source buffer the whole body; reading only
            // clones of that buffer leaves the body unread for the caller.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            String encoding = response.header("Content-Encoding");
            // A gzip body is decompressed from a clone into a fresh buffer for logging only; the
            // response itself keeps its compressed bytes.
            if ("gzip".equalsIgnoreCase(encoding) && HttpHeaders.hasBody(response)) {
                GzipSource gzippedResponseBody = new GzipSource(buffer.clone());
                buffer = new Buffer();
                buffer.writeAll(gzippedResponseBody);
            }
            String bufferString = buffer.clone().readString(utf8Charset);
            // Only a 200 body is pretty-printed as JSON; other statuses log the raw text.
            if (response.code() == 200){
                FileLogger.debugJson(bufferString);
            } else {
                FileLogger.debug(bufferString);
            }

        }
        return response;
    }

    /** The headers URL-decoded for the log, or as they are where a '%' starts no escape. */
    private static String decodeHeaders(String headers) throws IOException {
        try {
            // URLDecoder also turns '+' into a space, so the decoded copy can differ from the raw
            // headers printed above it.
            return URLDecoder.decode(headers, "UTF-8");
        } catch (IllegalArgumentException e) {
            return headers;
        }
    }

}
