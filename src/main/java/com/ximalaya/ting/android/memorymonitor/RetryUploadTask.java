/*
 * Idle task that scans destroyed components for leaks once the app is in the background and a GC
 * has been seen. It finishes at once if an activity is started or there is no sentinel or
 * destroyed ref. If the sentinel survives a forced GC, it asks to be retried. Otherwise it scans
 * destroyed refs against the sentinel's last-seen time and clears the sentinel, so the scan
 * happens once per sentinel.
 */
package com.ximalaya.ting.android.memorymonitor;

import com.ximalaya.ting.android.mm.idle.IdleTask;
import com.ximalaya.ting.android.mm.watcher.LeakWatcher;

final class RetryUploadTask implements IdleTask {

	final LeakMonitor monitor;

	RetryUploadTask(LeakMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public int getResult() {
		if (monitor.foregroundCount != 0) {
			return Result.DONE;
		}
		LeakWatcher watcher = LeakWatcher.getInstance();
		if (watcher.gcSentinel == null
				|| watcher.destroyedRefs == null
				|| watcher.destroyedRefs.isEmpty()) {
			return Result.DONE;
		}

		// The sentinel being collected shows a GC has happened since it was set; lastSeenTime
		// marks the latest time it was still seen alive.
		if (!watcher.gcSentinel.isCollected()) {
			watcher.gcSentinel.lastSeenTime = System.currentTimeMillis();
			LeakWatcher.gcAndFinalize();
			if (!watcher.gcSentinel.isCollected()) {
				watcher.gcSentinel.lastSeenTime = System.currentTimeMillis();
				return Result.RETRY;
			}
		}

		watcher.scanDestroyed(watcher.gcSentinel.lastSeenTime);
		watcher.gcSentinel = null;
		return Result.DONE;
	}
}
