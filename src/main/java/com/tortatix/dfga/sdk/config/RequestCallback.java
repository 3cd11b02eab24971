package com.tortatix.dfga.sdk.config;

/**
 * Result of a config request: the reply body, or the failure.
 */
public interface RequestCallback {
    void onSuccess(String result);

    /**
     * From fetchConfig this is an IOException, also when the request itself failed.
     */
    void onFailure(Throwable error);
}
