/*
 * Result contract through which each provider's login manager reports a signed-in user, a
 * cancellation or a failure.
 */
package com.tortatix.login;

import androidx.annotation.NonNull;

/**
 * 第三方回调接口
 */
public interface LoginCallback {

    void onSuccess(String userId, String accessToken, String name, String email, String url, String googleId);

    void onCancel();

    void onFail(@NonNull Exception e);
}
