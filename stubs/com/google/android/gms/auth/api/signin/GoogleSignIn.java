// Stand-in for Google Sign-In (play-services-auth): reads the sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {

    private static GoogleSignInAccount lastSignedInAccount;

    private GoogleSignIn() {
    }

    /**
     * Kept in memory only, so null after a process restart, unlike Play services, which keeps it
     * across restarts.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedInAccount;
    }

    static synchronized void signOut() {
        lastSignedInAccount = null;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /**
     * Fails with the status the screen returned, or with SIGN_IN_FAILED when there is no result.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data == null || data.getExtras() == null) {
            source.setException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED, "no sign-in result"));
        } else if (data.getIntExtra(SignInHubActivity.EXTRA_STATUS, 0) != 0) {
            source.setException(new ApiException(data.getIntExtra(SignInHubActivity.EXTRA_STATUS, 0),
                    data.getStringExtra(SignInHubActivity.EXTRA_STATUS_MESSAGE)));
        } else {
            GoogleSignInAccount account = new GoogleSignInAccount(data.getExtras());
            synchronized (GoogleSignIn.class) {
                lastSignedInAccount = account;
            }
            source.setResult(account);
        }
        return source.getTask();
    }
}
