/*
 * Keeps one shared scheduler that wakes UploadEventService with one of three upload actions, one
 * per upload mode. startFirstUpload must run first: it records the mode once and starts the
 * service one second later. setupAlarms then builds the PendingIntents for that mode and arms the
 * first alarm 5 s out. After each upload, scheduleUploadAction re-arms a one-shot exact alarm
 * using the interval from ConfigManager. The static alarmManager is fetched inside startAlarm, so
 * scheduleUploadAction can only arm alarms once setupAlarms has built an intent and fetched the
 * manager.
 */
package com.tortatix.dfga.sdk.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;

import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.service.UploadEventService;
import com.tortatix.dfga.sdk.service.UploadMode;
import com.tortatix.dfga.sdk.util.DeviceInfoUtils;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.concurrent.TimeUnit;

public class UploadScheduler {
	
	/**
	 * Set by the first startFirstUpload call with a non-null type; every later call is ignored,
	 * even with another mode.
	 */
	private boolean started = false;
	/**
	 * Stays null until startFirstUpload runs, so setupAlarms called earlier builds and arms
	 * nothing.
	 */
	private UploadMode uploadType;
	
	/**
	 * Fetched lazily under the instance lock in startAlarm; isScheduled treats null as not
	 * scheduled.
	 */
	private static AlarmManager alarmManager;
	/**
	 * Each intent stays null until setupAlarms builds the ones its mode needs; CLIENT_OR_MONITOR
	 * fills the first two, and each other mode fills only its own.
	 */
	private PendingIntent clientIntent;
	private PendingIntent monitorIntent;
	private PendingIntent clientAndMonitorIntent;

	private UploadScheduler() {
		
	}
	
	/**
	 * The holder class is initialised on the first getInstance call, and the JVM's class-init lock
	 * makes that creation happen once.
	 */
	private static class SingletonHolder {
		private static final UploadScheduler INSTANCE = new UploadScheduler();
	}

