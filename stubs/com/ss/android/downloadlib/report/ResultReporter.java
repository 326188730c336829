package com.ss.android.downloadlib.report;

import com.ss.android.downloadlib.addownload.manager.DownloadEventBundle;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad-download SDK's result reporter (ad host; not in the repo, not on Maven
 * Central). Keeps each reported result, in order, for the ad host to read.
 */
public final class ResultReporter {
    public static final class Result {
        public final String tag;
        public final String name;
        public final JSONObject params;
        public final DownloadEventBundle bundle;

        Result(String tag, String name, JSONObject params, DownloadEventBundle bundle) {
            this.tag = tag;
            this.name = name;
            this.params = params;
            this.bundle = bundle;
        }
    }

    /** The reporter's tracker; getInstance() is the reporter's entry check. */
    public static final class Tracker {
        private static final Tracker INSTANCE = new Tracker();

        private Tracker() {
        }

        public static Tracker getInstance() {
            return INSTANCE;
        }
    }

    private static final List<Result> RESULTS = new CopyOnWriteArrayList<>();

    private ResultReporter() {
    }

    public static void onEvent(String tag, String name, JSONObject params, DownloadEventBundle bundle) {
        RESULTS.add(new Result(tag, name, params, bundle));
    }

    public static List<Result> results() {
        return RESULTS;
    }
}
