/*
 * Looks up resource ids by name and type at run time, against the host app's package, through
 * Resources.getIdentifier. This lets the library find ids, styles, layouts and strings it does not
 * reference directly.
 */
package com.tortatix.gateway.gwsdk_library.util;

import android.content.Context;

/**
 * Fetch resource for different apps
 */
public class ResourceUtil {
    public static int getIdResource(Context context, String idName) {
        return getResourceIdentifier(context, idName, "id");
    }

    /**
     * getIdentifier returns 0 when no resource with that name and type exists in the package.
     */
    private static int getResourceIdentifier(Context context, String resourceName, String type) {
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }

    public static int getStyleResource(Context context, String styleName) {
        return getResourceIdentifier(context, styleName, "style");
    }

    public static int getLayoutResource(Context context, String layoutName) {
        return getResourceIdentifier(context, layoutName, "layout");
    }

    /**
     * If the name is unknown, the id is 0 and getString throws Resources.NotFoundException.
     */
    public static String getStringResource(Context context, String stringResourceName) {
        int id = getResourceIdentifier(context, stringResourceName, "string");
        return context.getResources().getString(id);
    }
}
