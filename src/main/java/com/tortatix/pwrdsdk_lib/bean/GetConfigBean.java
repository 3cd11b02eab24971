/*
 * Holds the configuration object returned by the server, mapped field by field from JSON through
 * Gson. It covers ad IDs, domain and language lists, login types, nested AppsflyerConfigBean,
 * AIHelpConfigBean and PrivacyContentBean objects, several int switches and URLs.
 * getDefaultInstance builds a fallback copy with fixed values; every other method just reads or
 * writes one field. Lists and nested beans are returned and stored by reference, so a caller that
 * changes a returned list changes this bean.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GetConfigBean {

    /**
     * Nested bean parsed from the JSON object under the same key; null when the key is absent and
     * in the default instance.
     */
    @Expose
    @SerializedName(value = "appsFlyerConfig")
    private AppsflyerConfigBean appsFlyerConfig;
    @Expose
    @SerializedName(value = "adidFacebook")
    private String adidFacebook;
    @Expose
    @SerializedName(value = "adidGoogleplay")
    private String adidGoogleplay;
    @Expose
    @SerializedName(value = "domains")
    private List<String> domains;
    @Expose
    @SerializedName(value = "languageDefault")
    private String languageDefault;
    @Expose
    @SerializedName(value = "languages")
    private List<String> languages;
    @Expose
    @SerializedName(value = "loginTypes")
    private List<Integer> loginTypes;
    @Expose
    @SerializedName(value = "aiHelpConfig")
    private AIHelpConfigBean aiHelpConfig;
    @Expose
    @SerializedName(value = "kgLog")
    private int kgLog;
    /**
     * Declared int; the default instance fills it with Unix time in seconds, not milliseconds.
     */
    @Expose
    @SerializedName(value = "timestamp")
    private int timestamp;
    @Expose
    @SerializedName(value = "urlProtocol")
    private String urlProtocol;
    @Expose
    @SerializedName(value = "urlHelp")
    private String urlHelp;
    @Expose
    @SerializedName(value = "kgPrivacy")
    private int kgPrivacy;
    /**
     * privacyType and kgPrivacy are separate ints; neither is checked against a set of allowed
     * values here.
     */
    @Expose
    @SerializedName(value = "privacyType")
    private int privacyType;
    @Expose
    @SerializedName(value = "urlPrivacy")
    private String urlPrivacy;
    @Expose
    @SerializedName(value = "privacyContent")
    private PrivacyContentBean privacyContent;
    @Expose
    @SerializedName(value = "kgRoleLoginLog")
    private int kgRoleLoginLog;
    /**
     * Plain int copied from JSON; its unit is not fixed by this class, and the default instance
     * sets it to 0.
     */
    @Expose
    @SerializedName(value = "roleLoginLogInterval")
    private int roleLoginLogInterval;

    /**
     * Builds a fallback config in which URLs and ad IDs are empty strings, languageDefault is
     * "en", every int switch is 0 and the nested beans are null.
     */
    public static GetConfigBean getDefaultInstance() {
        GetConfigBean configBean = new GetConfigBean();

        configBean.appsFlyerConfig = null;
        configBean.adidFacebook = "";
        configBean.adidGoogleplay = "";
        // domains and languages stay null while loginTypes gets an empty list, so callers must
        // null-check the first two but can iterate loginTypes directly.
        configBean.domains = null;
        configBean.languageDefault = "en";
        configBean.languages = null;
        configBean.loginTypes = new ArrayList<>();
        configBean.kgLog = 0;
        configBean.aiHelpConfig = null;
        configBean.urlProtocol = "";
        configBean.urlHelp = "";
        // Current time in whole seconds: integer division drops the milliseconds, e.g. 123456789
        // ms gives 123456 s, and then the long is narrowed to int.
        configBean.timestamp = (int) (System.currentTimeMillis() / 1000);
        configBean.kgPrivacy = 0;
        configBean.privacyType = 0;
        configBean.urlPrivacy = "";
        configBean.privacyContent = null;
        configBean.kgRoleLoginLog = 0;
        configBean.roleLoginLogInterval = 0;

        return configBean;
    }

    public String getAdidFacebook() {
        return this.adidFacebook;
    }

    public String getAdidGoogleplay() {
        return this.adidGoogleplay;
    }

    public AIHelpConfigBean getAiHelpConfig() {
        return this.aiHelpConfig;
    }

    public AppsflyerConfigBean getAppsFlyerConfig() {
        return this.appsFlyerConfig;
    }

    /**
     * May be null, both in the default instance and when the JSON lacks the key.
     */
    public List<String> getDomains() {
        return this.domains;
    }

    public int getKgLog() {
        return this.kgLog;
    }

    public int getKgPrivacy() {
        return this.kgPrivacy;
    }

    public int getKgRoleLoginLog() {
        return kgRoleLoginLog;
    }

    public String getLanguageDefault() {
        return this.languageDefault;
    }

    public List<String> getLanguages() {
        return this.languages;
    }

    /**
     * Returns the stored list itself. It is empty for the default instance, and null for parsed
     * JSON when the key was missing, since the field has no initializer.
     */
    public List<Integer> getLoginTypes() {
        return this.loginTypes;
    }

    public PrivacyContentBean getPrivacyContent() {
        return this.privacyContent;
    }

    public int getPrivacyType() {
        return this.privacyType;
    }

    public int getRoleLoginLogInterval() {
        return roleLoginLogInterval;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public String getUrlHelp() {
        return this.urlHelp;
    }

    public String getUrlPrivacy() {
        return this.urlPrivacy;
    }

    public String getUrlProtocol() {
        return this.urlProtocol;
    }

    public void setAdidFacebook(String adidFacebook) {
        this.adidFacebook = adidFacebook;
    }

    public void setAdidGoogleplay(String adidGoogleplay) {
        this.adidGoogleplay = adidGoogleplay;
    }

    public void setAiHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    public void setAppsFlyerConfig(AppsflyerConfigBean appsFlyerConfig) {
        this.appsFlyerConfig = appsFlyerConfig;
    }

    public void setDomains(List<String> domains) {
        this.domains = domains;
    }

    public void setKgLog(int kgLog) {
        this.kgLog = kgLog;
    }

    public void setKgPrivacy(int kgPrivacy) {
        this.kgPrivacy = kgPrivacy;
    }

    public void setKgRoleLoginLog(int kgRoleLoginLog) {
        this.kgRoleLoginLog = kgRoleLoginLog;
    }

    public void setLanguageDefault(String languageDefault) {
        this.languageDefault = languageDefault;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public void setLoginTypes(List<Integer> loginTypes) {
        this.loginTypes = loginTypes;
    }

    public void setPrivacyContent(PrivacyContentBean privacyContent) {
        this.privacyContent = privacyContent;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    public void setRoleLoginLogInterval(int roleLoginLogInterval) {
        this.roleLoginLogInterval = roleLoginLogInterval;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public void setUrlHelp(String urlHelp) {
        this.urlHelp = urlHelp;
    }

    public void setUrlPrivacy(String urlPrivacy) {
        this.urlPrivacy = urlPrivacy;
    }

    public void setUrlProtocol(String urlProtocol) {
        this.urlProtocol = urlProtocol;
    }

    /**
     * Concatenates every field, calling toString on the nested beans and lists; null values print
     * as "null".
     */
    public String toString() {
        return "GetConfigBean{appsFlyerConfig=" + this.appsFlyerConfig + ", adidFacebook='" + this.adidFacebook + '\'' + ", adidGoogleplay='" + this.adidGoogleplay + '\'' + ", domains=" + this.domains + ", languageDefault='" + this.languageDefault + '\'' + ", languages=" + this.languages + ", loginTypes=" + this.loginTypes + ", aiHelpConfig=" + this.aiHelpConfig + ", kgLog=" + this.kgLog + ", timestamp=" + this.timestamp + ", urlProtocol='" + this.urlProtocol + '\'' + ", urlHelp='" + this.urlHelp + '\'' + ", kgPrivacy=" + this.kgPrivacy + ", privacyType=" + this.privacyType + ", urlPrivacy='" + this.urlPrivacy + '\'' + ", privacyContent=" + this.privacyContent + ", kgRoleLoginLog=" + this.kgRoleLoginLog + ", roleLoginLogInterval=" + this.roleLoginLogInterval + '}';
    }
}
