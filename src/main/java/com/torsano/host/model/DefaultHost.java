/*
 * Looks up default host addresses in Android string resources whose names are chosen by the stored
 * environment key. Most public getters pass a base resource name to getDefaultValue(name). That
 * method prefixes the name with the environment from SpfUtils and an underscore, finds the string
 * resource by that name in the app package and returns its text. The weather host is a fixed
 * literal instead. getCurServiceVersion skips the prefix. Any lookup failure is printed and turns
 * into a null return rather than an exception.
 */
package com.torsano.host.model;

import android.content.Context;
import android.text.TextUtils;

import com.torsano.host.HostManager;

public class DefaultHost {

    /**
     * The empty prefix makes the lookup use "service_flag" as the resource name unchanged.
     */
    public static String getCurServiceVersion() {
        return getDefaultValue("service_flag", "");
    }

    public static String getDefaultAppHost() {
        return getDefaultValue("pre_default_host");
    }

    public static String getDefaultPropertyHost() {
        return getDefaultValue("pre_default_property_host");
    }

    public static String getDefaultWeatherHost() {
        return "http://op.juhe.cn";
    }

    public static String getDefaultIpInfoHost() {
        return getDefaultValue("pref_default_host_ipinfo");
    }

    public static String getDefaultIpInfoHost2() {
        return getDefaultValue("pref_default_host_ipinfo");
    }

    public static String getDefaultTalkbackVoipHost() {
        return getDefaultValue("pref_default_host_talkback_voip");
    }

    public static String getDefaultTalkbackP2pHost() {
        return getDefaultValue("pref_default_host_talkback_p2p");
    }

    public static String getDefaultStatisticHost() {
        return getDefaultValue("pref_default_host_statistic");
    }

    public static String getDefaultDoorStatisticHost() {
        return getDefaultValue("pref_default_host_door_statistic");
    }

    public static String getDefaultPayForClientHost() {
        return getDefaultValue("pref_default_host_pay_for_client");
    }

    public static String getDefaultTalkbackPhoneHost() {
        return getDefaultValue("pref_default_host_talkback_phone");
    }

    public static String getDefaultFaceRecognitionHost() {
        return getDefaultValue("pref_default_host_face_recognition");
    }

    public static String getDefaultOrviboHost() {
        return getDefaultValue("pref_default_host_orvibo");
    }

    /**
     * With a stored environment of "test", the name "pre_default_host" becomes the resource name
     * "test_pre_default_host".
     */
    private static String getDefaultValue(String name) {
        return getDefaultValue(name, SpfUtils.getHostEnviroment() + "_");
    }

    private static String getDefaultValue(String name, String prefix) {
        String value = null;
        try {
            Context context = HostManager.getAppContext();
            // A null or empty prefix leaves the name as is, which is how getCurServiceVersion
            // reaches "service_flag".
            String resName = TextUtils.isEmpty(prefix) ? name : (prefix + name);
            // getIdentifier returns 0 for an unknown name, and getString(0) then throws, so the
            // catch below leaves value null.
            int hostId = context.getResources().getIdentifier(resName, "string", context.getPackageName());
            value = context.getString(hostId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
}
