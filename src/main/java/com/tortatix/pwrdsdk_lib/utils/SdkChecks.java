/*
 * Integration checks that SDK entry points run before doing their work. Each check tests one setup
 * rule: the manifest theme, the FacebookContentProvider authority, initialization order, the URL
 * scheme, or that a reserved event name goes to its dedicated method. When a rule is broken, it
 * shows a non-cancelable alert through DialogUtil telling the developer what to fix. Each alert's
 * button has an empty handler, so the dialog only informs. The boolean result lets the caller stop
 * the operation.
 */
package com.tortatix.pwrdsdk_lib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookContentProvider;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;

public class SdkChecks {
    /**
     * When false, isThemeConfigured still looks up the themes but shows no dialog and always
     * returns true.
     */
    public static boolean themeCheckEnabled = true;

    public static boolean isThemeConfigured(Activity activity) {
        PackageManager packageManager = activity.getPackageManager();
        boolean isAppThemeFound = false;
        boolean isActivityThemeFound = false;
        // Style resource id of the SDK theme; the application and the current activity must both
        // declare exactly this theme.
        final int correctThemeResourceId = ResourceUtils.getStyleId(activity, "PwrdSDKTheme.AppCompat.Game");
        try {
            String packageName = activity.getPackageName();
            // A NameNotFoundException leaves both flags false, which counts as misconfigured.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, 0);
            ActivityInfo activityInfo = packageManager.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);

            isAppThemeFound = appInfo.theme == correctThemeResourceId;
            isActivityThemeFound = activityInfo.theme == correctThemeResourceId;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean result = isAppThemeFound && isActivityThemeFound;
        if (!result) {
            if (themeCheckEnabled)
                showThemeError(activity);
        }
        // Example: a wrong theme with the check enabled shows the dialog and returns false; a
        // wrong theme with the check disabled returns true.
        return result || !themeCheckEnabled;
    }

