/*
 * Reads identifying trace data from an Android view tree for automatic click and exposure tracing.
 * The central method, createViewId, walks from a clicked view up to the root. On the way it reads
 * tags that other code set on ancestors (layout file, page class, page title, popup class, module
 * type, data providers) and builds a slash-separated class/index path, then packs everything into
 * a TraceInfo. getViewData and its helpers find the item object behind a view from tags, list
 * adapters or RecyclerView DataAdapters. The remaining methods are independent utilities: version
 * trimming, gzip decoding, permission and network checks, reflective field reads and :title# key
 * building, each bracketed by AppMethodBeat.i and AppMethodBeat.o calls with one shared number on
 * every return path.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ximalaya.ting.android.xmtrace.AutoTraceHelper;
import com.ximalaya.ting.android.xmtrace.R;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.WrapModuleData;
import com.ximalaya.ting.android.xmtrace.view.ItemContainer;
import com.ximalaya.ting.android.xmtrace.view.SubViewContainer;
import com.ximalaya.ting.android.xmtrace.widget.DataAdapter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Describe: 内部使用的简单视图工具类
 */
public final class ViewTraceUtils {

    /**
     * Cache filled by getAppVersion. An empty or null value means the version is not read yet or
     * the lookup failed, so the lookup runs again on the next call.
     */
    private static String appVersion = "";

    /**
     * 判断view 这个view是否是 与 同级兄弟节点相同
     */
    private static boolean isMultiItemView(View view) {
        // Returns true when the view's children are interchangeable repeated items, so
        // createViewId writes [*] instead of a child index for it. The checks run in order: the
        // multi-sub-view marker, list, grid and table containers, lying under a
        // HorizontalScrollView, sitting directly in an ItemContainer, and finally RadioGroup,
        // ViewPager or ViewFlipper.
        AppMethodBeat.i(5477);
        if (hasMultiSameSubView(view)) {
            AppMethodBeat.o(5477);
            return true;
        }

        if (view instanceof AbsListView
                || view instanceof RecyclerView
                || view instanceof GridView
                || view instanceof TableRow
                || view instanceof TableLayout) {
            AppMethodBeat.o(5477);
            return true;
        }
        // The ancestor walk checks at most four ancestors for a HorizontalScrollView. It stops
        // once a view carrying a page-class tag has been passed, though that view's own parent is
        // still checked. A scroll view five levels up therefore does not count.
        boolean isInHscroll = false;
        View child = view;
        Object id = null;
        int count = 0;
        while (child.getParent() != null && child.getParent() instanceof View) {
            count++;
            if (id == null && count < 5) {
                id = child.getTag(R.id.trace_record_page_class_current);
            } else {
                break;
            }
            if (child.getParent() instanceof HorizontalScrollView) {
                isInHscroll = true;
                break;
            }
            child = (View) child.getParent();
        }

        if (isInHscroll
                || view.getParent() instanceof ItemContainer
                || view instanceof RadioGroup
                || view instanceof ViewPager
                || view instanceof ViewFlipper) {
            AppMethodBeat.o(5477);
            return true;
        }
        AppMethodBeat.o(5477);
        return false;
    }


    /**
     * Any non-null value in the has-multi-same-sub-view tag, or being a SubViewContainer, marks
     * repeated children. A null view gives false.
     */
    private static boolean hasMultiSameSubView(View parent) {
        AppMethodBeat.i(5478);
        if (parent == null) {
            AppMethodBeat.o(5478);
            return false;
        }
        if (parent.getTag(R.id.trace_id_key_has_multi_same_sub_view) != null
                || parent instanceof SubViewContainer) {
            AppMethodBeat.o(5478);
            return true;
        }
        AppMethodBeat.o(5478);
        return false;
    }

