/*
 * Serves configuration values from two stores through one lazily created instance: an A/B-test
 * store (CacheSettings), which is read first, and a grouped config store (ConfigManager), which is
 * the fallback. Synchronous getters parse the A/B string and fall back to the config item, and
 * they throw ConfigLoadException or return a default when neither gives a value. Asynchronous
 * getters queue a request on a one-thread executor, and each answer is posted to the main thread.
 * A null answer that comes while no config group is loaded is parked in asyncCallbacks until a
 * fetch result re-runs it. Both stores are given one ResultCallback, and its needsRefresh flag,
 * set by update and handlePushInfo, decides which fetch result reaches the registered callbacks.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.exception.ConfigLoadException;
import com.ximalaya.ting.android.configurecenter.exception.ErrorMessages;
import com.ximalaya.ting.android.configurecenter.exception.ServerConfigException;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.httpclient.HttpClient;
import com.ximalaya.ting.httpclient.HttpRequestClient;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigureCenter implements IConfigureCenter {

    private Handler mainHandler;
    private ThreadPoolExecutor executor;
    private ICreateSignature signatureCreator;

    /**
     * Set to 1 by the constructor; switchEnvironment clears stored settings when it changes this
     * value, setEnvironment does not.
     */
    @Environment
    private int environment;

    /**
     * Shared with ResultCallback.dispatch: false means the next fetch result is only recorded,
     * true means it is delivered to callbacks.
     */
    private AtomicBoolean needsRefresh;
    private ResultCallback dispatchCallback;
    final CopyOnWriteArrayList<IConfigureCenter.ConfigFetchCallback> fetchCallbacks;
    /**
     * Holds async requests parked because their result was null before any config group was
     * loaded, keyed by callback, so a later request with the same callback replaces the earlier
     * one; RunTask re-enqueues them.
     */
    final ConcurrentHashMap<IConfigureCenter.AsyncConfigCallback, AsyncQueryRequest> asyncCallbacks;
    private ConfigManager configCache;
    private CacheSettings abTestCache;

    private ConfigureCenter() {
        environment = 1;
        mainHandler = new Handler(Looper.getMainLooper());
        needsRefresh = new AtomicBoolean(false);

        // The same callback instance goes to both stores, so a result from either store counts
        // against the same needsRefresh flag.
        dispatchCallback = new RunTask(this);
        fetchCallbacks = new CopyOnWriteArrayList<>();
        asyncCallbacks = new ConcurrentHashMap<>();

        configCache = new ConfigManager(dispatchCallback);
        abTestCache = new CacheSettings(dispatchCallback);
    }

    public static ConfigureCenter getInstance() {
        return SingletonHolder.instance;
    }

    @Override
    public long getLastUpdateTime() {
        // Reports the older of the two stores' timestamps, e.g. config 500 and A/B 800 gives 500,
        // so the value lags until both stores have been updated.
        return Math.min(configCache.getLastUpdateTime(), abTestCache.getLastUpdateTime());
    }

    @Override
    public void switchEnvironment(Context context, int env) {
        // Only a real change clears the stored A/B data and the config file; passing the current
        // env leaves them untouched.
        if (env != environment) {
            environment = env;
            removeConfigSettings(context);
        }
    }

    @Override
    public IConfigureCenter init(Context context, ICreateSignature createSignature) {
        // Must run before update or handlePushInfo, whose checkSignature throws
        // ServerConfigException while no signature creator is set.
        signatureCreator = createSignature;
        HttpRequestClient.getInstance().init(HttpClient.getInstance(context));
        configCache.signatureProvider = createSignature;
        abTestCache.signatureProvider = createSignature;
        ConfigFileStore.initCacheDir(context);
        return this;
    }

    private synchronized void initExecutor() {
        if (executor == null) {
            synchronized (ConfigureCenter.getInstance()) {
                if (executor == null) {
                    // Core size 0, maximum 1 and an unbounded queue give one worker that runs
                    // queries one at a time in submission order and exits after one idle second;
                    // the next execute starts a new one.
                    executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "configure_center_async_query_thread");
                                }
                            });
                }
            }
        }
    }

    @Override
    public void update(Context context, String... groups)
            throws ServerConfigException {
        // After this reset, the first fetch result is only marked and the second is delivered. The
        // flag is reset even when no groups are given; in that case nothing is fetched and the
        // signature is not checked.
        needsRefresh.set(false);
        if (groups != null && groups.length > 0) {
            checkSignature();
            abTestCache.clearAbTest(context);
            configCache.fetch(context, groups);
        }
    }

    @Override
    public void handlePushInfo(Context context, String info) throws ServerConfigException {
        // Checked before parsing, so a missing signature creator throws even for malformed push
        // text.
        checkSignature();

        try {
            JSONObject object = new JSONObject(info);
            boolean triggerABTestDiff = false;
            // Missing flags default to false, so an object with neither flag triggers neither the
            // pick-off nor the A/B diff.
            boolean triggerPickOff = object.optBoolean("triggerPickOff", false);
            if (triggerPickOff) {
                abTestCache.pickOff(context);
            }

            triggerABTestDiff = object.optBoolean("triggerABTestDiff", false);
            if (triggerABTestDiff) {
                abTestCache.updateAbTest(context);
            }

            boolean cacheUpdated = false;
            // getJSONArray throws when changeGroupNames is absent or not an array; the catch below
            // swallows that and leaves needsRefresh unchanged, though the pick-off or A/B update
            // above may already have run.
            JSONArray array = object.getJSONArray("changeGroupNames");
            if (array != null && array.length() > 0) {
                String[] groups = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    groups[i] = array.getString(i);
                }
                configCache.refresh(context, groups);
                cacheUpdated = true;
            }
            // If both an A/B diff and a group refresh were started, the flag is cleared, so the
            // first result is only marked and the second is delivered; if only one was started,
            // the flag is set and the next result is delivered at once.
            if (triggerABTestDiff && cacheUpdated) {
                needsRefresh.set(false);
                return;
            }
            needsRefresh.set(true);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void registerConfigFetchCallback(ConfigFetchCallback cb) {
        // Duplicates are ignored, so a callback registered twice is still called once per result.
        if (cb != null && !fetchCallbacks.contains(cb)) {
            fetchCallbacks.add(cb);
        }
    }

    @Override
    public void unRegisterConfigFetchCallback(ConfigFetchCallback cb) {
        if (cb != null) {
            fetchCallbacks.remove(cb);
        }
    }

    @Override
    public void removeAsyncConfigCallback(AsyncConfigCallback cb) {
        // Removing a parked request here keeps RunTask from re-running it.
        asyncCallbacks.remove(cb);
    }

    @Override
    public boolean getBool(String group, String key, boolean defaultValue) {
        // Swallows ConfigLoadException from the throwing overload, so a missing key or an
        // unparseable value yields defaultValue.
        try {
            return getBool(group, key);
        } catch (ConfigLoadException e) {
            return defaultValue;
        }
    }

    @Override
    public int getInt(String group, String key, int defaultValue) {
        try {
            return getInt(group, key);
        } catch (ConfigLoadException e) {
            return defaultValue;
        }
    }

    @Override
    public float getFloat(String group, String key, float defaultValue) {
        try {
            return getFloat(group, key);
        } catch (ConfigLoadException e) {
            return defaultValue;
        }
    }

    @Override
    public String getString(String group, String key, String defaultValue) {
        try {
            return getString(group, key);
        } catch (ConfigLoadException e) {
            return defaultValue;
        }
    }

    @Override
    @Deprecated
    public Enum getEnum(String group, String key) {
        // Reads only the config item; the A/B store is not consulted, and any conversion failure
        // returns null.
        Item setting = configCache.getItem(group, key);
        if (setting != null) {
            try {
                return setting.getEnum();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public List getList(String group, String key) {
        // Like getEnum, this ignores the A/B store and turns a missing item or a conversion
        // failure into null.
        Item setting = configCache.getItem(group, key);
        if (setting != null) {
            try {
                return setting.getList();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public Map getMap(String group, String key) {
        Item setting = configCache.getItem(group, key);
        if (setting != null) {
            try {
                return setting.getMap();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public JSONObject getJson(String group, String key) {
        // An A/B value that is not valid JSON is logged and the config item is tried next; null
        // means neither store gave an object.
        String value = getCachedValue(group, key);
        if (value != null) {
            try {
                return new JSONObject(value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Item setting = configCache.getItem(group, key);
        if (setting != null) {
            try {
                return new JSONObject(setting.getJson());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getJsonString(String group, String key, String defaultValue) {
        // The A/B string is returned as it is, without checking that it is JSON, and an empty
        // string counts as a value.
        String value = getCachedValue(group, key);
        if (value != null) {
            return value;
        }
        Item setting = configCache.getItem(group, key);
        if (setting == null) {
            return defaultValue;
        }
        try {
            return setting.getJson();
        } catch (Exception e) {
            e.printStackTrace();
            return defaultValue;
        }
    }

    @Override
    public Item getItemSetting(String group, String key) {
        return configCache.getItem(group, key);
    }

    @Override
    public boolean getBool(String group, String key) throws ConfigLoadException {
        String value = getCachedValue(group, key);
        // Null or empty A/B values fall through to the config item. Boolean.valueOf never throws,
        // so any other value that is not a case-insensitive true, e.g. yes, returns false without
        // consulting the item.
        if (!TextUtils.isEmpty(value)) {
            try {
                return Boolean.valueOf(value);
            } catch (Exception e) {
                //ignore
            }
        }
        Item setting = configCache.getItem(group, key);
        if (setting == null) {
            throw new ConfigLoadException();
        }
        try {
            return setting.getBool();
        } catch (Exception e) {
            throw new ConfigLoadException();
        }
    }

    @Override
    public int getInt(String group, String key) throws ConfigLoadException {
        String value = getCachedValue(group, key);
        // A non-integer A/B value such as 1.5 makes Integer.valueOf throw; the exception is
        // swallowed and the config item is used instead.
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
            }
        }
        Item setting = configCache.getItem(group, key);
        if (setting == null) {
            throw new ConfigLoadException();
        }
        try {
            return setting.getInt();
        } catch (Exception e) {
            throw new ConfigLoadException();
        }
    }

    @Override
    public float getFloat(String group, String key) throws ConfigLoadException {
        String value = getCachedValue(group, key);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Float.valueOf(value);
            } catch (Exception e) {
            }
        }
        Item setting = configCache.getItem(group, key);
        if (setting == null) {
            throw new ConfigLoadException();
        }
        try {
            return setting.getFloat();
        } catch (Exception e) {
            throw new ConfigLoadException();
        }
    }

    @Override
    public String getString(String group, String key) throws ConfigLoadException {
        String value = getCachedValue(group, key);
        // Unlike the numeric getters, an empty A/B string is returned here rather than falling
        // back to the item.
        if (value != null) {
            return value;
        }

        Item setting = configCache.getItem(group, key);
        if (setting == null) {
            throw new ConfigLoadException();
        }
        try {
            return setting.getString();
        } catch (Exception e) {
            throw new ConfigLoadException();
        }
    }

    // 类型码：1 bool，2 int，3 float，4 string，7 map，10 json，888 item
    @Override
    public void getBoolByAsync(String group, String key, AsyncConfigCallback cb) {
        // Each async getter only builds a request with its type code and queues it; the answer
        // arrives later through cb on the main thread.
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 1);
        enqueue(req);
    }

    @Override
    public void getIntByAsync(String group, String key, AsyncConfigCallback cb) {
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 2);
        enqueue(req);
    }

    @Override
    public void getFloatByAsync(String group, String key, AsyncConfigCallback cb) {
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 3);
        enqueue(req);
    }

    @Override
    public void getStringByAsync(String group, String key, AsyncConfigCallback cb) {
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 4);
        enqueue(req);
    }

    @Override
    public void getMapByAsync(String group, String key, AsyncConfigCallback cb) {
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 7);
        enqueue(req);
    }

    @Override
    public void getJsonByAsync(String group, String key, AsyncConfigCallback cb) {
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 10);
        enqueue(req);
    }

    @Override
    public void getJsonStringByAsync(String group, String key, AsyncConfigCallback cb) {
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 4);
        enqueue(req);
    }

    @Override
    public void getItemSettingByAsync(String group, String key, AsyncConfigCallback cb) {
        AsyncQueryRequest req = new AsyncQueryRequest(group, key, cb, 888);
        enqueue(req);
    }

    final void enqueue(AsyncQueryRequest req) {
        // Creates the executor on first use; initExecutor is synchronized, so concurrent first
        // calls share one pool.
        if (executor == null) {
            initExecutor();
        }
        executor.execute(new QueryTask(req));
    }

    @Override
    public void setEnvironment(int env) {
        environment = env;
    }

    @Override
    public int getEnvironment() {
        return environment;
    }

    @Override
    public String getXABTestBucketIds(Context context) {
        String bucketids = ConfigFileStore.getString(context, "save_abtest_bucketids");
        // A stored value longer than 300 characters wipes the A/B store and returns null.
        if (bucketids != null && bucketids.length() > 300) {
            CacheSettings.clear(context);
            return null;
        }
        return bucketids;
    }

    @Override
    public void removeConfigSettings(Context context) {
        CacheSettings.clear(context);
        ConfigFileStore.deleteFile("configure.cfg");
    }

    @Deprecated
    @Override
    public String getAbTestCookie(Context context) {
        String bucketids = ConfigFileStore.getString(context, "x_mulehorse_bucketIds");
        if (bucketids != null && bucketids.length() > 300) {
            CacheSettings.clear(context);
            return null;
        }
        return bucketids;
    }

    @Deprecated
    @Override
    public void saveAbTestCookie(Context context, List<String> cookies) {
        if (cookies != null) {
            for (String str : cookies) {
                if (str.contains("x-mulehorse-bucketIds")) {
                    // Only the first cookie string containing the name is examined. Within it, the
                    // first ;-separated segment that starts with the name is stored whole, cut to
                    // 300 characters: a=1;x-mulehorse-bucketIds=5 stores x-mulehorse-bucketIds=5.
                    // A segment with a leading space does not match, and then the loop stops
                    // without storing.
                    String[] items = str.split(";");
                    for (String item : items) {
                        if (item.startsWith("x-mulehorse-bucketIds")) {
                            ConfigFileStore.putString(context, "x_mulehorse_bucketIds",
                                    item.length() >= 300 ? item.substring(0, 300) : item);
                            return;
                        }
                    }
                    break;
                }
            }
        }
    }

    @Deprecated
    @Override
    public void saveAbTestCookie(Context context, Map<String, String> cookies) {
        CacheSettings.saveCookies(context, cookies);
    }

    private void checkSignature() throws ServerConfigException {
        if (signatureCreator == null) {
            throw new ServerConfigException(1015,
                    ErrorMessages.ERR_MESSAGE_MAP.get(1015));
        }
    }

    private String getCachedValue(String group, String key) {
        try {
            // Any exception from the A/B store is logged and turned into null, so callers fall
            // back to the config item.
            return abTestCache.getValue(group, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    abstract class ResultCallback {
        // 第一次结果只做标记，第二次结果才分发给回调
        final void dispatch(boolean success) {
            // After a delivery the flag is cleared again, so unless update or handlePushInfo
            // changes it, the next delivery again needs two results.
            if (!needsRefresh.get()) {
                needsRefresh.set(true);
                return;
            }
            needsRefresh.set(false);
            if (success) {
                onSuccess();
                return;
            }
            onFailure();
        }

        protected abstract void onSuccess();

        protected abstract void onFailure();
    }

    static final class AsyncQueryRequest {
        public Object result;
        public String group;
        public String key;
        public IConfigureCenter.AsyncConfigCallback callback;
        public int valueType;
        /**
         * RunTask sets this before re-running, so the second pass delivers its result even when
         * null instead of parking it again.
         */
        public AtomicBoolean done;

        public AsyncQueryRequest(String group, String key, AsyncConfigCallback callback, int type) {
            this.group = group;
            this.key = key;
            this.callback = callback;
            this.valueType = type;
            this.done = new AtomicBoolean(false);
        }
    }

    class QueryTask implements Runnable {
        private AsyncQueryRequest request;

        public QueryTask(AsyncQueryRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            if (request != null) {
                String value = getCachedValue(request.group, request.key);
                // For types 1 to 4 the item is read only when the A/B store has no value, so an
                // A/B value takes precedence over the config item.
                Item setting = value == null || request.valueType > 4
                        ? getItemSetting(request.group, request.key) : null;
                // The result starts as the A/B string, so for type 4 with no item read, that
                // string is returned unchanged.
                Object result = value;
                try {
                    // With no item read, numeric types parse the A/B string. An unparseable or
                    // null string makes valueOf throw, which is caught below as a null result:
                    // type 2 with value abc gives null without trying the item.
                    if (request.valueType == 1) {
                        if (setting != null) {
                            result = setting.getBool();
                        } else {
                            result = value == null ? null : Boolean.valueOf(value);
                        }
                    } else if (request.valueType == 2) {
                        if (setting != null) {
                            result = setting.getInt();
                        } else {
                            result = Integer.valueOf(value);
                        }
                    } else if (request.valueType == 3) {
                        if (setting != null) {
                            result = setting.getFloat();
                        } else {
                            result = Float.valueOf(value);
                        }
                    } else if (request.valueType == 4) {
                        if (setting != null) {
                            result = setting.getString();
                        }
                    } else if (request.valueType == 7) {
                        result = setting != null ? setting.getMap() : null;
                    } else if (request.valueType == 10) {
                        result = setting == null ? null : new JSONObject(setting.getJson());
                    } else if (request.valueType == 888) {
                        result = setting == null ? null : setting;
                    } else {
                        result = null;
                    }
                } catch (Exception e) {
                    result = null;
                }

                // A null result is parked only while configCache.groupCache is null and this is
                // not a re-run; a request without a callback is dropped here.
                if (result == null) {
                    if (configCache.groupCache == null && !request.done.get()) {
                        if (request.callback != null) {
                            asyncCallbacks.put(request.callback, request);
                        }
                        return;
                    }
                }

                // Delivery is posted to the main-thread handler, so onData runs on the main
                // looper.
                request.result = result;
                mainHandler.post(new DeliveryTask(request));
            }
        }
    }

    class DeliveryTask implements Runnable {
        private AsyncQueryRequest request;

        DeliveryTask(AsyncQueryRequest request) {
            this.request = request;
        }

        @Override
        public void run() {
            // The callback is removed from the parking map before onData, so a later RunTask pass
            // does not re-run a request that was already answered.
            if (request != null && request.callback != null) {
                getInstance().removeAsyncConfigCallback(request.callback);
                request.callback.onData(request.group, request.key, request.result);
            }
        }
    }

    /**
     * The holder class is initialised on first access, so the instance and its main-thread Handler
     * are created on the first getInstance call.
     */
    static final class SingletonHolder {
        public static ConfigureCenter instance = new ConfigureCenter();
    }

}
