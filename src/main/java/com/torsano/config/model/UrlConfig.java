/*
 * Stores each endpoint's host and service name as key-value entries through SpfUtils, with one
 * getter and one setter per entry. Every key is the HostManager environment name, an underscore,
 * then a constant from Const.HOST or Const.MODULE_PATH, so each environment keeps its own set of
 * overrides. Getters pass a default along with the key: HostManager's host for that endpoint in
 * the case of hosts, and the matching Const.MODULE_PATH_VAL entry in the case of service names.
 * ConfigManager.updateConfig calls the setters, which store whatever string they are given.
 */
package com.torsano.config.model;

import android.text.TextUtils;

import com.torsano.host.HostManager;

public class UrlConfig {

    /**
     * Removes every "_new" occurrence from HostManager's service version, so "v3_new" becomes
     * "v3". A null or empty value is returned as is.
     */
    public static String getCurServiceVersion() {
        String serviceFlag = HostManager.getCurServiceVersion();
        if (!TextUtils.isEmpty(serviceFlag)) {
            serviceFlag = serviceFlag.replace("_new", "");
        }
        return serviceFlag;
    }

    public static String getAppHost() {
        // Key example: with environment "test" this reads "test_app_host". The cast assumes the
        // stored value is a String.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.APP, HostManager.getAppHost());
    }

