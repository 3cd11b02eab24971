package com.tortatix.dfga.sdk.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The collected device info, kept as one row of table "deviceinfo". The column names are the ones
 * DeviceInfoDao updates by name.
 */
@DatabaseTable(tableName = "deviceinfo")
public class DeviceInfo {
    /**
     * Generated by the store on insert and 0 until the row is saved. ApiClient.toJson drops every
     * field named id, so it is not in the bodies ApiClient builds.
     */
    @DatabaseField(generatedId = true, columnName = "id")
    private long id;
    /**
     * Some column names differ from the Java names: adId/adid, deviceTime/device_time,
     * mainBoard/main_board, newDeviceId/ndid, phoneNumber/phone_number,
     * simOperatorCode/sim_operator_code, uniqueDeviceId/udid. Updates by column name must use the
     * column name, and renaming a columnName breaks them.
     */
    @DatabaseField(columnName = "adid")
    private String adId;
    @DatabaseField(columnName = "afid")
    private String afid;
    @DatabaseField(columnName = "androidId")
    private String androidId;
    @DatabaseField(columnName = "bssid")
    private String bssid;
    @DatabaseField(columnName = "country")
    private String country;
    @DatabaseField(columnName = "deviceId")
    private String deviceId;
    @DatabaseField(columnName = "deviceModel")
    private String deviceModel;
    @DatabaseField(columnName = "deviceName")
    private String deviceName;
    @DatabaseField(columnName = "deviceSys")
    private String deviceSys;
    @DatabaseField(columnName = "device_time")
    private String deviceTime;
    /**
     * Every value, including disk, memory and device_time, is a String. Whoever sets a value
     * decides its units and format.
     */
    @DatabaseField(columnName = "deviceType")
    private String deviceType;
    @DatabaseField(columnName = "disk")
    private String disk;
    @DatabaseField(columnName = "language")
    private String language;
    @DatabaseField(columnName = "mac")
    private String mac;
    @DatabaseField(columnName = "main_board")
    private String mainBoard;
    @DatabaseField(columnName = "memory")
    private String memory;
    @DatabaseField(columnName = "ndid")
    private String newDeviceId;
    @DatabaseField(columnName = "phone_number")
    private String phoneNumber;
    @DatabaseField(columnName = "resolution")
    private String resolution;
    @DatabaseField(columnName = "sim_operator_code")
    private String simOperatorCode;
    @DatabaseField(columnName = "ssid")
    private String ssid;
    @DatabaseField(columnName = "udid")
    private String uniqueDeviceId;
    @DatabaseField(columnName = "vendorId")
    private String vendorId;
    @DatabaseField(columnName = "deviceCarrier")
    private String deviceCarrier;
    @DatabaseField(columnName = "ip")
    private String ip;
    @DatabaseField(columnName = "sdkVersion")
    private String sdkVersion;
    @DatabaseField(columnName = "admonitor")
    private String admonitor;
    @DatabaseField(columnName = "idfa")
    private String idfa;
    @DatabaseField(columnName = "net")
    private String net;
    @DatabaseField(columnName = "osType")
    private String osType;
    @DatabaseField(columnName = "packageName")
    private String packageName;
    /** Root (jailbreak) state, not collected on this platform. */
    private String jb = "NULL";

    /**
     * Setters return this so one chain can fill the object. None checks for null or empty values.
     */
    public DeviceInfo setAdId(String adId) {
        this.adId = adId;
        return this;
    }

    public DeviceInfo setAfid(String afid) {
        this.afid = afid;
        return this;
    }

    public DeviceInfo setAndroidId(String androidId) {
        this.androidId = androidId;
        return this;
    }

    public DeviceInfo setBssid(String bssid) {
        this.bssid = bssid;
        return this;
    }

    public DeviceInfo setCountry(String country) {
        this.country = country;
        return this;
    }

    public DeviceInfo setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public DeviceInfo setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
        return this;
    }

    public DeviceInfo setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public DeviceInfo setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
        return this;
    }

    public DeviceInfo setDeviceTime(String deviceTime) {
        this.deviceTime = deviceTime;
        return this;
    }

    public DeviceInfo setDeviceType(String deviceType) {
        this.deviceType = deviceType;
        return this;
    }

    public DeviceInfo setDisk(String disk) {
        this.disk = disk;
        return this;
    }

    public DeviceInfo setLanguage(String language) {
        this.language = language;
        return this;
    }

    public DeviceInfo setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public DeviceInfo setMainBoard(String mainBoard) {
        this.mainBoard = mainBoard;
        return this;
    }

    public DeviceInfo setMemory(String memory) {
        this.memory = memory;
        return this;
    }

    public DeviceInfo setNewDeviceId(String newDeviceId) {
        this.newDeviceId = newDeviceId;
        return this;
    }

    public DeviceInfo setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        return this;
    }

    public DeviceInfo setResolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    public DeviceInfo setSimOperatorCode(String simOperatorCode) {
        this.simOperatorCode = simOperatorCode;
        return this;
    }

    public DeviceInfo setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public DeviceInfo setUniqueDeviceId(String uniqueDeviceId) {
        this.uniqueDeviceId = uniqueDeviceId;
        return this;
    }

    public DeviceInfo setVendorId(String vendorId) {
        this.vendorId = vendorId;
        return this;
    }

    public DeviceInfo setDeviceCarrier(String deviceCarrier) {
        this.deviceCarrier = deviceCarrier;
        return this;
    }

    public DeviceInfo setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public DeviceInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public DeviceInfo setAdmonitor(String admonitor) {
        this.admonitor = admonitor;
        return this;
    }

    public DeviceInfo setIdfa(String idfa) {
        this.idfa = idfa;
        return this;
    }

    public DeviceInfo setNet(String net) {
        this.net = net;
        return this;
    }

    public DeviceInfo setOsType(String osType) {
        this.osType = osType;
        return this;
    }

    public DeviceInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    /**
     * There is no setter for id; only the store assigns it.
     */
    public long getId() {
        return id;
    }

    public String getAdId() {
        return adId;
    }

    public String getAfid() {
        return afid;
    }

    public String getAndroidId() {
        return androidId;
    }

    public String getBssid() {
        return bssid;
    }

    public String getCountry() {
        return country;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public String getDeviceTime() {
        return deviceTime;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDisk() {
        return disk;
    }

    public String getLanguage() {
        return language;
    }

    public String getMac() {
        return mac;
    }

    public String getMainBoard() {
        return mainBoard;
    }

    public String getMemory() {
        return memory;
    }

    public String getNewDeviceId() {
        return newDeviceId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSimOperatorCode() {
        return simOperatorCode;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUniqueDeviceId() {
        return uniqueDeviceId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public String getDeviceCarrier() {
        return deviceCarrier;
    }

    public String getIp() {
        return ip;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAdmonitor() {
        return admonitor;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getNet() {
        return net;
    }

    public String getOsType() {
        return osType;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * jb has no DatabaseField, so it is not a column of the table. There is no setter, so within
     * this class it stays "NULL".
     */
    public String getJb() {
        return jb;
    }

    /**
     * Prints only the id, udid, ndid, model, system and network. The phone number, mac, ssid,
     * bssid and ad ids are left out of logs.
     */
    @Override
    public String toString() {
        return "DeviceInfo{id=" + id + ", udid=" + uniqueDeviceId + ", ndid=" + newDeviceId + ", model=" + deviceModel
                + ", sys=" + deviceSys + ", net=" + net + "}";
    }
}
