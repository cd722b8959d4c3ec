/*
 * Plays audio resources one after another. Each request creates a player, adds it to a queue
 * guarded by a lock and tries to start playback. A running flag lets only one player run at a
 * time. When that player completes or fails, its listener releases it, clears the flag and starts
 * the next queued player, so the queue drains through a chain of callbacks.
 */
package com.torsano.lib.helper;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.LinkedList;
import java.util.List;

public class SingleAudioPlayer {
	private List<MediaPlayer> mTaskList = new LinkedList<MediaPlayer>();
	private Object mLock = new Object();
	private boolean mIsRunning = false;
	private Context mContext = null;

	public SingleAudioPlayer(Context context) {
		mContext = context;
	}

	/**
	 * A call made while a player is running does nothing. The newly queued player waits until the
	 * completion or error callback of the current player calls this method again.
	 */
	private synchronized void executeTask() {

		if (!isRunning()) {
			setIsRunning(true);
			final MediaPlayer mediaPlayer = nextTask();
			if (mediaPlayer == null) {

				setIsRunning(false);
				return;
			}

			if (mediaPlayer.isPlaying()) {
				mediaPlayer.reset();
			}

			mediaPlayer.start();

			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {

					mediaPlayer.release();

					setIsRunning(false);
					executeTask();
				}
			});

			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int arg1, int arg2) {

					mediaPlayer.release();

					setIsRunning(false);
					executeTask();

					return false;
				}
			});
		}
	}

	private boolean isRunning() {
		synchronized (mLock) {
			return mIsRunning;
		}
	}

	private void setIsRunning(boolean isRunning) {
		synchronized (mLock) {
			mIsRunning = isRunning;
		}
	}

	public void playAudio(int resourceId) {

		MediaPlayer md = MediaPlayer.create(mContext, resourceId);

		playAudio(md);

	}

	private void playAudio(MediaPlayer mediaPlayer) {
		synchronized (mLock) {
			mTaskList.add(mediaPlayer);
		}

		executeTask();
	}

	private MediaPlayer nextTask() {

		MediaPlayer mediaPlayer = null;
		synchronized (mLock) {
			if (mTaskList.size() > 0) {
				mediaPlayer = mTaskList.remove(0);
			}
		}

		return mediaPlayer;

	}

	/**
	 * Releases and drops only the players still waiting in the queue. The player that is playing
	 * is released by its own listeners.
	 */
	public void release() {
		for (MediaPlayer mediaPlayer : mTaskList) {
			mediaPlayer.release();
		}
		mTaskList.clear();
	}
}
