package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.manager.c.BaseDownloadTask2;
import com.ximalaya.ting.android.openplatform.manager.c.DownloadTaskListener;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.Md5Util;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.routeservice.ServiceManager;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DownloadPlugin implements ChannelHandler
{
    /**
     * Holds active tasks keyed by the MD5 of the resolved download URL. startDownload adds entries
     * and only cancelDownload removes them, so a paused or finished task stays here and is reused
     * when the same URL is started again.
     */
    Map<String, BaseDownloadTask2> tasks = new ArrayMap<>();
    /**
     * Created in attach; every task callback sends its event through it.
     */
    XMEventChannel channel = null;

    @Override
    public void attach(PluginRegistry.Registrar registrar) {
        channel = new XMEventChannel(registrar, "Downloader");
    }

    @Override
    public List<String> methodNames() {
        List<String> methodNames = new ArrayList<>();
        methodNames.add("startDownload");
        methodNames.add("pauseDownload");
        methodNames.add("cancelDownload");
        methodNames.add("deleteDownloadFile");
        methodNames.add("isDownloaded");
        return methodNames;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar,
                       MethodCall call, final MethodChannel.Result result) {
        switch (call.method) {
            case "startDownload": {
                // The argument must be the URL string itself; Flutter sends no map here.
                final String url = (String) call.arguments;
                if (TextUtils.isEmpty(url)) {
                    result.error("fail", "url is empty", null);
                    return;
                }
                // Receives the final URL to download. That is either the argument itself or the
                // result of ChargePlayUrlTask, which is always posted back to the main thread. It
                // replies to the Flutter result exactly once: success after the task is handed
                // over, or an error.
                IDataCallBack callback = new IDataCallBack() {
                    @Override
                    public void onSuccess(final Object o) {
                        String url = (String) o;
                        if (TextUtils.isEmpty(url)) {
                            result.error("fail", "url is empty", null);
                            return;
                        }
                        String key = Md5Util.md5(url.getBytes());

                        // A second start for the same resolved URL reuses the stored task instead
                        // of creating another one, so its events keep their url and filePath.
                        if (!tasks.containsKey(key)) {
                            // The file name is the MD5 key and the save directory comes from
                            // getDownloadDir. The final path is therefore <downloadDir>/<md5>,
                            // matching the File lookups in the other methods.
                            BaseDownloadTask2 task = new BaseDownloadTask2() {
                                @Override
                                public String getUrl() {
                                    return url;
                                }

                                @Override
                                public String getSaveDir() {
                                    return getDownloadDir();
                                }

                                @Override
                                public String getFileName() {
                                    return key;
                                }

                                private String getFilePath() {
                                    return getDownloadDir() + File.separator + key;
                                }

                                private Map<String, Object> buildEvent(String event) {
                                    Map<String, Object> event2 = new HashMap<>();
                                    event2.put("name", event);
                                    event2.put("url", url);
                                    event2.put("filePath", getFilePath());

                                    // The task's progress value is divided by 100.0, so a progress
                                    // of 45 reaches Flutter as 0.45.
                                    event2.put("progress", (double) getProgress() / 100.0);
                                    return event2;
                                }

                                @Override
                                public void onStart() {
                                    channel.success(buildEvent("onDownloadStart"));
                                }

                                @Override
                                public void onPaused() {
                                    channel.success(buildEvent("onDownloadStop"));
                                }

                                @Override
                                public void onProgress() {
                                    channel.success(buildEvent("onDownloadProgress"));
                                }

                                @Override
                                public void onCompleted() {
                                    channel.success(buildEvent("onDownloadComplete"));
                                }

                                @Override
                                public void onError(Exception e, int i) {
                                    // Removes the partly written file so that isDownloaded, which
                                    // only checks that the file exists, does not report a failed
                                    // download as done.
                                    File file = new File(getFilePath());
                                    if (file.exists() && file.isFile()) {
                                        //删除文件
                                        file.delete();
                                    }
                                    Map<String, Object> value = new HashMap<>();
                                    value.put("name", "onDownloadError");
                                    // When no exception is given, the numeric code is put into the
                                    // text, for example "download failed, code 3". This event
                                    // carries no filePath or progress.
                                    value.put("error", e != null ? e.getMessage() : "download failed, code " + i);
                                    value.put("url", url);
                                    channel.success(value);
                                }
                            };

                            tasks.put(key, task);

                            // Hands a newly created task to the download manager through
                            // onTaskEnd(task, true). The else branch makes the same call with the
                            // existing task.
                            getDownloadManager().onTaskEnd(task, true);
                        } else {
                            getDownloadManager().onTaskEnd(tasks.get(key), true);
                        }
                        // Replies as soon as the task is handed over; completion and errors come
                        // later as events on the "Downloader" channel, not through this result.
                        result.success(null);
                    }

                    @Override
                    public void onError(int i, String s) {
                        result.error("fail", "get url failed", null);
                    }
                };
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    if (TextUtils.equals(uri.getScheme(), "anti")
                            && TextUtils.equals(uri.getHost(), "track")) {
                        String trackId = uri.getQueryParameter("trackId");
                        if (!TextUtils.isEmpty(trackId)) {
                            Track track = new Track();
                            track.setDataId(Long.valueOf(trackId));
                            // Resolution runs off the main thread. The early return ensures the
                            // callback fires only once, from the posted result.
                            MyAsyncTask.execute(new ChargePlayUrlTask(this, track, callback, url));
                            return;
                        }
                    }
                }
                // For a plain URL the callback runs synchronously on the current thread.
                callback.onSuccess(url);
            }
            break;
            case "pauseDownload": {
                String url = (String) call.arguments;
                if (TextUtils.isEmpty(url)) {
                    result.error("fail", "url is empty", null);
                    return;
                }
                // The key is the hash of the raw argument, so it matches the stored task only when
                // the argument equals the URL that startDownload resolved.
                String key = Md5Util.md5(url.getBytes());

                BaseDownloadTask2 task = tasks.get(key);
                getDownloadManager().onTaskComplete(task);

                result.success(null);
            }
            break;
            case "cancelDownload": {
                String url = (String) call.arguments;
                if (TextUtils.isEmpty(url)) {
                    result.error("fail", "url is empty", null);
                    return;
                }
                String key = Md5Util.md5(url.getBytes());
                BaseDownloadTask2 task = tasks.get(key);
                // After the task is passed on, it is dropped from the map, so the next
                // startDownload for this URL builds a fresh task.
                getDownloadManager().onTaskFailed(task);
                tasks.remove(key);
                // Same path as the task's getFilePath, so this deletes whatever the task had
                // written.
                File file = new File(getDownloadDir(), key);
                if (file.exists() && file.isFile()) {
                    //删除文件
                    file.delete();
                }
                result.success(null);
            }
            break;
            case "deleteDownloadFile": {
                String url = (String) call.arguments;
                if (TextUtils.isEmpty(url)) {
                    result.error("fail", "url is empty", null);
                    return;
                }
                String key = Md5Util.md5(url.getBytes());
                File file = new File(getDownloadDir(), key);
                // Only the file is removed here; any task for this URL stays in the tasks map.
                if (!file.exists() || !file.isFile()) {
                    result.error("fail", "file isn't exist", null);
                    return;
                }
                file.delete();
                result.success(null);
            }
            break;
            case "isDownloaded": {
                final String url = (String) call.arguments;
                if (TextUtils.isEmpty(url)) {
                    result.error("fail", "url is empty", null);
                    return;
                }
                String key = Md5Util.md5(url.getBytes());
                File file = new File(getDownloadDir(), key);
                Map<String, Object> params = new HashMap<>();
                // Only the file's presence is checked; the tasks map is not consulted.
                if (file.exists() && file.isFile()) {
                    params.put("result", true);
                    params.put("filePath", file.getPath());
                } else {
                    params.put("result", false);
                }
                result.success(params);
            }
            break;
            default:
                result.notImplemented();
                break;
        }
    }

    static DownloadTaskListener getDownloadManager() {
        // Looks the listener up from ServiceManager on every call rather than caching it.
        return ServiceManager.Holder.getInstance()
                .getService(DownloadTaskListener.class);
    }

    /**
     * Uses <external files>/Download/flutter_download when the write-external-storage permission
     * is granted and external storage is emulated. Otherwise it uses <internal
     * files>/flutter_download. If any step throws, it logs the error and returns null.
     */
    static String getDownloadDir() {
        String dir = null;
        try {
            Context context = OpenPlatform.getApplication();
            boolean isGrantedWriteExtPerm = ContextCompat
                    .checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
            if (isGrantedWriteExtPerm && Environment.isExternalStorageEmulated()) {
                dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "flutter_download").getAbsolutePath();
            } else {
                dir = new File(context.getFilesDir().getPath(), "flutter_download").getPath();
            }
        } catch (Exception e) {
            Log.e("DownloadPlugin", "download: " + e.getMessage());
        }
        return dir;
    }

    /**
     * Resolves the charge play URL for a track on a worker thread and always posts one result to
     * the main thread. If the lookup throws, that result is the original URL; otherwise it is the
     * value getChargePlayUrl returned.
     */
    static class ChargePlayUrlTask implements Runnable {
        final Track track;
        final IDataCallBack callback;
        final String url;
        final DownloadPlugin outer;

        ChargePlayUrlTask(DownloadPlugin outer, Track track, IDataCallBack cb, String url) {
            this.outer = outer;
            this.track = track;
            this.callback = cb;
            this.url = url;
        }

        private void postSuccess(final String value) {
            // A new main-looper Handler is created on each post so that the callback, which
            // touches result and tasks, runs on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(value);
                }
            });
        }

        @Override
        public void run() {
            try {
                // If this returns null or an empty string, the callback answers Flutter with "url
                // is empty".
                String realUrl = CommonRequestM.getChargePlayUrl(new HashMap<String, String>(), track, false);
                if (callback != null) {
                    postSuccess(realUrl);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                if (callback != null) {
                    postSuccess(url);
                }
            }
        }
    }

}
