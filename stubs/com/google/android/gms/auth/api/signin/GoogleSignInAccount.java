// Stand-in for Google Sign-In (play-services-auth): the signed-in account, holding only the fields
// the sign-in options asked for (null otherwise).
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {

    static final String EXTRA_ACCOUNT_ID = "accountId";
    static final String EXTRA_ID_TOKEN = "idToken";
    static final String EXTRA_DISPLAY_NAME = "displayName";
    static final String EXTRA_ACCOUNT_EMAIL = "accountEmail";
    static final String EXTRA_PHOTO_URL = "photoUrl";

    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.getString(EXTRA_ACCOUNT_ID);
    }

    public String getIdToken() {
        return fields.getString(EXTRA_ID_TOKEN);
    }

    public String getDisplayName() {
        return fields.getString(EXTRA_DISPLAY_NAME);
    }

    public String getEmail() {
        return fields.getString(EXTRA_ACCOUNT_EMAIL);
    }

    public Uri getPhotoUrl() {
        String photoUrl = fields.getString(EXTRA_PHOTO_URL);
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }
}
