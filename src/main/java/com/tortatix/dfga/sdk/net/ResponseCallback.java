package com.tortatix.dfga.sdk.net;

/**
 * Callback given one response, delivered as type T.
 */
public interface ResponseCallback<T> {
    void onResponse(T response);
}
