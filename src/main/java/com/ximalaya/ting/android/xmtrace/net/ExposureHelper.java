/*
 * Helpers for scroll and exposure tracing of list views. cacheChildHeights records the measured
 * height of each attached child of an AbsListView in the shared static viewHeightCache.
 * getScrolledDistance later sums those heights to estimate how far the list has scrolled, so it
 * returns 0 until the cache holds an entry for that list. The visibility checks compare a view's
 * global visible rect with the screen size stored in PluginAgent. reportScrollEvent turns a list's
 * scroll position into "x,y" corner strings on a SpecialProperty and passes them to
 * PluginAgent.wrapEvent under the view's trace path.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public final class ExposureHelper {

    /**
     * Outer key is the list's hashCode as a String; inner key is an adapter position as a String,
     * mapped to that row's measured height in pixels. No method in this class removes entries.
     */
    private static Map<String, Map<String, Integer>> viewHeightCache;

    static {
        AppMethodBeat.i(5444);
        viewHeightCache = new HashMap<>();
        AppMethodBeat.o(5444);
    }

    /**
     * 对childview 高度作缓存，用于算出滑动的距离
     */
    public static void cacheChildHeights(AbsListView view) {
        AppMethodBeat.i(5435);
        int childCount = view.getChildCount();

        if (childCount == 0) {
            AppMethodBeat.o(5435);
            return;
        }
        // The key depends only on hashCode, so two list instances with equal hash codes would
        // share one height map.
        String viewKey = view.hashCode() + "";

        Map<String, Integer> heights = viewHeightCache.get(viewKey);

        if (null == heights) {
            heights = new HashMap<>();
            viewHeightCache.put(viewKey, heights);
        }
        // Only the children attached right now are recorded. A position seen again overwrites its
        // earlier height, so recycled rows store their latest measured height.
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            int position = view.getPositionForView(child);
            int height = child.getMeasuredHeight();
            heights.put(String.valueOf(position), height);
        }
        AppMethodBeat.o(5435);
    }

    /**
     * Adds the cached heights of positions 0 to firstPosition-1, then adds how far the first
     * attached child sticks out above the top. Example: cache {0:100, 1:150}, firstPosition 2,
     * first child top -30 gives 100+150+30 = 280.
     */
    public static int getScrolledDistance(AbsListView view, int firstPosition) {
        AppMethodBeat.i(5436);
        if (view.getChildCount() == 0) {
            AppMethodBeat.o(5436);
            return 0;
        }
        String viewKey = view.hashCode() + "";
        Map<String, Integer> heights = viewHeightCache.get(viewKey);
        if (null == heights) {
            AppMethodBeat.o(5436);
            return 0;
        }
        int scrolled = 0;
        // A position that was never cached adds nothing, so rows skipped before they were ever
        // measured do not count toward the distance.
        for (int i = 0; i < firstPosition; i++) {
            Integer height = heights.get(String.valueOf(i));
            if (height != null) {
                scrolled += height;
            }
        }

        View firstView = view.getChildAt(0);
        // A partly scrolled-off first child has a negative top; abs turns that into a positive
        // distance.
        scrolled += Math.abs(firstView.getTop());

        AppMethodBeat.o(5436);
        return scrolled;
    }

    /**
     * Returns false when the layout manager is null.
     */
    public static boolean isVerticalLayout(RecyclerView rv) {
        AppMethodBeat.i(5437);
        RecyclerView.LayoutManager layoutManager = rv.getLayoutManager();
        if (layoutManager != null && layoutManager.canScrollVertically()) {
            AppMethodBeat.o(5437);
            return true;
        }

        AppMethodBeat.o(5437);
        return false;
    }

    /**
     * Offers only the direct children that are ViewGroups and goes one level deep. Deeper levels
     * are reached only if the caller runs this again on each view it takes from the queue.
     */
    public static void collectChildGroups(Queue<View> views, View root) {
        AppMethodBeat.i(5438);
        if (!(root instanceof ViewGroup)) {
            AppMethodBeat.o(5438);
            return;
        }
        ViewGroup parent = (ViewGroup) root;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.offer(child);
            }
        }
        AppMethodBeat.o(5438);
    }

    /**
     * 判断view是否显示在屏幕上
     */
    public static boolean isVisibleOnScreen(View view) {
        AppMethodBeat.i(5439);
        // Screen dimensions are filled in lazily from the XmTraceApi context when either one is
        // zero. This runs before the null check, so even a call with a null view can initialise
        // them.
        if (PluginAgent.screenHeight == 0 || PluginAgent.screenWidth == 0) {
            if (XmTraceApi.getInstance().context != null && XmTraceApi.getInstance().context.getResources() != null) {
                PluginAgent.initScreenValue(XmTraceApi.getInstance().context);
            }
        }
        if (null == view) {
            AppMethodBeat.o(5439);
            return false;
        }
        if (view.getVisibility() != View.VISIBLE) {
            AppMethodBeat.o(5439);
            return false;
        }
        Rect rect = new Rect();
        // false means the view is fully clipped. The same rect is then overwritten with screen
        // coordinates.
        if (!view.getLocalVisibleRect(rect)) {
            AppMethodBeat.o(5439);
            return false;
        }
        view.getGlobalVisibleRect(rect);

        int width = PluginAgent.screenWidth;
        int height = PluginAgent.screenHeight;
        // Rejects a rect lying wholly outside the screen's horizontal range. Example: with width
        // 1080, a rect whose left is 1080 is off screen.
        if (rect.right <= 0 || rect.left >= width) {
            AppMethodBeat.o(5439);
            return false;
        }
        if (rect.bottom <= 0 || rect.top >= height) {
            AppMethodBeat.o(5439);
            return false;
        }
        int viewHeight = Math.abs(rect.bottom - rect.top);
        int viewWidth = Math.abs(rect.right - rect.left);

        // A rect that has no area after clipping counts as not visible.
        if (viewHeight <= 0 || viewWidth <= 0) {
            AppMethodBeat.o(5439);
            return false;
        }
        AppMethodBeat.o(5439);
        return true;
    }

    /**
     * view的可见高度或测量高度是否达到屏幕高度的一半
     */
    public static boolean isHalfVisible(View view) {
        AppMethodBeat.i(5440);
        boolean visible = false;
        Rect rect = new Rect();

        if (view.getLocalVisibleRect(rect)) {
            view.getGlobalVisibleRect(rect);

            int width = PluginAgent.screenWidth;
            int height = PluginAgent.screenHeight;
            visible = rect.right > 0 && rect.left < width && rect.bottom > 0 && rect.top < height;
            visible = visible && (Math.abs(rect.bottom - rect.top) >= ScreenUtil.getScreenHeight() / 2);
        }

        if (!visible) {
            int viewHeight = view.getMeasuredHeight();
            int screenHalfHeight = ScreenUtil.getScreenHeight() / 2;

            visible = viewHeight > screenHalfHeight;
        }
        AppMethodBeat.o(5440);
        return visible;
    }

    /**
     * 获得首个可见view的position
     */
    public static int getFirstVisiblePosition(RecyclerView parent) {
        AppMethodBeat.i(5441);
        int firstPosotion = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            firstPosotion = linearLayoutManager.findFirstVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            // Passing null makes the manager allocate an array with one entry per span; the first
            // span's position is used.
            int[] firstPositions = staggeredGridLayoutManager.findFirstVisibleItemPositions(null);
            if (firstPositions.length > 0) {
                firstPosotion = firstPositions[0];
            }
        }
        AppMethodBeat.o(5441);
        return firstPosotion;
    }

    /**
     * 判断view有没有滚动深度配置
     */
    public static boolean hasScrollDepth(View view) {
        AppMethodBeat.i(5442);
        SpecialProperty property = new SpecialProperty();
        ViewTraceUtils.TraceInfo traceInfo;
        ConfigModel.ScrollDepths scrollDepth;
        try {
            traceInfo = ViewTraceUtils.createViewId(view, ViewTraceUtils.getViewResourceName(view), property);
            scrollDepth = ConfigDataModel.scrollDepthConfigs.findModel(traceInfo, property);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(5442);
            return false;
        }
        if (scrollDepth != null) {
            AppMethodBeat.o(5442);
            return true;
        }
        AppMethodBeat.o(5442);
        return false;
    }

    /**
     * 上报滚动事件
     *
     * @param view      可滚动的view
     * @param dimension 0:水平滚动, 1:垂直滚动
     * @param direction 滚动方向
     */
    public static void reportScrollEvent(View view, String parentpagepath, int dimension, int direction) {
        AppMethodBeat.i(5443);
        // These defaults remain for views that are neither AbsListView nor RecyclerView: top-left
        // "0,0" and the raw measured width and height, not passed through formatPx.
        String scroneposition = view.getMeasuredWidth() + "," + view.getMeasuredHeight();
        String firstPoint = 0 + "," + 0;
        if (view instanceof AbsListView) {
            AbsListView scrollView = (AbsListView) view;

            if (dimension == 1) { // y
                // The vertical AbsListView case depends on cacheChildHeights having run for this
                // list; otherwise scrolled is 0.
                int scrolled = ExposureHelper.getScrolledDistance(scrollView, scrollView.getFirstVisiblePosition());
                // 0 - 滚动距离
                firstPoint = 0 + "," + ScreenUtil.formatPx(scrolled);
                // Example: left 0, width 1080, scrolled 280, height 1600 gives the lower-right
                // corner formatPx(1080), formatPx(1880).
                scroneposition = ScreenUtil.formatPx((view.getLeft() + view.getMeasuredWidth())) + "," + ScreenUtil.formatPx((scrolled + view.getMeasuredHeight()));
            } else { // x
                int scroll = 0;
                View c = scrollView.getChildAt(0);
                if (c != null) {
                    int firstVisiblePosition = scrollView.getFirstVisiblePosition();
                    int top = c.getLeft();

                    // Assumes every child is as wide as the first one. Example: left -20, first
                    // position 3, child width 300 gives 20+900 = 920, and because the position is
                    // above 0 the list width 1080 is added, giving 2000.
                    scroll = -top + firstVisiblePosition * c.getWidth();

                    if (firstVisiblePosition > 0) {
                        scroll += scrollView.getWidth();
                    }
                }
                // 0 - 滚动距离
                firstPoint = ScreenUtil.formatPx(scroll) + "," + ScreenUtil.formatPx(view.getTop());
                scroneposition = ScreenUtil.formatPx((scroll + view.getMeasuredWidth())) + "," + ScreenUtil.formatPx((view.getTop() + view.getMeasuredHeight()));
            }
        } else if (view instanceof RecyclerView) {
            RecyclerView scrollView = (RecyclerView) view;

            // For RecyclerView the caller's dimension is replaced by the layout manager's
            // orientation, and property.dimension records that replacement.
            dimension = isVerticalLayout(scrollView) ? 1 : 0;
            if (dimension == 1) { // y
                // RecyclerView reports its own offset, so the height cache is not used here.
                int scrolled = scrollView.computeVerticalScrollOffset();
                firstPoint = ScreenUtil.formatPx(scrollView.getLeft()) + "," + ScreenUtil.formatPx(scrolled);
                scroneposition = ScreenUtil.formatPx((scrollView.getLeft() + scrollView.getMeasuredWidth())) + "," + ScreenUtil.formatPx((scrolled + scrollView.getMeasuredHeight()));
            } else { // x
                int scrolled = scrollView.computeHorizontalScrollOffset();
                firstPoint = ScreenUtil.formatPx(scrolled) + "," + ScreenUtil.formatPx(scrollView.getTop());
                scroneposition = ScreenUtil.formatPx((scrolled + scrollView.getMeasuredWidth())) + "," + ScreenUtil.formatPx((scrollView.getTop() + scrollView.getMeasuredHeight()));
            }
        }

        SpecialProperty property = new SpecialProperty();
        property.topLeftPosition = String.valueOf(firstPoint);
        property.lowerRightPosition = String.valueOf(scroneposition);
        property.dimension = String.valueOf(dimension);
        property.direction = String.valueOf(direction);

        ViewTraceUtils.TraceInfo traceInfo;
        try {
            traceInfo = ViewTraceUtils.createViewId(view, ViewTraceUtils.getViewResourceName(view), property);
            // The page path is the parent path plus this view's trace path and is used to look up
            // the page name. An exception from id creation, the lookup or wrapEvent is printed,
            // and no event is sent.
            String pagePath = ViewTraceUtils.appendPathSegment(parentpagepath, traceInfo.path);
            ConfigModel config = ConfigDataModel.pageConfigModels.get(pagePath);
            if (config != null) {
                property.currPage = config.pageName;
            }

            PluginAgent.wrapEvent(view, traceInfo, property, 7, pagePath, traceInfo.id, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5443);
    }
}
