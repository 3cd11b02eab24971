/*
 * Wraps OrmLite's RuntimeExceptionDao for DeviceInfo rows keyed by a Long id, serving
 * DatabaseManager's insert, update by id and read of the newest record. Each instance takes its
 * DAO from the helper passed in, and the update and query methods build their statements with
 * OrmLite's builders.
 */
package com.tortatix.dfga.sdk.storage;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.tortatix.dfga.sdk.bean.DeviceInfo;
import com.tortatix.dfga.sdk.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

final class DeviceInfoDao {

    /**
     * RuntimeExceptionDao rethrows its own database errors unchecked; only the builders' update
     * and query calls below declare SQLException.
     */
    private RuntimeExceptionDao<DeviceInfo, Long> dao;

    DeviceInfoDao(DatabaseHelper helper) {
        if (dao == null) {
            dao = helper.getRuntimeExceptionDao(DeviceInfo.class);
        }
    }

    /**
     * Deprecated yet still the method DatabaseManager.updateDevice calls.
     */
    @Deprecated
    int updateDeviceInfo(DeviceInfo deviceInfo, long id) throws SQLException {
        // Each listed column is set from the matching getter; the names must match DeviceInfo's
        // column names, and columns not listed keep their stored values.
        UpdateBuilder<DeviceInfo, Long> updateBuilder = dao.updateBuilder();
        updateBuilder.updateColumnValue("adid", deviceInfo.getAdId());
        updateBuilder.updateColumnValue("afid", deviceInfo.getAfid());
        updateBuilder.updateColumnValue("androidId", deviceInfo.getAndroidId());
        updateBuilder.updateColumnValue("bssid", deviceInfo.getBssid());
        updateBuilder.updateColumnValue("country", deviceInfo.getCountry());
        updateBuilder.updateColumnValue("deviceId", deviceInfo.getDeviceId());
        updateBuilder.updateColumnValue("deviceModel", deviceInfo.getDeviceModel());
        updateBuilder.updateColumnValue("deviceName", deviceInfo.getDeviceName());
        updateBuilder.updateColumnValue("deviceSys", deviceInfo.getDeviceSys());
        updateBuilder.updateColumnValue("device_time", deviceInfo.getDeviceTime());
        updateBuilder.updateColumnValue("deviceType", deviceInfo.getDeviceType());
        updateBuilder.updateColumnValue("disk", deviceInfo.getDisk());
        updateBuilder.updateColumnValue("language", deviceInfo.getLanguage());
        updateBuilder.updateColumnValue("mac", deviceInfo.getMac());
        updateBuilder.updateColumnValue("main_board", deviceInfo.getMainBoard());
        updateBuilder.updateColumnValue("memory", deviceInfo.getMemory());
        updateBuilder.updateColumnValue("ndid", deviceInfo.getNewDeviceId());
        updateBuilder.updateColumnValue("phone_number", deviceInfo.getPhoneNumber());
        updateBuilder.updateColumnValue("resolution", deviceInfo.getResolution());
        updateBuilder.updateColumnValue("sim_operator_code", deviceInfo.getSimOperatorCode());
        updateBuilder.updateColumnValue("ssid", deviceInfo.getSsid());
        updateBuilder.updateColumnValue("udid", deviceInfo.getUniqueDeviceId());
        updateBuilder.updateColumnValue("vendorId", deviceInfo.getVendorId());
        updateBuilder.updateColumnValue("deviceCarrier", deviceInfo.getDeviceCarrier());
        updateBuilder.updateColumnValue("ip", deviceInfo.getIp());
        updateBuilder.updateColumnValue("sdkVersion", deviceInfo.getSdkVersion());
        // update() returns the number of rows changed
        updateBuilder.where().eq("id", id);
        int result = updateBuilder.update();
        LogUtils.error("id = " + id + ", result = " + result);
        return result;
    }

    DeviceInfo createDeviceInfo(DeviceInfo deviceInfo) throws SQLException {
        // OrmLite returns the stored row if one with the same id already exists, otherwise it
        // inserts the argument and returns it.
        return dao.createIfNotExists(deviceInfo);
    }

    List<DeviceInfo> queryLatestDeviceInfo() throws SQLException {
        QueryBuilder<DeviceInfo, Long> builder = dao.queryBuilder();
        // Descending id with limit 1 yields a list of zero or one rows, holding the row with the
        // highest id.
        builder.orderBy("id", false);
        builder.limit(1L);
        return builder.query();
    }
}
