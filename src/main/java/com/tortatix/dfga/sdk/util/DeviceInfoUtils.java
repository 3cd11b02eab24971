/*
 * Gathers device, network and identifier strings for reporting, falling back to the placeholder
 * "NULL" when a value is missing or its lookup throws. Most getters start from the placeholder,
 * wrap the platform call in a try that logs any exception through LogUtils, and finish with
 * placeholderIfEmpty; getBrand, getAndroidId, getDfgaUdid and getPlatformCode skip that last step.
 * Identifiers come from the framework DeviceUtils and PreferenceStore, and other values from
 * Build, Android system services and java.net interfaces. getNetworkType answers "no" instead of
 * the placeholder, and getWifiSsid uses that answer to skip the Wi-Fi lookup.
 */
package com.tortatix.dfga.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.brimemex.framework.base.device.DeviceUtils;
import com.tortatix.dfga.sdk.manager.PreferenceStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Random;

/**
 * 获取设备信息的工具类
 */
public final class DeviceInfoUtils {
    /**
     * Returned unchanged by getPlaceholder, getPlaceholderValue and getPlaceholderText, and
     * compared against ids in getDfgaUdid, so callers can test for it with equals.
     */
    private static final String PLACEHOLDER_VALUE = "NULL";
    /**
     * Only getNetworkType returns this value, both with no active network and when its lookup
     * throws early; getWifiSsid checks for it.
     */
    private static final String NO_NETWORK_VALUE = "no";

    public static String getPlaceholder() {
        return PLACEHOLDER_VALUE;
    }

    @Deprecated
    public static String getOldDeviceUuid(Context context) {
        String value = PLACEHOLDER_VALUE;
        try {
            value = DeviceUtils.getOldDeviceUUID(context);
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        // An exception or an empty result from DeviceUtils both end as the placeholder.
        return placeholderIfEmpty(value);
    }

    public static String getDfgaUdid(Context context, String adId, String afId) {
        String result = PLACEHOLDER_VALUE;
        // The placeholder is turned into an empty string before the call, so the value of
        // getStoredAdId or getStoredAfId outside oversea mode never reaches DeviceUtils as "NULL".
        if (PLACEHOLDER_VALUE.equals(adId)) {
            adId = "";
        }
        if (PLACEHOLDER_VALUE.equals(afId)) {
            afId = "";
        }
        try {
            // The result is not passed through placeholderIfEmpty, so whatever DeviceUtils returns
            // goes back unchanged; only a thrown exception gives the placeholder.
            result = DeviceUtils.getDfgaUdid(context, adId, afId);
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return result;
    }

    public static String getStoredAdId(Context context, boolean isOversea) {
        String result = PLACEHOLDER_VALUE;
        // The stored value is returned only when isOversea is true. Otherwise the result is
        // always the placeholder.
        if (isOversea) {
            // A missing or empty stored id still maps to the placeholder.
            String cached = PreferenceStore.getAdId(context);
            result = placeholderIfEmpty(cached);
        }
        return result;
    }

    public static String filterSsid(String ssid) {
        // ssid must be non-null; the check ignores case, so "<UNKNOWN SSID>" also maps to the
        // placeholder, while any other value is returned with its original case.
        if (TextUtils.equals("<unknown ssid>", ssid.toLowerCase())) {
            return PLACEHOLDER_VALUE;
        }
        return ssid;
    }

    public static String getMacAddress() {
        // Returned as is when no interface is named wlan0, when wlan0 has no hardware address, or
        // when an exception occurs before a value is built.
        String macAddress = "02:00:00:00:00:00";
        try {
            ArrayList<NetworkInterface> networkInterfaceArrayList = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : networkInterfaceArrayList) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) {
                    return macAddress;
                }

                StringBuilder stringBuilder = new StringBuilder();
                for (byte byteMac : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon; %X on a Byte formats
                    // it as unsigned, so bytes 0x0A and 0xFF give "0A:FF:".
                    stringBuilder.append(String.format("%02X:", byteMac));
                }

                if (stringBuilder.length() > 0) {
                    // Drops the trailing colon, turning "0A:FF:" into "0A:FF"; an empty hardware
                    // address leaves an empty string, which placeholderIfEmpty turns into the
                    // placeholder.
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                macAddress = stringBuilder.toString();
            }
        } catch (Exception ex) {
            LogUtils.error("get mac failed, maybe forget \"android.permission.INTERNET\"? Error:" + ex.getMessage());
        }
        return placeholderIfEmpty(macAddress);
    }

