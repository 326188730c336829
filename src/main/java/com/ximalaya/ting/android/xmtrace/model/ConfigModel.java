/*
 * Describes one page of the trace config as plain data: the page's identity, its show and exit
 * events, and the click, scroll and scroll-depth events of its views. Each event carries the ids,
 * attributes and groups that fill a reported event. The only logic is ExposureEvent's show check
 * and its waiting flag.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.List;
import java.util.Map;

/**
 * The trace config of one page, as read from the config file: the page's name, its show and
 * exit events, and the click, scroll and scroll-depth events of the views on it.
 */
public class ConfigModel {
    /** Page key: the page class name, or the class name joined with the title (":title#"). */
    public String pageId;
    public String pageName;
    /** 1 marks a page shared by several screens; it never names the page of a view event. */
    public int isCommon;
    /**
     * Both fields use the ExposureEvent type, and isShowPage tells a show from an exit by
     * eventType.
     */
    public ExposureEvent exposureEvent;
    public ExposureEvent departureEvent;
    public List<TrackEvent> trackEvents;
    public List<TrackEvent> scrollEvents;
    public List<ScrollDepths> scrollDepths;

    public static class Attr {
        /** "2" fixed value, "3" source module, anything else an expression. */
        public String type;
        public String name;
        public String express;
    }

    public static class GRes {
        /** The groups parsed last; events whose config has none reuse them. */
        public static List<GRes> greses;

        public String name;
        public List<Attr> attrs;
        public Map<String, String> props;
    }

    /**
     * Filed by viewId through BaseModel; toString shows only the name, viewId, metaId and dataId.
     */
    public static class TrackEvent extends BaseModel {
        public String desc;
        public String name;
        public String type;
        public int dataId;
        public int metaId;
        public List<Attr> attrs;
        public List<GRes> greses;

        @Override
        public String toString() {
            return "TrackEvent{name=" + name + ", viewId=" + viewId + ", metaId=" + metaId + ", dataId=" + dataId + "}";
        }
    }

    public static class ExposureEvent {
        public String name;
        public String desc;
        /** 0 for a page show, any other value for a page exit. */
        public int eventType;
        public int dataId;
        public int metaId;
        public List<Attr> attrs;
        public List<GRes> greses;
        /**
         * Transient, so serializers that honour the modifier, Gson among them by default, neither
         * read nor write it; it is runtime state set only through setNeedWaiting.
         */
        private transient boolean needWaiting;

        /**
         * For example, eventType 0 is a show, while 1 or -1 is an exit.
         */
        public boolean isShowPage() {
            return eventType == 0;
        }

        public boolean isNeedWaiting() {
            return needWaiting;
        }

        public void setNeedWaiting(boolean needWaiting) {
            this.needWaiting = needWaiting;
        }

        @Override
        public String toString() {
            return "ExposureEvent{name=" + name + ", eventType=" + eventType + ", metaId=" + metaId + "}";
        }
    }

    /**
     * Exposure and Departure add no members; they only give the two event kinds their own types.
     */
    public static class Exposure extends ExposureEvent {
    }

    public static class Departure extends ExposureEvent {
    }

    public static class DialogExposure {
        public String name;
        public int dataId;
        public int metaId;
        public List<Attr> exposureAttrs;
    }

    public static class DialogView {
        /** The dialog's class name, as the dialog events carry it. */
        public String path;
        /**
         * Holds the dialog's view events as TrackEvent entries, in the same form as a page's
         * trackEvents.
         */
        public List<TrackEvent> trackEvens;
        public DialogExposure dialogExposure;
    }

    /**
     * A scroll-depth entry that BaseModel lets be filed by viewId like a TrackEvent, but it
     * carries no type or groups.
     */
    public static class ScrollDepths extends BaseModel {
        public String name;
        public int dataId;
        public int metaId;
        public List<Attr> attrs;
    }
}
