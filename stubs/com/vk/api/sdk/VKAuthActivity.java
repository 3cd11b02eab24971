// Stand-in for the VK Android SDK 2.x (com.vk:android-sdk-core): the login screen. It signs in one
// user, set by setUser or the system properties vk.user.{id,token,email,firstName,lastName,photo}
// (defaults below), grants the scopes asked for, and answers through setResult. cancelNext()/
// failNext() make the next login answer error code 1 (cancelled) or 5 (authorization failed).
package com.vk.api.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vk.api.sdk.auth.VKScope;

import java.util.ArrayList;

public class VKAuthActivity extends Activity {

    static final String EXTRA_SCOPES = "scopes";
    static final String EXTRA_USER_ID = "userId";
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ERROR_CODE = "errorCode";
    static final int AUTH_CANCELED = 1;
    static final int AUTH_FAILED = 5;

    private static int userId = Integer.getInteger("vk.user.id", 512340987);
    private static String token = System.getProperty("vk.user.token", "vk1.a.stand-in-token-512340987");
    private static String email = System.getProperty("vk.user.email", "vk.player@mail.example");
    private static String firstName = System.getProperty("vk.user.firstName", "Ivan");
    private static String lastName = System.getProperty("vk.user.lastName", "Petrov");
    private static String photo = System.getProperty("vk.user.photo", "https://photos.example/vk-player-200.jpg");
    private static int nextErrorCode;

    public static synchronized void setUser(int id, String accessToken, String userEmail, String userFirstName,
                                            String userLastName, String photo200) {
        userId = id;
        token = accessToken;
        email = userEmail;
        firstName = userFirstName;
        lastName = userLastName;
        photo = photo200;
    }

    public static synchronized void cancelNext() {
        nextErrorCode = AUTH_CANCELED;
    }

    public static synchronized void failNext() {
        nextErrorCode = AUTH_FAILED;
    }

    static synchronized int accountId() {
        return userId;
    }

    static synchronized String accountFirstName() {
        return firstName;
    }

    static synchronized String accountLastName() {
        return lastName;
    }

    static synchronized String accountPhoto() {
        return photo;
    }

    /**
     * Answers at once with the set user and finishes, showing no login page, unlike the SDK, which
     * signs in through the VK app or a web page.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> scopes = getIntent().getStringArrayListExtra(EXTRA_SCOPES);
        Intent result = new Intent();
        synchronized (VKAuthActivity.class) {
            int errorCode = nextErrorCode;
            nextErrorCode = 0;
            if (errorCode != 0) {
                setResult(RESULT_CANCELED, result.putExtra(EXTRA_ERROR_CODE, errorCode));
            } else {
                setResult(RESULT_OK, result.putExtra(EXTRA_USER_ID, userId)
                        .putExtra(EXTRA_TOKEN, token)
                        .putExtra(EXTRA_EMAIL, scopes != null && scopes.contains(VKScope.EMAIL.name()) ? email : null)
                        .putStringArrayListExtra(EXTRA_SCOPES, scopes));
            }
        }
        finish();
    }
}
