/*
 * Decides whether and which popup, called a firework, to show on a page, by matching a page
 * location to configured plans and their fireworks under global, per-location and per-firework
 * frequency limits. Configuration is read from SharedPreferences, moving an older cache file over
 * if present, and is then merged with data fetched from a sync endpoint. FireworkHandler messages
 * drive loading, saving and show attempts, and they trim stored show records. A show attempt
 * registers a ShowState, walks the location's planIds from planIndex and each plan's fireworks
 * from fireworkIndex, and may first go through an ad request or an HTTP check callback before
 * showFirework queues the display. Each failure moves planIndex on and retries until the
 * location's plans run out.
 */
package com.ximalaya.ting.android.firework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.firework.base.FireworkConfig;
import com.ximalaya.ting.android.firework.base.FireworkHost;
import com.ximalaya.ting.android.firework.base.FireworkListener;
import com.ximalaya.ting.android.firework.base.ShowGate;
import com.ximalaya.ting.android.firework.db.FireworkDao;
import com.ximalaya.ting.android.firework.model.AdModel;
import com.ximalaya.ting.android.firework.model.AdShowInfo;
import com.ximalaya.ting.android.firework.model.EventPlanShowInfo;
import com.ximalaya.ting.android.firework.model.Firework;
import com.ximalaya.ting.android.firework.model.FireworkData;
import com.ximalaya.ting.android.firework.model.FireworkFqControl;
import com.ximalaya.ting.android.firework.model.FireworkShowInfo;
import com.ximalaya.ting.android.firework.model.Location;
import com.ximalaya.ting.android.firework.model.NativeDialog;
import com.ximalaya.ting.android.firework.model.Plan;
import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.httpclient.HttpCallback;
import com.ximalaya.ting.httpclient.HttpClient;
import com.ximalaya.ting.httpclient.HttpRequestClient;
import com.ximalaya.ting.httpclient.RequestCall;
import com.ximalaya.ting.httpclient.TaskSchedulers.ExecutorScheduler;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Response;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in instance fields of the single object that InstanceHolder creates. The private
 * constructor keeps other code from creating a second instance.
 */
public final class FireworkApi {
    /**
     * Sets the starting values. environment 1 picks the first of the three request hosts chosen
     * throughout. initialized starts false, so getPageName, canShowNativeDialog and
     * hideFireworkContainer treat the API as not ready until it is set to true.
     */
    private FireworkApi() {
        // Every method wraps its body in AppMethodBeat.i and AppMethodBeat.o with the same number,
        // and each early return has its own o call. Keep the calls paired when adding a return
        // path.
        AppMethodBeat.i(6055);
        showStates = new ConcurrentHashMap<>();

        environment = 1;
        initialized = new AtomicBoolean(false);
        enabled = false;
        debugMode = false;
        hasLoaded = false;
        hasSynced = false;
        hasPending = false;
        // A listener with no overrides, so the field is not null from construction onward.
        listener = new FireworkListener() {
        };
        pendingEvents = new ArrayList<>();
        AppMethodBeat.o(6055);
    }

    /**
     * Returns the instance built in InstanceHolder's static initializer. The JVM runs that
     * initializer once, on first access to the holder class, so the object is created lazily and
     * only once.
     */
    public static FireworkApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Used for every SharedPreferences read and write on "firework_cache.cache" and for the
     * FireworkDao lookups.
     */
    public Context context;
    /**
     * Host hooks consulted before work starts: getTag for the page name, isInteractive and
     * isAttached as gates, and isLocationFireworkEnabled for showLocationFirework.
     */
    public FireworkHost pageTracker;
    public FireworkConfig appInfo;
    /**
     * Receives MSG_SHOW_LOCATION_FIREWORK from showFirework. It is kept apart from handler, which
     * gets the save, register and load messages.
     */
    private FireworkHandler workHandler;
    public FireworkHandler handler;
    /**
     * Picks the request host for every call. 1 and 4 each select a fixed host, and any other value
     * falls through to the third.
     */
    private int environment;
    /**
     * Appended as the appId query parameter on the event, registry, native and sync requests, and
     * sent as a parameter on the ad request.
     */
    private int appId;
    private AtomicBoolean initialized;
    public boolean enabled;
    /**
     * When true, plan time windows, firework start and expiry checks, and the location, total and
     * global limits are bypassed in the show paths below.
     */
    private boolean debugMode;
    private boolean hasLoaded;
    private boolean hasSynced;
    private boolean hasPending;
    private FireworkListener listener;
    /**
     * Reference time for plan windows, firework start and expiry checks, location limits, report
     * timestamps, and the timestamp test in normalizeUrl.
     */
    private long currentTime;
    /**
     * Per-plan event show counts keyed by the plan's appId as a string. Loaded from the
     * "event_firework" preference, pruned when an event location disappears on sync, and written
     * back after each merge.
     */
    private ArrayMap<String, EventPlanShowInfo> eventPlanInfos;

    /**
     * Queued event parameter maps. MSG_LOAD_PENDING_EVENTS walks them and then empties the list
     * under the singleton's monitor.
     */
    private ArrayList<Map<String, String>> pendingEvents;

    /**
     * Live show attempts keyed by ShowState.key. ConcurrentHashMap rejects null keys, which is why
     * requestEventFirework skips the put when the event key is null.
     */
    private ConcurrentHashMap<String, ShowState> showStates;

    /**
     * Fallback for getPageName when the tracker has no tag. checkEarnStartInfo also records it as
     * the end page.
     */
    public String currentPage;

    /**
     * 获取当前页面名，未初始化时返回null
     *
     * @return 页面标签或当前页面名
     */
    @SuppressWarnings("unused")
    public final String getPageName() {
        AppMethodBeat.i(6056);
        if (!initialized.get()) {
            AppMethodBeat.o(6056);
            return null;
        }

        // The tracker's tag takes precedence. currentPage is returned only when getTag gives null.
        String tag = pageTracker.getTag();
        if (tag == null) {
            AppMethodBeat.o(6056);
            return currentPage;
        }else {
            AppMethodBeat.o(6056);
            return tag;
        }
    }

