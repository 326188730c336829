/*
 * Holds one parsed trace config and, through initLogicPages, rebuilds the static lookups from it.
 * The lookups are shared by the whole process, so loading a new config replaces what every reader
 * sees. Each page goes into the page map under its pageId, and its events go into the indexes
 * under that same pageId.
 */
package com.ximalaya.ting.android.xmtrace.model;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.page.ModelIndex;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The whole trace config file: its pages and dialogs. initLogicPages files them into the static
 * lookups the events and scroll tracing read.
 */
public class ConfigDataModel {
    public static Map<String, ConfigModel> pageConfigModels = new ConcurrentHashMap<>();
    public static ModelIndex<ConfigModel.TrackEvent> trackEventConfigs = new ModelIndex<>();
    public static ModelIndex<ConfigModel.TrackEvent> pageScrollConfigs = new ModelIndex<>();
    public static ModelIndex<ConfigModel.ScrollDepths> scrollDepthConfigs = new ModelIndex<>();
    /**
     * Keyed by viewId alone across all pages, so when two pages list the same viewId the later
     * page's scroll event wins.
     */
    public static Map<String, ConfigModel.TrackEvent> viewScrollConfigs = new ConcurrentHashMap<>();

    public List<ConfigModel> pages;
    public List<ConfigModel.DialogView> dialogs;

    /**
     * Replaces the lookups with this config's pages and returns this model.
     */
    public ConfigDataModel initLogicPages() {
        // Every lookup is cleared first, so a config with no pages leaves them empty rather than
        // holding the previous config.
        pageConfigModels.clear();
        trackEventConfigs.clear();
        pageScrollConfigs.clear();
        scrollDepthConfigs.clear();
        viewScrollConfigs.clear();
        if (pages == null) {
            return this;
        }
        for (ConfigModel page : pages) {
            // Pages without a pageId are skipped, and a repeated pageId replaces the earlier page
            // in pageConfigModels.
            if (page == null || TextUtils.isEmpty(page.pageId)) {
                continue;
            }
            pageConfigModels.put(page.pageId, page);
            trackEventConfigs.addModels(page.trackEvents, page.pageId);
            pageScrollConfigs.addModels(page.scrollEvents, page.pageId);
            scrollDepthConfigs.addModels(page.scrollDepths, page.pageId);
            if (page.scrollEvents != null) {
                for (ConfigModel.TrackEvent event : page.scrollEvents) {
                    if (!TextUtils.isEmpty(event.viewId)) {
                        viewScrollConfigs.put(event.viewId, event);
                    }
                }
            }
        }
        return this;
    }
}
