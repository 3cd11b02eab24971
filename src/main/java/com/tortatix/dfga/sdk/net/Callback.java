package com.tortatix.dfga.sdk.net;

import java.io.IOException;

/**
 * Result of HttpRequest.sendAsync, on the main thread. After an error onResult still follows,
 * with "".
 */
public interface Callback<T> {
    void onResult(T result);

    /**
     * Treat this as a notice. Final handling belongs in onResult, which still follows.
     */
    void onError(IOException e);
}
