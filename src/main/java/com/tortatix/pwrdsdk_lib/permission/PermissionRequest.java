package com.tortatix.pwrdsdk_lib.permission;

import java.util.LinkedHashMap;

/**
 * One queued permission request: the three tip texts (first ask, retry, denied for good), the
 * permissions with their display names, and where the result goes.
 */
public class PermissionRequest {

    private final boolean showSettings;
    private final String[] tips;
    private final LinkedHashMap<String, String> descriptions;
    private final PermissionRegistry.PermissionCallback callback;

    /**
     * Package-private, so only code in this package, such as PermissionRegistry.request, can
     * create one.
     */
    PermissionRequest(boolean showSettings, String[] tips, LinkedHashMap<String, String> descriptions,
                      PermissionRegistry.PermissionCallback callback) {
        this.showSettings = showSettings;
        this.tips = tips;
        // Stored by reference. LinkedHashMap keeps the permissions in the order the caller put
        // them.
        this.descriptions = descriptions;
        this.callback = callback;
    }

    public boolean isShowSettings() {
        return showSettings;
    }

    public String[] getTips() {
        return tips;
    }

    public LinkedHashMap<String, String> getDescriptions() {
        return descriptions;
    }

    public PermissionRegistry.PermissionCallback getCallback() {
        return callback;
    }
}
