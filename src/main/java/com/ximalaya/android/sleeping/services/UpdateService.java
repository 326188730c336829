/*
 * Downloads an update APK in the background, resuming an interrupted download where it can, checks
 * it against an expected MD5 and then offers it for installation. onStartCommand reads the APK
 * name, URL, expected size and MD5 from the start intent and runs downloadFile on a worker thread.
 * The outcome reaches the main thread as a message to UPHandler: code 3 for success, 4 for
 * failure. downloadFile writes into a .temp file under the app's private update directory, keeps
 * resume state in shared preferences keyed by the URL, and shows a progress notification. The
 * handler then swaps that notification, under the same id, for an install prompt or a failure
 * notice, reading the directory, name and notification fields the worker set.
 */
package com.ximalaya.android.sleeping.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.ximalaya.android.sleeping.MainActivity;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.openplatform.util.Md5Util;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.opensdk.player.appnotification.NotificationChannelUtils;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class UpdateService extends Service {
    private static final String TAG = UpdateService.class.getCanonicalName();
    /**
     * Read by downloadFile as its URL argument and as the prefix of the shared-preference keys
     * that hold resume state.
     */
    String downloadUrl;
    private String apkName;
    private String md5;
    /**
     * Expected total size from the "size" extra; downloadFile compares the written byte count
     * against this field, not against its own local of the same name.
     */
    private int fileSize;
    /**
     * Set on the worker thread before the download starts; UPHandler reads it to find the finished
     * APK, so it has a value before either message is sent.
     */
    String downloadDir;
    private PendingIntent pendingIntent;
    private Intent mainIntent;
    /**
     * One id is used for the progress, success and failure notifications, so each one replaces the
     * one before it.
     */
    private int notificationId = 0;
    private NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    public UpdateService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            apkName = intent.getStringExtra("apkName");
            downloadUrl = intent.getStringExtra("downloadUrl");
            fileSize = intent.getIntExtra("size", 0);
            md5 = intent.getStringExtra("md5");

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Created here on the main thread, so its default constructor binds it to the main
            // looper and handleMessage runs there, not on the worker thread.
            final UPHandler upHandler = new UPHandler(this);
            final Message message = new Message();
            new Thread(new Runnable() {
                public void run() {
                    long size = 0;
                    try {
                        // Sits under the app's private root; the same path is rebuilt later by the
                        // handler to locate the renamed APK.
                        downloadDir = FileUtilBase.getPrivateRootDir(UpdateService.this) + "/ting/update";
                        size = downloadFile(downloadUrl, downloadDir);
                        // A message goes out only for a size above zero and below
                        // Integer.MAX_VALUE. When downloadFile returns 0, for example because the
                        // directory could not be created, neither a success nor a failure message
                        // is sent.
                        if (size > 0 && size < Integer.MAX_VALUE) {
                            message.what = 3;
                            upHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.what = 4;
                        upHandler.sendMessage(message);
                    }
                }
            }, "check-downloadSize").start();

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Synchronized on the service, so worker threads from repeated start commands run their
     * downloads one after another and do not write to the same temp file at once. Returns the
     * total size reported by the server, 0 when the directory is empty or cannot be created, and
     * otherwise throws.
     */
    final synchronized long downloadFile(String download, String directory) throws Exception {
        HttpURLConnection conn = null;
        long startPosition = 0;
        long fileSize = 0;
        RandomAccessFile raf = null;
        File tmpf;
        long tmpFileSize;
        InputStream is = null;
        if (!TextUtils.isEmpty(directory)) {
            try {
                URL url = new URL(download);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/38.0.2125.111 Safari/537.36");
                conn.setRequestProperty("Accept", "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
                conn.setRequestProperty("Accept-Language", "zh-CN");
                conn.setRequestProperty("Charset", "UTF-8");

                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(20000);
                // Resume state from an earlier run: the total size and the byte offset reached,
                // both stored under keys made of the URL plus a suffix.
                fileSize = SharedPreferencesUtil.getInstance(this).getLong(download + "fileSize");
                startPosition = SharedPreferencesUtil.getInstance(this).getLong(download + "startPosition");
                tmpFileSize = CacheFileUtils.getPathSize(directory + "/" + apkName + ".temp");
                // Resume a previous partial download only if the saved state is consistent
                if (startPosition > 0 && startPosition < fileSize && startPosition <= tmpFileSize) {
                    conn.setRequestProperty("Range", String.format(Locale.US, "bytes=%d-%d", startPosition, fileSize - 1));
                } else {
                    startPosition = 0;
                    fileSize = 0;
                }

                int responseCode = conn.getResponseCode();
                if (responseCode == 200 || responseCode == 206) {
                    String contentLengthValue = conn.getHeaderField("Content-length");
                    String range = conn.getHeaderField("Content-Range");
                    // A 206 reply carries the full size after the slash in Content-Range, so
                    // "bytes 400-999/1000" yields "1000"; a plain 200 reply uses Content-Length
                    // instead.
                    String contentLength = TextUtils.isEmpty(range) ? contentLengthValue : range.substring(range.lastIndexOf('/') + 1);
                    long contentSize = Long.parseLong(contentLength);
                    if (startPosition > 0) {
                        // If the server's total differs from the one saved when the download
                        // began, the partial file cannot be continued; all resume state and the
                        // temp file are removed before the failure is raised.
                        if (fileSize != contentSize) {
                            SharedPreferencesUtil.getInstance(this).removeByKey(download + "startPosition");
                            SharedPreferencesUtil.getInstance(this).removeByKey(download + "fileSize");
                            CacheFileUtils.deletePath(directory + "/" + apkName + ".temp");
                            throw new Exception("file size error!");
                        }
                    } else {
                        // A fresh download records the total so a later run can check it before
                        // resuming.
                        SharedPreferencesUtil.getInstance(this).saveLong(download + "fileSize", contentSize);
                    }
                    fileSize = contentSize;
                    File img = new File(directory);
                    if (!img.exists()) {
                        boolean success = img.mkdirs();
                        if (!success) {
                            return 0;
                        }
                    }
                    // Kept in fields so the handler can reuse the pending intent for the failure
                    // notification.
                    mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
                    notificationBuilder = XmNotificationCreater.setSmallIcon(this, NotificationChannelUtils.newNotificationBuilder(this))
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("更新")
                            .setProgress(100, 0, false)
                            .setContentText("正在升级... ")
                            .setSubText(DisplayUtil.formatSpeed(0))
                            .setTicker("好梦助手正在升级");
                    notificationBuilder.setContentIntent(pendingIntent);
                    notificationBuilder.setPriority(Notification.PRIORITY_HIGH);
                    // Not auto-cancelled, so tapping the progress notification opens the main
                    // activity without dismissing it.
                    notificationBuilder = notificationBuilder.setAutoCancel(false);
                    Notification notification = notificationBuilder.build();
                    notificationManager.notify(notificationId, notification);
                    tmpf = new File(directory, apkName + ".temp");
                    byte[] buffer = new byte[1024 * 4];
                    long baseTmpPosition = 0;
                    is = new BufferedInputStream(conn.getInputStream());
                    raf = new RandomAccessFile(tmpf, "rw");
                    // Writing starts at the resume offset so new bytes follow the part already on
                    // disk; on a fresh download the offset is 0 and the file is overwritten from
                    // the start.
                    raf.seek(startPosition);
                    int len;
                    int lastProgress = 0;
                    long lastTimePose = System.currentTimeMillis();
                    while ((len = is.read(buffer)) != -1) {
                        raf.write(buffer, 0, len);
                        startPosition += len;
                        // Update progress and speed at most once per second
                        if (System.currentTimeMillis() - lastTimePose > 1000) {
                            // Percent of the total. Example: with a total of 1001 and 500 bytes
                            // written, 100 * 500 / 1000 gives 50. A result of 0 is raised to 1.
                            lastProgress = (int) (100 * startPosition / (fileSize - 1));
                            if (lastProgress == 0) {
                                lastProgress = 1;
                            }
                            double progressByte = (double) (startPosition - baseTmpPosition);
                            // Bytes since the last update divided by the milliseconds elapsed,
                            // times 1000, giving bytes per second for the speed text.
                            double speed = progressByte * 1000 / (System.currentTimeMillis() - lastTimePose);
                            // The offset is saved only here, about once a second, so a later
                            // resume can restart up to a second behind the last byte written; the
                            // temp-file length check allows for this.
                            SharedPreferencesUtil.getInstance(this).saveLong(download + "startPosition", startPosition);
                            lastTimePose = System.currentTimeMillis();
                            baseTmpPosition = startPosition;
                            notificationBuilder.setProgress(100, lastProgress, false);
                            notificationBuilder.setContentText("正在下载... ").setSubText(DisplayUtil.formatSpeed(speed));
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }
                    }
                    // Success needs the end of the stream and a written count equal to the size
                    // given in the start intent. Resume state is cleared either way, since the
                    // file is then either complete or thrown away.
                    if (len == -1 && startPosition > 0 && startPosition == this.fileSize) {
                        SharedPreferencesUtil.getInstance(this).removeByKey(download + "startPosition");
                        SharedPreferencesUtil.getInstance(this).removeByKey(download + "fileSize");
                        String realMD5 = Md5Util.md5File(tmpf);
                        // An empty digest or one unequal to the expected MD5 deletes the temp
                        // file, so the next attempt downloads from scratch.
                        if (TextUtils.isEmpty(realMD5) || !realMD5.equals(md5)) {
                            CacheFileUtils.deleteRecursively(tmpf);
                            throw new Exception("download wrong file!");
                        }
                        // Any old APK of the same name is removed first so the rename can succeed;
                        // on failure the delete and rename are tried once more before the temp
                        // file is dropped.
                        CacheFileUtils.deletePath(directory + "/" + apkName + ".apk");
                        File newFile = new File(directory, apkName + ".apk");
                        if (!tmpf.renameTo(newFile)) {
                            CacheFileUtils.deletePath(directory + "/" + apkName + ".apk");
                            if (!tmpf.renameTo(new File(directory, apkName + ".apk"))) {
                                SharedPreferencesUtil.getInstance(this).removeByKey(download + "startPosition");
                                SharedPreferencesUtil.getInstance(this).removeByKey(download + "fileSize");
                                CacheFileUtils.deleteRecursively(tmpf);
                                throw new Exception("rename file error!");
                            }
                        }
                    } else {
                        SharedPreferencesUtil.getInstance(this).removeByKey(download + "startPosition");
                        SharedPreferencesUtil.getInstance(this).removeByKey(download + "fileSize");
                        CacheFileUtils.deleteRecursively(tmpf);
                        throw new Exception("file size error!");
                    }

                } else if (301 == responseCode || 303 == responseCode || 302 == responseCode) {
                    throw new Exception("download url change!");
                } else {
                    throw new Exception("network error!");
                }

            } catch (Exception e) {
                Logger.log(TAG, e.getMessage());
                e.printStackTrace();
                // Rethrown with only the message, so the caller sees a plain Exception and reports
                // code 4; the finally block below still closes the stream, file and connection
                // first.
                throw new Exception(e.getMessage());
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (raf != null) {
                        raf.close();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The server-reported total, not the intent's size; onStartCommand only checks that it
            // is positive and fits in an int.
            return fileSize;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    static class UPHandler extends Handler {
        /**
         * A soft reference, so a queued message does not by itself keep the service reachable;
         * messages arriving after it is gone are dropped.
         */
        private SoftReference<UpdateService> serviceRef;

        UPHandler(UpdateService service) {
            serviceRef = new SoftReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef != null) {
                UpdateService service = serviceRef.get();
                if (service != null) {
                    switch (msg.what) {
                        // Success: builds an intent that opens the finished APK with the package
                        // installer.
                        case 3:
                            try {
                                File tmpf = new File(service.downloadDir + "/" + service.apkName + ".apk");
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Uri uri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // From Android N on, a file URI cannot be handed to
                                        // another app, so the APK is exposed through the app's
                                        // FileProvider with read and write grants.
                                        uri = FileProvider.getUriForFile(service, "com.ximalaya.android.sleep.fileprovider", tmpf);
                                    } else {
                                        uri = Uri.fromFile(tmpf);
                                    }
                                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                } else {
                                    intent.setDataAndType(Uri.fromFile(tmpf), "application/vnd.android.package-archive");
                                }
                                service.pendingIntent = PendingIntent.getActivity(service, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                                NotificationCompat.Builder successBuilder = XmNotificationCreater.setSmallIcon(service, NotificationChannelUtils.newNotificationBuilder(service))
                                        .setContentTitle(service.apkName)
                                        .setContentText("下载成功，点击安装");
                                successBuilder.setContentIntent(service.pendingIntent);

                                Notification successNotification = successBuilder.build();
                                // Same id as the progress notification, so it is replaced by one
                                // that opens the installer when tapped.
                                service.notificationManager.notify(service.notificationId, successNotification);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                // Besides the notification, the installer is also launched at
                                // once, using the same intent.
                                ToolUtil.startActivitySafely(service.getBaseContext(), intent);
                            } catch (Exception e) {
                                // 文件无法被分享的错误
                                Logger.log(TAG, "The selected file can't be shared: " + service.apkName);
                            }
                            break;
                        // Failure: replaces the progress notification with a failure notice under
                        // the same id; tapping it uses whichever pending intent the service last
                        // stored.
                        case 4:
                            // Download Failure
                            // Remove the progress bar
                            NotificationCompat.Builder failureBuilder = XmNotificationCreater.setSmallIcon(service, NotificationChannelUtils.newNotificationBuilder(service))
                                    .setContentTitle(service.apkName)
                                    .setContentText("下载失败");
                            failureBuilder.setContentIntent(service.pendingIntent);
                            Notification failureNotification = failureBuilder.build();
                            service.notificationManager.notify(service.notificationId, failureNotification);
                            break;
                        default:
                            // Reached only for codes other than 3 and 4; it stops a service using
                            // the intent built in downloadFile.
                            service.stopService(service.mainIntent);
                            break;
                    }
                }
            }
        }
    }

}
