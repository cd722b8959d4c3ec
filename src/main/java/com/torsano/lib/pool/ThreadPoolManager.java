/*
 * Process-wide singleton around a cached thread pool: start() hands each task to it, and threads
 * are made on demand, reused when idle, named "torsano-pool" and marked daemon, so they never keep
 * the process alive on their own.
 */
package com.torsano.lib.pool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One shared pool for background work.
 */
public class ThreadPoolManager {

	private static final ThreadPoolManager sInstance = new ThreadPoolManager();

	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "torsano-pool");
			t.setDaemon(true);
			return t;
		}
	});

	public static ThreadPoolManager getInstance() {
		return sInstance;
	}

	public void start(Runnable task) {
		mExecutor.execute(task);
	}
}
