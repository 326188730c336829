/*
 * Runs one download attempt for a track and keeps the task's status and store record in step with
 * it. run() follows a fixed order: reset per-run state, check the network, fetch download info,
 * save or refresh the track record, and possibly hand the task to the other provider class. It
 * then checks space and the save path, sends a ranged HTTP request that resumes from bytes already
 * on disk, and passes the response stream to the subclass's saveStream. Every outcome ends in
 * markFailed, pauseTask or completeTask, and each sets a task status, clears the manager's current
 * task and saves the track record. updateSpeed is the completion hook for subclasses, and stats
 * gathers CDN metrics for the whole run.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import android.content.Context;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsUtils;
import com.ximalaya.ting.android.downloadservice.DownloadUtils;
import com.ximalaya.ting.android.downloadservice.base.BaseDownloadTask;
import com.ximalaya.ting.android.downloadservice.base.IDownloadProvider;
import com.ximalaya.ting.android.downloadservice.base.IDownloadTaskManager;
import com.ximalaya.ting.android.downloadservice.database.TrackDbUtils;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;
import com.ximalaya.ting.android.opensdk.httputil.XDCSEventUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.player.cdn.CdnUtil;
import com.ximalaya.ting.android.xmutil.NetworkType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 下载基类
 *
 */
public abstract class AbstractDownloadProvider implements IDownloadProvider{
    /**
     * Set only by pauseTask and completeTask, and zeroed by resetState, so it stays 0 until a run
     * pauses or completes.
     */
    protected long endTime;
    protected Track track;
    protected long startTime;
    /**
     * Closed and nulled in run's finally block, so a later run never sees a stale handle.
     */
    protected RandomAccessFile outputFile;
    protected int bufferSize = 8192;
    protected BaseDownloadTask downloadTask;

    /**
     * Byte offset to resume from. It is the existing file's length, or 0 after a reset, and goes
     * into the RANGE header.
     */
    protected long downloadedBytes = 0;
    /**
     * Full file size from the response headers. It stays 0 when no usable header arrives, and that
     * makes the run fail.
     */
    protected long contentLength = 0;
    protected int responseCode = 0;
    public static int maxRetryCount = 10;
    protected long totalSize;
    public int attemptIndex = 0;
    /**
     * Recreated in every resetState, so each run reports its own metrics. It is null until the
     * first run, so nothing may use it before resetState.
     */
    protected CdnErrorReporter stats;
    /**
     * Connection success and failure events. Each entry records attemptIndex, the domain and the
     * connect start time.
     */
    protected List<XdcsEvent> xdcsEvents = new ArrayList<XdcsEvent>();
    public Context context;
    protected IDownloadTaskManager taskManager;
    /**
     * Filled from ShareService.getId() and then used as the directory whose free space
     * checkDiskSize measures.
     */
    protected String cdnHost;
    /**
     * Not touched by resetState, so its value survives across runs. A value of 0 allows one
     * socket-error retry, and it returns to 0 just before streaming and after a retry is refused.
     */
    private int consecutiveRetries = 0;//连续重试次数
    protected long lastRetryTime;
    /**
     * A random value per run, put into the start/end timing maps built by pauseTask and
     * completeTask.
     */
    protected long sequenceId;

    /**
     * The track is read from the task once here, so later changes to the task's track are not seen
     * by this provider.
     */
    public AbstractDownloadProvider(IDownloadTaskManager taskManager, BaseDownloadTask task){
        this.taskManager = taskManager;
        this.downloadTask = task;
        this.context = taskManager.getDownloadService().getContext();
        track = task.getTrack();
    }

    /**
     * Clears counters and the event list, starts a new stats reporter and takes a new start time,
     * so every call to run begins from a known state.
     */
    protected void resetState(){
        downloadedBytes = 0;
        attemptIndex = 0;
        responseCode = 0;
        contentLength = 0;
        endTime = 0;
        xdcsEvents.clear();

        stats = new CdnErrorReporter();
        startTime = System.currentTimeMillis();
        sequenceId = new Random().nextLong();
        lastRetryTime = 0;
    }

