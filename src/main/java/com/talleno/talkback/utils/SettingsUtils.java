/*
 * Reads and writes app settings as strings in one private SharedPreferences file, and works out
 * server hosts and a device identifier from them. Most getters return an empty string for a
 * missing key, while a few pass their own default or fall back to UrlConfig. setProp is the single
 * write path and commits each value synchronously. getVisitorMac combines the stored address with
 * network interface lookups and caches what it finds.
 */
package com.talleno.talkback.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.torsano.config.model.UrlConfig;

import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Settings tools
 **/

public class SettingsUtils {

    /**
     * All values share one private preferences file.
     */
    private static final String file_name = "settings";
    /**
     * These four keys are public, unlike the rest, so callers can refer to them directly.
     */
    public static String PREF_CURCALLID = "cur_call_id";
    public static String PREF_CURCALL_IMAGE = "cur_call_image";
    public static String PREF_QINIU_DOMAIN = "qiniu_domain";
    public static String PREF_MAC_ADDRESS = "mac_address";
    private static final String PREF_REGIST_TIME = "pref_regist_time";
    private static final String PREF_LINPHONE_IP = "linphone_ip";
    private static final String PREF_LINPHONE_PORT = "linphone_port";
    private static final String PREF_P2P_IP = "P2P_ip";
    private static final String PREF_P2P_PORT = "P2P_port";
    private static final String PREF_LINPHONE_PROTYPE = "linphone_protype";
    private static final String PREF_LINPHONE_ACCOUNT = "linphone_account";
    private static final String PREF_PHONE_NUMBER = "phonenumber";
    private static final String PREF_UNIT = "pref_voip_unit";
    private static final String PREF_CITY = "pref_voip_city";
    /**
     * Placeholder MAC. A stored value equal to it counts as unset, and a hardware address equal to
     * it with the colons removed is not cached.
     */
    private static final String DEFAULT_MAC_ADDRESS = "02:00:00:00:00:00";

    /**
     * The context argument is not used; the host comes from UrlConfig.
     */
    public static String getBusinessHost(Context context) {
        return UrlConfig.getDhomeHost();
    }

    public static String getLinPhoneHost(Context context) {
        String host = null;
        // 添加优先级访问linphone
        String prop = getProp(context, PREF_LINPHONE_IP, Constants.SIP_SERVER_IP);
        if (!TextUtils.isEmpty(prop)) {
            String port = getProp(context, PREF_LINPHONE_PORT, Constants.SIP_SERVER_PORT);
            host = prop + ":" + port;
        } else {
            host = getDefaultLinPhoneHost(context);
        }
        Log.i("SettingsUtils", "getDefaultLinPhoneHost host:" + host);
        return host;
    }

    public static void setLinPhoneIP(Context ctx, String value) {
        setProp(ctx, PREF_LINPHONE_IP, value);
    }

    public static void setLinPhonePort(Context ctx, String value) {
        setProp(ctx, PREF_LINPHONE_PORT, value);
    }

    public static void setPrefRegistTime(Context ctx, String value) {
        setProp(ctx, PREF_REGIST_TIME, value);
    }

    public static String getPropRegistTime(Context ctx) {
        // Stored as a string; "120" is returned when nothing was saved.
        return getProp(ctx, PREF_REGIST_TIME, "120");
    }

    public static String getDefaultLinPhoneHost(Context context) {
        return UrlConfig.getTalkbackVoipHost();
    }

    public static String getPhoneDomain(Context context) {
        return UrlConfig.getTalkbackPhoneHost();
    }

    public static void setP2PIP(Context ctx, String value) {
        setProp(ctx, PREF_P2P_IP, value);
    }

    public static void setP2PPort(Context ctx, String value) {
        setProp(ctx, PREF_P2P_PORT, value);
    }

    public static String getStuPhoneHost(Context context) {
        String host = null;
        // 添加优先级访问linphone
        String prop = getProp(context, PREF_LINPHONE_IP);
        if (!TextUtils.isEmpty(prop)) {

            String port = getProp(context, PREF_LINPHONE_PORT);
            host = prop + ":" + port;
        }
        return host;
    }

    public static void setLinphoneProtype(Context ctx, String value) {
        setProp(ctx, PREF_LINPHONE_PROTYPE, value);
    }

