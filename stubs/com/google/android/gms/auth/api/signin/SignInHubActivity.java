// Stand-in for Google Sign-In (play-services-auth): the sign-in screen. It signs in one account,
// set by setAccount or the system properties google.account.{id,idToken,name,email,photoUrl}
// (defaults below), and returns it through setResult. cancelNext()/failNext() make the next
// sign-in return SIGN_IN_CANCELLED or SIGN_IN_FAILED instead.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {

    static final String EXTRA_STATUS = "status";
    static final String EXTRA_STATUS_MESSAGE = "statusMessage";

    private static String accountId = System.getProperty("google.account.id", "104729000000000000001");
    private static String idToken = System.getProperty("google.account.idToken", "google-id-token-104729");
    private static String displayName = System.getProperty("google.account.name", "Google Player");
    private static String email = System.getProperty("google.account.email", "google.player@mail.example");
    private static String photoUrl = System.getProperty("google.account.photoUrl", "https://photos.example/google-player.png");
    private static int nextStatus;

    public static synchronized void setAccount(String id, String token, String name, String mail, String photo) {
        accountId = id;
        idToken = token;
        displayName = name;
        email = mail;
        photoUrl = photo;
    }

    public static synchronized void cancelNext() {
        nextStatus = GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
    }

    public static synchronized void failNext() {
        nextStatus = GoogleSignInStatusCodes.SIGN_IN_FAILED;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Intent result = new Intent();
        synchronized (SignInHubActivity.class) {
            int status = nextStatus;
            nextStatus = 0;
            if (status != 0) {
                result.putExtra(EXTRA_STATUS, status)
                        .putExtra(EXTRA_STATUS_MESSAGE, status == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                                ? "sign-in cancelled" : "sign-in failed");
                setResult(RESULT_CANCELED, result);
            } else {
                // Only what the options asked for is handed back.
                result.putExtra(GoogleSignInAccount.EXTRA_ACCOUNT_ID,
                        request.getBooleanExtra(GoogleSignInOptions.EXTRA_ID, false) ? accountId : null);
                result.putExtra(GoogleSignInAccount.EXTRA_ID_TOKEN,
                        request.getStringExtra(GoogleSignInOptions.EXTRA_SERVER_CLIENT_ID) != null ? idToken : null);
                boolean profile = request.getBooleanExtra(GoogleSignInOptions.EXTRA_PROFILE, false);
                result.putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, profile ? displayName : null);
                result.putExtra(GoogleSignInAccount.EXTRA_PHOTO_URL, profile ? photoUrl : null);
                result.putExtra(GoogleSignInAccount.EXTRA_ACCOUNT_EMAIL,
                        request.getBooleanExtra(GoogleSignInOptions.EXTRA_EMAIL, false) ? email : null);
                setResult(RESULT_OK, result);
            }
        }
        finish();
    }
}