    /**
     * 刷新调试模式
     */
    @SuppressWarnings("UnusedReturnValue")
    public final boolean refreshDebugMode() {
        AppMethodBeat.i(6057);
        // Reads the cached debug flag. When it differs from the in-memory value, that cached value
        // is written back under is_debug before the field is recomputed.
        boolean debugMode = FireworkCache.isDebug(context);
        if (debugMode != this.debugMode) {
            try {
                SharedPreferences.Editor editor = context.getSharedPreferences("firework_cache.cache",
                    Context.MODE_PRIVATE).edit();
                editor.putBoolean("is_debug", debugMode);
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The effective flag also requires a debuggable app. For example, a cached true on a
        // non-debuggable build leaves debugMode false, and the method returns false.
        this.debugMode = FireworkUtils.isDebuggable(context) && debugMode;
        boolean ret = this.debugMode;
        AppMethodBeat.o(6057);
        return ret;
    }

        /**
         * Native dialog configuration from the last loadNativeDialogs response, extended by
         * successful registrations. While it is null, canShowNativeDialog allows every dialog.
         */
        List<NativeDialog> nativeDialogs;
        /**
         * Persisted frequency control shared with FireworkDao. loadCache reconciles it with data,
         * handleSyncResponse rebuilds it, and MSG_CHECK_CACHE saves it when its change flag is
         * set.
         */
        private FireworkFqControl.GlobalControl globalControl;

    /**
     * 判断native弹框能不能显示
     *
     * @param nativeDialog dialog
     * @return 是否显示
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean canShowNativeDialog(NativeDialog nativeDialog) {
        AppMethodBeat.i(6058);
        // Each missing prerequisite answers true, so a dialog is allowed rather than suppressed
        // whenever there isn't enough state to judge it.
        if (pageTracker == null || !pageTracker.isInteractive()) {
            // fail-safe
            AppMethodBeat.o(6058);
            return true;
        }

        if (!initialized.get() || data == null) {
            // fail-safe
            AppMethodBeat.o(6058);
            return true;
        }

        // Without both ids there is no key to look up or register, so the dialog is allowed.
        if (TextUtils.isEmpty(nativeDialog.dialogId) || TextUtils.isEmpty(nativeDialog.nativeId)) {
            AppMethodBeat.o(6058);
            return true;
        }

        // Reads the field once into a local, so the loop keeps iterating one list even if
        // loadNativeDialogs swaps in a new list meanwhile.
        List<NativeDialog> nativeDialogs = this.nativeDialogs;
        if (nativeDialogs == null) {
            AppMethodBeat.o(6058);
            return true;
        }

        NativeDialog found = null;
        // The first configured entry with the same nativeId wins. Later duplicates are never
        // consulted.
        for (NativeDialog dialog : nativeDialogs) {
            if (nativeDialog.nativeId.equals(dialog.nativeId)) {
                found = dialog;
                break;
            }
        }
        // An unknown dialog is allowed this time and queued for registration. Once registration
        // succeeds, it appears in nativeDialogs for later checks.
        if (found == null) {
            // 没有拉取到该弹框，注册
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(MSG_REGISTER_NATIVE_DIALOG, nativeDialog));
            }
            AppMethodBeat.o(6058);
            return true;
        } else {
            // 有配置
            if (!found.isOn()) {
                // 全局开关关闭，不显示
                AppMethodBeat.o(6058);
                return false;
            } else {
                // 开关没问题
                if (found.inFrequency) {
                    // 有频控限制
                    nativeDialog.setInFrequency(true);
                    if (!data.inTimeLimit(ServerTime.getServerTime())) {
                        AppMethodBeat.o(6058);
                        return false;
                    }
                }

                AppMethodBeat.o(6058);
                return true;
            }
        }
    }

    /**
     * Linear search that returns the first firework with the given id, or null. The list must not
     * be null.
     */
    private static Firework findFireworkById(List<Firework> fireworks, int id) {
        AppMethodBeat.i(6059);
        for (Firework firework : fireworks) {
            if (firework.getId() == id) {
                AppMethodBeat.o(6059);
                return firework;
            }
        }

        AppMethodBeat.o(6059);
        return null;
    }

    /**
     * Quietly does nothing until a popupGuard exists and initialized is true.
     */
    public final void hideFireworkContainer(Activity activity) {
        AppMethodBeat.i(6060);
        if (popupGuard == null || !initialized.get()) {
            AppMethodBeat.o(6060);
            return;
        }

        // The container view is hidden only when the guard reports not ready and workHandler has
        // been set. It is looked up by its fixed id under the activity's root view.
        if (!popupGuard.isReady()) {
            ViewGroup rootView = FireworkUtils.getRootView(activity);
            if (rootView != null) {
                View fireworkView = rootView.findViewById(R.id.firework_container_id);
                if (fireworkView != null && workHandler != null) {
                    fireworkView.setVisibility(View.GONE);
                }
            }
        }

        // handler is used without a null check here, so it must be set whenever initialized is
        // true. The save runs on the handler thread.
        handler.sendMessage(handler.obtainMessage(MSG_SAVE_IF_CHANE));
        AppMethodBeat.o(6060);
    }

    /**
     * Current plans, locations and global counters. It is null until loadCache parses something or
     * a sync creates it. loadCache replaces it and handleSyncResponse mutates it, both under the
     * singleton's monitor.
     */
    public FireworkData data;
    /**
     * Gate consulted by hideFireworkContainer (isReady) and MSG_SHOW_PLAN_FIREWORK (isShowing).
     * The latter dereferences it without a null check.
     */
    ShowGate popupGuard;
    /**
     * Server time of the last sync response that parsed successfully.
     */
    private long lastUpdateTime;

    /* package */ static final int MSG_LOAD_CACHE = 1;
    /* package */ static final int MSG_SHOW_LOCATION_FIREWORK = 2;
    /* package */ static final int MSG_REPORT_EARN_SHOW_END = 3;
    /* package */ static final int MSG_SAVE_IF_CHANE = 4;
    /* package */ static final int MSG_LOAD_LATEST_DATA = 5;
    /* package */ static final int MSG_REGISTER_NATIVE_DIALOG = 6;
    /**
     * Message codes for FireworkHandler. The package-visible ones above can be sent by other
     * classes in the package; these private ones only from within FireworkApi.
     */
    private static final int MSG_CHECK_CACHE = 8;
    private static final int MSG_SHOW_PLAN_FIREWORK = 9;
    private static final int MSG_LOAD_NATIVE_DIALOG = 17;
    private static final int MSG_LOAD_PENDING_EVENTS = 16;
    private static final int MSG_SAVE_EARN_INFO = 18;
    private static final int MSG_POST_EVENT = 19;

    /**
     * Runs a blocking request on the calling thread, which is the handler thread when reached
     * through MSG_POST_EVENT. Exceptions from the call or from reading the body propagate to that
     * caller.
     */
    private void requestEventFirework(Location location, EventInfo eventInfo) throws Exception {
        AppMethodBeat.i(6098);
        // The state is registered before the request, so code that marks pages hidden can find it
        // by key while the request is in flight.
        ShowState state = new ShowState(location, eventInfo.key);
        state.eventInfo = eventInfo;
        if (eventInfo.key != null) {
            showStates.put(eventInfo.key, state);
        }

        // involvedType is null unless the caller set it after construction. EventInfo's
        // constructor leaves it unset.
        Map<String, String> params = new HashMap<>(3);
        params.put("eventId", eventInfo.eventId);
        params.put("involvedId", eventInfo.involvedId);
        params.put("involvedType", eventInfo.involvedType);

        initHttpClient();
        Response response = HttpRequestClient.getInstance().execute(new RequestCall(HttpRequestClient.getInstance().url(environment == 1 ?
            ("https://mobile.app-service.example/firework-event/event?appId=" + appId) :
            (environment == 4 ? "https://mobile.test.app-service.example/firework-event/event?appId=" + appId :
                ("https://mobile.uat.app-service.example/firework-event/event?appId=" + appId)))
            .headers(appInfo.getHeaders()).query(params)
            .scheduler(ExecutorScheduler.instance)));

        // When the page was hidden during the request, the response is dropped without being read.
        if (!state.pageHidden.get()) {
            if (response == null || !response.isSuccessful() || response.body() == null) {
                AppMethodBeat.o(6098);
                return;
            }
            handleEventData(state, response.body().string());
        }
        AppMethodBeat.o(6098);
    }

    /**
     * Nothing is added while no list has been loaded, and contains relies on NativeDialog's
     * equality to skip duplicates.
     */
    private void addNativeDialog(NativeDialog dialog) {
        AppMethodBeat.i(6086);
        List<NativeDialog> nativeDialogs = this.nativeDialogs;
        if (nativeDialogs != null && !nativeDialogs.contains(dialog)) {
            // InstanceHolder.instance is this object, so this block shares a monitor with the
            // synchronized methods and with loadCache's swap.
            synchronized (InstanceHolder.instance) {
                this.nativeDialogs.add(dialog);
            }
        }
        AppMethodBeat.o(6086);
    }

    /**
     * Sends the dialog's identity as a JSON body built with Gson. title and dialogClass are sent
     * only when non-empty, and the platform, app version and signature come from appInfo.
     */
    private void registerNativeDialog(final NativeDialog target) {
        AppMethodBeat.i(6096);
        Map<String, String> params = new HashMap<>();
        params.put("nativeName", target.dialogId);
        params.put("nativeId", target.nativeId);
        if (!TextUtils.isEmpty(target.title))
            params.put("title", target.title);

        if (!TextUtils.isEmpty(target.dialogClass))
            params.put("dialogClass", target.dialogClass);
        params.put("os", "android");
        params.put("version", appInfo.getVersion());
        params.put("signature", appInfo.getSignature());

        Gson gson = new Gson();
        String jsonString = gson.toJson(params);
        initHttpClient();
        HttpRequestClient.getInstance().url(environment == 1 ?
            ("https://mobile.app-service.example/firework-portal/v2/registry?appId=" + appId) :
            (environment == 4 ? "https://mobile.test.app-service.example/firework-portal/v2/registry?appId=" + appId :
                ("https://mobile.uat.app-service.example/firework-portal/v2/registry?appId=" + appId)))
            .headers(appInfo.getHeaders()).body(jsonString)
            .scheduler(ExecutorScheduler.instance)
            .post(new HttpCallback() {
                @Override
                public void onBody(Object o) {
                    AppMethodBeat.i(6140);
                    if (!(o instanceof String)) {
                        AppMethodBeat.o(6140);
                        return;
                    }

                    try {
                        JSONObject json = new JSONObject((String) o);
                        // A missing ret defaults to -1, so only an explicit 0 counts as success.
                        int ret = json.optInt("ret", -1);
                        if (ret == 0) {
                            // 如果注册成功，把前端手动标记里的内容加到后台数据里
                            NativeDialog dialog = new NativeDialog(target.nativeId);
                            addNativeDialog(dialog);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AppMethodBeat.o(6140);
                }

                // Failed statuses and errors are ignored. The dialog stays unknown and is offered
                // for registration again on its next check.
                @Override
                public void onStatus(int i) {
                }

                @Override
                public void onError(Exception e) {
                }
            });
        AppMethodBeat.o(6096);
    }

    /**
     * Moves to the next plan after an ad or callback failure. For example, with three planIds and
     * planIndex 2, the index becomes 3 and nothing more is tried. Nothing is retried at all once
     * the page is hidden.
     */
    private void getAdAfterFailure(Object page, ShowState state) {
        AppMethodBeat.i(6082);
        if (!state.pageHidden.get()) {
            state.planIndex++;
            if (state.planIndex < state.location.planIds.size()) {
                tryShowPlan(page, state);
            }
        }
        AppMethodBeat.o(6082);
    }

    /**
     * Order matters. Event show counts load first, then content (preference or legacy file), then
     * parsing, reconciliation with the database's global control, the swap under the lock, a
     * conditional save, and finally a server sync, which runs whatever happened above.
     */
    private void loadCache() {
        AppMethodBeat.i(6087);
        // 加载上次保存的数据
        SharedPreferences preferences = context.getSharedPreferences("firework_cache.cache",
            Context.MODE_PRIVATE);

        String eventFireworks = preferences.getString("event_firework", null);
        if (!TextUtils.isEmpty(eventFireworks)) {
            // A TypeToken is needed so Gson builds an ArrayMap of EventPlanShowInfo values rather
            // than generic maps.
            eventPlanInfos = new Gson().fromJson(eventFireworks, new TypeToken<ArrayMap<String, EventPlanShowInfo>>() {
            }.getType());
        }

        // Falls back to an empty map so later lookups and removals never meet a null.
        if (eventPlanInfos == null) {
            eventPlanInfos = new ArrayMap<>();
        }

        String contentString = context.getSharedPreferences("firework_cache.cache",
            Context.MODE_PRIVATE).getString("firework_data_content", null);
        // When the preference has no content yet, data is moved once from the legacy file in
        // cacheDir. It is saved to the preference first and the file is deleted only after, so the
        // move is not repeated.
        if (contentString == null) {
            File dest = null;
            if (cacheDir != null) {
                dest = new File(cacheDir, "firework_cache.cache");
                if (dest.exists() && dest.isFile()) {
                    // 把原来的数据迁移过来
                    byte[] bytes = FireworkUtils.readFileBytes(dest);
                    if (bytes != null) {
                        // Decodes with the platform default charset.
                        contentString = new String(bytes);
                    }
                }
            }

            // save to sp
            if (contentString != null) {
                FireworkCache.saveContent(context, contentString);
                if (cacheDir != null) {
                    dest = new File(cacheDir, "firework_cache.cache");
                    if (dest.exists() && dest.isFile()) {
                        dest.delete();
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(contentString)) {
            try {
                Gson gson = new Gson();
                FireworkData data = gson.fromJson(contentString, FireworkData.class);
                // 初始化一下位置
                if (data != null) {
                    // initDayShowCount runs on the data and on each location before any count is
                    // reconciled or checked below.
                    data.initDayShowCount();
                    if (data.locations != null) {
                        Location.initDayShowCount(data.locations);
                    }

                    if (data.plans != null) {
                        // 转换一下旧的数据类型
                        for (Plan plan : data.plans) {
                            if (plan.getFireworks().size() > 0) {
                                for (Firework firework : plan.getFireworks()) {
                                    firework.compatibility();
                                }
                            }
                        }
                    }
                }

                // The database copy of the global counters may be ahead of or behind the cached
                // JSON. The three blocks below make both sides agree.
                FireworkFqControl.GlobalControl globalControl = FireworkDao.getInstance(context)
                    .getGlobalControl();
                if (globalControl != null) {
                    globalControl.initDayCount();
                }

                if (data != null && globalControl != null) {
                    // For each counter the larger value wins on both sides. For example, a cached
                    // showCount of 2 and a stored one of 5 both become 5, and the same rule
                    // applies to last popup time and interval.
                    if (globalControl.getShowCount() != data.getShowCount()) {
                        int max = Math.max(data.getShowCount(), globalControl.getShowCount());
                        data.setShowCount(max);
                        globalControl.setShowCount(max);
                    }

                    if (globalControl.getLastPopupTime() != data.getLastPopupTime()) {
                        long max = Math.max(globalControl.getLastPopupTime(), data.getLastPopupTime());
                        globalControl.setLastPopupTime(max);
                        data.setLastPopupTime(max);
                    }

                    if (globalControl.getIntervalMilliseconds() != data.getIntervalMilliseconds()) {
                        long max = Math.max(globalControl.getIntervalMilliseconds(), data.getIntervalMilliseconds());
                        globalControl.setIntervalMilliseconds(max);
                        data.setIntervalMilliseconds(max);
                    }
                } else if (data != null) {
                    // With no stored control, one is built from the cached data so frequency
                    // checks have something to consult.
                    globalControl = new FireworkFqControl.GlobalControl(data.getIntervalMilliseconds(), data.getLastPopupTime(),
                        data.limitCount, data.resourceIntervals, data.getShowCount());
                }

                // Both fields change inside one block, so code that holds the singleton's monitor
                // sees them updated together.
                synchronized (InstanceHolder.instance) {
                    this.globalControl = globalControl;
                    this.data = data;
                }
                // Persists only when one of the model change flags was set, for example by
                // compatibility or the reconciliation setters above.
                saveIfChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        syncFireworkData();
        AppMethodBeat.o(6087);
    }

    private void checkEarnStartInfo() {
        AppMethodBeat.i(6088);
        // The key is removed right after reading, so a stored record is handled once, even when it
        // then fails to parse.
        String earnStr = context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE)
            .getString("earn_start_info", null);
        if (earnStr != null) {
            context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE).edit()
                .remove("earn_start_info").apply();
            try {
                JSONObject jsonObject = new JSONObject(earnStr);
                // getString throws when a key is missing, which lands in the catch below.
                String planId = jsonObject.getString("planId");
                String fireworkId = jsonObject.getString("fireworkId");
                String type = jsonObject.getString("type");
                Map<String, String> map = new HashMap<>(6);
                map.put("endTime", System.currentTimeMillis() + "");
                map.put("planId", planId);
                map.put("fireworkId", fireworkId);
                map.put("type", type);
                map.put("endType", "1");
                map.put("endPage", currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(6088);
    }

    private void loadNativeDialogs() {
        AppMethodBeat.i(6095);
        // Needs appInfo, a tracker that reports attached, and a non-null location payload.
        // Otherwise no request is made and nativeDialogs keeps its value.
        if (appInfo != null && pageTracker != null) {
            if (pageTracker.isAttached()) {
                String location = appInfo.getLocation();
                if (location != null) {
                    initHttpClient();
                    HttpRequestClient.getInstance().url(environment == 1 ?
                        ("https://mobile.app-service.example/firework-portal/native?appId=" + appId) :
                        (environment == 4 ? "https://mobile.test.app-service.example/firework-portal/native?appId=" + appId :
                            ("https://mobile.uat.app-service.example/firework-portal/native?appId=" + appId)))
                        .body(location).headers(appInfo.getHeaders())
                        .scheduler(ExecutorScheduler.instance)
                        .post(new HttpCallback() {
                            @Override
                            public void onBody(Object o) {
                                AppMethodBeat.i(5992);
                                if (!(o instanceof String)) {
                                    AppMethodBeat.o(5992);
                                    return;
                                }

                                if (appInfo == null) {
                                    AppMethodBeat.o(5992);
                                    return;
                                }

                                // A parse that yields null leaves the previous list in place. A
                                // successful parse replaces the whole list, dropping entries added
                                // by registration.
                                FireworkData.WrapNativeDialog wrapNativeDialog = FireworkData.WrapNativeDialog.parse((String) o, appInfo);
                                if (wrapNativeDialog != null)
                                    nativeDialogs = wrapNativeDialog.natives;
                                AppMethodBeat.o(5992);
                            }

                            @Override
                            public void onStatus(int i) {
                            }

                            @Override
                            public void onError(Exception e) {
                            }
                        });
                }
            }
        }
        AppMethodBeat.o(6095);
    }

    private void clearPendingEvents() {
        AppMethodBeat.i(6097);
        // The emptiness check is a shortcut. The clear itself happens under the singleton's
        // monitor, which MSG_LOAD_PENDING_EVENTS already holds when it calls this.
        if (pendingEvents.size() > 0) {
            synchronized (this) {
                pendingEvents.clear();
            }
        }
        AppMethodBeat.o(6097);
    }

    /**
     * 保存数据
     */
    private synchronized void saveIfChanged() {
        AppMethodBeat.i(6061);
        // The change flags are static on the model classes, so a change to any plan, firework,
        // location or show info triggers one full write of data as JSON. All flags are cleared
        // before writing.
        if (FireworkShowInfo.changed || Firework.isChanged() || Plan.isChanged() || Location.isChanged() || FireworkData.isChanged()) {
            FireworkShowInfo.changed = false;
            Firework.setChanged(false);
            Plan.setChanged(false);
            Location.setChanged(false);
            FireworkData.setChanged(false);
            FireworkCache.saveContent(context, new Gson().toJson(data));
        }
        AppMethodBeat.o(6061);
    }

    public final void setLastPopupTime(long lastPopupTime) {
        AppMethodBeat.i(6062);
        // Does nothing before any data is loaded.
        if (data != null) {
            data.setLastPopupTime(lastPopupTime);
        }
        AppMethodBeat.o(6062);
    }

    /**
     * data and data.locations must be non-null and value must be non-null. The first location with
     * an equal value is returned.
     */
    private synchronized Location findLocationByValue(String value) {
        AppMethodBeat.i(6063);
        for (Location location : data.locations) {
            if (value.equals(location.value)) {
                AppMethodBeat.o(6063);
                return location;
            }
        }
        AppMethodBeat.o(6063);
        return null;
    }

    /**
     * An Activity counts as visible while it is not finishing. A Fragment needs to be not hidden,
     * added, user-visible and visible by FireworkUtils. Any other object, including null, is not
     * visible.
     */
    private static boolean isPageVisible(Object context) {
        AppMethodBeat.i(6064);
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                AppMethodBeat.o(6064);
                return false;
            } else {
                AppMethodBeat.o(6064);
                return true;
            }
        } else if (context instanceof Fragment) {
            Fragment fragment = (Fragment) context;
            if (!fragment.isHidden() && fragment.isAdded() && fragment.getUserVisibleHint()
                && FireworkUtils.isFragmentVisible(fragment)) {
                AppMethodBeat.o(6064);
                return true;
            } else {
                AppMethodBeat.o(6064);
                return false;
            }
        } else {
            AppMethodBeat.o(6064);
            return false;
        }
    }

    /**
     * Scans the location's planIds from state.planIndex and, for each id, looks through data.plans
     * for an eligible plan: not terminated, same id, inside its time window unless in debug, and
     * with status 2 or 3. The first eligible plan starts either an ad request, a callback check or
     * a direct show, and the method returns. Callbacks re-enter through getAdAfterFailure,
     * onShowFailed and handleShowResponse.
     */
    private synchronized void tryShowPlan(final Object o, final ShowState state) {
        AppMethodBeat.i(6065);
        if (isPageVisible(o) && !state.pageHidden.get()) {
            for (int i = state.planIndex; i < state.location.planIds.size(); i++) {
                for (final Plan plan : data.plans) {
                    // Checked on every inner step, so a page hidden mid-scan stops the attempt at
                    // once.
                    if (state.pageHidden.get()) {
                        // 页面关闭
                        reportEvent("f_plan", null, null, null, null, null, "11", "find_plan_page_hidden", state.location);
                        AppMethodBeat.o(6065);
                        return;
                    }
                    if (plan.isTerminated() || state.location.planIds.get(i) == null || plan.id != state.location.planIds.get(i).intValue()) {
                        continue;
                    }
                    if (!(plan.startAt <= this.currentTime && plan.endAt >= this.currentTime) && !debugMode) {
                        continue;
                    }
                    if (plan.status != 3 && plan.status != 2) {
                        continue;
                    }

                    // The position is recorded before any asynchronous work, so failure handlers
                    // advance from this plan.
                    state.planIndex = i;
                    state.plan = plan;
                    reportEvent("f_plan", plan.id + "", plan.name, null, null, plan.type + "", null, "find", state.location);
                    if (plan.isAdPopup()) {
                        // 插屏广告弹窗
                        reportEvent("f_plan", plan.id + "", plan.name, null, null, plan.type + "", null, "find_ad", state.location);
                        // The URL path ends in the current server time, and the query carries
                        // plan, app, location and the enabled flag from appInfo.
                        Map<String, String> params = new HashMap<>(3);
                        params.put("planId", plan.id + "");
                        params.put("isFreeTraffic", appInfo.isEnabledFlag() + "");
                        params.put("appId", appId + "");
                        params.put("locationId", state.location.locationId + "");
                        initHttpClient();
                        HttpRequestClient.getInstance().url(environment == 1 ? "https://mobile.app-service.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTime() :
                            (environment == 4 ? "https://mobile.test.app-service.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTime() : "https://mobile.uat.app-service.example/firework-callback/v2/ad/popup/" + ServerTime.getServerTime()))
                            .headers(appInfo.getHeaders()).query(params).scheduler(ExecutorScheduler.instance).get(new HttpCallback() {
                                @Override
                                public void onBody(Object response) {
                                    AppMethodBeat.i(5995);
                                    if (state.pageHidden.get()) {
                                        AppMethodBeat.o(5995);
                                        return;
                                    }

                                    if (!(response instanceof String)) {
                                        reportEvent("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", "2", "网络返回数据错误", state.location);
                                        getAdAfterFailure(o, state);
                                        AppMethodBeat.o(5995);
                                        return;
                                    }

                                    try {
                                        JSONObject jsonObject = new JSONObject((String) response);
                                        // optInt without a default gives 0 when ret is absent, so
                                        // a body lacking ret passes this check, unlike the -1
                                        // default used in the other handlers.
                                        if (jsonObject.optInt("ret") != 0) {
                                            getAdAfterFailure(o, state);
                                            reportEvent("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", "2", "ret != 0", state.location);
                                            AppMethodBeat.o(5995);
                                            return;
                                        }

                                        String rawData = jsonObject.optString("data");
                                        if (TextUtils.isEmpty(rawData)) {
                                            getAdAfterFailure(o, state);
                                            reportEvent("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", "2", "net data is null", state.location);
                                            AppMethodBeat.o(5995);
                                            return;
                                        }

                                        Gson gson = new Gson();
                                        // Gson needs the TypeToken to build a List of AdModel.
                                        // Null or empty lists go to the next plan.
                                        List<AdModel> adModels = gson.fromJson(rawData, new TypeToken<List<AdModel>>() {
                                        }.getType());
                                        if (adModels == null || adModels.size() == 0) {
                                            getAdAfterFailure(o, state);
                                            reportEvent("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", "2", "ads list is null", state.location);
                                            AppMethodBeat.o(5995);
                                            return;
                                        }

                                        AdModel found = null;
                                        // Both branches keep the first ad that checkAdModel
                                        // accepts. checkAdModel also sets commonPath and resMd5 on
                                        // each ad it examines.
                                        if (adModels.size() == 1) {
                                            AdModel adModel = adModels.get(0);
                                            if (checkAdModel(state, adModel)) {
                                                found = adModel;
                                            }
                                        } else {
                                            for (int i = 0; i < adModels.size(); i++) {
                                                AdModel adModel = adModels.get(i);
                                                if (checkAdModel(state, adModel)) {
                                                    found = adModel;
                                                    break;
                                                }
                                            }
                                        }

                                        if (found != null) {
                                            reportEvent("ad_callback", plan.id + "", plan.name, null, found.getId() + "", plan.type + "", null, "succ", state.location);
                                            // The ad becomes the shown item. showFirework then
                                            // checks visibility again and queues the display.
                                            state.shownItem = found;
                                            showFirework(o, state);
                                        } else {
                                            getAdAfterFailure(o, state);
                                        }
                                    } catch (Exception e) {
                                        reportEvent("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", "2", e.getClass().getSimpleName(), state.location);
                                        getAdAfterFailure(o, state);
                                    }
                                    AppMethodBeat.o(5995);
                                }

                                @Override
                                public void onStatus(int i) {
                                    AppMethodBeat.i(5996);
                                    reportEvent("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", "3", "net fail " + i, state.location);
                                    getAdAfterFailure(o, state);
                                    AppMethodBeat.o(5996);
                                }

                                @Override
                                public void onError(Exception e) {
                                    AppMethodBeat.i(5997);
                                    reportEvent("ad_callback", plan.id + "", plan.name, null, null, plan.type + "", "3", "net error " + e.getClass().getSimpleName(), state.location);
                                    getAdAfterFailure(o, state);
                                    AppMethodBeat.o(5997);
                                }
                            });
                        AppMethodBeat.o(6065);
                        return;
                    }

                    // null means no firework in this plan is due, so the scan continues with the
                    // next plan in data.plans.
                    Firework toShow = findFireworkToShow(state, plan);
                    if (toShow == null) {
                        continue;
                    }

                    reportEvent("f_firework", plan.id + "", plan.name, toShow.getId() + "", null,
                        plan.type + "", null, "find_firework", state.location);
                    if (!TextUtils.isEmpty(toShow.httpCheckCallback)) {
                        // A callback that java.net.URL rejects, or that doesn't start with http,
                        // skips this plan instead of showing without a check.
                        if (!isValidUrl(toShow.httpCheckCallback)) {
                            continue;
                        }
                        try {
                            String url = toShow.httpCheckCallback;

                            // The predecessor's id and status are sent so the server can decide.
                            // With no predecessor found, they become 0 and -1.
                            Firework prev = findFireworkById(plan.getFireworks(), toShow.prevFireworkId);
                            Map<String, String> params = new HashMap<>();
                            params.put("planId", plan.id + "");
                            params.put("fireworkId", toShow.getId() + "");
                            params.put("prevFireworkId", prev == null ? "0" : (prev.getId() + ""));
                            params.put("prevFireworkStatus", (prev == null ? -1 : prev.getStatus()) + "");
                            params.put("ts", ServerTime.getServerTime() + "");
                            // uid is sent only when non-zero.
                            long uid = appInfo.getUid();
                            if (uid != 0) {
                                params.put("uid", String.valueOf(uid));
                            }

                            initHttpClient();
                            // A final copy is needed so the anonymous callback can refer to the
                            // chosen firework.
                            final Firework firework = toShow;
                            HttpRequestClient.getInstance().url(url)
                                .headers(appInfo.getHeaders()).params(params)
                                .scheduler(ExecutorScheduler.instance)
                                .post(new HttpCallback() {
                                    @Override
                                    public void onBody(Object response) {
                                        AppMethodBeat.i(6021);
                                        if (!(response instanceof String)) {
                                            onShowFailed(o, state);
                                            AppMethodBeat.o(6021);
                                            return;
                                        }

                                        // The server's answer decides between showing, trying the
                                        // next firework, or ending the plan.
                                        handleShowResponse((String) response, o, state, firework);
                                        AppMethodBeat.o(6021);
                                    }

                                    @Override
                                    public void onStatus(int i) {
                                        AppMethodBeat.i(6022);
                                        onShowFailed(o, state);
                                        AppMethodBeat.o(6022);

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        AppMethodBeat.i(6023);
                                        onShowFailed(o, state);
                                        AppMethodBeat.o(6023);

                                    }
                                });
                        } catch (Exception e) {
                            // An exception while building the request moves on to the next plan,
                            // as an invalid URL does.
                            e.printStackTrace();
                            continue;
                        }

                        AppMethodBeat.o(6065);
                        return;
                    }

                    // 不调callback，直接显示
                    state.shownItem = toShow;
                    showFirework(o, state);
                    AppMethodBeat.o(6065);
                    return;
                }
            }

            // Reached when every remaining planId was tried without starting a show.
            reportEvent("f_firework", null, null, null, null, null, null, "not find plan", state.location);
            AppMethodBeat.o(6065);
            return;
        }

        reportEvent("f_plan", null, null, null, null, null, "11", "find_plan_page_hidden", state.location);
        AppMethodBeat.o(6065);
    }

    /**
     * Handles the check-callback reply. A failed or missing ret counts as a network failure,
     * terminatePlan ends the plan, showFirework false moves on, and true shows the firework. A
     * JSONException is only logged, so a malformed body ends the attempt without retrying.
     */
    private void handleShowResponse(String callbackData, Object page, ShowState state, Firework shownFirework) {
        AppMethodBeat.i(6081);
        try {
            // 查看后端返回结果
            JSONObject jsonObject = new JSONObject(callbackData);
            if (jsonObject.optInt("ret", -1) != 0) {
                // 网络请求不成功
                onShowFailed(page, state);
                AppMethodBeat.o(6081);
                return;
            }

            // 判断是否终止方案
            boolean terminated = jsonObject.optBoolean("terminatePlan", false);
            if (terminated) {
                // Marking the plan terminated makes tryShowPlan skip it from now on, including in
                // later show attempts.
                state.plan.setTerminated(true);
                state.fireworkIndex = 0;
                state.planIndex++;
                if (state.planIndex >= state.location.planIds.size()) {
                    // 当前位置无可显示弹窗
                    AppMethodBeat.o(6081);
                    return;
                }
                // 尝试显示下一个计划弹窗
                tryShowPlan(page, state);
                reportEvent("callback", state.plan.id + "", state.plan.name, shownFirework.getId() + "", null,
                    state.plan.type + "", "7", "terminate", state.location);
                AppMethodBeat.o(6081);
                return;
            }

            boolean show = jsonObject.optBoolean("showFirework", false);
            if (!show) {
                // 不可显示
                reportEvent("callback", state.plan.id + "", state.plan.name, shownFirework.getId() + "", null,
                    state.plan.type + "", "8", "not show", state.location);
                // Moves to the plan's next firework. For example, a plan with two fireworks at
                // fireworkIndex 1 reaches 2, which resets the index, marks this firework status 1
                // and advances to the next plan. Otherwise tryShowPlan re-enters the same plan and
                // findFireworkToShow resumes at the new index.
                state.fireworkIndex++;
                if (state.fireworkIndex >= state.plan.getFireworks().size()) {
                    state.fireworkIndex = 0;
                    state.planIndex++;
                    shownFirework.setStatus(1);
                    if (state.planIndex >= state.location.planIds.size()) {
                        // 当前位置无可显示弹窗
                        AppMethodBeat.o(6081);
                        return;
                    }
                    // 尝试显示下一个计划弹窗
                    tryShowPlan(page, state);
                } else {
                    // 尝试显示下一个弹窗
                    tryShowPlan(page, state);
                }
                AppMethodBeat.o(6081);
                return;
            }

            // 可显示
            reportEvent("callback", state.plan.id + "", state.plan.name, shownFirework.getId() + "", null,
                state.plan.type + "", null, "succ", state.location);
            state.shownItem = shownFirework;
            showFirework(page, state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(6081);
    }

    /**
     * Picks the first due firework at or after state.fireworkIndex and stores its index there.
     * Fireworks that were already shown or are invalid are skipped. A database record saying a
     * firework was shown sets hasShow in memory, so later scans skip it without a query.
     */
    private synchronized Firework findFireworkToShow(ShowState state, Plan plan) {
        AppMethodBeat.i(6066);
        for (int i = state.fireworkIndex; i < plan.getFireworks().size(); i++) {
            Firework firework = plan.getFireworks().get(i);
            if (firework.isHasShow() || !firework.isValidFirework()) {
                continue;
            }

            FireworkFqControl.FireworkControl fireworkControl = FireworkDao.getInstance(context)
                .getFireworkControl(plan.id, firework.getId());
            if (fireworkControl != null && fireworkControl.isHasShow()) {
                firework.setHasShow(true);
                continue;
            }

            // In debug mode the first candidate is returned without time checks and without
            // updating fireworkIndex.
            if (debugMode) {
                AppMethodBeat.o(6066);
                return firework;
            }

            // Due when currentTime lies in the closed window from startAt to startAt plus
            // expireMilliseconds. For example, startAt 1000 and expire 500 pass at 1400 and fail
            // at 1600.
            if (firework.prevFireworkId == 0) {
                // 没有前置弹窗，按开始时间和有效期判断
                boolean pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                if (!pass) {
                    continue;
                }
                pass = this.currentTime >= firework.startAt;
                if (!pass) {
                    continue;
                }
                pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                if (!pass) {
                    continue;
                }
                state.fireworkIndex = i;
                AppMethodBeat.o(6066);
                return firework;
            } else {
                // 有前置弹窗，有开始时间时按开始时间和有效期判断
                if (firework.startAt != 0) {
                    // A chained firework with its own startAt uses the same window check as a
                    // standalone one.
                    boolean pass = (this.currentTime >= firework.startAt);
                    if (!pass) {
                        continue;
                    }

                    pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                    if (!pass) {
                        continue;
                    }

                    state.fireworkIndex = i;
                    AppMethodBeat.o(6066);
                    return firework;
                } else {
                    // 没有开始时间，根据前置弹窗的结束时间判断
                    Firework f = findFireworkById(plan.getFireworks(), firework.prevFireworkId);
                    if (f != null) {
                        boolean pass;
                        if (f.getRealEndTime() <= 0) {
                            f.setRealEndTime(f.startAt + f.expireMilliseconds);
                            f.setStatus(1);
                        }
                        // For example, a predecessor end of 1000, preDelay 200 and expire 300 give
                        // minStartTime 1200, and the firework passes while currentTime is at most
                        // 1500.
                        long minStartTime = f.getRealEndTime() + firework.preDelayMilliseconds;
                        pass = (minStartTime + firework.expireMilliseconds >= this.currentTime);
                        if (pass) {
                            state.fireworkIndex = i;
                            AppMethodBeat.o(6066);
                            return firework;
                        } else {
                            // A firework that missed its window gets its own real end time and
                            // status 1, so fireworks chained after it compute their timing from
                            // this end.
                            firework.setRealEndTime(minStartTime + firework.expireMilliseconds);
                            firework.setStatus(1);
                        }
                    }
                }
            }
        }
        AppMethodBeat.o(6066);
        return null;
    }

    /**
     * Picks a firework for an event reply and shows it on the current activity from FireworkUtils
     * instead of a caller page. Plans follow the same window and status rules as tryShowPlan and
     * must also pass their event show limit.
     */
    private void handleEventData(ShowState state, String data) {
        AppMethodBeat.i(6067);
        FireworkData parsed = FireworkData.parseEventFireworkData(data);
        if (parsed == null) {
            // 请求错误，没有弹窗
            AppMethodBeat.o(6067);
            return;
        }

        if (parsed.plans != null && parsed.plans.size() > 0) {
            for (Plan plan : parsed.plans) {
                if (plan.isTerminated()) continue;
                if (plan.startAt <= this.currentTime && plan.endAt >= this.currentTime || debugMode) {
                    if (plan.status == 3 || plan.status == 2) {
                        // state.plan is set for every eligible plan, even when no firework is then
                        // found, so it ends up holding the last eligible plan tried.
                        state.plan = plan;
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

                EventPlanShowInfo eventPlanShowInfo = null;
                if (eventPlanInfos != null) {
                    eventPlanShowInfo = eventPlanInfos.get(plan.appId + "");
                }

                // Plans with no stored show info are always allowed. Otherwise displayNum is
                // passed to inAllowShowLimit.
                if (eventPlanShowInfo == null || eventPlanShowInfo.inAllowShowLimit(plan.displayNum)) {
                    Firework toShow = null;

                    if (plan.isAdPopup()) {
                        // 广告计划不在这里处理
                        continue;
                    } else {
                        // The loop has no break, so when several fireworks pass, the last passing
                        // one in list order is shown. A debug pick can still be replaced by a
                        // later passing firework.
                        for (int i = 0; i < plan.getFireworks().size(); i++) {
                            Firework firework = plan.getFireworks().get(i);
                            if (!firework.isValidFirework()) {
                                continue;
                            }

                            if (debugMode) {
                                toShow = firework;
                            }

                            if (firework.prevFireworkId == 0) {
                                boolean pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                                if (!pass) {
                                    continue;
                                }
                                pass = this.currentTime >= firework.startAt;
                                if (!pass) {
                                    continue;
                                }
                                pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                                if (!pass) {
                                    continue;
                                }
                                toShow = firework;
                            } else {
                                if (firework.startAt != 0) {
                                    boolean pass = this.currentTime >= firework.startAt;
                                    if (!pass) {
                                        continue;
                                    }

                                    pass = this.currentTime <= firework.startAt + firework.expireMilliseconds;
                                    if (!pass) {
                                        continue;
                                    }

                                    toShow = firework;
                                } else {
                                    Firework f = findFireworkById(plan.getFireworks(), firework.prevFireworkId);
                                    if (f != null) {
                                        boolean pass;
                                        if (f.getRealEndTime() <= 0) {
                                            f.setRealEndTime(f.startAt + f.expireMilliseconds);
                                            f.setStatus(1);
                                        }
                                        long minStartTime = f.getRealEndTime() + firework.preDelayMilliseconds;
                                        pass = (minStartTime + firework.expireMilliseconds >= this.currentTime);
                                        if (pass) {
                                            toShow = firework;
                                        } else {
                                            firework.setRealEndTime(minStartTime + firework.expireMilliseconds);
                                            firework.setStatus(1);
                                        }
                                    }
                                }
                            }
                        }

                        if (toShow != null) {
                            state.shownItem = toShow;
                            showFirework(FireworkUtils.getCurrentActivity(), state);
                            AppMethodBeat.o(6067);
                            return;
                        }
                    }
                }
            }
        }
        AppMethodBeat.o(6067);
    }

    // 检查落地页地址和素材md5是否与最近展示过的重复
    private boolean checkAdModel(ShowState state, AdModel adModel) {
        AppMethodBeat.i(6068);
        String jumpUrl = adModel.realLink;
        if (!adModel.isValidAd()) {
            AppMethodBeat.o(6068);
            return false;
        }

        try {
            if (jumpUrl != null) {
                // The single-argument URLDecoder.decode uses the platform default charset.
                jumpUrl = URLDecoder.decode(jumpUrl);
                Uri uri = Uri.parse(jumpUrl);
                // A url query parameter, when present, is the real destination and is normalised.
                // Otherwise an http link is normalised itself, and any other scheme is stored as
                // it is. A null link leaves commonPath untouched.
                String targetUrl = uri.getQueryParameter("url");
                if (targetUrl != null) {
                    targetUrl = normalizeUrl(uri, targetUrl);
                    adModel.setCommonPath(targetUrl);
                } else if (jumpUrl.startsWith("http")) {
                    targetUrl = normalizeUrl(uri, jumpUrl);
                    adModel.setCommonPath(targetUrl);
                } else {
                    adModel.setCommonPath(jumpUrl);
                }
            }

            // The content type decides which MD5 is compared. Types outside 33, 32 and 39 keep
            // whatever resMd5 already holds.
            if (adModel.getContentType() == 33) {
                adModel.resMd5 = adModel.h5MD5;
            } else if (adModel.getContentType() == 32 || adModel.getContentType() == 39) {
                adModel.resMd5 = adModel.videoMD5;
            }

            AdShowInfo info = FireworkDao.getInstance(context).queryShowInfo(adModel.getCommonPath(), adModel.resMd5);
            if (info == null) {
                AppMethodBeat.o(6068);
                return true;
            }

            if (FireworkData.inResAndDestPageLimit(currentTime, info)) {
                AppMethodBeat.o(6068);
                return true;
            }

            if (adModel.resMd5 != null && adModel.resMd5.equals(info.resMd5)) {
                reportEvent("check_url", state.plan.id + "", state.plan.name, null, adModel.getId() + "", state.plan.type + "",
                    "4", "resRepetition:(" + info.resMd5 + " : " + adModel.resMd5 + ")", state.location);
            } else {
                reportEvent("check_url", state.plan.id + "", state.plan.name, null, adModel.getId() + "", state.plan.type + "",
                    "5", "sameDestPage:(" + info.destUrl + " : " + adModel.realLink + ")", state.location);
            }
        } catch (Exception e) {
            reportEvent("check_url", state.plan.id + "", state.plan.name, null, adModel.getId() + "", state.plan.type + "",
                "6", "jump url or res md5 error:" + adModel.realLink, state.location);
            AppMethodBeat.o(6068);
            return false;
        }

        AppMethodBeat.o(6068);
        return false;
    }

    private String normalizeUrl(Uri uri, String targetUrl) {
        AppMethodBeat.i(6069);
        Uri destUri = Uri.parse(targetUrl);
        List<String> paths = destUri.getPathSegments();
        if (paths != null) {
            for (String path : paths) {
                if (!TextUtils.isEmpty(path)) {
                    // 以ts-开头的路径段替换为*
                    if (path.startsWith("ts-")) {
                        // String.replace changes every occurrence of the segment text anywhere in
                        // the URL, not just in the path.
                        targetUrl = targetUrl.replace(path, "*");
                        break;
                    } else {
                        // 长度与currentTime相同、首尾为数字且在一个月以内的时间戳替换为*
                        if (path.length() == (currentTime + "").length() && Character.isDigit(path.charAt(0)) && Character.isDigit(path.charAt(path.length() - 1))) {
                            if (isRecentTimestamp(path)) {
                                targetUrl = targetUrl.replace(path, "*");
                                break;
                            }
                        }
                    }
                }
            }
        }

        Set<String> paramNames = destUri.getQueryParameterNames();
        if (paramNames != null) {
            for (String paramName : paramNames) {
                if ("ts".equals(paramName)) {
                    String paramValue = destUri.getQueryParameter(paramName);
                    targetUrl = targetUrl.replace(paramName + "=" + paramValue, "*");
                    break;
                }
            }
        }

        AppMethodBeat.o(6069);
        return targetUrl;
    }

    /**
     * Accepts values within 30 days either side of currentTime, that is plus or minus
     * 2,592,000,000 ms. A value that isn't numeric, or that overflows a long, throws in the parse
     * and yields false.
     */
    private boolean isRecentTimestamp(String timestamp) {
        AppMethodBeat.i(6070);
        try {
            long t = Long.valueOf(timestamp);
            if (t <= currentTime + 30 * 24 * 60 * 60 * 1000L) {
                if (t >= currentTime - 30 * 24 * 60 * 60 * 1000L) {
                    AppMethodBeat.o(6070);
                    return true;
                } else {
                    AppMethodBeat.o(6070);
                    return false;
                }
            } else {
                AppMethodBeat.o(6070);
                return false;
            }
        } catch (Exception e) {
            AppMethodBeat.o(6070);
            return false;
        }
    }

    /**
     * A value passes when java.net.URL accepts it and it begins with http, which also covers
     * https.
     */
    private static boolean isValidUrl(String targetUrl) {
        AppMethodBeat.i(6071);
        if (targetUrl == null) {
            AppMethodBeat.o(6071);
            return false;
        }

        try {
            new URL(targetUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            AppMethodBeat.o(6071);
            return false;
        }
        if (!targetUrl.startsWith("http") && !targetUrl.startsWith("https")) {
            AppMethodBeat.o(6071);
            return false;
        }
        AppMethodBeat.o(6071);
        return true;
    }

    /*package*/ final void showFirework(Object context, ShowState state) {
        AppMethodBeat.i(6072);
        // A page hidden before display only reports the event. shownItem and plan must already be
        // set on the state.
        if (state.pageHidden.get()) {
            InstanceHolder.instance.reportEvent("real_show", state.plan.id + "", state.plan.name, state.shownItem.getId() + "",
                state.shownItem.getId() + "", state.plan.type + "", "11", "page hidden", state.location);
            AppMethodBeat.o(6072);
            return;
        }

        // The Object[] of page and state is the exact shape the MSG_SHOW_LOCATION_FIREWORK case
        // checks for. A save request follows on the other handler.
        workHandler.sendMessage(workHandler.obtainMessage(MSG_SHOW_LOCATION_FIREWORK, new Object[]{context, state}));
        // 保存变化的数据
        handler.sendMessage(handler.obtainMessage(MSG_SAVE_IF_CHANE));
        AppMethodBeat.o(6072);
    }

    /*package*/ final void onShowFailed(Object context, ShowState state) {
        AppMethodBeat.i(6073);
        reportEvent("callback", state.plan.id + "", state.plan.name, null, null, state.plan.type + "",
            "9", "net fail", state.location);
        // Restarts the firework scan for the next plan. When the location has no plans left, the
        // attempt ends.
        state.fireworkIndex = 0;
        state.planIndex++;
        if (state.planIndex >= state.location.planIds.size()) {
            // 当前位置无可显示弹窗
            AppMethodBeat.o(6073);
            return;
        } else {
            // 尝试显示下一个计划弹窗
            tryShowPlan(context, state);
        }
        AppMethodBeat.o(6073);
    }

    /**
     * Re-initialises the shared HttpRequestClient on every call. An OkHttpClient from appInfo
     * is used when given; otherwise the shared default client.
     */
    private void initHttpClient() {
        AppMethodBeat.i(6074);
        // Each request method below calls this just before building its request, so the client
        // from appInfo is in place for that call.
        if (appInfo != null && appInfo.getRequestBody() != null) {
            HttpRequestClient builder = HttpRequestClient.getInstance();
            HttpClient.Builder cacheSettings = new HttpClient.Builder(context);
            cacheSettings.client = appInfo.getRequestBody();
            builder.init(cacheSettings.build());
            AppMethodBeat.o(6074);
            return;
        }
        HttpRequestClient.getInstance().init(HttpClient.getInstance(context));
        AppMethodBeat.o(6074);
    }

    private void syncFireworkData() {
        AppMethodBeat.i(6075);
        // Needs appInfo, an attached tracker and a non-null location payload. Otherwise no sync is
        // made and loadCache's data stays as the current state.
        if (appInfo == null || pageTracker == null) {
            AppMethodBeat.o(6075);
            return;
        }

        if (!pageTracker.isAttached()) {
            AppMethodBeat.o(6075);
            return;
        }

        final String json = appInfo.getLocation();
        if (json == null) {
            AppMethodBeat.o(6075);
            return;
        }

        initHttpClient();
        HttpRequestClient.getInstance().url(environment == 1 ?
            ("https://mobile.app-service.example/firework-portal/v6/sync?appId=" + appId) : (environment == 4 ? "https://mobile.test.app-service.example/firework-portal/v6/sync?appId=" + appId :
            ("https://mobile.uat.app-service.example/firework-portal/v6/sync?appId=" + appId)))
            .body(json).headers(appInfo.getHeaders()).scheduler(ExecutorScheduler.instance)
            .post(new HttpCallback() {

                @Override
                public void onBody(Object o) {
                    AppMethodBeat.i(6141);
                    if (data != null && appInfo != null) {
                        FireworkConfig config = appInfo;
                    }

                    if (!(o instanceof String)) {
                        AppMethodBeat.o(6141);
                        return;
                    }

                    try {
                        // Parse and merge errors are only logged, so a bad reply leaves the
                        // current data as it was.
                        handleSyncResponse((String) o);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppMethodBeat.o(6141);
                }

                @Override
                public void onStatus(int i) {
                }

                @Override
                public void onError(Exception e) {
                    AppMethodBeat.i(6142);
                    e.printStackTrace();
                    AppMethodBeat.o(6142);
                }
            });
        AppMethodBeat.o(6075);
    }

    private void handleSyncResponse(String syncData) throws Exception {
        AppMethodBeat.i(6085);
        // 更新本地存储
        FireworkData newData = FireworkData.parseData(syncData, appInfo);
        if (newData == null) {
            // 请求错误，没有返回
            AppMethodBeat.o(6085);
            return;
        }

        synchronized (InstanceHolder.instance) {
            if (data == null) {
                data = new FireworkData();
            }

            // The total limit and interval are copied from every parsed reply, even one that
            // carries no plans.
            data.limitCount = newData.limitCount;
            data.intervalMilliseconds = newData.intervalMilliseconds;

            lastUpdateTime = ServerTime.getServerTime();

            // Merging happens only when the server sends both plans and locations. Otherwise the
            // else branch replaces both lists with whatever arrived.
            if (newData.plans != null && !newData.plans.isEmpty()
                && newData.locations != null && !newData.locations.isEmpty()) {
                // 合并数据
                if (data.plans != null && data.plans.size() > 0) {
                    List<Plan> deleteTarget = new ArrayList<>();
                    List<Plan> syncTarget = new ArrayList<>();
                    // Plans match by id. A changed updateAt takes the server copy unless the
                    // status is 8, local plans absent from the reply are dropped, and matched
                    // server plans are removed so only new ones are appended. For example, local
                    // plans 1 and 2 with server plans 2 and 3 end up as 2 (updated) and 3.
                    for (Plan plan : data.plans) {
                        boolean found = false;
                        for (Plan plan1 : newData.plans) {
                            if (plan.id == plan1.id) {
                                syncTarget.add(plan1);
                                if (plan1.status != 8 && plan.updateAt != plan1.updateAt) {
                                    plan.update(plan1);
                                } else if (plan1.status == 8) {
                                    // 标记删除
                                    plan.status = plan1.status;
                                }
                                found = true;
                                break;
                            }
                        }
                        if (!found) deleteTarget.add(plan);
                    }

                    if (!deleteTarget.isEmpty()) {
                        // 删除已有的
                        data.plans.removeAll(deleteTarget);
                        for (Plan plan : deleteTarget) {
                            for (Firework firework : plan.getFireworks()) {
                            }
                        }
                    }
                    if (!syncTarget.isEmpty()) {
                        newData.plans.removeAll(syncTarget);
                    }
                    if (newData.plans.size() > 0) {
                        data.plans.addAll(newData.plans);
                    }
                    reportReceivedPlans(newData);

                    if (data.locations == null) {
                        data.locations = newData.locations;
                    } else {
                        List<Location> syncList = new ArrayList<>();
                        List<Location> deleteList = new ArrayList<>();
                        // Locations match by value, which must be non-null for local entries.
                        // Matched ones are updated in place, unmatched local ones are removed, and
                        // the new ones are appended.
                        for (Location location : data.locations) {
                            boolean found = false;
                            for (Location location1 : newData.locations) {
                                if (location.value.equals(location1.value)) {
                                    location.update(location1);
                                    syncList.add(location1);
                                    found = true;
                                    break;
                                }
                            }
                            if (!found) deleteList.add(location);
                        }
                        if (syncList.size() > 0) {
                            newData.locations.removeAll(syncList);
                        }
                        if (deleteList.size() > 0) {
                            data.locations.removeAll(deleteList);

                            // When a non-page location disappears, the event show counts whose
                            // actionId equals its value are dropped too.
                            if (eventPlanInfos != null && eventPlanInfos.size() > 0) {
                                for (Location location : deleteList) {
                                    if (!location.isPageLocation()) {
                                        for (Iterator<Map.Entry<String, EventPlanShowInfo>> it = eventPlanInfos.entrySet().iterator(); it.hasNext(); ) {
                                            Map.Entry<String, EventPlanShowInfo> item = it.next();
                                            if (item.getValue().actionId.equals(location.value)) {
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (newData.locations.size() > 0) {
                            data.locations.addAll(newData.locations);
                        }
                    }
                } else {
                    // 直接使用新的
                    data.plans = newData.plans;
                    data.locations = newData.locations;
                    reportReceivedPlans(newData);
                }
                // Writes the merged data and, when present, the event show counts before
                // rebuilding the global control.
                Gson gson = new Gson();
                FireworkCache.saveContent(context, gson.toJson(data));
                if (eventPlanInfos != null) {
                    context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE).edit()
                        .putString("event_firework", gson.toJson(eventPlanInfos)).apply();
                }

                // 更新总的频控信息，这里不会重置showcount
                if (this.globalControl == null) {
                    // Both branches rebuild the control from data's current counters, so showCount
                    // keeps its value through a sync, as the comment above says.
                    this.globalControl = new FireworkFqControl.GlobalControl(data.getIntervalMilliseconds(), data.getLastPopupTime(),
                        data.limitCount, data.resourceIntervals, data.getShowCount());
                } else {
                    this.globalControl = new FireworkFqControl.GlobalControl(data.getIntervalMilliseconds(), data.getLastPopupTime(),
                        data.limitCount, data.resourceIntervals, data.getShowCount());
                }
                // Stores the rebuilt control in the database, which loadCache reconciles with on
                // the next start.
                FireworkDao.getInstance(this.context).saveGlobalControl(this.globalControl);
            } else {
                // 没有计划或位置，直接使用新的
                data.plans = newData.plans;
                data.locations = newData.locations;
                FireworkCache.saveContent(context, new Gson().toJson(data));
            }
        }
        AppMethodBeat.o(6085);
    }

    private void reportReceivedPlans(FireworkData newData) {
        AppMethodBeat.i(6076);
        if (pageTracker == null) {
            AppMethodBeat.o(6076);
            return;
        }

        // Callers pass data whose plans list is non-empty, so plans is not null here.
        if (newData != null && !newData.plans.isEmpty()) {
            for (Plan plan : newData.plans) {
                Map<String, String> params = new HashMap<>();
                params.put("uid", appInfo.getUid() + "");
                params.put("deviceId", appInfo.getDeviceId());
                params.put("planId", plan.id + "");
                params.put("planName", plan.name);
                params.put("receiveAt", ServerTime.getServerTime() + "");
            }
        }
        AppMethodBeat.o(6076);
    }

    /**
     * Fallback used by MSG_SHOW_PLAN_FIREWORK when a location, total or global limit blocks the
     * normal path. Only fireworks of content type 4 in non-ad plans are considered, and one is
     * shown only when it has no check callback.
     */
    private synchronized void showLocationFirework(Object o, Location location, String scrollMin) {
        AppMethodBeat.i(6077);
        if (!pageTracker.isLocationFireworkEnabled()) {
            AppMethodBeat.o(6077);
            return;
        }
        ShowState state = new ShowState(location, scrollMin);
        // The key here is the location value passed as scrollMin.
        showStates.put(state.key, state);
        if (!isPageVisible(o) || state.pageHidden.get()) {
            AppMethodBeat.o(6077);
            return;
        }
        for (int i = state.planIndex; i < state.location.planIds.size(); i++) {
            for (Plan plan : data.plans) {
                if (state.pageHidden.get()) {
                    AppMethodBeat.o(6077);
                    return;
                }
                if (plan.isTerminated() || state.location.planIds.get(i) == null || plan.id != state.location.planIds.get(i).intValue()) {
                    continue;
                }
                if (!(plan.startAt <= this.currentTime && plan.endAt >= this.currentTime) && !debugMode) {
                    continue;
                }
                if (plan.status != 3 && plan.status != 2) {
                    continue;
                }
                state.planIndex = i;
                state.plan = plan;
                // Ad plans are skipped, but planIndex and plan have already been set to them.
                if (plan.isAdPopup()) {
                    continue;
                }

                Firework toShow = null;
                // This loop starts at 0, not at fireworkIndex, and has no break, so the last
                // passing type 4 firework is the one chosen.
                for (int index = 0; index < plan.getFireworks().size(); index++) {
                    Firework firework = plan.getFireworks().get(index);
                    if (firework.isHasShow() || !firework.isValidFirework()) {
                        continue;
                    }
                    if (firework.getContentType() == 4) {
                        FireworkFqControl.FireworkControl fireworkControl = FireworkDao.getInstance(context)
                            .getFireworkControl(plan.id, firework.getId());
                        if (fireworkControl != null && fireworkControl.isHasShow()) {
                            firework.setHasShow(true);
                            continue;
                        }
                        if (debugMode) {
                            toShow = firework;
                        }

                        if (firework.prevFireworkId == 0) {
                            boolean pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                            if (!pass) {
                                continue;
                            }
                            pass = this.currentTime >= firework.startAt;
                            if (!pass) {
                                continue;
                            }
                            pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                            if (!pass) {
                                continue;
                            }
                            state.fireworkIndex = index;
                            toShow = firework;
                        } else {
                            if (firework.startAt != 0) {
                                boolean pass = (this.currentTime >= firework.startAt);
                                if (!pass) {
                                    continue;
                                }

                                pass = (this.currentTime <= firework.startAt + firework.expireMilliseconds);
                                if (!pass) {
                                    continue;
                                }

                                state.fireworkIndex = index;
                                toShow = firework;
                            } else {
                                Firework f = findFireworkById(plan.getFireworks(), firework.prevFireworkId);
                                if (f != null) {
                                    boolean pass;
                                    if (f.getRealEndTime() <= 0) {
                                        f.setRealEndTime(f.startAt + f.expireMilliseconds);
                                        f.setStatus(1);
                                    }
                                    long minStartTime = f.getRealEndTime() + firework.preDelayMilliseconds;
                                    pass = (minStartTime + firework.expireMilliseconds >= this.currentTime);
                                    if (pass) {
                                        state.fireworkIndex = index;
                                        toShow = firework;
                                    } else {
                                        firework.setRealEndTime(minStartTime + firework.expireMilliseconds);
                                        firework.setStatus(1);
                                    }
                                }
                            }
                        }
                    }
                }

                // A chosen firework that has a callback isn't shown, and the scan moves to the
                // next plan.
                if (toShow != null && TextUtils.isEmpty(toShow.httpCheckCallback)) {
                    // 不调callback，直接显示
                    state.shownItem = toShow;
                    showFirework(o, state);
                    AppMethodBeat.o(6077);
                    return;
                }
            }
        }
        AppMethodBeat.o(6077);
    }

    /**
     * Needs a tracker. The arguments go under different key names: result goes under reason,
     * reason under des, and the result key itself is fixed to the string false. The timestamp is
     * currentTime.
     */
    public final void reportEvent(String step, String planId, String planName, String fireworkId, String adId,
                                  String type, String result, String reason, Location loc) {
        AppMethodBeat.i(6078);
        if (pageTracker == null) {
            AppMethodBeat.o(6078);
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("step", step);
        data.put("planId", planId);
        data.put("planName", planName);
        data.put("fireworkId", fireworkId);
        data.put("adId", adId);
        data.put("type", type);
        data.put("result", "false");
        data.put("reason", result);
        data.put("detail", buildDetailJson(loc));
        data.put("des", reason);
        data.put("timestamp", this.currentTime + "");
        if (loc != null)
            data.put("locationId", loc.getLocationId() + "");

        AppMethodBeat.o(6078);
    }

    /**
     * With no data, returns a JSON object holding only data set to null. Otherwise it holds the
     * total limit, last show time, show count and interval, plus the location's limit, count and
     * interval when a location is given.
     */
    private String buildDetailJson(Location location) {
        AppMethodBeat.i(6079);
        Map<String, String> detail = new HashMap<>();
        if (this.data == null) {
            detail.put("data", "null");
            String json = new Gson().toJson(detail);
            AppMethodBeat.o(6079);
            return json;
        }
        detail.put("totalLimit", this.data.limitCount + "");
        detail.put("lastShowTime", this.data.getLastPopupTime() + "");
        detail.put("showCount", this.data.getShowCount() + "");
        detail.put("tInterval", this.data.getIntervalMilliseconds() + "");
        if (location != null) {
            detail.put("pLimit", location.limitCount + "");
            detail.put("pShowCount", location.getShowCount() + "");
            detail.put("pInterval", location.getIntervalMilliSeconds() + "");
        }

        String json = new Gson().toJson(detail);
        AppMethodBeat.o(6079);
        return json;
    }

    /*package*/ static String cacheDir;

    /**
     * Describes one posted event. key names its ShowState in showStates, and a null key keeps the
     * state out of the map.
     */
    public static final class EventInfo {
        public EventInfo(String eventId, String involvedId, String key) {
            this.eventId = eventId;
            this.involvedId = involvedId;
            this.involvedType = null;
            this.key = key;
        }

        public String eventId;
        public String involvedId;
        public String involvedType;

        public String key;
    }

    /**
     * Progress of one show attempt. planIndex points into location.planIds and fireworkIndex into
     * the current plan's fireworks. pageHidden is read before each step and in every callback, and
     * shownItem holds the chosen firework or ad.
     */
    public static final class ShowState {
        public String key;
        public Location location;

        public int planIndex = 0;
        public int fireworkIndex = 0;
        public Plan plan = null;

        public EventInfo eventInfo;

        public AtomicBoolean pageHidden = new AtomicBoolean(false);
        public AtomicBoolean cancelled = new AtomicBoolean(false);
        public FireworkShowInfo shownItem;

        public ShowState(Location location, String key) {
            AppMethodBeat.i(5994);
            this.key = key;
            this.location = location;
            AppMethodBeat.o(5994);
        }
    }

    static final class InstanceHolder {
        public static final FireworkApi instance;

        static {
            AppMethodBeat.i(6003);
            instance = new FireworkApi();
            AppMethodBeat.o(6003);
        }
    }

    public static class FireworkHandler extends Handler {
        /**
         * Built once per class load and passed to CallLocationRecorder for every message.
         */
        private static final JoinPoint.StaticPart HANDLE_MESSAGE_PART;

        /**
         * Must be set before messages that read it, such as MSG_LOAD_CACHE, MSG_CHECK_CACHE,
         * MSG_SHOW_PLAN_FIREWORK and MSG_POST_EVENT, arrive.
         */
        FireworkApi api;

        static {
            AppMethodBeat.i(6025);
            Factory factory = new Factory("FireworkApi.java", FireworkHandler.class);
            HANDLE_MESSAGE_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "handleMessage", "com.ximalaya.ting.android.firework.FireworkApi$FireworkHandler",
                    "android.os.Message", "msg", "", "void"), 2001);
            AppMethodBeat.o(6025);
        }

        @Override
        public void handleMessage(Message msg) {
            AppMethodBeat.i(6024);
            JoinPoint joinPoint = Factory.makeJP(HANDLE_MESSAGE_PART, this, this, msg);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(joinPoint);
                switch (msg.what) {
                    // Loads cached data and starts a sync, then refreshes debug mode, then
                    // consumes any stored earn start record.
                    case MSG_LOAD_CACHE: {
                        getInstance().loadCache();
                        getInstance().refreshDebugMode();
                        api.checkEarnStartInfo();
                        break;
                    }
                    case MSG_SHOW_LOCATION_FIREWORK: {
                        // Accepts only the two-element array built by showFirework. Anything else
                        // is ignored.
                        if (msg.obj instanceof Object[]) {
                            Object[] data = (Object[]) msg.obj;
                            if (data.length == 2) {
                                Object obj = data[0];
                                ShowState state = (ShowState) data[1];
                                if (!state.pageHidden.get()) {
                                    if (obj instanceof Activity) {
                                        Activity activity = (Activity) obj;
                                        if (!activity.isFinishing()) {
                                            ShowGate guard = getInstance().popupGuard;
                                        }
                                    } else if (obj instanceof Fragment) {
                                        Fragment fragment = (Fragment) obj;
                                        if (FireworkUtils.isFragmentVisible(fragment)) {
                                            ShowGate guard = getInstance().popupGuard;
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case MSG_REPORT_EARN_SHOW_END: {

                        break;
                    }
                    case MSG_SAVE_IF_CHANE: {
                        getInstance().saveIfChanged();
                        break;
                    }
                    case MSG_LOAD_LATEST_DATA: {
                        getInstance().syncFireworkData();
                        break;
                    }
                    case MSG_REGISTER_NATIVE_DIALOG: {
                        if (msg.obj instanceof NativeDialog) {
                            getInstance().registerNativeDialog((NativeDialog) msg.obj);
                        }
                        break;
                    }
                    // Records the shown ad's path and MD5 and removes records older than its start
                    // time minus the repeat interval. It then saves a changed global control,
                    // saves data, and trims firework_info.
                    case MSG_CHECK_CACHE: {
                        if (msg.obj instanceof AdModel) {
                            AdModel adModel = (AdModel) msg.obj;
                            AdShowInfo info = new AdShowInfo();
                            info.adId = adModel.getId();
                            info.showTime = adModel.getRealStartTime();
                            info.resMd5 = adModel.resMd5;
                            info.destUrl = adModel.getCommonPath();
                            FireworkDao.getInstance(getInstance().context).insertShowInfo(info);
                            // 删除过期的展示记录
                            FireworkDao.getInstance(getInstance().context).deleteShowInfoBefore(adModel.getRealStartTime() - FireworkData.getResAndDestPageIntervals());
                        }

                        if (api.globalControl != null && api.globalControl.isChange()) {
                            FireworkDao.getInstance(api.context).saveGlobalControl(api.globalControl);
                            api.globalControl.setChange(false);
                        }
                        getInstance().saveIfChanged();

                        // 只保留最近的150条弹窗记录
                        FireworkDao dao = FireworkDao.getInstance(api.context);
                        try {
                            Cursor cursor = dao.database.rawQuery("select planId from firework_info", null);
                            if (cursor != null) {
                                long count = cursor.getCount();
                                cursor.close();
                                // For example, with 180 rows the 30 oldest lastShowTime values are
                                // selected. Rows sharing one of those times also match the in
                                // clause, so more than count minus 150 rows can be deleted.
                                if (count > 150L) {
                                    String sql = "delete from firework_info where lastShowTime in (select lastShowTime from firework_info order by lastShowTime asc limit "
                                        + (count - 150L) + ")";
                                    dao.database.compileStatement(sql).executeUpdateDelete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    case MSG_SHOW_PLAN_FIREWORK: {
                        if (msg.obj instanceof Object[]) {
                            Object[] data = (Object[]) msg.obj;
                            if (data.length == 2) {
                                // The page is held weakly, so a collected page ends the attempt.
                                // Otherwise the page must be visible and no popup may be showing.
                                WeakReference reference = (WeakReference) data[0];
                                if (reference != null) {
                                    Object o = reference.get();
                                    if (o == null) {
                                        // 页面已经被垃圾回收
                                    } else if (isPageVisible(o) && !api.popupGuard.isShowing()) {
                                        String scroll = (String) data[1];
                                        Location location = api.findLocationByValue(scroll);
                                        if (location == null || location.planIds == null || location.planIds.size() <= 0) {
                                            break;
                                        }

                                        // first check location limit
                                        if (!location.inLimit(api.currentTime) && !api.debugMode) {
                                            api.showLocationFirework(o, location, scroll);
                                            break;
                                        }

                                        api.reportEvent("f_location", null, null, null, null, null, null, "find", location);
                                        // second check total limit
                                        if (!api.data.inLimit(ServerTime.getServerTime()) && !api.debugMode) {
                                            api.showLocationFirework(o, location, scroll);
                                            api.reportEvent("in_t_lmt", null, null, null, null, null, "1", "limit", location);
                                            break;
                                        }

                                        if (api.globalControl != null && api.globalControl.beIntercepted(ServerTime.getServerTime()) && !api.debugMode) {
                                            api.showLocationFirework(o, location, scroll);
                                            api.reportEvent("in_t_lmt", null, null, null, null, null, "1", "global limit", location);
                                            break;
                                        }

                                        ShowState state = new ShowState(location, scroll);
                                        api.showStates.put(state.key, state);

                                        api.tryShowPlan(o, state);
                                    }
                                }
                            }
                        }
                        break;
                    }
                    case MSG_LOAD_PENDING_EVENTS: {
                        if (api.pendingEvents.size() > 0) {
                            // Holds the singleton's monitor while walking the list.
                            // clearPendingEvents locks the same object again, which Java's
                            // reentrant monitors allow.
                            synchronized (getInstance()) {
                                for (Map<String, String> params : api.pendingEvents) {
                                    FireworkHost host = api.pageTracker;
                                }
                                api.clearPendingEvents();
                            }
                        }
                        break;
                    }
                    case MSG_LOAD_NATIVE_DIALOG: {
                        getInstance().loadNativeDialogs();
                        break;
                    }
                    case MSG_SAVE_EARN_INFO: {
                        if (msg.obj instanceof Map) {
                            // arg1 1 stores the map under earn_start_info, which
                            // checkEarnStartInfo reads on the next load. Any other value uses
                            // earn_play_start.
                            if (msg.arg1 == 1) {
                                FireworkCache.saveMap(api.context, "earn_start_info", (Map) msg.obj);
                            } else {
                                FireworkCache.saveMap(api.context, "earn_play_start", (Map) msg.obj);
                            }
                        }
                        break;
                    }
                    case MSG_POST_EVENT: {
                        if (msg.obj instanceof EventInfo) {
                            EventInfo e = (EventInfo) msg.obj;
                            // api.data must be non-null here. The location is the first whose
                            // value equals the event id.
                            if (api.data.locations != null && api.data.locations.size() > 0) {
                                Location location = null;
                                for (Location l : api.data.locations) {
                                    if (e.eventId.equals(l.value)) {
                                        location = l;
                                        break;
                                    }
                                }

                                // Since && binds tighter than ||, a location that ignores global
                                // frequency skips both the total limit and the global control. The
                                // location's own limit still applies unless in debug mode.
                                if (location != null && (location.isIgnoreGlobalFrequence()
                                    || (api.data.inLimit(ServerTime.getServerTime()) || api.debugMode)
                                    && (api.globalControl == null || !api.globalControl.beIntercepted(ServerTime.getServerTime()) || api.debugMode))
                                    && (location.inLimit(api.currentTime) || api.debugMode)) {
                                    try {
                                        api.requestEventFirework(location, e);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            } finally {
                // The finally block closes the AppMethodBeat pair even when a case throws.
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(6024);
            }
        }
    }
}
