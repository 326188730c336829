/*
 * Builds analytics events for page exposure and departure, view clicks, scrolls, scroll depth and
 * dialogs, and fills each with string properties taken from configuration. A static factory
 * creates an Event, and its constructor stamps the times and copies the current page context out
 * of static state. A find method then matches a config model, and a parse method turns the model's
 * attribute expressions into properties by reading the event's data, the page Bundle, appended
 * page data or a SpecialProperty field through reflection. Static state is shared by all events:
 * the current page event, a stack of shown pages, stay-time start times, per-page show counts and
 * previous pages, and pending source-module values. A page exposure records into this state and a
 * departure removes from it, turning the elapsed time into whole seconds, so exposures and
 * departures must arrive in pairs keyed by the same page object string.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmtrace.net.TraceLog;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.page.ModelIndex;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 埋点事件对象，封装页面、控件、滚动及弹窗事件的数据
 */
public class Event {

    /**
     * Pushed on each page exposure and popped by popPageShowStack or, on departure, by
     * popByPageObjString. The top entry serves as the fallback previous page.
     */
    public static List<PageShowStack> pageShowStacks = new ArrayList<>();//保存当前的展示的页面的堆栈

    /**
     * Source-module values keyed by page id. checkSrcModule stores the pending srcModule here the
     * first time a page is shown and reuses it on later exposures of that page until
     * removeSrcModule drops it.
     */
    private static Map<String, SrcModule> sSrcModuleMap = new HashMap<>();//key pageId

    /**
     * Pending module value. It is set by a type "3" attribute or setSrcModuleStr. checkSrcModule
     * or getSrcModuleStr consume it and reset it to null, and findViewTraceConfigAndPackData
     * clears it before each view lookup.
     */
    private static SrcModule srcModule = null;//设置的模块值

    /**
     * Exposure start times from SystemClock.elapsedRealtime in milliseconds, keyed by page object
     * string. computePageStayTime removes the entry it reads, so each start time is used by at
     * most one departure.
     */
    private static Map<String, Long> sPageStayTimeMap = new HashMap<>();//页面停留时间map key pageObjStringValue

    /**
     * Created lazily in checkPrePageLeftEvent on a page's first exposure. It keeps the remembered
     * previous page and the show count across repeated exposures of the same page object, and only
     * removePageShowInfo drops an entry.
     */
    private static Map<String, PageShowInfo> pageShowInfoMap = new HashMap<>();//当前停留的页面对象保存缓存信息 key pageObjStringValue

    /**
     * Last previous-page name assigned by checkPrePageLeftEvent. getPrePageStr returns it when the
     * asking page is the current one.
     */
    private static String prePageStr = null;

    /**
     * One-shot previous page set from outside. The next exposure that has neither its own prePage
     * nor a remembered one uses it, then it is reset to null.
     */
    private static String externalPrePageStr = null;

    /**
     * Marker after the "pageData." prefix that switches the lookup root to pageAppendData. For
     * example, "pageData.append#data.a.b" reads a.b from the appended data.
     */
    public static final String DATA_PRE_PAGE = "append#data";//页面追加数据

    /**
     * Default expression prefix. It reads from the event's own data object, for example
     * "datas.album.id".
     */
    public static final String DATA_TYPE_NORMAL = "datas";

    /**
     * Expression prefix that reads from the page Bundle, or from the dialog data for dialog
     * events.
     */
    public static final String DATA_TYPE_PAGE = "pageData";

    /**
     * Expression prefix that reads a named field of SpecialProperty, for example
     * "special.srcModule".
     */
    public static final String DATA_TYPE_SPECIAL = "special";

    /**
     * Values for eventType. The constructor snapshots current page data only for TRACE (0) and
     * SCROLL (2), and only SCROLL copies exploreType into the properties.
     */
    public static final int EVENT_TYPE_EXPOSURE_EVENT = 1;
    public static final int EVENT_TYPE_SCROLL_EVENT = 2;
    public static final int EVENT_TYPE_DIALOG_TRACE_EVENT = 3;
    public static final int EVENT_TYPE_DIALOG_VIEW_EVENT = 4;
    public static final int EVENT_TYPE_SCROLL_MULTI_EVENT = 5;
    public static final int EVENT_TYPE_SCROLL_DEPTH_EVENT = 7;
    public static final int EVENT_TYPE_NO_TRACK_EVENT = 6;

    public static final int EVENT_TYPE_TRACE_EVENT = 0;

    /**
     * The parse methods compare attr.type against the literals "2" (fixed value) and "3" (source
     * module), which are the same values as these constants.
     */
    public static final String VALUE_TYPE_FINAL_ATTR_VALUE = "2";

    public static final String VALUE_TYPE_SOURCE_MODULE = "3";

    /**
     * Latest page exposure event. Trace and scroll events take their current page name and page
     * data from it. A departure of that same page replaces it with a lightweight event built from
     * the new stack top.
     */
    private static CachePageEvent currPageEvent;

    /**
     * Current page name used by checkCurrPageEvent only when no other source is available. Every
     * page exposure parsed with a config clears it.
     */
    private static transient String externalCurrPage;

    //当前事件类型,默认为-1；
    private transient int eventType = -1;

    @Expose
    private String pageName;

    private transient String pageId;

    private transient String pageTitle;

    /**
     * Page name copied from currPageEvent at construction for trace and scroll events. It takes
     * priority in checkCurrPageEvent and checkPrePageLeftEvent.
     */
    private transient String currPage;//事件对象所属的页面名称

    /**
     * Page arguments that pageData expressions read. When the factory passes none, it may be
     * copied from the current page event.
     */
    private transient Bundle pageDataObj;

    private transient  Object data;

    private transient String viewId;

    public transient String heatMapIndex;//热图的index

    @Expose
    private String serviceId;

    @Expose
    private HashMap<String, String> properties;

    /**
     * Sequence number supplied by the caller and kept unchanged.
     */
    private long seq;//用户行为序列号

    /**
     * Copied from the matched config. It is also put into parameter-error reports.
     */
    public transient int metaId;

    private transient String viewPath;

    /**
     * Null unless createErrorInfo was called. While it is null, setError records nothing.
     */
    private transient ErrorInfo error;

    public transient Map<String, String> logTag;

    private transient SpecialProperty specialProperty;

    /**
     * Attribute list of the last matched config, which is the input to the property parsers.
     */
    private transient List<ConfigModel.Attr> attrs = null;

    /**
     * Extra page data read by "append#data" expressions and by the no-dot fallback in
     * parsePageData. It comes from the snapshot, the setter or the data provider.
     */
    private transient Object pageAppendData;

    /**
     * Identity key of the page instance in the stay-time map, the show-info map and the page
     * stack. Page exposure and departure must pass the same value.
     */
    private transient String pageObjStringValue = null;

    public List<UploadEvent.PropsM> propsM;

    /**
     * Set when a departure's computed stay time is zero or less, meaning no matching exposure
     * start was found.
     */
    private transient boolean invalid = false;

    /**
     * Held weakly so a pending event does not keep the provider alive. getDataProvider returns
     * null once the provider is collected.
     */
    private transient WeakReference<AutoTraceHelper.IDataProvider> dataProviderWeakReference;//用于补充页面数据
    private transient Object dialogData = null;//弹窗事件保存的对象

    private transient String dialogId;//弹窗的ID

