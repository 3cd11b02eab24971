/*
 * Caller-facing result contract; ThirdAuthManager forwards each provider's success, cancel or
 * failure to these methods.
 */
package com.tortatix.login;

import androidx.annotation.NonNull;

public interface ThirdAuthListener {

    void onLoginSuccess(String userId, String accessToken, String name, String email, String url, String googleId);

    void onLoginCancel();

    void onLoginFail(@NonNull Exception exception);

}