    public static boolean isFacebookProviderValid(Context context) {

        PackageManager packageManager = context.getPackageManager();

        boolean isFacebookProviderValid = false;

        try {
            // Throws NameNotFoundException when the provider is not declared in the manifest; the
            // result then stays false and the error dialog is shown.
            ProviderInfo providerInfo = packageManager.getProviderInfo(new ComponentName(context, FacebookContentProvider.class), 0);

            final String FACEBOOK_APP_ID = "facebook_app_id";
            String facebook_app_id = "";
            // The string is looked up by name at run time; an id of 0 means the app defines no
            // facebook_app_id string, leaving the id empty and the check failed.
            int resId = context.getResources().getIdentifier(FACEBOOK_APP_ID, "string", context.getPackageName());

            if (resId != 0) {
                facebook_app_id = context.getResources().getString(resId);

            }

            if (!TextUtils.isEmpty(facebook_app_id)) {
                // Valid only when the declared authority contains the app id as a substring.
                if (providerInfo.authority.contains(facebook_app_id)) {
                    isFacebookProviderValid = true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (!isFacebookProviderValid)
            showFacebookError(context);

        return isFacebookProviderValid;
    }

    public static boolean checkInitialized(Context context, String functionName) {
        // Initialization is judged by isInitFinished on the session state.
        boolean isInit = PwrdSessionState.getInstance().isInitFinished();
        if (!isInit) {
            showInitOrderError(context, functionName);
        }

        return isInit;
    }

    /**
     * checkEventUrl, checkGameEventUrl and checkAssetEventUrl apply the same scheme test; they
     * differ only in the functionName shown in the dialog.
     */
    public static boolean checkEventUrl(Context context, String functionName, String url) {
        boolean result = isHttpUrl(url);
        if (!result)
            showUrlError(context, functionName);
        return result;
    }



    public static boolean isHttpUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        return url.trim().startsWith("http") || url.trim().startsWith("https");
    }

    private static void showFacebookError(Context context) {
        String format = "Manifest中FacebookContentProvider的authorities属性配置错误";
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(format)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        DialogUtil.show(dialog);
    }

    // 属于专用打点事件时弹出提示并返回true
    public static boolean checkGameResReqEvent(Context activity, String eventName) {
        boolean ret = true;

        if (TextUtils.isEmpty(eventName)) {
            ret = false;
            return ret;
        }

        // Example: "gameResReqSuccess" shows the dialog and returns true; "login" returns false
        // with no dialog.
        switch (eventName) {
            case "gameResReqBegin":
            case "gameResReqSuccess":
            case "gameResReqError":
                break;
            default:
                ret = false;
                break;
        }
        if (ret) {
            // The dialog names the dedicated method tortatixGameResReqEvent to call instead.
            showEventError(activity, eventName, "tortatixGameResReqEvent");
        }
        return ret;
    }

    public static boolean checkGameEventUrl(Context context, String functionName, String url) {
        boolean result = isHttpUrl(url);
        if (!result)
            showUrlError(context, functionName);
        return result;
    }
    private static void showThemeError(Context context) {
        String format = "Manifest中application/游戏主activity标签的theme属性没有使用:\nandroid:theme=\"@style/PwrdSDKTheme.AppCompat.Game\"";
        // The framework AlertDialog is used here because the androidx AlertDialog needs an
        // AppCompat theme on the context, and this check has just found that theme missing.
        android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(format)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        DialogUtil.show(dialog);
    }

    // 属于专用打点事件时弹出提示并返回true
    public static boolean checkGameUpdateAssetEvent(Context activity, String eventName) {
        boolean ret = true;

        if (TextUtils.isEmpty(eventName)) {
            ret = false;
            return ret;
        }

        // Example: "gameUpdateAssetError" is reserved and returns true; any other non-empty name
        // returns false with no dialog.
        switch (eventName) {
            case "gameUpdateAssetBegin":
            case "gameUpdateAssetSuccess":
            case "gameUpdateAssetError":
                break;
            default:
                ret = false;
                break;
        }
        if (ret) {
            showEventError(activity, eventName, "tortatixGameUpdateAssetEvent");
        }
        return ret;
    }

    public static boolean checkAssetEventUrl(Context context, String functionName, String url) {
        boolean result = isHttpUrl(url);
        if (!result)
            showUrlError(context, functionName);
        return result;
    }

    private static void showEventError(Context context, String eventName, String functionName) {
        // The message quotes the event name and then names the dedicated tracking method.
        String format = "\"" + eventName + "\"请调用专用打点方法" + functionName;
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(format)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        DialogUtil.show(dialog);
    }

    // 属于专用打点事件时弹出提示并返回true
    public static boolean checkGameResDecEvent(Context activity, String eventName) {
        boolean ret = true;

        if (TextUtils.isEmpty(eventName)) {
            ret = false;
            return ret;
        }

        // Only these three gameResDec names are reserved; they are routed to
        // tortatixGameResDecEvent.
        switch (eventName) {
            case "gameResDecBegin":
            case "gameResDecSuccess":
            case "gameResDecError":
                break;
            default:
                ret = false;
                break;
        }
        if (ret) {
            showEventError(activity, eventName, "tortatixGameResDecEvent");
        }
        return ret;
    }

    // 属于专用打点事件时弹出提示并返回true
    public static boolean checkGameServerListEvent(Context activity, String eventName) {
        boolean ret = true;

        if (TextUtils.isEmpty(eventName)) {
            ret = false;
            return ret;
        }

        // Only these three gameGetServerList names are reserved; they are routed to
        // tortatixGameGetServerListEvent.
        switch (eventName) {
            case "gameGetServerListBegin":
            case "gameGetServerListSuccess":
            case "gameGetServerListError":
                break;
            default:
                ret = false;
                break;
        }
        if (ret) {
            showEventError(activity, eventName, "tortatixGameGetServerListEvent");
        }
        return ret;
    }

    private static void showUrlError(Context context, String eventName) {
        // The quoted name is the functionName passed by the URL check methods.
        String format = "\"" + eventName + "\"事件url不正确";
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(format)
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
        DialogUtil.show(dialog);
    }

    private static void showInitOrderError(Context context, String functionName) {
        // The message quotes functionName, so callers pass the name of the SDK method the
        // developer invoked too early.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage("\"" + functionName + "\"必须在初始化完成后调用")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .create();
        DialogUtil.show(dialog);
    }
}
