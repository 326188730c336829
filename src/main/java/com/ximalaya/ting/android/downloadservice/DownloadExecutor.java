/*
 * Runs download jobs on a thread pool whose threads are all named download-track, and reports
 * whether each submission was accepted.
 */
package com.ximalaya.ting.android.downloadservice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class DownloadExecutor {

	ThreadPoolExecutor threadPool;

	public DownloadExecutor(BlockingQueue<Runnable> queue) {
		super();
		// Extra threads beyond the single core thread start only when the caller's queue refuses
		// an item, up to ten; idle extras end after one second, and AbortPolicy makes rejection
		// throw.
		threadPool = new ThreadPoolExecutor(1, 10, 1, TimeUnit.SECONDS, queue,
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						return new Thread(r, "download-track");
					}
				}, new ThreadPoolExecutor.AbortPolicy());
	}

	/**
	 * Returns false instead of letting the rejection propagate.
	 */
	public final synchronized boolean submit(Runnable runner) {
		try {
			threadPool.execute(runner);
		} catch (RejectedExecutionException e) {
			// 提交失败
			return false;
		}
		return true;
	}

}
