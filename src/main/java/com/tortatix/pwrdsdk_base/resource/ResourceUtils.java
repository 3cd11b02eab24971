package com.tortatix.pwrdsdk_base.resource;

import android.content.Context;

/**
 * Looks resources up by name in the app's own package, so no generated R ids are needed. An
 * unknown name gives id 0; the String getters then throw Resources.NotFoundException.
 */
public final class ResourceUtils {

    private static int getResourceIdentifier(Context context, String resourceName, String type) {
        // Looks in the running app's package; 0 means no resource of that name and type.
        return context.getResources().getIdentifier(resourceName, type, context.getPackageName());
    }

    public static String getString(Context context, String name) {
        return context.getResources().getString(getResourceIdentifier(context, name, "string"));
    }

    /**
     * 读取 pwrdsdk_config.xml 中的配置项，未配置时抛出异常
     */
    public static String getConfigValue(Context context, String name) {
        // Config values are string resources, so a missing key throws instead of returning null.
        return getString(context, name);
    }

    /**
     * The raw text of a format string, placeholders kept, for String.format.
     */
    public static String getFormatString(Context context, String name) {
        return getString(context, name);
    }

    /**
     * The int getters do not throw; an unknown name returns 0, which the caller must check.
     * getLayout is the same lookup.
     */
    public static int getLayoutId(Context context, String name) {
        return getResourceIdentifier(context, name, "layout");
    }

    public static int getLayout(Context context, String name) {
        return getLayoutId(context, name);
    }

    /**
     * getId, getViewId and getIdentifier are the same "id" lookup.
     */
    public static int getId(Context context, String name) {
        return getResourceIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getIdentifier(Context context, String name) {
        return getId(context, name);
    }

    public static int getDrawableId(Context context, String name) {
        return getResourceIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getResourceIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceIdentifier(context, name, "style");
    }
}
