/*
 * Plain in-memory account record with no Gson annotations, holding string ids, names and a list of
 * linked third-party users, and supporting copies through clone. UserInfo.clone copies the list
 * and every entry in it. The nested ThirdUser.clone does a field-by-field copy, which is enough
 * because all of its fields are Strings. This ThirdUser is a different class from
 * LoginBean.ThirdUser and holds thirdType as a String rather than an int.
 */
package com.tortatix.pwrdsdk_lib.bean;

import java.util.ArrayList;
import java.util.List;

public class UserInfo implements Cloneable {

    private String uid;

    private String token;

    private String avatar;

    private String name;

    private String type;

    private String thirdType;

    private List<ThirdUser> thirdUsers;


    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public String getThirdType() {
        return thirdType;
    }

    /**
     * Returns the held list, not a copy; use clone to get an independent one.
     */
    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getUid() {
        return uid;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }

    public void setThirdUsers(List<ThirdUser> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", avatar='" + avatar + '\'' +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                ", thirdType='" + thirdType + '\'' +
                ", thirdUsers=" + thirdUsers +
                '}';
    }


    /**
     * Object.clone copies every field by reference, so the list would be shared. This method
     * builds a new ArrayList of cloned entries, so the copy's list and entries can change without
     * touching the original. A null list stays null in the copy. For example, an original with two
     * ThirdUser entries yields a new two-item ArrayList holding two new ThirdUser objects whose
     * String fields point to the same strings.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        UserInfo userInfo = (UserInfo) super.clone();
        if (userInfo.getThirdUsers() != null) {
            List<ThirdUser> thirdUsers = new ArrayList<>();
            for (ThirdUser thirdUser : userInfo.getThirdUsers()) {
                thirdUsers.add((ThirdUser) thirdUser.clone());
            }
            userInfo.setThirdUsers(thirdUsers);
        }
        return userInfo;
    }


    /**
     * Implements Cloneable so that Object.clone does not throw CloneNotSupportedException; clone
     * is overridden as public so UserInfo.clone can call it on each entry.
     */
    public static class ThirdUser implements Cloneable {
        private String avatar;
        private String thirdId;
        private String thirdType;
        private String uid;
        private String username;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public String getAvatar() {
            return avatar;
        }

        public String getThirdId() {
            return thirdId;
        }

        public String getThirdType() {
            return thirdType;
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setThirdId(String thirdId) {
            this.thirdId = thirdId;
        }

        public void setThirdType(String thirdType) {
            this.thirdType = thirdType;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        @Override
        public String toString() {
            return "ThirdUser{" +
                    "avatar='" + avatar + '\'' +
                    ", thirdId='" + thirdId + '\'' +
                    ", thirdType=" + thirdType +
                    ", uid=" + uid +
                    ", username='" + username + '\'' +
                    '}';
        }
    }


}
