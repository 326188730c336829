/*
 * Finds the name of the page currently shown in the top activity. It walks the activity's content
 * view tree breadth-first and combines that walk with the set of fragments that are added, shown
 * and carrying a view. A view tagged as a page root counts as a page only if it is the "content"
 * root, has no recorded class tag, or is the root view of one of those visible fragments; a root
 * that fails this check is skipped along with its subtree. fillPageInfo also gathers arguments,
 * intent extras and provider data for each node, but getCurrentPageName returns only the pageClass
 * of the last page found in walk order.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PageTraceHelper {

    /**
     * Recursively adds child fragments that are added, not hidden, have the user-visible hint set
     * and own a view. A fragment that fails the test excludes its whole subtree.
     */
    @SuppressLint("RestrictedApi")
    private static void collectChildFragments(Fragment child, Set<Fragment> visibleFragment) {
        AppMethodBeat.i(5375);
        if (child == null || child.getChildFragmentManager() == null || child.getChildFragmentManager().getFragments() == null) {
            AppMethodBeat.o(5375);
            return;
        }
        List<Fragment> cc = child.getChildFragmentManager().getFragments();
        if (cc.isEmpty()) {
            AppMethodBeat.o(5375);
            return;
        }
        for (Fragment fragment : cc) {
            if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getUserVisibleHint() && fragment.getView() != null) {
                visibleFragment.add(fragment);
                collectChildFragments(fragment, visibleFragment);
            }
        }
        AppMethodBeat.o(5375);
    }

    /**
     * Returns an empty set, never null, when the activity is not a FragmentActivity or has no
     * fragments.
     */
    private static Set<Fragment> collectVisibleFragments(Activity activity) {
        AppMethodBeat.i(5376);
        Set<Fragment> visibleFragment = new HashSet<>();
        if (!(activity instanceof FragmentActivity)) {
            AppMethodBeat.o(5376);
            return visibleFragment;
        }
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        if (fragmentActivity.getSupportFragmentManager() == null) {
            AppMethodBeat.o(5376);
            return visibleFragment;
        }
        List<Fragment> fragments = fragmentActivity.getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded() && !fragment.isHidden() && fragment.getUserVisibleHint() && fragment.getView() != null) {
                    visibleFragment.add(fragment);
                    collectChildFragments(fragment, visibleFragment);
                }
            }
        }
        AppMethodBeat.o(5376);
        return visibleFragment;
    }

    /**
     * 获取当前页面。如果没有获取到，返回null
     *
     * @return 返回当前页面记录的类名。如果没有找到，返回null
     */
    public static String getCurrentPageName() {
        AppMethodBeat.i(5377);
        Activity topActivity = ScreenUtil.getTopActivity();
        if (topActivity == null) {
            AppMethodBeat.o(5377);
            return null;
        }
        // Window.ID_ANDROID_CONTENT is android.R.id.content, whose entry name "content" is how
        // fillPageInfo recognises the activity-level page.
        View root = topActivity.getWindow().getDecorView().findViewById(Window.ID_ANDROID_CONTENT);
        Set<Fragment> visibleFragment = collectVisibleFragments(topActivity);
        List<PageInfo> pageInfoList = new ArrayList<>();
        PageInfo startPageInfo = new PageInfo();
        startPageInfo.viewRef = new WeakReference<>(root);
        LinkedList<PageInfo> pageInfoQueue = new LinkedList<>();
        pageInfoQueue.add(startPageInfo);
        // The intent is read once and passed to every node, but only the "content" root uses it.
        Intent intent = topActivity.getIntent();
        while (!pageInfoQueue.isEmpty()) {
            PageInfo pageInfo = pageInfoQueue.poll();
            if (pageInfo == null) {
                continue;
            }

            // A view already cleared from its weak reference is skipped.
            View pageRootView = pageInfo.viewRef.get();
            if (pageRootView == null) {
                continue;
            }

            fillPageInfo(intent, visibleFragment, pageInfo, pageRootView);
            // A page root found not to be visible is neither recorded nor descended into.
            if (!pageInfo.traverseChildren) {
                continue;
            }

            if (pageInfo.isPage) {
                pageInfoList.add(pageInfo);
            }

            // 收集子节点的PageInfo
            collectChildViews(pageRootView, pageInfo, pageInfoQueue);
        }
        if (!pageInfoList.isEmpty()) {
            PageInfo lastPageInfo = pageInfoList.get(pageInfoList.size() - 1);
            String name = lastPageInfo.pageClass;
            AppMethodBeat.o(5377);
            return name;
        } else {
            AppMethodBeat.o(5377);
            return null;
        }
    }

    /**
     * Views without an id give null; otherwise the id's resource entry name comes from
     * ViewTraceUtils.
     */
    private static String getViewIdName(View view) {
        AppMethodBeat.i(5378);
        int id = view.getId();
        String viewIdName = View.NO_ID == id ? null : ViewTraceUtils.getResourceEntryName2(view.getContext(), id);
        AppMethodBeat.o(5378);
        return viewIdName;
    }

    /**
     * Matches on both canonical class name and the identity of the fragment's root view, so two
     * instances of the same class are told apart by their views.
     */
    private static Fragment findFragment(Set<Fragment> visibleFragment, String activeFragment, View decor) {
        AppMethodBeat.i(5379);
        if (visibleFragment == null || visibleFragment.isEmpty()) {
            AppMethodBeat.o(5379);
            return null;
        }
        for (Fragment x : visibleFragment) {
            if (x.getClass().getCanonicalName().equals(activeFragment) && x.getView() == decor) {
                AppMethodBeat.o(5379);
                return x;
            }
        }
        AppMethodBeat.o(5379);
        return null;
    }

    /**
     * Fills one PageInfo from its view. It sets traverseChildren, isPage and pageClass, then
     * chooses where params, extras and data come from. A view without the page-root marker tag is
     * never a page, and its pageClass becomes null.
     */
    private static void fillPageInfo(Intent intent, Set<Fragment> visibleFragment, PageInfo pageInfo, View pageRootView) {
        AppMethodBeat.i(5380);
        Fragment fragment = null;
        String resourceEntryName = getViewIdName(pageRootView);
        String activeFragment = null;
        pageInfo.resourceEntryName = resourceEntryName;
        pageInfo.className = pageRootView.getClass().getCanonicalName();
        Object value = pageRootView.getTag(R.id.trace_mark_view_is_page_root_view);
        boolean isPageRoot = value == null ? false : (Boolean) value;
        pageInfo.traverseChildren = true;
        if (isPageRoot) {
            value = pageRootView.getTag(R.id.trace_record_page_class_current);
            if (value != null) {
                activeFragment = (String) value;
            }

            // 这里判断是否真正是被用户看见的页面
            if (activeFragment != null && !"content".equals(resourceEntryName)) {
                // The "content" root and roots without a class tag skip this check and keep the
                // marker's value.
                fragment = findFragment(visibleFragment, activeFragment, pageRootView);
                isPageRoot = fragment != null && fragment.isAdded() && fragment.isVisible() && !fragment.isHidden() && fragment.getUserVisibleHint();
            }
            if (!isPageRoot) {
                pageInfo.traverseChildren = false;
                AppMethodBeat.o(5380);
                return;
            }
            // An empty ViewGroup page root is still traversed, because traverseChildren stays
            // true, but it is not counted as a page.
            if (
                    pageRootView instanceof ViewGroup
                            &&
                            ((ViewGroup) pageRootView).getChildCount() == 0
            ) {
                isPageRoot = false;
            }
        }
        pageInfo.isPage = isPageRoot;
        pageInfo.pageClass = activeFragment;
        Map params;
        Bundle extras;
        Object data = null;
        String fragmentTitleKey = null;
        // There are three sources. A fragment page merges the fragment's arguments with its data
        // provider. The "content" page uses the intent extras and the root data provider. Every
        // other node gets only its view data, with extras set to null. A page root with no class
        // tag has no fragment and falls to the last branch.
        if (isPageRoot && fragment != null) {
            fragmentTitleKey = ViewTraceUtils.getFragmentTitleKey(fragment.getView());
            extras = fragment.getArguments();
            AutoTraceHelper.IDataProvider pageDataProvider = ViewTraceUtils.getPageDataProvider(fragment.getView());
            if (pageDataProvider != null) {
                data = pageDataProvider.getData();
            }
            // params stays null when there are neither arguments nor provider data.
            if (extras != null || data != null) {
                params = mergeParams(extras, data);
                pageInfo.params = params;
            }
        } else if (isPageRoot && "content".equals(resourceEntryName)) {
            params = getIntentParams(intent, pageRootView);
            pageInfo.params = params;

            extras = intent == null ? null : intent.getExtras();
            AutoTraceHelper.IDataProvider rootPageDataProvider = ViewTraceUtils.getRootPageDataProvider(pageRootView);
            if (rootPageDataProvider != null) {
                data = rootPageDataProvider.getData();
            }
        } else {
            data = ViewTraceUtils.getViewData(pageRootView);
            extras = null;
        }

        pageInfo.extras = extras;
        pageInfo.data = data;
        pageInfo.fragmentTitleKey = fragmentTitleKey;

        AppMethodBeat.o(5380);
    }

    /**
     * Queues only visible ViewGroup children; leaf views never get a PageInfo. The copied
     * pageClass is replaced when the child's own fillPageInfo runs.
     */
    private static void collectChildViews(View pageRootView, PageInfo parentPageInfo, LinkedList<PageInfo> pageInfoQueue) {
        AppMethodBeat.i(5381);
        if (!(pageRootView instanceof ViewGroup)) {
            AppMethodBeat.o(5381);
            return;
        }
        ViewGroup parent = (ViewGroup) pageRootView;
        if (parent.getChildCount() == 0) {
            AppMethodBeat.o(5381);
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getVisibility() != View.VISIBLE || !(child instanceof ViewGroup)) {
                continue;
            }
            PageInfo childPageInfo = new PageInfo();
            childPageInfo.pageClass = parentPageInfo.pageClass;
            childPageInfo.viewRef = new WeakReference<>(child);
            pageInfoQueue.add(childPageInfo);
        }
        AppMethodBeat.o(5381);
    }

    /**
     * Returns a new map, never null. It is empty when both inputs are null or when reflection
     * fails. The Bundle's internal "mMap" field is read reflectively; on API 21 and above it is
     * declared on the superclass, BaseBundle. Example: arguments {id:5} with data D give {id:5,
     * append#data:D}.
     */
    private static Map mergeParams(Bundle bundle, Object data) {
        AppMethodBeat.i(5382);
        Map _params = new HashMap();
        if (bundle == null && data == null) {
            AppMethodBeat.o(5382);
            return _params;
        }
        try {
            Object target = null;
            if (null != bundle) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    Field field = bundle.getClass().getDeclaredField("mMap");
                    field.setAccessible(true);
                    target = field.get(bundle);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Field field = bundle.getClass().getSuperclass().getDeclaredField("mMap");
                    field.setAccessible(true);
                    target = field.get(bundle);
                }
            }
            if (null == target) {
                target = new HashMap();
            }
            if (target instanceof Map) {
                // This is a copy of the object held in mMap. The "append#data" entry is
                // therefore written into the copy, and the copy is what gets returned.
                Map<String, Object> map = new HashMap<>((Map<String, Object>) target);
                if (data != null) {
                    map.put("append#data", data);
                }
                // An empty copy leaves _params as the empty map created at the start.
                if (map.size() != 0) {
                    _params = map;
                }
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5382);
        return _params;
    }

    /**
     * Unlike mergeParams, returns null rather than an empty map when there are no extras and no
     * provider data.
     */
    private static Map getIntentParams(Intent intent, View pageRootView) {
        AppMethodBeat.i(5383);
        AutoTraceHelper.IDataProvider dataProvider = ViewTraceUtils.getRootPageDataProvider(pageRootView);
        Bundle extras = intent == null ? null : intent.getExtras();
        Object data = null;
        if (dataProvider != null) {
            data = dataProvider.getData();
        }
        if (extras == null && data == null) {
            AppMethodBeat.o(5383);
            return null;
        }
        Map params = mergeParams(extras, data);
        AppMethodBeat.o(5383);
        return params;
    }

    /**
     * Record for one view in the breadth-first walk. The view is held weakly, so the record does
     * not keep it alive.
     */
    public static final class PageInfo {
        public String className;
        public boolean isPage;
        public String pageClass;
        public String fragmentTitleKey;
        public String resourceEntryName;
        public boolean traverseChildren;   // 此控件是否可以继续遍历子结点，如果它对应的fragment被隐藏，子结点就不会遍历了
        public WeakReference<View> viewRef; // 控件的实例
        public Bundle extras;
        public Object data;
        public Map params;
    }
}
