// Stand-in for Google Play Games services v1 (play-services-games): the signed-in player.
package com.google.android.gms.games;

public interface Player {

    String getPlayerId();
}
