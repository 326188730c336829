/*
 * Supplies the tracing library with its environment (HTTP client, headers, identifiers, and the
 * enable and sampling decisions) and forwards its log and upload events to XmLogger and
 * FireworkApi. Enablement comes from the configuration center. The "mermaid:enable" item turns
 * tracing on or off and is persisted through TraceConfig. The "mermaid:sampling" item decides
 * whether this device falls inside the sample, based on the hash of its device id. The constructor
 * registers a fetch callback, so each later configuration update re-applies both decisions to the
 * running XmTraceApi.
 */
package com.ximalaya.ting.android.openplatform.trace;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.android.firework.FireworkApi;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.TraceEnvironment;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmtrace.model.SampleTraceData;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class MermaidTraceConfig implements TraceEnvironment {
    /**
     * Used for the device id, the sampling hash and TraceConfig persistence.
     */
    private Context context;
    public static final String TAG = MermaidTraceConfig.class.getSimpleName();
    /**
     * Registered in the constructor; it runs after each successful configuration fetch.
     */
    private IConfigureCenter.ConfigFetchCallback configCallback = new IConfigureCenter.ConfigFetchCallback() {
        @Override
        public final void onUpdateSuccess() {
            AppMethodBeat.i(40417);
            com.ximalaya.ting.android.xmutil.Logger.log(TAG, "配置中心回调----------------");
            // checkEnabled also writes the flag through TraceConfig, so this call updates the
            // stored auto-trace setting as a side effect.
            boolean enabledSetting = checkEnabled();
            JSONObject json = ConfigureCenter.getInstance().getJson("android", "mermaid:sampling");
            SampleTraceData data = null;
            if (json != null) {
                data = new SampleTraceData(json, DeviceUtil.getDeviceId(context).hashCode());
            }
            // With no sampling config, the device counts as sampled, which matches isEnabled.
            boolean inSampling = data != null ? data.inSamplingRange : true;
            XmTraceApi traceApi = XmTraceApi.getInstance();
            // re-apply the trace switch once the tracer has been set up
            if (traceApi.initialized.get()) {
                // There are three outcomes. If the flag is enabled and the device is sampled,
                // tracing is turned on, and listeners are notified only when it was not already
                // enabled and running. If the flag is disabled, tracing is turned off, with a
                // notification only if it was on. If the flag is enabled but the device is outside
                // the sample, the enabled flag stays as it was. Whenever the final state is
                // disabled, the tracer is released.
                if (enabledSetting && inSampling) {
                    if ((!traceApi.enabled || !traceApi.state.isRunning()) && (!traceApi.enabled || !traceApi.state.isRunning())) {
                        traceApi.state.running = true;
                        traceApi.notifyEnableChanged(true);
                    }
                    traceApi.enabled = true;
                } else if (!enabledSetting) {
                    if (traceApi.enabled && traceApi.state.isRunning()) {
                        traceApi.state.running = false;
                        traceApi.notifyEnableChanged(false);
                    }
                    traceApi.enabled = false;
                }
                if (!traceApi.enabled) {
                    traceApi.release();
                }
            }
            AppMethodBeat.o(40417);
        }

        @Override
        public final void onRequestError() {

        }
    };

    public MermaidTraceConfig(Context context) {
        AppMethodBeat.i(40269);
        this.context = context;
        ConfigureCenter.getInstance().registerConfigFetchCallback(configCallback);
        AppMethodBeat.o(40269);
    }

    @Override
    public String getAppKey() {
        AppMethodBeat.i(40270);
        // The bucket string is expected to be a single key=value pair. "k=12" yields "12", while
        // "a=b=c" splits into three parts and, like an empty string, yields null.
        String key = ConfigureCenter.getInstance().getXABTestBucketIds(OpenPlatform.getApplication());
        if (!TextUtils.isEmpty(key)) {
            String[] values = key.split("=");
            if (values.length == 2) {
                String value = values[1];
                AppMethodBeat.o(40270);
                return value;
            }
        }
        AppMethodBeat.o(40270);
        return null;
    }

    @Override
    public Map<String, String> getExtraParams() {
        // Headers are added in order. If building the cookie throws, an empty map is returned; if
        // the user agent throws, only Cookie and Accept are present.
        AppMethodBeat.i(40271);
        Map<String, String> map = new HashMap<>();
        try {
            map.put("Cookie", CommonRequestM.getInstance().getCommonCookie(5));
            map.put("Accept", "*/*");
            map.put("user-agent", CommonRequestM.getInstance().getUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(40271);
        return map;
    }

    @Override
    public OkHttpClient getHttpClient() {
        AppMethodBeat.i(40272);
        OkHttpClient okHttpClient = BaseCall.getInstanse().getOkHttpClient();
        AppMethodBeat.o(40272);
        return okHttpClient;
    }

    /**
     * Uses the same logic as checkEnabled. A present "mermaid:enable" item wins and is written to
     * TraceConfig, and an unreadable value counts as false. When the item is absent, the last
     * persisted auto-trace flag is returned.
     */
    @Override
    public boolean isDebug() {
        AppMethodBeat.i(40273);
        Item itemSetting = ConfigureCenter.getInstance().getItemSetting("android", "mermaid:enable");
        if (itemSetting != null) {
            boolean res = false;
            try {
                res = itemSetting.getBool(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!res) {
                TraceConfig.setAutoTraceEnabled(context, false);
                AppMethodBeat.o(40273);
                return false;
            }

            TraceConfig.setAutoTraceEnabled(context, true);
            AppMethodBeat.o(40273);
            return true;
        } else {
            if (TraceConfig.isAutoTraceEnabled(context)) {
                AppMethodBeat.o(40273);
                return true;
            } else {
                AppMethodBeat.o(40273);
                return false;
            }

        }

    }

    /**
     * Builds SampleTraceData from the sampling JSON and the hash of this device's id and returns
     * its inSamplingRange; with no config, every device is sampled.
     */
    @Override
    public boolean isEnabled() {
        AppMethodBeat.i(40274);
        JSONObject json = ConfigureCenter.getInstance().getJson("android", "mermaid:sampling");
        if (json != null) {
            SampleTraceData data = new SampleTraceData(json, DeviceUtil.getDeviceId(context).hashCode());
            boolean res = data.inSamplingRange;
            AppMethodBeat.o(40274);
            return res;
        } else {
            AppMethodBeat.o(40274);
            return true;
        }
    }

    /**
     * Returns "mermaid:push:size" when it is positive and 30 otherwise, so a zero, negative or
     * missing value all give 30.
     */
    @Override
    public int getVersionCode() {
        AppMethodBeat.i(40275);
        int pushSize = ConfigureCenter.getInstance().getInt("android", "mermaid:push:size", 0);
        int defaultSize = 30;
        if (pushSize > 0) {
            AppMethodBeat.o(40275);
            return pushSize;
        }
        AppMethodBeat.o(40275);
        return defaultSize;
    }


    @Override
    public void recordEventWithProps(String type, String eventName, Map<String, Object> props) {
        AppMethodBeat.i(40276);
        // The props map is attached whole to the log entry. For "vt_rn_num" events, props must
        // hold non-null "metaId" and "error" values, because toString is called on both.
        XmLogger.Builder builder = XmLogger.Builder
                .buildLog(type, eventName)
                .putObject(props);
        builder.build();

        XmLogger.log(builder);
        if ("vt_rn_num".equals(eventName)) {
            Map<String, String> data = new HashMap<>();

            data.put("name", "sendRnTraceData");
            data.put("metaId", props.get("metaId").toString());
            data.put("log", props.get("error").toString());

        }
        AppMethodBeat.o(40276);
    }

    @Override
    public void recordEvent(String type, String level, String content) {
        AppMethodBeat.i(40277);
        XmLogger.Builder builder = XmLogger.Builder
                .buildLog(type, level)
                .setContent(content);
        XmLogger.log(builder);
        AppMethodBeat.o(40277);
    }

    private boolean checkEnabled() {
        AppMethodBeat.i(40278);
        Item itemSetting = ConfigureCenter.getInstance().getItemSetting("android", "mermaid:enable");
        if (itemSetting != null) {
            boolean res = false;
            try {
                res = itemSetting.getBool(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!res) {
                TraceConfig.setAutoTraceEnabled(context, false);
                AppMethodBeat.o(40278);
                return false;
            }

            TraceConfig.setAutoTraceEnabled(context, true);
            AppMethodBeat.o(40278);
            return true;
        } else {
            if (TraceConfig.isAutoTraceEnabled(context)) {
                AppMethodBeat.o(40278);
                return true;
            } else {
                AppMethodBeat.o(40278);
                return false;
            }
        }
    }

    @Override
    public long getSessionTime() {
        AppMethodBeat.i(40279);
        // Returns the account uid from AccountManager as the session value.
        long sessionTime = AccountManager.getUid();
        AppMethodBeat.o(40279);
        return sessionTime;
    }

    @Override
    public String getDeviceId() {
        AppMethodBeat.i(40280);
        // Reads the IMEI through BaseDeviceUtil, unlike the sampling hash, which is based on
        // DeviceUtil.getDeviceId.
        String deviceId = BaseDeviceUtil.getIMEI(context);
        AppMethodBeat.o(40280);
        return deviceId;
    }

    @Override
    public void recordUploadEvent(String bundleId, String page, String ctag, UploadEvent event) {
        AppMethodBeat.i(40281);
        // If bundleId, page or event is null, the event is dropped without effect.
        if (bundleId != null && page != null && event != null) {
            String va = page;
            if (page != null) {
                // Builds the page label. A page containing both ":" and "#" is cut before the "#",
                // so "home:tab#x" gives "home:tab". Otherwise, a ctag containing both marks adds
                // its slice from ":" up to "#", so page "p" with ctag "a:b#c" gives "p:b". Any
                // other non-empty ctag is appended after a colon, so "p" and "t" give "p:t". An
                // empty ctag leaves the page unchanged.
                if (page.contains(":") && page.contains("#")) {
                    va = page.substring(0, page.indexOf(":")) + page.substring(page.indexOf(":"), page.indexOf("#"));
                } else if (!TextUtils.isEmpty(ctag)) {
                    if (ctag.contains(":") && ctag.contains("#")) {
                        va = page + ctag.substring(ctag.indexOf(":"), ctag.indexOf("#"));
                    } else {
                        va = page + ":" + ctag;
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            // Only the prop values are joined, with commas and in the map's iteration order; the
            // keys are dropped.
            if (event.props != null && event.props.size() != 0 ) {
                for (Map.Entry<String, String> entry : event.props.entrySet()) {
                    if (sb.length() == 0) {
                        sb.append(entry.getValue());
                    } else {
                        sb.append(",").append(entry.getValue());
                    }

                }
            }
            FireworkApi fireworkApi = FireworkApi.getInstance();
            String propsText = sb.toString();
            // The event is posted to FireworkApi's handler only when its context, app info and
            // handler are all set; otherwise it is discarded. currentPage is updated just before
            // the event is built.
            if (fireworkApi.context != null && fireworkApi.appInfo != null && fireworkApi.handler != null) {
                fireworkApi.currentPage = va;
                FireworkApi.EventInfo trackData = new FireworkApi.EventInfo(bundleId, propsText,
                        fireworkApi.currentPage);
                fireworkApi.handler.sendMessage(fireworkApi.handler.obtainMessage(19, trackData));
            }
            AppMethodBeat.o(40281);
        } else {
            AppMethodBeat.o(40281);
        }
    }

    /**
     * Returns a newly created empty map on each call.
     */
    @Override
    public Map<String, String> getCommonParams() {
        AppMethodBeat.i(40282);
        Map<String, String> map = new HashMap<>();
        AppMethodBeat.o(40282);
        return map;
    }
}
