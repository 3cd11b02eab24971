/*
 * Sends role lifecycle and game resource events to two sinks: an ad recorder through sendAdEvent
 * and the DFGA platform through uploadDfgaEvent, each adding a versionCode entry to the
 * parameters. Every role call except the login-error one first writes the role fields into the
 * shared PwrdSessionState singleton via saveRoleInfo, which the auto-login receiver later reads
 * back. Login calls also hand DFGA a host:port domain, and first-time role logins are detected
 * with a key set kept through AccountUtils before Create_role is sent. Resource, decryption, asset
 * and server-list reporters map a begin, success or error state to an event name, pass SdkChecks
 * gates, then upload.
 */
package com.tortatix.pwrdsdk_lib.record;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.DfgaPlatform;
import com.tortatix.pwrdsdk_ad.AdvertiseRecorder;
import com.tortatix.pwrdsdk_base.AppContextHolder;
import com.tortatix.pwrdsdk_base.resource.ResourceUtils;
import com.tortatix.pwrdsdk_base.util.FileLogger;
import com.tortatix.pwrdsdk_lib.PwrdSessionState;
import com.tortatix.pwrdsdk_lib.utils.AccountUtils;
import com.tortatix.pwrdsdk_lib.utils.DeviceInfoUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import com.tortatix.pwrdsdk_lib.utils.SdkChecks;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Game Record
 */
public class GameRecord {

