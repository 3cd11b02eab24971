package com.tortatix.pwrdsdk_base.net.exception;

/**
 * Errors of the SDK's network layer.
 */
public class ApiException extends Exception {

    /**
     * Told by ApiClient when a request cannot reach the server, e.g. to switch to another domain.
     */
    public interface ErrorCallback {
        /**
         * Runs on the request's thread, inside the interceptor, before the observer gets the
         * error.
         */
        void onError();
    }
}
