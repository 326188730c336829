/*
 * Adapts a Track to the download task contract by delegating status, sizes, paths, URL and start
 * time to the track. Running is delegated to an IDownloadProvider that the factory builds from the
 * manager and this task. Only the running flag, uid and save path are stored on the task itself.
 * Cleanup removes the saved file, then either resets or deletes the track's database row.
 */
package com.ximalaya.ting.android.downloadservice;

import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvideFactory;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvider;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.downloadservice.database.TrackDbUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;

public class DownloadTask implements BaseDownloadTask {

	private Track track;
	private long uid;

	public String saveFilePath;
	private boolean running = false;

	private IDownloadProvider downloadProvider;

	public DownloadTask(IDownloadTaskManager downloadService, Track track,
			IDownloadProvideFactory factory) {
		this.track = track;
		// The factory receives this task before the constructor returns, so uid is still 0 and the
		// save path is null at that point.
		downloadProvider = factory.createDownloadProvide(downloadService, this);
	}

	@Override
	public Track getTrack() {
		return track;
	}

	/**
	 * 获取下载的提供者
	 */
	@Override
	public IDownloadProvider getDownloadProvider() {
		return downloadProvider;
	}

	/**
	 * 设置下载的提供者
	 */
	@Override
	public void setDownloadProvider(IDownloadProvider downloadProvider) {
		// A null argument is ignored, so the current provider stays in place.
		if (downloadProvider != null) {
			this.downloadProvider = downloadProvider;
		}
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setRunning(boolean running) {
		this.running = running;
	}

	@Override
	public void setSaveFilePath(String path) {
		saveFilePath = path;
	}

	@Override
	public String getSaveFilePath() {
		return saveFilePath;
	}

	@Override
	public void setDownloadStatus(int status) {
		if (track != null)
			track.setDownloadStatus(status);
	}

	@Override
	public int getDownloadStatus() {
		// A task without a track reports -2.
		return track != null ? track.getDownloadStatus()
				: -2;
	}

	@Override
	public void setUid(long uid) {
		this.uid = uid;
	}

	@Override
	public long getUid() {
		return uid;
	}

	@Override
	public void run() {
		String name = "download track ";
		if (track != null)
			name = name + track.getTrackTitle();
		// Renames the pool thread for the length of this run, so a thread dump shows the track
		// title.
		Thread.currentThread().setName(name);
		if (downloadProvider != null) {
			downloadProvider.run();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses only the track, which stays consistent with equals: tasks that are equal
		// also have equal tracks.
		result = prime * result + ((track == null) ? 0 : track.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof DownloadTask)) {
			return false;
		} else if (this == obj) {
			return true;
		}
		final DownloadTask other = (DownloadTask) obj;
		// Tasks whose getDownloadFileType values differ are unequal even when they share a track.
		if (other.getDownloadFileType() != getDownloadFileType())
			return false;
		if (getTrack() == null) {
			if (other.getTrack() != null)
				return false;
		} else if (!track.equals(other.track))
			return false;
		return true;
	}

	@Override
	public int getDownloadFileType() {
		// This task type always reports file type 1.
		return 1;
	}

	@Override
	public String getDownloadedFileSavePath() {
		return track.getDownloadedSaveFilePath();
	}

	@Override
	public void setDownlodedFileSavePath(String path) {
		track.setDownloadedSaveFilePath(path);
	}

	@Override
	public boolean updateDatabaseRecord() {
		int result = TrackDbUtils.updateTrack(track);
		return result > 0;
	}

	@Override
	public boolean deleteDatabaseRecordAndFile() {
		boolean deleteResult = true;
		// The file step only runs when a saved path exists; with no path, deleteResult stays true
		// and cleanup goes straight to the database step.
		if (!TextUtils.isEmpty(getDownloadedFileSavePath())) {
			if (!TextUtils.isEmpty(getDownloadedFileSavePath())) {
				File deleteFile = new File(getDownloadedFileSavePath());
				// A missing file counts as already deleted.
				if (!deleteFile.exists()) {
					deleteResult = true;
				} else {
					// A path that points to a directory fails the delete instead of removing it.
					deleteResult = deleteFile.isFile() ? deleteFile.delete()
							: false;
				}
			} else {
				deleteResult = false;
			}
		}
		// If the file could not be removed, the database is left untouched.
		if (!deleteResult) {
			return false;
		}

		// When the video status is not -2, the row is kept and only the audio download fields are
		// reset, and true is returned whatever the update count; otherwise the row is deleted and
		// success needs at least one deleted row.
		if (track.getVideoDownloadStatus() != -2) {
			track.setDownloadStatus(-2);
			track.setDownloadedSaveFilePath(null);
			track.setDownloadedSize(0L);
			TrackDbUtils.updateTrack(track);
			return true;
		} else {
			return TrackDbUtils.deleteTrack(getTrack()) > 0;
		}
	}

	@Override
	public long getDownloadedSize() {
		return track.getDownloadedSize();
	}

	@Override
	public long getDownloadTotalSize() {
		return track.getDownloadSize();
	}

	@Override
	public void setDownloadedSize(long downloadedSize) {
		track.setDownloadedSize(downloadedSize);
	}

	@Override
	public void setDownloadTotalSize(long totalSize) {
		track.setDownloadSizeForDownload(totalSize);
	}

	@Override
	public float getDownloadPercentage() {
		float per = 0.0f;
		// For paid tracks split into blocks, progress is block based: blockIndex 3 of blockNum 12
		// gives 0.25.
		if (!track.isFree() && track.getBlockNum() > 0) {
			per = (float) track.getBlockIndex() / track.getBlockNum();
		}
		// If that yields nothing, it falls back to bytes: 512 downloaded of 2048 gives 0.25; a
		// zero total size leaves the result at 0.
		if (per <= 0 && track.getDownloadSize() > 0) {
			per = (float) track.getDownloadedSize() / track.getDownloadSize();
		}
		return per;
	}

	@Override
	public String getStartTime() {
		return track.getStartTime();
	}

	@Override
	public void setStartTime(String startTime) {
		track.setStartTime(startTime);
	}

	@Override
	public void setAutoPaused(boolean autoPaused) {
		track.setAutoPaused(autoPaused);
	}

	@Override
	public String getTaskTitle() {
		return track.getTrackTitle();
	}

	@Override
	public String getDownloadUrl() {
		return track.getDownloadUrl();
	}

	@Override
	public void setDownloadUrl(String url) {
		track.setDownloadUrl(url);
	}

}
