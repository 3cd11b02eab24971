/*
 * Gson model for one entry of the VK users.get response, with SerializedName mapping snake_case
 * JSON keys to fields. Only id, the names and the photo URL have getters, and the two access flags
 * appear only in toString. A VkUser created with new has id 0 and null strings.
 */
package com.tortatix.login.vk;

import com.google.gson.annotations.SerializedName;

public class VkUser {
    @SerializedName("id")
    private int id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("is_closed")
    private boolean isClosed;
    @SerializedName("can_access_closed")
    private boolean canAccessClosed;

    /**
     * Filled only because VkUserRequest asks for the photo_200 field.
     */
    @SerializedName("photo_200")
    private String photoUrl;

    public int getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String toString() {
        return "VKUser{" +
                "id=" + id +
                ", first_name='" + firstName + '\'' +
                ", last_name='" + lastName + '\'' +
                ", is_closed=" + isClosed +
                ", can_access_closed=" + canAccessClosed +
                ", photo='" + photoUrl + '\'' +
                '}';
    }
}
