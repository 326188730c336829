/*
 * Fetches, caches and loads the trace configuration. Downloads run as Runnables on one
 * single-thread executor. Each one fetches bytes with NetUtil, writes the raw bytes under
 * TraceConfig.cacheDir, decrypts them with TraceConfig.appKey and unzips them when they are gzip
 * data. The result then goes to XmTraceApi's eventHandler as a message, or to RnConfigManager.
 * loadLocalConfig reads the cached file back through the same decrypt-and-unzip steps and falls
 * back to the bundled asset trace.cfg. queryVersionInfo posts a version check on an AsyncTask and
 * reports the outcome through the same handler, while DownloadParams serves both as a task's input
 * and as its result record.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.ximalaya.ting.android.xmtrace.exception.ConfigNotUpdatedException;
import com.ximalaya.ting.android.xmtrace.exception.ServiceUnavailableException;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.net.CryptoUtil;
import com.ximalaya.ting.android.xmtrace.net.IoUtils;
import com.ximalaya.ting.android.xmtrace.net.NetUtil;
import com.ximalaya.ting.android.xmtrace.net.TraceLog;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * <p>配置文件管理类。
 */

public final class ConfigFileManager {

    /**
     * Input for one DownloadTask, which also writes its outcome back into errorCode and
     * errorMessage before the object is posted to the event handler.
     */
    public static final class DownloadParams {
        ConfigInfo.VersionInfo versionInfo;
        String url;
        boolean isDebug;
        String fileName;

        /**
         * Zero means no failure. A download that fails sets a nonzero code naming the failing
         * step, for example 20 for an empty url, 25 for a null download and 28 for an oversized
         * file.
         */
        int errorCode = 0;
        String errorMessage;
        public DownloadParams(ConfigInfo.VersionInfo versionInfo, String url, String fileName, boolean isDebug) {
            this.versionInfo = versionInfo;
            this.url = url;
            this.isDebug = isDebug;
            this.fileName = fileName;
        }
    }

    /**
     * Runs on the shared executor. The isDebug flag picks one of two pipelines that share the
     * fetch, cache and decrypt steps but differ in where the decoded JSON goes.
     */
    static class DownloadTask implements Runnable {

        DownloadParams task;

        DownloadTask(DownloadParams task) {
            this.task = task;
        }

