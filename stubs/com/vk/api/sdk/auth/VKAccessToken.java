// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): the token a login produced.
package com.vk.api.sdk.auth;

public class VKAccessToken {

    private final int userId;
    private final String accessToken;
    private final String email;

    public VKAccessToken(int userId, String accessToken, String email) {
        this.userId = userId;
        this.accessToken = accessToken;
        this.email = email;
    }

    public int getUserId() {
        return userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getEmail() {
        return email;
    }
}