   /**
    * Does nothing unless the status is 0 or 1. Each early return below leaves the task in the
    * state set just before it, through markFailed, pauseTask, pauseAllTask or completeTask.
    */
   @Override
   public void run() {
       if (downloadTask.getDownloadStatus() == 1
               || downloadTask.getDownloadStatus() == 0) {
           // Must run first, because fetchDownloadInfo and later steps write into stats.
           resetState();

           // Status 1 is also what lets a re-entered run() from a provider swap or socket retry
           // pass the gate above.
           downloadTask.setDownloadStatus(1);
           taskManager.setCurrentExecutingTask(downloadTask);
           // Returns after status 1 is set and the task is registered as current, without any
           // further change.
           if (track == null) {
               return;
           }

           // With no network, every task is paused rather than this one failed.
           NetworkType.NetType net = NetworkType.getNetworkType(context);
           if (net == NetworkType.NetType.NETWORKTYPE_INVALID) {
               //pause task
               taskManager.pauseAllTask(true, true);
               return;
           }

           //存储track
           prepareTrack(track);

           //获取info失败不重试
           if (!fetchDownloadInfo(track)) {
               // fetchDownloadInfo has already called markFailed, so returning is enough.
               return;
           }

           // Read after fetchDownloadInfo, which may have changed the task's total size.
           totalSize = downloadTask.getDownloadTotalSize();
           int result;
           Track t = track;
           // A new track is inserted. An existing record gets a full update when its album or
           // announcer data is incomplete, and only its content values otherwise.
           Track dbTrack = TrackDbUtils.findTrackById(t.getDataId());
           if (dbTrack == null) {
               //没有存在就保存
               result = (int) TrackDbUtils.saveTrack(t);
           } else {
               boolean valid = dbTrack.getAlbum() != null
                       && dbTrack.getAnnouncer() != null && dbTrack.getAlbum().getAlbumId() != 0
                       && dbTrack.getAnnouncer().getAnnouncerId() != 0
                       && !TextUtils.isEmpty(dbTrack.getAlbum().getAlbumTitle());
               if (!valid) {
                   result = TrackDbUtils.updateTrack(t);
               } else {
                   result = TrackDbUtils.updateTrackValues(t, DownloadUtils.buildContentValues(t));
               }
           }

           // A negative result from any of the three store calls fails the task before anything is
           // downloaded.
           if (result < 0) {
               LogUtil.log("保存出错");
               markFailed();
               return;
           }

           //收费任务开始下载
           if (track.isPaid()) {
               // A paid track under FreeDownloadTask is handed to a new ChargeDownloadTask, which
               // runs at once on the same thread. This instance does no more work.
               if (getClass() == FreeDownloadTask.class) {
                   downloadTask.setDownloadProvider(new ChargeDownloadTask(taskManager, downloadTask));
                   downloadTask.getDownloadProvider().run();
                   return;
               }
           } else if (getClass() == ChargeDownloadTask.class && !track.isAntiLeech()) {
               // The reverse swap happens only for a track that is neither paid nor anti-leech, so
               // a ChargeDownloadTask still handles anti-leech free tracks.
               downloadTask.setDownloadProvider(new FreeDownloadTask(taskManager, downloadTask));
               downloadTask.getDownloadProvider().run();
               return;
           }


           if (isAllowedToDownload()) {
               if (downloadTask.isRunning()) {
                   // An empty id would make checkDiskSize measure a meaningless path, so the task
                   // fails here instead.
                   cdnHost = ServiceManager.Holder.getInstance().getService(ShareService.class).getId();
                   if (TextUtils.isEmpty(cdnHost)) {
                       stats.reportCustomError("exceptionStr=获取保存路径失败trackStr=" + track.toString(), "cdn_unknown_exception");
                       LogUtil.log("获取保存路径失败");
                       taskManager.setCurrentExecutingTask(null);
                       markFailed();
                       return;
                   }
                   //检测磁盘空间不够自动暂停下载任务
                   if (!checkDiskSize()) {
                       // checkDiskSize has already paused this task and all others when it returns
                       // false.
                       return;
                   }
                   //缓存文件路径不存在或任务不存在
                   if (TextUtils.isEmpty(downloadTask.getDownloadedFileSavePath())) {
                       // With no stored path, a new one comes from the subclass and the file
                       // starts empty.
                       downloadTask.setDownlodedFileSavePath(getSavePath());
                   } else {
                       File file = new File(downloadTask.getDownloadedFileSavePath());
                       // A stored path whose file has vanished gets a new path and a downloaded
                       // size of 0, so the next request starts at byte 0.
                       if (!file.exists()) {
                           downloadTask.setDownlodedFileSavePath(getSavePath());
                           downloadTask.setDownloadedSize(0);
                           taskManager.getDownloadService().dispatchDownloadEvent(5, downloadTask);
                       } else {
                           // Resume check against a known total. For example, a 1000-byte file
                           // with total 1000 completes with no request, and a 1200-byte file is
                           // deleted and restarts from 0.
                           downloadedBytes = file.length();
                           if (downloadTask.getDownloadTotalSize() > 0) {
                               if (downloadedBytes==downloadTask.getDownloadTotalSize()){
                                   downloadTask.setDownloadedSize(downloadedBytes);
                                   completeTask();
                                   return;
                               }
                               if (downloadedBytes>downloadTask.getDownloadTotalSize()){
                                   file.delete();
                                   downloadedBytes=0;
                               }

                           }
                           downloadTask.setDownloadedSize(downloadedBytes);
                       }
                   }
               } else {
                   // A task that is no longer running is paused before any network work.
                   pauseTask();
                   return;
               }
               //保存数据库
               DownloadUtils.saveTrackRecord(track);
               // The path can still be empty if getSavePath returned nothing.
               if (!TextUtils.isEmpty(downloadTask.getDownloadedFileSavePath())) {
                   if (downloadTask.isRunning()) {
                       OkHttpClient client = HttpClientManager.getInstance().httpClient;
                       BufferedInputStream bis = null;
                       try {
                           // The connect start time in stats is taken here and includes event
                           // dispatch and record saving. The local connectStartTime below measures
                           // only the request.
                           stats.connectStartTime=System.currentTimeMillis();
                           taskManager.getDownloadService().dispatchDownloadEvent(5, downloadTask);
                           DownloadUtils.saveTrackRecord(track);
                           String mDomainName= DnsUtils.getHost(downloadTask.getDownloadUrl());
                           Request.Builder builder=new Request.Builder();
                           // Resumes from downloadedBytes. For example, 5000 gives "bytes=5000-",
                           // and 0 asks for the whole file.
                           builder.url(downloadTask.getDownloadUrl())
                                   .header("RANGE", String.format(Locale.US, "bytes=%d-", downloadedBytes));
                           Request request = builder.build();
                           long connectStartTime=System.currentTimeMillis();
                           Response response = client.newCall(request).execute();
                           responseCode = response.code();
                           // Any 2xx logs a success event, but only 200 and 206 set contentLength
                           // below.
                           if(responseCode >=200 && responseCode<300){
                               xdcsEvents.add(XDCSEventUtil.createXdcsEvent(mDomainName, "success",
                                       attemptIndex + "", mDomainName, DeviceInfo.getUserAgent(context),
                                       String.valueOf(connectStartTime),""));
                           }
                           //contentLengh直接读获取
                           if (responseCode == HttpURLConnection.HTTP_OK) {
                               //当不用Range的时候，普通请求
                               String contentLengthStr = response.header("Content-Length");
                               if (!TextUtils.isEmpty(contentLengthStr)) {
                                   // On a full 200 response, Content-Length is the whole size.
                                   // Long.valueOf throws on a non-numeric value, and the catch
                                   // blocks turn that into handleError.
                                   contentLength = Long.valueOf(contentLengthStr);
                               }
                           } else if (responseCode == HttpURLConnection.HTTP_PARTIAL) {
                               //当用Range的时候
                               String partialStr = response.header("Content-Range");
                               // For "bytes 100-999/1000", the text after the last "/" gives 1000.
                               // A header with no "/" gives the whole string and throws
                               // NumberFormatException.
                               if (!TextUtils.isEmpty(partialStr)) {
                                   //最后一个"/"截取出来的数字，便是contentLength
                                   contentLength = Long.valueOf(partialStr.substring(partialStr.lastIndexOf("/") + 1));
                               }
                           } else if (responseCode == 416) {
                               // A 416 only logs a failure. contentLength stays 0 from resetState,
                               // so the check further down fails the task.
                               xdcsEvents.add(XDCSEventUtil.createXdcsEvent(mDomainName, "fail",
                                       attemptIndex + "", mDomainName, DeviceInfo.getUserAgent(context),
                                       String.valueOf(connectStartTime),
                                       "response code is " + responseCode));
                           }else {
                               xdcsEvents.add(XDCSEventUtil.createXdcsEvent(mDomainName, "fail",
                                       attemptIndex + "", mDomainName, DeviceInfo.getUserAgent(context),
                                       String.valueOf(connectStartTime),
                                       "response code is " + responseCode));
                               // Other codes fail at once when resuming. With nothing downloaded,
                               // they still fail at the contentLength check, because contentLength
                               // is 0.
                               if (downloadedBytes > 0) {
                                   taskManager.setCurrentExecutingTask(null);
                                   markFailed();
                                   return;
                               }
                           }
                           //下载真正开始时间
                           stats.downloadStartTime=System.currentTimeMillis();
                           //请求连接时间
                           stats.connectedTime = stats.downloadStartTime - stats.connectStartTime;
                           String viaStr = response.header("via");
                           //Content-Range
                           String rangeStr = response.header("Content-Range");
                           // Returns null when the header is absent or has no "/", and the ranges
                           // check below then skips range and file size.
                           String[] ranges = splitContentRange(rangeStr);
                           if(stats.collectData!=null){
                               //音频链接
                               stats.collectData.setAudioUrl(downloadTask.getDownloadUrl());
                               //音频ip
                               stats.collectData.setCdnIP(CdnUtil.getUrlIp(downloadTask.getDownloadUrl()));
                               //CDN域名
                               stats.collectData.setCdnDomain(mDomainName);
                               //返回码
                               stats.collectData.setStatusCode(""+responseCode);
                               //连接时间
                               stats.collectData.setConnectedTime(CdnUtil.oneDecimal(0f + (stats.connectedTime), false));
                               //via字段
                               stats.collectData.setViaInfo(viaStr);
                               // For "bytes 0-999/1000", the range is "bytes 0-999" and the file
                               // size is "1000".
                               if(ranges!=null && ranges.length>=2){
                                   stats.collectData.setRange(ranges[0]);
                                   stats.collectData.setFileSize(ranges[1]);
                               }
                               //音频大小
                               stats.collectData.setAudioBytes(contentLength);
                           }
                           //文件大小不大于0
                           if (contentLength <= 0) {
                               // Zeroes the speed and size metrics through recordResult, so a
                               // failed request reports no transfer.
                               markFailed();
                               recordResult("failed");
                               return;
                           }
                           // The server's size replaces the stored total, so later completion
                           // checks compare against it.
                           downloadTask.setDownloadTotalSize(contentLength);
                           //下载完成
                           if (contentLength > 0 && downloadedBytes >= contentLength) {
                               // The local file already holds the whole content, so nothing is
                               // streamed.
                               completeTask();
                               recordResult("success");
                               return;
                           }
                           //更新任务数据库记录
                           DownloadUtils.saveTrackRecord(track);
                           // Checked again because the task may have been stopped while the
                           // request was in flight.
                           if (!downloadTask.isRunning()) {
                               pauseTask();
                               return;
                           }
                           // Reset here so the speed in updateSpeed counts only streaming time.
                           stats.downloadStartTime = System.currentTimeMillis();
                           bis = new BufferedInputStream(response.body().byteStream());
                           // Reaching the stream counts as a successful connect, so a later socket
                           // error may retry once again.
                           consecutiveRetries=0;
                           saveStream(bis);
                       } catch (MalformedURLException | UnknownHostException | ConnectTimeoutException | FileNotFoundException e) {
                           // handleError pauses everything if the network is gone, and fails this
                           // task otherwise.
                           handleError(e);
                           stats.reportException(e,lastRetryTime,context);
                       }catch (SocketTimeoutException | SocketException e) {
                           // Calls downloadTask.run() once more on this thread, but only while the
                           // task is running with status 1. The counter blocks a second retry
                           // until a connect succeeds or the retry is refused.
                           if(consecutiveRetries<=0 && downloadTask.getDownloadStatus() == 1 && downloadTask.isRunning()){
                               //SocketTimeOut状态下，重试一次
                               consecutiveRetries++;
                               downloadTask.run();
                           }else{
                               consecutiveRetries=0;
                               handleError(e);
                               stats.reportException(e,lastRetryTime,context);
                           }
                       }catch (IOException e) {
                           handleError(e);
                           stats.reportException(e,lastRetryTime,context);
                       }catch (Throwable e) {
                           handleError(e);
                           stats.reportException(e,lastRetryTime,context);
                       }finally {
                           // Runs on every outcome, including the nested retry, so the current
                           // task is cleared and both streams are closed.
                           taskManager.setCurrentExecutingTask(null);
                           if (outputFile != null) {
                               try {
                                   outputFile.close();
                                   outputFile = null;
                               } catch (IOException e2) {
                                   e2.printStackTrace();
                               }
                           }
                           if(null!=bis){
                               try {
                                   bis.close();
                               } catch (IOException e) {
                                   e.printStackTrace();
                               }
                           }
                       }
                   } else {
                       pauseTask();
                   }
               } else {
                   stats.reportCustomError("exceptionStr=downloadSaveFilePath is null"+ track.toString(), "cdn_unknown_exception");
                   markFailed();
               }
           }
       }
   }