    /**
     * 通过ListView或者GridView的position 获取数据Object
     */
    private static Object getListItem(AbsListView top, View itemView) {
        // Maps itemView to its adapter position and returns the adapter item at that position. A
        // missing adapter gives null, and so does any exception from the lookup, which is logged.
        AppMethodBeat.i(5479);
        try {
            if (top.getAdapter() != null) {
                int positon = top.getPositionForView(itemView);
                Object item = top.getAdapter().getItem(positon);
                AppMethodBeat.o(5479);
                return item;
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        AppMethodBeat.o(5479);
        return null;
    }


    /**
     * Returns the data of the whole DataAdapter whatever the item's position, since the position
     * lookup's result is discarded. Any other adapter type, or a null adapter, gives null.
     */
    private static Object getRecyclerItem(RecyclerView rv, View itemView) {
        AppMethodBeat.i(5480);
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter instanceof DataAdapter) {
            try {
                rv.getChildAdapterPosition(itemView);
                Object item = ((DataAdapter) adapter).getData();
                AppMethodBeat.o(5480);
                return item;
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        AppMethodBeat.o(5480);
        return null;
    }

    /**
     * Only direct children count: a child of an AbsListView with an item click or long-click
     * listener, or any child of a RecyclerView. Deeper descendants give false.
     */
    public static boolean isInItemView(View view) {
        AppMethodBeat.i(5481);
        boolean isInItemView = hasItemClickParent(view) || view.getParent() instanceof RecyclerView;
        AppMethodBeat.o(5481);
        return isInItemView;
    }

    private static boolean hasItemClickParent(View view) {
        // Exceptions from the listener getters are swallowed and give false, as does a null view.
        AppMethodBeat.i(5482);
        try {
            if (view != null) {
                ViewParent parent = view.getParent();
                if (parent instanceof AbsListView) {
                    AbsListView top = (AbsListView) parent;
                    if (top.getOnItemClickListener() != null || top.getOnItemLongClickListener() != null) {
                        AppMethodBeat.o(5482);
                        return true;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        AppMethodBeat.o(5482);
        return false;
    }

    /**
     * 计算view 的id，本id是基于位置的，所以只能在本地起作用，不能在应用之间使用
     * 本算法参考浏览器之类应用的元素路径,计算一个点击view的路径， 返回一个类似/FrameLayout[0]/LinearLayout[4]/Button[0]的路径
     */
    public static ViewTraceUtils.TraceInfo createViewId(View view, String pageId, SpecialProperty specialProperty) throws Exception {
        // Walks once from view to the root and returns a TraceInfo whose id is the simple page or
        // popup class name followed by dash-joined parts. As a side effect it fills
        // specialProperty with text, switch state, content description, child texts and the list
        // position or index. Path segments stop after the first ancestor tagged as page root, or
        // after a popup tag has been seen. The parent being processed at that moment is still
        // included.
        AppMethodBeat.i(5483);
        TraceLog.info("createIdForAClickedView", "获取点击view 的id -------" + view);
        StringBuilder builder = new StringBuilder();

        // Item data is resolved from the clicked view itself before the walk; see getViewData for
        // the order of sources.
        Object traceData = getViewData(view);
        String fragmentViewId = null;
        String fragmentTitle = null;
        String pageClass = null;
        String fragmentId = null;
        boolean isPopup = false;

        String pagePosition = null;
        String popClassName = null;
        String subViewContainerName = null;
        int level = 0;

        List<PageInfo> pageInfos = new ArrayList<>();
        boolean isMulti = false;
        String moduleType = null;

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            specialProperty.text = textView.getText() != null ? textView.getText().toString() : null;
        }
        // A CompoundButton's checked state is stored as the strings "on" or "off".
        if (view instanceof CompoundButton) {
            if (((CompoundButton) view).isChecked()) {
                specialProperty.switchButton = "on";
            } else {
                specialProperty.switchButton = "off";
            }
        }
        specialProperty.contentDescription = view.getContentDescription() != null ?
                view.getContentDescription().toString() : null;
        boolean isInItemView = isInItemView(view);
        if (TextUtils.isEmpty(pageId)
                &&
                TextUtils.isEmpty(view instanceof TextView ? ((TextView) view).getText() : "")) {
            Object traceInfo = view.getContentDescription();
        }
        //二级同级树：收集子view的id 和 text;
        // 如果是view group 并且有子节点，需要收集所有子孩子一层节点的text 作为参数，我们将其统称为子孩子一层节点同级树
        if (view instanceof ViewGroup && !isInItemView(view)) {
            // Direct children of a list with item listeners, or of any RecyclerView, are skipped
            // here. Other groups contribute their visible child texts under keys such as child0 or
            // child0_child1.
            collectSubText((ViewGroup) view, specialProperty);
        }

        //在树点上的结构

        ViewGroup parent = null;
        View child = view;

        AutoTraceHelper.IDataProvider viewDataProvider = null;
        String itemIndex = null;
        String indexInParent = null;
        String listClassName = null;
        /**
         * 从当前节点向树的根节点追溯，获取在树点上的结构
         */
        while (child != null) {
            // parent becomes null when the current view's parent is not a ViewGroup, as at the
            // root whose parent is the ViewRootImpl. The loop then ends after this pass.
            if (child.getParent() != null && child.getParent() instanceof ViewGroup) {
                parent = (ViewGroup) child.getParent();
            } else {
                parent = null;
            }
            // Only the nearest layout-file tag is kept; higher ones are ignored.
            if (fragmentViewId == null) {
                Object layoutname = child.getTag(R.id.trace_record_layout_file_id);
                if (layoutname != null) {
                    fragmentViewId = (String) layoutname;
                }
            }
            // Every page-class-tagged view from the clicked view upward adds a PageInfo, nearest
            // first. This continues until a popup tag has been seen. pageClass and fragmentTitle
            // keep the nearest values found.
            if (!isPopup) {
                Object pageClassName = child.getTag(R.id.trace_record_page_class_current);
                if (pageClassName != null) {
                    PageInfo pageInfo = new PageInfo();
                    if (pageClass == null) {
                        pageClass = (String) pageClassName;
                    }
                    pageInfo.pageClass = (String) pageClassName;
                    Object pageTitle = child.getTag(R.id.trace_record_fragment_title);
                    if (pageTitle != null) {
                        pageInfo.title = (String) pageTitle;
                        if (fragmentTitle == null) {
                            fragmentTitle = pageInfo.title;
                        }
                    }
                    pageInfos.add(pageInfo);
                }
            }
            if (!isPopup && fragmentId == null) {
                Object traceinfo = child.getTag(R.id.trace_record_fragment_id);
                if (traceinfo != null) {
                    fragmentId = (String) traceinfo;
                }
            }
            // Once a popup tag is found, page-class and fragment-id collection stop for all higher
            // ancestors. Page details then describe only content inside the popup.
            if (popClassName == null) {
                Object popupclassobject = child.getTag(R.id.trace_id_key_pop_class_name);
                if (popupclassobject != null) {
                    popClassName = (String) popupclassobject;
                    isPopup = true;
                }
            }
            if (parent instanceof SubViewContainer && subViewContainerName == null) {
                subViewContainerName = parent.getClass().getSimpleName();
            }
            // Module type comes from the nearest view whose tag is present and not "default",
            // starting with the clicked view itself.
            if (moduleType == null) {
                moduleType = getModuleType(child);
            }
            if (parent != null) {
                // The page data provider is looked up only on parents, so a provider tag on the
                // clicked view itself is not picked up here.
                if (viewDataProvider == null) {
                    Object dataProviderObject = parent.getTag(R.id.trace_id_key_bind_page_data_callback);
                    if (dataProviderObject != null && dataProviderObject instanceof AutoTraceHelper.IDataProvider) {
                        viewDataProvider = (AutoTraceHelper.IDataProvider) dataProviderObject;
                    }
                }
                // isMulti becomes true if any ancestor group, at any height, is marked as holding
                // repeated children. Later it makes the id use the path instead of pageId.
                if (!isMulti && hasMultiSameSubView(parent)) {
                    isMulti = true;
                }
                //同级树计算
                if (level == 0) {
                    // Segments are prepended, so the finished path reads top-down. Each segment is
                    // a parent's class plus the index of the lower view inside it. For example,
                    // /FrameLayout[0]/LinearLayout[4] means the clicked view is child 4 of a
                    // LinearLayout that is child 0 of a FrameLayout.
                    int count = parent.getChildCount();
                    int i;
                    for (i = 0; i < count; i++) {
                        if (parent.getChildAt(i) == child) {
                            break;
                        }
                    }
                    // 未找到时按第 0 个计算
                    if (i >= count) {
                        i = 0;
                    }
                    // Repeated-item parents get [*], so every item of a list or similar container
                    // maps to the same path.
                    if (isMultiItemView(parent)) {
                        builder.insert(0, "/" + parent.getClass().getSimpleName() + "[*]");
                    } else {
                        builder.insert(0, "/" + parent.getClass().getSimpleName() + "[" + i + "]");
                    }
                }

                //viewpager 选中项
                if (parent instanceof ViewPager) {
                    // Only the nearest ViewPager's current page number is recorded.
                    if (TextUtils.isEmpty(itemIndex)) {
                        ViewPager vp = (ViewPager) parent;
                        int index = vp.getCurrentItem();
                        itemIndex = String.valueOf(index);
                    }
                }
                //选中的itemId， 和 item数据类型计算
                if (parent instanceof AbsListView) {
                    AbsListView absListView = (AbsListView) parent;
                    // pairData holds {position without headers, item view type}. For example, with
                    // two header rows a view at list position 5 gives position 3.
                    int[] pairData = new int[]{0, 0};
                    Adapter a = absListView.getAdapter();
                    if (a != null) {
                        int positonInListView = absListView.getPositionForView(child);
                        if (a.getViewTypeCount() > 0) {
                            pairData[1] = a.getItemViewType(positonInListView);
                        } else {
                            pairData[1] = 0;
                        }
                        if (a instanceof HeaderViewListAdapter) {
                            HeaderViewListAdapter ha = (HeaderViewListAdapter) a;
                            positonInListView = positonInListView - ha.getHeadersCount();
                        }
                        pairData[0] = positonInListView;
                    }

                    // pagePosition keeps the view type of the nearest list only. indexInParent and
                    // specialProperty.position, however, are overwritten by every higher list or
                    // RecyclerView, so the outermost one's position is what remains.
                    if (TextUtils.isEmpty(pagePosition)) {
                        pagePosition = String.valueOf(pairData[1]);
                    }
                    indexInParent = String.valueOf(pairData[0]);
                    specialProperty.position = indexInParent;
                    if (listClassName == null) {
                        listClassName = absListView.getClass().getSimpleName();
                    }
                }

                // For RecyclerView ancestors pagePosition is always "0" from getRecyclerItemIndex.
                // listClassName is overwritten by every higher RecyclerView, unlike the
                // AbsListView branch. With a null adapter, indexInParent keeps any value set by a
                // lower list.
                if (parent instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) parent;
                    if (recyclerView.getAdapter() != null) {
                        int positionInRecycler = recyclerView.getChildAdapterPosition(child);
                        if (TextUtils.isEmpty(pagePosition)) {
                            pagePosition = getRecyclerItemIndex(recyclerView, child);
                        }
                        indexInParent = String.valueOf(positionInRecycler);
                    }
                    listClassName = recyclerView.getClass().getSimpleName();
                    specialProperty.position = indexInParent;
                    specialProperty.index = indexInParent;
                }

                // For a group directly inside a HorizontalScrollView, index is the child's slot,
                // for example 2 for the third child. It is null when the child is not found.
                if (parent.getParent() instanceof HorizontalScrollView) {
                    int index = -1;
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        if (parent.getChildAt(i) == child) {
                            index = i;
                            break;
                        }
                    }
                    specialProperty.index = index >= 0 ? String.valueOf(index) : null;
                }
                // From here on level 1 stops further path segments. The walk still goes on to the
                // root to collect pages, providers, the multi marker and list positions.
                if (parent.getTag(R.id.trace_mark_view_is_page_root_view) != null || isPopup) {
                    level = 1;
                }
                child = parent;
            }
            // 到达 rootview，结束循环
            if (parent == null) {
                break;
            }
        }

        // For popups the layout file and list item type are dropped and popClassName stays the
        // popup class. Otherwise popClassName takes the nearest page class, so the id below is
        // prefixed by that page.
        if (isPopup) {
            fragmentViewId = null;
        } else {
            popClassName = pageClass;
        }
        if (isPopup) {
            pagePosition = null;
        }
        String path = builder.toString();
        String resultPath = path;

        // nodeTag joins the non-empty parts with leading dashes in this order: layout file, pageId
        // (unless multi), list item type, path (when pageId is empty or multi), module type. For
        // example, layout home_item, pageId p1, type 0 and no module give -home_item-p1-0.
        StringBuilder tagbuilder = new StringBuilder();
        String nodeTag = null;
        if (!TextUtils.isEmpty(fragmentViewId)) {
            tagbuilder.append("-").append(fragmentViewId);
        }
        if (!TextUtils.isEmpty(pageId) && !isMulti) {
            tagbuilder.append("-").append(pageId);
        }
        if (!TextUtils.isEmpty(pagePosition)) {
            // 列表view的item的类型位置，0,1,2,3,4
            tagbuilder.append("-").append(pagePosition);
        }
        if ((TextUtils.isEmpty(pageId) || isMulti) && !TextUtils.isEmpty(resultPath)) {
            tagbuilder.append("-").append(resultPath);
        }
        if (!TextUtils.isEmpty(moduleType)) {
            tagbuilder.append("-").append(moduleType);
        }
        nodeTag = tagbuilder.toString();
        // The id is the class name after its last dot plus nodeTag. For example, a.b.HomeFragment
        // with -home_item-p1-0 gives HomeFragment-home_item-p1-0. A name without a dot is used
        // whole. With no page or popup class, or a name ending in a dot, the id is empty.
        if (!TextUtils.isEmpty(popClassName)) {

            String simplePopClassName = null;

            int pos = popClassName.lastIndexOf(".");
            simplePopClassName = popClassName.substring(pos + 1, popClassName.length());

            if (!TextUtils.isEmpty(simplePopClassName)) {
                resultPath = simplePopClassName + nodeTag;
            } else {
                resultPath = "";
            }
        } else {
            resultPath = "";
        }
        // title is wrapped as :title#. path keeps the raw slash path even when it was left out of
        // the id.
        TraceInfo item = new TraceInfo(resultPath, fragmentId, wrapAsKey(fragmentTitle), popClassName, path, isPopup, viewDataProvider);
        item.traceData = traceData;
        item.pageInfos = pageInfos;
        item.moduleType = moduleType;
        AppMethodBeat.o(5483);
        return item;

    }

    /**
     * Always returns "0"; the adapter lookups have no effect on the result and their exceptions
     * are ignored.
     */
    private static String getRecyclerItemIndex(RecyclerView rv, View itemView) {
        AppMethodBeat.i(5484);
        try {
            rv.getChildAdapterPosition(itemView);
            rv.getAdapter();
        } catch (Exception exp) {

        }
        AppMethodBeat.o(5484);
        return "0";
    }

    private static String getAppVersion(Context context) {
        // Reads versionName once and caches it. A null context or a failed lookup returns the
        // cached value, which may be empty. A null versionName is stored as null, so the lookup is
        // repeated on later calls.
        AppMethodBeat.i(5485);
        if (!TextUtils.isEmpty(appVersion)) {
            String str = appVersion;
            AppMethodBeat.o(5485);
            return str;
        }
        if (context == null) {
            String str = appVersion;
            AppMethodBeat.o(5485);
            return str;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo != null) {
                    appVersion = packageInfo.versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            appVersion = "";
        }
        String str2 = appVersion;
        AppMethodBeat.o(5485);
        return str2;
    }

    /**
     * 获取应用的版本号，版本段多于3个时只保留纯数字的版本段，去掉games选播这种非法字符
     */
    public static String getTrimmedPackageName(Context context) {
        // Versions with three or fewer dot-separated parts are returned unchanged. Longer ones
        // keep only the parts that are all digits, joined by dots, so 1.2.3.4.beta5 gives 1.2.3.4.
        // If no part is all digits, the original string is kept.
        AppMethodBeat.i(5486);
        /**
         * android:versionName="6.6.6.6.games选播" -> "6.6.6.6"
         */
        String appVersion = getAppVersion(context);

        if (!TextUtils.isEmpty(appVersion)) {
            String[] versions = appVersion.split("\\.");
            if (versions != null && versions.length > 3) {
                StringBuilder stringBuilder = null;
                for (int i = 0; i < versions.length; i++) {
                    String itemversion = versions[i];
                    if (!TextUtils.isEmpty(itemversion)) {
                        boolean isDigit = true;
                        for (int j = 0; j < itemversion.length(); j++) {
                            System.out.println(itemversion.charAt(j));
                            if (!Character.isDigit(itemversion.charAt(j))) {
                                isDigit = false;
                                break;
                            }
                        }
                        if (isDigit) {
                            if (stringBuilder == null) {
                                stringBuilder = new StringBuilder();
                            } else {
                                stringBuilder.append(".");
                            }
                            stringBuilder.append(itemversion);
                        }
                    }
                }

                if (stringBuilder != null) {
                    appVersion = stringBuilder.toString();
                }
            }
        }
        AppMethodBeat.o(5486);
        return appVersion;
    }

    /**
     * 获取gzip 文本
     */
    public static String gunzipToString(byte[] data, String encoding) {
        // Returns null for null or empty input, for data that is not valid gzip, or for an unknown
        // charset name, since all of these surface as IOException. Both byte streams are closed in
        // finally even on failure.
        AppMethodBeat.i(5487);
        if (data == null || data.length == 0) {
            AppMethodBeat.o(5487);
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        try {

            GZIPInputStream gzip = new GZIPInputStream(in);
            byte[] buffer = new byte[1024];
            int offset = -1;
            while ((offset = gzip.read(buffer)) >= 0) {
                out.write(buffer, 0, offset);
            }

            gzip.close();
            String result = out.toString(encoding);
            return result;
        } catch (IOException exp) {
            exp.printStackTrace();
            TraceLog.error("解压gzip 数据失败： ", exp.getMessage());
            return null;
        } finally {
            try {
                out.close();
                in.close();
            } catch (IOException exp) {
                exp.printStackTrace();
            }
            AppMethodBeat.o(5487);
        }
    }

    /**
     * 是否是gzip 文件
     */
    public static boolean isGzipData(byte[] data) {
        // Compares the first two bytes with the gzip magic number 0x1f 0x8b, so the caller must
        // pass at least two bytes. A negative first byte sign-extends to a negative head and never
        // matches.
        int head = ((int) data[0] << 8) | (int) data[1] & 0xFF;
        if (head == 0x1f8b) {
            return true;
        }
        return false;
    }

    /**
     * 获取资源 id 的entry的名称
     */
    public static String getResourceEntryName2(Context context, int id) {
        // Returns the entry name of a resource id, such as button_ok for R.id.button_ok. An
        // unknown id is logged and gives an empty string.
        AppMethodBeat.i(5488);
        try {
            String parentIdValue = context.getResources().getResourceEntryName(id);
            AppMethodBeat.o(5488);
            return parentIdValue;
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        AppMethodBeat.o(5488);
        return "";
    }

    public static String getViewResourceName(View view) {
        AppMethodBeat.i(5489);
        try {
            // A view with no id or with an id not found in resources gives an empty string,
            // without logging.
            String parentIdValue = view.getContext().getResources().getResourceEntryName(view.getId());
            AppMethodBeat.o(5489);
            return parentIdValue;
        } catch (Exception exp) {
            AppMethodBeat.o(5489);
            return "";
        }
    }


    /**
     * 判断activity 是否被锁屏标记
     */
    public static boolean isActivityLocked(Activity activity) {
        AppMethodBeat.i(5490);
        if (activity != null) {
            // The lock flag is read from the root of the activity window's decor view and must be
            // Boolean true. Any other tag value counts as unlocked.
            Object lockObj = activity.getWindow().getDecorView().getRootView().getTag(R.id.trace_id_key_is_lock_screen);
            if (lockObj instanceof Boolean && (Boolean) lockObj) {
                AppMethodBeat.o(5490);
                return true;
            }
            AppMethodBeat.o(5490);
            return false;
        }
        AppMethodBeat.o(5490);
        return false;
    }

    /**
     * 获取fragment 的 tree id tag
     */
    public static String getFragmentTitleKey(View fragmentview) {
        AppMethodBeat.i(5491);
        if (fragmentview == null) {
            AppMethodBeat.o(5491);
            return null;
        }
        // Returns the page title wrapped as :title#, or null when the tag is missing, is not a
        // String or is empty.
        Object obj = fragmentview.getTag(R.id.trace_record_fragment_title);
        if (obj instanceof String) {
            String id = (String) obj;
            if (!TextUtils.isEmpty(id)) {
                id = wrapAsKey(id);
                AppMethodBeat.o(5491);
                return id;
            }
        }
        AppMethodBeat.o(5491);
        return null;
    }

    /**
     * 获取绑定在视图上的页面数据提供者
     */
    public static AutoTraceHelper.IDataProvider getPageDataProvider(View view) {
        AppMethodBeat.i(5492);
        if (view == null) {
            AppMethodBeat.o(5492);
            return null;
        }
        Object id = view.getTag(R.id.trace_id_key_bind_page_data_callback);
        if (id instanceof AutoTraceHelper.IDataProvider) {
            AutoTraceHelper.IDataProvider dp = (AutoTraceHelper.IDataProvider) id;
            AppMethodBeat.o(5492);
            return dp;
        }
        AppMethodBeat.o(5492);
        return null;
    }

    /**
     * 获取绑定在根视图上的页面数据提供者
     */
    public static AutoTraceHelper.IDataProvider getRootPageDataProvider(View view) {
        AppMethodBeat.i(5493);
        if (view == null) {
            AppMethodBeat.o(5493);
            return null;
        }
        // Unlike getPageDataProvider, reads the tag only from the root of the view's hierarchy, so
        // a provider bound on any other view is ignored.
        Object id = view.getRootView().getTag(R.id.trace_id_key_bind_page_data_callback);
        if (id instanceof AutoTraceHelper.IDataProvider) {
            AutoTraceHelper.IDataProvider dp = (AutoTraceHelper.IDataProvider) id;
            AppMethodBeat.o(5493);
            return dp;
        }
        AppMethodBeat.o(5493);
        return null;
    }

    /**
     * 给树的key 添加上树的特征标记
     * :xxx#
     */
    private static String wrapAsKey(String fragmentTitle) {
        AppMethodBeat.i(5494);
        // Null or empty titles map to null rather than to ":#".
        if (!TextUtils.isEmpty(fragmentTitle)) {
            fragmentTitle = ":" + fragmentTitle + "#";
            AppMethodBeat.o(5494);
            return fragmentTitle;
        }
        AppMethodBeat.o(5494);
        return null;
    }

    /**
     * 连接树路径字符串 ：树level1:树level2#
     *
     * @param lastId 上一个id，已以 # 结尾时原样返回
     * @param append 要追加的节点
     */
    public static String appendPathSegment(String lastId, String append) {
        AppMethodBeat.i(5495);
        // A lastId already ending in # counts as complete and is returned unchanged, as is any
        // call with an empty part. For example, (":Home", "Tab") gives ":Home:Tab#", and (":Home",
        // "Tab#") gives ":HomeTab#".
        if (TextUtils.isEmpty(lastId) || TextUtils.isEmpty(append) || lastId.endsWith("#")) {
            AppMethodBeat.o(5495);
            return lastId;
        }
        StringBuilder builder = new StringBuilder();
        if (append.endsWith("#")) {
            builder.append(lastId).append(append);
        } else {
            builder.append(lastId).append(":").append(append).append("#");
        }
        String path = builder.toString();
        AppMethodBeat.o(5495);
        return path;
    }

    /**
     * 获取 view 上标注的模块类型属性 R.id.trace_record_module_type，"default" 视为未标注
     */
    private static String getModuleType(View child) {
        AppMethodBeat.i(5496);
        // Any non-null tag is turned into a string with String.valueOf, so non-String tags also
        // become module types.
        Object id = child.getTag(R.id.trace_record_module_type);
        String moduletag = null;
        if (id != null) {
            try {
                moduletag = String.valueOf(id);
                if ("default".equals(moduletag)) {
                    moduletag = null;
                }

            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        AppMethodBeat.o(5496);
        return moduletag;
    }

    /**
     * 获取视图上的打点 logtag 标签
     *
     * @param view 搜索路径相应的view
     */
    public static Map<String, String> getLogTags(View view) {
        AppMethodBeat.i(5497);
        // Returns null when the tag is missing or is not a Map.
        Object id = view.getTag(R.id.trace_log_tag);
        Map<String, String> logtags = null;
        if (id != null && id instanceof Map) {
            logtags = (Map<String, String>) id;
        }
        AppMethodBeat.o(5497);
        return logtags;
    }

    /**
     * 判定是否是可以翻页的可滑动的view 包括，listveiw, viewpager recyclerview
     */
    public static boolean isPageScrollable(View view) {
        AppMethodBeat.i(5498);
        // A ViewPager counts only when its adapter is neither a FragmentPagerAdapter nor a
        // FragmentStatePagerAdapter, so a pager with a null adapter counts. Lists and
        // RecyclerViews always count.
        if (view instanceof ViewPager) {
            ViewPager vp = (ViewPager) view;
            boolean isResumeData = false;
            if (vp.getAdapter() instanceof FragmentPagerAdapter
                    || vp.getAdapter() instanceof FragmentStatePagerAdapter) {
                isResumeData = true;
            }
            if (!isResumeData) {
                AppMethodBeat.o(5498);
                return true;
            } else {
                // 不计算 onresume 的事件
                AppMethodBeat.o(5498);
                return false;
            }
        } else if (view instanceof AbsListView || view instanceof RecyclerView) {
            AppMethodBeat.o(5498);
            return true;
        }
        AppMethodBeat.o(5498);
        return false;
    }

    /**
     * 是否是页面浏览的关键的可以点击的view树节点
     */
    public static boolean isClickableView(View view) {
        AppMethodBeat.i(5499);
        // A view counts when it is clickable and has a click listener, or is long-clickable, or is
        // a CompoundButton or SeekBar whatever its flags. Being clickable without a listener is
        // not enough.
        if (view.isClickable() && view.hasOnClickListeners()) {
            AppMethodBeat.o(5499);
            return true;

        }
        if (view.isLongClickable()) {
            AppMethodBeat.o(5499);
            return true;
        }
        if (view instanceof CompoundButton) {
            AppMethodBeat.o(5499);
            return true;
        }
        if (view instanceof SeekBar) {
            AppMethodBeat.o(5499);
            return true;
        }

        AppMethodBeat.o(5499);
        return false;
    }

    /**
     * 是否拥有权限
     *
     * @param permissions 权限列表
     * @return 是否拥有权限
     */
    public static boolean hasPermissions(String... permissions) {
        AppMethodBeat.i(5500);
        // Every permission must be granted, checked in order and stopping at the first missing
        // one. An empty list gives true.
        for (int i = 0; i < permissions.length; i++) {
            if (!hasPermission(permissions[i])) {
                AppMethodBeat.o(5500);
                return false;
            }
        }
        AppMethodBeat.o(5500);
        return true;
    }

    /**
     * 是否拥有权限
     *
     * @param permission 权限名称
     * @return 是否拥有权限
     */
    private static boolean hasPermission(final String permission) {
        AppMethodBeat.i(5501);
        try {
            // Below Android M there are no runtime permissions, so every permission counts as
            // granted. Otherwise the check uses ScreenUtil's context, and any exception from it
            // gives false.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                    || ContextCompat.checkSelfPermission(ScreenUtil.getContext(), permission)
                    == PackageManager.PERMISSION_GRANTED) {
                AppMethodBeat.o(5501);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5501);
        return false;
    }

    /**
     * 判断网络是否可用
     * <p> Must hold
     * {@code <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE" />}</p>
     *
     * @return {@code true}: 可用<br>{@code false}: 不可用
     */
    public static boolean isNetworkAvailable(Context context) {
        AppMethodBeat.i(5502);
        if (context == null) {
            AppMethodBeat.o(5502);
            return false;
        }
        // Without ACCESS_NETWORK_STATE the method returns false before it touches
        // ConnectivityManager.
        if (!ViewTraceUtils.hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
            AppMethodBeat.o(5502);
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            AppMethodBeat.o(5502);
            return false;
        }
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting already counts as available.
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            AppMethodBeat.o(5502);
            return true;
        }
        AppMethodBeat.o(5502);
        return false;
    }

    public static String flattenNewlines(String s) {
        AppMethodBeat.i(5503);
        if (s != null) {
            // Each \n becomes a single space, so two newlines give two spaces. \r characters are
            // left in place.
            Pattern multipleNewlines = Pattern.compile("\n");
            s = multipleNewlines.matcher(s).replaceAll(" ");
        }
        AppMethodBeat.o(5503);
        return s;
    }

    /**
     * 应用是否是可调试的包
     */
    public static boolean isDebuggable(Context context) {
        AppMethodBeat.i(5504);
        try {
            // Reads FLAG_DEBUGGABLE from the application info. A null context or any other
            // exception gives false.
            if ((context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                AppMethodBeat.o(5504);
                return true;
            }
        } catch (Exception e) {

        }
        AppMethodBeat.o(5504);
        return false;
    }

    /**
     * 获取 view 绑定的数据， item 等要额外处理
     * 1：如果view 有上标tag -> tag 数据  :
     * 1:ListView ， RecycleView adater item -> 数据
     * 2:如果有点击事件并能找到item 数据 -> 数据
     */
    public static Object getViewData(View view) {
        AppMethodBeat.i(5505);

        // Resolution order: the explicit trace-data tag; then the item of a parent AbsListView
        // with item listeners, unless the tag is WrapModuleData; then the list item for a view
        // with its own click listener while still empty; then DataAdapter data for a RecyclerView
        // child, unless WrapModuleData; then a bound IDataProvider wrapped as WrapModuleData;
        // finally the item of a list within six ancestors.
        Object traceData = view.getTag(R.id.trace_id_key_bind_trace_data);
        if ((view.getParent() instanceof AbsListView) && !(traceData instanceof WrapModuleData)) {
            AbsListView absListView = (AbsListView) view.getParent();
            OnItemClickListener clickListener = absListView.getOnItemClickListener();
            OnItemLongClickListener longClickListener = absListView.getOnItemLongClickListener();
            if (clickListener != null || longClickListener != null) {
                Object item = getListItem(absListView, view);
                if (item != null) {
                    traceData = item;
                }
            }
        }
        // An empty String counts as no data here. This branch covers list children that have their
        // own click listener while the list has no item listeners or gave no item.
        if (view.hasOnClickListeners() && (view.getParent() instanceof AbsListView)
                && (traceData == null
                || (traceData instanceof String && TextUtils.isEmpty((String) traceData)))) {
            traceData = getListItem((AbsListView) view.getParent(), view);
        }
        if (view.getParent() instanceof RecyclerView && !(traceData instanceof WrapModuleData)) {
            Object item = getRecyclerItem((RecyclerView) view.getParent(), view);
            if (item != null) {
                traceData = item;
            }
        }
        // Provider data is wrapped with its module, so the WrapModuleData checks in later calls
        // keep it instead of replacing it with list items.
        if (traceData == null || (traceData instanceof String && TextUtils.isEmpty((String) traceData))) {
            Object viewProvider = view.getTag(R.id.trace_id_key_bind_data_callback);
            if (viewProvider instanceof AutoTraceHelper.IDataProvider) {
                AutoTraceHelper.IDataProvider dataProvider = (AutoTraceHelper.IDataProvider) viewProvider;
                Object tmp = dataProvider.getData();
                Object module = dataProvider.getModule();
                traceData = new WrapModuleData(module, tmp);
            }
        }
        // An empty String is not null, so it is returned as is without the ancestor search.
        if (traceData == null) {
            traceData = getAncestorItemData(view);
        }
        AppMethodBeat.o(5505);
        return traceData;
    }


    private static Object getAncestorItemData(View child) {
        AppMethodBeat.i(5506);
        if (!(child.getParent() instanceof View)) {
            AppMethodBeat.o(5506);
            return null;
        }
        // Climbs at most six levels. The first AbsListView or RecyclerView parent decides the
        // result, even when its lookup gives null.
        int level = 0;
        while (child.getParent() != null
                && child.getParent() instanceof View
                && level < 6) {
            level++;
            if (child.getParent() instanceof AbsListView) {
                AbsListView absListView = (AbsListView) child.getParent();
                Object item = getListItem(absListView, child);
                AppMethodBeat.o(5506);
                return item;
            } else if (child.getParent() instanceof RecyclerView) {
                Object item = getRecyclerItem((RecyclerView) child.getParent(), child);
                AppMethodBeat.o(5506);
                return item;
            }
            child = (View) child.getParent();
        }
        AppMethodBeat.o(5506);
        return null;
    }

    /**
     * 枚举view层级来增大查找的范围
     *
     * @param viewQueue 待查找的view 枚举队列，
     * @param child     添加子view 节点内容到枚举队列中
     */
    public static void enqueueChildViews(Queue<View> viewQueue, View child) {
        AppMethodBeat.i(5507);
        // Adds only direct children. Calling it again on each polled view gives a breadth-first
        // walk, as getLayoutNameAndData does.
        if (child instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) child;
            for (int i = 0; i < vg.getChildCount(); i++) {
                viewQueue.offer(vg.getChildAt(i));
            }
        }
        AppMethodBeat.o(5507);
    }

    public static Object[] getLayoutNameAndData(View view, String token) {
        AppMethodBeat.i(5508);
        // Returns {layout name, data}. The layout resource id comes from the inflate-layout tag on
        // the view itself or, searched breadth-first, on its nearest tagged descendant. The data
        // is the first non-null getViewData result met on the way. When the view itself is tagged,
        // no descendants are visited and the data stays null.
        String layoutName = null;
        Object[] layoutData = null;
        layoutData = new Object[2];
        layoutData[0] = 0;
        Object tollkenobj = view.getTag(com.ximalaya.commonaspectj.R.id.common_key_mark_inflate_layout_name);
        if (tollkenobj != null && tollkenobj instanceof Integer) {
            layoutData[0] = (Integer) tollkenobj;
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            Queue<View> toworkQueue = new LinkedList<>();
            ViewTraceUtils.enqueueChildViews(toworkQueue, viewGroup);
            View tempview = null;
            while ((tempview = toworkQueue.poll()) != null) {

                if (layoutData[1] == null) {
                    layoutData[1] = ViewTraceUtils.getViewData(tempview);
                }
                tollkenobj = tempview.getTag(com.ximalaya.commonaspectj.R.id.common_key_mark_inflate_layout_name);
                if (tollkenobj != null && tollkenobj instanceof Integer) {
                    toworkQueue.clear();
                    toworkQueue = null;
                    layoutData[0] = (Integer) tollkenobj;
                    break;
                } else {
                    ViewTraceUtils.enqueueChildViews(toworkQueue, tempview);
                }

            }

        }
        // Id 0 means no tag was found. When no name is resolved, the token is returned in its
        // place, and the token may itself be null.
        int layoutId = (Integer) layoutData[0];
        if (layoutId != 0) {
            try {
                layoutName = view.getContext().getResources().getResourceEntryName(layoutId);
            } catch (Exception e) {
            }
        }
        layoutData = new Object[]{layoutName != null ? layoutName : (token != null ? token : null), layoutData[1]};
        AppMethodBeat.o(5508);
        return layoutData;
    }

    /**
     * 收集同级树的内容，以便解决扩展元素和树点的语义紧密耦合问题
     */
    private static void collectSubText(ViewGroup viewGroup, SpecialProperty specialProperty) {
        AppMethodBeat.i(5509);
        // subText is created only when at least one text was found, so it is left untouched for
        // groups without visible texts. A later duplicate key replaces an earlier entry.
        if (viewGroup.getChildCount() > 0) {
            int length = viewGroup.getChildCount();
            List<String[]> list = new ArrayList<>(3);
            collectChildTexts(viewGroup, length, 0, null, list);

            if (list.size() > 0) {
                specialProperty.subText = new HashMap<>(2);
                for (String[] childProperty : list) {
                    if (childProperty.length == 2) {
                        if (childProperty[0] != null) {
                            specialProperty.subText.put(childProperty[0], childProperty[1]);
                        }
                    }
                }
            }
        }
        AppMethodBeat.o(5509);
    }

    private static void collectChildTexts(ViewGroup viewGroup, int length, int level, String prepend, List<String[]> parameterList) {
        AppMethodBeat.i(5510);
        String itemPrepend;
        String text = null;
        // Recurses into visible child groups and stops once level exceeds 2. It records the text
        // of visible TextViews when non-empty. Keys follow child indexes, so the second child of
        // the first child is child0_child1.
        if (level > 2) {
            AppMethodBeat.o(5510);
            return;
        }
        for (int i = 0; i < length; i++) {
            itemPrepend = prepend == null ? "child" : prepend + "_" + "child";

            itemPrepend = itemPrepend + i;
            text = null;
            View childView = viewGroup.getChildAt(i);

            if (childView.getVisibility() == View.VISIBLE) {
                if (childView instanceof TextView) {
                    text = ((TextView) childView).getText().toString();
                } else if (childView instanceof ViewGroup) {
                    level++;
                    if (((ViewGroup) childView).getChildCount() > 0) {
                        collectChildTexts((ViewGroup) childView, ((ViewGroup) childView).getChildCount(), level, itemPrepend, parameterList);
                        prepend = itemPrepend;
                        continue;
                    }
                }

                if (!TextUtils.isEmpty(text)) {
                    parameterList.add(new String[]{itemPrepend, text});
                }
            }
        }
        AppMethodBeat.o(5510);
    }

    public static String getObjectId(Object activity) {
        AppMethodBeat.i(5511);
        // Joins the class name and the object's hashCode as Class#hash and returns the hash of
        // that string as a decimal. The result can be negative, and two objects can share it.
        StringBuilder builder = new StringBuilder();
        Class cls = activity.getClass();
        String clsName = cls.getName();
        String hashs = activity.hashCode() + "";

        builder.append(clsName + "#" + hashs);
        String id = builder.toString().hashCode() + "";
        AppMethodBeat.o(5511);
        return id;
    }

    public static Object getFieldValue(Object target, String fieldName) {
        AppMethodBeat.i(5512);
        if (target == null) {
            AppMethodBeat.o(5512);
            return null;
        }
        // Searches the declared fields of the runtime class, then each superclass, and returns the
        // first match's value. Every miss is logged. A field that is never found gives null, as
        // does a field whose value is null.
        Class clazz = target.getClass();
        //查找当前类和父类的字段
        while (clazz != null) {
            try {
                Field field = null;
                field = clazz.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(target);
                AppMethodBeat.o(5512);
                return value;
            } catch (Exception e) {
                e.printStackTrace();
            }
            clazz = clazz.getSuperclass();
        }

        AppMethodBeat.o(5512);
        return null;
    }

    public static String getDefaultPageTitle() {
        // Always returns null; getDefaultPageId below does the same.
        return null;
    }

    public static String getDefaultPageId() {
        return null;
    }

    /**
     * Result of createViewId. id is the page-prefixed key, path the raw class/index path, title
     * the :title# key, and pageClassName the popup class or the nearest page class. traceData,
     * pageInfos and moduleType are set after construction, and extra starts as null.
     */
    public static final class TraceInfo {
        public String id;
        public String fragmentId;
        public String title;
        public String path;
        public boolean isPopup;
        public String pageClassName;
        public String moduleType;
        public Object traceData;
        public Object extra;

        public AutoTraceHelper.IDataProvider dataProvider;
        public List<PageInfo> pageInfos;

        public TraceInfo(String id, String fragmentId, String title, String pageClassName, String path, boolean isPopup, AutoTraceHelper.IDataProvider dataProvider) {
            this.id = id;
            this.fragmentId = fragmentId;
            this.title = title;
            this.pageClassName = pageClassName;
            this.path = path;
            this.isPopup = isPopup;
            this.extra = null;
            this.dataProvider = dataProvider;
        }

    }

    /**
     * One page-tagged ancestor found by createViewId; pageInfos lists them nearest first. title
     * stays null when the page has no title tag.
     */
    public static final class PageInfo {
        public String title;
        public String pageClass;
    }
}
