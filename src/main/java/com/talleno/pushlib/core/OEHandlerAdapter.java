/*
 * Handles frames on the MINA push session by parsing each one as JSON text. A frame with rId,
 * command and param is a push: it is decoded to PushMessage, broadcast on the configured action
 * and acknowledged with state 2. A frame with rId and code is a response whose listed pushes are
 * each acknowledged with state 2. Acknowledgements go out through PushProxy.sendRequest with code
 * 3 on the io scheduler. Open, close, idle and sent events do nothing; exceptions are only logged.
 */
package com.talleno.pushlib.core;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.talleno.pushlib.model.PushConfig;
import com.talleno.pushlib.model.PushMessage;
import com.talleno.pushlib.model.PushParams;
import com.talleno.pushlib.model.PushResponse;
import com.talleno.pushlib.model.StateParmas;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.json.JSONObject;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * <b>功能描述</b> : 消息接收缓存类
 *
 */
public class OEHandlerAdapter extends IoHandlerAdapter {
    private Gson mGson;
    private PushConfig mPushConfig = null;
    private PushProxy mPushProxy;

    private Context mContext;


    OEHandlerAdapter(PushProxy pushProxy, PushConfig pushConfig, Context context) {
        mGson = new Gson();
        this.mPushConfig = pushConfig;
        this.mPushProxy = pushProxy;
        // The context is used only to send the push broadcast.
        this.mContext = context;
    }

    @Override
    public void sessionOpened(IoSession iosession) throws Exception {
    }

    @Override
    public void sessionClosed(IoSession iosession) throws Exception {
    }

    @Override
    public void sessionIdle(IoSession iosession, IdleStatus idlestatus) throws Exception {
    }

    /**
     * 接收消息
     *
     * @param iosession
     * @param message
     * @throws Exception
     */
    @Override
    public void messageReceived(IoSession iosession, Object message) throws Exception {
        // Any parse or decode failure is caught here, so a bad frame is logged and the session
        // keeps running.
        try {
            log("receive >>> " + message.toString());
            // Non-JSON text throws and lands in the catch below.
            JSONObject json = new JSONObject(message.toString());
            // Push is tested first, so a frame that has rId, command, param and code counts as a
            // push; {"rId":1,"code":1} without command is a response.
            if (isMessage(json)) {  //接收到的是推送消息
                PushMessage pushReceiverMessage = mGson.fromJson(message.toString(), PushMessage.class);
                notifyMessageReceive(pushReceiverMessage.getParam());
                // The broadcast goes out before the acknowledgement, so receivers get the push
                // even if the ack fails.
                changeStateToServer(pushReceiverMessage.getParam(), 2);
            } else if (isResponse(json)) {
                log("message is response");
                PushResponse pushReceiverMessage = mGson.fromJson(message.toString(), PushResponse.class);
                // A response with no data or no push list acknowledges nothing.
                if (pushReceiverMessage.getData() != null && pushReceiverMessage.getData().getPushList() != null)
                    for (PushParams param : pushReceiverMessage.getData().getPushList()) {
                        changeStateToServer(param, 2);
                    }
            }
        } catch (Exception je) {
            je.printStackTrace();
            log("messageReceived get exception");
        }
    }

    /**
     * 发送广播
     *
     * @param messageReceiverParams
     */
    private void notifyMessageReceive(PushParams messageReceiverParams) {
        // The broadcast action comes from the config; receivers read the params from the
        // "pushData" extra.
        Intent mIntent = new Intent(mPushConfig.getMessageReceiverIntent());
        mIntent.putExtra("pushData", messageReceiverParams);
        mContext.sendBroadcast(mIntent);
    }

    /**
     * 消息状态
     *
     * @param messageReceiverParams
     * @param state
     */
    private void changeStateToServer(PushParams messageReceiverParams, int state) {

        try {
            StateParmas stateParams = new StateParmas();
            stateParams.setId(messageReceiverParams.getId());
            stateParams.setUid(mPushConfig.getDeviceId());
            stateParams.setTagsStr(messageReceiverParams.getTagsStr());
            stateParams.setState(state);
            // The time is chosen in order: readTime when state is 2, else executeTime, else the
            // current time; e.g. with readTime null and executeTime set, executeTime is sent.
            if (state == 2 && messageReceiverParams.getReadTime() != null) {
                stateParams.setTime(messageReceiverParams.getReadTime());
            } else if (messageReceiverParams.getExecuteTime() != null) {
                stateParams.setTime(messageReceiverParams.getExecuteTime());
            } else {
                stateParams.setTime(PushUtils.timeToString(System.currentTimeMillis()));
            }

            // subscribeOn(io) keeps the send off the MINA thread; the result is only logged and
            // errors are printed, with no retry.
            mPushProxy.sendRequest(3, stateParams).subscribeOn(Schedulers.io())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            log("message state changed " + aBoolean);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        } catch (Exception ex) {
            // Also covers a null params object, so a push without param is broadcast but never
            // acknowledged.
            ex.printStackTrace();
        }
    }

    @Override
    public void messageSent(IoSession iosession, Object message) throws Exception {

    }

    /**
     * 判断是否是推送消息
     *
     * @param json
     * @return
     */
    public static boolean isMessage(JSONObject json) {
        // Only key presence is checked; the values are not validated.
        if (json.has("rId") && json.has("command") && json.has("param")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否是推送消息响应
     *
     * @param json
     * @return
     */
    public static boolean isResponse(JSONObject json) {
        if (json.has("rId") && json.has("code")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打印控制
     *
     * @param log
     */
    public void log(String log) {
        PushUtils.log(log);
    }

    /**
     * 异常回调
     *
     * @param session
     * @param cause
     * @throws Exception
     */
    @Override
    public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
        // The session is not closed here; the error is only logged and printed.
        super.exceptionCaught(session, cause);
        log("exceptionCaught");
        cause.printStackTrace();
    }
}