    @Expose
    public ConfigModel.TrackEvent trackEvent;
    @Expose
    public ConfigModel.ExposureEvent exposureEvent;

    @Expose
    public List<ConfigModel.GRes> greses;

    @Expose
    public ConfigModel.DialogExposure dialogExposure;

    @Expose
    private long clientTime;

    @Expose
    public int dataId = 0;

    private int cid;

    /**
     * Must be non-empty, together with pageId, for findScrollEventConfig to search.
     */
    private transient String scrollViewId;

    /**
     * View descriptor passed to every config-index lookup.
     */
    private transient ViewTraceUtils.TraceInfo wrapView;

    public String triggerPage = null;

    /**
     * Instance-level previous page. When it is non-null it overrides every other source in
     * checkPrePageLeftEvent.
     */
    private transient String prePage;

    private transient String appendPageId;

    //cpuTime 用于计算页面停留时间
    private transient long cpuTime;

    /**
     * Leaves properties, specialProperty and attrs null. Callers of this constructor must set the
     * fields they need before using methods that dereference them.
     */
    private Event() {
    }

    /**
     * Common constructor for all factories. It stamps server and elapsed time, guarantees a
     * non-null SpecialProperty and properties map, and snapshots page context by event type.
     */
    private Event(long clientTime, String object, Bundle pageDataObj, String pageName, String pageId, String pageTitle,
                  String appendPageId, String viewId, String scrollViewId, Object data, SpecialProperty specialProperty, int eventType, long seq) {
        this.pageObjStringValue = object;
        this.pageDataObj = pageDataObj;
        this.pageName = pageName;
        this.pageId = pageId;
        this.pageTitle = pageTitle;
        this.appendPageId = appendPageId;
        this.viewId = viewId;
        this.scrollViewId = scrollViewId;
        this.data = data;
        this.eventType = eventType;
        this.properties = new HashMap<>();
        this.clientTime = clientTime;
        // A clientTime of zero or less means "now", for example when createPageEvent passes 0.
        if (clientTime <= 0) {
            this.clientTime = ServerTime.getServerTime();
        }
        this.cpuTime = SystemClock.elapsedRealtime();
        this.attrs = null;
        this.seq = seq;
        // A default SpecialProperty is created so the parse methods can write currPage, prePage
        // and index without null checks.
        if (specialProperty == null) {
            this.specialProperty = new SpecialProperty();
        } else {
            this.specialProperty = specialProperty;
        }
        if (this.specialProperty.exploreType != null && eventType == EVENT_TYPE_SCROLL_EVENT) {
            this.properties.put("exploreType", this.specialProperty.exploreType);
        }
        // A plain string payload becomes the map {"property": value}, so attribute expressions
        // read it by the key "property".
        if (data instanceof String) {
            Map<String, String> map = new HashMap<>();
            map.put("property", (String) data);
            this.data = map;
        }
        // Must run after eventType is assigned, because it decides from eventType whether to
        // snapshot.
        initPageData();
    }

    /**
     * Empty keys or values are ignored. It does nothing on events made by createEmptyEvent, whose
     * properties map is null.
     */
    public void addDefaultProps(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (properties != null) {
            properties.put(key, value);
        }
    }

    /**
     * Stores the index both in SpecialProperty, where "special.heatMapIndex" expressions can read
     * it, and in the public field.
     */
    public void addHeatMapIndex(String heatMapIndex) {
        if (specialProperty != null) {
            specialProperty.heatMapIndex = heatMapIndex;
        }
        this.heatMapIndex = heatMapIndex;
    }

    public String getTriggerPage() {
        return triggerPage;
    }

    /**
     * An empty or null argument clears the trigger page instead of storing an empty string.
     */
    public void setTriggerPage(String triggerPage) {
        if (!TextUtils.isEmpty(triggerPage)) {
            this.triggerPage = String.valueOf(triggerPage);
        } else {
            this.triggerPage = null;
        }
    }

    public void setWrapViewData(ViewTraceUtils.TraceInfo wrapView) {
        this.wrapView = wrapView;
    }

    public void setViewPath(String viewPath) {
        this.viewPath = viewPath;
    }

    /**
     * Copies the current page name, page Bundle and append data (the event's own values first,
     * else the current page event's) so a later page change does not alter this event's context.
     */
    private void initPageData() {
        //把当前页面名称等动态变化的数据存储在缓存中
        if (eventType == EVENT_TYPE_TRACE_EVENT || eventType == EVENT_TYPE_SCROLL_EVENT) {
            currPage = getCurrPageStr();
            pageDataObj = getCurrPageDataObj();
            pageAppendData = getCurrPageAppendDataObj();
        }
    }

    public boolean isInvalid() {
        return invalid;
    }


    /**
     * A delayExposure of 0 produces an Exposure, and any other value produces a Departure. The
     * value is stored as exposureEvent.eventType, on which findPageConfig and both
     * parsePageTraceData variants branch.
     */
    public static Event createPageEvent(String pageObjString, Bundle pageDataObj, String pageId, String pageTitle,
                                        String appendPageId, SpecialProperty specialProperty, int eventType, long seq, int delayExposure) {
        //页面事件
        Event event = new Event(0, pageObjString, pageDataObj, null, pageId, pageTitle, appendPageId,
                null, null, null, specialProperty, eventType, seq);
        //生成上报的事件数据对象
        event.createExposureEvent(delayExposure);
        return event;
    }

    /**
     * A clientTime of zero or less is replaced by server time in the constructor. As a TRACE event
     * it snapshots the current page context.
     */
    public static Event createViewEvent(long clientTime, String pageId, String viewId, String pageTitle,
                                        String appendPageId, Object data, SpecialProperty specialProperty, int eventType, long seq) {
        //View事件
        Event event = new Event(clientTime, null, null, null, pageId, pageTitle, appendPageId,
                viewId, null, data, specialProperty, eventType, seq);
        return event;
    }

    /**
     * Scroll events need both pageId and scrollViewId for findScrollEventConfig to match.
     */
    public static Event createScrollEvent(String pageId, String viewId, String pageTitle, String appendPageId, String scrollViewId,
                                          Object data, SpecialProperty specialProperty, int eventType, long seq) {
        //Scroll事件
        Event event = new Event(0, null, null, null, pageId, pageTitle, appendPageId,
                viewId, scrollViewId, data, specialProperty, eventType, seq);
        return event;
    }

    /**
     * The dialog id is later compared with DialogView.path in findAndParseDialogViewEvent. The
     * dialog data is the root for pageData expressions.
     */
    public static Event createDialogExposureEvent(Object dialogData, String dialogId, int eventType, long seq) {
        //对话框事件
        Event event = new Event(0, null, null, null, null, null, null,
                null, null, null, null, eventType, seq);
        event.dialogData = dialogData;
        event.dialogId = dialogId;
        return event;
    }

    /**
     * findDialogTrace uses dialogId and viewId together to locate the button config.
     */
    public static Event createDialogTraceEvent(String dialogId, String viewId, Object data, SpecialProperty specialProperty, int eventType, long seq) {
        Event event = new Event(0, null, null, null, null, null, null,
                viewId, null, data, specialProperty, eventType, seq);
        event.dialogId = dialogId;
        return event;
    }

    /**
     * Returns an event with no properties map and no SpecialProperty.
     */
    public static Event createEmptyEvent() {

        return new Event();
    }


