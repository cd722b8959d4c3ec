package com.torsano.config.model;

/**
 * Key and value tables for URL configuration. HOST and MODULE_PATH are key suffixes; UrlConfig
 * prefixes them with the host environment, so each environment keeps its own overrides. MAP values
 * are the bizType strings matched in ConfigManager.updateConfig; they must stay compile-time
 * constants for the switch, and renaming one stops matching incoming config.
 */
public interface Const {
    //本地存储的Host key值
    interface HOST {
        //app Host地址
        String APP = "app_host";

        //app report Host地址
        String APP_REPORT = "app_report_host";

        //app mapi Host地址
        String APP_MAPI = "app_mapi_host";

        //物业Host地址
        String PROPERTY = "property_host";

        //智家Host地址
        String DHOME = "dhome_host";

        //天气Host地址
        String WEATHER = "weather_host";

        //ip_info接口地址
        String IP_INFO = "ip_info_host";

        //talkback voip接口地址
        String TALKBACK_VOIP = "talkback_voip_host";

        //talkback p2p接口地址
        String TALKBACK_P2P = "talkback_p2p_host";

        //数据统计地址
        String STATISTIC = "statistic_host";

        //门禁统计地址
        String DOOR_STATISTIC = "door_statistic_host";

        //缴费地址
        String PAY_FOR_CLIENT = "pay_for_client_host";

        //可视对讲转电话接口
        String TALKBACK_PHONE = "talkback_phone_host";

        //人脸识别地址
        String FACE_RECOGNITION = "face_recognition_host";

        //欧瑞博
        String ORVIBO = "orvibo_host";
    }

    /**
     * MODULE_PATH_VAL holds the default service names used when no override is stored. IP_INNO
     * shares its default with APP_API. The talkback entries are empty, and HOST.DOOR_STATISTIC and
     * HOST.PAY_FOR_CLIENT have no MAP entry of the same name; they are written through
     * APP_OPEN_DOOR and APP_PAYMENT.
     */
    interface MODULE_PATH {
        //app 地址
        String APP_API = "app_api_module_path";

        //app report  地址
        String APP_REPORT = "app_report_module_path";

        //app map  地址
        String APP_MAPI = "app_mapi_module_path";

        //app 开门 地址
        String APP_OPEN_DOOR = "app_open_door_module_path";

        //app 缴费 地址
        String APP_PAYMENT = "app_payment_module_path";

        //物业 地址
        String PROPERTY = "property_module_path";

        //智家 地址
        String DHOME = "dhome_module_path";

        //天气 地址
        String WEATHER = "weather_module_path";

        //talkback voip 地址
        String TALKBACK_VOIP = "talkback_voip_module_path";

        //talkback p2p 地址
        String TALKBACK_P2P = "talkback_p2p_module_path";

        //数据统计地址
        String STATISTIC = "statistic_module_path";

        //ip_inno 地址
        String IP_INNO = "ip_inno_module_path";

        //可视对讲转电话接口
        String TALKBACK_PHONE = "talkback_phone_module_path";

        //人脸识别地址
        String FACE_RECOGNITION = "face_recognition_module_path";

        //欧瑞博
        String ORVIBO = "orvibo_module_path";
    }

    /**
     * ms对应的key值
     */
    interface MAP {
        //app接口
        String APP_API = "SERVICE_NAME_APP_API";

        //app MAPI接口
        String APP_MAPI = "SERVICE_NAME_MAPI";

        //app 缴费接口
        String APP_PAYMENT = "SERVICE_NAME_APP_PAYMENT";

        //app 开门接口
        String APP_OPEN_DOOR = "SERVICE_NAME_APP_OPEN_DOOR";

        //数据上报接口
        String APP_REPORT = "SERVICE_NAME_APP_REPORT";

        //物业接口
        String PROPERTY = "SERVICE_NAME_SWITCH_API";

        //智家接口
        String DHOME = "SERVICE_NAME_DHOME";

        //天气接口
        String WEATHER = "SERVICE_NAME_WEATHER";

        //ip_info接口
        String IP_INNO = "SERVICE_NAME_IP_INNO";

        //talkback voip接口
        String TALKBACK_VOIP = "SERVICE_NAME_TALKBACK_VOIP";

        //talkback p2p接口
        String TALKBACK_P2P = "SERVICE_NAME_TALKBACK_P2P";

        //数据统计接口
        String STATISTIC = "SERVICE_NAME_BIGDATA_LOG";

        //可视对讲转电话接口
        String TALKBACK_PHONE = "SERVICE_NAME_TALKBACK_PHONE";

        //人脸识别接口
        String FACE_RECOGNITION = "SERVICE_NAME_FACE_RECOGNITION";

        //欧瑞博
        String ORVIBO = "SERVICE_NAME_ORVIBO";
    }

    /**
     * ms对应的value值
     */
    interface MODULE_PATH_VAL {
        //app接口
        String APP_API = "yihao01-app-api";

        //app 上报接口
        String APP_REPORT = "yihao01-data-report";

        //mapi
        String APP_MAPI = "mapi";

        //app 缴费接口
        String APP_PAYMENT = "yihao01-park-payment";

        //app 开门接口
        String APP_OPEN_DOOR = "yihao01-opendoor";

        //物业接口
        String PROPERTY = "yihao01-switch-api";

        //智家接口
        String DHOME = "dhome";

        //天气接口
        String WEATHER = "onebox";

        //ip_info接口
        String IP_INNO = "yihao01-app-api";

        //talkback voip接口
        String TALKBACK_VOIP = "";

        //talkback p2p接口
        String TALKBACK_P2P = "";

        //数据统计接口
        String STATISTIC = "yihao01-datastream-collector";

        //talkback_phone模块
        String TALKBACK_PHONE = "";

        //人脸识别
        String FACE_RECOGNITION = "yihao01-face-recognize";

        //欧瑞博
        String ORVIBO = "api";
    }
}