    /**
     * Any exception from the synchronous info request is reported and marks the task failed. The
     * false result tells run() to stop with no retry.
     */
    private boolean fetchDownloadInfo(Track track) {
        boolean success=true;
        try{
            CommonRequestM.getDownloadTrackInfoSyn(track);
        }catch (Exception e){
            stats.reportCustomError("method:getDownloadInfo"+":exceptionStr="+e.toString()+"trackStr="+ this.track.toString(),
                    "cdn_req_downloadinfo");
            markFailed();
            success=false;
        }
        return success;
    }

    /**
     * Called before the info fetch and before the track is saved, so the subclass can adjust the
     * track first.
     */
    protected abstract void prepareTrack(Track track);

    /**
     * Status 3, then the record is saved and event 7 is dispatched. Because it is final, every
     * failure path behaves the same way.
     */
    protected final void markFailed() {
        downloadTask.setDownloadStatus(3);
        taskManager.setCurrentExecutingTask(null);
        DownloadUtils.saveTrackRecord(track);
        taskManager.getDownloadService().dispatchDownloadEvent(7, downloadTask);
    }

    /**
     * 保存文件流
     */
    protected abstract void saveStream(BufferedInputStream bis) throws Exception, Throwable;


    /**
     * Status 2 and event 5, then the track record is saved. endTime and the timing map are filled
     * but not sent.
     */
    private void pauseTask(){
        taskManager.setCurrentExecutingTask(null);
        downloadTask.setDownloadStatus(2);
        taskManager.getDownloadService().dispatchDownloadEvent(5, downloadTask);
        endTime = System.currentTimeMillis();
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("startDownloadTime", startTime + "");
        extra.put("endDownloadTime", endTime + "");
        extra.put("ispatch", "false");
        extra.put("downloadComplete", "false");
        extra.put("sequenceId", "" + sequenceId);

        DownloadUtils.saveTrackRecord(track);
    }

