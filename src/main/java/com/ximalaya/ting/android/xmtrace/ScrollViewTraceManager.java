/*
 * Hooks exposure and scroll-depth tracing onto the scrollable views of a page (AbsListView,
 * RecyclerView and ViewPager) whose generated view ids appear in
 * ConfigDataModel.viewScrollConfigs. HandlePageScrollTask resolves a Fragment or Activity root,
 * checks the page against pageScrollConfigs, and posts HandleViewScrollTask, which walks the view
 * tree and attaches one listener per matching scrollable. Each attached list waits on a pre-draw
 * callback for its first real content, then schedules an exposure task; later scroll-idle events
 * post the same tasks, which call exposeViewTree and post a fresh HandleViewScrollTask 200 ms
 * later so scrollables that appeared since are hooked too. Scheduling, throttling, the pre-draw
 * registry and a per-page first-exposure flag all live in the shared
 * ViewEventHelper.HelperHolder.instance, keyed by page key. Tasks and the pager listener hold
 * views through WeakReference, so a task whose view is gone does nothing.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.Adapter;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.net.ExposureHelper;
import com.ximalaya.ting.android.xmtrace.net.TraceLog;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Only static helpers, nested listener and task types, and two constants; no instances of the
 * outer class are created here.
 */
public final class ScrollViewTraceManager {
    /**
     * Replaces an AbsListView's own scroll listener (installed by attachListViewScrollListener)
     * while passing every callback on to the listener it replaced.
     */
    static final class ListViewScrollListener implements AbsListView.OnScrollListener {

        /**
         * The listener read from the view by reflection before wrapping; null when the list had
         * none.
         */
        AbsListView.OnScrollListener delegate;
        String pageName;
        String key;
        String pageKey;
        /**
         * Never changed after construction; sent to reportScrollEvent in the slot where the
         * RecyclerView listener sends its scroll type, whose vertical value is also 1.
         */
        int exploreType = 1;
        boolean exposeEnabled;
        /**
         * Scrolled distance captured when a touch scroll or fling starts, compared with the
         * distance at idle, then reset to 0 after each report.
         */
        int firstVisibleBefore;
        /**
         * 1 when the list ended nearer the top than where the gesture started, otherwise 0;
         * recomputed on every idle.
         */
        int scrollChanged;

