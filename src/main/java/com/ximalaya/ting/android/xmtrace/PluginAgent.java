/*
 * Turns AspectJ join points from an Android app into trace events: clicks, long clicks, item
 * clicks, check changes, SeekBar drags, tab scrolls, fragment and activity visibility changes, and
 * shown dialogs or popups. Each view interaction is resolved to a TraceInfo through
 * ViewTraceUtils. It becomes an Event numbered by getSeq and goes to sendEvent, which posts it as
 * message 4 to XmTraceApi's eventHandler. Events sent before XmTraceApi is initialized wait in a
 * static list and are flushed ahead of the next event after initialization. Static state links
 * consecutive callbacks: the last clicked view and time, SeekBar start and stop values, and one
 * pending PuppetEvent. The order in which those callbacks arrive therefore changes what is sent.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.net.ExposureHelper;
import com.ximalaya.ting.android.xmtrace.net.TraceLog;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.page.PageTimeline;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * One instance is built by the static initializer and handed to AspectJ through aspectOf. The
 * advice methods delegate to static methods, so every piece of state except the fragment callback
 * is shared across the process.
 */
public class PluginAgent {

    private static final String TAG = "PluginAgent";
    public static final String SUB_WINDOW_PAGE_NAME = "sub_window";
    /**
     * Stays 0 until initScreenValue is called with a usable Context.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Filled only while XmTraceApi.initialized is false. addNonInitCache caps it near 500, and
     * sendEvent drains and clears it on the first call after initialization.
     */
    private static List<Event> nonInitCacheEventes = new ArrayList<>(); //《初始化前产生的事件缓存》

    /**
     * Read and incremented only inside getSeq under the class lock. Page, click, dialog and scroll
     * events share this counter, so their seq values order them against each other.
     */
    private static long seq = 0;//事件的顺序号，每次获取后自增
    /**
     * Holds at most one event built with shouldCheckRepeat true. wrapEvent consumes it when a
     * type-0 event later arrives for the same view instance.
     */
    private static PuppetEvent puppetEvent;
    /**
     * Together with latestTime, checkIfRepeat uses this to drop a second click on the same view
     * within 500 ms.
     */
    private static WeakReference<View> weakView;//记住最近点击的view，用于判断重复点击
    /**
     * Set by startTrackingTouch and cleared by stopTrackingTouch, so a stop is only counted for
     * the bar whose drag was last started.
     */
    static WeakReference<SeekBar> wSeekBar;
    /**
     * Both values are read and reset to null by getViewIdAndWrapEvent once the SeekBar event is
     * built.
     */
    static Integer seekBarStartValue = null;
    static Integer seekBarStopValue = null;
    /**
     * Registered on a FragmentManager by the DialogFragment show advices. It emits a dialog-show
     * event when a DialogFragment's activity is created. It removes itself at the first resumed
     * fragment that manager reports, whichever fragment that is.
     */
    private FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentActivityCreated(FragmentManager fm, Fragment f, Bundle bundle) {
            super.onFragmentActivityCreated(fm, f, bundle);
            // Other fragments managed by the same FragmentManager also reach this callback and are
            // skipped here.
            if (!(f instanceof DialogFragment)) {
                return;
            }
            View view = f.getView();
            String pageName = getDialogClassName(f);
            if (view != null) {
                // The name tag goes on the root of the fragment's view rather than on the view
                // itself. When getView is null, no tag is set and createDialogShowEvent returns
                // without posting anything.
                view = view.getRootView();
                view.setTag(R.id.trace_id_key_pop_class_name, pageName);
            }
            createDialogShowEvent(f, view, pageName);
        }