        @Override
        public void run() {
            // In this branch the JSON text is stored unparsed per bundle in RnConfigManager rather
            // than parsed into a ConfigDataModel.
            if (task.isDebug) {
                XmTraceApi api = XmTraceApi.getInstance();
                if (api == null || task == null || api.config == null) {
                    return;
                }

                try {
                    TraceLog.debug("PollingThread", "download config file url: " + task.url);

                    if (TextUtils.isEmpty(task.url)) {
                        task.errorCode = 20;
                        return;
                    }

                    byte[] buffer = NetUtil.downloadBytes(task.url, XmTraceApi.getInstance().config.callback);

                    if (buffer == null) {
                        task.errorCode = 25;
                        return;
                    }
                    // The limit is 4194304 = 4 × 1024 × 1024 bytes and is checked on the raw
                    // download before saving, so an oversized file is never cached. errorMessage
                    // carries the size as text, e.g. "5000000".
                    if (buffer.length > 4194304) {
                        task.errorCode = 28;
                        task.errorMessage = "" + buffer.length;
                        return;
                    }

                    // The cache receives the still-encrypted bytes, which is why loadLocalConfig
                    // decrypts the file again when reading it.
                    saveConfigFile(task.fileName, buffer);

                    byte[] plainBytes = CryptoUtil.decrypt(buffer, TraceConfig.appKey);

                    String jsonContent = null;
                    // Decrypted data may or may not be gzip-compressed, so it is sniffed first and
                    // then decoded as UTF-8 either way.
                    if (ViewTraceUtils.isGzipData(plainBytes)) {
                        jsonContent = ViewTraceUtils.gunzipToString(plainBytes, "UTF-8");
                    } else {
                        jsonContent = new String(plainBytes, "UTF-8");
                    }


                    if (api.listener != null) {
                        task.versionInfo.getBundle();
                    }
                    if (jsonContent != null) {
                        // The JSON is keyed by the bundle of the version info the download was
                        // requested for.
                        RnConfigManager.InstanceHolder.INSTANCE.putConfig(task.versionInfo.getBundle(), jsonContent);
                    }

                } catch (UnsupportedEncodingException e) {
                    // Each catch maps the exception type to a code and flattens its message to one
                    // line with flattenNewlines; the finally block still runs after these returns.
                    task.errorCode = 27;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (IOException e) {
                    task.errorCode = 21;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (ServiceUnavailableException e) {
                    task.errorCode = 23;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (ConfigNotUpdatedException e) {
                    task.errorCode = 25;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (JsonSyntaxException e) {
                    task.errorCode = 22;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (Exception e) {
                    task.errorCode = 25;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } finally {

                    if (task.errorCode != 0) { //失败或获取数据为空
                        if (api.listener != null) {
                            task.versionInfo.getBundle();
                        }
                    }

                    // Runs on every path once the try is entered, including the early returns, so
                    // message 48 always carries the task and its receiver tells success from
                    // failure by errorCode being 0.
                    if (api.eventHandler != null) {
                        api.eventHandler.sendMessage(api.eventHandler.obtainMessage(48, task));
                    }
                }
            } else {

                // Standard pipeline: the decrypted JSON is parsed into a ConfigDataModel and
                // posted as message 2 before the finally block posts message 48.
                XmTraceApi api = XmTraceApi.getInstance();
                if (task == null || api.config == null) {
                    return;
                }

                try {
                    TraceLog.debug("downLoadAppConfig", "download config file url: " + task.url);

                    if (TextUtils.isEmpty(task.url)) {
                        task.errorCode = 20;
                        return;
                    }

                    byte[] buffer = NetUtil.downloadBytes(task.url, XmTraceApi.getInstance().config.callback);

                    // A null download is reported as an empty download, code 25.
                    if (buffer == null) {
                        task.errorCode = 25;
                        return;
                    }

                    // Saved before decryption and before the size check below, so the cache file
                    // is rewritten even if this download is then rejected.
                    saveConfigFile(task.fileName, buffer);

                    byte[] plainBytes = CryptoUtil.decrypt(buffer, TraceConfig.appKey);

                    // Here the 4194304-byte limit applies to the decrypted bytes, not to the
                    // download.
                    if (plainBytes.length > 4194304) {
                        task.errorCode = 28;
                        task.errorMessage = "" + plainBytes.length;
                        return;
                    }
                    String jsonContent = null;
                    if (ViewTraceUtils.isGzipData(plainBytes)) {
                        jsonContent = ViewTraceUtils.gunzipToString(plainBytes, "UTF-8");
                    } else {
                        jsonContent = new String(plainBytes, "UTF-8");
                    }

                    // A null result from the gzip or string decoding is reported as 24 without
                    // attempting to parse.
                    if (jsonContent == null) {
                        task.errorCode = 24;
                        return;
                    }

                    // Malformed JSON throws JsonSyntaxException, caught below as code 22; a null
                    // model maps to 26.
                    ConfigDataModel dataModel = new Gson().fromJson(jsonContent, ConfigDataModel.class);

                    if (dataModel == null) {
                        task.errorCode = 26;
                        return;
                    }

                    // Message 2 carries the parsed model only on success; message 48 with the task
                    // follows from the finally block.
                    if (api.eventHandler != null) {
                        api.eventHandler.sendMessage(api.eventHandler.obtainMessage(2, dataModel));
                    }
                } catch (UnsupportedEncodingException e) {
                    task.errorCode = 27;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (IOException e) {
                    task.errorCode = 21;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (ServiceUnavailableException e) {
                    task.errorCode = 23;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (ConfigNotUpdatedException e) {
                    task.errorCode = 25;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (JsonSyntaxException e) {
                    task.errorCode = 22;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } catch (Exception e) {
                    task.errorCode = 25;
                    task.errorMessage = ViewTraceUtils.flattenNewlines(e.getMessage());
                    return;
                } finally {
                    // Posted after any early return or caught exception as well, with errorCode
                    // left at 0 only when the model was posted.
                    if (api.eventHandler != null) {
                        api.eventHandler.sendMessage(api.eventHandler.obtainMessage(48, task));
                    }
                }
            }
        }
    }

    /**
     * Fetches a configuration from an arbitrary url and treats the bytes as plain UTF-8 JSON, with
     * no decryption, gunzip, size check or caching. Any failure is swallowed and produces no
     * message; on success the model is posted as message 2, like the standard download.
     */
    static class DownloadDebugTask implements Runnable {
        public String url;

        public DownloadDebugTask(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            try {
                byte[] buffer = NetUtil.downloadBytes(url, XmTraceApi.getInstance().config.callback);
                if (buffer != null) {
                    String jsonContent = new String(buffer, "UTF-8");
                    ConfigDataModel dataModel = new Gson().fromJson(jsonContent, ConfigDataModel.class);
                    if (dataModel != null) {
                        if (XmTraceApi.getInstance().eventHandler != null) {
                            XmTraceApi.getInstance().eventHandler.sendMessage(XmTraceApi.getInstance().eventHandler.obtainMessage(2, dataModel));
                        }
                    }
                }
            } catch (Exception e) {

            }
        }
    }


    /**
     * One core and one maximum thread with an unbounded queue, so both task kinds run one at a
     * time in submission order and never concurrently with each other.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "埋点配置文件下载线程");
        }
    });

    /**
     * Returns at once; the outcome arrives later as handler messages and in the params' errorCode.
     */
    public static void download(DownloadParams params) {
        executor.execute(new DownloadTask(params));
    }

    public static void downloadDebugConfig(String url) {
        executor.execute(new DownloadDebugTask(url));
    }

    /**
     * Synchronous load that prefers the file cached by the downloads and uses the bundled asset
     * otherwise. It returns null when neither yields JSON or when anything throws.
     */
    public static ConfigDataModel loadLocalConfig(TraceConfig appConfig, Context context) {
        try {
            byte[] buffer = null;
            File cfgFile = new File(TraceConfig.cacheDir, appConfig.getConfigFileName());
            if (cfgFile.exists()) {
                buffer = IoUtils.readFileBytes(cfgFile);
            }

            String jsonContent = null;
            // A missing cache file leaves buffer null, which skips straight to the asset fallback.
            if (buffer != null) {
                byte[] plainBytes = CryptoUtil.decrypt(buffer, TraceConfig.appKey);
                if (ViewTraceUtils.isGzipData(plainBytes)) {
                    jsonContent = ViewTraceUtils.gunzipToString(plainBytes, "UTF-8");
                } else {
                    jsonContent = new String(plainBytes, "UTF-8");
                }
            }

            // The asset is used only when the cache gave no JSON; an exception while reading the
            // cache jumps to the catch instead, so that path returns null without trying the
            // asset.
            if (jsonContent == null) {
                InputStream is = context.getResources().getAssets().open("trace.cfg");
                buffer = IoUtils.readStreamBytes(is);
                if (buffer != null && buffer.length > 0) {
                    byte[] plainBytes = CryptoUtil.decrypt(buffer, TraceConfig.appKey);
                    if (ViewTraceUtils.isGzipData(plainBytes)) {
                        jsonContent = ViewTraceUtils.gunzipToString(plainBytes, "UTF-8");
                    } else {
                        jsonContent = new String(plainBytes, "UTF-8");
                    }
                }
            }

            if (jsonContent != null) {
                ConfigDataModel dataModel = new Gson().fromJson(jsonContent, ConfigDataModel.class);
                return dataModel;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            TraceLog.error("TraceConfigFileManager", "读取本地配置文件失败");
        }

        return null;
    }

    /**
     * Posts a version check for the given requests and reports the result as message 49 with an
     * array of success flag, first request and parsed VersionInfos.
     */
    public static void queryVersionInfo(final String version, final String deviceId, final String checkUrl, final List<ConfigInfo.OsInfo> requests) {

        // A null or empty list returns without any message, since every later path reads
        // requests.get(0).
        if (requests == null || requests.size() == 0) {
            return;
        }
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {

                if (XmTraceApi.getInstance().config == null) {
                    return false;
                }
                try {
                    JsonObject json = new JsonObject();
                    json.addProperty("version", version);
                    json.addProperty("deviceId", deviceId);
                    // objects[0] is the requests list passed to execute; it is serialized with
                    // Gson and reparsed so it can be embedded as a JSON tree. The body looks like
                    // {"version":…,"deviceId":…,"requests":[…]}.
                    json.add("requests", new JsonParser().parse(new Gson().toJson(objects[0])));
                    String result = NetUtil.postJsonForString(checkUrl, json.toString(), XmTraceApi.getInstance().config.callback);
                    ConfigInfo.VersionInfos versionInfos = new Gson().fromJson(result, ConfigInfo.VersionInfos.class);
                    // Success needs both a parsed response and a non-null data field; anything
                    // else counts as failure.
                    if (versionInfos != null && versionInfos.data != null) {
                        Handler handler = XmTraceApi.getInstance().eventHandler;
                        if (handler != null) {
                            // True is returned only after this message is sent; with no handler
                            // the code falls through to the final false.
                            handler.sendMessage(handler.obtainMessage(49, new Object[]{true, requests.get(0), versionInfos}));
                            return true;
                        }
                    } else {
                        return false;
                    }
                } catch (IOException e) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tag", "io");
                    map.put("msg", e.getMessage());
                    // Each failure kind is recorded as a "download"/"checkV" event with a short
                    // tag: io, un, or ot for any other exception.
                    XmTraceApi.getInstance().config.callback.recordEventWithProps("download", "checkV", map);
                } catch (ServiceUnavailableException e) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tag", "un");
                    map.put("msg", e.getMessage());
                    XmTraceApi.getInstance().config.callback.recordEventWithProps("download", "checkV", map);
                } catch (ConfigNotUpdatedException e) {

                } catch (Exception e) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("tag", "ot");
                    map.put("msg", e.getMessage());
                    XmTraceApi.getInstance().config.callback.recordEventWithProps("download", "checkV", map);
                }
                // Reached after any caught exception, including a ConfigNotUpdatedException, which
                // is ignored without recording an event.
                return false;
            }

            @Override
            protected void onPostExecute(Object o) {
                // onPostExecute runs on the main thread, so the failure message is sent from
                // there.
                if (!(boolean) o) {
                    if (requests.size() == 1 && requests.get(0).type == ConfigInfo.TYPE_RN && XmTraceApi.getInstance().listener != null) {
                        requests.get(0);
                        XmTraceApi.getInstance();
                    }
                    Handler handler = XmTraceApi.getInstance().eventHandler;
                    if (handler != null) {
                        // Failure uses the same message 49, with false and a null VersionInfos, so
                        // one handler case covers both outcomes.
                        handler.sendMessage(handler.obtainMessage(49, new Object[]{false, requests.get(0), null}));
                    }
                }
            }
        }.execute(requests);
    }


    /**
     * Writes the bytes to fileName under TraceConfig.cacheDir. Errors are only printed, so a
     * failed write does not stop the download from being decoded and posted.
     */
    private static void saveConfigFile(String fileName, byte[] buffer) {

        FileOutputStream out = null;
        try {
            File file = new File(TraceConfig.cacheDir, fileName);
            // Opening without append truncates any previous file, so the cache holds only the
            // latest saved download.
            out = new FileOutputStream(file);
            out.write(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