    public static void setAppHost(String host) {
        // Writes the same environment-prefixed key that the getter reads. Empty hosts are not
        // filtered here; ConfigManager filters them before calling.
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.APP, host);
    }

    public static String getPropertyHost() {
        // Defaults to HostManager's property host. This value backs ConfigManager's property,
        // call, open-brake and park-center URLs.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.PROPERTY, HostManager.getPropertyHost());
    }

    public static void setPropertyHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.PROPERTY, host);
    }

    public static String getDhomeHost() {
        // The dhome host, and the APP_REPORT and APP_MAPI hosts below, default to HostManager's
        // app host rather than a host of their own.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.DHOME, HostManager.getAppHost());
    }

    public static void setDhomeHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.DHOME, host);
    }

    public static String getAppReportHost() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.APP_REPORT, HostManager.getAppHost());
    }

    public static void setAppReportHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.APP_REPORT, host);
    }

    public static String getAppMapiHost() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.APP_MAPI, HostManager.getAppHost());
    }

    public static void setAppMapiHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.APP_MAPI, host);
    }

    public static String getWeatherHost() {
        // ConfigManager.getCurWeather returns this host with no service name.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.WEATHER, HostManager.getWeatherHost());
    }

    public static void setWeatherHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.WEATHER, host);
    }

    public static String getIpInfoHost() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.IP_INFO, HostManager.getIpInfoHost());
    }

    public static void setIpInfoHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.IP_INFO, host);
    }

    public static String getIpInfoHost2() {
        // Shares the IP_INFO key with getIpInfoHost and differs only in its default, so
        // setIpInfoHost2 and setIpInfoHost write the same entry.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.IP_INFO, HostManager.getIpInfoHost2());
    }

    public static void setIpInfoHost2(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.IP_INFO, host);
    }

    public static String getTalkbackVoipHost() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.TALKBACK_VOIP, HostManager.getTalkbackVoipHost());
    }

    public static void setTalkbackVoipHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.TALKBACK_VOIP, host);
    }

    public static String getTalkbackP2pHost() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.TALKBACK_P2P, HostManager.getTalkbackP2pHost());
    }

    public static void setTalkbackP2pHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.TALKBACK_P2P, host);
    }

    public static String getStatisticHost() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.STATISTIC, HostManager.getStatisticHost());
    }

    public static void setStatisticHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.STATISTIC, host);
    }

    public static String getDoorStatisticHost() {
        // ConfigManager writes this key for APP_OPEN_DOOR items.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.DOOR_STATISTIC, HostManager.getDoorStatisticHost());
    }

    public static void setDoorStatisticHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.DOOR_STATISTIC, host);
    }

    public static String getPayForClientHost() {
        // ConfigManager writes this key for APP_PAYMENT items.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.PAY_FOR_CLIENT, HostManager.getPayForClientHost());
    }

    public static void setPayForClientHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.PAY_FOR_CLIENT, host);
    }

    public static String getTalkbackPhoneHost() {
        // The talkback hosts have no service-name entries in this class.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.TALKBACK_PHONE, HostManager.getTalkbackPhoneHost());
    }

    public static void setTalkbackPhoneHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.TALKBACK_PHONE, host);
    }

    public static String getFaceRecognitionHost() {
        // Defaults to HostManager's face recognition host; its service name defaults to
        // "yihao01-face-recognize" below.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.FACE_RECOGNITION, HostManager.getFaceRecognitionHost());
    }

    public static void setFaceRecognitionHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.FACE_RECOGNITION, host);
    }

    public static String getOrviboHost() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.HOST.ORVIBO, HostManager.getOrviboHost());
    }

    public static void setOrviboHost(String host) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.HOST.ORVIBO, host);
    }

    public static String getStatisticSerName() {
        // Service-name getters use the MODULE_PATH key set and default to the MODULE_PATH_VAL
        // value, here "yihao01-datastream-collector".
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.STATISTIC, Const.MODULE_PATH_VAL.STATISTIC);
    }

    public static void setStatisticSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.STATISTIC, serName);
    }

    public static String getAppApiSerName() {
        // Its default, "yihao01-app-api", is the path segment in ConfigManager's app and H5 URLs.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_API, Const.MODULE_PATH_VAL.APP_API);
    }

    public static void setAppApiSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_API, serName);
    }

    public static String getPropertySerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.PROPERTY, Const.MODULE_PATH_VAL.PROPERTY);
    }

    public static void setPropertySerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.PROPERTY, serName);
    }

    public static String getDhomeSerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.DHOME, Const.MODULE_PATH_VAL.DHOME);
    }

    public static void setDhomeSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.DHOME, serName);
    }

    public static String getWeatherSerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.WEATHER, Const.MODULE_PATH_VAL.WEATHER);
    }

    public static void setWeatherSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.WEATHER, serName);
    }

    public static String getAppReportSerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_REPORT, Const.MODULE_PATH_VAL.APP_REPORT);
    }

    public static void setAppReportSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_REPORT, serName);
    }

    public static String getAppMapiSerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_MAPI, Const.MODULE_PATH_VAL.APP_MAPI);
    }

    public static void setAppMapiSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_MAPI, serName);
    }

    public static String getAppOpenDoorSerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_OPEN_DOOR, Const.MODULE_PATH_VAL.APP_OPEN_DOOR);
    }

    public static void setAppOpenDoorSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_OPEN_DOOR, serName);
    }

    public static String getAppPaymentSerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_PAYMENT, Const.MODULE_PATH_VAL.APP_PAYMENT);
    }

    public static void setAppPaymentSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.APP_PAYMENT, serName);
    }

    public static String getIpInfoSerName() {
        // The service-name key uses the IP_INNO spelling, while the host key uses IP_INFO; both
        // feed ConfigManager.getIpHost.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.IP_INNO, Const.MODULE_PATH_VAL.IP_INNO);
    }

    public static void setIpInfoSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.IP_INNO, serName);
    }

    public static String getFaceRecognitionSerName() {
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.FACE_RECOGNITION, Const.MODULE_PATH_VAL.FACE_RECOGNITION);
    }

    public static void setFaceRecognitionSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.FACE_RECOGNITION, serName);
    }

    public static String getOrviboSerName() {
        // Defaults to "api"; ConfigManager writes this name and the ORVIBO host for ORVIBO items.
        return (String) SpfUtils.get(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.ORVIBO, Const.MODULE_PATH_VAL.ORVIBO);
    }

    public static void setOrviboSerName(String serName) {
        SpfUtils.put(HostManager.getHostEnviroment() + "_" + Const.MODULE_PATH.ORVIBO, serName);
    }
}
