package com.talleno.pushlib;

/**
 * <b>功能描述</b> : 常量类
 *
 */
public class PushConst {
    /**
     * 成功
     */
    public static final int RESULT_SUCCESS = 1;
    /**
     * 内部错误
     */
    public static final int RESULT_INTER_ERROR = 5000;
    /**
     * 鉴权失败
     */
    public static final int RESULT_AUTH_FAILED = 5001;
    /**
     * 参数有误
     */
    public static final int RESULT_PARAM_FALSE = 5002;
    /**
     * 无命令
     */
    public static final int RESULT_WITHOUT_COMMAND = 5003;

    /**
     * 无权限
     */
    public static final int RESULT_NO_PERMISSION = 5004;

    /**
     * 数据已存在
     */
    public static final int RESULT_DATA_EXISTED = 5005;

    /**
     * 数据不存在
     */
    public static final int RESULT_DATA_NO_FOUND = 5006;

    /**
     * 心跳包
     */
    public static final String HEARTBEAT_REQUEST = "0x16";

    /**
     * 心跳包回复
     */
    public static final String HEARTBEAT_RESPONSE = "0x18";
}
