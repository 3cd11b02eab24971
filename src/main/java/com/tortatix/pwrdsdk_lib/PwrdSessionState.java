/*
 * Holds the SDK's shared session state in one lazily created singleton: callbacks registered at
 * init, the logged-in user, privacy settings and status, language and URL settings, role and
 * server details, and listeners from UI fragments. Most members are plain getters and setters with
 * no locking; only the creation of the instance is synchronized. saveUserInfo builds a UserInfo
 * from a LoginBean, updatePrivacyStatus maps a type and status pair to a numeric code, and
 * getGameDomainConfig creates its object on first read. clearInstance drops the static reference,
 * so the next getInstance builds a fresh object with default values.
 */
package com.tortatix.pwrdsdk_lib;

import com.tortatix.pwrdsdk_lib.bean.AIHelpConfigBean;
import com.tortatix.pwrdsdk_lib.bean.GameDomainConfig;
import com.tortatix.pwrdsdk_lib.bean.LoginBean;
import com.tortatix.pwrdsdk_lib.bean.PrivacyContentBean;
import com.tortatix.pwrdsdk_lib.bean.PrivacyStateBean;
import com.tortatix.pwrdsdk_lib.bean.ThirdInfo;
import com.tortatix.pwrdsdk_lib.bean.UserInfo;
import com.tortatix.pwrdsdk_lib.ui.FragmentPhone;
import com.tortatix.pwrdsdk_lib.ui.FragmentPrivacyPolicy;
import com.tortatix.pwrdsdk_lib.utils.LoginTypeUtils;

import java.util.List;

/**
 * 所有收集的状态集合
 */
public class PwrdSessionState {

    /**
     * Callbacks are stored by reference and stay null until their setters run.
     */
    private IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback;//登录回调
    private IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback;
    private IPwrdSdkAPICallback.IPwrdPayCallback payCallback;//支付回调
    private PrivacyContentBean privacyContent;//隐私相关
    private PrivacyStateBean privacyState;
    /**
     * All three flags start false and change only through their setters.
     */
    private boolean aiHelpInitialized = false;
    private boolean configLoaded = false;
    private boolean initFinished = false;
    /**
     * updatePrivacyStatus only ever writes 0, 1 or 2 here.
     */
    private int privacyStatus = 0;//隐私状态
    private AIHelpConfigBean aiHelpConfig;//ai help 配置

    private List<Integer> loginTypes;
    private GameDomainConfig gameDomainConfig;
    private List<String> languages;
    private String privacyUrl;
    /**
     * loginMethod and logoutMethod start as empty strings rather than null; the other String fields stay
     * null until set.
     */
    private String loginMethod = "";
    private String logoutMethod = "";
    private ThirdInfo thirdInfo;
    private UserInfo userInfo;
    private String defaultLanguage;
    private String protocolUrl;
    private String gameDeviceId;
    /**
     * Role and server details are kept as plain strings, with no parsing or validation.
     */
    private String roleLevel;
    private String roleVip;
    private String serverIp;
    /**
     * Both listeners are held by strong reference; only the phone listener has its own clear
     * method.
     */
    private FragmentPrivacyPolicy.OnPrivacyStateListener privacyStateListener;
    private FragmentPhone.PhoneResultListener phoneResultListener;
    private String serverId;
    private String serverPort;
    private String helpUrl;
    private String roleId;

    /**
     * volatile ensures that a thread seeing a non-null instance on the unlocked first check also
     * sees the constructor's field values.
     */
    private static volatile PwrdSessionState instance = null;

    private PwrdSessionState() {
    }

    /**
     * 单例实例模式
     */
    public static PwrdSessionState getInstance() {
        // The unlocked check keeps the common path, where the instance already exists, from taking
        // the lock.
        if (instance == null) {
            synchronized (PwrdSessionState.class) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and acquiring the lock.
                if (instance == null) {
                    instance = new PwrdSessionState();
                }
            }
        }

