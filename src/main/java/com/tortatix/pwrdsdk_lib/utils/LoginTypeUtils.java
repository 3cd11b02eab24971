package com.tortatix.pwrdsdk_lib.utils;

import com.tortatix.pwrdsdk_base.ThirdKind;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One mapping between the server's login type ids and the names the SDK uses for them: the
 * third-party kind (ThirdKind, also the record and type name), the analytics event, the icon and
 * the text resource. Callers use several names for the same lookup.
 */
public class LoginTypeUtils {

    public static final int GUEST = 0;
    public static final int FACEBOOK = 1;
    public static final int GOOGLE = 2;
    public static final int VK = 3;
    public static final int GOOGLE_PLAY = 5;
    public static final int PHONE = 7;

    /**
     * The three arrays are parallel: index i describes one type in each. A new type needs an entry
     * at the same position in all three. Ids 4 and 6 are not listed and resolve to -1.
     */
    private static final int[] TYPE_IDS = {GUEST, FACEBOOK, GOOGLE, VK, GOOGLE_PLAY, PHONE};
    private static final String[] TYPE_NAMES = {"ge", ThirdKind.Facebook, ThirdKind.Google, ThirdKind.VK, ThirdKind.GooglePlay, "phone"};
    private static final String[] EVENT_NAMES = {"clickGuestButton", "clickFacebookButton", "clickGoogleButton",
            "clickVkButton", "clickGooglePlayButton", "clickPhoneButton"};

    private static int indexOf(int loginType) {
        for (int i = 0; i < TYPE_IDS.length; i++) {
            if (TYPE_IDS[i] == loginType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "fb", "google", "vk", "gp", "phone" or "ge" for a guest; "" for an unknown id.
     */
    public static String toTypeName(int loginType) {
        int index = indexOf(loginType);
        return index < 0 ? "" : TYPE_NAMES[index];
    }

    /**
     * The id of a type name; -1 for an unknown name.
     */
    public static int toTypeId(String typeName) {
        for (int i = 0; i < TYPE_NAMES.length; i++) {
            // The lookup calls equals on the table entry, so a null typeName gives -1 without
            // throwing.
            if (TYPE_NAMES[i].equals(typeName)) {
                return TYPE_IDS[i];
            }
        }
        return -1;
    }

    public static int getBindType(String thirdKind) {
        return toTypeId(thirdKind);
    }

    /**
     * This and the other one-line name getters below are aliases of toTypeName. They return
     * exactly the same string for every id.
     */
    public static String getThirdType(int loginType) {
        return toTypeName(loginType);
    }

    public static String getAuthType(int loginType) {
        return toTypeName(loginType);
    }

    public static String getThirdAuthType(int loginType) {
        return toTypeName(loginType);
    }

    public static String toThirdAuthType(int loginType) {
        return toTypeName(loginType);
    }

    public static String getThirdKind(int loginType) {
        return toTypeName(loginType);
    }

    public static String fromLoginType(int loginType) {
        return toTypeName(loginType);
    }

    public static String getThirdTypeName(int loginType) {
        return toTypeName(loginType);
    }

    public static String getRecordType(int loginType) {
        return toTypeName(loginType);
    }

    public static String toRecordName(int loginType) {
        return toTypeName(loginType);
    }

    public static String getLoginTypeName(int loginType) {
        return toTypeName(loginType);
    }

    public static String toLoginTypeName(int loginType) {
        return toTypeName(loginType);
    }

    public static String getTypeName(int loginType) {
        return toTypeName(loginType);
    }

    /**
     * Reads EVENT_NAMES at the same index as TYPE_NAMES, e.g. 7 gives "clickPhoneButton".
     */
    public static String getEventName(int loginType) {
        int index = indexOf(loginType);
        return index < 0 ? "" : EVENT_NAMES[index];
    }

    /**
     * Drawable name of a login type, e.g. "global_lib_type_icon_fb"; "" for an unknown id.
     */
    public static String getIconName(int loginType) {
        int index = indexOf(loginType);
        // Built from the type name, so renaming a type name also changes which drawable is looked
        // up. A guest gives "global_lib_type_icon_ge".
        return index < 0 ? "" : "global_lib_type_icon_" + TYPE_NAMES[index];
    }

    /**
     * Alias of getIconName, as are the two getters after it.
     */
    public static String getLoginTypeIconName(int loginType) {
        return getIconName(loginType);
    }

    public static String getTypeIconName(int loginType) {
        return getIconName(loginType);
    }

    public static String getTypeIcon(int loginType) {
        return getIconName(loginType);
    }

    /**
     * String resource name of a login type, e.g. "global_lib_type_text_fb"; "" for an unknown id.
     */
    public static String getTextName(int loginType) {
        int index = indexOf(loginType);
        // Built from the type name as well. A phone login gives "global_lib_type_text_phone".
        return index < 0 ? "" : "global_lib_type_text_" + TYPE_NAMES[index];
    }

    /**
     * The session keeps each bound account's type as its numeric id in String form, e.g. "5".
     */
    public static List<UserInfo.ThirdUser> convertThirdUsers(List<LoginBean.ThirdUser> thirdUsers) {
        List<UserInfo.ThirdUser> userInfoThirdUsers = new ArrayList<>();
        // A null list gives an empty list, never null.
        if (thirdUsers == null) {
            return userInfoThirdUsers;
        }
        for (LoginBean.ThirdUser thirdUser : thirdUsers) {
            UserInfo.ThirdUser userInfoThirdUser = new UserInfo.ThirdUser();
            userInfoThirdUser.setAvatar(thirdUser.getAvatar());
            userInfoThirdUser.setThirdId(thirdUser.getThirdId());
            // This is not the name form from toTypeName. Code that reads thirdType back gets
            // digits, not "gp".
            userInfoThirdUser.setThirdType(String.valueOf(thirdUser.getThirdType()));
            userInfoThirdUser.setUid(thirdUser.getUid());
            userInfoThirdUser.setUsername(thirdUser.getUsername());
            userInfoThirdUsers.add(userInfoThirdUser);
        }
        return userInfoThirdUsers;
    }
}
