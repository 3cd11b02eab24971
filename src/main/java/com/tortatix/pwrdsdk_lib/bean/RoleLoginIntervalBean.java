/*
 * Gson-mapped model holding one integer from the JSON key roleLoginLogInterval. When the key is
 * absent the field keeps the int default 0, so callers cannot tell a missing value from an
 * explicit zero.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RoleLoginIntervalBean {

    @Expose
    @SerializedName("roleLoginLogInterval")
    private int roleLoginLogInterval;

    public int getRoleLoginLogInterval() {
        return roleLoginLogInterval;
    }

    public void setRoleLoginLogInterval(int roleLoginLogInterval) {
        this.roleLoginLogInterval = roleLoginLogInterval;
    }

    @Override
    public String toString() {
        return "RoleLoginIntervalBean{" +
                "roleLoginLogInterval=" + roleLoginLogInterval +
                '}';
    }
}
