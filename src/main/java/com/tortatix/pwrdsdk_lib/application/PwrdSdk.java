/*
 * Sets up the SDK in one call from the Application: it stores the app context, starts AppsFlyer
 * with the "af_dev_key" string resource, sets up file logging under "PwrdSdk", then initializes
 * VK.
 */
package com.tortatix.pwrdsdk_lib.application;

import android.app.Application;

import com.vk.api.sdk.VK;
import com.tortatix.pwrdsdk_ad.AdvertiseRecorder;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;

public class PwrdSdk {
    public static void init(Application application){
        AppContextHolder.init(application);
        // An exception while reading the key or starting AppsFlyer is logged and swallowed, so
        // logging and VK setup still run.
        try{
            AdvertiseRecorder.initAppsFlyer(application, ResourceUtils.getString(application, "af_dev_key"));
        } catch (Exception e){
            FileLogger.error("get af_dev_key error");
        }
        FileLogger.init(application, "PwrdSdk");
        VK.initialize(application);
    }
}
