package com.torsano.lib.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-looper handler that holds its owner weakly, so a pending message neither keeps the owner
 * alive nor runs after it is gone.
 */
public abstract class SafeHandler<T> extends Handler {

	private final WeakReference<T> mObj;

	public SafeHandler(T obj) {
		super(Looper.getMainLooper());
		mObj = new WeakReference<T>(obj);
	}

	public T getObj() {
		return mObj.get();
	}

	@Override
	public void handleMessage(Message msg) {
		if (getObj() != null) {
			handlerMessageAction(msg);
		}
	}

	public abstract void handlerMessageAction(Message msg);
}
