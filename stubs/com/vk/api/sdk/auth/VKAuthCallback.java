// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): the outcome of a login; error
// code 1 means the user cancelled.
package com.vk.api.sdk.auth;

public interface VKAuthCallback {

    void onLogin(VKAccessToken token);

    void onLoginFailed(int errorCode);
}