    /**
     * Same fallback pattern as getOldDeviceUuid, using DeviceUtils.getDeviceUUID.
     */
    public static String getUuid(Context context) {
        String value = PLACEHOLDER_VALUE;
        try {
            value = DeviceUtils.getDeviceUUID(context);
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    public static String getStoredAfId(Context context, boolean isOversea) {
        String result = PLACEHOLDER_VALUE;
        // Same rule as getStoredAdId: outside oversea mode the stored value is ignored.
        if (isOversea) {
            String cached = PreferenceStore.getAfId(context);
            result = placeholderIfEmpty(cached);
        }
        return result;
    }

    /**
     * Builds a new SimpleDateFormat on each call with the default locale and time zone; an invalid
     * pattern throws IllegalArgumentException, which is not caught here.
     */
    public static String formatDate(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    /**
     * get the manufacturer
     */
    public static String getManufacturer() {
        String value = PLACEHOLDER_VALUE;
        try {
            value = Build.MANUFACTURER;
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    /**
     * 获取imei
     */
    public static String getImei(Context context) {
        String value = PLACEHOLDER_VALUE;
        TelephonyManager manager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the placeholder is returned.
        if (manager != null) {
            try {
                // getDeviceId can throw, for example a SecurityException without the phone-state
                // permission; the catch then leaves the placeholder, since the assignment never
                // completed.
                value = manager.getDeviceId();
                //imei为空、一串0或者为0时视为无效
                if (!TextUtils.isEmpty(value)
                        && !value.equals("000000000000000")
                        && !value.equals("0")) {
                    //转换为小写
                    value = value.toLowerCase();
                } else {
                    value = PLACEHOLDER_VALUE;
                }
            } catch (Exception e) {
                LogUtils.error(e.toString());
            }
        }
        return placeholderIfEmpty(value);
    }

    /**
     * Maps null and "" to the placeholder.
     */
    private static String placeholderIfEmpty(String value) {
        return (TextUtils.isEmpty(value) ? PLACEHOLDER_VALUE : value);
    }

    /**
     * 获取系统版本
     */
    public static String getOsVersion() {
        String value = PLACEHOLDER_VALUE;
        try {
            value = Build.VERSION.RELEASE;
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    /**
     * 获取总内存信息
     */
    public static String getTotalMemory(Context context) {
        long memory = 0;
        String value = PLACEHOLDER_VALUE;
        BufferedReader reader = null;
        try {
            // totalMem needs API 16 or later. Older versions read the first line of /proc/meminfo
            // instead, whose value is in kB.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                memory = memoryInfo.totalMem;
            } else {
                reader = new BufferedReader(new FileReader("/proc/meminfo"));
                String line = reader.readLine();
                String[] array = null;
                if (!TextUtils.isEmpty(line)) {
                    array = line.split("\\s+");
                }
                if (array != null && array.length > 1) {
                    // Multiplying by 1024L makes the product a long, so a kB count such as 2048000
                    // becomes 2097152000 bytes without int overflow.
                    memory = Integer.parseInt(array[1]) * 1024L;
                }
            }
            // Converts bytes to MiB by integer division: 2097152000 bytes give "2000", and
            // 3000000000 give "2861". If neither branch set memory, the result is "0", not the
            // placeholder.
            value = String.valueOf(memory / (1024 * 1024));
        } catch (Exception e) {
            LogUtils.error(e.toString());
        } finally {
            // The reader exists only on the /proc/meminfo path and is closed here whether or not
            // parsing succeeded.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return placeholderIfEmpty(value);
    }

    /**
     * 获取设备型号
     */
    public static String getModel() {
        String value = PLACEHOLDER_VALUE;
        try {
            value = Build.MODEL;
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    /**
     * 获取运营商
     */
    public static String getOperator(Context context) {
        String retcode = PLACEHOLDER_VALUE;
        try {

            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Only the listed operator codes are mapped to fixed display names; any other code,
            // including an empty one without a SIM, keeps the placeholder, and a missing telephony
            // service ends in the catch with the placeholder as well.
            if (manager.getSimOperator().equals("46000")
                    || manager.getSimOperator().equals("46002")
                    || manager.getSimOperator().equals("46007")) {
                retcode = "中国移动";

            } else if (manager.getSimOperator().equals("46001")) {
                retcode = "中国联通";

            } else if (manager.getSimOperator().equals("46003")) {
                retcode = "中国电信";
            }
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(retcode);
    }

    /**
     * 获取平台类型
     */
    public static String getPlatformCode() {
        String value = PLACEHOLDER_VALUE;
        try {
            // Always "2", the same value ClientLogUploader sends as "os".
            value = String.valueOf(2);
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return value;
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        String value = NO_NETWORK_VALUE;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connMgr.getActiveNetworkInfo();
            // Returns early without logging; an exception later in the method also leaves "no"
            // unless a type was already set.
            if (info == null) {
                return NO_NETWORK_VALUE;
            }
            int nType = info.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                value = "wifi";
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                int networkType = info.getSubtype();
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Roaming is checked only for LTE, EVDO_0 and CDMA; HSPA and other unlisted
                // subtypes, those three while roaming, and any connection type other than Wi-Fi or
                // mobile all keep the initial "no", the same value as having no network.
                if (networkType == TelephonyManager.NETWORK_TYPE_LTE &&
                        !manager.isNetworkRoaming()) {
                    value = "4G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_UMTS
                        || networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || (networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !manager.isNetworkRoaming())) {
                    value = "3G";
                } else if (networkType == TelephonyManager.NETWORK_TYPE_GPRS
                        || networkType == TelephonyManager.NETWORK_TYPE_EDGE
                        || (networkType == TelephonyManager.NETWORK_TYPE_CDMA && !manager.isNetworkRoaming())) {
                    value = "2G";
                }
            }
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    /**
     * 获取设备品牌
     */
    public static String getBrand() {
        String value = PLACEHOLDER_VALUE;
        try {
            value = Build.BRAND;
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        // Unlike most getters, this is not passed through placeholderIfEmpty, so an empty brand is
        // returned as is.
        return value;
    }

    /**
     * 获取屏幕分辨率
     */
    public static String getScreenResolution(Context context) {
        String value = PLACEHOLDER_VALUE;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            // Gives width then height in pixels, for example "1080x1920"; the order follows the
            // current rotation reported by DisplayMetrics.
            value = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    public static String getPlaceholderValue() {
        return PLACEHOLDER_VALUE;
    }

    /**
     * 获取wifi的连接的ssid
     */
    public static String getWifiSsid(Context context) {
        String ssid = PLACEHOLDER_VALUE;
        // A null context or a "no" answer from getNetworkType skips the Wi-Fi lookup; since
        // getNetworkType also gives "no" for some mobile subtypes and other connection types,
        // those cases end here too.
        if (context == null || TextUtils.equals(getNetworkType(context), NO_NETWORK_VALUE)) {
            return PLACEHOLDER_VALUE;
        }

        try {
            Context contextTemp = context.getApplicationContext();

            WifiManager wifi = (WifiManager) contextTemp.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return ssid;
            }
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                // Android wraps a UTF-8 SSID in double quotes, so "\"Home\"" becomes Home; a value
                // of length 2 or less, such as a bare pair of quotes, is kept as is.
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    ssid = ssid.substring(1, ssid.length() - 1);
                }
            }
        } catch (Exception e) {
            // Any failure, including a null SSID, resets to the placeholder before filtering.
            ssid = PLACEHOLDER_VALUE;
            LogUtils.error(e.toString());
        }
        // An unknown SSID reported by the platform becomes the placeholder in filterSsid.
        return filterSsid(ssid);
    }


    public static String getPlaceholderText() {
        return PLACEHOLDER_VALUE;
    }


    /**
     * 获取wifi的 bssid
     */
    public static String getWifiBssid(Context context) {
        String bssid = PLACEHOLDER_VALUE;
        // Unlike getWifiSsid, this does not consult getNetworkType and queries Wi-Fi even with no
        // network; a null BSSID becomes the placeholder.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifi == null) {
                return PLACEHOLDER_VALUE;
            }
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if (wifiInfo != null) {
                bssid = wifiInfo.getBSSID();
            }
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(bssid);
    }

    /**
     * 获取 wlan0 或 eth0 网卡的ip地址，优先返回ipv4地址
     */
    public static String getIpAddress() {
        String ipAddress = PLACEHOLDER_VALUE;
        try {
            Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
            while (enumeration.hasMoreElements()) {
                NetworkInterface networkInterface = enumeration.nextElement();
                // Only interfaces displayed as wlan0 or eth0 are read, in the order
                // NetworkInterface enumerates them.
                if (networkInterface.getDisplayName().equals("wlan0")
                        || networkInterface.getDisplayName().equals("eth0")) {
                    Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                    while (inetAddresses.hasMoreElements()) {
                        InetAddress inetAddress = inetAddresses.nextElement();
                        boolean isIpv4 = inetAddress instanceof Inet4Address;
                        boolean isIpv6 = inetAddress instanceof Inet6Address;
                        LogUtils.debug("isIPv4 = " + isIpv4 + ", isIPv6 = " + isIpv6);
                        LogUtils.debug("HostAddress = " + inetAddress.getHostAddress());
                        LogUtils.debug("isLinkLocalAddress = " + inetAddress.isLinkLocalAddress());
                        LogUtils.debug("isLoopbackAddress = " + inetAddress.isLoopbackAddress());
                        //跳过回环地址和本地链路地址
                        if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                            ipAddress = inetAddress.getHostAddress();
                            if (isIpv4) {
                                return ipAddress;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            LogUtils.error(e.toString());
        }
        LogUtils.error("ip = " + ipAddress);
        // When no interface qualifies, the placeholder is returned.
        return placeholderIfEmpty(ipAddress);
    }

    /**
     * 生成随机id
     */
    public static String generateId(Context context) {
        String id = PLACEHOLDER_VALUE;
        Random random = new Random();
        // The old UUID is fetched outside the try and may be the placeholder "NULL", which then
        // becomes part of the digest input.
        String oldDeviceUuid = getOldDeviceUuid(context);
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // Concatenates the old UUID, the current millisecond time and a random int before
            // digesting, so repeated calls normally give different ids and the value is not stable
            // across calls.
            id = DigestUtil.digest(oldDeviceUuid + currentTimeMillis + random.nextInt());
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(id);
    }

    /**
     * 获取sd卡大小
     */
    public static String getSdcardSize() {
        String value = PLACEHOLDER_VALUE;
        try {
            String state = Environment.getExternalStorageState();
            // Size is reported only when external storage is mounted; otherwise the placeholder is
            // returned.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                File sdcardDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(sdcardDir.getPath());
                long blockSize = sf.getBlockSize();
                long blockCount = sf.getBlockCount();
                // blockSize is a long, so the product does not overflow int: 4096-byte blocks
                // times 7864320 blocks give 32212254720 bytes, reported as "30720" MiB.
                value = String.valueOf(blockSize * blockCount / 1024 / 1024);

            }
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    /**
     * 取得国家
     */
    public static String getCountry(Context context) {
        String value = PLACEHOLDER_VALUE;
        try {
            Locale locale = context.getResources().getConfiguration().locale;
            // Uses the country of the resources' configuration locale, which can be empty, for
            // example for a language-only locale; that empty value becomes the placeholder.
            value = locale.getCountry();
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }


    /**
     * 获取硬件板信息
     */
    public static String getBoard() {
        String value = PLACEHOLDER_VALUE;
        try {
            value = Build.BOARD;
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        return placeholderIfEmpty(value);
    }

    /**
     * 运营商，参考服务器传递参数
     */
    public static String getSimOperator(Context context) {
        String value = PLACEHOLDER_VALUE;
        try {
            TelephonyManager manager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns the raw operator code rather than the display names of getOperator; an empty
            // code becomes the placeholder.
            value = manager.getSimOperator();
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }

        return placeholderIfEmpty(value);
    }

    /**
     * 获取当前的time  long形式的
     */
    public static long getCurrentTimeMillis() {
        // Same value as System.currentTimeMillis(), read through a new Calendar.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * 取得当地语言
     */
    public static String getLanguageCountry(Context context) {
        StringBuilder builder = new StringBuilder();
        // Language comes from the JVM default locale while the country comes from the context's
        // resources, so the two can disagree; a null context gives only the language, such as
        // "en", and a failed country lookup gives "en-NULL".
        builder.append(Locale.getDefault().getLanguage());
        if (context != null) {
            builder.append("-");
            builder.append(getCountry(context));
        }
        return placeholderIfEmpty(builder.toString());
    }

    public static String getCurrentTime() {
        // Formats local time with millisecond precision through formatDate.
        return formatDate("yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String getAndroidId(Context context) {
        String value = PLACEHOLDER_VALUE;
        try {
            value = DeviceUtils.getAndroidId(context);
        } catch (Exception e) {
            LogUtils.error(e.toString());
        }
        // Not passed through placeholderIfEmpty, so an empty value from DeviceUtils is returned as is.
        return value;
    }
}