        public ListViewScrollListener(String pageKey, AbsListView.OnScrollListener delegate, String pageName, String key, boolean exposeEnabled) {
            this.delegate = delegate;
            this.pageName = pageName;
            this.key = key;
            this.pageKey = pageKey;
            this.exposeEnabled = exposeEnabled;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            AppMethodBeat.i(5361);
            // The wrapped listener runs first so the app sees its usual callbacks before any
            // tracing work.
            if (delegate != null) {
                delegate.onScrollStateChanged(view, scrollState);
            }
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                int pos = view.getFirstVisiblePosition();
                ClickEventCollector.getInstance().recordRelease(pos);
                // The exposure task is posted under pageKey on every idle, whether or not scroll
                // depth is enabled; arguments map positionally onto the task's constructor.
                ViewEventHelper.HelperHolder.instance.post(pageKey, new ExposureListViewTask(pageKey, view, pageName, key, "0"));
                if (exposeEnabled) {
                    scrollChanged = 0;
                    // Example: distance 800 at fling start and 300 at idle gives 300 < 800, so
                    // scrollChanged becomes 1; ending at 1200 leaves it 0.
                    if (ExposureHelper.getScrolledDistance(view, view.getFirstVisiblePosition()) < firstVisibleBefore) {
                        scrollChanged = 1;
                    }
                    ExposureHelper.reportScrollEvent(view, pageName, exploreType, scrollChanged);
                    firstVisibleBefore = 0;
                }
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
                    scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                int pos = view.getFirstVisiblePosition();
                ClickEventCollector.getInstance().recordPress(pos);
                if (exposeEnabled) {
                    // A touch scroll followed by a fling passes through here twice, so the
                    // baseline is the distance at the later of the two transitions.
                    firstVisibleBefore = ExposureHelper.getScrolledDistance(view, view.getFirstVisiblePosition());
                }
            }
            AppMethodBeat.o(5361);
        }


        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            AppMethodBeat.i(5362);
            if (delegate != null) {
                delegate.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            ExposureHelper.isVisibleOnScreen(view);
            AppMethodBeat.o(5362);
        }


    }

    /**
     * Added alongside any existing RecyclerView listeners; tracks offset and orientation during a
     * gesture and acts when the list settles to idle.
     */
    static final class RecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        String pageName;
        String tag;
        String traceKey;
        /**
         * Sum of dy (vertical) or dx (horizontal) since the latest drag or settle began; negative
         * means the content moved back.
         */
        int scrollOffset;
        /**
         * 1 for a vertical layout, 0 otherwise, sampled when a drag or settle starts.
         */
        int scrollDirection;
        /**
         * -10 is a sentinel meaning the next idle is reported; a value of 0 or more counts
         * non-idle states seen since the last reported idle.
         */
        int idleScrollDistance = -10;
        // scrollDirection == 1 ? vertical: horizon
        boolean exposeEnabled;

        public RecyclerViewScrollListener(String traceKey, String pageName, String tag, boolean exposeEnabled) {
            this.pageName = pageName;
            this.tag = tag;
            this.traceKey = traceKey;
            this.exposeEnabled = exposeEnabled;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            AppMethodBeat.i(5745);
            super.onScrollStateChanged(recyclerView, newState);
            TraceLog.debug("ScrollViewTraceManager", "rvstate: " + newState);
            
            // A drag always re-arms the sentinel, so any idle that follows a user drag is
            // reported.
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                idleScrollDistance = -10;
            }
            
            // Trace for a user fling: DRAGGING sets -10, SETTLING leaves it (not >= 0), IDLE turns
            // -10 into 0 and the idle is reported below.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && idleScrollDistance == -10) {
                idleScrollDistance = 0;
            }
            
            // Adds the state constant itself (SETTLING is 2). Trace with no drag after a reported
            // idle: 0 becomes 2 on SETTLING, so the next IDLE skips reporting and resets to -10,
            // and the settle after that is reported again.
            if (newState != RecyclerView.SCROLL_STATE_IDLE && idleScrollDistance >= 0) {
                idleScrollDistance += newState;
            }

            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (idleScrollDistance > 0) {
                    idleScrollDistance = -10;
                    AppMethodBeat.o(5745);
                    return;
                }
                // Idle handling mirrors the list listener: record release position, post the
                // exposure task, then report depth if enabled.
                int pos = ExposureHelper.getFirstVisiblePosition(recyclerView);
                ClickEventCollector.getInstance().recordRelease(pos);
                ViewEventHelper.HelperHolder.instance.post(traceKey, new ExposureRecycleViewTask(traceKey, recyclerView, pageName, tag, "0"));
                if (exposeEnabled) {
                    // Direction flag is 1 when the accumulated offset is negative, i.e. the
                    // content scrolled back, otherwise 0.
                    ExposureHelper.reportScrollEvent(recyclerView, pageName, scrollDirection, scrollOffset < 0 ? 1: 0);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING || 
            newState == RecyclerView.SCROLL_STATE_SETTLING) {
                // Reset on both DRAGGING and SETTLING, so when a drag turns into a fling only the
                // settling movement is counted.
                scrollOffset = 0;
                scrollDirection = ExposureHelper.isVerticalLayout(recyclerView) ? 1 : 0;
                int pos = ExposureHelper.getFirstVisiblePosition(recyclerView);
                ClickEventCollector.getInstance().recordPress(pos);
            }
            AppMethodBeat.o(5745);
        }


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            AppMethodBeat.i(5746);
            super.onScrolled(recyclerView, dx, dy);
            if (exposeEnabled) {
                // Orientation is only known after a drag or settle has set scrollDirection; before
                // that it is 0 and dx is summed.
                if (scrollDirection == SCROLL_TYPE_VERTICAL) {
                    scrollOffset += dy;
                } else {
                    scrollOffset += dx;
                    scrollDirection = 0;
                }
            }
            AppMethodBeat.o(5746);
        }
    }

    /**
     * Breadth-first walk of a subtree that attaches a tracing listener to every visible scrollable
     * whose generated id is configured; reposted after each exposure so newly added scrollables
     * get hooked.
     */
    static class HandleViewScrollTask implements Runnable {

        WeakReference<View> viewRef;
        String traceKey;
        /**
         * Page key under which listeners and pre-draw records are registered; traceKey carries the
         * page name used for config lookups.
         */
        String pageKey;

        HandleViewScrollTask(String pageKey, View view, String traceKey) {
            AppMethodBeat.i(5664);
            viewRef = new WeakReference<>(view);
            this.traceKey = traceKey;
            this.pageKey = pageKey;
            AppMethodBeat.o(5664);
        }

        @Override
        public void run() {
            AppMethodBeat.i(5665);
            // The view may have been collected between posting and running; then the task ends
            // quietly.
            View view = viewRef.get();
            if (view == null) {
                AppMethodBeat.o(5665);
                return;
            }
            try {
                View curView;
                String key = pageKey;
                String traceKey = this.traceKey;
                Queue<View> pending = new LinkedList<>();
                // The queue starts with the root's child groups; the root itself is never tested.
                ExposureHelper.collectChildGroups(pending, view);
                while ((curView = pending.poll()) != null) {
                    // Non-scrollable or off-screen views are not hooked, but their children are
                    // still searched for nested scrollables.
                    if (!ViewTraceUtils.isPageScrollable(curView)) {
                        ExposureHelper.collectChildGroups(pending, curView);
                        continue;
                    }
                    Rect rect = new Rect();
                    if (!curView.getLocalVisibleRect(rect)) {
                        ExposureHelper.collectChildGroups(pending, curView);
                        continue;
                    }
                    String viewKey = null;
                    try {
                        // If the id cannot be built the view is skipped and, because of continue,
                        // its children are not searched.
                        viewKey = ViewTraceUtils.createViewId(curView, ViewTraceUtils.getViewResourceName(curView), new SpecialProperty()).id;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        continue;
                    }
                    // Unconfigured scrollables are skipped together with their whole subtree,
                    // since continue bypasses collectChildGroups.
                    if (!ConfigDataModel.viewScrollConfigs.containsKey(viewKey)) {
                        continue;
                    }
                    // Each attach helper checks for its own listener first, so repeated walks do
                    // not stack listeners.
                    if (curView instanceof AbsListView) {
                        attachListViewScrollListener(key, curView, traceKey, viewKey);
                    } else if (curView instanceof RecyclerView) {
                        attachRecyclerViewScrollListener(key, curView, traceKey, viewKey);
                    } else if (curView instanceof ViewPager) {
                        attachViewPagerListener(curView, traceKey, viewKey);
                    }
                    // Children of a hooked scrollable are searched too, so nested lists or pagers
                    // are found.
                    ExposureHelper.collectChildGroups(pending, curView);
                }
            } catch (Exception ex) {
                // Any failure aborts the rest of this walk; the next idle or page scan posts a new
                // one.
                ex.printStackTrace();
            }
            AppMethodBeat.o(5665);
        }
    }

    /**
     * Runs an exposure pass over an AbsListView and then schedules a rescan of it; throttled per
     * key through the shared helper.
     */
    static class ExposureListViewTask implements Runnable {
        WeakReference<AbsListView> viewRef;
        String pageName;
        String pageKey;
        String viewKey;
        String exploreType;

        /**
         * Parameters fill fields by position: callers pass the page key first, so pageName holds
         * the key used for throttling and posting, and pageKey holds the page name given to
         * exposeViewTree.
         */
        ExposureListViewTask(String pageName, AbsListView listView, String pageKey, String viewKey, String exploreType) {
            AppMethodBeat.i(5347);
            this.pageName = pageName;
            this.pageKey = pageKey;
            this.viewKey = viewKey;
            this.exploreType = exploreType;
            viewRef = new WeakReference<>(listView);
            AppMethodBeat.o(5347);
        }

        @Override
        public void run() {
            AppMethodBeat.i(5348);
            AbsListView absListView = viewRef.get();
            if (absListView == null) {
                AppMethodBeat.o(5348);
                return;
            }
            String key = pageName;
            String traceKey = pageKey;
            String viewKey = this.viewKey;
            String exploreType = this.exploreType;
            // Exposure and the rescan happen only when shouldThrottle returns true for this key
            // and view.
            if (ViewEventHelper.HelperHolder.instance.shouldThrottle(key, absListView)) {
                SpecialProperty property = new SpecialProperty();
                property.exploreType = exploreType;
                exposeViewTree(traceKey, absListView, viewKey, property);
                // The rescan runs 200 ms later under the same key, picking up scrollables created
                // by the scroll.
                ViewEventHelper.HelperHolder.instance.postDelayed(key, new HandleViewScrollTask(key, absListView, traceKey), 200L);
            }
            AppMethodBeat.o(5348);
        }
    }

    /**
     * Same flow as ExposureListViewTask for a RecyclerView, with the same positional field
     * mapping.
     */
    static class ExposureRecycleViewTask implements Runnable {
        WeakReference<RecyclerView> viewRef;
        String pageName;
        String pageKey;
        String viewKey;
        String exploreType;

        ExposureRecycleViewTask(String pageName, RecyclerView listView, String pageKey, String viewKey, String exploreType) {
            AppMethodBeat.i(5515);
            this.pageName = pageName;
            this.pageKey = pageKey;
            this.viewKey = viewKey;
            this.exploreType = exploreType;
            viewRef = new WeakReference<>(listView);
            AppMethodBeat.o(5515);
        }

        @Override
        public void run() {
            AppMethodBeat.i(5516);
            RecyclerView view = viewRef.get();
            if (view == null) {
                AppMethodBeat.o(5516);
                return;
            }
            String key = pageName;
            String traceKey = pageKey;
            String viewKey = this.viewKey;
            String exploreType = this.exploreType;
            if (ViewEventHelper.HelperHolder.instance.shouldThrottle(key, view)) {
                SpecialProperty property = new SpecialProperty();
                property.exploreType = exploreType;
                exposeViewTree(traceKey, view, viewKey, property);
                ViewEventHelper.HelperHolder.instance.postDelayed(key, new HandleViewScrollTask(key, view, traceKey), 200L);
            }
            AppMethodBeat.o(5516);
        }
    }

    /**
     * Entry point for a page: resolves its root view and configured name, then schedules the
     * subtree walk that hooks scrollables.
     */
    static class HandlePageScrollTask implements Runnable {
        WeakReference<Object> pageRef;

        HandlePageScrollTask(Object page) {
            AppMethodBeat.i(5453);
            this.pageRef = new WeakReference<>(page);
            AppMethodBeat.o(5453);
        }

        @Override
        public void run() {
            AppMethodBeat.i(5454);
            Object page = pageRef.get();
            if (page == null) {
                AppMethodBeat.o(5454);
                return;
            }
            View root = null;
            // The object id, not the name, is the key for all scheduling and registration for this
            // page.
            String pageKey = ViewTraceUtils.getObjectId(page);
            String pageName = null;
            if (page instanceof Fragment) {
                Fragment fragment = (Fragment) page;
                root = fragment.getView();
                // Title key read from the fragment's view; only consulted when the plain class
                // name is not configured.
                String fragmentMetaData = ViewTraceUtils.getFragmentTitleKey(fragment.getView());
                pageName = fragment.getClass().getCanonicalName();

                if (!ConfigDataModel.pageScrollConfigs.containsPage(pageName)) {
                    if (TextUtils.isEmpty(fragmentMetaData)) {
                        AppMethodBeat.o(5454);
                        return;
                    }
                    // Second lookup with the title appended, so several instances of one fragment
                    // class can be configured separately; both lookups failing ends the task.
                    pageName = ViewTraceUtils.appendPathSegment(pageName, fragmentMetaData);
                    if (!ConfigDataModel.pageScrollConfigs.containsPage(pageName)) {
                        AppMethodBeat.o(5454);
                        return;
                    }
                }
            } else if (page instanceof Activity) {
                // Activities use the window's decor view as root and are matched by class name
                // only.
                root = ((Activity)page).getWindow().getDecorView();
                pageName = ((Activity)page).getClass().getCanonicalName();
                if (!ConfigDataModel.pageScrollConfigs.containsPage(pageName)) {
                    AppMethodBeat.o(5454);
                    return;
                }
            }
            // Pages that are neither Fragment nor Activity leave root null and schedule nothing;
            // the 500 ms delay lets the layout fill in first.
            if (root != null && !TextUtils.isEmpty(pageName)) {
                ViewEventHelper.HelperHolder.instance.postDelayed(pageKey, new HandleViewScrollTask(pageKey, root, pageName), 500L);
            }
            AppMethodBeat.o(5454);
        }
    }

    /**
     * Wraps a list's existing scroll listener, installs a one-shot pre-draw hook for first
     * exposure, and hooks pull-to-refresh; returns early if the list is already wrapped.
     */
    static void attachListViewScrollListener(final String pageKey, final View view, final String pageName, final String tag) throws IllegalAccessException, Exception {
        AppMethodBeat.i(5461);
        TraceLog.debug("ScrollViewTraceManager", "handleView: " + view + " " + tag);
        final AbsListView obj = (AbsListView) view;
        Class curClazz = obj.getClass();
        Field listener = null;
        // mOnScrollListener is a private field of a framework class, so the search climbs the
        // class chain until a class declares it or the chain ends.
        for (; listener == null && curClazz != null; curClazz = curClazz.getSuperclass()) {
            try {
                listener = curClazz.getDeclaredField("mOnScrollListener");
            } catch (NoSuchFieldException ex) {
                // keep looking in the superclass
            }
        }
        AbsListView.OnScrollListener mOnScrollListener = null;
        if (listener != null) {
            listener.setAccessible(true);
            Object var = listener.get(obj);
            if (var instanceof AbsListView.OnScrollListener) {
                mOnScrollListener = (AbsListView.OnScrollListener) var;
            }
        }

        // already wrapped by our listener
        if (mOnScrollListener instanceof ListViewScrollListener) {
            AppMethodBeat.o(5461);
            return;
        }

        AbsListView.OnScrollListener finalDelegate = mOnScrollListener;
        // Posting to the view defers installation to the UI thread, after current layout work on
        // it.
        obj.post(new Runnable() {
            @Override
            public void run() {
                AbsListView.OnScrollListener delegate = finalDelegate;
                ViewEventHelper.hookPullToRefresh(obj, new ViewEventHelper.TraceTarget(obj, pageKey, pageName, tag));
                // Runs on every pre-draw until the list has content; returns true each time so
                // drawing is never cancelled.
                ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        AppMethodBeat.i(5679);
                        Adapter adapter = obj.getAdapter();
                        if (adapter == null) {
                            AppMethodBeat.o(5679);
                            return true;
                        }
                        int cnt = adapter.getCount();
                        int cvCnt = obj.getChildCount();
                        // Waits until the adapter has items, children exist and items are at least
                        // as many as children; for example 20 items and 6 children passes, 0 items
                        // does not.
                        if (cnt <= 0 || cvCnt <= 0 || cnt < cvCnt) {
                            AppMethodBeat.o(5679);
                            return true;
                        }
                        // Removed before the visibility check, so a list that is under half
                        // visible at this point gets no first exposure from this hook.
                        ViewEventHelper.HelperHolder.instance.removePreDraw(obj, pageKey);
                        if (ExposureHelper.isHalfVisible(obj)) {
                            ViewEventHelper.HelperHolder.instance.putTarget(obj, pageKey, pageName, tag);
                            String type;
                            // The first list on a page exposed this way gets type 1 and marks the
                            // page; later lists on the same page get type 2.
                            if (ViewEventHelper.HelperHolder.instance.isDisabled(pageKey)) {
                                type = "2";
                            } else {
                                type = "1";
                                ViewEventHelper.HelperHolder.instance.disable(pageKey);
                            }
                            exposeListView(pageKey, obj, pageName, tag, type);
                        }
                        AppMethodBeat.o(5679);
                        return true;
                    }
                };
                ViewEventHelper.PreDrawRecord record = new ViewEventHelper.PreDrawRecord(obj, preDraw);
                ViewEventHelper.HelperHolder.instance.registerPreDraw(pageKey, obj, record);
                // The existing listener becomes the delegate; scroll-depth reporting is on only
                // when hasScrollDepth allows it for this list.
                obj.setOnScrollListener(new ListViewScrollListener(pageKey, delegate, pageName, tag, ExposureHelper.hasScrollDepth(obj)));
            }
        });
        AppMethodBeat.o(5461);
    }

    /**
     * Schedules a first-screen exposure for a list and reports an initial forward vertical scroll
     * event.
     */
    static void exposeListView(String pageKey, AbsListView listView, String pageName, String tag, String exploreType) {
        AppMethodBeat.i(5462);
        // Only a list showing its first item counts as first screen; a restored scroll position
        // skips the exposure.
        if (listView.getFirstVisiblePosition() > 0) {
            AppMethodBeat.o(5462);
            return;
        }
        // Nothing is scheduled unless the global pendingFlag is set.
        if (!XmTraceApi.getInstance().pendingFlag) {
            AppMethodBeat.o(5462);
            return;
        }
        ViewEventHelper.HelperHolder.instance.postDelayed(pageKey, new ExposureListViewTask(pageKey, listView, pageName, tag, exploreType), 200L);
        // Reported immediately, ahead of the delayed exposure task.
        ExposureHelper.reportScrollEvent(listView, pageName, SCROLL_TYPE_VERTICAL, SCROLL_FORWARD);
        AppMethodBeat.o(5462);
    }

    /**
     * RecyclerView counterpart of attachListViewScrollListener; duplicates are detected by tag in
     * the view's listener list rather than by replacing a single listener.
     */
    static void attachRecyclerViewScrollListener(final String pageKey,final View view, final String pageName, final String tag) {
        AppMethodBeat.i(5463);
        boolean isAttach = false;
        final RecyclerView root = (RecyclerView) view;
        try {
            Class curClazz = root.getClass();
            // Climbs to RecyclerView itself because mScrollListeners is declared there, not in
            // subclasses.
            while (curClazz != null && curClazz != RecyclerView.class) {
                curClazz = curClazz.getSuperclass();
            }
            if (curClazz != null) {
                Field listeners = curClazz.getDeclaredField("mScrollListeners");
                listeners.setAccessible(true);
                Object var = listeners.get(root);
                List<RecyclerView.OnScrollListener> mScrollListeners = null;
                if (var instanceof List) {
                    mScrollListeners = (List<RecyclerView.OnScrollListener>) var;
                    for (RecyclerView.OnScrollListener listener : mScrollListeners) {
                        // A listener of this type with the same tag means the view is already
                        // hooked for this config entry.
                        if (listener instanceof RecyclerViewScrollListener && ((RecyclerViewScrollListener) listener).tag.equals(tag)) {
                            isAttach = true;
                            break;
                        }
                    }
                }
            } else {
                AppMethodBeat.o(5463);
                return;
            }
        } catch (IllegalAccessException ex) {
            // attach anyway
        } catch (NoSuchFieldException ex) {
            // attach anyway
        }
        // If reflection failed, isAttach stays false and a listener is added anyway.
        if (isAttach) {
            AppMethodBeat.o(5463);
            return;
        }
        // Deferred to the UI thread like the list variant; addOnScrollListener keeps existing
        // listeners, so no delegate is needed.
        root.post(new Runnable() {
            @Override
            public void run() {
                ViewEventHelper.hookPullToRefresh(root, new ViewEventHelper.TraceTarget(root, pageKey, pageName, tag));
                ViewTreeObserver.OnPreDrawListener preDraw = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        AppMethodBeat.i(5658);
                        RecyclerView.Adapter adapter = root.getAdapter();
                        if (adapter == null) {
                            AppMethodBeat.o(5658);
                            return true;
                        }
                        int cnt = adapter.getItemCount();
                        int cvCnt = root.getChildCount();
                        // Same readiness rule as the list hook, using getItemCount for the item
                        // total.
                        if (cnt <= 0 || cvCnt <= 0 || cnt < cvCnt) {
                            AppMethodBeat.o(5658);
                            return true;
                        }
                        // One-shot: unregistered before the visibility check, as in the list hook.
                        ViewEventHelper.HelperHolder.instance.removePreDraw(root, pageKey);
                        if (ExposureHelper.isHalfVisible(root)) {
                            ViewEventHelper.HelperHolder.instance.putTarget(root, pageKey, pageName, tag);
                            String type;
                            if (ViewEventHelper.HelperHolder.instance.isDisabled(pageKey)) {
                                type = "2";
                            } else {
                                type = "1";
                                ViewEventHelper.HelperHolder.instance.disable(pageKey);
                            }
                            exposeRecyclerView(root, pageKey, pageName, tag, type);
                        }
                        AppMethodBeat.o(5658);
                        return true;
                    }
                };
                ViewEventHelper.PreDrawRecord record = new ViewEventHelper.PreDrawRecord(root, preDraw);
                ViewEventHelper.HelperHolder.instance.registerPreDraw(pageKey, root, record);
                root.addOnScrollListener(new RecyclerViewScrollListener(pageKey, pageName, tag, ExposureHelper.hasScrollDepth(root)));
            }
        });
        AppMethodBeat.o(5463);
    }

    /**
     * RecyclerView counterpart of exposeListView; checks pendingFlag before the first-visible
     * position.
     */
    static void exposeRecyclerView(RecyclerView view, String pageKey, String pageName, String tag, String exploreType) {
        AppMethodBeat.i(5464);
        if (!XmTraceApi.getInstance().pendingFlag) {
            AppMethodBeat.o(5464);
            return;
        }
        // Any first visible position above 0 means the list is not at its top, so nothing is
        // scheduled.
        if (ExposureHelper.getFirstVisiblePosition(view) > 0) {
            AppMethodBeat.o(5464);
            return;
        }
        ViewEventHelper.HelperHolder.instance.postDelayed(pageKey, new ExposureRecycleViewTask(pageKey, view, pageName, tag, exploreType), 200L);
        ExposureHelper.reportScrollEvent(view, pageName, SCROLL_TYPE_VERTICAL, SCROLL_FORWARD);
        AppMethodBeat.o(5464);
    }

    /**
     * Adds a ViewPagerScrollListener to a pager unless one with the same key is already
     * registered; reflection failures fall through to adding it.
     */
    static void attachViewPagerListener(View root, String pageKey, String key) throws Exception {
        AppMethodBeat.i(5465);
        boolean isAttach = false;
        final ViewPager pager = (ViewPager) root;
        try {
            Class curClazz = pager.getClass();
            while (curClazz != null && curClazz != ViewPager.class) {
                curClazz = curClazz.getSuperclass();
            }
            if (curClazz != null) {
                // mOnPageChangeListeners is declared on ViewPager, which is why the class search
                // stops there.
                Field listeners = curClazz.getDeclaredField("mOnPageChangeListeners");
                listeners.setAccessible(true);
                Object var = listeners.get(pager);
                List<ViewPager.OnPageChangeListener> mScrollListeners = null;
                if (var instanceof List) {
                    mScrollListeners = (List<ViewPager.OnPageChangeListener>) var;
                    for (ViewPager.OnPageChangeListener listener : mScrollListeners) {
                        if (listener instanceof ViewPagerScrollListener && ((ViewPagerScrollListener) listener).key.equals(key)) {
                            isAttach = true;
                            break;
                        }
                    }
                }
            } else {
                AppMethodBeat.o(5465);
                return;
            }
        } catch (IllegalAccessException ex) {
            // attach anyway
        } catch (NoSuchFieldException ex) {
            // attach anyway
        }
        if (isAttach) {
            AppMethodBeat.o(5465);
            return;
        }
        // Posted so the listener is added on the UI thread.
        pager.post(new Runnable() {
            @Override
            public void run() {
                pager.addOnPageChangeListener(new ViewPagerScrollListener(pageKey, key, pager));
            }
        });
        AppMethodBeat.o(5465);
    }

    /**
     * Page-change listener that re-exposes a pager's visible views each time paging comes to rest;
     * the other callbacks do nothing.
     */
    static final class ViewPagerScrollListener implements ViewPager.OnPageChangeListener {
        String pageName;
        String key;
        WeakReference<ViewPager> pagerRef;

        public ViewPagerScrollListener(String pageName, String key, ViewPager pager) {
            AppMethodBeat.i(5473);
            this.pageName = pageName;
            this.key = key;
            this.pagerRef = new WeakReference<>(pager);
            AppMethodBeat.o(5473);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        /**
         * Only the idle state acts, so a swipe produces one exposure pass once the new page
         * settles.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            AppMethodBeat.i(5474);
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                TraceLog.debug("ScrollViewTraceManager", "viewpager idle: " + state);
                if (pagerRef != null && pagerRef.get() != null) {
                    // A fresh property means exposeViewTree applies its default explore type of 0.
                    exposeViewTree(pageName, pagerRef.get(), key, new SpecialProperty());
                }
            }
            AppMethodBeat.o(5474);
        }
    }
    /**
     * Matches the value RecyclerViewScrollListener stores in scrollDirection for vertical layouts.
     */
    private final static int SCROLL_TYPE_VERTICAL = 1;
    /**
     * Direction flag sent with the initial scroll event from the first-screen exposure helpers.
     */
    private final static int SCROLL_FORWARD = 1;

    /**
     * Emits exposure events for every visible clickable or item view under root, but only for
     * pages configured in pageScrollConfigs and only when root is a ViewGroup.
     */
    static void exposeViewTree(String pageKey, View root, String viewKey, SpecialProperty property) {
        AppMethodBeat.i(5466);
        if (!ConfigDataModel.pageScrollConfigs.containsPage(pageKey)) {
            AppMethodBeat.o(5466);
            return;
        }
        if (!(root instanceof ViewGroup)) {
            AppMethodBeat.o(5466);
            return;
        }
        // Writes the default into the caller's property object, not a copy.
        if (TextUtils.isEmpty(property.exploreType)) {
            property.exploreType = "0";
        }
        View curView;
        ViewGroup viewGroup = (ViewGroup) root;
        Queue<View> queue = new LinkedList<>();
        // Breadth-first walk; the root itself is never reported, only its descendants.
        ViewTraceUtils.enqueueChildViews(queue, viewGroup);
        while ((curView = queue.poll()) != null) {
            try {
                // Views qualify by being clickable or by sitting inside a list item, and must also
                // be visible on screen.
                if (ViewTraceUtils.isClickableView(curView) || ViewTraceUtils.isInItemView(curView)) {
                    if (ExposureHelper.isVisibleOnScreen(curView)) {
                        // Each view gets its own copy, so the shared property is never handed to
                        // createViewId or wrapEvent.
                        SpecialProperty clonePro = property.copyNotEmptyValue();
                        String name = ViewTraceUtils.getViewResourceName(curView);
                        PluginAgent.wrapEvent(curView, ViewTraceUtils.createViewId(curView, name, clonePro), clonePro, 2, pageKey, viewKey, false);
                    }
                }
            } catch (Exception ex) {
                // A failure on one view is logged and the walk continues with the next one.
                ex.printStackTrace();
            }
            // Children are enqueued even when the view itself was not reported or threw, so the
            // whole tree is covered.
            ViewTraceUtils.enqueueChildViews(queue, curView);
        }
        AppMethodBeat.o(5466);
    }

}
