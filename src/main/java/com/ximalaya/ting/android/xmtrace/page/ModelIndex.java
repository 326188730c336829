/*
 * Indexes configured view models by a page key and then by viewId, and finds the model for a
 * traced view. addModels files each model under the given page name when its viewId starts with
 * the page's short class name, and otherwise under the part of the viewId before the first "-", so
 * one outer map holds both page groups and cross-page groups. findModelWithContext first picks an
 * inner map by trying looser and looser keys built from the trace's class name and title. It then
 * returns the first model in the matching list whose key properties all agree with the property
 * object and the trace data. A MatchContext carries the chosen keys, the page name and the match
 * state between these steps.
 */
package com.ximalaya.ting.android.xmtrace.page;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.model.BaseModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ModelIndex<T extends BaseModel> {

    /**
     * The outer key is a page name or viewId prefix and the inner key a full viewId. Each list
     * keeps every model added for that viewId in add order, and the concurrent containers allow
     * reads while models are being added.
     */
    public Map<String, Map<String, List<T>>> viewMaps;

    public ModelIndex() {
        AppMethodBeat.i(5634);
        viewMaps = new ConcurrentHashMap<>();
        AppMethodBeat.o(5634);
    }

    public final void clear() {
        AppMethodBeat.i(5635);
        viewMaps.clear();
        AppMethodBeat.o(5635);
    }

    /**
     * Null or empty models, or a blank page name, add nothing. Otherwise the page's inner map is
     * created before the loop, so containsPage is true for the page even if every model went to a
     * prefix group.
     */
    public final void addModels(List<T> models, String pageName) {
        AppMethodBeat.i(5636);
        if (models == null || models.isEmpty() || TextUtils.isEmpty(pageName)) {
            AppMethodBeat.o(5636);
            return;
        }

        Map<String, List<T>> globalViewMap;
        Map<String, List<T>> pageViewMap = viewMaps.get(pageName);
        if (pageViewMap == null) {
            pageViewMap = new ConcurrentHashMap<>();
            viewMaps.put(pageName, pageViewMap);
        }

        // The short name is the text after the last dot, for example "a.b.Home" gives "Home"; with
        // no dot lastIndexOf is -1 and the whole name is kept.
        int index = pageName.lastIndexOf(".");
        String pageShortName = pageName.substring(index+1);

        for (T model : models) {
            if (TextUtils.isEmpty(model.viewId)) {
                continue;
            }

            // With short name "Home", viewId "Home-btn" is stored under the page, while
            // "Player-play" is stored under the key "Player"; a viewId with no "-" is its own
            // prefix.
            if (model.viewId.startsWith(pageShortName)) {
                addToList(pageViewMap, model);
            } else {
                // views of other pages are grouped under the viewId prefix before "-"
                int firstIndex = model.viewId.indexOf("-");
                String prefix = firstIndex < 0 ? model.viewId : model.viewId.substring(0, firstIndex);
                globalViewMap = viewMaps.get(prefix);
                if (globalViewMap == null) {
                    globalViewMap = new ConcurrentHashMap<>();
                    viewMaps.put(prefix, globalViewMap);
                }
                addToList(globalViewMap, model);
            }
        }
        AppMethodBeat.o(5636);
    }

    public final boolean containsPage(String pageName) {
        AppMethodBeat.i(5637);
        boolean containsKey = viewMaps.containsKey(pageName);
        AppMethodBeat.o(5637);
        return containsKey;
    }

    /**
     * Creates the copy-on-write list on first use; duplicates are kept, so a model added twice
     * appears twice.
     */
    private static <T extends BaseModel> void addToList(Map<String, List<T>> map, T view) {
        AppMethodBeat.i(5638);
        List<T> nodes = map.get(view.viewId);
        if (nodes == null) {
            nodes = new CopyOnWriteArrayList<>();
            map.put(view.viewId, nodes);
        }
        nodes.add(view);
        AppMethodBeat.o(5638);
    }

    private Map<String, List<T>> getPageMap(String key) {
        AppMethodBeat.i(5639);
        if (TextUtils.isEmpty(key)) {
            AppMethodBeat.o(5639);
            return null;
        }

        Map<String, List<T>> map = viewMaps.get(key);
        AppMethodBeat.o(5639);
        return map;
    }

    // Tries the full page key with title first, then the class name, then the short forms of both.
    private Map<String, List<T>> resolveMatch(ViewTraceUtils.TraceInfo traceInfo, MatchContext<T> context) {
        AppMethodBeat.i(5640);
        // Records the name of the first page info whose config, looked up by class plus title and
        // then by class alone, has isCommon other than 1.
        for (ViewTraceUtils.PageInfo pageInfo : traceInfo.pageInfos) {
            String pageClassName = pageInfo.pageClass;
            String title = pageInfo.title;
            ConfigModel pageModel = ConfigDataModel.pageConfigModels.get(pageClassName + title);
            if (pageModel == null) {
                pageModel = ConfigDataModel.pageConfigModels.get(pageClassName);
            }

            if (pageModel != null) {
                if (pageModel.isCommon != 1) {
                    context.pageName = pageModel.pageName;
                    break;
                }
            }
        }

        String pageClassName = traceInfo.pageClassName;
        String title = traceInfo.title;
        // The raw title is kept as refKey so findModelWithContext can splice it into the view id.
        context.refKey = title;

        String key = null;
        if (!TextUtils.isEmpty(pageClassName)) {
            // Class "a.b.Home" with title "Tab" gives "a.b.Home:Tab#"; title "Tab#" is appended as
            // is, giving "a.b.HomeTab#". A blank title, or a class ending in "#", uses the class
            // alone.
            if (!TextUtils.isEmpty(title) && !pageClassName.endsWith("#")) {
                if (title.endsWith("#")) {
                    key = new StringBuilder(pageClassName).append(title).toString();
                } else {
                    key =new StringBuilder(pageClassName).append(":").append(title).append("#").toString();
                }
            } else {
                key = pageClassName;
            }
        }

        // An empty inner map counts as a miss, so the next key is tried; the first non-empty map
        // wins and its key becomes viewKey.
        Map<String, List<T>> map = getPageMap(key);
        if (map != null && !map.isEmpty()) {
            context.viewKey = key;
            AppMethodBeat.o(5640);
            return map;
        }

        map = getPageMap(pageClassName);
        if (map != null && !map.isEmpty()) {
            context.viewKey = pageClassName;
            AppMethodBeat.o(5640);
            return map;
        }

        key = null;
        if (!TextUtils.isEmpty(pageClassName)) {
            // Short forms drop the package, so "a.b.Home" becomes "Home" and then "Home:Tab#".
            key = pageClassName.substring(pageClassName.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(title) && !key.endsWith("#")) {
                if (title.endsWith("#")) {
                    key = new StringBuilder(key).append(title).toString();
                } else {
                    key = new StringBuilder(key).append(":").append(title).append("#").toString();
                }
            }
        }
        map = getPageMap(key);
        if (map != null && !map.isEmpty()) {
            context.viewKey = key;
            AppMethodBeat.o(5640);
            return map;
        }

        key = TextUtils.isEmpty(pageClassName) ? null : pageClassName.substring(pageClassName.lastIndexOf(".")+1);
        map = getPageMap(key);
        if (map != null && !map.isEmpty()) {
            context.viewKey = key;
            AppMethodBeat.o(5640);
            return map;
        }
        AppMethodBeat.o(5640);
        return null;
    }

    /**
     * Uses a fresh context, so the keys and page name found during the lookup are not returned to
     * the caller.
     */
    public final T findModel(ViewTraceUtils.TraceInfo traceInfo, SpecialProperty property) {
        AppMethodBeat.i(5641);
        T model = findModelWithContext(traceInfo, property, new MatchContext<T>());
        AppMethodBeat.o(5641);
        return model;
    }

    public final T findModelWithContext(ViewTraceUtils.TraceInfo traceInfo, SpecialProperty property, MatchContext<T> context) {
        AppMethodBeat.i(5642);
        if (TextUtils.isEmpty(traceInfo.pageClassName) || TextUtils.isEmpty(traceInfo.id)) {
            AppMethodBeat.o(5642);
            return null;
        }
        Map<String, List<T>> modelMap = resolveMatch(traceInfo, context);
        if (modelMap == null) {
            AppMethodBeat.o(5642);
            return null;
        }

        if (!TextUtils.isEmpty(context.pageName) && property != null) {
            property.currPage = context.pageName;
        }

        T result = null;
        // With id "Home-btn-3" and refKey "Tab", the prefix is "Home" and the title-specific key
        // is "HomeTab-btn-3".
        String globalPrefix = traceInfo.id.split("-")[0];

        if (!TextUtils.isEmpty(context.refKey)) {
            context.key = globalPrefix + context.refKey + traceInfo.id.substring(globalPrefix.length());
            List<T> models = modelMap.get(context.key);
            result = (T) matchModel(models, traceInfo.traceData, property, context);
        }

        // Falls back to the plain id when the title-specific key has no list or no matching model.
        if (result == null) {
            context.key = traceInfo.id;
            List<T> models = modelMap.get(traceInfo.id);
            result = (T) matchModel(models, traceInfo.traceData, property, context);
        }

        // matched means some examined model had key properties, so a null result is then final.
        // Otherwise the first entry of the candidates left by matchModel is returned, and
        // candidates is reset so the context can be reused.
        if (context.matched) {
            AppMethodBeat.o(5642);
            return result;
        }

        if (context.candidates != null && !context.candidates.isEmpty()) {
            result = context.candidates.get(0);
        }
        context.candidates = null;

        AppMethodBeat.o(5642);
        return result;
    }

    /**
     * Properties whose name contains "special." compare against a field of the property object,
     * and names containing "datas." are matched as a path into data. A blank name or value fails
     * the model, and names with neither marker are not checked.
     */
    private static BaseModel matchModel(List models, Object data, SpecialProperty property, MatchContext context) {
        AppMethodBeat.i(5643);
        if (models == null || models.isEmpty()) {
            AppMethodBeat.o(5643);
            return null;
        }

        BaseModel result = null;
        BaseModel matched;
        for (Object obj : models) {
            matched = (BaseModel) obj;
            if (matched.keyProperties == null || matched.keyProperties.isEmpty()) {
                continue;
            }

            // Set as soon as a model with key properties is seen, even if it then fails, which
            // turns off the candidate fallback.
            context.matched = true;
            boolean isMatched = true;
            List<Map<String, String>> keyProperties = matched.keyProperties;
            if (keyProperties != null && !matched.keyProperties.isEmpty()) {
                for (Map<String, String> property2 : matched.keyProperties) {
                    String name = property2.get("name");
                    String value = property2.get("value");
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
                        isMatched = false;
                        break;
                    }

                    if (name.contains("special.")) {
                        int index = name.lastIndexOf(".");
                        name = name.substring(index + 1);
                        Object valueObj = ViewTraceUtils.getFieldValue(property, name);
                        if (valueObj == null || !(valueObj instanceof String)) {
                            isMatched = false;
                            break;
                        } else {
                            if (!TextUtils.equals(value, (String) valueObj)) {
                                isMatched = false;
                                break;
                            }
                        }
                    } else if (name.contains("datas.")) {
                        // "datas.item.id" splits into "" and "item.id", so the path is "item.id".
                        String[] nameParts = name.split("datas.");
                        if (nameParts.length <= 1) {
                            isMatched = false;
                            break;
                        }
                        String realName = nameParts[1];
                        String[] segs = realName.split("\\.");
                        String tdata = null;
                        if (segs != null && segs.length != 0) {
                            // walk the dotted path through maps or object fields
                            Object cur = data;
                            // Each segment reads a map entry when the current value is a Map and a
                            // field otherwise; the final value is compared through String.valueOf.
                            for (int i=0; i<segs.length; i++) {
                                String seg = segs[i];
                                if (cur instanceof Map) {
                                    cur = ((Map)cur).get(seg);
                                } else {
                                    cur = ViewTraceUtils.getFieldValue(cur, seg);
                                }
                            }
                            if (cur != null) {
                                tdata = String.valueOf(cur);
                            }
                        }

                        // value is non-blank here, so a null tdata never matches.
                        if (value.equals(tdata)) {
                            continue;
                        } else {
                            isMatched = false;
                            break;
                        }
                    }
                }
            }

            if (isMatched) {
                result = matched;
                break;
            }
        }

        if (!context.matched) {
            context.candidates = models;
        }
        AppMethodBeat.o(5643);
        return result;
    }

    /**
     * State for one lookup: key is the viewId key last tried, refKey the title, pageName the
     * configured page name and viewKey the page-map key that matched.
     */
    public static final class MatchContext<T extends BaseModel> {
        public String key;
        public String refKey;
        public String pageName;
        public String viewKey;
        boolean matched;
        List<T> candidates;
    }
}
