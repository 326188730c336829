/*
 * Sends download callbacks through an Android Handler: the executor posts each runnable to the
 * handler's thread. Two inner runnable types then map an int event type to one callback method,
 * the first passing a Track and the second a BaseDownloadTask. Because both are inner classes,
 * they can only be created through an ExecutorDelivery instance.
 */
package com.ximalaya.ting.android.downloadservice;

import android.os.Handler;

import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadCallback;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskCallback;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.concurrent.Executor;

public final class ExecutorDelivery {
	public final Executor executor;

	public ExecutorDelivery(final Handler handler) {
		executor = new Executor() {
			@Override
			public void execute(Runnable command) {
				// Only posts the command, so it runs later on the thread of the handler's looper,
				// not on the caller's thread.
				handler.post(command);
			}
		};
	}

	public class SwitchToMainThreadRunnable implements Runnable {
		private IDownloadCallback callback;
		private Track track;
		private int type;

		public SwitchToMainThreadRunnable(IDownloadCallback callback,
				Track track, int type) {
			this.callback = callback;
			this.track = track;
			this.type = type;
		}

		@Override
		public void run() {
			// A null callback makes the runnable a no-op.
			if (callback == null)
				return;
			// Types 4, 7, 1, 6, 3 and 5 call onComplete, onError, onDownloadProgress, onCancel,
			// onStartNewTask and onUpdateTrack with the track; type 8 calls onDelete with no
			// argument, and any other type does nothing.
			switch (type) {
			case 4:
				callback.onComplete(track);
				break;
			case 7:
				callback.onError(track);
				break;
			case 1:
				 callback.onDownloadProgress(track);
				break;
			case 6:
				callback.onCancel(track);
				break;
			case 3:
				callback.onStartNewTask(track);
				break;
			case 5:
				callback.onUpdateTrack(track);
				break;
			case 8:
				callback.onDelete();
				break;
			}
		}
	}

	public class DownloadTaskCallbackRunnable implements Runnable {
		private IDownloadTaskCallback callback;
		private BaseDownloadTask task;
		private int type;

		public DownloadTaskCallbackRunnable(IDownloadTaskCallback callback,
				BaseDownloadTask task, int type) {
			this.callback = callback;
			this.task = task;
			this.type = type;
		}

		@Override
		public void run() {
			if (callback == null)
				return;
			// Uses the same type-to-method mapping as the track runnable, but passes the task.
			switch (type) {
			case 4:
				callback.onComplete(task);
				break;
			case 7:
				callback.onError(task);
				break;
			case 1:
				 callback.onDownloadProgress(task);
				break;
			case 6:
				callback.onCancel(task);
				break;
			case 3:
				callback.onStartNewTask(task);
				break;
			case 5:
				callback.onUpdateTrack(task);
				break;
			case 8:
				callback.onDelete();
				break;
			}
		}
	}

}
