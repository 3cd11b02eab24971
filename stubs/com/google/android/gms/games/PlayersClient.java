// Stand-in for Google Play Games services v1 (play-services-games): looks up the current player of
// a signed-in Google account.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class PlayersClient {

    private static final int SIGN_IN_REQUIRED = 4;

    private final Context context;
    private final GoogleSignInAccount account;

    PlayersClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        this.account = account;
    }

    /**
     * Fails with SIGN_IN_REQUIRED unless the account is the one signed in now.
     */
    public Task<Player> getCurrentPlayer() {
        TaskCompletionSource<Player> source = new TaskCompletionSource<>();
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || account == null || signedIn.getId() == null
                || !signedIn.getId().equals(account.getId())) {
            source.setException(new ApiException(SIGN_IN_REQUIRED, "SIGN_IN_REQUIRED"));
        } else {
            final String playerId = Games.getPlayerId();
            source.setResult(new Player() {
                @Override
                public String getPlayerId() {
                    return playerId;
                }
            });
        }
        return source.getTask();
    }
}
