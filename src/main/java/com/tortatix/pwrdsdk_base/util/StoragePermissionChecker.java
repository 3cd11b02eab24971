/*
 * Decides whether FileLogger may write its log file. Above API 18 it returns true without checking
 * anything; on older versions it returns true only when the app's manifest requests
 * WRITE_EXTERNAL_STORAGE, and false when nothing is requested or the package lookup fails.
 */
package com.tortatix.pwrdsdk_base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class StoragePermissionChecker {
    public static boolean hasStoragePermission(Context context){
        if (Build.VERSION.SDK_INT > 18){
            return true;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissionInfos = pi.requestedPermissions;
            // An app requesting no permissions yields a null or empty array; either one means no
            // file logging.
            if (permissionInfos == null || permissionInfos.length == 0)
                return false;
            List<String> permissionInfoList = Arrays.asList(permissionInfos);
            // This checks that the permission is requested in the manifest, not that it has been
            // granted.
            return permissionInfoList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return false;
    }
}
