/*
 * Runs one runtime-permission request inside a host activity and reports the outcome through one
 * callback. startRequest passes the permission-to-description map to requestInternal, which sorts
 * the permissions into granted and denied lists. If any are denied, an explanation dialog appears,
 * and its button launches the system request. The host forwards onRequestPermissionsResult and
 * onActivityResult here; these move permissions between the granted, denied and permanently denied
 * lists, then show a retry dialog, a permanently-denied dialog or deliver the callback. Each path
 * that delivers the callback then calls PermissionRegistry.release and finishes the host activity.
 */
package com.tortatix.pwrdsdk_lib.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.tortatix.pwrdsdk_lib.utils.DialogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PermissionRequester
{
    /**
     * Host activity that shows the dialogs and issues the system request; it is finished once the
     * result has been delivered.
     */
    private Activity activity;
    /**
     * Code passed to requestPermissions; onRequestPermissionsResult ignores results that carry any
     * other code.
     */
    private int requestCode;

    /**
     * The three lists are rebuilt for each request and are the lists handed to the callback; as
     * results arrive, a permission moves from deniedPermissions into one of the other two.
     */
    private List<String> grantedPermissions;
    
    private List<String> deniedPermissions;
    
    /**
     * Holds permissions refused while shouldShowRequestPermissionRationale returns false; only the
     * app settings screen can grant these, so onActivityResult rechecks them.
     */
    private List<String> permanentlyDeniedPermissions;
    
    /**
     * Must hold exactly three dialog prefixes: index 0 for the first request, 1 for the retry and
     * 2 for the permanently denied case.
     */
    private String[] tips;

    private PermissionRegistry.PermissionCallback callback;

    /**
     * Maps each permission to the text shown for it in the dialogs. Its keys are the permissions
     * requested, and its insertion order sets the order in which they are listed and requested.
     */
    private LinkedHashMap<String, String> descriptions;
    
    /**
     * Decides whether the permanently denied dialog offers a button to the app settings screen or
     * only a confirm button that ends the request.
     */
    private boolean showSettings;
    
    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Handles the return from the settings screen that openAppSettings opened, recognised by the
     * same request code; other results are ignored.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 从应用设置页返回
        if (requestCode == 69889)
        {
            boolean stillHasPermissionDenied = false;
            // An iterator is used so that permissions granted in settings can be removed from the
            // permanently denied list while walking it.
            Iterator<String> iterator = permanentlyDeniedPermissions.iterator();
            while (iterator.hasNext()){
                String permission = iterator.next();
                if (checkPermission(activity, permission)
                        == PackageManager.PERMISSION_GRANTED)
                {
                    grantedPermissions.add(permission);
                    iterator.remove();
                }
                else
                {
                    stillHasPermissionDenied = true;
                }
            }

            // If anything is still refused, the settings dialog is shown again, so the request
            // ends only when all are granted or the user taps cancel.
            if (stillHasPermissionDenied){
                showPermanentlyDeniedTips(activity, permanentlyDeniedPermissions);
                return;
            }

            callback.onResult(grantedPermissions, deniedPermissions, permanentlyDeniedPermissions);
            PermissionRegistry.release();
            finishActivity();
        }
    }
    
    /**
     * Context.checkPermission with this process's pid and uid works on every API level, unlike
     * checkSelfPermission, which needs API 23.
     */
    private int checkPermission(Context context, String permission)
    {
        return context.checkPermission(permission,
                Process.myPid(),
                Process.myUid());
    }

    /**
     * Passing 0 for both animations removes the exit transition, so closing the host activity is
     * not animated.
     */
    private void finishActivity(){
        activity.finish();
        activity.overridePendingTransition(0,0);
    }

    /**
     * Entry point used by the host activity; showSettings is stored before the shared request
     * logic runs.
     */
    public void startRequest(int requestCode, boolean showSettings, @NonNull String[] tips, LinkedHashMap<String, String> descriptions, @NonNull PermissionRegistry.PermissionCallback callback)
    {
        this.showSettings = showSettings;
        requestInternal(requestCode, tips, descriptions, callback);
    }

    /**
     * tips must have length 3 because the dialogs read tips[0], tips[1] and tips[2]; any other
     * length throws before any state is set.
     */
    public void requestInternal(int requestCode, @NonNull String[] tips, LinkedHashMap<String, String> descriptions, @NonNull PermissionRegistry.PermissionCallback callback)
    {
        if (tips.length != 3)
        {
            throw new IllegalArgumentException(
                    "参数错误：传入的解释语句字符串数组长度应为3，分别对应第一次提示、重试提示和永久拒绝提示");
        }
        this.requestCode = requestCode;

        this.tips = tips;
        this.callback = callback;
        this.descriptions = descriptions;

        grantedPermissions = new ArrayList<>();
        deniedPermissions = new ArrayList<>();
        permanentlyDeniedPermissions = new ArrayList<>();
        
        // When nothing is denied, no dialog or system request is shown: the callback receives the
        // filled granted list and two empty lists straight away.
        if (hasPermissions(activity, descriptions))
        {
            this.callback.onResult(grantedPermissions, deniedPermissions, permanentlyDeniedPermissions);
            PermissionRegistry.release();
            finishActivity();
        }
        else
        {
            showFirstTips(activity);
        }
    }

    private void requestPermissions(Activity activity, List<String> requestPermissions)
    {
        // Converts the list to the array the platform API expects, keeping the order of
        // deniedPermissions.
        requestPermissionsCompat(activity,requestPermissions.toArray(new String[requestPermissions.size()]), requestCode);
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    private void requestPermissionsCompat(Activity activity, String[] permissions, int requestCode){
        // Below API 23 nothing is requested; requestInternal never reaches this there, because
        // hasPermissions reports everything as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            activity.requestPermissions(permissions,requestCode);
        }
    }

    /**
     * Called by the host with the system's answer; permissions and grantResults are paired by
     * index.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode != this.requestCode)
        {
            return ;
        }
        String permission;
        for (int i = 0; i < permissions.length; i++)
        {
            permission = permissions[i];
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED)
            {
                // Only a permission still listed as denied is moved to granted, so a result for a
                // permission outside this request, or one already granted, is only logged.
                if (!grantedPermissions.contains(permission) && deniedPermissions.contains(permission))
                {
                    grantedPermissions.add(permission);
                    deniedPermissions.remove(permission);
                }else{
                    Log.e(TAG, "onRequestPermissionsResult:::ERROR");
                }
            }
            else
            {
                //判断这个拒绝是否是永久拒绝
                if (isPermanentlyDenied(activity,permission))
                {
                    // A refusal counts as permanent when shouldShowRationale returns false, and
                    // such permissions move from deniedPermissions to the permanent list; ordinary
                    // refusals stay in deniedPermissions for the retry dialog.
                    if (!permanentlyDeniedPermissions.contains(permission) && deniedPermissions.contains(permission))
                    {
                        Log.d(TAG, "永久拒绝：" + permission);
                        permanentlyDeniedPermissions.add(permission);
                        deniedPermissions.remove(permission);
                    }
                }
            }
        }
        // Checks run in this order: ordinary refusals get the retry dialog, then permanent
        // refusals get the settings dialog, and only when both lists are empty is the callback
        // sent. Example: CAMERA refused once and MICROPHONE refused permanently gives the retry
        // dialog listing both.
        if(deniedPermissions.size() != 0){
            showRetryTips(activity);
            return;
        }

        if(permanentlyDeniedPermissions.size() != 0){
            showPermanentlyDeniedTips(activity, permanentlyDeniedPermissions);
            return;
        }

        // When all three lists are empty, none of these branches runs and the method returns
        // without a dialog or callback.
        if(grantedPermissions.size() != 0){
            callback.onResult(grantedPermissions, deniedPermissions, permanentlyDeniedPermissions);
            PermissionRegistry.release();
            finishActivity();
        }
    }

    /**
     * Checks the dynamically-controlled permissions and sorts them into granted and denied ones.
     */
    private boolean hasPermissions(Context context, LinkedHashMap<String, String> descriptions)
    {
        // Only the keys of descriptions are checked; the values are display text.
        List<String> permissions = new ArrayList<>();
        for(Map.Entry<String,String> item:descriptions.entrySet()){
            permissions.add(item.getKey());
        }
        // Below API 23 permissions are granted at install time, so every key is marked granted and
        // the request ends at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            Log.d(TAG,"hasPermissions: API version < M, returning true by default");
            grantedPermissions.addAll(permissions);
            // shouldShowRequestPermissionRationale will always return false on API < 23, let callback return true.
            return true;
        }
        
        // Loop through dynamically-controlled permissions and check them.
        List<String> currentGrantedPermissions = new ArrayList<>();
        List<String> currentDeniedPermissions = new ArrayList<>();
        boolean granted;
        for (String permission : permissions)
        {
            granted = checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            Log.d(TAG,"权限 " + permission + (granted ? "已授权" : "无权限"));
            if (granted)
            {
                currentGrantedPermissions.add(permission);
            }
            else
            {
                currentDeniedPermissions.add(permission);
            }
        }

        // Results are merged without duplicates. Because requestInternal starts with empty lists,
        // the method returns true only when every key passed the check; an empty map also returns
        // true.
        for (String permission : currentGrantedPermissions)
        {
            if (!grantedPermissions.contains(permission))
            {
                grantedPermissions.add(permission);
            }
        }

        for (String permission : currentDeniedPermissions){
            if (!deniedPermissions.contains(permission)){
                deniedPermissions.add(permission);
            }
        }

        return deniedPermissions.size() == 0;
    }
    
    private static final String TAG = "PermissionInternal";
    
    /**
     * 是否永久拒绝
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private boolean isPermanentlyDenied(Activity activity, String permission)
    {
        // After a refusal, a false rationale flag means the system will no longer show the prompt,
        // so only settings can grant the permission; callers use this only for refused results.
        return ! shouldShowRationale(activity,permission);
    }
    
    /**
     * 是否需要向用户解释为什么需要该权限
     */
    @TargetApi(value = Build.VERSION_CODES.M)
    private boolean shouldShowRationale(Activity activity, String permission)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            return activity.shouldShowRequestPermissionRationale(permission);
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Looks up a string resource of the host app by name. getIdentifier yields 0 for an unknown
     * name, so the global_lib_perm_* strings must be defined.
     */
    private String getStringByName(String string)
    {
        int resId = getResourceId(string, "string");
        return activity.getResources().getString(resId);
    }

    private int getResourceId(String name, String type)
    {
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
    
    /**
     * Opens this app's details page in system settings for a result; the request code must match
     * the one checked in onActivityResult.
     */
    private void openAppSettings()
    {
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            packageUri);
        activity.startActivityForResult(intent, 69889);
    }

    /**
     * 显示首次向用户申请权限的解释
     */
    private void showFirstTips(final Context context)
    {
        // Builds an HTML message. For example, tips[0] "Please allow" with CAMERA described as
        // "camera" gives "Please allow: <b>camera</b> ", which Html.fromHtml renders.
        StringBuilder tipStr = new StringBuilder(tips[0] + ":");
        for (int i = 0; i < deniedPermissions.size(); i++)
        {
            tipStr.append(" <b>").append(descriptions.get(deniedPermissions.get(i))).append("</b> ");
        }
        Log.d(TAG, "First Tips:\n" + tipStr);

        // The dialog cannot be cancelled and has one button, so the only way forward is the system
        // request for the denied permissions.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(tipStr.toString()))
                .setCancelable(false)
                .setPositiveButton(getStringByName("global_lib_perm_confirm"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(activity, deniedPermissions);
                    }
                })
                .create();
        DialogUtil.show(dialog);
    }

    /**
     * 显示向用户申请权限的重试对话框
     */
    private void showRetryTips(Context context)
    {
        // Also lists permanently denied permissions, since one result can contain both kinds.
        StringBuilder tipStr = new StringBuilder(tips[1] + ":");
        
        for (int i = 0; i < deniedPermissions.size(); i++)
        {
            tipStr.append(" <b>").append(descriptions.get(deniedPermissions.get(i))).append("</b> ");
        }

        for(int i = 0; i < permanentlyDeniedPermissions.size(); i++){
            tipStr.append(" <b>").append(descriptions.get(permanentlyDeniedPermissions.get(i))).append("</b> ");
        }

        Log.d(TAG,"Retry Tips:\n" + tipStr);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(Html.fromHtml(tipStr.toString()))
                .setCancelable(false)
                .setPositiveButton(getStringByName("global_lib_perm_retry"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry asks again only for the ordinary refusals; permanently denied
                        // permissions are not requested again here.
                        requestPermissions(activity,deniedPermissions);;
                    }
                })
                .setNegativeButton(getStringByName("global_lib_perm_cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel ends the request with the lists as they stand, so the callback
                        // can receive non-empty denied lists.
                        callback.onResult(grantedPermissions, deniedPermissions, permanentlyDeniedPermissions);
                        PermissionRegistry.release();
                        finishActivity();
                    }
                })
                .create();
        DialogUtil.show(dialog);
    }
    
    /**
     * 显示权限设置对话框
     */
    private void showPermanentlyDeniedTips(Context context, final List<String> permanentlyDeniedPermissions)
    {
        StringBuilder tipStr = new StringBuilder(tips[2] + ":");
        for (int i = 0; i < permanentlyDeniedPermissions.size(); i++)
        {
            tipStr.append(" <b>").append(descriptions.get(permanentlyDeniedPermissions.get(i))).append("</b> ");
        }
        Log.d(TAG, "PermanentlyDenied Tips:\n" + tipStr);

        AlertDialog dialog;
        if(showSettings) {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(getStringByName("global_lib_perm_warn"))
                    .setCancelable(false)
                    .setMessage(Html.fromHtml(tipStr.toString()))
                    .setPositiveButton(getStringByName("global_lib_perm_setting"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The outcome of this choice is handled in onActivityResult, which
                            // rechecks the permissions when the user returns.
                            openAppSettings();
                        }
                    })
                    .setNegativeButton(getStringByName("global_lib_perm_cancel"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onResult(grantedPermissions, deniedPermissions, PermissionRequester.this.permanentlyDeniedPermissions);
                            PermissionRegistry.release();
                            finishActivity();
                        }
                    })
                    .create();
        }else {
            dialog = new AlertDialog.Builder(context)
                    .setTitle(getStringByName("global_lib_perm_warn"))
                    .setCancelable(false)
                    .setMessage(Html.fromHtml(tipStr.toString()))
                    .setPositiveButton(getStringByName("global_lib_perm_confirm"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Without the settings option, confirming ends the request with the
                            // permanently denied list unchanged.
                            callback.onResult(grantedPermissions, deniedPermissions, permanentlyDeniedPermissions);
                            PermissionRegistry.release();
                            finishActivity();
                        }
                    })
                    .create();
        }
        DialogUtil.show(dialog);
    }
}
