// Stand-in for the Facebook SDK (facebook-common): the login and share screen. It signs in one
// user, set by setUser or the system properties facebook.user.{id,token,name,email} (defaults
// below), grants the permissions asked for, and answers through setResult. cancelNext()/failNext()
// make the next login or share cancel or fail instead. A shared link must be a web address.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class FacebookActivity extends Activity {

    public static final String ACTION_LOGIN = "com.facebook.stand_in.LOGIN";
    public static final String ACTION_SHARE = "com.facebook.stand_in.SHARE";
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_EXPIRES = "expires";
    public static final String EXTRA_POST_ID = "postId";
    public static final String EXTRA_ERROR = "error";

    private static final int ANSWER_CANCEL = 1;
    private static final int ANSWER_FAIL = 2;

    private static String userId = System.getProperty("facebook.user.id", "10158812345678901");
    private static String token = System.getProperty("facebook.user.token", "EAAB-stand-in-token-10158812345678901");
    private static String name = System.getProperty("facebook.user.name", "Facebook Player");
    private static String email = System.getProperty("facebook.user.email", "facebook.player@mail.example");
    private static int nextAnswer;
    private static int postCount;

    public static synchronized void setUser(String id, String accessToken, String userName, String userEmail) {
        userId = id;
        token = accessToken;
        name = userName;
        email = userEmail;
    }

    public static synchronized void cancelNext() {
        nextAnswer = ANSWER_CANCEL;
    }

    public static synchronized void failNext() {
        nextAnswer = ANSWER_FAIL;
    }

    static synchronized String accountId() {
        return userId;
    }

    static synchronized String accountToken() {
        return token;
    }

    static synchronized String accountName() {
        return name;
    }

    static synchronized String accountEmail() {
        return email;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        synchronized (FacebookActivity.class) {
            int answer = nextAnswer;
            nextAnswer = 0;
            String link = request.getStringExtra(EXTRA_LINK);
            if (answer == ANSWER_CANCEL) {
                setResult(RESULT_CANCELED);
            } else if (answer == ANSWER_FAIL) {
                setResult(RESULT_OK, result.putExtra(EXTRA_ERROR, "the Facebook service refused the request"));
            } else if (ACTION_LOGIN.equals(request.getAction())) {
                ArrayList<String> permissions = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
                setResult(RESULT_OK, result.putExtra(EXTRA_TOKEN, token)
                        .putExtra(EXTRA_USER_ID, userId)
                        .putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null ? new ArrayList<String>() : permissions)
                        .putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            } else if (ACTION_SHARE.equals(request.getAction()) && link != null
                    && (link.startsWith("http://") || link.startsWith("https://"))) {
                postCount++;
                setResult(RESULT_OK, result.putExtra(EXTRA_POST_ID, userId + "_" + postCount));
            } else {
                setResult(RESULT_OK, result.putExtra(EXTRA_ERROR, "nothing to share: " + link));
            }
        }
        finish();
    }
}