    /**
     * Status 4 and event 4, and the track's download time becomes the wall-clock time. The
     * player's playlist entry is then refreshed, so its copy of the track matches.
     */
    private void completeTask(){
        downloadTask.setDownloadStatus(4);
        taskManager.setCurrentExecutingTask(null);
        track.setDownloadTime(System.currentTimeMillis());
        taskManager.getDownloadService().dispatchDownloadEvent(4, downloadTask);
        DownloadUtils.saveTrackRecord(track);
        endTime = System.currentTimeMillis();

        Map<String, String> extra = new HashMap<String, String>();
        extra.put("startDownloadTime", startTime + "");
        extra.put("endDownloadTime", endTime + "");
        extra.put("ispatch", "false");
        extra.put("downloadComplete", "true");
        extra.put("sequenceId", "" + sequenceId);
        XmPlayerManager.getInstance(context).updateTrackInPlayList(track);
    }

    /**
     * The network is checked again at error time, so a lost connection pauses all tasks instead of
     * marking this one failed.
     */
    public void handleError(Throwable ex) {
        NetworkType.NetType net = NetworkType.getNetworkType(context);
        if (net == NetworkType.NetType.NETWORKTYPE_INVALID) {
            LogUtil.log("网络环境不稳定，下载任务将暂停");
            taskManager.pauseAllTask(true, true);
            return;
        }
        markFailed();
    }


