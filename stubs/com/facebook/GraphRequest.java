// Stand-in for the Facebook SDK (facebook-core): the Graph "me" request. It answers, on the main
// thread, the signed-in user's fields named in the "fields" parameter (email only when that
// permission was granted), or a null object when the token is not the user's or has expired.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                try {
                    me = readMe();
                } catch (FacebookException | JSONException ignored) {
                    // answered with a null object
                }
                // Any failure gives a null object and an empty response, unlike the SDK, whose
                // response carries the error.
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject readMe() throws JSONException {
        if (accessToken == null || accessToken.isExpired()
                || !accessToken.getToken().equals(FacebookActivity.accountToken())
                || !accessToken.getUserId().equals(FacebookActivity.accountId())) {
            throw new FacebookException("Invalid OAuth access token.");
        }
        JSONObject me = new JSONObject();
        String fields = parameters.getString("fields", "id,name");
        for (String field : fields.split(",")) {
            switch (field.trim()) {
                case "id":
                    me.put("id", FacebookActivity.accountId());
                    break;
                case "name":
                    me.put("name", FacebookActivity.accountName());
                    break;
                case "email":
                    if (accessToken.getPermissions().contains("email")) {
                        me.put("email", FacebookActivity.accountEmail());
                    }
                    break;
                default:
                    break;
            }
        }
        return me;
    }
}
