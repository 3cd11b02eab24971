package com.tortatix.dfga.sdk.manager;

import android.content.Context;

import com.tortatix.dfga.sdk.AccessType;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.storage.DatabaseManager;
import com.tortatix.dfga.sdk.util.DeviceInfoUtils;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches a single DeviceInfo in memory and persists it as one database row.
 */
public class DeviceInfoManager {
    private AccessType accessType = AccessType.MAIN_LAND;
    /**
     * volatile because the field is written on caller threads and read by the executor's save
     * task.
     */
    private volatile DeviceInfo deviceInfo;
    /**
     * A single thread keeps database saves in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private static class DeviceInfoHolder {
        private static final DeviceInfoManager instance = new DeviceInfoManager();
    }

    private DeviceInfoManager() {

    }

    public static DeviceInfoManager getInstance() {
        return DeviceInfoHolder.instance;
    }

    /**
     * Keeps one row: the first stored record is updated by its id, and an insert happens only when
     * none exists.
     */
    private void saveDeviceInfo(Context context, DeviceInfo deviceInfo) {
        DeviceInfo firstDevice = DatabaseManager.getInstance().getDeviceInfo(context);
        boolean result;
        if (firstDevice == null) {
            result = DatabaseManager.getInstance().saveDevice(context, deviceInfo);
        } else {
            long id = firstDevice.getId();
            result = DatabaseManager.getInstance().updateDevice(context, deviceInfo, id);
        }
        LogUtils.error("save device info, result = " + result + ", firstDevice = " + (firstDevice == null ? "null" : firstDevice.getId()));
    }

    private void collectDeviceInfo(final Context context, boolean isOversea) {
        String adId = DeviceInfoUtils.getStoredAdId(context, isOversea);
        String afId = DeviceInfoUtils.getStoredAfId(context, isOversea);

        // The stored ad and AppsFlyer ids, read only oversea (else the placeholder), also feed the udid.
        deviceInfo = new DeviceInfo()
                .setAdId(adId)
                .setAdmonitor(DeviceInfoUtils.getImei(context))
                .setAfid(afId)
                .setAndroidId(DeviceInfoUtils.getAndroidId(context))
                .setBssid(DeviceInfoUtils.getWifiBssid(context))
                .setCountry(DeviceInfoUtils.getCountry(context))//国家编码
                .setDeviceCarrier(DeviceInfoUtils.getOperator(context))
                .setDeviceId(DeviceInfoUtils.getOldDeviceUuid(context))
                .setDeviceModel(DeviceInfoUtils.getModel())
                .setDeviceName(DeviceInfoUtils.getBrand())
                .setDeviceSys(DeviceInfoUtils.getOsVersion())
                .setDeviceTime(String.valueOf(DeviceInfoUtils.getCurrentTimeMillis()))
                .setDeviceType(DeviceInfoUtils.getManufacturer())
                .setDisk(DeviceInfoUtils.getSdcardSize())
                .setIdfa(DeviceInfoUtils.getPlaceholderValue())
                .setIp(DeviceInfoUtils.getIpAddress())
                .setLanguage(DeviceInfoUtils.getLanguageCountry(context))
                .setMac(DeviceInfoUtils.getMacAddress())
                .setMainBoard(DeviceInfoUtils.getBoard())
                .setMemory(DeviceInfoUtils.getTotalMemory(context))
                .setNet(DeviceInfoUtils.getNetworkType(context))
                .setNewDeviceId(DeviceInfoUtils.getUuid(context))
                .setOsType(DeviceInfoUtils.getPlatformCode())
                .setPackageName(context.getPackageName())
                .setPhoneNumber(DeviceInfoUtils.getPlaceholder())
                .setResolution(DeviceInfoUtils.getScreenResolution(context))
                .setSdkVersion("2.3.0")
                .setSimOperatorCode(DeviceInfoUtils.getSimOperator(context))
                .setSsid(DeviceInfoUtils.getWifiSsid(context))
                .setUniqueDeviceId(DeviceInfoUtils.getDfgaUdid(context, adId, afId))
                .setVendorId(DeviceInfoUtils.getPlaceholderText());

        // The save runs asynchronously, so the returned deviceInfo may not be persisted yet.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                saveDeviceInfo(context, deviceInfo);
            }
        });
    }

    /**
     * Lookup order is memory, then database, then fresh collection.
     */
    public DeviceInfo getDeviceInfo(Context context) {
        if (deviceInfo == null) {
            deviceInfo = DatabaseManager.getInstance().getDeviceInfo(context);
        }

        if (deviceInfo == null) {
            collectDeviceInfo(context, accessType != AccessType.MAIN_LAND);
        }
        return deviceInfo;
    }

    /**
     * Changing the access type always recollects, even when the cached info is still valid.
     */
    public void setAccessType(Context context, AccessType accessType) {
        this.accessType = accessType;
        collectDeviceInfo(context, accessType != AccessType.MAIN_LAND);
    }

    /**
     * When info is missing this reports a custom event, and throws if logging is enabled.
     * Otherwise it returns an empty map.
     */
    public HashMap<String, String> getDeviceInfoMap(Context context) {
        DeviceInfo deviceInfo = getDeviceInfo(context);
        String err = "get device info error!!!";
        if (deviceInfo == null) {
            CustomEventReporter.reportCustomEvent(context, "getDevice device info must be not null");
            if (LogUtils.isEnabled()) throw new RuntimeException(err);
            return new HashMap<>();
        }

        HashMap<String, String> info = new HashMap<>();
        info.put("adid", deviceInfo.getAdId());
        info.put("adm", deviceInfo.getAdmonitor());
        info.put("afid", deviceInfo.getAfid());
        info.put("anid", deviceInfo.getAndroidId());
        info.put("bsid", deviceInfo.getBssid());
        info.put("cty", deviceInfo.getCountry());
        info.put("dc", deviceInfo.getDeviceCarrier());
        info.put("did", deviceInfo.getDeviceId());
        info.put("disk", deviceInfo.getDisk());
        info.put("dmd", deviceInfo.getDeviceModel());
        info.put("dnm", deviceInfo.getDeviceName());
        info.put("dss", deviceInfo.getDeviceSys());
        info.put("dt", deviceInfo.getDeviceTime());
        info.put("dtp", deviceInfo.getDeviceType());
        info.put("idfa", deviceInfo.getIdfa());
        info.put("ip", deviceInfo.getIp());
        info.put("jb", deviceInfo.getJb());
        info.put("lag", deviceInfo.getLanguage());
        info.put("mac", deviceInfo.getMac());
        info.put("mbd", deviceInfo.getMainBoard());
        info.put("mmr", deviceInfo.getMemory());
        info.put("ndid", deviceInfo.getNewDeviceId());
        info.put("net", deviceInfo.getNet());
        info.put("os", deviceInfo.getOsType());
        info.put("phn", deviceInfo.getPhoneNumber());
        info.put("pn", deviceInfo.getPackageName());
        info.put("res", deviceInfo.getResolution());
        info.put("sdk", deviceInfo.getSdkVersion());
        info.put("soc", deviceInfo.getSimOperatorCode());
        info.put("ssid", deviceInfo.getSsid());
        info.put("udid", deviceInfo.getUniqueDeviceId());
        info.put("vdid", deviceInfo.getVendorId());
    	return info;
    }

}