    /**
     * Lets gameUpdateError receive an empty string instead of null when the reported url is
     * missing.
     */
    private static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }

    private static String buildDomain(String ip, String port) {
        String result;
        if(InetAddressValidator.getInstance().isValidInet6Address(ip))
            result = "[" + ip + "]:" + port;
        else
            result = ip + ":" + port;
        FileLogger.debug("---GameRecord---getDomainForDFGA = " + result);
        return result;
    }

    /**
     * Configures DFGA with task id 3, the same id every DFGA call in this class passes, plus
     * channel 0 and oversea access. The app id comes from the "appId" string resource, so a
     * missing or non-numeric value makes Integer.parseInt throw NumberFormatException before
     * initAppInfo runs; debug mode follows whether FileLogger is enabled.
     */
    public static void initDfga(Context context) {
        DfgaConfig.Builder builder = new DfgaConfig.Builder()
                .setTaskId(3)
                .setAppId(Integer.parseInt(ResourceUtils.getString(context, "appId")))
                .setChannelId(0)
                .setTaskVersion(DeviceInfoUtils.getAppVersionName(context))
                .setAccessType(AccessType.OVERSEA)
                .setAdId(AccountUtils.getAdId(context))
                .setAfId(AccountUtils.getAfId(context))
                .setDebugMode(FileLogger.isEnabled());
        DfgaPlatform.getInstance().initAppInfo(context, builder.builder());
    }

    /**
     * Clears the saved role first, then reports the logout to the ad recorder as "RoleLogout" and
     * to DFGA as "roleLogoutSDK" with the caller's values, which the clearing does not affect.
     */
    public static void reportRoleLogout(Context context,
                                        String uid,
                                        String roleid,
                                        String serverid,
                                        String vip,
                                        String level) {
        // All six fields are written as null here, including ip and port, because saveRoleInfo
        // passes null values through; the receiver's null checks then skip automatic login reports
        // until a role is saved again.
        saveRoleInfo(null, null, null, null, null, null);
        recordRoleLogout(uid, roleid, serverid, vip, level);
        reportRoleLogoutSdk(context, uid, roleid, serverid, vip, level);
    }

    /**
     * Saves the role to the session, then sends Create_role to both sinks and a full non-auto
     * login report only when the uid, roleid and serverid triple has not been recorded before; a
     * repeat login of the same triple sends nothing.
     */
    public static void reportRoleLogin(Context context,
                                       String uid,
                                       String roleid,
                                       String serverid,
                                       String vip,
                                       String level,
                                       String ip,
                                       String port) {
        // 需要使用到的数据
        saveRoleInfo(roleid, serverid, vip, level, ip, port);
        // hasCalledRoleCreate also records the triple, so this is true from the second call on;
        // when any of the three is empty it returns false every time and Create_role is sent on
        // every call.
        if (hasCalledRoleCreate(context, uid, roleid, serverid)) {
            return;
        }
        recordRoleLogin(uid, roleid, serverid, vip, level);
        uploadCreateRole(context, uid, roleid, serverid, vip, level, ip, port);
        // Runs after the two Create_role events, so a new role reports creation before its
        // RoleLogin and roleLoginSDK events and DFGA's gameLoginCorrect.
        reportRoleLoginCorrect(context, uid, roleid, serverid, vip, level, ip, port, false);
    }

    /**
     * Leaves the session untouched and reports the failed login three ways: the ad event and the
     * DFGA event, both named roleLoginErrorSDK, then DFGA's gameLoginError with the host:port
     * domain and two empty strings.
     */
    public static void reportRoleLoginError(Context context,
                                            String uid,
                                            String roleid,
                                            String serverid,
                                            String vip,
                                            String level,
                                            String ip,
                                            String port) {
        recordRoleLoginError(uid, roleid, serverid, vip, level, ip, port);
        uploadRoleLoginError(context, uid, roleid, serverid, vip, level, ip, port);
        DfgaPlatform.getInstance().gameLoginError(context, 3, buildDomain(ip, port), "", "");
    }

    /**
     * The raw level goes to the session and the parameters, while a two-character form picks the
     * ad event name: "5" becomes "05" and event "Level05", "12" gives "Level12", "123" gives
     * "Level123", and null or empty gives "Level00".
     */
    public static void reportRoleLevel(Context context,
                                       String uid,
                                       String roleid,
                                       String serverid,
                                       String vip,
                                       String level) {
        String finalLevel;
        if (!TextUtils.isEmpty(level)) {
            if (level.length() < 2) {
                finalLevel = "0" + level;
            } else
                finalLevel = level;
        } else {
            finalLevel = "00";
        }
        // Empty ip and port strings make saveRoleInfo skip those setters, so the server address
        // stored at login is kept.
        saveRoleInfo(roleid, serverid, vip, level, "", "");
        recordLevel(uid, roleid, serverid, vip, level, finalLevel);
        reportRoleUpdate(context, uid, roleid, serverid, vip, level);
    }


    /**
     * Public so the receiver can repeat it with isAuto true; isAuto only adds auto=1 to the ad and
     * DFGA parameters, and the DFGA login hook gets the same domain either way.
     */
    public static void reportRoleLoginCorrect(Context context,
                                              String uid,
                                              String roleid,
                                              String serverid,
                                              String vip,
                                              String level,
                                              String ip,
                                              String port,
                                              boolean isAuto) {
        saveRoleInfo(roleid, serverid, vip, level, ip, port);
        recordRoleLoginCorrect(uid, roleid, serverid, vip, level, ip, port, isAuto);
        reportRoleLoginSdk(context, uid, roleid, serverid, vip, level, ip, port, isAuto);
        DfgaPlatform.getInstance().gameLoginCorrect(context, 3, buildDomain(ip, port));
    }

    /**
     * @param name dfga 的 event name
     */
    public static void reportGameEvent(Context context, String name, Map<String, String> map) {
        //游戏资源请求事件
        if (SdkChecks.checkGameResReqEvent(context, name))
            return;
        //游戏服务器列表事件
        if (SdkChecks.checkGameServerListEvent(context, name))
            return;
        //游戏资源解密事件
        if (SdkChecks.checkGameResDecEvent(context, name))
            return;
        //游戏资源更新事件
        if (SdkChecks.checkGameUpdateAssetEvent(context, name))
            return;
        // The four checks run in order and the first one returning true ends the call without an
        // upload; only names passing all four reach here, and the caller's own map receives the
        // versionCode entry, so a read-only map would make put throw.
        uploadDfgaEvent(context, name, map);
    }

    /**
     * The record methods that call this take no Context, so the version code is read through
     * AppContextHolder and put as returned, unlike the String form used for DFGA. A null map is
     * replaced so the event still carries versionCode.
     */
    private static void sendAdEvent(String name, HashMap<String, Object> params) {
        if (params == null) params = new HashMap<>(1);
        params.put("versionCode", DeviceInfoUtils.getAppVersionCode(AppContextHolder.getContext()));
        AdvertiseRecorder.getInstance().trackEvent(name, params);
    }

    /**
     * The map holds only strings, so versionCode is converted with String.valueOf before the event
     * is logged and uploaded under task id 3.
     */
    private static void uploadDfgaEvent(Context context, String eventName, Map<String, String> params) {
        if (params == null) params = new HashMap<>(1);
        params.put("versionCode", String.valueOf(DeviceInfoUtils.getAppVersionCode(context)));
        FileLogger.debug("---GameRecord---tortatix event name: " + eventName + ", params : " + params);
        DfgaPlatform.getInstance().uploadEvent(context, 3, eventName, params);
    }

    /**
     * Returns true only when the uid,roleid,serverid key is already in the stored set; otherwise
     * it adds the key and saves the set, so the next call with that triple returns true.
     * Incomplete info returns false without storing anything.
     */
    private static boolean hasCalledRoleCreate(Context context,
                                               String uid,
                                               String roleid,
                                               String serverid) {
        Set<String> joinSet = AccountUtils.getRoleCreateSet(context);
        boolean hasCreated = false;
        // No stored set yet: start one holding just this key and report the role as not created.
        if (joinSet == null) {
            // e.g. uid + roleId + serverId
            if (isRoleInfoComplete(uid, roleid, serverid)) {
                Set<String> set = new HashSet<>(1);
                set.add(buildRoleKey(uid, roleid, serverid));
                AccountUtils.saveRoleCreateSet(context, set);
            }
        } else {
            if (isRoleInfoComplete(uid, roleid, serverid)) {
                hasCreated = joinSet.contains(buildRoleKey(uid, roleid, serverid));
                // A set already above 40 keys is emptied before adding, so it never holds more
                // than 41; roles dropped this way send Create_role again on their next login.
                if (!hasCreated) {
                    //大于40清空
                    if (joinSet.size() > 40)
                        joinSet.clear();
                    joinSet.add(buildRoleKey(uid, roleid, serverid));
                    AccountUtils.saveRoleCreateSet(context, joinSet);
                }
            }
        }

        FileLogger.debug("---GameRecord---hasCalledRoleCreate : " + hasCreated);
        return hasCreated;
    }

    private static boolean isRoleInfoComplete(String uid, String roleid, String serverid) {
        return !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(roleid) && !TextUtils.isEmpty(serverid);
    }

    /**
     * For example uid "7", roleid "12" and serverid "3" give the key "7,12,3".
     */
    private static String buildRoleKey(String uid, String roleid, String serverid) {
        return uid + "," + roleid + "," + serverid;
    }

    /**
     * Ad-side twin of uploadRoleLoginError, sending the same seven fields as "roleLoginErrorSDK".
     */
    private static void recordRoleLoginError(String uid,
                                             String roleid,
                                             String serverid,
                                             String vip,
                                             String level,
                                             String gIp,
                                             String gPort) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("vip", vip);
        params.put("level", level);
        params.put("ip", gIp);
        params.put("port", gPort);
        sendAdEvent("roleLoginErrorSDK", params);
    }

    /**
     * The event name takes the padded dstLevel while the "level" parameter keeps srcLevel, so
     * level "5" sends "Level05" carrying level "5".
     */
    private static void recordLevel(String uid,
                                    String roleid,
                                    String serverid,
                                    String vip,
                                    String srcLevel,
                                    String dstLevel) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("vip", vip);
        params.put("level", srcLevel);
        sendAdEvent("Level" + dstLevel, params);

    }

    /**
     * Ad event "RoleLogin"; the "auto" key is present only for automatic logins and is never sent
     * as "0".
     */
    public static void recordRoleLoginCorrect(String uid,
                                              String roleid,
                                              String serverid,
                                              String vip,
                                              String level,
                                              String gIp,
                                              String gPort,
                                              boolean isAuto) {
        HashMap<String, Object> params = new HashMap<>(9);
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("vip", vip);
        params.put("level", level);
        params.put("ip", gIp);
        params.put("port", gPort);
        if (isAuto)
            params.put("auto", "1");
        sendAdEvent("RoleLogin", params);
    }


    /**
     * Sends the ad event "Create_role"; reportRoleLogin calls it only for a uid, roleid, serverid
     * triple not seen before.
     */
    public static void recordRoleLogin(String uid,
                                       String roleid,
                                       String serverid,
                                       String vip,
                                       String level) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("vip", vip);
        params.put("level", level);
        sendAdEvent("Create_role", params);
    }

    private static void recordRoleLogout(String uid,
                                         String roleid,
                                         String serverid,
                                         String vip,
                                         String level) {
        HashMap<String, Object> params = new HashMap<>(6);
        params.put("uid", uid);
        params.put("roleid", roleid);
        params.put("serverid", serverid);
        params.put("vip", vip);
        params.put("level", level);
        sendAdEvent("RoleLogout", params);
    }

    /**
     * Role id, server id, vip and level are always overwritten, so passing null writes null.
     */
    private static void saveRoleInfo(String roleId,
                                     String serverId,
                                     String vip,
                                     String level,
                                     String ip,
                                     String port) {
        PwrdSessionState.getInstance().setRoleId(roleId);
        PwrdSessionState.getInstance().setServerId(serverId);
        PwrdSessionState.getInstance().setRoleVip(vip);
        PwrdSessionState.getInstance().setRoleLevel(level);
        // ip and port are written when null or non-empty: null is written at logout, while an
        // empty string, as reportRoleLevel passes, keeps the last stored address.
        if (ip == null || !ip.isEmpty()) {
            PwrdSessionState.getInstance().setServerIp(ip);
        }
        if (port == null || !port.isEmpty()) {
            PwrdSessionState.getInstance().setServerPort(port);
        }

    }

    /**
     * DFGA event "roleUpdateSDK" carries the unpadded level, unlike the ad event name built in the
     * same call.
     */
    private static void reportRoleUpdate(Context context,
                                         String uid,
                                         String roleId,
                                         String serverId,
                                         String vip,
                                         String level) {
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vip);
        map.put("level", level);
        uploadDfgaEvent(context, "roleUpdateSDK", map);
    }

    /**
     * DFGA counterpart of recordRoleLoginCorrect, uploaded as "roleLoginSDK" with the same
     * optional auto=1 entry.
     */
    public static void reportRoleLoginSdk(Context context,
                                          String uid,
                                          String roleId,
                                          String serverId,
                                          String vip,
                                          String level,
                                          String ip,
                                          String port,
                                          boolean isAuto) {
        Map<String, String> map = new HashMap<>(9);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("level", level);
        map.put("vip", vip);
        map.put("ip", ip);
        map.put("port", port);
        if (isAuto)
            map.put("auto", "1");
        uploadDfgaEvent(context, "roleLoginSDK", map);
    }

    private static void reportRoleLogoutSdk(Context context,
                                            String uid,
                                            String roleId,
                                            String serverId,
                                            String vip,
                                            String level) {
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vip);
        map.put("level", level);
        uploadDfgaEvent(context, "roleLogoutSDK", map);
    }


    /**
     * DFGA "Create_role" event; unlike the ad event of the same name it also carries ip and port.
     */
    private static void uploadCreateRole(Context context,
                                         String uid,
                                         String roleId,
                                         String serverId,
                                         String vip,
                                         String level,
                                         String ip,
                                         String port) {
        Map<String, String> map = new HashMap<>(8);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vip);
        map.put("level", level);
        map.put("ip", ip);
        map.put("port", port);
        uploadDfgaEvent(context, "Create_role", map);
    }

    private static void uploadRoleLoginError(Context context,
                                             String uid,
                                             String roleId,
                                             String serverId,
                                             String vip,
                                             String level,
                                             String ip,
                                             String port) {
        Map<String, String> map = new HashMap<>(6);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("serverid", serverId);
        map.put("vip", vip);
        map.put("level", level);
        map.put("ip", ip);
        map.put("port", port);
        uploadDfgaEvent(context, "roleLoginErrorSDK", map);
    }

    public static void reportGameResReq(Context context, String state, String url, String errLevel, String errorMsg) {
        dispatchGameResReq(context, state, url, errLevel, errorMsg);
    }

    /**
     * A null or empty state returns at once. "begin", "success" and "error" become gameResReq
     * event names; any other state is logged and kept as the event name, so "retry" goes on to the
     * url check and, if allowed, is uploaded as "retry".
     */
    private static void dispatchGameResReq(Context context, String state, String url, String errLevel, String errorMsg) {
        if (TextUtils.isEmpty(state)) return;
        switch (state) {
            case "begin":
                state = "gameResReqBegin";
                break;
            case "success":
                state = "gameResReqSuccess";
                break;
            case "error":
                state = "gameResReqError";
                break;
            default:
                FileLogger.error("tortatixGameResReqEvent unknown state : " + state);
                break;
        }
        // The event goes no further unless SdkChecks.checkEventUrl returns true for this event
        // name and url.
        if (!SdkChecks.checkEventUrl(context, state, url)) {
            return;
        }
        // Only the error state also calls DFGA's gameUpdateError, which is the one place errLevel
        // is used; the uploaded map does not carry it.
        if ("gameResReqError".equals(state))
            DfgaPlatform.getInstance().gameUpdateError(context, 3, emptyIfNull(url), errLevel, errorMsg);
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("error", errorMsg);
        uploadDfgaEvent(context, state, map);
    }

    public static void reportGameResDec(Context context, String state, String errMsg) {
        dispatchGameResDec(context, state, errMsg);
    }


    /**
     * Same state mapping under gameResDec names, but with no url check and no gameUpdateError
     * call; only the error message is uploaded.
     */
    private static void dispatchGameResDec(Context context, String state, String errMsg) {
        if (TextUtils.isEmpty(state)) return;

        switch (state) {
            case "begin":
                state = "gameResDecBegin";
                break;
            case "success":
                state = "gameResDecSuccess";
                break;
            case "error":
                state = "gameResDecError";
                break;
            default:
                FileLogger.error("dfgaGameResDecEvent unknown state : " + state);
                break;
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("error", errMsg);
        uploadDfgaEvent(context, state, map);
    }

    public static void reportGameUpdateAsset(Context context, String state, String url, String errLevel, String errorMsg) {
        dispatchGameUpdateAsset(context, state, url, errLevel, errorMsg);
    }

    /**
     * Same flow as dispatchGameResReq with gameUpdateAsset names, gated by
     * SdkChecks.checkGameEventUrl instead.
     */
    private static void dispatchGameUpdateAsset(Context context, String state, String url, String errLevel, String errorMsg) {
        if (TextUtils.isEmpty(state)) return;
        switch (state) {
            case "begin":
                state = "gameUpdateAssetBegin";
                break;
            case "success":
                state = "gameUpdateAssetSuccess";
                break;
            case "error":
                state = "gameUpdateAssetError";
                break;
            default:
                FileLogger.error("dfgaGameUpdateAssetEvent unknown state : " + state);
                break;
        }
        if (!SdkChecks.checkGameEventUrl(context, state, url)) {
            return;
        }
        if ("gameUpdateAssetError".equals(state))
            DfgaPlatform.getInstance().gameUpdateError(context, 3, emptyIfNull(url), errLevel, errorMsg);
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("error", errorMsg);
        uploadDfgaEvent(context, state, map);
    }

    public static void reportGetServerList(Context context, String state, String url, String errLevel, String errorMsg) {
        dispatchGameGetServerList(context, state, url, errLevel, errorMsg);
    }

    /**
     * Same flow with gameGetServerList names, gated by SdkChecks.checkAssetEventUrl; its error
     * state also goes to DFGA's gameUpdateError with the list url.
     */
    private static void dispatchGameGetServerList(Context context, String state, String url, String errLevel, String errorMsg) {
        if (TextUtils.isEmpty(state)) return;
        switch (state) {
            case "begin":
                state = "gameGetServerListBegin";
                break;
            case "success":
                state = "gameGetServerListSuccess";
                break;
            case "error":
                state = "gameGetServerListError";
                break;
            default:
                FileLogger.error("dfgaGameGetServerListEvent unknown state : " + state);
                break;
        }
        if (!SdkChecks.checkAssetEventUrl(context, state, url)) {
            return;
        }
        if ("gameGetServerListError".equals(state))
            DfgaPlatform.getInstance().gameUpdateError(context, 3, emptyIfNull(url), errLevel, errorMsg);
        Map<String, String> map = new HashMap<>(3);
        map.put("url", url);
        map.put("error", errorMsg);
        uploadDfgaEvent(context, state, map);
    }
}
