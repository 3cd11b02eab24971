// Stand-in for Google Play Games services v1 (play-services-games). The player id of the signed-in
// account is set by setPlayerId or the system property google.games.playerId.
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {

    private static String playerId = System.getProperty("google.games.playerId", "g07349821650213458891");

    private Games() {
    }

    public static synchronized void setPlayerId(String id) {
        playerId = id;
    }

    static synchronized String getPlayerId() {
        return playerId;
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(context, account);
    }
}
