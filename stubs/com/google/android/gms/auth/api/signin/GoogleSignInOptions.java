// Stand-in for Google Sign-In (play-services-auth): what a sign-in asks the account for. The
// sign-in screen hands back only the fields asked for here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, true, true, false, null);

    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, false, false, false, null);

    static final String EXTRA_GAMES = "games";
    static final String EXTRA_ID = "id";
    static final String EXTRA_PROFILE = "profile";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";

    private final boolean games;
    private final boolean id;
    private final boolean profile;
    private final boolean email;
    private final String serverClientId;

    private GoogleSignInOptions(boolean games, boolean id, boolean profile, boolean email, String serverClientId) {
        this.games = games;
        this.id = id;
        this.profile = profile;
        this.email = email;
        this.serverClientId = serverClientId;
    }

    void putInto(Intent intent) {
        intent.putExtra(EXTRA_GAMES, games)
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_PROFILE, profile)
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_SERVER_CLIENT_ID, serverClientId);
    }

    public static final class Builder {
        private boolean games;
        private boolean id;
        private boolean profile;
        private boolean email;
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            games = options.games;
            id = options.id;
            profile = options.profile;
            email = options.email;
            serverClientId = options.serverClientId;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, id, profile, email, serverClientId);
        }
    }
}
