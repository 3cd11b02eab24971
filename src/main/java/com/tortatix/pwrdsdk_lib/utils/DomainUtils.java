package com.tortatix.pwrdsdk_lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK server's base URL: the domains the game set first, then the domains the server config
 * sent last time, then a default that points at no real host.
 */
public class DomainUtils {

    private static final String DEFAULT_DOMAIN = "https://sdk.example/";
    private static final String PREF = "PWRD_SDK_DOMAIN";
    private static final String KEY_DOMAINS = "domains";

    /**
     * Adds "https://" when no scheme is given and a trailing "/"; null for an empty domain.
     */
    public static String normalizeDomain(String domain) {
        // A null, empty or whitespace-only domain gives null, and normalizeDomains drops it.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(domain.trim())) {
            return null;
        }
        String normalized = domain.trim();
        if (!normalized.contains("://")) {
            normalized = "https://" + normalized;
        }
        return normalized.endsWith("/") ? normalized : normalized + "/";
    }

    public static String normalizeGatewayDomain(String domain) {
        return normalizeDomain(domain);
    }

    public static List<String> normalizeDomains(List<String> domains) {
        List<String> normalizedDomains = new ArrayList<>();
        if (domains != null) {
            for (String domain : domains) {
                String normalized = normalizeDomain(domain);
                if (normalized != null) {
                    normalizedDomains.add(normalized);
                }
            }
        }
        return normalizedDomains;
    }

    public static void saveDomains(Context context, List<String> domains) {
        if (domains == null || domains.isEmpty()) {
            return;
        }
        // Stored comma-joined in list order: the first entry is the primary, the second the
        // backup. A null or empty list keeps the previous value. If no entry survives normalizing,
        // "" is stored, and getDomain treats that as nothing saved.
        prefs(context).edit().putString(KEY_DOMAINS, TextUtils.join(",", normalizeDomains(domains))).apply();
    }

    /**
     * The primary base URL (true) or the backup one (false).
     */
    public static String getDomain(boolean primary) {
        GameDomainConfig gameDomainConfig = PwrdSessionState.getInstance().getGameDomainConfig();
        List<String> gameAssistDomains = gameDomainConfig.getGameAssistDomains();
        // The game's assist domains are used only for backup requests and are returned without
        // normalizing.
        if (!primary && gameAssistDomains != null && !gameAssistDomains.isEmpty()) {
            return gameAssistDomains.get(0);
        }
        // With no assist domains, a backup request also gets the game's main domain before any
        // saved one.
        if (!TextUtils.isEmpty(gameDomainConfig.getGameMainDomain())) {
            return gameDomainConfig.getGameMainDomain();
        }
        String savedDomains = prefs(AppContextHolder.getContext()).getString(KEY_DOMAINS, null);
        if (!TextUtils.isEmpty(savedDomains)) {
            String[] domains = savedDomains.split(",");
            return !primary && domains.length > 1 ? domains[1] : domains[0];
        }
        return DEFAULT_DOMAIN;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
