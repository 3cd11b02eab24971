package com.tortatix.login.facebook;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the Graph "me" response for the fields "id, name, email"; email is absent when
 * the user did not grant it.
 */
public class FacebookUser {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