        @Override
        public void onFragmentResumed(FragmentManager fm, Fragment f) {
            super.onFragmentResumed(fm, f);
            // After this, dialogs shown later through the same manager are only observed if a show
            // advice registers the callback again.
            fm.unregisterFragmentLifecycleCallbacks(PluginAgent.this.fragmentLifecycleCallbacks);
        }

    };


    /**
     * 用于记录重复触发的事件的标记
     * 仅在debounces中找到才认为是重复事件
     */
    private static LruCache<String, Debounce> debounces = new LruCache<>(10);
    /**
     * Server time of the last click that checkIfRepeat accepted.
     */
    private static long latestTime = 0;

    /**
     * The lookup AspectJ uses to reach the aspect instance. If the static initializer failed, it
     * throws NoAspectBoundException carrying the saved cause.
     */
    public static PluginAgent aspectOf() {
        if (singletonInstance == null) {
            throw new NoAspectBoundException("com.ximalaya.ting.android.xmtrace.PluginAgent", initFailureCause);
        }
        return singletonInstance;
    }

    public static boolean hasAspect() {
        return singletonInstance != null;
    }

    private static Throwable initFailureCause;
    public static PluginAgent singletonInstance;

    static {
        try {
            initSingleton();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    private static void initSingleton() {
        singletonInstance = new PluginAgent();
    }


    /**************************************************************************************************************************
     *   点击事件数据采集
     ****/

    public void onClick(final JoinPoint joinPoint) {
        // The first join-point argument is cast to View directly, so a non-View argument throws
        // ClassCastException out of the advice.
        click((View) joinPoint.getArgs()[0]);
    }

    /**
     * 为了尽量全部捕获lambda表达式中的click事件，
     * 当匹配到lambda表达式的onclick方法时，根据堆栈信息再次判断
     */
    public void onClickLambda(JoinPoint joinPoint) {
        // The View is taken from the last argument because captured variables come before the
        // listener's own parameters in a lambda's synthetic method.
        Object[] args = joinPoint.getArgs();
        // The stack check keeps lambdas that merely take a View from counting as clicks. A lambda
        // with no arguments fails the length test.
        if (isFromOnClick() && args.length != 0 && args[args.length - 1] instanceof View) {
            View view = (View) args[args.length - 1];
            // The view must also be clickable with a listener attached, matching a real
            // performClick.
            if (view.isClickable() && view.hasOnClickListeners()) {
                click(view);
            }
        }
    }

    /**
     * 判断调用栈是否来自onClick
     */
    public static boolean isFromOnClick() {
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements == null) {
                return false;
            }
            int stackLength = stackTraceElements.length;
            // Stacks shorter than 7 frames are treated as not coming from a click.
            if (stackLength < 7) {
                return false;
            }
            for (int i = 0; i < stackLength; i++) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                if (TextUtils.isEmpty(stackTraceElement.getMethodName())) {
                    continue;
                }
                if (stackTraceElement.getMethodName().startsWith("lambda$")) {
                    // Keeps i + 2 inside the array before reading the two following frames.
                    if (i < stackLength - 2) {
                        StackTraceElement two = stackTraceElements[i + 1];
                        if (TextUtils.equals(two.getMethodName(), "onClick")) {
                            StackTraceElement three = stackTraceElements[i + 2];
                            if (TextUtils.equals(three.getClassName(), "android.view.View") && TextUtils.equals(three.getMethodName(), "performClick")) {
                                return true;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断调用栈是否来自onItemClick
     */
    public static boolean isFromOnItemClick() {
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            if (stackTraceElements == null) {
                return false;
            }
            int stackLength = stackTraceElements.length;
            if (stackLength < 7) {
                return false;
            }
            for (int i = 0; i < stackLength; i++) {
                StackTraceElement stackTraceElement = stackTraceElements[i];
                if (TextUtils.isEmpty(stackTraceElement.getMethodName())) {
                    continue;
                }
                if (stackTraceElement.getMethodName().startsWith("lambda$")) {
                    if (i < stackLength - 2) {
                        StackTraceElement two = stackTraceElements[i + 1];
                        if (TextUtils.equals(two.getMethodName(), "onItemClick")) {
                            StackTraceElement three = stackTraceElements[i + 2];
                            if (TextUtils.equals(three.getClassName(), "android.widget.AdapterView") && TextUtils.equals(three.getMethodName(), "performItemClick")) {
                                return true;
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * onLongClick标记
     */
    public void onLongClick(final JoinPoint joinPoint) {
        // Only the view is used; the target and the other arguments are ignored.
        longClick((View) joinPoint.getArgs()[0]);
    }

    /**
     * OnItemClick:针对普通的OnItemClick事件
     */
    public void onItemLick(final JoinPoint joinPoint) {
        // The arguments follow onItemClick(AdapterView, View, int, long), and the target passed on
        // is the listener object.
        itemClick(joinPoint.getTarget(), (AdapterView) joinPoint.getArgs()[0], (View) joinPoint.getArgs()[1], (Integer) joinPoint.getArgs()[2], (Long) joinPoint.getArgs()[3]);
    }

    /**
     * 为了尽量全部捕获lambda表达式中的onItemClick事件，
     * 当匹配到lambda表达式的onItemClick方法时，根据堆栈信息再次判断
     */
    public void onItemLickLambda(JoinPoint joinPoint) {
        Object[] args = joinPoint.getArgs();
        // The four listener parameters are the last four arguments. For six arguments with two
        // captured values, indices 2 to 5 are used. Only the first two are type-checked; the
        // position and id casts assume Integer and Long.
        if (isFromOnItemClick() && args.length >= 4 && args[args.length - 4] instanceof AdapterView && args[args.length - 3] instanceof View) {
            itemClick(joinPoint.getTarget(), (AdapterView) joinPoint.getArgs()[args.length - 4], (View) joinPoint.getArgs()[args.length - 3], (Integer) joinPoint.getArgs()[args.length - 2], (Long) joinPoint.getArgs()[args.length - 1]);
        }
    }

    /**
     * 针对二级列表的item点击事件
     */
    public static void childClick(Object host, ExpandableListView parent, View view, int groupPosition,
                                   int childPosition, long id) {
    }

    /**
     * CheckChanged:针对普通的checkChanged事件
     */
    public void onCheckedChanged(final JoinPoint joinPoint) {
        // The boolean argument is unboxed, so a null second argument throws.
        checkedChanged(joinPoint.getTarget(), (CompoundButton) joinPoint.getArgs()[0], (boolean) joinPoint.getArgs()[1]);
    }

    /**
     * RadioGroup CheckChanged
     */
    public void rGOnCheckedChanged(final JoinPoint joinPoint) {
        // The second argument is the checked button's id, which checkedChanged resolves to a child
        // view.
        checkedChanged(joinPoint.getTarget(), (RadioGroup) joinPoint.getArgs()[0], (int) joinPoint.getArgs()[1]);
    }


    /**
     * 统计拖动SeekBar事件
     */
    public void seekBarStartTrack(final JoinPoint joinPoint) {
        // Only single-argument calls whose argument is a SeekBar are traced, so other join points
        // matched by the same advice are ignored.
        if (joinPoint.getArgs().length == 1) {
            if (joinPoint.getArgs()[0] instanceof SeekBar) {
                startTrackingTouch((SeekBar) joinPoint.getArgs()[0]);
            }
        }
    }

    public void seekBarStopTrack(final JoinPoint joinPoint) {
        if (joinPoint.getArgs().length == 1) {
            if (joinPoint.getArgs()[0] instanceof SeekBar) {
                stopTrackingTouch((SeekBar) joinPoint.getArgs()[0]);
            }
        }
    }


    /*********************************************************************************************************************
     *   页面跳转事件数据采集
     ****/

    /**
     * 获取dialog的类名
     */
    private String getDialogClassName(Object object) {
        // Anonymous classes have an empty simple name, so the superclass name is used. For
        // example, new Dialog(ctx) { ... } yields "Dialog". If both names are empty, the result is
        // "pop".
        String pageName = object.getClass().getSimpleName();
        if (TextUtils.isEmpty(pageName)) {
            if (object.getClass().getSuperclass() != null) {
                pageName = object.getClass().getSuperclass().getSimpleName();
                if (TextUtils.isEmpty(pageName)) {
                    pageName = "pop";
                }
            } else {
                pageName = "pop";
            }
        }
        return pageName;
    }

    public void afterDialogShow(JoinPoint joinPoint) {
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object obj = joinPoint.getTarget();
        // Only Dialog targets are handled. The window's decor view serves as the root for tagging
        // and for the delayed exposure event.
        if (obj instanceof Dialog) {
            Dialog dialog = (Dialog) obj;
            Window window = dialog.getWindow();
            if (window == null) {
                return;
            }
            View decoreView = window.getDecorView();
            String pageName = getDialogClassName(dialog);
            if (decoreView != null) {
                decoreView.setTag(R.id.trace_id_key_pop_class_name, pageName);
            }
            createDialogShowEvent(dialog, decoreView, pageName);
        }
    }

    public void afterDFShow(JoinPoint joinPoint) {
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object ob = joinPoint.getTarget();
        // Handles show(FragmentManager, tag). Registration is non-recursive, so only fragments
        // held directly by this manager reach the callback.
        if ((ob instanceof DialogFragment) && joinPoint.getArgs()[0] instanceof FragmentManager) {
            FragmentManager fragmentManager = (FragmentManager) joinPoint.getArgs()[0];
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
        }
    }

    public void afterDFShowNow(JoinPoint joinPoint) {
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object ob = joinPoint.getTarget();
        // Same registration as afterDFShow, for the showNow entry point.
        if ((ob instanceof DialogFragment) && joinPoint.getArgs()[0] instanceof FragmentManager) {
            FragmentManager fragmentManager = (FragmentManager) joinPoint.getArgs()[0];
            fragmentManager.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
        }
    }

    public void afterDFShowT(JoinPoint joinPoint) {
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object ob = joinPoint.getTarget();
        // Here the manager comes from the dialog itself rather than from the arguments. A fragment
        // with no manager yet is skipped.
        if (ob instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) ob;
            if (dialogFragment.getFragmentManager() != null) {
                dialogFragment.getFragmentManager().registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false);
            }
        }
    }


    public void afterShowAtLocation(JoinPoint joinPoint) {

        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object ob = joinPoint.getTarget();
        // A PopupWindow has no class of its own beyond the popup object. Its name is stored on the
        // content view's root, and a null content view produces no event.
        if (ob instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) ob;
            View view = popupWindow.getContentView();
            String clsName = getDialogClassName(popupWindow);
            if (view != null) {
                view = view.getRootView();
                view.setTag(R.id.trace_id_key_pop_class_name, clsName);
            }
            createDialogShowEvent(popupWindow, view, clsName);
        }
    }

    public void popShowAsDrop(JoinPoint joinPoint) {
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object ob = joinPoint.getTarget();
        // Same handling as afterShowAtLocation, for the single-anchor drop-down entry point.
        if (ob instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) ob;
            View view = popupWindow.getContentView();
            String clsName = getDialogClassName(popupWindow);
            if (view != null) {
                view = view.getRootView();
                view.setTag(R.id.trace_id_key_pop_class_name, clsName);
            }
            createDialogShowEvent(popupWindow, view, clsName);
        }
    }

    public void popShowAsDrop4Args(JoinPoint joinPoint) {
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object ob = joinPoint.getTarget();
        // Same handling as afterShowAtLocation, for the drop-down overload with offsets and
        // gravity.
        if (ob instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) ob;
            View view = popupWindow.getContentView();
            String clsName = getDialogClassName(popupWindow);
            if (view != null) {
                view = view.getRootView();
                view.setTag(R.id.trace_id_key_pop_class_name, clsName);
            }
            createDialogShowEvent(popupWindow, view, clsName);
        }
    }

    public void afterShowAsDrop1Args(JoinPoint joinPoint) {
        TraceLog.error(TAG, " " + joinPoint.getThis() + "  " + joinPoint.getTarget());
        Object ob = joinPoint.getTarget();
        // Same handling as afterShowAtLocation, matched by another drop-down pointcut.
        if (ob instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) ob;
            View view = popupWindow.getContentView();
            String clsName = getDialogClassName(popupWindow);
            if (view != null) {
                view = view.getRootView();
                view.setTag(R.id.trace_id_key_pop_class_name, clsName);
            }
            createDialogShowEvent(popupWindow, view, clsName);
        }
    }

    /********************************************************************************************************************
     * 获取事件对应的viewid
     ****/

    public static void click(View view) {
        // ClickEventCollector records the click before the event is built. Passing false means
        // checkIfRepeat runs, so a double tap within 500 ms is dropped.
        ClickEventCollector.getInstance().onClick(view);
        getViewIdAndWrapEvent(view, false);
    }

    public static void longClick(View view) {
        ClickEventCollector clickEventCollector = ClickEventCollector.getInstance();
        // The counter and the location history are updated even when the event itself is later
        // dropped as a repeat.
        clickEventCollector.longPressCount++;
        clickEventCollector.recentLongPresses.add(ClickEventCollector.getLocationString(view));
        getViewIdAndWrapEvent(view, false);
    }


    public static void itemClick(Object object, AdapterView parent, View view, int position, long id) {
        // Only the clicked item view is traced; the position and id do not reach the event.
        getViewIdAndWrapEvent(view, false);
    }

    public static void itemSelected(Object object, AdapterView parent, View view, int position, long id) {
        itemClick(object, parent, view, position, id);
    }


    public static void checkedChanged(Object object, RadioGroup radioGroup, int id) {
        // findViewById returns null for an id with no matching child, such as -1 after clearCheck.
        // That call then returns at once inside getViewIdAndWrapEvent.
        CompoundButton child = radioGroup.findViewById(id);
        if (child != null) {
            // A visible, checked child without click listeners is sent now. Otherwise the event is
            // stored as a PuppetEvent, and a later click on the same view reuses its data.
            if (child.isChecked() && child.getGlobalVisibleRect(new Rect()) && !child.hasOnClickListeners()) {
                getViewIdAndWrapEvent(child, false);
            } else {
                getViewIdAndWrapEvent(child, true);
            }
        } else {
            getViewIdAndWrapEvent(child, false);
        }
    }

    public static void checkedChanged(Object object, CompoundButton buttonView, boolean isChecked) {
        // Unchecking, an off-screen button, or a button with click listeners goes through the
        // puppet path, which builds the event without sending it. The following type-0 click event
        // on this view then takes over its seq and client time.
        if (isChecked && buttonView.getGlobalVisibleRect(new Rect()) && !buttonView.hasOnClickListeners()) {
            getViewIdAndWrapEvent(buttonView, false);
        } else {
            getViewIdAndWrapEvent(buttonView, true);
        }
    }

    public static void click(Object object, DialogInterface dialog, int which) {
    }

    public static void groupClick(Object object, ExpandableListView parent, View view, int groupPosition, long id) {

    }

    /**
     * 拖动SeekBar开始时记录进度
     */
    public static void startTrackingTouch(SeekBar v) {
        // The view is held weakly, so a pending drag does not keep the SeekBar alive.
        seekBarStartValue = v.getProgress();
        wSeekBar = new WeakReference<SeekBar>(v);
    }

    public static void stopTrackingTouch(SeekBar v) {
        // Compared by identity, so a stop for a different bar than the last started one is
        // ignored. For a drag from 20 to 75, the event carries dragStartValue "20" and
        // dragStopValue "75".
        if (wSeekBar != null && wSeekBar.get() == v) {
            seekBarStopValue = v.getProgress();
            wSeekBar = null;
            getViewIdAndWrapEvent(v, false);
        }
    }

    public static void stopTrackingTouch(Object object, SeekBar v) {
    }

    public static void ratingChanged(Object object, RatingBar ratingBar, float rating, boolean fromUser) {

    }

    /**
     * 找到tab对应位置上可点击的view并生成点击事件
     */
    public static void onTabScroll(HorizontalScrollView host, int position) {
        // Finds the tab container by descending first children from the scroll view's content. It
        // stops at the first ViewGroup with more than position children. For example, host →
        // FrameLayout(1 child) → LinearLayout(5 tabs) with position 3 stops at the LinearLayout
        // and takes tab 3.
        if (host.getChildCount() == 0) {
            return;
        }
        View childView0 = host.getChildAt(0);
        if (!(childView0 instanceof ViewGroup)) {
            return;
        }
        //根据判断子集数量 找到parent
        ViewGroup parentViewGroup = (ViewGroup) childView0;
        findParent:
        while (true) {
            if (parentViewGroup != null && parentViewGroup.getChildCount() > 0) {
                if (parentViewGroup.getChildCount() > position) {
                    break findParent;
                }
                // The descent ends without a container when the first child is not a ViewGroup, or
                // when a group is empty.
                if (!(parentViewGroup.getChildAt(0) instanceof ViewGroup)) {
                    parentViewGroup = null;
                    break findParent;
                }
                parentViewGroup = (ViewGroup) parentViewGroup.getChildAt(0);
            } else {
                parentViewGroup = null;
                break findParent;
            }
        }
        if (parentViewGroup == null) {
            return;
        }
        View childView = parentViewGroup.getChildAt(position);
        if (childView == null) {
            return;
        }
        if (ViewTraceUtils.isClickableView(childView)) {
            getViewIdAndWrapEvent(childView, false);
            return;
        }
        // When the tab view is not clickable itself, its subtree is searched breadth-first, and
        // only the first clickable view found produces an event.
        if (childView instanceof ViewGroup) {
            ViewGroup v = (ViewGroup) childView;
            View result = null;
            Queue<View> views = new LinkedList<>();
            ViewTraceUtils.enqueueChildViews(views, v);
            while ((result = views.poll()) != null) {
                if (ViewTraceUtils.isClickableView(result)) {
                    getViewIdAndWrapEvent(result, false);
                    return;
                }
                ViewTraceUtils.enqueueChildViews(views, result);
            }
        }
    }

    /**
     * 关于Fragment的pause与resume
     */
    public static void onFragmentResume(Object object) {
        // Fragment advice methods receive Object, so every non-Fragment target is ignored.
        if (!(object instanceof Fragment)) {
            return;
        }
        Fragment mFragment = (Fragment) object;
        // realVisible also requires the user-visible hint and a resumed state. A fragment inside a
        // hidden parent therefore reports nothing here.
        if (!mFragment.isHidden() && isParentFraVisible(mFragment)) {
            realVisible(mFragment);
        }
    }

    public static void onFragmentPause(Object object) {
        if (!(object instanceof Fragment)) {
            return;
        }
        Fragment mFragment = (Fragment) object;
        // Only a fragment that was counted as shown reports a hide. That means its user-visible
        // hint is set and it is not hidden.
        if (mFragment.getUserVisibleHint() && !mFragment.isHidden()) {
            realHidden(mFragment);
        }
    }

    public static void setFragmentUserVisibleHint(Object object, boolean isVisibleToUser) {
        if (!(object instanceof Fragment)) {
            return;
        }
        Fragment mFragment = (Fragment) object;
        if (isVisibleToUser) {
            // The hint alone does not decide this: realVisible repeats the resumed and parent
            // checks before sending a page-show event.
            realVisible(mFragment);
        } else {
            realHidden(mFragment);
        }
    }

    public static void onFragmentHiddenChanged(Object object, boolean hidden) {
        if (!(object instanceof Fragment)) {
            return;
        }
        Fragment mFragment = (Fragment) object;
        if (!hidden) {
            realVisible(mFragment);
        } else {
            realHidden(mFragment);
        }
    }

    public static void onFragmentDetach(Object fragment) {
        // Source-module data is cleared by class name and page-show data by the instance id from
        // ViewTraceUtils.getObjectId.
        if (fragment != null) {
            Event.removeSrcModule(fragment.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtils.getObjectId(fragment));
        }
    }

    public static void onFragmentDestroy(Object fragment) {
        if (fragment != null) {
            Event.removeSrcModule(fragment.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtils.getObjectId(fragment));
        }
    }

    public static void onActivityDestroy(Object activity) {
        if (activity != null) {
            Event.removeSrcModule(activity.getClass().getCanonicalName());
            Event.removePageShowInfo(ViewTraceUtils.getObjectId(activity));
        }
    }

    public static void onActivityPause(Activity activity) {
        // Activities send a hide event on every pause, without the auto-trace check that
        // realHidden applies to fragments.
        createPageHideEvent(activity);
    }

    public static void onActivityResume(Activity activity) {
        XmTraceApi apiInstance = XmTraceApi.getInstance();
        // With uploadAtOnceFlag set, no page-show event is built. Instead a check message carrying
        // the class name goes to the handler.
        if (apiInstance != null && apiInstance.uploadAtOnceFlag) {
            sendCheckEvent(activity.getClass().getCanonicalName());
        } else {
            createPageShowEvent(activity);
        }
        onPageShow(activity);
    }

    public static void initScreenValue(Context context) {
        if (context != null) {
            // Stores pixel dimensions from the context's DisplayMetrics. A null context or null
            // Resources leaves the previous values.
            Resources resources = context.getResources();
            if (resources != null) {
                DisplayMetrics dm = resources.getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }
        }
    }

    /**
     * 默认打埋点设置的Page和View布局的ID
     */
    public static void setBuryPageAndLayoutTag(Object activityOrFragment, Context v_ctx, View v, int layoutResId) {
        // Each guard leaves the view untagged. A layout id of 0 or less also stops here, because
        // getResourceEntryName could not resolve it.
        if (activityOrFragment == null) {
            return;
        }
        if (v_ctx == null) {
            return;
        }
        if (v == null) {
            return;
        }
        if (layoutResId <= 0) {
            return;
        }
        v.setTag(R.id.trace_record_layout_file_id, getResourceEntryName(v_ctx, layoutResId));
        // This marker is what findNearestPageView looks for when walking up from a view.
        v.setTag(R.id.trace_mark_view_is_page_root_view, true);
        v.setTag(R.id.trace_record_page_class_current, activityOrFragment.getClass().getCanonicalName());
        if (activityOrFragment instanceof Fragment) {
            ViewTraceUtils.getDefaultPageId();
            // Fragments get an empty fragment-id tag.
            v.setTag(R.id.trace_record_fragment_id, "");
        }
    }

    /**
     * 记录Fragment的标题
     */
    public static void setFragmentTitle(View view, String title) {
        if (view == null) {
            return;
        }
        // Empty or null titles return without touching the existing tag.
        if (!TextUtils.isEmpty(title)) {
            view.setTag(R.id.trace_record_fragment_title, title == null ? "" : title);
        }
    }

    private static String getResourceEntryName(Context context, int layoutResId) {
        try {
            // Any lookup failure, such as an unknown id, is printed and returns "" instead of
            // propagating.
            return context.getResources().getResourceEntryName(layoutResId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * 是否配置为自动打点
     */
    private static boolean checkIsAutoTrace() {
        // Before initialization this returns true, so events are still built and cached. After
        // initialization it follows isTraceEnabled.
        if (XmTraceApi.getInstance().initialized.get() && !XmTraceApi.getInstance().isTraceEnabled()) {
            return false;
        }
        return true;
    }

    private static void realVisible(Fragment mFragment) {
        if (!checkIsAutoTrace()) {
            return;
        }
        // All three conditions must hold: the user-visible hint is set, the fragment is resumed,
        // and every parent is visible.
        boolean isVisible = mFragment.getUserVisibleHint() && mFragment.isResumed() && isParentFraVisible(mFragment);
        if (isVisible) {
            XmTraceApi instance = XmTraceApi.getInstance();
            if (instance != null && instance.uploadAtOnceFlag) {
                sendCheckEvent(mFragment.getClass().getCanonicalName());
            } else {
                createPageShowEvent(mFragment);
                boolean isHandle = false;
                String id = ViewTraceUtils.getObjectId(mFragment);
                // A scrolling view registered for this fragment's id takes priority over the
                // generic page-scroll task.
                ViewEventHelper.TraceTarget target = ViewEventHelper.getInstance().getTraceTarget(id);
                if (target != null && target.viewRef != null && target.viewRef.get() != null) {
                    // With pendingFlag set, list and RecyclerView exposure tasks run 200 ms after
                    // the page shows, with source "2". Any other view type only gets the scroll
                    // report.
                    if (XmTraceApi.getInstance().pendingFlag) {
                        View view = target.viewRef.get();
                        if (view instanceof AbsListView) {
                            ViewEventHelper.getInstance().postDelayed(id, new ScrollViewTraceManager.ExposureListViewTask(target.eventId, (AbsListView) view, target.eventType, target.extra, "2"), 200);
                        } else if (view instanceof RecyclerView) {
                            ViewEventHelper.getInstance().postDelayed(id, new ScrollViewTraceManager.ExposureRecycleViewTask(target.eventId, (RecyclerView) view, target.eventType, target.extra, "2"), 200);
                        }
                        ExposureHelper.reportScrollEvent(view, target.eventType, 1, 1);
                    }
                    isHandle = true;
                }
                // Without a registered target, the page's own scroll handling is queued under the
                // fragment id.
                if (!isHandle) {
                    ViewEventHelper.getInstance().post(id, new ScrollViewTraceManager.HandlePageScrollTask(mFragment));
                }
            }
            onPageShow(mFragment);
        }
    }

    private static void onPageShow(Object page) {
        if (page == null) {
            return;
        }
        {
            if (XmTraceApi.getInstance().config != null && XmTraceApi.getInstance().config.pageTimeListener != null) {
                ServerTime.getServerTime();
                page.getClass().getName();
            }
        }
        if (XmTraceApi.getInstance().callback != null && page instanceof Fragment) {
            XmTraceApi.getInstance();
        }
    }

    /**
     * 判断父fragment的可见性
     */
    private static boolean isParentFraVisible(Fragment fragment) {
        // A fragment with no parent counts as visible. A parent counts when it is added, not
        // hidden, and has a view that is VISIBLE. Its user-visible hint must be set, and its own
        // parents must pass the same test recursively.
        Fragment parentFragment = fragment.getParentFragment();
        return parentFragment == null || (parentFragment.isAdded() && parentFragment.isHidden() == false && parentFragment.getView() != null && parentFragment.getView() != null && parentFragment.getView().getVisibility() == View.VISIBLE && ((parentFragment.isHidden() || parentFragment.getUserVisibleHint()) && isParentFraVisible(parentFragment)));
    }

    private static void realHidden(Fragment mFragment) {
        if (!checkIsAutoTrace()) {
            return;
        }
        createPageHideEvent(mFragment);
    }

    /**
     * 找到最近的配置为pageview的view
     */
    private static View findNearestPageView(View view) {
        // Returns the view itself or the nearest ancestor marked as a page root by
        // setBuryPageAndLayoutTag. It returns null when the walk reaches a non-ViewGroup parent
        // first.
        if (view == null) {
            return null;
        }
        if (view.getTag(R.id.trace_mark_view_is_page_root_view) != null) {
            return view;
        }

        while (view != null) {
            ViewGroup parent = null;
            if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) view.getParent();
                view = parent;
            } else {
                view = null;
            }
            if (view == null) {
                return null;
            }
            if (parent.getTag(R.id.trace_mark_view_is_page_root_view) != null) {
                return view;
            }
        }
        return null;
    }


    /*****************************************************************************************************************
     * 拼装生成对应的事件
     ****/

    /**
     * 生成页面曝光事件
     */
    private static void createPageShowEvent(Object page) {
        // Fragments supply their arguments, their title from the root view and the page data
        // provider of that view. Activities supply intent extras and the provider found from the
        // decor view.
        Fragment fragment = null;
        if (page instanceof Fragment) {
            fragment = ((Fragment) page);
        }
        String pageName = page.getClass().getCanonicalName();
        TraceLog.debug(TAG, "createPageShow------- \n" + "pageName: " + pageName);
        String title = null;
        View pageView = null;
        Bundle args = null;
        AutoTraceHelper.IDataProvider provider = null;
        if (fragment != null) {
            args = fragment.getArguments();
            ViewTraceUtils.getDefaultPageId();
            pageView = fragment.getView();
            title = ViewTraceUtils.getFragmentTitleKey(pageView);
            provider = ViewTraceUtils.getPageDataProvider(pageView);
        } else if (page instanceof Activity) {
            Activity activity = (Activity) page;
            provider = ViewTraceUtils.getRootPageDataProvider(activity.getWindow().getDecorView());
            Intent intent = activity.getIntent();
            if (intent != null) {
                args = intent.getExtras();
            }
        }
        String id = ViewTraceUtils.getObjectId(page);
        // The last argument is 0 here and 1 in createPageHideEvent, which distinguishes show from
        // exit.
        Event pageEvent = Event.createPageEvent(id, args, pageName, title, null, getFragmentSP(pageView), 1, getSeq(), 0);
        // The timeline record under this seq lets later click events find which page was current
        // when they fired.
        PageTimeline.addRecord(pageEvent.getSeq(),pageName,title);
        pageEvent.setServiceId("pageview");
        if (provider != null) {
            Object pageDataObj = provider.getData();
            // When the provider has no data yet, the provider itself is attached, so the data can
            // be read from it after the event is built.
            if (pageDataObj == null) {
                pageEvent.setDataProvider(provider);
            } else {
                pageEvent.setPageAppendData(pageDataObj);
            }
        }
        sendEvent(pageEvent);
    }


    /**
     * 生成页面离开事件
     */
    private static void createPageHideEvent(Object page) {
        if (page == null) {
            return;
        }
        Fragment fragment = null;
        if (page instanceof Fragment) {
            fragment = ((Fragment) page);
        }
        String pageName = page.getClass().getCanonicalName();
        String titile = null;
        View pageView = null;
        Bundle args = null;
        AutoTraceHelper.IDataProvider provider = null;
        if (fragment != null) {
            args = fragment.getArguments();
            ViewTraceUtils.getDefaultPageId();
            pageView = fragment.getView();
            titile = ViewTraceUtils.getFragmentTitleKey(pageView);
            // Unlike the show event, the exit page name has the fragment title appended as a path
            // segment.
            pageName = ViewTraceUtils.appendPathSegment(pageName, titile);
            provider = ViewTraceUtils.getPageDataProvider(pageView);
        }
        Event pageEvent = Event.createPageEvent(ViewTraceUtils.getObjectId(page), args, pageName, titile, null, getFragmentSP(pageView), 1, getSeq(), 1);
        pageEvent.setServiceId("pageExit");
        // Only data already available is attached; a provider that currently returns null adds
        // nothing.
        if (provider != null) {
            Object pageDataObj = provider.getData();
            if (pageDataObj != null) {
                pageEvent.setPageAppendData(pageDataObj);
            }
        }
        sendEvent(pageEvent);
    }


    /**
     * 生成弹窗曝光事件
     */
    private static void createDialogShowEvent(final Object dialog, final View root, final String pageName) {
        // View.postDelayed runs on the UI thread after 600 ms, so layout and data are read once
        // the dialog content has settled.
        if (root == null) {
            return;
        }
        root.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index 0 holds the page name and index 1 the data. An empty name means no
                // exposure event.
                Object[] data = ViewTraceUtils.getLayoutNameAndData(root, pageName);
                String pName = (String) data[0];
                if (TextUtils.isEmpty(pName)) {
                    return;
                }
                Event e = Event.createDialogExposureEvent(data[1], pName, 4, getSeq());
                sendEvent(e);
            }
        }, 600L);
    }

    /*
     * 发送生成的事件
     */
    public static void sendEvent(Event event) {
        final XmTraceApi api = XmTraceApi.getInstance();
        // Before initialization, the event is only cached here, but it also reaches the send step
        // below if checkIsAutoTrace passes and eventHandler is already set.
        if (!api.initialized.get()) {
            addNonInitCache(event);
        } else {
            if (checkIsAutoTrace() && api.eventHandler != null) {
                // Cached events are queued before the current one, so seq order is roughly
                // preserved.
                if (nonInitCacheEventes.size() > 0) {//将之前缓存的数据入队
                    for (int i = 0; i < nonInitCacheEventes.size(); i++) {
                        Event e = nonInitCacheEventes.get(i);
                        Message msg = api.eventHandler.obtainMessage(4, e);
                        api.eventHandler.sendMessage(msg);
                    }
                }
            }
            // The cache is cleared after initialization even when tracing is disabled or there is
            // no handler, so those cached events are dropped.
            nonInitCacheEventes.clear();
        }
        if (checkIsAutoTrace() && api.eventHandler != null) {
            Message msg = api.eventHandler.obtainMessage(4, event);
            api.eventHandler.sendMessage(msg);
            // For views with log tags, a diagnostic "clickEvent" track call records this step with
            // the view id and server time.
            if (event.logTag != null) {
                Map<String, Object> map = new HashMap<>();
                for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                    map.put(entry.getKey(), entry.getValue());
                }
                map.put("step", "sendEvent");
                map.put("viewId", event.getViewId());
                map.put("time", ServerTime.getServerTime() + "");
                XmTraceApi.getInstance().track("clickEvent", "click", map);
            }
        }
    }

    private static void addNonInitCache(Event e) {
        // Events arriving once 500 are cached are discarded.
        if (nonInitCacheEventes.size() >= 500) {
            return;
        }
        nonInitCacheEventes.add(e);
    }

    private static void addNonInitCache(List<Event> events) {
        // Only the size before adding is checked, so a batch can push the list past 500. For
        // example, 499 cached plus 10 gives 509.
        if (nonInitCacheEventes.size() >= 500) {
            return;
        }
        nonInitCacheEventes.addAll(events);
    }

    /**
     * Stores a marker under key; a later isRepeatEvent with the same key and delay reports a
     * repeat while the entry stays in the LRU.
     */
    private static void createAndCacheADebounce(String key, int delay) {
        try {
            Debounce debounce = new Debounce(key, delay);
            if (debounces == null) {
                debounces = new LruCache<>(10);
            }
            debounces.put(key, debounce);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check event是否重复
     */

    private static boolean isRepeatEvent(String key, int delay) {
        // A repeat needs an entry under key whose stored delay matches. The same key with another
        // delay counts as new.
        if (debounces == null) {
            return false;
        }
        try {
            Debounce oldDebounce = debounces.get(key);
            if (oldDebounce == null) {
                return false;
            }
            if (oldDebounce.key.equals(key) && delay == oldDebounce.delay) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static void removeExitEvent(String key) {
        if (debounces == null) {
            return;
        }
        try {
            debounces.remove(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static final class Debounce {
        public String key;
        public int delay;
        public long timestamp;

        public Debounce(String key, int delay) {
            // timestamp records server time at creation; isRepeatEvent compares only key and
            // delay.
            timestamp = ServerTime.getServerTime();
            this.key = key;
            this.delay = delay;
        }
    }


    /**
     * 获取到ViewPager对应的index
     */
    private static SpecialProperty getFragmentSP(View child) {
        // Walks up the parents and records the current item of the first enclosing ViewPager as
        // text, for example "2". A null view, or no ViewPager before a non-ViewGroup parent,
        // leaves vpIndex unset.
        SpecialProperty sp = new SpecialProperty();
        if (child == null) {
            return sp;
        }
        while (child.getParent() != null && child.getParent() instanceof ViewGroup) {
            if (child.getParent() instanceof ViewPager) {
                ViewPager mViewPager = (ViewPager) child.getParent();
                sp.vpIndex = mViewPager.getCurrentItem() + "";
                break;
            }
            child = (View) child.getParent();
        }

        return sp;
    }

    private static void sendCheckEvent(String resumingViewHash) {
        XmTraceApi instance = XmTraceApi.getInstance();
        if (instance.handler != null) {
            // Message 16 goes to handler rather than eventHandler, carrying the page's class name.
            Message msg = instance.handler.obtainMessage(16, resumingViewHash);
            instance.handler.sendMessage(msg);
        }
    }

    private static boolean checkIfRepeat(View view) {
        // Example: view A clicked at t=1000 is recorded. A again at t=1300 is a repeat, and
        // weakView is cleared. A third tap at t=1400 is then accepted and recorded, because there
        // is no remembered view.
        if (weakView != null && weakView.get() != null && weakView.get() == view) {
            weakView = null;
            long current = ServerTime.getServerTime();
            if (current - latestTime <= 500) {
                return true;//重复点击
            }
        }
        weakView = new WeakReference<>(view);
        latestTime = ServerTime.getServerTime();
        return false;
    }


    private static String getViewIdAndWrapEvent(View view, boolean shouldCheckRepeat) {
        if (view == null) {
            return null;
        }
        // shouldCheckRepeat true marks the puppet path, where the double-click filter is skipped.
        // False means the filter runs first.
        if (!shouldCheckRepeat && checkIfRepeat(view)) {
            return null;
        }
        final Map<String, String> logTag = ViewTraceUtils.getLogTags(view);
        if (logTag != null) {
            Map<String, Object> tempMap = new HashMap<>();
            for (Map.Entry<String, String> entry : logTag.entrySet()) {
                tempMap.put(entry.getKey(), entry.getValue());
            }
            // The step text carries the auto-trace state, for example "getIdtrue".
            tempMap.put("step", "getId" + checkIsAutoTrace());
            tempMap.put("time", ServerTime.getServerTime() + "");
            XmTraceApi.getInstance().track("clickEvent", "click", tempMap);
        }
        SpecialProperty sp = new SpecialProperty();
        if (view instanceof SeekBar) {
            // Drag values are attached only when both the start and stop were recorded; otherwise
            // the SeekBar event has none.
            if (seekBarStopValue != null && seekBarStartValue != null) {
                sp.dragStartValue = seekBarStartValue + "";
                sp.dragStopValue = seekBarStopValue + "";
                seekBarStartValue = null;
                seekBarStopValue = null;
            }
        }
        try {
            ViewTraceUtils.TraceInfo viewId = null;
            String layoutName = ViewTraceUtils.getViewResourceName(view);
            viewId = ViewTraceUtils.createViewId(view, layoutName, sp);
            // Views that ViewTraceUtils marks as inside a popup become type-3 dialog clicks; all
            // others become type-0 clicks.
            if (!viewId.isPopup) {
                wrapEvent(view, viewId, sp, 0, null, null, shouldCheckRepeat);
            } else {
                wrapEvent(view, viewId, sp, 3, null, null, shouldCheckRepeat);
            }
            // Returns the resolved view id. Null comes back on a null view, a filtered repeat or a
            // failure while building the id.
            return viewId.id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String wrapEvent(View view, ViewTraceUtils.TraceInfo viewId, SpecialProperty sp, int type, String pageName, String extra, boolean shouldCheckRepeat) {
        XmTraceApi api = XmTraceApi.getInstance();
        // Unlike sendEvent, this does not cache anything before initialization. With tracing off
        // or no handler, nothing is built at all.
        if (!api.isTraceEnabled() || api.eventHandler == null) {
            return null;
        }
        try {
            Object model = ViewTraceUtils.getViewData(view);
            Event event = null;
            // Types 3, 0, 7 and 2 build events. Any other type leaves event null and returns null.
            switch (type) {
                case 3:
                    event = Event.createDialogTraceEvent(viewId.pageClassName, viewId.id, model, sp, type, getSeq());
                    event.setServiceId("dialogClick");
                    if (viewId.extra != null) {
                        event.setDialogData(viewId.extra);
                    }
                    break;
                case 0:
                    // A pending puppet for the same view is replaced by this click. The click
                    // copies its client time, seq and page data, and the puppet event is not sent
                    // separately.
                    if (puppetEvent != null && puppetEvent.viewRef.get() == view) {
                        // 将第一事件的数据内容拷贝过来
                        event = Event.createViewEvent(puppetEvent.event.getClientTime(), viewId.pageClassName, viewId.id, viewId.title, viewId.fragmentId, model, sp, type, puppetEvent.event.getSeq());
                        event.setPageDataObj(puppetEvent.event.getPageDataObj());
                        event.setPageAppendData(puppetEvent.event.getPageAppendData());
                        event.setCurrPage(puppetEvent.event.getCurrPage());
                        event.setServiceId("click");
                        puppetEvent = null;
                    } else {
                        event = Event.createViewEvent(0, viewId.pageClassName, viewId.id, viewId.title, viewId.fragmentId, model, sp, type, getSeq());
                        event.setServiceId("click");
                        if (viewId.dataProvider != null) {
                            Object pageDataObj = viewId.dataProvider.getData();
                            if (pageDataObj != null) {
                                event.setPageAppendData(pageDataObj);
                            }
                        }
                    }
                    break;
                case 7:
                    event = Event.createViewEvent(0, viewId.pageClassName, viewId.id, viewId.title, viewId.fragmentId, model, sp, type, getSeq());
                    break;
                case 2:
                    event = Event.createScrollEvent(viewId.pageClassName, viewId.id, viewId.title, viewId.fragmentId, extra, model, sp, type, getSeq());
                    event.setServiceId("pageview");
                    break;
            }
            if (event == null) {
                return null;
            }
            event.setWrapViewData(viewId);
            event.setViewPath(viewId.path);
            event.addHeatMapIndex(ViewTraceUtils.getDefaultPageTitle());
            // Without braces, only setTriggerPage depends on the current page being configured.
            if (PageTimeline.isCurrentPageConfigured())
                event.setTriggerPage(PageTimeline.findPageName(event.getSeq()));
            if (ViewTraceUtils.getLogTags(view) != null) {
                event.logTag = ViewTraceUtils.getLogTags(view);
            }
            // A true flag keeps the built event as the pending puppet instead of sending it.
            if (shouldCheckRepeat) {
                puppetEvent = new PuppetEvent(view, event);
            } else sendEvent(event);
            return viewId.id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a scroll event without sending it, and here the pageName argument becomes the event's
     * page. The caller decides whether and when to send.
     */
    static Event wrapEvents(View view, ViewTraceUtils.TraceInfo viewId, SpecialProperty sp, int type, String pageName, String extra) {
        XmTraceApi api = XmTraceApi.getInstance();
        if (!api.isTraceEnabled() || api.eventHandler == null) {
            return null;
        }
        try {
            Object model = ViewTraceUtils.getViewData(view);
            Event event = Event.createScrollEvent(pageName, viewId.id, viewId.title, viewId.fragmentId, extra, model, sp, type, getSeq());
            event.addHeatMapIndex(ViewTraceUtils.getDefaultPageTitle());
            if (ViewTraceUtils.getLogTags(view) != null) {
                event.logTag = ViewTraceUtils.getLogTags(view);
            }
            return event;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static long getSeq() {
        // The post-increment returns the current value first, so numbering starts at 0.
        synchronized (PluginAgent.class) {
            return seq++;
        }
    }

    private static boolean checkFragment(android.app.Fragment f) {

        return true;
    }

    private static boolean checkFragment(Fragment f) {
        return true;
    }


    /**
     * 暂存的事件，同一view随后的点击事件会复用其数据
     */
    static final class PuppetEvent {
        WeakReference<View> viewRef;
        Event event;

        public PuppetEvent(View view, Event event) {
            viewRef = new WeakReference<>(view);
            this.event = event;
        }
    }
}
