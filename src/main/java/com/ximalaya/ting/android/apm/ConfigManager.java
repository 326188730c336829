/*
 * Keeps per-module APM settings in a concurrent map keyed by module id. The map is filled either
 * from a JSON string cached in SharedPreferences or from a server reply. requestConfig posts app
 * and device fields to the config URL. Its callback un-gzips and XORs the reply, stores a changed
 * "config" object in both the map and the cache, then either schedules the next fetch on a
 * single-thread scheduler or cancels polling. Any empty or failed reply stops every monitor
 * through XmApm and retries after a random 50 to 69 minutes. requestUploadConfig is a separate
 * request that, in the main process only, may start a log upload.
 */
package com.ximalaya.ting.android.apm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apm.data.ApmInitConfig;
import com.ximalaya.ting.android.apm.localfile.LocalFileManager;
import com.ximalaya.ting.android.apm.config.ApmUrls;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public final class ConfigManager {

    /**
     * Package-private and set from outside this class; a null value makes loadModuleConfigs and
     * requestUploadConfig return early, and makes requestConfig's callback throw into its retry
     * path.
     */
    Context context;
    /**
     * Single thread, created once in the constructor, so queued refreshes run one after another.
     */
    private final ScheduledExecutorService scheduler;
    /**
     * Handle to the pending refresh. scheduleRefresh cancels it before replacing it, and a reply
     * without isConfigRefresh cancels and clears it.
     */
    ScheduledFuture scheduledRefresh;
    /**
     * Optional; when it is null, each request builds a fresh OkHttpClient.
     */
    ClientProvider clientProvider;

    /**
     * Private so that the only instance is the one SingletonHolder creates.
     */
    private ConfigManager() {
        AppMethodBeat.i(5878);
        this.scheduler = Executors.newScheduledThreadPool(1);
        this.scheduledRefresh = null;
        AppMethodBeat.o(5878);
    }

    /**
     * Holder idiom: the JVM initializes instance when this class is first used, which gives lazy,
     * thread-safe creation with no locking in getInstance.
     */
    public static final class SingletonHolder {
        private static final ConfigManager instance;

        static {
            AppMethodBeat.i(5860);
            instance = new ConfigManager();
            AppMethodBeat.o(5860);
        }

        public final static ConfigManager getInstance() {
            return instance;
        }
    }

    /**
     * putAll merges into this map, so a module missing from a newer config keeps its entry from an
     * earlier load; ConcurrentHashMap rejects null keys and values.
     */
    final Map<String, ModuleConfig> moduleConfigs = new ConcurrentHashMap<>();

    /**
     * Failure path for requestConfig: stops every monitor and queues another fetch 50 to 69
     * minutes out, replacing any pending one.
     */
    private void stopAllAndRetryLater() {
        AppMethodBeat.i(5887);
        XmApm.getInstance().stopAll();
        scheduleRefresh(randomRefreshInterval());
        AppMethodBeat.o(5887);
    }

    /**
     * Restores the config string that requestConfig's callback cached and merges it into
     * moduleConfigs. configSyncSuccess gets true here and false after a network fetch, and a parse
     * error is only printed.
     */
    final void loadModuleConfigs() {
        AppMethodBeat.i(5879);
        if (context == null) {
            AppMethodBeat.o(5879);
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
        String configString = prefs.getString("module_config_list", "");
        if (TextUtils.isEmpty(configString)) {
            AppMethodBeat.o(5879);
            return;
        }
        try {
            // The TypeToken subclass keeps the generic type Map<String, ModuleConfig> so that Gson
            // builds ModuleConfig values rather than generic maps.
            Type typeOfT = new ModuleConfigTypeToken(this).getType();
            Map<String, ModuleConfig> configMap = new Gson().fromJson(configString, typeOfT);
            // Locks the same monitor as the synchronized getModuleConfig, so a reader there never
            // sees a partly applied putAll.
            synchronized (this) {
                moduleConfigs.putAll(configMap);
            }
            XmApm.getInstance().configSyncSuccess(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5879);
    }

    /**
     * synchronized covers only building and enqueueing the call; the callback runs later on an
     * OkHttp thread.
     */
    final synchronized void requestConfig(final ApmInitConfig config) {
        AppMethodBeat.i(5880);
        OkHttpClient client;
        if (this.clientProvider != null) {
            this.clientProvider.getHttpClient();
            client = this.clientProvider.getHttpClient();
        } else {
            client = new OkHttpClient();
        }
        // The same body builder serves requestUploadConfig.
        String bodyJson = buildRequestBody(config);
        Request request = new Request.Builder()
                .url(ApmUrls.getBaseUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), bodyJson))
                .build();
        Call call = client.newCall(request);
        Callback callback = new Callback() {
            @Override
            public final void onFailure(Call call, IOException e) {
                AppMethodBeat.i(5789);
                stopAllAndRetryLater();
                AppMethodBeat.o(5789);
            }

            @Override
            public final void onResponse(Call call, Response response) throws IOException {
                AppMethodBeat.i(5790);
                boolean isConfigRefresh = false;
                // Random fallback, used both for retries and when the reply has no
                // nextRefreshAfter.
                int defaultRefresh = ConfigManager.randomRefreshInterval();
                int nextRefresh = defaultRefresh;
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // An empty result, which is also what inflateXorString returns on any
                        // decode error, goes to the retry path below.
                        String inflatedJson = ConfigManager.inflateXorString(body.bytes());
                        if (!TextUtils.isEmpty(inflatedJson)) {
                            Logger.log("apm_config_string", inflatedJson);
                            JSONObject json = new JSONObject(inflatedJson);
                            // optBoolean and optInt fall back to defaults, but
                            // getJSONObject("config") throws when the key is missing, which lands
                            // in the catch and the retry path.
                            isConfigRefresh = json.optBoolean("isConfigRefresh", false);
                            nextRefresh =  json.optInt("nextRefreshAfter", defaultRefresh);
                            String tempConfigStr = json.getJSONObject("config").toString();
                            SharedPreferences prefs = context.getSharedPreferences("", Context.MODE_PRIVATE);
                            String databaseConfigString = prefs.getString("module_config_list", "");
                            // Only a config whose string form differs from the cache is parsed,
                            // merged and stored. The comparison is textual, so the same keys in a
                            // different order count as a change. An identical reply still updates
                            // the refresh schedule below.
                            if (!TextUtils.equals(databaseConfigString, tempConfigStr)) {
                                Type typeOfT = new ModuleConfigTypeTokenAlt(ConfigManager.this)
                                        .getType();
                                Map<String, ModuleConfig> configMap = new Gson()
                                        .fromJson(tempConfigStr, typeOfT);
                                synchronized (ConfigManager.this) {
                                    ConfigManager.this.moduleConfigs.putAll(configMap);
                                }
                                XmApm.getInstance().configSyncSuccess(false);
                                // apply() writes asynchronously; this cached string is what
                                // loadModuleConfigs reads.
                                prefs.edit().putString("module_config_list", tempConfigStr).apply();
                            }

                        } else {
                            stopAllAndRetryLater();
                            AppMethodBeat.o(5790);
                            return;
                        }
                    } else {
                        stopAllAndRetryLater();
                        AppMethodBeat.o(5790);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    stopAllAndRetryLater();
                    AppMethodBeat.o(5790);
                    return;
                }
                // The server sets the polling. When isConfigRefresh is true, the next fetch is
                // scheduled at least 30 minutes out: nextRefreshAfter 10 gives 30, and 120 gives
                // 120. When it is false, any pending refresh is cancelled and polling stops.
                if (isConfigRefresh) {
                    int interval = Math.max(nextRefresh, 30);
                    scheduleRefresh(interval);
                } else {
                    if (scheduledRefresh != null) {
                        scheduledRefresh.cancel(true);
                        scheduledRefresh = null;
                    }
                }
                AppMethodBeat.o(5790);
            }
        };
        call.enqueue(callback);
        AppMethodBeat.o(5880);
    }

    /**
     * Returns 50 plus nextInt(20), a value from 50 to 69 minutes. Two calls seeded in the same
     * millisecond return the same value.
     */
    static int randomRefreshInterval() {
        AppMethodBeat.i(5881);
        int offset = new Random(System.currentTimeMillis()).nextInt(20);
        int result = 50 + offset;
        AppMethodBeat.o(5881);
        return result;
    }

    /**
     * The interval is in minutes. Any pending refresh is cancelled first so only one stays queued,
     * and cancel(true) may interrupt a run already in progress.
     */
    final void scheduleRefresh(int interval) {
        AppMethodBeat.i(5882);
        if (null != this.scheduledRefresh) {
            this.scheduledRefresh.cancel(true);
        }
        // run reads XmApm's config when the timer fires, not when the task is scheduled, and skips
        // the request if that config is null.
        this.scheduledRefresh = this.scheduler.schedule(new Runnable() {
            // Join point describing run(), handed to the CPU monitor
            private static final JoinPoint.StaticPart staticPart;

            static {
                AppMethodBeat.i(5795);
                Factory factory = new Factory("ConfigManager.java", MethodHandles.lookup().lookupClass());
                staticPart = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "run", "", "", "", "", "void"), 247);
                AppMethodBeat.o(5795);
            }

            public void run() {
                AppMethodBeat.i(5794);
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    ApmInitConfig config = XmApm.getInstance().getConfig();
                    if (config != null) {
                        requestConfig(config);
                    }
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(5794);
                }
            }
        }, interval, TimeUnit.MINUTES);
        AppMethodBeat.o(5882);
    }

    /**
     * Returns null for an unknown module id or before any config has been loaded.
     */
    public final synchronized ModuleConfig getModuleConfig(String moduleId) {
        ModuleConfig moduleConfig;
        AppMethodBeat.i(5883);
        moduleConfig = (ModuleConfig) this.moduleConfigs.get(moduleId);
        AppMethodBeat.o(5883);
        return moduleConfig;
    }

    /**
     * A failing put is printed and the body keeps only the fields added before it.
     */
    private static String buildRequestBody(ApmInitConfig config) {
        AppMethodBeat.i(5884);
        JSONObject json = new JSONObject();
        try {
            json.put("appId", config.appId);
            json.put("channel", config.channel);
            json.put("", config.os);
            json.put("version", config.version);
            json.put("carrierOperator", config.carrierOperator);
            json.put("deviceId", config.deviceId);
            json.put("deviceName", config.deviceName);
            json.put("deviceType", config.deviceType);
            json.put("manufacturer", config.manufacturer);
            json.put("networkMode", config.networkMode);
            // A uid of zero or below leaves the key out entirely.
            if (config.uid > 0) {
                json.put("uid", config.uid);
            }
            json.put("nsup", config.nsup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String result = json.toString();
        AppMethodBeat.o(5884);
        return result;
    }

    // Un-gzips the payload and XORs it with the repeating key bytes
    static String inflateXorString(byte[] compressedBytes) {
        AppMethodBeat.i(5885);
        // Null input returns "", and any gzip or UTF-8 error does the same, which the config
        // callback treats as an empty reply.
        if (compressedBytes == null) {
            AppMethodBeat.o(5885);
            return "";
        }
        String result;
        GZIPInputStream is = null;
        ByteArrayInputStream bais = null;
        ByteArrayOutputStream baos = null;
        try {
            bais = new ByteArrayInputStream(compressedBytes);
            baos = new ByteArrayOutputStream();
            // offset carries across reads, so the key keeps cycling over the whole stream instead
            // of restarting with each 256-byte chunk. With a 3-byte key, the first full chunk
            // leaves offset at 256 % 3 = 1.
            int offset = 0;
            is = new GZIPInputStream(bais);

            byte[] buffer = new byte[256];
            byte[] xorDecode = "".getBytes();
            while (true) {
                // read returns -1 at the end of the stream, and the loop stops on that or on 0.
                int len = is.read(buffer, 0, buffer.length);
                if (len <= 0) {
                    break;
                }
                // A blank key leaves the bytes as they are (no index into an empty key)
                for (int i = 0; i < len && xorDecode.length > 0; i++) {
                    buffer[i] = (byte) (xorDecode[offset] ^ buffer[i]);
                    offset++;
                    offset %= xorDecode.length;
                }
                baos.write(buffer, 0, len);
            }
            // Decodes all output at once, so a multibyte UTF-8 character split across chunks stays
            // intact.
            result = new String(baos.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        } finally {
            // Each stream is closed in its own try, so one failing close does not skip the others.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }

            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException e2) {
                }
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        AppMethodBeat.o(5885);
        return result;
    }

    /**
     * Asks whether the server wants a log upload. It runs only with a non-null context and in the
     * process whose name equals the package name. Failures are logged and not retried.
     */
    final void requestUploadConfig(ApmInitConfig config) {
        AppMethodBeat.i(5886);
        if (context == null || !TextUtils.equals(context.getPackageName(), ProcessNameUtils.getProcessName())) {
            AppMethodBeat.o(5886);
            return;
        }
        OkHttpClient client;
        if (this.clientProvider != null) {
            this.clientProvider.getHttpClient();
            client = this.clientProvider.getHttpClient();
        } else {
            client = new OkHttpClient();
        }
        String bodyJson = buildRequestBody(config);
        Request request = new Request.Builder()
                .url(ApmUrls.getLogUploadUrl())
                .post(RequestBody.create(MediaType.parse("application/json"), bodyJson))
                .build();
        Call call = client.newCall(request);
        // This reply is read as plain JSON with body.string(), unlike the encoded config reply.
        Callback callback = new Callback() {

            public final void onFailure(Call call, IOException e) {
                AppMethodBeat.i(5845);
                Logger.log("ConfigManager", "get upload config error , "+e);
                AppMethodBeat.o(5845);
            }

            public final void onResponse(Call call, Response response) throws IOException {
                AppMethodBeat.i(5846);
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        String s = body.string();
                        if (!TextUtils.isEmpty(s)) {
                            Logger.log("ConfigManager", "get upload log config, str = "+s);
                            JSONObject json = new JSONObject(s);
                            int status = json.optInt("status", -1);
                            Logger.log("ConfigManager", "get upload log config, status = "+status);
                            // Only status 200 reads "data", a JSON object carried as a string that
                            // is parsed a second time; any other status just logs msg.
                            if (status == 200) {
                                String data = json.optString("data", "");
                                Logger.log("ConfigManager", "get upload log config, data = "+data);
                                if (!TextUtils.isEmpty(data)) {
                                    JSONObject dataObj = new JSONObject(data);
                                    boolean needUpload = dataObj.optBoolean("needUpload", false);
                                    String uploadKey = dataObj.optString("uploadKey", "");
                                    String filePath = dataObj.optString("filePath");
                                    Logger.log("ConfigManager", "get upload log config, needUpload : " + needUpload + " uploadKey = "+uploadKey);
                                    // The upload starts only when needUpload is true and uploadKey
                                    // is non-empty; filePath may be empty.
                                    if (needUpload && !TextUtils.isEmpty(uploadKey)) {
                                        LocalFileManager.getInstance().uploadLog(null, uploadKey, filePath, false);
                                    }
                                }
                                AppMethodBeat.o(5846);
                                return;
                            }
                            Logger.log("ConfigManager", "get upload log config, msg = " + json.optString("msg"));
                            AppMethodBeat.o(5846);
                            return;
                        }
                        Logger.log("ConfigManager", "get upload log config, str is null");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppMethodBeat.o(5846);
            }
        };
        call.enqueue(callback);
        AppMethodBeat.o(5886);
    }

}
