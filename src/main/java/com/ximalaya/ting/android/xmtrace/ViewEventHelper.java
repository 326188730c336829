/*
 * Keeps the main-thread state for scroll and exposure tracing in one lazily created singleton.
 * Tasks go to a Handler on the main looper, so they run on the UI thread whichever thread posts
 * them. Traced lists are kept per page key and pre-draw listeners per page key and view. Exposure
 * times per key drive a 300 ms throttle, and disabled keys are kept in a set. Views are held
 * through weak references, so a traced list does not keep its screen alive.
 */
package com.ximalaya.ting.android.xmtrace;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main-thread bookkeeping of scroll and exposure tracing: tasks posted per page key, the lists
 * traced on each page, their pre-draw listeners, and which pages had their first exposure.
 */
public final class ViewEventHelper {

    /**
     * The holder class is loaded on the first getInstance call, which creates the instance once
     * and needs no lock.
     */
    static final class HelperHolder {
        static final ViewEventHelper instance = new ViewEventHelper();
    }

    public static ViewEventHelper getInstance() {
        return HelperHolder.instance;
    }

    /** The same page key is exposed at most once in this span. */
    private static final long THROTTLE_MS = 300L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds one target per page key, so a later putTarget for the same key replaces the earlier
     * one.
     */
    private final Map<String, TraceTarget> targets = new ConcurrentHashMap<>();
    /**
     * Keyed by page key plus view identity (viewKey), so one view can carry one listener per page
     * key.
     */
    private final Map<String, PreDrawRecord> preDraws = new ConcurrentHashMap<>();
    /**
     * Holds the time of the last accepted exposure for each key, in uptime milliseconds.
     */
    private final Map<String, Long> lastRuns = new ConcurrentHashMap<>();
    /**
     * No method here removes a key, so a page key stays disabled for the life of this instance.
     */
    private final Set<String> disabled = ConcurrentHashMap.newKeySet();

    /** A traced list: its view, page key (eventId), page name (eventType) and config key (extra). */
    public static final class TraceTarget {
        public WeakReference<View> viewRef;
        public String eventId;
        public String eventType;
        public String extra;

        public TraceTarget(View view, String pageKey, String pageName, String tag) {
            this.viewRef = new WeakReference<>(view);
            this.eventId = pageKey;
            this.eventType = pageName;
            this.extra = tag;
        }
    }

    /** A pre-draw listener added to a view. */
    public static final class PreDrawRecord {
        WeakReference<View> viewRef;
        ViewTreeObserver.OnPreDrawListener listener;

        public PreDrawRecord(View view, ViewTreeObserver.OnPreDrawListener listener) {
            this.viewRef = new WeakReference<>(view);
            this.listener = listener;
        }
    }

    /**
     * For example, page key "Home" and a view whose identity hash is 12345 give "Home@12345".
     */
    private static String viewKey(String pageKey, View view) {
        return pageKey + "@" + System.identityHashCode(view);
    }

    /**
     * Runs the task on the main thread after everything already queued there.
     */
    public void post(String key, Runnable task) {
        handler.post(task);
    }

    public void postDelayed(String key, Runnable task, long delay) {
        handler.postDelayed(task, delay);
    }

    /** True when the view is on screen and this page key was not exposed within the last 300 ms. */
    public boolean shouldThrottle(String key, View view) {
        // A null or hidden view is never exposed, and the recorded time is left untouched.
        if (view == null || !view.isShown()) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        Long last = lastRuns.get(key);
        // A rejected call does not move the recorded time: after a run accepted at 1000, a call at
        // 1200 returns false and a call at 1300 returns true, since 1300 - 1000 = 300.
        if (last != null && now - last < THROTTLE_MS) {
            return false;
        }
        lastRuns.put(key, now);
        return true;
    }

    public void registerPreDraw(String pageKey, View view, PreDrawRecord record) {
        // Removing first keeps at most one listener per page key and view, so registering twice
        // does not leave the old listener firing as well.
        removePreDraw(view, pageKey);
        view.getViewTreeObserver().addOnPreDrawListener(record.listener);
        preDraws.put(viewKey(pageKey, view), record);
    }

    public void removePreDraw(View view, String pageKey) {
        PreDrawRecord record = preDraws.remove(viewKey(pageKey, view));
        if (record != null) {
            // The same view as at registration must be passed, because both the map key and the
            // observer come from it.
            view.getViewTreeObserver().removeOnPreDrawListener(record.listener);
        }
    }

    public void putTarget(View view, String pageKey, String pageName, String tag) {
        targets.put(pageKey, new TraceTarget(view, pageKey, pageName, tag));
    }

    public TraceTarget getTraceTarget(String pageKey) {
        // A null key returns null here, because the concurrent map rejects null keys.
        return pageKey == null ? null : targets.get(pageKey);
    }

    public boolean isDisabled(String pageKey) {
        return disabled.contains(pageKey);
    }

    public void disable(String pageKey) {
        disabled.add(pageKey);
    }

    /** Keeps the list's target so that showing its page again re-exposes it. */
    public static void hookPullToRefresh(View view, TraceTarget target) {
        if (view != null && target != null && target.eventId != null) {
            // The target is filed under its own eventId and replaces any target of that page key;
            // the view argument is only checked for null.
            HelperHolder.instance.targets.put(target.eventId, target);
        }
    }
}