	public static UploadScheduler getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	/**
	 * The interval is in seconds, and values under 10 are refused. For example, 60 gives a trigger
	 * of now + 60000 ms. The alarm fires once, so the next upload must call this again; below
	 * KitKat nothing is set here.
	 */
	private void scheduleExactAlarm(int interval, PendingIntent pendingIntent) {
		if (interval < 10) {
			LogUtils.error("repeat fail, interval is " + interval + "s.");
			return;
		}
		
		long trigger = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(interval);
		
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, trigger, pendingIntent);
		}
	}
	
	/**
	 * Modes without a stored intent, including CLIENT_OR_MONITOR and any mode setupAlarms did not
	 * build, fall to the failure log.
	 */
	private void startAlarm(Context context, UploadMode alarmType){
		synchronized (this) {
			if (alarmManager == null) {
				alarmManager = (AlarmManager) context.getSystemService(
						Context.ALARM_SERVICE);
			}
			PendingIntent startPI = null;
			switch (alarmType) {
				case CLIENT:
					startPI = clientIntent;
					break;
				case MONITOR:
					startPI = monitorIntent;
					break;
				case CLIENT_AND_MONITOR:
					startPI = clientAndMonitorIntent;
					break;
				default:
					break;
			}
			if (startPI != null) {
				final long interval = 5000;
				long trigger = System.currentTimeMillis() + interval;
				LogUtils.error("startAlarm interval, currentTime = "
						+ DeviceInfoUtils.getCurrentTime() + ", interval = " + interval + ", alarmType = " + alarmType.name());
				// Below KitKat one repeating alarm every 5 s covers all uploads, and
				// scheduleUploadAction returns early there. From KitKat on, a single exact alarm
				// fires and later ones come from scheduleUploadAction.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trigger, interval, startPI);
				} else {
					alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, startPI);
				}
			}
			else {
				LogUtils.verbose("UploadStrategyManager", "startAlarm failed");
			}
		}
	}
	
	/**
	 * Every intent uses request code 0, but each has a distinct action, so Android keeps them as
	 * separate PendingIntents. FLAG_UPDATE_CURRENT refreshes the extras of an existing match
	 * instead of creating a duplicate.
	 */
	private PendingIntent createPendingIntent(Context context, UploadMode alarmType) {
		Intent intent = new Intent(context, UploadEventService.class);
		if (alarmType == UploadMode.CLIENT) {
			intent.setAction("ClientLogUploadEventAction");
		} else if (alarmType == UploadMode.MONITOR) {
			intent.setAction("MonitorLogUploadEventAction");
		} else if (alarmType == UploadMode.CLIENT_AND_MONITOR) {
			intent.setAction("ClientAndMonitorLogUploadEventAction");
		}
		return PendingIntent.getService(context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public void setupAlarms(Context context) {
		// Split mode arms two independent alarms, one for each action, so client and monitor
		// uploads keep their own intervals.
		if (uploadType == UploadMode.CLIENT_OR_MONITOR){
			clientIntent = createPendingIntent(context, UploadMode.CLIENT);
			monitorIntent = createPendingIntent(context, UploadMode.MONITOR);
			startAlarm(context, UploadMode.CLIENT);
			startAlarm(context, UploadMode.MONITOR);
		}
		else {
			if (uploadType == UploadMode.CLIENT) {
				clientIntent = createPendingIntent(context, uploadType);
			}
			else if (uploadType == UploadMode.MONITOR) {
				monitorIntent = createPendingIntent(context, uploadType);
			}
			else if (uploadType == UploadMode.CLIENT_AND_MONITOR) {
				clientAndMonitorIntent = createPendingIntent(context, uploadType);
			}
			if (uploadType != null) {
				startAlarm(context, uploadType);
			}
		}
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one, normally the main thread. CLIENT_OR_MONITOR starts with the client action, and
	 * any mode other than CLIENT, CLIENT_OR_MONITOR or MONITOR uses the combined action; the
	 * "firstStart" type marks this start as the first one.
	 */
	public synchronized void startFirstUpload(final Context context, final UploadMode type) {
		LogUtils.debug("isInit = " + started + ", currentTime = " + DeviceInfoUtils.getCurrentTime() + ", type = " + type);
		if (!started && type != null) {
			started = true;
			uploadType = type;
			
			// delay to start first upload
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, UploadEventService.class);
					String action = "ClientAndMonitorLogUploadEventAction";
					if (type == UploadMode.CLIENT || type == UploadMode.CLIENT_OR_MONITOR)
						action = "ClientLogUploadEventAction";
					else if (type == UploadMode.MONITOR)
						action = "MonitorLogUploadEventAction";
					intent.setAction(action);
					intent.setType("firstStart");
					
					context.startService(intent);
				}
			}, 1000);
		}
	}

	public void scheduleUploadAction(Context context, String action) {
		// Below KitKat the repeating alarm from startAlarm already recurs, so nothing is re-armed
		// here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return;
		}

		int interval = 0;
		PendingIntent pendingIntent = null;
		// The combined action reuses the client interval. An unknown action leaves the interval at
		// 0 and the intent null, so no alarm is set.
		if ("ClientAndMonitorLogUploadEventAction".equals(action)) {
			interval = ConfigManager.getInstance().getClientUploadInterval(context);
			pendingIntent = clientAndMonitorIntent;
		} else if ("ClientLogUploadEventAction".equals(action)) {
			interval = ConfigManager.getInstance().getClientUploadInterval(context);
			pendingIntent = clientIntent;
		} else if ("MonitorLogUploadEventAction".equals(action)) {
			interval = ConfigManager.getInstance().getMonitorUploadInterval(context);
			pendingIntent = monitorIntent;
		}

		LogUtils.debug("upload service interval = " + interval);
		if (interval != 0 && pendingIntent != null) {
			scheduleExactAlarm(interval, pendingIntent);
		}
	}

	/**
	 * Becomes true once startAlarm has fetched the manager and setupAlarms has built at least one
	 * intent.
	 */
	public synchronized boolean isScheduled(){
		if (alarmManager == null){
			return false;
		}
		return clientIntent != null || monitorIntent != null || clientAndMonitorIntent != null;
	}


}