        return instance;
    }

    public String getLoginMethod() {
        return loginMethod;
    }

    /**
     * Returns the stored list reference itself, which is null until setLoginTypes is called.
     */
    public List<Integer> getLoginTypes() {
        return loginTypes;
    }

    public FragmentPhone.PhoneResultListener getPhoneResultListener() {
        return phoneResultListener;
    }

    public void clearPhoneResultListener() {
        phoneResultListener = null;
    }

    public String getLogoutMethod() {
        return logoutMethod;
    }

    public boolean isConfigLoaded() {
        return configLoaded;
    }

    public int getPrivacyStatus() {
        return privacyStatus;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    public PrivacyContentBean getPrivacyContent() {
        return privacyContent;
    }

    /**
     * type 0 resets the status to 0 whatever status is. With type 1, status 0 gives 1 and status 1
     * gives 2, so (1, 1) yields 2. Any other type, or type 1 with another status, leaves the value
     * unchanged.
     */
    public void updatePrivacyStatus(int type, int status) {
        if (type == 0) {
            privacyStatus = 0;
        } else if (type == 1) {
            if (status == 0) {
                privacyStatus = 1;
            } else if (status == 1) {
                privacyStatus = 2;
            }
        }
    }

    public void setLoginCallback(IPwrdSdkAPICallback.IPwrdLoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public IPwrdSdkAPICallback.IPwrdLoginCallback getLoginCallback() {
        return loginCallback;
    }

    public void setLogoutCallback(IPwrdSdkAPICallback.IPwrdLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    public IPwrdSdkAPICallback.IPwrdLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }

    public void setPayCallback(IPwrdSdkAPICallback.IPwrdPayCallback payCallback) {
        this.payCallback = payCallback;
    }

    public void setAIHelpConfig(AIHelpConfigBean aiHelpConfig) {
        this.aiHelpConfig = aiHelpConfig;
    }

    public AIHelpConfigBean getAIHelpConfig() {
        return aiHelpConfig;
    }

    /**
     * loginBean must be non-null, or the first getter call throws NullPointerException. The login
     * type is stored as text, so a type of 3 becomes "3".
     */
    public void saveUserInfo(LoginBean loginBean) {
        //保存用户信息
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(loginBean.getUid());
        userInfo.setToken(loginBean.getToken());
        userInfo.setName(loginBean.getUsername());
        userInfo.setAvatar(loginBean.getAvatar());
        userInfo.setType(String.valueOf(loginBean.getLoginType()));
        userInfo.setThirdUsers(LoginTypeUtils.convertThirdUsers(loginBean.getThirdUsers()));
        // The field is replaced in a single assignment after the new object is filled, so the
        // previous UserInfo is not modified.
        this.userInfo = userInfo;
    }

    public void setPrivacyContent(PrivacyContentBean privacyContent) {
        this.privacyContent = privacyContent;
    }

    public void setPrivacyState(PrivacyStateBean privacyState) {
        this.privacyState = privacyState;
    }

    /**
     * After this call, getUserInfo returns null until saveUserInfo runs again.
     */
    public void clearUserInfo() {
        this.userInfo = null;
    }

    public void setThirdInfo(ThirdInfo thirdInfo) {
        this.thirdInfo = thirdInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public ThirdInfo getThirdInfo() {
        return thirdInfo;
    }

    public void setPhoneResultListener(FragmentPhone.PhoneResultListener phoneResultListener) {
        this.phoneResultListener = phoneResultListener;
    }

    public void setPrivacyStateListener(FragmentPrivacyPolicy.OnPrivacyStateListener privacyStateListener) {
        this.privacyStateListener = privacyStateListener;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public void setAIHelpInitialized(boolean aiHelpInitialized) {
        this.aiHelpInitialized = aiHelpInitialized;
    }

    public IPwrdSdkAPICallback.IPwrdPayCallback getPayCallback() {
        return payCallback;
    }

    public void setLoginTypes(List<Integer> loginTypes) {
        this.loginTypes = loginTypes;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setInitFinished(boolean initFinished) {
        this.initFinished = initFinished;
    }

    public boolean isInitFinished() {
        return initFinished;
    }

    public FragmentPrivacyPolicy.OnPrivacyStateListener getPrivacyStateListener() {
        return privacyStateListener;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public void setConfigLoaded(boolean configLoaded) {
        this.configLoaded = configLoaded;
    }

    /**
     * setPrivacyState must have been called first; otherwise privacyState is null and this throws
     * NullPointerException. The same holds for getPrivacyDisagreeText.
     */
    public String getPrivacyContentText() {
        return privacyState.getPrivacyContent();
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getPrivacyDisagreeText() {
        return privacyState.getPrivacyContentDisagree();
    }

    /**
     * Any value is accepted, including null, which replaces the empty-string default.
     */
    public void setLogoutMethod(String logoutMethod) {
        this.logoutMethod = logoutMethod;
    }

    public void setServerPort(String serverPort) {
        this.serverPort = serverPort;
    }

    public boolean isAIHelpInitialized() {
        return aiHelpInitialized;
    }

    public void setGameDeviceId(String gameDeviceId) {
        this.gameDeviceId = gameDeviceId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setProtocolUrl(String protocolUrl) {
        this.protocolUrl = protocolUrl;
    }

    public String getServerId() {
        return serverId;
    }

    public void setHelpUrl(String helpUrl) {
        this.helpUrl = helpUrl;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * Like setLogoutMethod, this replaces the empty-string default with whatever is passed, null
     * included.
     */
    public void setLoginMethod(String loginMethod) {
        this.loginMethod = loginMethod;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }


    public String getServerPort() {
        return serverPort;
    }

    public void setPrivacyUrl(String privacyUrl) {
        this.privacyUrl = privacyUrl;
    }

    public String getGameDeviceId() {
        return gameDeviceId;
    }

    public GameDomainConfig getGameDomainConfig() {
        // Creates an empty GameDomainConfig on first read, so this getter never returns null.
        if (gameDomainConfig == null) {
            gameDomainConfig = new GameDomainConfig();
        }

        return gameDomainConfig;
    }

    public String getHelpUrl() {
        return helpUrl;
    }

    public String getProtocolUrl() {
        return protocolUrl;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Although this is an instance method, it clears the static field. Code still holding the old
     * object keeps its state, while the next getInstance returns a new object with status 0, flags
     * false and empty method strings.
     */
    public void clearInstance() {
        instance = null;
    }
}
