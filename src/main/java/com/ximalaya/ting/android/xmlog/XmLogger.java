/*
 * Formats log records as "&&"-separated key=value lines and sends them either to a file-writing
 * logger or to an upload handler, with all state held in static fields. init takes a context and
 * config, picks the cache and file directories, opens Xlog and makes it the backend of Log, then
 * starts a LogFileObserver on the file directory and schedules a flush through it. Records arrive
 * through log, which writes them to file via Log.d when file writing is enabled, or through
 * syncLog, which hands them to the sync upload handler when sync is enabled and one is set, and
 * otherwise falls back to the file write. Both paths drop records whose type is in the close list
 * and replace records longer than MAX_LOG_LENGTH with a short ctrace/xlog_bigMsg report. Builder
 * assembles the header and JSON body, reading the shared config and sessionId.
 */
package com.ximalaya.ting.android.xmlog;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.action.IUploadSyncLogHandler;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.LogFileObserver;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class XmLogger {
    /**
     * Starts as a default-built config so Builder and the log paths can read it before init runs;
     * init replaces it, and the enable and handler setters change whichever instance is current.
     */
    private static XmLogConfig config;

    /**
     * Types in this list are dropped by both asyncLog and inSyncLog; when it is null nothing is
     * dropped.
     */
    private static List<String> closeTypes;
    private static LogFileObserver logFileObserver;
    /**
     * Set once from the wall clock when the class loads, so every record built in this process
     * carries the same sId value.
     */
    private static long sessionId;
    /**
     * Measured in characters of the built record string (50 * 1024 = 51200), not in bytes.
     */
    private static int MAX_LOG_LENGTH;// 告警阈值
    /**
     * Only the sync upload path reads this flag; file writes ignore it.
     */
    private static boolean notSend; // 不发送日志
    /**
     * Lets only the first init call with non-null arguments proceed. It is only ever set to true,
     * so init cannot run again after destroy.
     */
    private static AtomicBoolean initing;

    static {
        AppMethodBeat.i(35536);
        config = new XmLogConfig.Builder().build();
        sessionId = System.currentTimeMillis();
        MAX_LOG_LENGTH = 50 * 1024;
        notSend = false;
        initing = new AtomicBoolean(false);
        AppMethodBeat.o(35536);
    }

    public static void init(Context context, XmLogConfig config) {
        AppMethodBeat.i(35513);
        init(context, config, null);
        AppMethodBeat.o(35513);
    }

    /**
     * Returns without effect when context or config is null. A second call also returns early,
     * even while the first is still running.
     */
    public static void init(Context context, XmLogConfig config, ILogLibLoader loader) {
        AppMethodBeat.i(35514);
        if (context != null && config != null) {
            // The check and the set share the class lock so two threads cannot both get past it.
            synchronized (XmLogger.class) {
                if (initing.get()) {
                    AppMethodBeat.o(35514);
                    return;
                }
                initing.set(true);
            }

            XmLogger.config = config;
            String cacheDir;
            String fileDir;
            // The process name goes into both paths and the file prefix, so processes with
            // different names use different files; for example, process "app:player" gives
            // cacheDir <filesDir>/xlog_app:player.
            String proName = Util.getProcessName(context);
            // The handler's directories are used only when it supplies non-empty values for both.
            // If either one is missing, both fall back to paths under the app's internal files
            // directory.
            if (config.getUploadHandler() == null
                    || TextUtils.isEmpty(config.getUploadHandler().getCacheDir())
                    || TextUtils.isEmpty(config.getUploadHandler().getFileDir())) {
                cacheDir = context.getFilesDir().getPath() + "/xlog_" + proName;
                fileDir = context.getFilesDir().getPath() + "/xloggo/" + "xlog_" + proName;
            } else {
                cacheDir = config.getUploadHandler().getCacheDir();
                fileDir = config.getUploadHandler().getFileDir();
            }

            // init xlog
            if (config.isEncryptEnable()) {
                // The public key from the config is passed only when encryption is enabled;
                // otherwise null is passed in its place.
                Xlog.open(true, 0, 0, cacheDir,
                        fileDir, "xmlog_" + proName, config.getPUB_KEY(), loader);
            } else {
                Xlog.open(true, 0, 0, cacheDir,
                        fileDir, "xmlog_" + proName, null, loader);
            }
            // Console output is switched off before Xlog becomes the backend of Log, so later
            // Log.d, flush and close calls go to this instance.
            Xlog.setConsoleLogOpen(false);
            Log.setLogImp(new Xlog());
            // check log dir
            Xlog.checkLogDir();
            // The observer is built on the same fileDir handed to Xlog, and the asyncFlush call
            // below goes through it.
            logFileObserver = new LogFileObserver(context, fileDir, config);
            logFileObserver.startWatching();
            asyncFlush();
        }
        AppMethodBeat.o(35514);
    }

    /**
     * Passes a delay of 20000 to the observer, where manualFlushFile passes 0. It does nothing if
     * init has not yet created the observer.
     */
    private static void asyncFlush() {
        AppMethodBeat.i(35515);
        if (logFileObserver != null) {
            logFileObserver.asyncFlush(20000);
        }
        AppMethodBeat.o(35515);
    }

    /**
     * Stores the caller's list reference, so later changes the caller makes to that list also
     * change the filter.
     */
    public static void setCloseTypes(List<String> closeTypes) {
        XmLogger.closeTypes = closeTypes;
    }

    public static boolean isCloseType(String type) {
        AppMethodBeat.i(35516);
        // Uses an exact List.contains match; case and whitespace must be identical.
        boolean close = closeTypes != null && closeTypes.contains(type);
        AppMethodBeat.o(35516);
        return close;
    }

    public static void setNotSend(boolean notSend) {
        XmLogger.notSend = notSend;
    }

    public static boolean isNotSend() {
        return notSend;
    }

    /**
     * Parses the legacy form by splitting on "&&" and taking the first "type=" and "subType="
     * pieces. For example, "time=1&&type=play&&subType=err&&logStr={}" yields play and err, and
     * the whole original string is logged unchanged. If either piece is missing, the record is
     * dropped.
     */
    @Deprecated
    public static void log(String info) {
        AppMethodBeat.i(35517);
        if (null != info) {
            String[] tmps = info.split("&&");
            if (tmps.length > 0) {
                String type = null;
                String subType = null;
                for (String tmp : tmps) {
                    if (null == tmp) {
                        continue;
                    }
                    if (tmp.startsWith("type=") && null == type) {
                        type = tmp.substring("type=".length(), tmp.length());
                    } else if (tmp.startsWith("subType=") && null == subType) {
                        subType = tmp.substring("subType=".length());
                    }
                    if (null != type && null != subType) {
                        break;
                    }
                }
                if (null != type && null != subType) {
                    asyncLog(type, subType, info);
                }
            }
        }
        AppMethodBeat.o(35517);
    }

    /**
     * Routes by the builder's own type and subType and calls build() here, so the caller should
     * not build the same builder again.
     */
    public static void log(XmLogger.Builder builder) {
        AppMethodBeat.i(35518);
        if (null != builder) {
            asyncLog(builder.getType(), builder.getSubType(), builder.build());
        }
        AppMethodBeat.o(35518);
    }

    /**
     * A null or empty type or subType drops the record. Content is kept only if setContent accepts
     * it; otherwise the body is the empty JSON object "{}".
     */
    public static void log(String type, String subType, String content) {
        AppMethodBeat.i(35519);
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)) {
            asyncLog(type, subType, XmLogger.Builder.buildLog(type, subType)
                    .setContent(content).build());
        }
        AppMethodBeat.o(35519);
    }

    /**
     * The size check runs before the close filter, so an oversized record of a closed type still
     * produces a bigMsg report. That report re-enters this method as type ctrace and is short
     * enough to pass the size check, but it is dropped if ctrace is itself closed.
     */
    private static void asyncLog(String type, String subType, String info) {
        AppMethodBeat.i(35520);
        if (null != info && info.length() > MAX_LOG_LENGTH) {
            XmLogger.log(XmLogger.Builder.buildLog("ctrace",
                    "xlog_bigMsg").putString("type", type).putString("subType", subType)
                    .putString("length", "" + info.length()));
            AppMethodBeat.o(35520);
            return;
        }
        if (isCloseType(type)) {
            AppMethodBeat.o(35520);
            return;
        }
        asyncLog(info);
        AppMethodBeat.o(35520);
    }

    /**
     * Records reach the file logger here, with an empty tag; nothing happens while file writing is
     * disabled.
     */
    private static void asyncLog(String info) {
        AppMethodBeat.i(35521);
        if (config.isWritFileEnable()) {
            Log.d("", info);
        }
        AppMethodBeat.o(35521);
    }

    /**
     * Uses the same parsing as the deprecated log(String), but sends the record down the sync
     * path.
     */
    @Deprecated
    public static void syncLog(String info) {
        AppMethodBeat.i(35522);
        if (null != info) {
            String[] tmps = info.split("&&");
            if (tmps.length > 0) {
                String type = null;
                String subType = null;
                for (String tmp : tmps) {
                    if (null == tmp) {
                        continue;
                    }
                    if (tmp.startsWith("type=") && null == type) {
                        type = tmp.substring("type=".length(), tmp.length());
                    } else if (tmp.startsWith("subType=") && null == subType) {
                        subType = tmp.substring("subType=".length());
                    }
                    if (null != type && null != subType) {
                        break;
                    }
                }
                if (null != type && null != subType) {
                    inSyncLog(type, subType, info);
                }
            }
        }
        AppMethodBeat.o(35522);
    }

    public static void syncLog(XmLogger.Builder builder) {
        AppMethodBeat.i(35523);
        if (null != builder) {
            inSyncLog(builder.getType(), builder.getSubType(), builder.build());
        }
        AppMethodBeat.o(35523);
    }

    public static void syncLog(String type, String subType, String content) {
        AppMethodBeat.i(35524);
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)) {
            inSyncLog(type, subType, XmLogger.Builder.buildLog(type, subType)
                    .setContent(content).build());
        }
        AppMethodBeat.o(35524);
    }

    /**
     * Applies the same size and close checks as asyncLog, but the bigMsg report is sent through
     * the asynchronous log rather than the sync path.
     */
    private static void inSyncLog(String type, String subType, String info) {
        AppMethodBeat.i(35525);
        if (null != info && info.length() > MAX_LOG_LENGTH) {
            XmLogger.log(XmLogger.Builder.buildLog("ctrace",
                    "xlog_bigMsg").putString("type", type).putString("subType", subType)
                    .putString("length", "" + info.length()));
            AppMethodBeat.o(35525);
            return;
        }
        if (isCloseType(type)) {
            AppMethodBeat.o(35525);
            return;
        }
        inSyncLog(info);
        AppMethodBeat.o(35525);
    }

    /**
     * With sync enabled and a handler set, the record is uploaded unless notSend is true, and it
     * is never written to file. With sync enabled but no handler, or with sync disabled, the
     * record is written only when file writing is enabled. So with notSend true and a handler set,
     * the record is neither uploaded nor written.
     */
    private static void inSyncLog(String info) {
        AppMethodBeat.i(35526);
        if (config.isSyncEnable()) {
            if (config.getUploadSyncLogHandler() != null) {
                if (!notSend) {
                    config.getUploadSyncLogHandler().uploadSyncLog(info);
                }
            } else if (config.isWritFileEnable()) {
                asyncLog(info);
            }
        } else {
            if (config.isWritFileEnable()) {
                asyncLog(info);
            }
        }
        AppMethodBeat.o(35526);
    }

    /**
     * Changes the shared config and so affects every later call. If called before init, it changes
     * the default config, which init then replaces.
     */
    public static void enableLog(boolean enable) {
        AppMethodBeat.i(35527);
        config.setWritFileEnable(enable);
        AppMethodBeat.o(35527);
    }

    public static void enableSyncLog(boolean enable) {
        AppMethodBeat.i(35528);
        config.setSyncEnable(enable);
        AppMethodBeat.o(35528);
    }

    /**
     * Reports the same flag that asyncLog checks before writing.
     */
    public static boolean enableAsyncLog() {
        AppMethodBeat.i(35529);
        boolean enable = config.isWritFileEnable();
        AppMethodBeat.o(35529);
        return enable;
    }

    public static boolean enableSyncLog() {
        AppMethodBeat.i(35530);
        boolean enable = config.isSyncEnable();
        AppMethodBeat.o(35530);
        return enable;
    }

    public static long getSessionId() {
        return sessionId;
    }

    /**
     * Sets the handler on the current config. init reads the handler's directories only once, so a
     * handler set after init does not change where files are written.
     */
    public static void setUploadHandler(IUploadHandler uploadHandler) {
        AppMethodBeat.i(35531);
        config.setUploadHandler(uploadHandler);
        AppMethodBeat.o(35531);
    }

    public static void setUploadSyncLogHandler(
            IUploadSyncLogHandler uploadSyncLogHandler) {
        AppMethodBeat.i(35532);
        config.setUploadSyncLogHandler(uploadSyncLogHandler);
        AppMethodBeat.o(35532);
    }

    /**
     * Only the Log appender is closed; the observer is left as it is and initing stays true.
     */
    public static void destroy() {
        AppMethodBeat.i(35533);
        Log.appenderClose();
        AppMethodBeat.o(35533);
    }

    /**
     * Flushes the Log backend directly, while manualFlushFile goes through the file observer
     * instead.
     */
    public static void flush(boolean isSync) {
        AppMethodBeat.i(35534);
        Log.appenderFlush(isSync);
        AppMethodBeat.o(35534);
    }

    /**
     * 手动刷新日志文件
     */
    public static void manualFlushFile() {
        AppMethodBeat.i(35535);
        if (logFileObserver != null) {
            logFileObserver.asyncFlush(0);
        }
        AppMethodBeat.o(35535);
    }


    /**
     * Builds one record as a header of time, type, subType, optional extra head pairs, sId, an
     * optional version JSON and a trailing "logStr=". The header is followed by either the raw
     * JSON string from setContent or a JSON object of the put values, then a newline.
     */
    public static class Builder {
        private Map<String, Object> content;
        private String head;
        private String contentStr;
        /**
         * Package-private so that XmLogger can route the built record by type without parsing it.
         */
        String type;
        String subType;

        String getType() {
            return type;
        }

        String getSubType() {
            return subType;
        }

        public static Builder buildLog(String type, String subType, Map<String, String> head) {
            AppMethodBeat.i(35495);
            Builder builder = new Builder(type, subType, head);
            AppMethodBeat.o(35495);
            return builder;
        }

        public static Builder buildLog(String type, String subType) {
            AppMethodBeat.i(35496);
            Builder builder = new Builder(type, subType, null);
            AppMethodBeat.o(35496);
            return builder;
        }

        private Builder(String type, String subType, Map<String, String> head) {
            AppMethodBeat.i(35497);
            this.type = type;
            this.subType = subType;
            // The time is taken when the builder is created, not when build() runs. For example,
            // type "play", subType "err", head {"a":"1"} and sessionId 5 give
            // "time=<now>&&type=play&&subType=err&&a=1&&sId=5&&logStr=".
            this.head = "time=" + System.currentTimeMillis() + "&&type=" + type + "&&subType=" + subType;
            if (head != null && head.size() > 0) {
                Iterator<Entry<String, String>> iterator = head.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    this.head += "&&" + entry.getKey() + "=" + entry.getValue();
                }
            }
            this.head += "&&" + "sId=" + sessionId;
            // Adds c={"version":...} with the config's app version, only for the type/subType
            // pairs the config marks. It has to come before "logStr=", since everything after that
            // marker is the body.
            if (config.isExactVersion(type, subType)) {
                Map<String, String> map = new HashMap<>(1);
                map.put("version", config.getAppVersion());
                JSONObject json = new JSONObject(map);
                this.head += "&&" + "c=" + json.toString();
            }
            this.head += "&&" + "logStr=";
            this.content = new HashMap<String, Object>();
            AppMethodBeat.o(35497);
        }

        /**
         * Null keys are ignored, and a later put with the same key replaces the earlier value.
         */
        private void putObj(String key, Object o) {
            AppMethodBeat.i(35498);
            if (key == null) {
                AppMethodBeat.o(35498);
                return;
            }
            content.put(key, o);
            AppMethodBeat.o(35498);
        }

        public Builder setContent(String content) {
            AppMethodBeat.i(35499);
            // Accepts only strings that start with "{" and end with "}" or "}\n", or the same with
            // square brackets. Anything else, including null or empty, is ignored and leaves an
            // earlier accepted string in place. An accepted string takes precedence over every put
            // value in build().
            if (!TextUtils.isEmpty(content) && ((content.startsWith("{") && (content.endsWith("}") || content.endsWith("}\n")))
                    || (content.startsWith("[") && (content.endsWith("]") || content.endsWith("]\n"))))) {
                this.contentStr = content;
            }
            AppMethodBeat.o(35499);
            return this;
        }

        public Builder put(String key, String value) {
            AppMethodBeat.i(35500);
            putObj(key, value);
            AppMethodBeat.o(35500);
            return this;
        }

        public Builder putString(String key, String value) {
            AppMethodBeat.i(35501);
            putObj(key, value);
            AppMethodBeat.o(35501);
            return this;
        }

        public Builder putInt(String key, int value) {
            AppMethodBeat.i(35502);
            putObj(key, value);
            AppMethodBeat.o(35502);
            return this;
        }

        public Builder putLong(String key, long value) {
            AppMethodBeat.i(35503);
            putObj(key, value);
            AppMethodBeat.o(35503);
            return this;
        }

        public Builder putFloat(String key, float value) {
            AppMethodBeat.i(35504);
            putObj(key, value);
            AppMethodBeat.o(35504);
            return this;
        }

        public Builder putDouble(String key, double value) {
            AppMethodBeat.i(35505);
            putObj(key, value);
            AppMethodBeat.o(35505);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            AppMethodBeat.i(35506);
            putObj(key, value);
            AppMethodBeat.o(35506);
            return this;
        }

        public Builder putShort(String key, short value) {
            AppMethodBeat.i(35507);
            putObj(key, value);
            AppMethodBeat.o(35507);
            return this;
        }

        public Builder putByte(String key, byte value) {
            AppMethodBeat.i(35508);
            putObj(key, value);
            AppMethodBeat.o(35508);
            return this;
        }

        public Builder putChar(String key, char value) {
            AppMethodBeat.i(35509);
            putObj(key, value);
            AppMethodBeat.o(35509);
            return this;
        }

        /**
         * Null keys are skipped and null values become empty strings. Boxed primitives and strings
         * are stored as they are so JSONObject writes them natively; any other object is stored as
         * its toString() text, so a List of 1 and 2 becomes the string "[1, 2]".
         */
        public Builder putObject(Map<String, Object> objectMap) {
            AppMethodBeat.i(35510);
            if (null == objectMap) {
                AppMethodBeat.o(35510);
                return this;
            }
            Set<Entry<String, Object>> entrySet = objectMap.entrySet();
            for (Entry<String, Object> objectEntry : entrySet) {
                if (objectEntry.getKey() == null) {
                    continue;
                }
                if (objectEntry.getValue() == null) {
                    content.put(objectEntry.getKey(), "");
                } else {
                    Object object = objectEntry.getValue();
                    if (object instanceof Integer
                            || object instanceof String
                            || object instanceof Long
                            || object instanceof Float
                            || object instanceof Double
                            || object instanceof Boolean
                            || object instanceof Short
                            || object instanceof Byte
                            || object instanceof Character) {
                        content.put(objectEntry.getKey(), objectEntry.getValue());
                    } else {
                        content.put(objectEntry.getKey(), object.toString());
                    }
                }
            }
            AppMethodBeat.o(35510);
            return this;
        }

        /**
         * Handles nulls the same way as putObject: null keys are skipped and null values become
         * empty strings.
         */
        public Builder put(Map<String, String> objectMap) {
            AppMethodBeat.i(35511);
            if (null == objectMap) {
                AppMethodBeat.o(35511);
                return this;
            }
            Set<Entry<String, String>> entrySet = objectMap.entrySet();
            for (Entry<String, String> objectEntry : entrySet) {
                if (objectEntry.getKey() == null) {
                    continue;
                }
                if (objectEntry.getValue() == null) {
                    content.put(objectEntry.getKey(), "");
                } else {
                    content.put(objectEntry.getKey(), objectEntry.getValue());
                }
            }
            AppMethodBeat.o(35511);
            return this;
        }

        /**
         * build() writes its result back into head, so a second call appends the body again to the
         * previous result; call it once per builder.
         */
        public String build() {
            AppMethodBeat.i(35512);
            if (contentStr != null) {
                // The string is appended as given, so content ending in "}\n" ends with two
                // newlines.
                head = head + contentStr + "\n";
                AppMethodBeat.o(35512);
                return head;
            }
            JSONObject json;
            // The keys come from a HashMap, so their order in the JSON text is not the order of
            // the put calls.
            json = new JSONObject(content);
            String result = head + json.toString() + "\n";
            head = result;
            AppMethodBeat.o(35512);

            return head;
        }
    }
}
