/*
 * Downloads free tracks with no authorization step and no track cleanup: isAllowedToDownload
 * always allows the download and prepareTrack does nothing. The file is named from an MD5 of the
 * download URL, and the stream is appended to it unchanged while progress is shared with the track
 * and the task manager.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.DownloadUtils;
import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;

public class FreeDownloadTask extends AbstractDownloadProvider {
	public int downloadedChunks = 0;
	public String cacheKey = "";
	public int retryCount = 0;
	
	
	public FreeDownloadTask(IDownloadTaskManager taskManager,
			BaseDownloadTask downloadTask) {
		super(taskManager, downloadTask);
	}

	@Override
	protected final void resetState() {
		AppMethodBeat.i(40503);
		super.resetState();
		downloadedChunks = 0;
		cacheKey = "";
		retryCount = 0;
		AppMethodBeat.o(40503);
	}

	@Override
	protected final boolean isAllowedToDownload() {
		return true;
	}
	
	@Override
	protected final void prepareTrack(Track track) {
	}

	@Override
	public final String getSavePath() {
		AppMethodBeat.i(40504);
		if (TextUtils.isEmpty(track.getDownloadUrl())) {
			AppMethodBeat.o(40504);
			return null;
		}
		String md5 = DownloadUtils.md5(track.getDownloadUrl());
		String path = "";
		if(TextUtils.isEmpty(cdnHost)){
			path = DownloadUtils.getDownloadDir(context, md5);
		}else{
			path = cdnHost+ File.separator + md5;
		}
		AppMethodBeat.o(40504);
		return path;
	}

	@Override
	public final void handleError(Throwable e) {
		AppMethodBeat.i(40505);
		StringBuilder stringBuilder = new StringBuilder("method:free:handleException:");
		stringBuilder.append(e.toString());
		super.handleError(e);
		AppMethodBeat.o(40505);
	}
	
	@Override
	protected final void saveStream(BufferedInputStream bufferedinputstream) throws Exception, Throwable {
		AppMethodBeat.i(40506);
		outputFile = new RandomAccessFile(track.getDownloadedSaveFilePath(), "rwd");
		// Seeking to the current length appends after bytes already on disk, continuing a partial
		// file.
		outputFile.seek(outputFile.length());
		
		int readBytes = 0;
		long localReadBytes  = 0;
		byte buffer[] = new byte[bufferSize];
		while(downloadTask.isRunning()){
			int result = bufferedinputstream.read(buffer, 0, bufferSize);
			if(result == -1){
				break;
			}
			
			outputFile.write(buffer, 0, result);
			
			readBytes += result;
			localReadBytes += result;
			lastRetryTime = readBytes;
			track.setDownloadedSize(downloadedBytes + readBytes);
			
			// Progress events go out about every 1% of the expected size, or after each chunk from
			// 98% on, and only while the download status is 1.
			if (100L * localReadBytes >= track.getDownloadSize() || getPercentage() >= 98) {
                if (track.getDownloadStatus() == 1) {
                    taskManager.getDownloadService().dispatchDownloadEvent(
                            1, downloadTask);
                    localReadBytes = 0;
                }
            }
		}
		updateSpeed(readBytes);
		AppMethodBeat.o(40506);
	}
}