    /**
     * 获取本地文件保存地址
     *
     * @return 文件地址
     */
    protected abstract String getSavePath();

    /**
     * 检测是否满足下载条件
     * @return 是否满足
     */
    protected abstract boolean isAllowedToDownload();

    /**
     * Check disk free
     */
    @Override
    public boolean checkDiskSize(){
        // Passes only when free space is positive and strictly greater than the total size. For
        // example, total 500 with free 500 fails, and a total of 0 passes whenever any space is
        // free.
        File file = new File(cdnHost);
        long free=0;
        free=CacheFileUtils.getAvailableBytes(file);
        //容量足够不用处理
        if (free > 0) {
            if ((downloadTask.getDownloadTotalSize()) < free) {
                return true;
            }
        }
        // Pauses this task, then all tasks through pauseAllTask(true, false), and clears the
        // current task.
        pauseTask();
        stats.reportCustomError("exceptionStr="+cdnHost+"空间不足trackStr="+ track.toString(), "cdn_unknown_exception");
        //通知所有下载暂停
        taskManager.pauseAllTask(true, false);
        //提示空间不足
        LogUtil.log("当前下载位置空间不足,请到(设置-下载和缓存设置-下载位置)中调整下载位置");
        taskManager.setCurrentExecutingTask(null);
        return false;
    }

