/*
 * Holds the account data returned by a login as a Gson-mapped model that can also be passed
 * between Android components as a Parcelable. Gson fills the fields using the JSON keys in the
 * @SerializedName annotations. writeToParcel and the Parcel constructor copy the same thirteen
 * fields in one fixed order. The nested ThirdUser type carries linked third-party accounts and
 * follows the same two paths, each entry being written and read inside the outer bean's list. The
 * getters and setters only store and return values, with no checks.
 */
package com.tortatix.pwrdsdk_lib.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginBean implements Parcelable {

    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("loginType")
    private int loginType;
    @Expose
    @SerializedName("username")
    private String username;
    @Expose
    @SerializedName("uid")
    private String uid;
    @Expose
    @SerializedName("avatar")
    private String avatar;
    @Expose
    @SerializedName("bindType")
    private int bindType;
    @Expose
    @SerializedName("createTime")
    private long createTime;
    @Expose
    @SerializedName("isNewCreate")
    private int isNewCreate;
    @Expose
    @SerializedName("exist")
    private int exist;
    @Expose
    @SerializedName("thirdUsers")
    private List<ThirdUser> thirdUsers;
    @Expose
    @SerializedName("useOpenBindLogic")
    private int useOpenBindLogic;

    @Expose
    @SerializedName("clientDeleted")
    private int clientDeleted;

    @Expose
    @SerializedName("recoverExpireMessage")
    private String recoverExpireMessage;

    /**
     * Reads the fields in exactly the order and types that writeToParcel writes them. Any field
     * that is added, removed or moved must be changed the same way in both methods, or every later
     * value is read from the wrong bytes.
     */
    protected LoginBean(Parcel in) {
        token = in.readString();
        loginType = in.readInt();
        username = in.readString();
        uid = in.readString();
        avatar = in.readString();
        bindType = in.readInt();
        createTime = in.readLong();
        isNewCreate = in.readInt();
        exist = in.readInt();
        // createTypedArrayList pairs with writeTypedList: a null list, written as a -1 length,
        // comes back as null rather than an empty list, and each entry is rebuilt through
        // ThirdUser.CREATOR.
        thirdUsers = in.createTypedArrayList(ThirdUser.CREATOR);
        useOpenBindLogic = in.readInt();
        clientDeleted = in.readInt();
        recoverExpireMessage = in.readString();
    }

    /**
     * No-argument constructor that leaves every field at null or 0 until Gson or the setters fill
     * it.
     */
    public LoginBean() {
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild beans from a
     * Parcel. newArray returns an array of the given size with every slot null.
     */
    public static final Creator<LoginBean> CREATOR = new Creator<LoginBean>() {
        @Override
        public LoginBean createFromParcel(Parcel in) {
            return new LoginBean(in);
        }

        @Override
        public LoginBean[] newArray(int size) {
            return new LoginBean[size];
        }
    };

    public String getAvatar() {
        return avatar;
    }

    public int getBindType() {
        return bindType;
    }

    public int getClientDeleted() {
        return clientDeleted;
    }

    public long getCreateTime() {
        return createTime;
    }

    public int getExist() {
        return exist;
    }

    public int getIsNewCreate() {
        return isNewCreate;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getRecoverExpireMessage() {
        return recoverExpireMessage;
    }

    /**
     * Returns the held list itself, so changes made through it show in this bean and in any parcel
     * written from it later.
     */
    public List<ThirdUser> getThirdUsers() {
        return thirdUsers;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public int getUseOpenBindLogic() {
        return useOpenBindLogic;
    }

    public String getUsername() {
        return username;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBindType(int bindType) {
        this.bindType = bindType;
    }

    public void setClientDeleted(int clientDeleted) {
        this.clientDeleted = clientDeleted;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }

    public void setIsNewCreate(int isNewCreate) {
        this.isNewCreate = isNewCreate;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public void setRecoverExpireMessage(String recoverExpireMessage) {
        this.recoverExpireMessage = recoverExpireMessage;
    }

    public void setThirdUsers(List<ThirdUser> thirdUsers) {
        this.thirdUsers = thirdUsers;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUseOpenBindLogic(int useOpenBindLogic) {
        this.useOpenBindLogic = useOpenBindLogic;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(token);
        dest.writeInt(loginType);
        dest.writeString(username);
        dest.writeString(uid);
        dest.writeString(avatar);
        dest.writeInt(bindType);
        dest.writeLong(createTime);
        dest.writeInt(isNewCreate);
        dest.writeInt(exist);
        // Writes the list length and then each ThirdUser through its own writeToParcel, or -1 when
        // the list is null.
        dest.writeTypedList(thirdUsers);
        dest.writeInt(useOpenBindLogic);
        dest.writeInt(clientDeleted);
        dest.writeString(recoverExpireMessage);
    }


    @Override
    public String toString() {
        return "LoginBean{" +
                "token='" + token + '\'' +
                ", loginType=" + loginType +
                ", username='" + username + '\'' +
                ", uid='" + uid + '\'' +
                ", avatar='" + avatar + '\'' +
                ", bindType=" + bindType +
                ", createTime=" + createTime +
                ", isNewCreate=" + isNewCreate +
                ", exist=" + exist +
                ", thirdUsers=" + thirdUsers +
                ", useOpenBindLogic=" + useOpenBindLogic +
                ", clientDeleted=" + clientDeleted +
                ", recoverExpireMessage='" + recoverExpireMessage + '\'' +
                '}';
    }

    /**
     * A linked third-party account listed in the login result. Its Parcel constructor and
     * writeToParcel must keep the same order (avatar, thirdId, thirdType, uid, username), because
     * the outer list is written and read entry by entry through them.
     */
    public static class ThirdUser implements Parcelable {
        protected ThirdUser(Parcel in) {
            avatar = in.readString();
            thirdId = in.readString();
            thirdType = in.readInt();
            uid = in.readString();
            username = in.readString();
        }

        /**
         * Used by the outer constructor's createTypedArrayList call to rebuild each entry of
         * thirdUsers.
         */
        public static final Creator<ThirdUser> CREATOR = new Creator<ThirdUser>() {
            @Override
            public ThirdUser createFromParcel(Parcel in) {
                return new ThirdUser(in);
            }

            @Override
            public ThirdUser[] newArray(int size) {
                return new ThirdUser[size];
            }
        };

        public String getAvatar() {
            return avatar;
        }

        public String getThirdId() {
            return thirdId;
        }

        public int getThirdType() {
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

        public void setThirdType(int thirdType) {
            this.thirdType = thirdType;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }


        @Expose
        @SerializedName("avatar")
        private String avatar;
        @Expose
        @SerializedName("thirdId")
        private String thirdId;
        @Expose
        @SerializedName("thirdType")
        private int thirdType;
        @Expose
        @SerializedName("uid")
        private String uid;
        @Expose
        @SerializedName("username")
        private String username;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(avatar);
            dest.writeString(thirdId);
            dest.writeInt(thirdType);
            dest.writeString(uid);
            dest.writeString(username);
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
