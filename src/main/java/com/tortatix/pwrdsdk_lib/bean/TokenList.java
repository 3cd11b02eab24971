/*
 * Gson-mapped model for a list of stored login tokens. The outer object wraps the JSON array under
 * the key tokens, and each element becomes a nested Token with its own fields. The outer list has
 * a getter but no setter, so only Gson's reflection fills it, and it stays null when the key is
 * absent.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public  class TokenList {
    @Expose
    @SerializedName("tokens")
    private List<Token> tokens;

    /**
     * Returns the same list instance Gson created, so edits made through it change this object.
     */
    public List<Token> getTokens() {
        return tokens;
    }

    public static class Token {
        @Expose
        @SerializedName("token")
        private String token;
        @Expose
        @SerializedName("loginType")
        private int loginType;
        @Expose
        @SerializedName("username")
        private String username;
        /**
         * Unlike LoginBean's String uid, this is an int, so Gson needs a JSON number or numeric
         * string within int range here; a larger value or a non-numeric id fails the parse.
         */
        @Expose
        @SerializedName("uid")
        private int uid;

        @Expose
        @SerializedName("avatar")
        private String avatar;

        @Expose
        @SerializedName("lastLoginTime")
        private int lastLoginTime;

        @Expose
        @SerializedName("loginCount")
        private int loginCount;

        public String getAvatar() {
            return avatar;
        }

        public int getLastLoginTime() {
            return lastLoginTime;
        }

        public int getLoginCount() {
            return loginCount;
        }

        public int getLoginType() {
            return loginType;
        }

        public String getToken() {
            return token;
        }

        public int getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setLastLoginTime(int lastLoginTime) {
            this.lastLoginTime = lastLoginTime;
        }

        public void setLoginCount(int loginCount) {
            this.loginCount = loginCount;
        }

        public void setLoginType(int loginType) {
            this.loginType = loginType;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUid(int uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        /**
         * Wraps every value in single quotes, numbers included, so a count of 3 prints as
         * loginCount='3'.
         */
        @Override
        public String toString() {
            return "Token{" +
                    "token='" + token + '\'' +
                    ", loginType='" + loginType + '\'' +
                    ", username='" + username + '\'' +
                    ", uid='" + uid + '\'' +
                    ", avatar='" + avatar + '\'' +
                    ", lastLoginTime='" + lastLoginTime + '\'' +
                    ", loginCount='" + loginCount + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "TokenList{" +
                "tokens=" + tokens +
                '}';
    }
}
