/*
 * Process-wide singleton that holds the current incoming-call notice and its ringtone so they can
 * be stopped together, and remembers the six most recent call ids so repeated call pushes can be
 * dropped. isNewCall is synchronized; the notice and ringtone setters and the stop methods are
 * not.
 */
package com.talleno.call.helper;

import com.talleno.call.views.CallNotifyBuilder;

import java.util.LinkedList;

public class NoticeManager {

    private static NoticeManager sNoticeManager;

    public static synchronized NoticeManager getNoticeManager(){
        if (sNoticeManager == null){
            sNoticeManager = new NoticeManager();
        }
        return sNoticeManager;
    }

    private LinkedList<String> sCallQueue = new LinkedList<>();

    private CallNotifyBuilder.CallNotify mCurCallNotify = null;
    private SystemRingtone mSystemRingtone;

    public boolean isIdle(){
        // Idle when no notice is set or the set notice has been released, so setNotice(null, ...)
        // leaves the manager idle.
        return mCurCallNotify == null || mCurCallNotify.isRelease();
    }

    public void setNotice(CallNotifyBuilder.CallNotify notice, SystemRingtone ringtone){
        mCurCallNotify = notice;
        mSystemRingtone = ringtone;
    }

    public void stopRingtone(){
        if (mSystemRingtone != null){
            mSystemRingtone.stopRingTone();
        }
    }

    public void stopNotice(){
        stopRingtone();
        if (mCurCallNotify != null){
            mCurCallNotify.release();
        }
    }

    public synchronized boolean isNewCall(String callId){
        // Linear scan; an id already seen returns false and its position is not changed. A null
        // callId throws here.
        for (int i = 0; i < sCallQueue.size(); i++) {
            if (callId.equals(sCallQueue.get(i))){
                return false;
            }
        }
        // New ids go to the front and the one at index 6 is dropped, e.g. after ids A to G arrive
        // the list holds G to B.
        sCallQueue.add(0, callId);
        if (sCallQueue.size() > 6){
            sCallQueue.remove(6);
        }
        return true;
    }
}