    /**
     * A null provider is ignored and any earlier provider is kept.
     */
    public void setDataProvider(AutoTraceHelper.IDataProvider provider) {
        if (provider != null) {
            dataProviderWeakReference = new WeakReference<>(provider);
        }
    }

    public AutoTraceHelper.IDataProvider getDataProvider() {
        return dataProviderWeakReference != null ? dataProviderWeakReference.get() : null;
    }

    public void setDialogData(Object dialogData) {
        this.dialogData = dialogData;
    }

    /**
     * Must be called before parsing for attribute errors to be recorded. Once error exists,
     * updatePageShowNum also stops counting page shows.
     */
    public void createErrorInfo() {
        if (error == null) {
            error = new ErrorInfo();
        }
    }

    public ErrorInfo getError() {
        return error;
    }

    public long getSeq() {
        return seq;
    }

    public String getCurrPage() {
        return currPage;
    }

    public void setCurrPage(String currPage) {
        this.currPage = currPage;
    }

    public static void setExternalCurrPage(String pg) {

        externalCurrPage = pg;
    }

    public Bundle getPageDataObj() {
        return pageDataObj;
    }

    public void setPageDataObj(Bundle pageDataObj) {
        this.pageDataObj = pageDataObj;
    }

    public Object getPageAppendData() {
        return pageAppendData;
    }

    public void setPageAppendData(Object pageAppendData) {
        this.pageAppendData = pageAppendData;
    }

    public String getPageObjStringValue() {
        return pageObjStringValue;
    }

