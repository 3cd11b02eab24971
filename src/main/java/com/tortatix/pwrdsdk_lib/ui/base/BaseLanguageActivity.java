/*
 * Keeps an activity in the app's chosen language and at a fixed font scale. attachBaseContext
 * wraps the base context with the locale from LanguageUtil, and getResources resets fontScale to 1
 * whenever it differs. When LanguageUtil.isConfigLocale reports that a new configuration matches
 * the saved locale, the subclass is given a freshly localized context and rebuilds its views.
 */
package com.tortatix.pwrdsdk_lib.ui.base;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.tortatix.pwrdsdk_base.ui.BaseActivity;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.LanguageUtil;

import java.util.Locale;

/**
 *  用于检测语言更换的activity
 */
public abstract class BaseLanguageActivity extends BaseActivity {

    private static final String TAG = "---BaseLanguageActivity---";

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale currentLocale = LanguageUtil.getAppLocale(newBase);
        FileLogger.debug(TAG + "currentLocale : " + currentLocale.getLanguage());
        FileLogger.debug(TAG + "currentLocale : " + currentLocale.getCountry());
        // This runs before onCreate, so the resources the activity loads already use the wrapped
        // locale.
        super.attachBaseContext(LanguageUtil.applyLocale(newBase, currentLocale));
    }

    /**
     * 固定字体缩放比例为1，不随系统设置变化
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null) {
                float fontScale = configuration.fontScale;
                // The configuration is only written back when the scale differs, so calls at scale
                // 1 return the resources unchanged.
                if (fontScale != 1f) {
                    configuration.fontScale = 1.0f;
                    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
                }
            }
        }
        return resources;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (isLanguageChanged(newConfig)) {
            // The locale is read again from LanguageUtil here instead of reusing the saved one
            // from the check.
            Context newContext = LanguageUtil.applyLocale(this, LanguageUtil.getAppLocale(this));
            refreshViewForLanguageChanged(newContext);
        }
    }

    private boolean isLanguageChanged(Configuration newConfig) {
        final Locale desiredLocale = AccountUtils.getSavedLocale(this);
        return LanguageUtil.isConfigLocale(newConfig, desiredLocale);
    }

    protected abstract void refreshViewForLanguageChanged(Context context);
}
