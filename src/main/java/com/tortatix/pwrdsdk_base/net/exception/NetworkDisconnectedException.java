package com.tortatix.pwrdsdk_base.net.exception;

import java.io.IOException;

/**
 * Thrown by an interceptor when the device has no network, so the request fails like any other
 * I/O failure.
 */
public class NetworkDisconnectedException extends IOException {
    /**
     * As an IOException it reaches the observer's onError and shows as code -1.
     */
    public NetworkDisconnectedException(String message) {
        super(message);
    }
}
