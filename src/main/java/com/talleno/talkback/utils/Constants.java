/*
 * Holds shared string constants: the default SIP server and port, transport type codes, intent
 * action names and a user type code.
 */
package com.talleno.talkback.utils;

public class Constants {
    public static final String SIP_SERVER_IP = "203.0.113.10";
    public static final String SIP_SERVER_PORT = "16060";
    /**
     * Stored through SettingsUtils.setLinphoneProtype; getLinphoneProtype returns the TCP value
     * when nothing is stored.
     */
    public static final String LINPHONE_TYPE_TCP = "0";
    public static final String LINPHONE_TYPE_UDP = "1";

    public static final String INCALLACTIVITY_ACTION_NAME = "com.torsano.oeshop.component.talkback.inCallActivity";
    public static final String PREMISSIONACTIVITY_ACTION_NAME = "com.torsano.oeshop.component.talkback.premissionActivity";

    // 用户类型
    public static final String TID_ANDROID = "1";
    // 上传图片
    public static final String ACTION_UPLOAD_IMAGE = "com.torsano.oeshop.action.talkback.UPLOAD_IMAGE";
}
