package com.tortatix.dfga.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.bean.ReportParams;
import com.tortatix.dfga.sdk.event.EventSender;
import com.tortatix.dfga.sdk.net.ConfigManager;
import com.tortatix.dfga.sdk.net.JsonUtil;
import com.tortatix.dfga.sdk.util.AppUtils;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述: SharedPreferences管家.
 */
@Deprecated
public class PreferenceStore {

	/**
	 * All values live in one private SharedPreferences file named by this constant.
	 */
	private static final String PREFERENCES_NAME = "PreferenceManager";
	private static final String PREFERENCE_SCAN_APP_LIST = "preference_scan_app_list";
	private static final String PREFERENCE_SCAN_APP_LIST_INTERVAL = "preference_scan_app_list_interval";
	private static final String PREFERENCE_TASK_ID = "preference_task_id";
	/**
	 * Per-task keys are the prefix plus the task id. For example, task 12 gives "task_app_id_12".
	 */
	private static final String PREFERENCE_TASK_APP_ID = "task_app_id_";
	private static final String PREFERENCE_TASK_CHANNEL_ID = "task_channel_id_";

	/** 任务版本*/
	private static final String PREFERENCE_TASK_VERSION = "task_task_version_";
	/** AD ID*/
	private static final String PREFERENCE_AD_ID = "preference_ad_id";
	/** AF ID*/
	private static final String PREFERENCE_AF_ID = "preference_af_id";

	/** 服务器地址列表*/
	private static final String PREFERENCE_SERVER_IP_LIST = "preference_server_ip_list";
	/** 换片索引*/
	private static final String PREFERENCE_PIECE = "preference_piece";
	/** 间隔时间*/
	private static final String PREFERENCE_INTERVAL_TIME = "preference_interval_time";
	/** 间隔时间*/
	private static final String PREFERENCE_MONITOR_INTERVAL_TIME = "preference_monitor_interval_time";
	/** 换片索引*/
	private static final String PREFERENCE_MONITOR_PIECE = "preference_monitor_piece";

	public PreferenceStore() {

	}

	private static synchronized SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static synchronized SharedPreferences.Editor editor(Context context) {
		return getPreferences(context).edit();
	}

	/**
	 * Returns the task id stored by the last saveTaskInfo call. It is 0 if none has been saved.
	 */
	public static synchronized int getTaskId(Context context) {

			return getPreferences(context).getInt(PREFERENCE_TASK_ID, 0);

	}

	private static String taskAppIdKey(int task) {

			return PREFERENCE_TASK_APP_ID + task;

	}

	/**
	 * The interval key holds the last scan time in epoch seconds, not a duration.
	 */
	public static synchronized void scanAppList(Context context, int taskId) {
		long currentTime = System.currentTimeMillis() / 1000L;
		long lastScanTime = getLastScanTime(context);
		LogUtils.debug("currentTime " + currentTime + "----------interval " + lastScanTime);

		// 距上次扫描超过一天(秒)才重新扫描
		if(lastScanTime == 0 || currentTime - lastScanTime > 86400L) {
			LogUtils.debug("interval == 0 || currentTime - interval > INTERVAL_APP_SCAN");
			//1. 更新扫描时间
			saveLastScanTime(context, currentTime);
			//2. 获取上次扫描到的app列表
			List<String> oldAppList = AppUtils.getFormerInstalledApps(context);
			// The first scan only stores a baseline list. Differences are reported from the second
			// scan onward.
			if(oldAppList != null && oldAppList.size() != 0) {
				//3. 扫描此次的app列表
				List<String> currentAppList = AppUtils.getInstalledApps(context);
				//4. app交集
				List<String> intersectAppList = AppUtils.intersect(oldAppList, currentAppList);
				//5. 新增app
				List<String> newAppList = AppUtils.getNewApps(oldAppList, currentAppList);
				//6. 卸载app
				List<String> delAppList = AppUtils.getUninstalledApps(oldAppList, currentAppList);
				//7. 构建上报数据
				Map<String,String> map = new HashMap<>();
				map.put("both", Arrays.toString(intersectAppList.toArray()));
				map.put("add", Arrays.toString(newAppList.toArray()));
				map.put("del", Arrays.toString(delAppList.toArray()));
				//8. 保存currentAppList
				AppUtils.saveInstalledApps(context, currentAppList);
				//9. 上报扫描到的数据
				EventSender.getInstance().sendSimpleEvent(context, taskId, "appList", map);
			} else {
				List<String> currentAppList = AppUtils.getInstalledApps(context);
				AppUtils.saveInstalledApps(context, currentAppList);
			}
		} else {
			LogUtils.debug("app scan:interval != 0 || currentTime - interval <= INTERVAL_APP_SCAN");
		}

	}

	public static long getLastScanTime(Context context) {
		return getPreferences(context).getLong(PREFERENCE_SCAN_APP_LIST_INTERVAL, 0);
	}

	public static void saveLastScanTime(Context context, long currentTime) {
		editor(context).putLong(PREFERENCE_SCAN_APP_LIST_INTERVAL, currentTime).commit();
	}

