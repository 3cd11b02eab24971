/*
 * Resolves, stores and compares the SDK's display locale. getAppLocale picks a locale; applyLocale
 * saves it through AccountUtils and returns a Context whose resources use it, so that saved
 * language wins on the next getAppLocale call. Locales are passed around as strings like "zh-CN"
 * or "en", made by localeToString and read back by parseLocale.
 */
package com.tortatix.pwrdsdk_lib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;

import java.util.List;
import java.util.Locale;

public class LanguageUtil {
    public static Context applyLocale(Context context, Locale locale) {
        if (locale == null || context == null) {
            // A null locale or context returns the context unchanged, and nothing is saved.
            return context;
        }
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // The locale is saved before the configuration changes, so the stored language is updated
        // on both API branches below.
        saveLocale(context, locale);
        // From API 17 a new configured Context is returned, and the caller must use it. Older
        // releases update the shared Resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= 17) {
            configuration.setLocale(locale);
            return context.createConfigurationContext(configuration);
        }
        configuration.locale = locale;
        resources.updateConfiguration(configuration, dm);
        return context;
    }

    public static String localeToString(Locale locale) {
        if (locale == null) {
            return Locale.ENGLISH.getLanguage();
        }
        // Example: Locale("zh","TW") gives "zh-TW"; Locale.ENGLISH has no country and gives "en".
        String language = locale.getLanguage();
        String country = locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            return language + "-" + country;
        }
        return language;
    }

    public static Locale getSystemLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // On API 24 and up, the first of the system's preferred locales is used.
        return Build.VERSION.SDK_INT >= 24 ? configuration.getLocales().get(0) : configuration.locale;
    }

    /**
     * 应用语言：
     * - 游戏调用接口设置语言
     * - 从服务器获取支持的语言，匹配当前系统支持的语言
     * - 使用服务器定义的游戏默认语言
     * - 使用英语
     */
    public static Locale getAppLocale(Context context) {

        String language = AccountUtils.getLanguage(context);
        if (!TextUtils.isEmpty(language)) {
            return parseLocale(language);
        } else {
            FileLogger.debug("---LanguageUtil---game developer not set language");
        }

        Locale systemLocale = getSystemLocale();
        List<String> languages = PwrdSessionState.getInstance().getLanguages();
        if (languages != null && languages.size() > 0) {
            // The system language string is rebuilt on every loop pass even though it does not
            // depend on serverLanguage.
            for (String serverLanguage : languages) {
                // Chinese keeps its region, so zh-TW and zh-CN can match different server entries.
                // Other languages compare by language code only, so a system locale en-US matches
                // a server entry "en".
                String lang = localeToString(systemLocale);
                if (!lang.trim().startsWith("zh")) {
                    lang = systemLocale.getLanguage();
                }

                if (lang.equals(serverLanguage)) {
                    return systemLocale;
                }
            }
        }
        FileLogger.debug("---LanguageUtil---server language list not found");
        String defaultLanguage = PwrdSessionState.getInstance().getDefaultLanguage();
        if (!TextUtils.isEmpty(defaultLanguage)) {
            return parseLocale(defaultLanguage);
        } else {
            FileLogger.debug("---LanguageUtil---server default language not config, user english");
        }

        return Locale.ENGLISH;
    }

    public static Locale parseLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.ENGLISH;
        }

        // Example: "pt-BR" becomes Locale("pt","BR") and "en" becomes Locale("en"); only the first
        // two dash parts are read.
        String[] language_country = language.split("-");
        if (language_country.length > 1) {
            return new Locale(language_country[0], language_country[1]);
        }
        return new Locale(language_country[0]);
    }

    public static boolean isConfigLocale(Configuration config, Locale configLocale) {
        if (configLocale == null || config == null) {
            return false;
        }
        Locale currentConfigLocale = Build.VERSION.SDK_INT >= 24 ? config.getLocales().get(0) : config.locale;
        // Compares language-country strings, so locales that differ only in variant or script
        // count as equal.
        return localeToString(currentConfigLocale).equals(localeToString(configLocale));
    }

    public static String normalizeLanguage(String lang) {
        if (lang == null) {
            return Locale.ENGLISH.getLanguage();
        }
        // Example: " zh-HK " trims to zh-HK and gives zh_TW; "zh" or "zh-SG" give zh_CN; "en-US"
        // gives "en".
        if (lang.trim().startsWith("zh")) {
            if (lang.trim().equals("zh-HK") || lang.trim().equals("zh-TW")) {
                return "zh-TW".replace("-", "_");
            } else {
                return "zh-CN".replace("-", "_");
            }
        } else {
            return lang.trim().split("[-]")[0];
        }

    }

    private static void saveLocale(Context context, Locale locale) {
        AccountUtils.saveLanguage(context, localeToString(locale));
    }
}