    /**
     * The pending source module is cleared first so a value left by an earlier event is not
     * attributed to this view event.
     */
    public void findViewTraceConfigAndPackData(ConfigDataModel currModel) throws Exception {
        //此处清空已设置的模块值
        clearSrcModule();
        ConfigModel.TrackEvent trackEvent = findViewTraceConfig(currModel);
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    /**
     * 寻找view点击事件的配置模型
     */
    public ConfigModel.TrackEvent findViewTraceConfig(ConfigDataModel currModel) {
        if (null == currModel) {
            return null;
        }
        ModelIndex.MatchContext matchContext = new ModelIndex.MatchContext();
        ConfigModel.TrackEvent trackEvent = ConfigDataModel.trackEventConfigs.findModelWithContext(wrapView, specialProperty, matchContext);
        TraceLog.debug("FindConfig", "寻找配置项：\n" +
                (trackEvent == null ? "没有找到相关的配置项 viewid: " + viewId : trackEvent.toString()));
        pageName = matchContext.pageName;
        pageId = matchContext.viewKey;
        viewId = matchContext.key;
        if (!TextUtils.isEmpty(pageName)) {
            setTriggerPage(pageName);
        }
        return trackEvent;
    }

    /**
     * Matches against the static pageScrollConfigs index, and currModel is not read.
     */
    public void findAndParseScrollEvent(ConfigDataModel currModel) throws Exception {
        ConfigModel.TrackEvent trackEvent = findScrollEventConfig();
        if (trackEvent != null) {
            parseViewTraceData(trackEvent);
        }
    }

    /**
     * 获取滚动事件配置
     */
    public ConfigModel.TrackEvent findScrollEventConfig() throws Exception {
        if (TextUtils.isEmpty(scrollViewId) || TextUtils.isEmpty(pageId)) {
            return null;
        }
        ConfigModel.TrackEvent event = ConfigDataModel.pageScrollConfigs.findModel(wrapView, specialProperty);
        return event;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    /**
     * 找出Dialog 事件
     */
    public void findAndParseDialogTraceEvent(ConfigDataModel currModel) {
        ConfigModel.TrackEvent trackEvent = findDialogTrace(currModel);
        if (trackEvent != null) {
            //解析数据
            parseViewTraceData(trackEvent);
        }
    }

    /**
     * Takes the dialogs whose path equals dialogId and searches their track events for viewId. It
     * returns null as soon as a matching dialog has no track-event list. Dialog paths and button
     * view ids must be non-null.
     */
    private ConfigModel.TrackEvent findDialogTrace(ConfigDataModel currModel) {
        if (currModel.dialogs == null || currModel.dialogs.size() == 0) {
            return null;
        }
        for (ConfigModel.DialogView dialog : currModel.dialogs) {
            if (dialog.path.equals(dialogId)) {
                //寻找具体的按钮
                if (dialog.trackEvens == null) {
                    return null;
                }
                for (ConfigModel.TrackEvent event : dialog.trackEvens) {
                    if (event.viewId.equals(viewId)) {
                        return event;
                    }
                }

            }
        }
        return null;


    }

    /**
     * 找出对话框展示事件
     */
    public void findAndParseDialogViewEvent(ConfigDataModel currModel) {
        if (currModel.dialogs == null || currModel.dialogs.size() == 0) {
            return;
        }
        for (ConfigModel.DialogView dialog : currModel.dialogs) {
            if (dialog.path.equals(dialogId) && dialog.dialogExposure != null) {
                ConfigModel.DialogExposure exposure = new ConfigModel.DialogExposure();
                exposure.dataId = dialog.dialogExposure.dataId;
                exposure.metaId = dialog.dialogExposure.metaId;
                exposure.name = dialog.dialogExposure.name;
                metaId = exposure.metaId;
                dialogExposure = exposure;
                if (dialog.dialogExposure.exposureAttrs != null && dialog.dialogExposure.exposureAttrs.size() > 0) {
                    checkCurrPageEvent();
                    attrs = dialog.dialogExposure.exposureAttrs;
                    properties = (HashMap<String, String>) parseTraceProperties(attrs);
                }
                break;
            }
        }
    }

    /**
     * Returns false when no scroll-depth config matches. On a match, metaId, dataId, serviceId and
     * properties come from that config.
     */
    public boolean findAndParseScrollDepthsEvent() {
        ConfigModel.ScrollDepths config = ConfigDataModel.scrollDepthConfigs.findModel(wrapView, specialProperty);
        if (config == null) {
            return false;
        }
        metaId = config.metaId;
        dataId = config.dataId;
        serviceId = config.name;
        attrs = config.attrs;
        properties = (HashMap<String, String>) parseTraceProperties(attrs);
        return true;
    }

    /**
     * 解析和填充ViewTrace数据
     */
    public void parseViewTraceData(ConfigModel.TrackEvent trackEvent) {
        attrs = trackEvent.attrs;

        this.trackEvent = new ConfigModel.TrackEvent();
        metaId = trackEvent.metaId;
        partCloneTraceEvent(trackEvent, this.trackEvent);

        checkCurrPageEvent();
        if (attrs != null && attrs.size() > 0) {
            properties = (HashMap<String, String>) parseTraceProperties(attrs);
        }
        if (trackEvent.greses != null) {
            parseGSrc(true, trackEvent.greses);
        } else if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    /**
     * For example, delayExposure 5 yields a Departure whose eventType is 5, which every later
     * check treats as a departure because it is not 0.
     */
    private void createExposureEvent(int delayExposure) {
        if (delayExposure == 0) {
            exposureEvent = new ConfigModel.Exposure();
        } else {
            exposureEvent = new ConfigModel.Departure();
        }
        exposureEvent.eventType = delayExposure;
    }

    /**
     * Only these six fields are copied, so the serialized trackEvent carries no attrs or greses
     * from the shared config.
     */
    private void partCloneTraceEvent(ConfigModel.TrackEvent source, ConfigModel.TrackEvent clone) {
        clone.desc = source.desc;
        clone.name = source.name;
        clone.type = source.type;
        clone.viewId = source.viewId;
        clone.dataId = source.dataId;
        clone.metaId = source.metaId;
    }

    /**
     * Copies the name, type and description from one exposure model to another.
     */
    private void partCloneExposureEvent(ConfigModel.ExposureEvent source, ConfigModel.ExposureEvent clone) {
        clone.name = source.name;
        clone.eventType = source.eventType;
        clone.desc = source.desc;
    }

    /**
     * 寻找pageEventConfig 那么 如果pageTitle存在可能找不到相应的json数据，那么只用PageId查找
     * 也存在通过两者查询都找不到
     */
    public boolean findPageEventConfigAndParseValue(ConfigDataModel currModel) throws Exception {
        ConfigModel.ExposureEvent exposureEvent = findPageConfig(currModel);
        if (exposureEvent != null) {
            parsePageTraceData(exposureEvent);
            return true;
        }
        return false;
    }

    /**
     * 匹配页面配置
     */
    public ConfigModel.ExposureEvent findPageConfig(ConfigDataModel currModel) {
        if (ConfigDataModel.pageConfigModels.isEmpty()) {
            return null;
        }
        ConfigModel model = null;
        ConfigModel.ExposureEvent event = null;
        if (!TextUtils.isEmpty(pageTitle)) {
            String tempId = ViewTraceUtils.appendPathSegment(pageId, pageTitle);
            model = ConfigDataModel.pageConfigModels.get(tempId);
            if (model != null) {
                pageId = tempId;
            }
        }
        if (model == null) {
            if (!TextUtils.isEmpty(pageId) && pageId.contains(":")) {
                pageId = pageId.split(":")[0];
            }
            model = ConfigDataModel.pageConfigModels.get(pageId);
        }
        if (model == null) {
            return null;
        } else {
            // Exposure events (eventType 0) use the model's exposure config, and all others use
            // its departure config.
            if (exposureEvent.eventType == 0) {
                event = model.exposureEvent;
            } else {
                event = model.departureEvent;
            }
        }
        pageName = model.pageName;
        TraceLog.debug("FindConfig", "寻找页面：\n" +
                (event == null ? "没有找到相关的配置项 pageId: " + pageId : event.toString()));
        return event;
    }

    /**
     * 解析等待解析数据的配置对象（自定义数据、gres数据）
     */
    public void parseWaitingPageEvent(ConfigModel.ExposureEvent event) {
        if (event == null) {
            return;
        }
        attrs = event.attrs;
        exposureEvent.name = event.name;
        exposureEvent.dataId = event.dataId;
        exposureEvent.desc = event.desc;
        exposureEvent.metaId = event.metaId;
        metaId = event.metaId;
        if (attrs != null && attrs.size() > 0) {
            if (specialProperty.currPage == null) {
                specialProperty.currPage = pageName;
            }
            AutoTraceHelper.IDataProvider dataProvider = getDataProvider();
            if (pageAppendData == null && dataProvider != null) {
                pageAppendData = dataProvider.getData();
            }
            exposureEvent.setNeedWaiting(false);
            properties = (HashMap<String, String>) parsePageProperties(attrs);
        }
        if (event.greses != null) {
            parseGSrc(false, event.greses);
        } else if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    /**
     * Performs the exposure or departure bookkeeping without a matched config. Unlike the config
     * variant, its exposure branch neither pushes onto pageShowStacks nor replaces currPageEvent.
     */
    public void parsePageTraceData() {
        if (exposureEvent.eventType == 0) {
            // Order matters: checkPrePageLeftEvent creates the PageShowInfo, updatePageShowNum
            // increments it, and checkPageShowNum reads it. On a first exposure the count goes
            // from 0 to 1 and "1" is reported.
            checkSrcModule();
            savePageShowEventForStayTime();

            checkPrePageLeftEvent(getTopPage());
            updatePageShowNum();
            checkPageShowNum();
            if (properties != null && specialProperty != null && !TextUtils.isEmpty(specialProperty.pageShowNum)) {
                properties.put("pageShowNum", specialProperty.pageShowNum);
            }
        } else {
            specialProperty.currPage = pageName;
            // The stay time is in whole seconds and its start entry is consumed. For example, 1500
            // ms becomes 2.
            long stayTime = checkPageStayTime();
            if (properties != null) {
                properties.put("durationTime", String.valueOf(stayTime));
            }
            // Finds the stack entry and removes it.
            popByPageObjString(pageObjStringValue);
            // Zero means no exposure start was recorded for this page object, or the end time was
            // not after the start. Such departures are marked invalid and get no further fields.
            if (stayTime <= 0) {
                invalid = true;
                return;
            }
        }
        if (specialProperty.currPage == null) {
            specialProperty.currPage = pageName;
        }
        if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    /**
     * Main page-event parse. On exposure this event becomes the current page event and is pushed
     * onto the stack. On departure the stay time is settled, the stack entry removed and the
     * current page possibly moved, and then the attributes are parsed unless page data is still
     * pending.
     */
    public void parsePageTraceData(ConfigModel.ExposureEvent event) {
        if (event == null) {
            return;
        }
        attrs = event.attrs;
        exposureEvent.name = event.name;
        exposureEvent.dataId = event.dataId;
        exposureEvent.desc = event.desc;
        exposureEvent.metaId = event.metaId;
        metaId = event.metaId;
        if (exposureEvent.eventType == 0) {
            currPageEvent = new CachePageEvent(clientTime, this);
            externalCurrPage = null;

            checkSrcModule();
            savePageShowEventForStayTime();

            // The top is read before putPageShow below, so it is still the previously shown page.
            // Pushing first would make a page its own previous page.
            checkPrePageLeftEvent(getTopPage());
            updatePageShowNum();
            checkPageShowNum();

            putPageShow(new PageShowStack(pageObjStringValue, pageName, pageId, PageShowStack.PageState.PAGE_SHOWING, clientTime));
            checkCurrPageEvent();

        } else {
            specialProperty.currPage = pageName;
            long stayTime = checkPageStayTime();
            // pageObjStringValue must be non-null, because popByPageObjString calls equals on it.
            popByPageObjString(pageObjStringValue);
            if (stayTime <= 0) {
                invalid = true;
                return;
            }
            // When the departing page is the current one, the current page becomes the new stack
            // top, rebuilt as a minimal event with only name and id. When the stack is empty, the
            // departed page stays current.
            if (currPageEvent != null && currPageEvent.pageEvent != null
                    && pageObjStringValue.equals(currPageEvent.pageEvent.pageObjStringValue)) {
                PageShowStack top = getTopPage();
                if (top != null) {
                    Event topEvent = new Event();
                    topEvent.pageObjStringValue = top.pageObjStringValue;
                    topEvent.pageName = top.pageName;
                    topEvent.pageId = top.pageClassName;
                    currPageEvent = new CachePageEvent(top.showTime, topEvent);
                }
            }
        }

        // For pages with attributes, a provider that returns null marks the event as waiting and
        // returns before parsing properties and gres. parseWaitingPageEvent finishes the work
        // later.
        if (attrs != null && attrs.size() > 0) {
            if (specialProperty.currPage == null) {
                specialProperty.currPage = pageName;
            }
            AutoTraceHelper.IDataProvider dataProvider = getDataProvider();
            if (pageAppendData == null && dataProvider != null) {
                pageAppendData = dataProvider.getData();
                if (pageAppendData == null) {
                    //页面数据还未准备好，等待之后再解析
                    exposureEvent.setNeedWaiting(true);
                    return;
                } else {
                    exposureEvent.setNeedWaiting(false);
                }
            } else {
                exposureEvent.setNeedWaiting(false);
            }
            properties = (HashMap<String, String>) parsePageProperties(attrs);
        }
        if (event.greses != null) {
            parseGSrc(false, event.greses);
        } else if (ConfigModel.GRes.greses != null) {
            greses = ConfigModel.GRes.greses;
        }
    }

    /**
     * Writes into the event's own properties map when one exists, so results merge with properties
     * already set. A DataWrap payload is unwrapped, and its index is kept for "special.index" and
     * the position fallback. Each failing attribute is reported through the configured callback,
     * and the others still parse.
     */
    private Map<String, String> parseTraceProperties(List<ConfigModel.Attr> attrs) {
        Map<String, String> staticRe = properties == null ? new HashMap<>() : properties;
        Object object = data;
        if (this.data instanceof AutoTraceHelper.DataWrap) {
            specialProperty.index = ((AutoTraceHelper.DataWrap) this.data).getIndex() + "";
            object = ((AutoTraceHelper.DataWrap) this.data).getData();
        }
        for (ConfigModel.Attr attr : attrs) {
            String type = attr.type;
            String acode = attr.name;
            String oex = attr.express;
            Map map = new HashMap<>(3);
            try {
                // Type "2" stores the expression text itself as the value, and type "3" also makes
                // it the pending source module.
                if ("2".equals(type)) {
                    getFinalAttValue(attr, staticRe);
                } else if ("3".equals(type)) {
                    saveSrcModule(attr, staticRe);
                } else {
                    // Keeps the part after the first colon, for example "entityId:datas.albumId"
                    // becomes "datas.albumId".
                    if (oex.contains(":")) {//兼容新的产品定义的字段，如entityId:userId
                        oex = oex.split(":")[1];
                    }
                    if (oex.startsWith(DATA_TYPE_SPECIAL)) {//特殊处理的部分
                        parseSpecialValue(oex, acode, staticRe, error);
                    } else if (oex.startsWith(DATA_TYPE_PAGE)) {
                        if (dialogData != null && (eventType == EVENT_TYPE_DIALOG_TRACE_EVENT || eventType == EVENT_TYPE_DIALOG_VIEW_EVENT)) {
                            //也需要兼容在弹窗的事件
                            parsePageData(dialogData, oex, acode, staticRe, error);
                        } else {
                            parsePageData(getPageDataObj(), oex, acode, staticRe, error);
                        }
                    } else {
                        //去掉 "datas." 前缀
                        oex = oex.substring(DATA_TYPE_NORMAL.length() + 1, oex.length());
                        String[] execs = oex.split("\\.");
                        Object tempObj = object;
                        String lastExec = "";
                        Object temp = null;
                        // When a middle segment is null, tempObj stays at the last non-null object
                        // and the next segment is read from it. The value of the final segment is
                        // what gets stored.
                        for (int i = 0; i < execs.length; i++) {
                            lastExec = execs[i];
                            temp = ViewTraceUtils.getFieldValue(tempObj, execs[i]);
                            if (i == execs.length - 1) {
                                break;
                            }
                            if (temp != null) {
                                tempObj = temp;
                            } else {//object 中不存在需要的field 依然遍历
                                continue;
                            }
                        }
                        // For a "position" attribute read from an index or position field, a
                        // missing value or 0 is replaced by the DataWrap index recorded above.
                        if (TextUtils.equals(acode, "position") && (TextUtils.equals(lastExec, "index") || TextUtils.equals(lastExec, "position"))) {
                            if (temp == null || TextUtils.equals(String.valueOf(temp), "0")) {
                                temp = specialProperty.index + "";
                            }
                        }
                        staticRe.put(acode, checkValueType(temp, acode, error));
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof NoSuchFieldException) {
                    setError(acode, 2);
                    map.put("metaId", metaId);
                    map.put("viewId", viewId);
                    map.put("type", oex + ": no such field ");
                    map.put("dataObj", object != null ? object.getClass().getSimpleName() : "data is null");
                    map.put("oex", attr.express);
                } else {
                    setError(acode, 3);
                    map.put("metaId", metaId);
                    map.put("viewId", viewId);
                    map.put("type", oex + ": " + e.getMessage());
                    map.put("dataObj", object != null ? object.getClass().getSimpleName() : "data is null");
                    map.put("oex", attr.express);
                }
            }
            if (map.size() > 0) {
                XmTraceApi traceApi = XmTraceApi.getInstance();
                if (traceApi.config != null) {
                    traceApi.config.callback.recordEventWithProps("trace", "paramErr", map);
                }
            }
        }
        return staticRe;
    }

    /**
     * Type "2" attributes store the expression text as a literal value.
     */
    private void getFinalAttValue(ConfigModel.Attr attr, Map<String, String> staticRe) throws Exception {
        //固定值：acode value形式
        staticRe.put(attr.name, attr.express);
    }

    /**
     * Always builds a new map, unlike parseTraceProperties. Only type "2" is a literal here. When
     * there is neither a page Bundle nor append data, parsing stops at the first attribute that
     * needs them and skips all later attributes.
     */
    private Map<String, String> parsePageProperties(List<ConfigModel.Attr> attrs) {
        //其它补充属性保存，属性值格式为[{data:{title:acode}},{special:{userId:uid}}]
        Map<String, String> staticRe = new HashMap<>();
        for (ConfigModel.Attr attr : attrs) {
            String type = attr.type;
            String acode = attr.name;
            String oex = attr.express;
            try {
                if ("2".equals(type)) {
                    getFinalAttValue(attr, staticRe);
                } else {
                    if (oex.contains(":")) {//兼容新的产品定义的字段，如entityId:userId
                        oex = oex.split(":")[1];
                    }
                    if (oex.startsWith(DATA_TYPE_SPECIAL)) {//特殊处理的部分
                        parseSpecialValue(oex, acode, staticRe, error);

                    } else if (pageDataObj != null || pageAppendData != null) {
                        parsePageData(pageDataObj, oex, acode, staticRe, error);
                    } else {
                        //没有页面数据时结束解析
                        return staticRe;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (e instanceof NoSuchFieldException) {
                    setError(acode, 2);
                } else {
                    setError(acode, 3);
                }
            }
        }
        return staticRe;
    }

    /**
     * Each gres entry with attributes becomes a new GRes carrying its name and its parsed props.
     * The resulting list is published as the static GRes.greses, which events without their own
     * gres reuse.
     */
    private void parseGSrc(boolean isViewTrace, List<ConfigModel.GRes> greses) {
        if (greses == null || greses.isEmpty()) {
            return;
        }
        if (this.greses == null) {
            this.greses = new ArrayList<>();
        }
        for (ConfigModel.GRes gRes : greses) {
            String name = gRes.name;
            if (gRes.attrs != null && gRes.attrs.size() > 0) {
                Map<String, String> staticRe;
                // properties is nulled temporarily so parseTraceProperties builds a separate map
                // for this gres entry instead of merging into the event's own properties, and it
                // is restored afterwards.
                if (isViewTrace) {
                    HashMap<String, String> ownProperties = properties;
                    properties = null;
                    staticRe = parseTraceProperties(gRes.attrs);
                    properties = ownProperties;
                } else {
                    staticRe = parsePageProperties(gRes.attrs);
                }
                ConfigModel.GRes res = new ConfigModel.GRes();
                res.name = name;
                res.props = staticRe;
                this.greses.add(res);
            }
        }
        ConfigModel.GRes.greses = this.greses;
    }

    /**
     * 解析页面配置对象的对数据的处理
     *
     * @param oex    表达式
     * @param acode  数据属性名或上传字段名称
     */
    private void parsePageData(Object object, String oex, String acode, Map<String, String> staticRe, ErrorInfo error) throws Exception {
        //去掉 "pageData." 前缀
        if (oex.startsWith(DATA_TYPE_PAGE)) {
            oex = oex.substring(DATA_TYPE_PAGE.length() + 1, oex.length());
        }
        boolean preDataFlag;
        if (oex.contains(".")) {
            if (oex.startsWith(DATA_PRE_PAGE)) {
                oex = oex.substring(DATA_PRE_PAGE.length() + 1);
                preDataFlag = true;
            } else {
                preDataFlag = false;
            }
            String[] segments = oex.split("\\.");
            Object tempObject = object;
            if (preDataFlag) {//页面追加数据
                tempObject = pageAppendData;
            } else if (object instanceof Bundle) {
                //页面参数
                Bundle bundle = (Bundle) object;
                tempObject = bundle.get(segments[0]);
                if (segments.length == 1) {
                    staticRe.put(acode, checkValueType(tempObject, segments[0], error));
                    return;
                }
                // The first segment was already consumed by the Bundle lookup, so it is marked
                // null and the loop skips it.
                segments[0] = null;
            }
            if (tempObject == null) {
                return;
            }
            for (int i = 0; i < segments.length; i++) {
                if (segments[i] == null) {
                    continue;
                }
                Object value = getPropertyValue(tempObject, segments[i], error);
                // A missing "data" wrapper is skipped. For example, "data.title" then reads title
                // from the same object.
                if (value == null && TextUtils.equals(segments[i], "data")) {
                    continue;
                }
                //如果地址结束或对象为空则保存结果
                if (i != segments.length - 1 && value != null) {
                    tempObject = value;
                    continue;
                } else {
                    staticRe.put(acode, checkValueType(value, acode, error));
                    return;
                }
            }
        } else {
            // No dot in the expression: a Bundle key that is absent, not merely null, also records
            // error code 2. With no object at all, the key is looked up in pageAppendData when
            // that is a Map.
            if (object != null) {
                if (object instanceof Bundle) {
                    Bundle bundle = (Bundle) object;
                    Object obj = bundle.get(oex);
                    String value = checkValueType(obj, acode, error);
                    if (obj == null && !bundle.keySet().contains(oex)) {
                        setError(acode, 2);
                    }
                    staticRe.put(acode, value);
                    return;
                } else {
                    Object o = getPropertyValue(object, oex, error);
                    String value = checkValueType(o, acode, error);
                    staticRe.put(acode, value);
                    return;
                }
            } else if (pageAppendData != null && pageAppendData instanceof Map) {
                Object obj = ((Map) pageAppendData).get(oex);
                if (obj != null) {
                    staticRe.put(acode, String.valueOf(obj));
                }
            }
        }
    }

    /**
     * A null value is returned as null with error code 0. If converting to a string throws,
     * "errorValue" is returned with code 1.
     */
    private String checkValueType(Object o, String stc, ErrorInfo error) {
        String value;
        try {
            if (o == null) {
                value = null;
                setError(stc, 0);
            } else {
                value = String.valueOf(o);
            }
        } catch (Exception e) {
            setError(stc, 1);
            value = "errorValue";
        }
        return value;
    }

    /**
     * "special.srcModule" reads the declared field srcModule of SpecialProperty. "special.m.key"
     * reads field m and, if it is a Map, its entry key. Only the first two segments count, a null
     * result is not stored, and an unknown field throws NoSuchFieldException to the caller.
     */
    private void parseSpecialValue(String oex, String acode, Map<String, String> staticRe, ErrorInfo error) throws NoSuchFieldException, IllegalAccessException {
        //截取掉 "special."
        String key = oex.substring(DATA_TYPE_SPECIAL.length() + 1, oex.length());
        String property = null;
        if (key.contains(".")) {
            String[] pattens = key.split("\\.");
            key = pattens[0];
            property = pattens[1];
        }
        Field field = specialProperty.getClass().getDeclaredField(key);
        field.setAccessible(true);
        Object o = field.get(specialProperty);

        if (o != null) {
            if ((o instanceof Map) && property != null) {
                o = ((Map) o).get(property);
            }
            staticRe.put(acode, checkValueType(o, acode, error));
        } else {
            checkValueType(o, acode, error);
        }
    }

    /**
     * "items[2]" reads list or array field items at index 2. An out-of-range index falls back to
     * element 0, and an empty container gives null. A non-numeric index such as "items[k]" is read
     * as a plain field named items. Map objects are read by key instead of by field.
     */
    private Object getPropertyValue(Object object, String field, ErrorInfo error) throws Exception {
        Object value = null;
        String index = null;
        String field1;
        if (field.endsWith("]")) {
            index = field.substring(field.indexOf('[') + 1, field.indexOf(']'));
            field1 = field.substring(0, field.indexOf('['));
        } else {
            field1 = field;
        }
        if (index != null && TextUtils.isDigitsOnly(index)) {
            int idx = Integer.valueOf(index);
            Field tempField = getPropertyFiled(object, field1);
            tempField.setAccessible(true);
            Object temp = tempField.get(object);
            if (temp instanceof List) {
                List list = (List) temp;
                if (idx >= 0 && idx < list.size()) {
                    value = list.get(idx);
                } else if (list.size() > 0) {
                    value = list.get(0);
                }
            } else if (temp.getClass().isArray()) {
                if (idx >= 0 && idx < Array.getLength(temp)) {
                    value = Array.get(temp, idx);
                } else if (Array.getLength(temp) > 0) {
                    value = Array.get(temp, 0);
                }
            }
        } else {
            if (object instanceof Map) {
                Map map = (Map) object;
                value = map.get(field1);
            } else {
                Field itemField = getPropertyFiled(object, field1);
                if (itemField != null) {
                    itemField.setAccessible(true);
                    value = itemField.get(object);
                } else {
                    TraceLog.error("event", "getPropertyValue field==null : " + field1);
                    value = null;
                }
            }
        }
        return value;
    }

    /**
     * Searches the object's own declared fields, then each superclass in turn, and returns null
     * when none declares the name. Callers must call setAccessible on the result.
     */
    private Field getPropertyFiled(Object object, String field1) {
        Field itemField;
        try {
            itemField = object.getClass().getDeclaredField(field1);
        } catch (NoSuchFieldException e) {
            Class clazz = object.getClass();
            while (clazz.getSuperclass() != null) {
                try {
                    itemField = clazz.getSuperclass().getDeclaredField(field1);
                    return itemField;
                } catch (Exception ex) {
                    clazz = clazz.getSuperclass();
                }
            }
            itemField = null;
        }
        return itemField;
    }

    //页面切换带来的事件分发和发送工作

    private void checkPrePageLeftEvent(PageShowStack top) {
        if (currPage != null) {
            specialProperty.currPage = currPage;
        } else {
            specialProperty.currPage = pageName;
        }
        PageShowInfo pageShowInfo = pageShowInfoMap.get(pageObjStringValue);
        if (pageShowInfo == null) {//如果是第一次创建，则初始化pageShowInfo
            pageShowInfo = new PageShowInfo(null, 0);
            pageShowInfoMap.put(pageObjStringValue, pageShowInfo);
        }
        if (prePage != null) {
            specialProperty.prePage = prePage;
            prePageStr = prePage;
        } else if (pageShowInfo.getPrePage() != null) {
            //已存在不需要改变索引
            specialProperty.prePage = pageShowInfo.getPrePage();
        } else if (!TextUtils.isEmpty(externalPrePageStr)) {
            specialProperty.prePage = externalPrePageStr;
            prePageStr = specialProperty.prePage;
            externalPrePageStr = null;
        } else if (top != null) {
            //当前被记录的栈顶页面
            specialProperty.prePage = top.getPageName();
            pageShowInfo.setPrePage(specialProperty.prePage);
        }
        //每次事件生成之后更新前页面数据
        prePageStr = specialProperty.prePage;
    }


    /**
     * When the current page id contains a colon, an empty title gives the current page name and a
     * non-empty title gives prePageStr. Otherwise, asking with the current page's own id gives
     * prePageStr, and any other id gives the current page name. With no current page, prePageStr
     * is returned.
     */
    public static String getPrePageStr(String pageId, String title) {

        String prePage = null;
        if (currPageEvent != null && currPageEvent.pageEvent != null && currPageEvent.pageEvent.pageId != null) {
            if (currPageEvent.pageEvent.pageId.contains(":")) {
                if (TextUtils.isEmpty(title)) {
                    prePage = currPageEvent.pageEvent.pageName;
                } else {
                    prePage = prePageStr;
                }
            } else {
                if (currPageEvent.pageEvent.pageId.equals(pageId)) {
                    prePage = prePageStr;
                } else {
                    prePage = currPageEvent.pageEvent.pageName;
                }
            }
        } else {
            prePage = prePageStr;
        }
        return prePage;
    }

    public static void setExternalPrePageStr(String prePage) {

        externalPrePageStr = prePage;
    }

    /**
     * Returns null until a page exposure has been parsed with a config.
     */
    public static String getCurrPageStr() {
        if (currPageEvent != null && currPageEvent.pageEvent != null) {
            return currPageEvent.pageEvent.pageName;
        }

        return null;
    }

    /**
     * One-shot read: the pending value is cleared once returned.
     */
    public static String getSrcModuleStr() {
        if (srcModule != null) {
            String module = srcModule.moduleValue;
            srcModule = null;
            return module;
        }
        return null;
    }

    /**
     * Null clears the pending value. Otherwise the value is stored under the module name
     * "srcModule".
     */
    public static void setSrcModuleStr(String moduleValue) {
        if (moduleValue == null) {
            srcModule = null;
            return;
        }
        srcModule = new SrcModule("srcModule", moduleValue);
    }


    /**
     * When the event's page differs from the current page, its clientTime is set 1 ms before the
     * current page event's, for example 1000 becomes 999. The current page event must have a
     * non-null pageName.
     */
    private void checkAndHandleIfPageShowAheadOfLastPageExit(Event event) {
        if (currPageEvent != null && currPageEvent.pageEvent != null) {
            if (!currPageEvent.pageEvent.pageName.equals(event.pageName)) {
                event.clientTime = currPageEvent.pageEvent.clientTime - 1;
            }
        }
    }

    /**
     * Current-page priority: the snapshot currPage, then the current page event, then the event's
     * own pageName, then externalCurrPage. If all are null, SpecialProperty.currPage is left
     * unchanged.
     */
    private void checkCurrPageEvent() {
        if (currPage != null) {
            specialProperty.currPage = currPage;
        } else if (currPageEvent != null && currPageEvent.pageEvent != null) {
            specialProperty.currPage = currPageEvent.pageEvent.pageName;
        } else if (pageName != null) {
            specialProperty.currPage = pageName;
        } else if (externalCurrPage != null) {
            specialProperty.currPage = externalCurrPage;
        }
    }

    private Bundle getCurrPageDataObj() {
        if (pageDataObj != null) {
            return pageDataObj;
        } else if (currPageEvent != null && currPageEvent.pageEvent != null) {
            return currPageEvent.pageEvent.pageDataObj;
        }
        return null;
    }

    private Object getCurrPageAppendDataObj() {
        if (pageAppendData != null) {
            return pageAppendData;
        } else if (currPageEvent != null && currPageEvent.pageEvent != null) {
            return currPageEvent.pageEvent.pageAppendData;
        }
        return null;
    }

    /**
     * Empty expressions are ignored. Otherwise the value becomes the pending source module and is
     * also stored as a property under the attribute name.
     */
    private void saveSrcModule(ConfigModel.Attr attr, Map<String, String> staticRe) {
        if (attr == null || TextUtils.isEmpty(attr.express)) {
            return;
        }
        srcModule = new SrcModule(attr.name, attr.express);
        staticRe.put(attr.name, attr.express);
    }

    private void clearSrcModule() {
        srcModule = null;
    }

    /**
     * A page that already has a non-empty module keeps it. In that case a newer pending value is
     * not applied and stays pending. Otherwise the pending value is bound to this page and
     * consumed.
     */
    private void checkSrcModule() {
        SrcModule module = sSrcModuleMap.get(pageId);
        if (module == null || TextUtils.isEmpty(module.moduleValue)) {
            if (srcModule != null) {
                specialProperty.srcModule = srcModule.moduleValue;
                sSrcModuleMap.put(pageId, srcModule);
                srcModule = null;
            }
        } else {
            specialProperty.srcModule = module.moduleValue;
        }
    }

    /**
     * Overwrites any earlier start for the same page object, so a repeated exposure restarts the
     * stay time.
     */
    private void savePageShowEventForStayTime() {
        sPageStayTimeMap.put(pageObjStringValue, cpuTime);
    }

    private long checkPageStayTime() {
        long pageStayTime = computePageStayTime(pageObjStringValue, cpuTime);
        specialProperty.pageStayTime = String.valueOf(pageStayTime);
        TraceLog.debug("Event", "页面停留时间： " + pageObjStringValue + "  " + pageStayTime);
        return pageStayTime;
    }

    public static void removeSrcModule(String pageId) {
        sSrcModuleMap.remove(pageId);
    }

    /**
     * Copies the counter into SpecialProperty as a string, for example 3 becomes "3".
     */
    private void checkPageShowNum() {
        PageShowInfo showInfo = pageShowInfoMap.get(pageObjStringValue);
        if (showInfo != null) {
            specialProperty.pageShowNum = showInfo.getShowNum() + "";
        }
    }

    /**
     * The counter is only incremented when error is null.
     */
    private void updatePageShowNum() {
        //页面数量 统计的时候 只有 error是空才是 才能累加
        PageShowInfo showInfo = pageShowInfoMap.get(pageObjStringValue);
        if (showInfo != null && error == null) {
            showInfo.addShowNum();
        }
    }

    /**
     * Decrements the counter but never below zero.
     */
    private void letupPageShowNum() {
        PageShowInfo showInfo = pageShowInfoMap.get(pageObjStringValue);
        if (showInfo != null) {
            showInfo.letUp();
        }
    }

    /**
     * The last element is the most recently pushed page.
     */
    public static PageShowStack getTopPage() {
        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            PageShowStack activity = pageShowStacks.get(pageShowStacks.size() - 1);
            return activity;
        }
        return null;
    }

    /**
     * pageObjString must be non-null. Searching from the top removes the newest entry for this
     * page object and leaves older duplicates in place.
     */
    public static PageShowStack popByPageObjString(String pageObjString) {

        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            for (int i = pageShowStacks.size() - 1; i >= 0; i--) {
                PageShowStack pageShowStack = pageShowStacks.get(i);
                // Searches from the newest entry down and removes and returns the first match.
                if (pageObjString.equals(pageShowStack.pageObjStringValue)) {
                    return pageShowStacks.remove(i);
                }
            }
        }
        return null;
    }

    public static PageShowStack popPageShowStack() {

        if (pageShowStacks != null && pageShowStacks.size() > 0) {
            PageShowStack activity = pageShowStacks.remove(pageShowStacks.size() - 1);
            return activity;
        }
        return null;
    }

    public static void putPageShow(PageShowStack pageShowStack) {
        if (pageShowStacks != null) {
            pageShowStacks.add(pageShowStack);
        }
    }

    /**
     * The result is the constant false.
     */
    public static boolean prePageIsNull() {

        return false;
    }


    /**
     * The result is the constant null.
     */
    public static CachePageEvent getPrePageLeftEvent() {
        return null;
    }

    public static void removePageShowInfo(String object) {
        pageShowInfoMap.remove(object);
    }

    /**
     * Pops the top entry. If its page object has show info, the given previous page is remembered
     * there and the entry stays removed. Otherwise the entry is renamed and pushed back, so a
     * later getTopPage returns the new name.
     */
    public static void setPrePageNameWhenFromBack(String prePage) {
        PageShowStack pageShowStack = popPageShowStack();
        if (pageShowStack != null) {
            PageShowInfo showInfo = pageShowInfoMap.get(pageShowStack.getPageObjStringValue());
            if (showInfo != null) {
                showInfo.setPrePage(prePage);
            } else {
                pageShowStack.setPageName(prePage);
                putPageShow(pageShowStack);
            }
        }
    }

    /**
     * The start entry is removed whether or not it is used. For example, a start of 10000 and an
     * end of 12300 give 2300 ms, and ceil(2.3) is 3 seconds. A missing or non-positive start gives
     * 0.
     */
    public long computePageStayTime(String object, long pageEndTime) {
        long pageStayTime = 0;
        Long stayTimeStart = sPageStayTimeMap.remove(object);
        if (stayTimeStart != null && stayTimeStart > 0) {
            long stayTime = pageEndTime - stayTimeStart;
            pageStayTime = (long) Math.ceil(stayTime / 1000.0);
        }
        return pageStayTime;
    }
    //****************************************************************公开变量get,set方法******************************

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getViewId() {
        return viewId;
    }

    public void setViewId(String viewId) {
        this.viewId = viewId;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    public void setClientTime(long clientTime) {
        this.clientTime = clientTime;
    }

    public long getClientTime() {
        return clientTime;
    }


    public void setProperties(HashMap<String, String> properties) {
        this.properties = properties;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getCid() {
        return cid;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public HashMap<String, String> getProperties() {
        return properties;
    }

    /**
     * Errors are recorded only after createErrorInfo has created the holder.
     */
    private void setError(String key, int errorCode) {
        if (error != null) {
            error.putError(key, errorCode);
        }
    }

    @Override
    public String toString() {
        return "eventType: " + eventType + " viewId: " + viewId + " pageId: " + pageId + " pageTitle: " +
                pageTitle + " pageName: " + pageName + " seq: " + seq;
    }

    /**
     * A named module value. Its moduleValue is the part that checkSrcModule and getSrcModuleStr
     * read.
     */
    public static class SrcModule {

        public String moduleName;//配置名称
        public String moduleValue;//配置值

        public SrcModule(String moduleName, String moduleValue) {
            this.moduleName = moduleName;
            this.moduleValue = moduleValue;
        }
    }

    /**
     * Pairs a page event with a time: its clientTime on exposure, or the stack entry's showTime
     * when rebuilt on departure.
     */
    public static class CachePageEvent {

        private long leftTime;

        public Event pageEvent;

        public Event getPageEvent() {
            return pageEvent;
        }

        public CachePageEvent(long leftTime, Event pageEvent) {
            this.leftTime = leftTime;
            this.pageEvent = pageEvent;
        }
    }

    /**
     * 页面显示情况栈，保存页面显示情况
     */

    public static class PageShowStack {

        /**
         * Key matched by popByPageObjString and looked up in pageShowInfoMap.
         */
        private String pageObjStringValue;

        private String pageName;//页面名称，可能会发生变动

        /**
         * Receives the page id on exposure, and becomes the pageId of the current page event
         * rebuilt on departure.
         */
        private String pageClassName;

        private int pageState;

        /**
         * The exposure's clientTime, reused as the rebuilt current page event's time.
         */
        private long showTime;

        public PageShowStack(String pageObjStringValue, String pageName, String pageClassName, int pageState, long showTime) {
            this.pageObjStringValue = pageObjStringValue;
            this.pageName = pageName;
            this.pageClassName = pageClassName;
            this.pageState = pageState;
            this.showTime = showTime;
        }

        public String getPageObjStringValue() {
            return pageObjStringValue;
        }

        public void setPageObjStringValue(String pageObjStringValue) {
            this.pageObjStringValue = pageObjStringValue;
        }

        public String getPageName() {
            return pageName;
        }

        public void setPageName(String pageName) {
            this.pageName = pageName;
        }

        public String getPageClassName() {
            return pageClassName;
        }

        public void setPageClassName(String pageClassName) {
            this.pageClassName = pageClassName;
        }

        public int getPageState() {
            return pageState;
        }

        public void setPageState(int pageState) {
            this.pageState = pageState;
        }

        public void setShowTime(long showTime) {
            this.showTime = showTime;
        }

        public long getShowTime() {
            return showTime;
        }

        /**
         * Source-only annotation grouping the int state values. Exposures push PAGE_SHOWING.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface PageState {

            int PAGE_SHOWING = 0x1010;
            int PAGE_HIDDEN = 0x1011;
        }

    }

    /**
     * Pairs a page id with a start time.
     */
    public static class PageStayTime {

        public String pageId;

        public long startTime;

        public PageStayTime(String pageId, long startTime) {
            this.pageId = pageId;
            this.startTime = startTime;
        }
    }

    /**
     * Per page-object record created on first exposure. It holds the remembered previous page and
     * the show count.
     */
    public static class PageShowInfo {

        private String prePage;

        private int showNum;

        public PageShowInfo(String prePage, int showNum) {
            this.prePage = prePage;
            this.showNum = showNum;
        }

        public String getPrePage() {
            return prePage;
        }

        public void setPrePage(String prePage) {
            this.prePage = prePage;
        }

        public int getShowNum() {
            return showNum;
        }

        public void setShowNum(int showNum) {
            this.showNum = showNum;
        }

        public void addShowNum() {
            showNum++;
        }

        /**
         * Decrements the counter but stops at zero.
         */
        public void letUp() {
            if (showNum > 0) {
                showNum--;
            }
        }

    }


}