    /**
     * Subclasses call this with the byte count transferred. It computes the speed and completes
     * the task only when the task's downloaded size equals its positive total.
     */
    protected final void updateSpeed(int progress) {
        stats.downloadTime = (System.currentTimeMillis() - stats.downloadStartTime);
        // Speed is KB/s from bytes over milliseconds. For example, 2,048,000 bytes in 2000 ms
        // gives 2048000/1024/2 = 1000.
        if (stats.downloadTime > 0) {
            //字节/毫秒*1000=字节/秒，字节/秒/1024 = kb/s
            stats.downloadSpeed=0 + (progress) / 1024f / ((0f + stats.downloadTime) / 1000f);
        }
        if(stats.collectData!=null){
            stats.collectData.setDownloadSpeed(""+CdnUtil.oneDecimal(stats.downloadSpeed,true));
            stats.collectData.setDownloaded(String.valueOf(progress));
            stats.collectData.setDownloadTime(""+stats.downloadTime);
        }
        // The track's download time is set to the elapsed streaming milliseconds, and completeTask
        // may then overwrite it with wall-clock time. Unequal sizes are reported as an error
        // instead.
        track.setDownloadTime(stats.downloadTime);
        //成功下载完成才能记录成功埋点结果
        if(downloadTask.getDownloadedSize()==downloadTask.getDownloadTotalSize() && downloadTask.getDownloadTotalSize()>0){
            completeTask();
            if(stats.collectData!=null){
                stats.collectData.setDownloadResult("success");
            }
        }else{
            stats.reportCustomError("getDownloadedSize "+downloadTask.getDownloadedSize()+"!= getDownloadTotalSize "+downloadTask.getDownloadTotalSize()+"trackStr="+ track.toString(), "cdn_req_downloadinfo");
        }
        // A task stopped during streaming is paused after the metrics are recorded.
        if (!downloadTask.isRunning()) {
            pauseTask();
        }
    }


    /**
     * Used when the request returns no usable size. It sets the result and zeroes the size, speed
     * and time fields, and does nothing if collectData is null.
     */
    private void recordResult(String result){
        if(stats.collectData==null){
            return;
        }
        stats.collectData.setAudioBytes(0L);
        stats.collectData.setDownloadResult(result);
        stats.collectData.setDownloaded("0");
        stats.collectData.setDownloadSpeed("0");
        stats.collectData.setDownloadTime("0");
    }

    /**
     * Multiplies the task's percentage by 100 and truncates toward zero, so 0.457 gives 45.
     */
    public final int getPercentage() {
        return (int)(downloadTask.getDownloadPercentage() * 100);
    }

    /**
     * Null input throws NullPointerException, which is caught here. It returns null for that case
     * and for a string without "/", and returns the split parts otherwise.
     */
    private static String[] splitContentRange(String contentRange) {
        String[] dest = null;
        try {
            dest = contentRange.split("/");
            if(dest.length >= 2){
                return dest;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
