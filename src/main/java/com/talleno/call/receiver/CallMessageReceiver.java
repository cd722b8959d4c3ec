/*
 * Handles call pushes: flag 4045 announces an incoming call and 4046 a hang-up, and other flags do
 * nothing. An incoming call is reported to the talkback hangup callback when a call is already in
 * progress; otherwise, if its id is new, it opens the in-call activity, starts a looping ringtone
 * and marks the talkback API as calling. A hang-up is rebroadcast through BroadcastHelper as
 * ACTION_CALLING with TYPE_HANGUP and the parsed message. getReceiveOn returns the Android
 * main-thread scheduler.
 */
package com.talleno.call.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talleno.call.helper.NoticeManager;
import com.talleno.call.helper.SystemRingtone;
import com.talleno.call.models.MerchantCallMessage;
import com.talleno.call.views.CallNotifyBuilder;
import com.talleno.pushlib.provide.OEPushReceiver;
import com.talleno.talkback.api.TalkBackApi;
import com.torsano.lib.helper.BroadcastHelper;

import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;

public class CallMessageReceiver extends OEPushReceiver {

    public static final String ACTION_CALLING = "com.talleno.push.calling.local";
    public static final String EXTRA_TYPE = "calling";
    public static final String EXTRA_DATA = "data";
    public static final int TYPE_HANGUP = 1;
    CallNotifyBuilder.CallNotify mCallNotify;
    private Gson mGson = new Gson();
    public static CallNotifyBuilder.CallNotify callNotify;
    private static String mCurCallId = "";

    @Override
    public void onReceive(Context context, int flag, JsonObject content) {
        // Gson maps JSON keys onto matching field names; keys with no matching field are ignored
        // and fields with no key stay null.
        MerchantCallMessage merchantCallMessage = mGson.fromJson(content, MerchantCallMessage.class);
        // 来电
        if (flag == 4045) {
            Log.i("CallMessageReceiver"," flag 4045 content:" + content.toString() + " mIsCalling:" + TalkBackApi.mIsCalling);
            if (TalkBackApi.mIsCalling) {
                // While a call is in progress, a new incoming call is only reported through
                // getHangupCallBack and opens no panel.
                if (TalkBackApi.getInstance(context).getHangupCallBack() != null) {
                    TalkBackApi.getInstance(context).getHangupCallBack().notice(merchantCallMessage.getCallId(), 2, "video_calling");
                } else {
                    Log.i("CallMessageReceiver"," flag 4045 getNshcb is null");
                }
            } else {
                openCallPanel(context, merchantCallMessage);
            }
        }
        // 挂断
        if (flag == 4046) {
            Log.i("CallMessageReceiver"," flag 4046 content:" + content.toString());
            Intent hangupIntent = new Intent(ACTION_CALLING);
            hangupIntent.putExtra(EXTRA_TYPE, TYPE_HANGUP);
            hangupIntent.putExtra(EXTRA_DATA, merchantCallMessage);
            BroadcastHelper.sendBroadcast(context, hangupIntent, true);
        }
    }

    private static SystemRingtone systemRingtone = null;

    private void openCallPanel(Context context, MerchantCallMessage merchantCallMessage) {
        NoticeManager noticeManager = NoticeManager.getNoticeManager();
        // isNewCall also records the id, so a repeated push for the same call returns here without
        // ringing again.
        if (noticeManager.isNewCall(merchantCallMessage.getCallId())){
            Log.i("CallMessageReceiver", "openCallPanel mCurCallId:" + mCurCallId + " merchantCallMessage:" + merchantCallMessage.toString());
            // An id equal to mCurCallId is skipped as well, after being recorded as seen.
            if (mCurCallId.equals(merchantCallMessage.getCallId())) {
                return;
            }
        }else {
            return;
        }
        Intent soundIntent = new Intent("com.torsano.oeshop.action.DOOR_NOTIFY");
        soundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        soundIntent.setPackage(context.getPackageName());
        Intent callIntent = new Intent("com.talleno.shop.merchant.talkback.InCallActivity");
        // Explicit component, and setPackage limits it to this app's package; the extras carry the
        // call's identifiers and display data.
        callIntent.setClassName("com.talleno.shop.merchant","com.talleno.shop.merchant.talkback.InCallActivity");
        callIntent.putExtra("callId", merchantCallMessage.getCallId());
        callIntent.putExtra("registAccount", merchantCallMessage.getAco());
        callIntent.putExtra("callAccount", merchantCallMessage.getVideoId());
        callIntent.putExtra("sipInfo", merchantCallMessage.getSipInfo());
        callIntent.putExtra("sourceLogo", merchantCallMessage.getSourceLogo());
        callIntent.putExtra("sourceName", merchantCallMessage.getSourceName());
        callIntent.setPackage(context.getPackageName());
        // Needed to start an activity from a context that is not an activity.
        callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Kept static so getSystemRingtone can return it to other code.
        systemRingtone = new SystemRingtone(context);
        systemRingtone.playRingTone();
        // Registered with no notice, so NoticeManager.stopRingtone and stopNotice stop this same
        // sound.
        noticeManager.setNotice(null,systemRingtone);
        context.startActivity(callIntent);
        // Set after the activity starts; while true, later incoming calls go to the hangup
        // callback instead of opening a panel.
        TalkBackApi.mIsCalling = true;
    }

    private void notifyReceiveMsg() {

    }

    /**
     * Ringtone of the last panel opened, or null before any.
     */
    public static SystemRingtone getSystemRingtone() {
        return systemRingtone;
    }

    @Override
    public Scheduler getReceiveOn() {
        return AndroidSchedulers.mainThread();
    }
}