    public static String getLinphoneProtype(Context context) {
        String val = getProp(context, PREF_LINPHONE_PROTYPE);
        // An empty or missing value means Constants.LINPHONE_TYPE_TCP.
        if (TextUtils.isEmpty(val)) {
            val = Constants.LINPHONE_TYPE_TCP;
        }
        return val;
    }

    public static String getPrefLinphoneAccount(Context ctx) {
        return getProp(ctx, PREF_LINPHONE_ACCOUNT);
    }

    public static void setPrefLinphoneAccount(Context ctx, String value) {
        setProp(ctx, PREF_LINPHONE_ACCOUNT, value);
    }

    public static String getPhoneNumber(Context context) {
        return getProp(context, PREF_PHONE_NUMBER);
    }

    public static void setPhoneNumber(Context ctx, String value) {
        setProp(ctx, PREF_PHONE_NUMBER, value);
    }

    /**
     * Normalises to exactly four characters. Longer ids keep their last four ("123456" becomes
     * "3456"), and shorter ones get leading zeros ("12" becomes "0012", "" becomes "0000"). A null
     * id throws NullPointerException at length().
     */
    public static void setUnitId(Context ctx, String unitId) {
        if (unitId.length() > 4) {
            unitId = unitId.substring(unitId.length() - 4, unitId.length());
        } else if (unitId.length() < 4) {
            StringBuffer sb = new StringBuffer();
            int zeroNum = 4 - unitId.length();
            for (int i = 0; i < zeroNum; i++) {
                sb.append("0");
            }
            unitId = sb.append(unitId).toString();
        }
        setProp(ctx, PREF_UNIT, unitId);
    }

    public static void setCityCode(Context ctx, String code) {
        setProp(ctx, PREF_CITY, code);
    }

    public static String getUnitId(Context ctx) {
        return getProp(ctx, PREF_UNIT);
    }

    public static String getCityCode(Context ctx) {
        return getProp(ctx, PREF_CITY);
    }

    /**
     * A missing key yields an empty string, never null.
     */
    public static String getProp(Context ctx, String propName) {
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        return sp.getString(propName, "");
    }

    /**
     * The third argument is returned only when the key is absent; a stored empty string comes back
     * as is.
     */
    public static String getProp(Context ctx, String propName, String value) {
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        return sp.getString(propName, value);
    }

    public static void setServer(Context ctx, String value) {
        setProp(ctx, PROP_SERVER, value);
    }

    /**
     * Each call commits on the calling thread before returning, and true is returned whatever
     * commit reports.
     */
    public static boolean setProp(Context ctx, String propName, String propValue) {
        SharedPreferences sp = ctx.getSharedPreferences(file_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(propName, propValue);
        editor.commit();
        return true;
    }

    public static String getServer(Context ctx) {
        return getProp(ctx, PROP_SERVER);
    }

    public static final String PROP_SERVER = "server";

    public static void setRoomNo(Context ctx, String value) {
        setProp(ctx, PROP_ROOM_NO, value);
    }

    public static String getRoomNo(Context ctx) {
        return getProp(ctx, PROP_ROOM_NO);
    }

    public static final String PROP_ROOM_NO = "roomno";

    /**
     * Returns null when WifiManager or its connection info is unavailable. Otherwise it returns
     * what WifiInfo reports, which is separate from the cached value used by getVisitorMac.
     */
    public static String getMac(Context mContext) {
        String mac = null;
        WifiManager wifiMgr = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr.getConnectionInfo());
        if (null != wifiInfo) {
            mac = wifiInfo.getMacAddress();
        }
        return mac;
    }

