/*
 * Builds the base URLs the app requests against, and applies remote configuration items that
 * replace the hosts and service names behind those URLs. Each URL getter asks UrlConfig afresh on
 * every call rather than caching, so a value written by updateConfig is what the next call reads.
 * init must run first: the weather key lookup and the version check in updateConfig read the
 * stored Application, and init also initialises HostManager, which UrlConfig consults for key
 * prefixes and default hosts. Remote items arrive as a list, as a JSON string or as a parsed
 * ConfigItem, and all three paths end in updateConfig(ConfigItem).
 */
package com.torsano.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.torsano.config.model.Const.MAP;
import com.torsano.config.model.UrlConfig;
import com.torsano.config.model.bean.ConfigItem;
import com.torsano.config.model.bean.ConfigValue;
import com.torsano.host.HostManager;

import java.util.List;

public class ConfigManager {

    /**
     * Set by init and read by getAppContext, getWeatherKey and updateConfig; it is null until init
     * runs.
     */
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
        HostManager.init(app);
    }

    /**
     * An instance method that returns the static Application, so every ConfigManager instance
     * gives the same context, or null before init.
     */
    public Context getAppContext() {
        return sApp;
    }

    /**
     * 通用
     *
     * @return
     */
    public static String getHostAppCommon() {
        return UrlConfig.getAppHost() + "/" + UrlConfig.getAppApiSerName() + "/app";
    }

    /**
     * 中控
     *
     * @return
     */
    public static String getHostAppControl() {
        // Same host and service name as getHostAppCommon, with "/main" appended instead of "/app".
        return UrlConfig.getAppHost() + "/" + UrlConfig.getAppApiSerName() + "/main";
    }

    /**
     * 绑定物业接口
     *
     * @return
     */
    public static String getPropertyAppCommon() {
        // Property host plus property service name, then "/app". getPropertyCallCommon,
        // getOpenBrakeAppAPI and getHostParkCenter build the same string without the suffix.
        return UrlConfig.getPropertyHost() + "/" + UrlConfig.getPropertySerName() + "/app";
    }

    /**
     * 通话和开门统计
     *
     * @return
     */
    public static String getPropertyCallCommon() {
        return UrlConfig.getPropertyHost() + "/" + UrlConfig.getPropertySerName();
    }

    /**
     * 消息活动、服务等unionH5页面基础Host
     *
     * @return
     */
    public static String getH5Host() {
        // Unlike the other builders, this one ends with a slash, so a relative page path can be
        // appended with no separator.
        return UrlConfig.getAppHost() + "/" + UrlConfig.getAppApiSerName() + "/adActivity/";
    }

    public static String getHostReport() {
        // Concatenating the empty string leaves the value unchanged, so this is the bare app host.
        return UrlConfig.getAppHost() + "";
    }

    /**
     * This getter and getHostAppAPI, getWuyeAppAPI, getHostPark and getHostAccessControl all
     * return the bare app host with no service name, so an APP_API host override moves every one
     * of them.
     */
    public static String getVisualIntercomHostAppAPI() {
        return UrlConfig.getAppHost();
    }

    public static String getDhomeHost() {
        // Returns only the dhome host; the dhome service name that updateConfig can store is not
        // appended here.
        return UrlConfig.getDhomeHost();
    }

    /**
     * 通用接口
     */
    public static String getHostAppAPI() {
        return UrlConfig.getAppHost();
    }

    /**
     * 房屋
     */
    public static String getWuyeAppAPI() {
        return UrlConfig.getAppHost();
    }

    /**
     * 开闸
     */
    public static String getOpenBrakeAppAPI() {
        return UrlConfig.getPropertyHost() + "/" + UrlConfig.getPropertySerName();
    }

    /**
     * 缴费
     */
    public static String getHostPark() {
        return UrlConfig.getAppHost();
    }

    /**
     * 门禁
     */
    public static String getHostAccessControl() {
        return UrlConfig.getAppHost();
    }

    public static String getHostStatistic() {
        return UrlConfig.getStatisticHost();
    }

    public static String getCurWeather() {
        return UrlConfig.getWeatherHost();
    }

    public static String getCurServiceVersion() {
        // UrlConfig has already stripped any "_new" marker from HostManager's service version.
        return UrlConfig.getCurServiceVersion();
    }

    public static String getIpHost() {
        // The host comes from the IP_INFO key and the service name from the IP_INNO key; with the
        // default name this is host + "/yihao01-app-api/app".
        return UrlConfig.getIpInfoHost() + "/" + UrlConfig.getIpInfoSerName() + "/app";
    }

    public static String getWeatherKey() {
        // Reads the JUHE_WEATHER_KEY entry from the application's manifest meta-data, and returns
        // null when the package lookup fails. Only NameNotFoundException is caught, so a call
        // before init throws.
        try {
            ApplicationInfo appInfo = sApp.getPackageManager()
                    .getApplicationInfo(sApp.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("JUHE_WEATHER_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return
     */
    public static String getHostParkCenter() {
        return UrlConfig.getPropertyHost() + "/" + UrlConfig.getPropertySerName();
    }

    /**
     * 门禁统计
     *
     * @return
     */
    public static String getHostDoorStatistic() {
        // Reads the door statistic key, which updateConfig writes for APP_OPEN_DOOR items.
        return UrlConfig.getDoorStatisticHost();
    }

    /**
     * 家人互助二维码
     *
     * @return
     */
    public static String getHostFamilyHelp() {
        return UrlConfig.getAppHost() + "/" + UrlConfig.getAppApiSerName();
    }

    /**
     * 更新获取管理外部配置
     *
     * @param configs
     */
    public static void updateConfigs(List<ConfigItem> configs) {
        // A null or empty list does nothing. Otherwise each item goes through the filters in
        // updateConfig(ConfigItem), and an item those filters reject does not stop the rest.
        if (configs == null || configs.size() < 1) {
            //无配置项
            return;
        }
        for (ConfigItem item : configs) {
            updateConfig(item);
        }
    }

    /**
     * 更新获取管理外部配置
     *
     * @param jsonStr
     * @return
     */
    public static boolean updateConfig(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return false;
        }
        // True means the JSON parsed and the update ran without throwing. It does not mean any
        // value changed, since updateConfig(ConfigItem) rejects items silently. Malformed JSON is
        // caught and gives false.
        boolean parsed = false;
        try {
            Gson gson = new Gson();
            ConfigItem curItem = gson.fromJson(jsonStr, ConfigItem.class);
            updateConfig(curItem);
            parsed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * 更新获取管理外部配置
     */
    public static void updateConfig(ConfigItem item) {
        // An item is applied only when it has a conf value and its targetApp is 0.
        if (item == null || item.getConfValue() == null || item.getTargetApp() != 0) {
            return;
        }
        if (item.getSystemType() == 2) { //目标客户端
            return;
        }
        //做出更新动作
        //判定版本
        try {
            // Version gate: the dots are removed from androidInitVersion and the remaining digits
            // are parsed as a decimal compared with versionCode. Example: "2.1.3" becomes 213, so
            // an app with versionCode 200 skips the item and one with 213 or more applies it. An
            // empty version applies to every build. A parse or package lookup failure is caught,
            // and the item is then applied anyway.
            PackageInfo pinfo = sApp.getPackageManager().getPackageInfo(sApp.getPackageName(), 0);
            int curVerCode = pinfo.versionCode;
            String curConfVer = item.getAndroidInitVersion();
            if (!TextUtils.isEmpty(curConfVer)) {
                if (curConfVer.indexOf(".") > -1) {
                    curConfVer = curConfVer.replace(".", "");
                }
                if (curVerCode < Integer.parseInt(curConfVer, 10)) {
                    //低版本不作处理
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        ConfigValue value = null;
        try {
            // confValue is itself a JSON string that holds the host and the service name; a parse
            // failure or a null result ends the update.
            value = gson.fromJson(item.getConfValue(), ConfigValue.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null) {
            return;
        }
        // Only non-empty values are written, so an item can replace just the host or just the
        // service name and keep the other stored value.
        String curHost = value.getHost();
        String curSerName = value.getServiceName();
        // Dispatches on bizType, matched against the MAP constants; unknown types reach default
        // and change nothing. Because this is a switch on a String, a null bizType throws
        // NullPointerException, and nothing here catches it.
        switch (item.getBizType()) {
            case MAP.STATISTIC:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setStatisticHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setStatisticSerName(curSerName);
                }
                break;
            // The APP_API host is the base of getHostAppCommon, getHostAppControl, getH5Host,
            // getHostFamilyHelp and the bare app-host getters.
            case MAP.APP_API:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setAppHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setAppApiSerName(curSerName);
                }
                break;
            case MAP.PROPERTY:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setPropertyHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setPropertySerName(curSerName);
                }
                break;
            case MAP.DHOME:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setDhomeHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setDhomeSerName(curSerName);
                }
                break;
            case MAP.WEATHER:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setWeatherHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setWeatherSerName(curSerName);
                }
                break;
            case MAP.APP_REPORT:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setAppReportHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setAppReportSerName(curSerName);
                }
                break;
            case MAP.APP_MAPI:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setAppMapiHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setAppMapiSerName(curSerName);
                }
                break;
            case MAP.APP_OPEN_DOOR:
                // The open-door host is written to the door statistic key that
                // getHostDoorStatistic reads.
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setDoorStatisticHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setAppOpenDoorSerName(curSerName);
                }
                break;
            case MAP.APP_PAYMENT:
                // The payment host is written to the pay-for-client key.
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setPayForClientHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setAppPaymentSerName(curSerName);
                }
                break;
            case MAP.IP_INNO:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setIpInfoHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setIpInfoSerName(curSerName);
                }
                break;
            // The three talkback types carry only a host; any service name in the value is
            // ignored.
            case MAP.TALKBACK_VOIP:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setTalkbackVoipHost(curHost);
                }
                break;
            case MAP.TALKBACK_P2P:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setTalkbackP2pHost(curHost);
                }
                break;
            case MAP.TALKBACK_PHONE:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setTalkbackPhoneHost(curHost);
                }
                break;
            case MAP.FACE_RECOGNITION:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setFaceRecognitionHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setFaceRecognitionSerName(curSerName);
                }
                break;
            case MAP.ORVIBO:
                if (!TextUtils.isEmpty(curHost)) {
                    UrlConfig.setOrviboHost(curHost);
                }
                if (!TextUtils.isEmpty(curSerName)) {
                    UrlConfig.setOrviboSerName(curSerName);
                }
                break;
            // Writes land under keys prefixed with the current HostManager environment, so an
            // override made in one environment is not read under another.
            default:
                break;
        }
    }
}
