/*
 * Keeps a short history of page visits with their configured page names, so that an event
 * timestamp can be mapped to the page showing at that time. addRecord stores a record only when
 * the class name contains PageTraceHelper's current page name. It takes the configured name from
 * ConfigDataModel, looked up by class plus title and then by class alone. findPageName searches
 * the history from newest to oldest, and the history is one static BoundedList created with bound
 * 3.
 */
package com.ximalaya.ting.android.xmtrace.page;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.net.BoundedList;
import com.ximalaya.ting.android.xmtrace.net.PageTraceHelper;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class PageTimeline {

    /**
     * pageName is null for a visit whose page has no configured name, so a lookup that lands on
     * that record returns null rather than an older page.
     */
    public static final class PageRecord {
        public PageRecord(long timestamp, String pageName) {
            this.timestamp = timestamp;
            this.pageName = pageName;
        }
        long timestamp;
        String pageName;
    }

    private static BoundedList<PageRecord> records;

    static {
        AppMethodBeat.i(5372);
        records = new BoundedList<>(3);
        AppMethodBeat.o(5372);
    }

    public static void addRecord(long timestamp, String pageClassName, String title) {
        AppMethodBeat.i(5369);
        if (TextUtils.isEmpty(pageClassName) || records == null) {
            AppMethodBeat.o(5369);
            return;
        }

        String currentPageName = PageTraceHelper.getCurrentPageName();
        // A call whose class does not contain the current page name leaves the history unchanged.
        if (!TextUtils.isEmpty(currentPageName) && pageClassName.contains(currentPageName)) {
            ConfigModel configModel = null;
            if (!TextUtils.isEmpty(title)) {
                String key = ViewTraceUtils.appendPathSegment(pageClassName, title);
                configModel = ConfigDataModel.pageConfigModels.get(key);
            }

            if (configModel == null) {
                configModel = ConfigDataModel.pageConfigModels.get(pageClassName);
            }

            if (configModel != null && !TextUtils.isEmpty(configModel.pageName)) {
                records.add(new PageRecord(timestamp, configModel.pageName));
                AppMethodBeat.o(5369);
                return;
            }

            records.add(new PageRecord(timestamp, null));
        }
        AppMethodBeat.o(5369);
    }

    /**
     * True only if the current page name itself is a key in pageConfigModels; title-specific keys
     * are not checked.
     */
    public static boolean isCurrentPageConfigured() {
        AppMethodBeat.i(5370);
        String currentPageName = PageTraceHelper.getCurrentPageName();
        if (TextUtils.isEmpty(currentPageName)) {
            AppMethodBeat.o(5370);
            return false;
        }

        boolean containsKey = ConfigDataModel.pageConfigModels.containsKey(currentPageName);
        AppMethodBeat.o(5370);
        return containsKey;
    }

    public static String findPageName(long timestamp) {
        AppMethodBeat.i(5371);
        if (records == null || records.isEmpty()) {
            AppMethodBeat.o(5371);
            return null;
        }

        // newest record older than the given timestamp wins
        String pageName = null;
        // With records at 100 and 200, timestamp 150 gives the first and 250 the second; 100 or
        // earlier gives null because the comparison is strict.
        for (int i = records.size()-1; i >= 0; i--) {
            PageRecord pageRecord = records.get(i);
            if (pageRecord.timestamp < timestamp) {
                pageName = pageRecord.pageName;
                break;
            }
        }
        AppMethodBeat.o(5371);
        return pageName;
    }
}
