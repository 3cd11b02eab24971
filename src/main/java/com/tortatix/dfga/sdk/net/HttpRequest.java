/*
 * Builds and sends one HTTP request through HttpURLConnection, then reports failures as
 * network-error events. The constructor opens the connection and fixes the method; the fluent
 * setters then add headers, a body or a context before send (calling thread) or sendAsync (shared
 * thread pool, result posted to the main thread). sendRequest sends a GET, a POST with a string
 * body (gzipped when the gzip Content-Encoding header is set), or a multipart POST, and returns
 * the response text or "". The connection is disconnected after that first send, so each instance
 * carries one request.
 */
package com.tortatix.dfga.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.manager.PreferenceStore;
import com.tortatix.dfga.sdk.util.GzipUtil;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpRequest {

	/**
	 * Tied to the main Looper so onError and onResult always run on the UI thread, whichever
	 * thread sent the request.
	 */
	private Handler mainHandler;

	private HttpURLConnection connection;

	/**
	 * A non-empty body takes priority over form parts in sendRequest.
	 */
	private String body;
	
	private Context context;

	private List<Pair<String, String>> formParams = new ArrayList<Pair<String, String>>();

	/**
	 * Each pair becomes one form-data field, with the first value as its name and the second as
	 * its value.
	 */
	private List<Pair<String, String>> formParts = new ArrayList<Pair<String, String>>();

	/**
	 * Controls the request log line and the header dumps.
	 */
	private boolean debugEnabled = true;

	private Callback<String> resultCallback;

	/**
	 * Static, so every instance's sendAsync shares one pool, which grows threads as needed.
	 */
	private static Executor executor = Executors.newCachedThreadPool();
	
	public enum HttpMethod {
		POST, GET
	}
	
	public HttpRequest(UrlBuilder builder, HttpMethod method) {
		this(builder.getUrl(), method);
	}

	/**
	 * An IOException from opening the connection is printed and not rethrown. POST needs
	 * setDoOutput(true) before getOutputStream can be used.
	 */
	public HttpRequest(String url, HttpMethod method) {
		try {
			this.mainHandler = new Handler(Looper.getMainLooper());
			this.connection = openConnection(url);

			if (method == HttpMethod.GET) {
				connection.setRequestMethod("GET");
			} else {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
			}
			connection.setUseCaches(false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

  	/**
  	 * The gzip Content-Encoding header is the flag sendBody reads to decide whether to compress
  	 * the body.
  	 */
  	public HttpRequest(String url, HttpMethod method, boolean isZip) {
  		this(url, method);
  		if (isZip) {
  			connection.setRequestProperty("Content-Encoding", "gzip");
  		}
  		connection.setRequestProperty("Content-Type", isZip ? "application/x-gzip;charset=UTF-8;" : "application/x-www-form-urlencoded;charset=UTF-8;json");
  	}

	private void writeString(DataOutputStream outputStream, String value) throws IOException {
		outputStream.write(value.getBytes("utf8"));
	}

	private void postToMain(Runnable r) {
		mainHandler.post(r);
	}

	/**
	 * For each part it writes a boundary line, a disposition header, a blank line, the value and a
	 * line break. For example, name "a" with value "1" becomes --B, then Content-Disposition:
	 * form-data; name="a", then an empty line, then 1. The caller writes the closing "--B--".
	 */
	private void writeFormParts(String boundary, DataOutputStream outputStream)
			throws IOException {
		for (int l = formParts.size(), i = 0; i < l; ++i) {
			Pair<String, String> part = formParts.get(i);
			writeString(outputStream, "--" + boundary + "\r\n");
			writeString(outputStream, "Content-Disposition: form-data; name=\"" + part.first + "\"\r\n");
			writeString(outputStream, "\r\n");
			writeString(outputStream, part.second);
			writeString(outputStream, "\r\n");
			outputStream.flush();
		}
	}

	/**
	 * Reports failed requests as network-error events, but only for URLs not on the SDK's own hosts; those
	 * are just logged, so the SDK's own reporting does not report itself.
	 */
	private void reportRequest(String code, Map<String, String> extras){
		// Task id comes from stored preferences; the CL-Eve header value is copied into the extras
		// with its backslashes removed.
		int taskId = PreferenceStore.getTaskId(context);
		String clEve = "";
		String url = "";
		if (connection != null) {
			clEve = connection.getRequestProperty("CL-Eve");
			url = connection.getURL().toString();
		}
		// When a caller passes extras, that map itself is modified.
		Map<String, String> paramMap = extras == null ? new HashMap<String, String>() : extras;
		if (!TextUtils.isEmpty(clEve)) {
			clEve = clEve.replace("\\","");
			paramMap.put("CL-Eve", clEve);
		}
		if (!TextUtils.isEmpty(url) && !url.contains(SdkUrls.PRIMARY_HOST) && !url.contains(SdkUrls.SECONDARY_HOST)) {
			EventSender.getInstance().sendNetError(context, taskId, url, String.valueOf(code), "", "", "", paramMap);
		} else {
			LogUtils.error("monitor fail, url = " + url);
		}
	}

	private String sendRequest() {
		if (debugEnabled) {
			LogUtils.verbose("request %s sent:%s", connection.getRequestMethod(), connection.getURL().toString());
		}
		try {
			if (connection.getRequestMethod().equals("GET")) {
				return sendGet();
			} else if (connection.getRequestMethod().equals("POST")) {
				// A POST with no body and no form data sends nothing, reads no response and
				// returns "".
				if (!TextUtils.isEmpty(body)) {
					return sendBody();
				}
				if (formParams.size() > 0 || formParts.size() > 0) {
					return sendMultipart();
				}
			}
		} catch (final IOException ex) {
			// The error report runs on the main thread. With sendAsync, onResult("") is posted
			// after this runnable, so the callback gets onError first and then an empty result.
			postToMain(new Runnable() {
				@Override
				public void run() {
					if (resultCallback != null) {
						resultCallback.onError(ex);
					}
					if(context != null){
						HashMap<String,String> map = new HashMap<String,String>();
						map.put("e", ex.toString());
						reportRequest("", map);
					}
				}
			});
		} finally {
			// Runs on every path, including early returns.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return "";
	}
	
	private String readResponse(String requestHeaders) throws IOException {
		final String response;
		final int code = connection.getResponseCode();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream is;
		// Status codes of 400 and above have their body on the error stream; getInputStream would
		// throw for them.
		if (code >= 400) {
			is = connection.getErrorStream();
		} else {
			is = connection.getInputStream();
		}

		if (is == null) {
			LogUtils.error("inputStream is null and code is " + code);
			return "";
		}

		final byte[] buffer = new byte[2048];
		for (int count; (count = is.read(buffer, 0, buffer.length)) != -1;) {
			out.write(buffer, 0, count);
		}
		logResponseHeaders();
		byte[] bytes = out.toByteArray();
		response = new String(bytes, "utf8");
		final String url = connection.getURL().toString();
		// Any code other than 200, including 201 or redirects, is reported when a context was set.
		// A null stream returns earlier, before any report.
		if (code != HttpURLConnection.HTTP_OK && context != null) {
			reportRequest(String.valueOf(code), null);
		}
		LogUtils.verbose("httpCode = " + code+", url = "+ url);
		return response;
	}
	
	/** 输出所有请求头信息 **/
	private String logRequestHeaders() {
		if (!debugEnabled) {
			return "";
		}
		// Request properties can only be read before the connection is made, which is why sendBody
		// calls this before getOutputStream.
		Map<String, List<String>> requestProps = connection.getRequestProperties();
		for (Map.Entry<String, List<String>> entry : requestProps.entrySet()) {
			for (String value : entry.getValue()) {
				LogUtils.info("%s: %s", entry.getKey(), value);
			}
		}
		return String.valueOf(requestProps);
	}

	/**
	 * openConnection does not connect yet, so headers and the method can still be set. Connecting
	 * and reading each time out after 5 s.
	 */
	private HttpURLConnection openConnection(String urlStr) throws IOException {
		URL conUrl = new URL(urlStr);
		HttpURLConnection connection = (HttpURLConnection) conUrl.openConnection();
		connection.setDoInput(true);
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(5000);
		return connection;
	}
	
	private String logResponseHeaders() {
		if (!debugEnabled) {
			return "";
		}
		Map<String, List<String>> headers = connection.getHeaderFields();
		if (headers != null) {
			for (String key : headers.keySet()) {
				for (String value : connection.getHeaderFields().get(key)) {
					LogUtils.debug("%s: %s", key, value);
				}
			}
		}
		return String.valueOf(headers);
	}
	
	/**
	 * If compression yields null, the method returns "" without reading any response. An
	 * uncompressed body uses the platform default charset.
	 */
	private String sendBody() throws IOException {
		String requestHeaders = logRequestHeaders();
		final OutputStream outputStream = connection.getOutputStream();

		byte[] bytes;
		String encoding = connection.getRequestProperty("Content-Encoding");
		if (encoding != null && encoding.equals("gzip")) {
			bytes = GzipUtil.compress(body);
			if (bytes == null) {
				LogUtils.error("null");
				return "";
			}
		} else {
			bytes = body.getBytes();
		}
		outputStream.write(bytes);
		return readResponse(requestHeaders);
	}

	private String sendMultipart() throws IOException {
		if (formParams.size() > 0 || formParts.size() > 0) {
			String boundary = generateBoundary();
			// Replaces any Content-Type set by the constructor so the server can find the
			// boundary.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			final DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
			writeFormParts(boundary, outputStream);
			writeString(outputStream, "--" + boundary + "--");
			outputStream.flush();
		}
		return readResponse(logRequestHeaders());
	}

	private String sendGet() throws IOException {
		return readResponse(logRequestHeaders());
	}

	/**
	 * 16 random bytes encode to a 24-character Base64 string without line breaks.
	 */
	private static String generateBoundary() {
		Random random = new Random();
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Without a context, failures reach the callback but are never reported as events.
	 */
	public HttpRequest setContext(Context context) {
		this.context = context;
		return this;
	}

	public HttpRequest setBody(String body) {
		this.body = body;
		return this;
	}

	/**
	 * addHeader appends another value for the name, while setHeader replaces the existing ones.
	 */
	public HttpRequest addHeader(String name, String value) {
		connection.addRequestProperty(name, value);
		return this;
	}
	
	/**
	 * Runs on the caller's thread and returns "" on failure; no callback is set, so the error only
	 * goes to the report.
	 */
	public String send() {
		return sendRequest();
	}

	public void sendAsync(final Callback<String> callback) {
		this.resultCallback = callback;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String response = sendRequest();
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						resultCallback.onResult(response);
					}
				});
			}
		});
	}

	public HttpRequest setHeader(String name, String value) {
		connection.setRequestProperty(name, value);
		return this;
	}
}
