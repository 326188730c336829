/*
 * Downloads paid tracks. prepareTrack first drops local progress that does not fit a paid
 * download. isAllowedToDownload then requests a paid URL and checks authorization, copying size
 * and quality fields onto the track. getSavePath names the file from that URL, and saveStream
 * appends to it, encrypting the first block when the download starts from zero.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import android.text.TextUtils;

import com.ximalaya.ting.android.downloadservice.DownloadUtils;
import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.player.MediadataCrytoUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;

public class ChargeDownloadTask extends AbstractDownloadProvider{
	
	public ChargeDownloadTask(IDownloadTaskManager taskManager,
			BaseDownloadTask downloadTask) {
		super(taskManager, downloadTask);
	}

	@Override
	public final void handleError(Throwable e) {
		AppMethodBeat.i(40348);
		if(ServiceManager.getInstance().getService(LoginStatusService.class) != null){
			StringBuilder stringBuilder = new StringBuilder("method:charge:handleException:");
			stringBuilder.append(e.toString());
		}
		super.handleError(e);
		AppMethodBeat.o(40348);
	}
	
	@Override
	protected final boolean isAllowedToDownload() {
		AppMethodBeat.i(40349);
		boolean allowed = false;
		HashMap<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("track_id", String.valueOf(track.getDataId()));
		// 获取付费下载地址
		try {
			track.setDownloadUrl(CommonRequestM.getChargeDownloadUrl(resultMap, track));
			allowed = track.isAuthorized();
			// An unauthorized track returns false without markFailed, unlike the exception
			// branches below.
			if(!allowed){
				LogUtil.showMessage("没有权限下载");
				AppMethodBeat.o(40349);
				return false;
			}
			
		}catch (Exception e) {
			// Only codes -1, 726 and 998, and any exception that is not a XimalayaException,
			// report a custom error and mark the task failed. Other XimalayaException codes just
			// return false.
			if(e instanceof XimalayaException){
				XimalayaException xe = (XimalayaException)e;
				if(xe.getErrorCode() == -1){
					LogUtil.showMessage("服务端异常");
					stats.reportCustomError("exceptionStr="+xe.getErrorMessage()+"trackStr="+track.toString(),"cdn_unknown_exception");
					markFailed();
				}else if(xe.getErrorCode() == 726){
					LogUtil.showMessage("请购买该声音");
					stats.reportCustomError("exceptionStr="+xe.getErrorMessage()+"trackStr="+track.toString(),"cdn_unknown_exception");
					markFailed();
				}else if(xe.getErrorCode() == 998){
					LogUtil.showMessage(xe.getErrorMessage());
					stats.reportCustomError("exceptionStr="+xe.getErrorMessage()+"trackStr="+track.toString(),"cdn_unknown_exception");
					markFailed();
				}
			}else{
				stats.reportCustomError("exceptionStr="+e.getMessage()+"trackStr="+track.toString(),"cdn_unknown_exception");
				markFailed();
			}
			AppMethodBeat.o(40349);
			return false;
		}
		try{
			// totalSize is compared with the response size at the end of saveStream. If
			// totalLength is absent, totalSize is left unchanged.
			if(resultMap.containsKey("totalLength")) {
				totalSize = Long.parseLong(resultMap.get("totalLength"));
			}
			if(resultMap.containsKey("highestQualityLevel")) {
				int highestQualityLevel = Integer.parseInt(
						resultMap.get("highestQualityLevel"));
				track.setHighestQualityLevel(highestQualityLevel);
				// downloadQualityLevel is read only when highestQualityLevel exists, and
				// authorizedType only when both exist. A missing level returns false without
				// marking failure.
				if(resultMap.containsKey("downloadQualityLevel")) {
					int downloadQualityLevel = Integer.parseInt(
							resultMap.get("downloadQualityLevel"));
					track.setDownloadQualityLevel(downloadQualityLevel);
					if(resultMap.containsKey("authorizedType")) {
						int authorizedType = Integer.parseInt(
								resultMap.get("authorizedType"));
						track.setAuthorizedType(authorizedType);
					}
				}else {
					LogUtil.logError("获取付费下载地址出错：downloadQualityLevel");
					AppMethodBeat.o(40349);
					return false;
				}
			}else {
				LogUtil.logError("获取付费下载地址出错：highestQualityLevel");
				AppMethodBeat.o(40349);
				return false;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
        
        // The final verdict rests on the URL: an empty one is reported and marked failed, and any
        // other value allows the download.
        if(TextUtils.isEmpty(track.getDownloadUrl())){
			LogUtil.showMessage("获取付费地址错误");
			stats.reportCustomError("exceptionStr=获取付费地址错误"+"trackStr="+track.toString(),"cdn_unknown_exception");
			markFailed();
			allowed = false;
        }else{
        	allowed = true;
        }
		AppMethodBeat.o(40349);
		return allowed;
	}
	
	@Override
	protected final void prepareTrack(Track track) {
		AppMethodBeat.i(40350);
		// 清除不符合的旧下载记录
		boolean trackDirty = false;
		if (!TextUtils.isEmpty(track.getDownloadedSaveFilePath()) && track.getDownloadedSaveFilePath().endsWith(".xm")){
			trackDirty = true;
		}else if(track.getChargeFileSize() >0){
			trackDirty = true;
		}else if (!TextUtils.isEmpty(track.getDownloadUrl()) && !track.getDownloadUrl().contains("buy_key")){
			trackDirty = true;
		}
		if (trackDirty) {
			DownloadUtils.deleteTrackFile(track);
			track.setDownloadedSaveFilePath("");
			track.setDownloadedSize(0);
			DownloadUtils.saveTrackRecord(track);
		}
		AppMethodBeat.o(40350);
	}
	
	@Override
	public final String getSavePath() {
		AppMethodBeat.i(40351);
		if (TextUtils.isEmpty(track.getDownloadUrl())) {
			AppMethodBeat.o(40351);
			return null;
		}
		String md5 = DownloadUtils.md5(track.getDownloadUrl());
		StringBuffer nameBuf = new StringBuffer(md5);
		nameBuf.append(".x2m");
		String path = "";
		if(TextUtils.isEmpty(cdnHost)){
			path = DownloadUtils.getDownloadDir(context, nameBuf.toString());
		}else{
			path = cdnHost+ File.separator + nameBuf.toString();
		}
		AppMethodBeat.o(40351);
		return path;
	}

	@Override
	protected final void saveStream(BufferedInputStream bufferedinputstream) throws Exception, Throwable {
		AppMethodBeat.i(40352);
		// Seeking to the current length makes every write an append, so a partial file from an
		// earlier attempt is continued, not overwritten.
		outputFile = new RandomAccessFile(track.getDownloadedSaveFilePath(), "rwd");
		outputFile.seek(outputFile.length());
		
		int readBytes = 0;
		long localReadBytes = 0;
		boolean needReset = false;
		byte buffer[] = new byte[bufferSize];
		// Zero means the file starts here. The first ENCRYPT_DATA_LENGTH bytes are gathered in a
		// loop because a single read may return fewer bytes than asked.
		if (track.getDownloadedSize() == 0) {
			// 首段数据加密后写入
			byte encryptData[] = new byte[MediadataCrytoUtil.ENCRYPT_DATA_LENGTH];
			int read = 0;
			while(read < MediadataCrytoUtil.ENCRYPT_DATA_LENGTH) {
				int result = bufferedinputstream.read(encryptData, read, encryptData.length - read);
				if(result == -1) {
					break;
				}
				read += result;
			}
			// If the stream ends early, the short block is written unencrypted and needReset skips
			// the main loop.
			if(read != MediadataCrytoUtil.ENCRYPT_DATA_LENGTH) {
				needReset = true;
			}else {
				encryptData = MediadataCrytoUtil.getInstance().encryptData(encryptData);
			}
			outputFile.write(encryptData, 0, read);
			readBytes += read;
			track.setDownloadedSize(readBytes);
			taskManager.getDownloadService().dispatchDownloadEvent(
					1, downloadTask);
		}
		while(!needReset  &&  downloadTask.isRunning() ){
			int result = bufferedinputstream.read(buffer, 0, bufferSize);
			if(result == -1){
				break;
			}
			outputFile.write(buffer, 0, result);
			readBytes += result;
			localReadBytes += result;
			lastRetryTime = readBytes;
			track.setDownloadedSize(downloadedBytes + readBytes);
			// An event goes out about every 1% of the expected size, and per chunk from 98%.
			// Example: for 2,000,000 bytes, localReadBytes must reach 20,000, since 100 * 20,000
			// >= 2,000,000. The counter resets only when an event is sent, that is, while status
			// is 1.
			if (100L * localReadBytes >= track.getDownloadSize() || getPercentage() >= 98) {
				if (track.getDownloadStatus() == 1) {
					taskManager.getDownloadService().dispatchDownloadEvent(
							1, downloadTask);
					localReadBytes = 0;
				}
			}
		}
		updateSpeed(readBytes);
		if(totalSize != 0 && track.getDownloadSize() != totalSize){
			StringBuilder stringBuilder = new StringBuilder("[getDownloadedSize=");
			stringBuilder.append(track.getDownloadedSize());
			stringBuilder.append("]!=[getDownloadSizeFromRick=");
			stringBuilder.append(totalSize);
			stringBuilder.append("][responseSize=");
			stringBuilder.append(track.getDownloadSize());
			stringBuilder.append("]trackStr=");
			stringBuilder.append(track.toString());
		}
		AppMethodBeat.o(40352);
	}
}
