/*
 * Tracks installed non-system packages between scans: getInstalledApps reads the current package
 * names, and getFormerInstalledApps loads the list kept in PreferenceStore by the last
 * saveInstalledApps call. getNewApps, getUninstalledApps and intersect then compare the two lists.
 * The saved list has to be read before the new one is saved, because saving replaces the earlier
 * list these comparisons need. The comparisons use List.contains, so they match names exactly and
 * take time proportional to the product of the list sizes.
 */
package com.tortatix.dfga.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tortatix.dfga.sdk.manager.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * 通过包管理器获取该平台上安装的非系统应用包名列表
     *
     * @return List<PackageName>
     */
    public static List<String> getInstalledApps(Context context) {
        // A null context yields an empty list, never null.
        List<String> packageNames = new ArrayList<String>();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
            for (PackageInfo packageInfo : packageInfos) {
                //判断是否为非系统预装的应用程序
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                    packageNames.add(packageInfo.packageName);
                }
            }
        } else {
            LogUtils.error("getInstallApp context is null!!!!");
        }
        return packageNames;
    }

    /**
     * 获取前后扫描应用列表中的差集
     *
     * @param previousList 上次安装的包列表
     * @param currentList  当前安装的包列表
     */
    public static List<String> getNewApps(List<String> previousList, List<String> currentList) {
        List<String> newApps = new ArrayList<String>();
        if (previousList == null || previousList.size() == 0) {
            // With no earlier list every current package counts as new, and currentList itself is
            // returned, which can be null.
            return currentList;
        }
        if (currentList != null) {
            // Keeps current-list order: previous [a, b] and current [b, c] give [c].
            for (String packageName : currentList) {
                if (!previousList.contains(packageName)) {
                    newApps.add(packageName);
                }
            }
        }
        return newApps;
    }

    /**
     * 把本次扫描得到的安装包列表保存在preference中
     *
     * @param appList 安装包列表
     */
    public static void saveInstalledApps(Context context, List<String> appList) {
        LogUtils.debug("AppUtils", "save Installed AppList------------begin");
        PreferenceStore.saveAppList(context, appList);
    }

    /**
     * 从preference中获取上次扫描保存的安装包列表
     */
    public static List<String> getFormerInstalledApps(Context context) {
        // Stays null when context is null; getNewApps and getUninstalledApps treat null like an
        // empty earlier list.
        List<String> previousList = null;
        if (context != null) {
            previousList = PreferenceStore.getAppScanList(context);
        } else {
            LogUtils.error("AppUtils", "getFormerInstallApp context is null!!!!!");
        }
        return previousList;
    }

    /**
     * 获取前后扫描应用列表中的差集
     *
     * @param previousList 上次安装的包列表
     * @param currentList  当前安装的包列表
     */
    public static List<String> getUninstalledApps(List<String> previousList, List<String> currentList) {
        List<String> uninstalledApps = new ArrayList<String>();
        // With no earlier list, nothing was uninstalled and the empty list is returned.
        if (previousList == null || previousList.size() == 0) {
            return uninstalledApps;
        }
        // A null current list yields the empty list rather than every earlier package; previous
        // [a, b] and current [b, c] give [a].
        if (currentList != null) {
            for (String packageName : previousList) {
                if (!currentList.contains(packageName)) {
                    uninstalledApps.add(packageName);
                }
            }
        }
        return uninstalledApps;
    }

    /**
     * curList 与  formerList中都包含的
     *
     * @param curList    本次扫描的绑定列表
     * @param formerList 上次扫描的绑定列表
     */
    public static List<String> intersect(List<String> curList, List<String> formerList) {
        List<String> tmpList = new ArrayList<>();
        // Order and duplicates follow curList: cur [a, b, a] and former [a] give [a, a].
        if (curList == null || curList.size() <= 0 || formerList == null || formerList.size() <= 0) {
            return tmpList;
        }

        for (String id : curList) {
            if (formerList.contains(id)) {
                tmpList.add(id);
            }
        }
        return tmpList;
    }
}
