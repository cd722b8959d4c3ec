/*
 * Supplies Apache MINA's keep-alive filter with fixed heartbeat strings from PushConst and
 * recognizes incoming heartbeats by equality with those strings. The PushProxy reference is stored
 * but not used by these methods.
 */
package com.talleno.pushlib.core;

import com.talleno.pushlib.PushConst;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * <b>功能描述</b> : 心跳包消息回调构造
 *
 */
public class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {

    PushProxy mPushInterface;

    public KeepAliveMessageFactoryImpl(PushProxy pushInterface) {
        this.mPushInterface = pushInterface;
    }

    /**
     * 判断是否是心跳包
     *
     * @param session
     * @param paramObject
     * @return
     */
    public boolean isRequest(IoSession session, Object paramObject) {
        // paramObject must be non-null; equality with the string means only a String of the same
        // text matches.
        return paramObject.equals(PushConst.HEARTBEAT_REQUEST);
    }

    /**
     * 判断是否是心跳包回复消息
     *
     * @param iosession
     * @param paramObject
     * @return
     */
    public boolean isResponse(IoSession iosession, Object paramObject) {
        // The heart time is recorded on every check, before and regardless of the match, so any
        // message tested here updates it.
        PushUtils.recordHeartTime();
        return paramObject.equals(PushConst.HEARTBEAT_RESPONSE);
    }

    /**
     * 构造心跳请求包
     *
     * @param iosession
     * @return
     */
    public Object getRequest(IoSession iosession) {

        return PushConst.HEARTBEAT_REQUEST;
    }

    /**
     * 构造心跳响应包
     *
     * @param iosession
     * @param object
     * @return
     */
    public Object getResponse(IoSession iosession, Object object) {
        return PushConst.HEARTBEAT_RESPONSE;
    }


}