	public static synchronized void saveConfig(Context context, DfgaConfig config) {

		saveAdId(context, config.adId);

		saveAfId(context, config.afId);

		scanAppList(context, config.taskId);

		ConfigManager.setConfig(config);
	}

	public static synchronized void saveTaskInfo(Context context, ReportParams params) {

		int taskId = params.getTaskId();

		// apply() writes asynchronously. loadTaskInfo in the same process still sees the new
		// values in memory.
		editor(context)
				.putInt(PREFERENCE_TASK_ID, taskId)
				.putInt(taskAppIdKey(taskId), params.getAppId())
				.putInt(taskChannelKey(taskId), params.getChannelId())
				.putString(taskVersionKey(taskId), params.getTaskVersion())
				.apply();
	}

	public static void saveAdId(Context context, String adId) {
		// Empty ids are ignored, so a previous value is never cleared. When nothing is stored, the
		// read returns "NULL".
		if (!TextUtils.isEmpty(adId)) {
			editor(context).putString(PREFERENCE_AD_ID, adId).commit();
		}
	}

	public static void saveAppList(Context context, List<String> list) {
		if (list != null) {
			editor(context).putString(PREFERENCE_SCAN_APP_LIST, JsonUtil.toJson(list)).apply();
		} else {
			LogUtils.debug("PreferenceManager", "setAppScanList list ------- is empty!!!!");
		}
	}

	public static synchronized int getIntervalTime(Context context) {
		// 10 is returned when no interval has been saved.
		return getPreferences(context).getInt(PREFERENCE_INTERVAL_TIME, 10);
	}

	public static synchronized ReportParams loadTaskInfo(Context context, int taskId) {
		return new ReportParams()
				.setAppId(getTaskAppId(context, taskId))
				.setChannelId(getTaskChannelId(context, taskId))
				.setTaskVersion(getTaskVersion(context, taskId))
				.setTaskId(taskId);
	}

	private static String taskVersionKey(int task) {

		return PREFERENCE_TASK_VERSION + task;
	}

	public static void saveAfId(Context context, String afid) {
		if (!TextUtils.isEmpty(afid)) {
			editor(context).putString(PREFERENCE_AF_ID, afid).commit();
		}
	}

	public static boolean saveServerIpList(Context context, List<Object> list) {
		// A null or empty list is not stored, and the call returns false.
		if (list != null && list.size() > 0) {
			String ips = JsonUtil.toJson(list);
			return editor(context).putString(PREFERENCE_SERVER_IP_LIST, ips).commit();
		}
		return false;
	}

	public static synchronized int getPiece(Context context) {
		return getPreferences(context).getInt(PREFERENCE_PIECE, 0);
	}

	public static synchronized int getTaskAppId(Context context, int task) {
			return getPreferences(context).getInt(taskAppIdKey(task), 0);
	}

	private static String taskChannelKey(int task) {
		return PREFERENCE_TASK_CHANNEL_ID + task;
	}

	public static synchronized int getMonitorIntervalTime(Context context) {
		// 60 is returned when no monitor interval has been saved.
		return getPreferences(context).getInt(PREFERENCE_MONITOR_INTERVAL_TIME, 60);
	}

	public static synchronized String getTaskVersion(Context context, int task) {
		return getPreferences(context).getString(taskVersionKey(task), "");
	}

	public static synchronized int getMonitorPiece(Context context) {
		return getPreferences(context).getInt(PREFERENCE_MONITOR_PIECE, 0);
	}

	public static synchronized int getTaskChannelId(Context context, int task) {
			return getPreferences(context).getInt(taskChannelKey(task), 0);
	}

	public static String getAdId(Context context) {
		return getPreferences(context).getString(PREFERENCE_AD_ID, "NULL");
	}

	public static synchronized void setIntervalTime(Context context, int intervalTime) {
		editor(context).putInt(PREFERENCE_INTERVAL_TIME, intervalTime).commit();
	}

	public static String getAfId(Context context) {
		return getPreferences(context).getString(PREFERENCE_AF_ID, "NULL");
	}

	public static synchronized void setPiece(Context context, int piece) {
		editor(context).putInt(PREFERENCE_PIECE, piece).commit();
	}

	/**
	 * Returns an empty list, not null, when nothing is stored.
	 */
	public static List<String> getAppScanList(Context context) {
		List<String> stringList = new ArrayList<>();
		String json = getPreferences(context).getString(PREFERENCE_SCAN_APP_LIST, "");
		if (!TextUtils.isEmpty(json)) {
			stringList = JsonUtil.fromJsonWithExpose(json, new TypeToken<List<String>>() {
			});
		}
		return stringList;
	}

	public static synchronized void setMonitorIntervalTime(Context context, int monitorIntervalTime) {
		editor(context).putInt(PREFERENCE_MONITOR_INTERVAL_TIME, monitorIntervalTime).commit();
	}

	public static synchronized void setMonitorPiece(Context context, int piece) {
		editor(context).putInt(PREFERENCE_MONITOR_PIECE, piece).commit();
	}
}