    /**
     * 获取小访客机的mac地址,如果没有，将系统自带的android_id作为mac地址返回
     *
     * @param context
     * @return mac地址
     */
    public static String getVisitorMac(final Context context) {
        Log.d("SettingsUtils", "getMac() enter.");
        String macAddress = null;
        try {
            // A cached address that differs from the placeholder is returned directly, and no
            // hardware lookup is done.
            if (!DEFAULT_MAC_ADDRESS.equals(getProp(context, PREF_MAC_ADDRESS, DEFAULT_MAC_ADDRESS))) {
                macAddress = getProp(context, PREF_MAC_ADDRESS, DEFAULT_MAC_ADDRESS);
            } else {
                NetworkInterface networkInterface;
                Log.d("SettingsUtils", "getMac() enter try.");
                // eth0 is tried before wlan0. Either one yields 12 lowercase hex digits with no
                // separators.
                networkInterface = NetworkInterface.getByName("eth0");
                byte[] addr;
                if (networkInterface != null) {
                    addr = networkInterface.getHardwareAddress();
                    StringBuffer stringBuffer1 = new StringBuffer();
                    // The first six bytes become two hex digits each, joined into a 12-character
                    // string.
                    if (addr != null && addr.length > 1) {
                        stringBuffer1.append(parseByte(addr[0])).append(parseByte(addr[1])).append(parseByte(addr[2]))
                                .append(parseByte(addr[3])).append(parseByte(addr[4])).append(parseByte(addr[5]));
                        Log.e("SettingsUtils", "getMac() eth0. = " + stringBuffer1.toString());
                        // Only a non-placeholder address is cached, so a placeholder read is
                        // looked up again next time; it is still returned.
                        if (!DEFAULT_MAC_ADDRESS.replace(":", "").equals(stringBuffer1.toString())) {
                            setMac(context, stringBuffer1.toString());
                        }
                        return stringBuffer1.toString();
                    }
                }
                // Reached when eth0 is missing or reports no address.
                networkInterface = NetworkInterface.getByName("wlan0");
                if (networkInterface != null) {
                    addr = networkInterface.getHardwareAddress();
                    StringBuffer stringBuffer1 = new StringBuffer();
                    if (addr != null && addr.length > 1) {
                        stringBuffer1.append(parseByte(addr[0])).append(parseByte(addr[1])).append(parseByte(addr[2]))
                                .append(parseByte(addr[3])).append(parseByte(addr[4])).append(parseByte(addr[5]));
                        Log.e("SettingsUtils", "getMac() wlan0. = " + stringBuffer1.toString());
                        if (!DEFAULT_MAC_ADDRESS.replace(":", "").equals(stringBuffer1.toString())) {
                            setMac(context, stringBuffer1.toString());
                        }
                        return stringBuffer1.toString();
                    }
                }
                // The Android ID is used when neither eth0 nor wlan0 gives an address.
                if (macAddress == null) {
                    macAddress = getAndroidId(context);
                    Log.d("SettingsUtils", "getMac() macAddress = " + macAddress);
                    return macAddress;
                }
            }
        } catch (SocketException e) {
            // On SocketException the error is logged and null is returned, because macAddress is
            // still unset on this path.
            Log.e("SettingsUtils", "Get MacAddress has error, the msg is: " + e.toString());
        }
        return macAddress;
    }

    public static void setMac(Context ctx, String value) {
        setProp(ctx, PREF_MAC_ADDRESS, value);
    }

    /**
     * Supplies ANDROID_ID as the fallback identifier; the annotation silences the lint warning
     * about hardware identifiers.
     */
    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Formats one byte as two lowercase hex digits. The "00" prefix pads small values (10 gives
     * "00a", then "0a"). Negative bytes sign-extend to eight digits (-1 gives "00ffffffff"), and
     * keeping the last two yields "ff".
     */
    private static String parseByte(byte b) {
        String macTmp = "00" + Integer.toHexString(b);
        return macTmp.substring(macTmp.length() - 2);
    }

    public static void setIsCall(Context ctx, String value) {
        setProp(ctx, PROP_ISCALL, value);
    }

    /**
     * The caller supplies the default that is returned when no call flag was stored.
     */
    public static String getIsCall(Context ctx, String value) {
        return getProp(ctx, PROP_ISCALL, value);
    }

    public static final String PROP_ISCALL = "iscall";

    public static String getPREF_CURCALL_IMAGE(Context ctx) {
        return getProp(ctx, PREF_CURCALL_IMAGE);
    }

    public static void setPREF_CURCALL_IMAGE(Context ctx, String value) {
        setProp(ctx, PREF_CURCALL_IMAGE, value);
    }

    /**
     * Empty string when no current call id was stored.
     */
    public static String getPREF_CURCALLID(Context ctx) {
        return getProp(ctx, PREF_CURCALLID);
    }

    public static void setPREF_CURCALLID(Context ctx, String value) {
        setProp(ctx, PREF_CURCALLID, value);
    }

    /**
     * Empty string until a domain has been saved with the setter below.
     */
    public static String getPREF_QINIU_DOMAIN(Context ctx) {
        return getProp(ctx, PREF_QINIU_DOMAIN);
    }

    public static void setPREF_QINIU_DOMAIN(Context ctx, String value) {
        setProp(ctx, PREF_QINIU_DOMAIN, value);
    }
}
