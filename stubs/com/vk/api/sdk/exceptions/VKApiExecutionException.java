// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): an error answered by the VK API.
package com.vk.api.sdk.exceptions;

/**
 * Unlike the SDK's, code has no getter.
 */
public class VKApiExecutionException extends Exception {

    private final int code;
    private final String apiMethod;

    public VKApiExecutionException(int code, String apiMethod, String errorMessage) {
        super(errorMessage);
        this.code = code;
        this.apiMethod = apiMethod;
    }

    @Override
    public String toString() {
        return "VKApiExecutionException{code=" + code + ", method=" + apiMethod + ", message=" + getMessage() + "}";
    }
}
