package com.ss.android.downloadlib.event;

import com.ss.android.downloadlib.addownload.manager.DownloadEventBundle;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad-download SDK's event logger (ad host; not in the repo, not on Maven
 * Central). Keeps each event it is sent, in order, for the ad host to read.
 */
public final class EventLogger {
    public static final class Event {
        public final String name;
        public final JSONObject params;
        public final DownloadEventBundle bundle;

        Event(String name, JSONObject params, DownloadEventBundle bundle) {
            this.name = name;
            this.params = params;
            this.bundle = bundle;
        }
    }

    private static final List<Event> EVENTS = new CopyOnWriteArrayList<>();

    private EventLogger() {
    }

    public static void reportEvent(String name, JSONObject params, DownloadEventBundle bundle) {
        EVENTS.add(new Event(name, params, bundle));
    }

    /** Logs the outcome of a jump to the market's store page. */
    public static void reportMarketJump(boolean opened, DownloadEventBundle bundle) {
        JSONObject params = new JSONObject();
        try {
            params.put("opened", opened);
        } catch (Exception e) {
            e.printStackTrace();
        }
        EVENTS.add(new Event("market_jump", params, bundle));
    }

    public static List<Event> events() {
        return EVENTS;
    }
}
