/*
 * Starts and stops a looping ringback sound from a bundled raw resource together with a repeating
 * vibration. playRingTone creates the player and the vibration only when each is not already
 * active, so repeated calls do not stack; stopRingTone releases both and clears them so a later
 * play starts again.
 */
package com.talleno.call.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import org.libsdl.app.R;

public class SystemRingtone {

    private Context mContext;
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;

    public SystemRingtone(Context context) {
        mContext = context;
    }

    private Uri getDefaultRingtoneUri(int type) {
        return RingtoneManager.getActualDefaultRingtoneUri(mContext, type);
    }

    public void playRingTone() {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer.create(mContext, R.raw.ringback);
            mMediaPlayer.setLooping(true);//循环播放
            mMediaPlayer.start();
        }
        if (mVibrator == null) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            // Durations in milliseconds; repeat index 1 loops back to the first 700 ms pulse, so
            // it vibrates until cancel is called.
            long[] pattern = {0, 700, 300, 700, 300};   // 停止 开启 停止 开启 停止
            mVibrator.vibrate(pattern, 1);
        }
    }

    public void stopRingTone() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // Cleared after release so the next playRingTone creates a new player.
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

}
