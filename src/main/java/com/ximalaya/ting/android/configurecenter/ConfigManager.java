/*
 * Keeps an in-memory map of configuration groups, loads it from a disk cache, and updates it by
 * posting group names and versions to a batch endpoint. fetch works on a background task: it reads
 * the cache file, first moving an older copy out of the preferences, parses it into groupCache,
 * and then calls requestGroups, which builds the body for sendRequest. The response callback
 * merges the server diff into a copy of the cached data, swaps that copy in under the object lock,
 * rewrites the cache file and may resend failed groups. getItem reads groupCache under the same
 * lock.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.base.IRequest;
import com.ximalaya.ting.android.configurecenter.model.Config;
import com.ximalaya.ting.android.configurecenter.model.Diff;
import com.ximalaya.ting.android.configurecenter.model.ExceptionGroup;
import com.ximalaya.ting.android.configurecenter.model.Group;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.httpclient.HttpCallback;
import com.ximalaya.ting.httpclient.HttpRequestClient;
import com.ximalaya.ting.httpclient.TaskSchedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigManager implements IRequest {

    /**
     * Time of the most recent response of any kind (body, status or error); 0 until the first one
     * arrives.
     */
    private long lastUpdate;
    /**
     * Shared by every request this manager sends, so whether a response gets a retry depends on
     * earlier failures as well as on that response.
     */
    RetryState retryState = new RetryState();
    /**
     * Map from group name to group, read by getItem. This class replaces it whole under the object
     * lock and does not edit it in place.
     */
    ArrayMap<String, Group> groupCache;
    /**
     * Supplies request parameters, headers, signatures and logging; while it is null, sendRequest
     * sends nothing.
     */
    ICreateSignature signatureProvider;
    private ConfigureCenter.ResultCallback listener;

    public ConfigManager(ConfigureCenter.ResultCallback listener) {
        AppMethodBeat.i(6166);
        this.listener = listener;
        AppMethodBeat.o(6166);
    }

    /**
     * Returns at once. Loading and the request start on an AsyncTask pool thread, and results
     * reach the caller through the listener.
     */
    public final void fetch(final Context context, final String... groups) {
        AppMethodBeat.i(6167);

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(6199);
                try {
                    AppMethodBeat.i(6172);

                    String cache = ConfigFileStore.readFile("configure.cfg");
                    // The preferences key is checked only when the file yields nothing; once its
                    // text has been written to the file, the key is removed.
                    if (cache == null) {
                        // move a cache left in the preferences over to the cache file
                        cache = ConfigFileStore.getString(context, "TINGMAIN_KEY_GROUP_SETTINGS_NEW");
                        if (!TextUtils.isEmpty(cache)) {
                            ConfigFileStore.writeFile("configure.cfg", cache);
                            ConfigFileStore.removeKey(context, "TINGMAIN_KEY_GROUP_SETTINGS_NEW");
                        }
                    }
                    // a cache above 4 MB is dropped
                    if (cache != null && cache.length() > 4194304) {
                        // 4194304 is 4 × 1024 × 1024 characters; a longer cached string deletes
                        // the file and is then treated as no cache at all.
                        ConfigFileStore.deleteFile("configure.cfg");
                        cache = null;
                    }
                    ArrayMap<String, Group> data = null;
                    if (!TextUtils.isEmpty(cache)) {
                        try {
                            // A parse failure leaves data null, so groupCache keeps its previous
                            // value instead of being cleared.
                            data = new Gson().fromJson(cache, new TypeToken<ArrayMap<String, Group>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (data != null) {
                        synchronized (ConfigManager.this) {
                            groupCache = data;
                        }
                    }
                    // The raw cache text is passed on so the response handler can parse its own
                    // copy of it to merge into.
                    requestGroups(context, cache, groups);
                    AppMethodBeat.o(6172);
                } finally {
                    AppMethodBeat.o(6199);
                }
            }
        });
        AppMethodBeat.o(6167);
    }

    /**
     * Builds a JSON array of groupName and version entries: every cached group first, then each
     * requested group that is not cached, with version 0. Cached groups are always sent, even when
     * groups does not name them.
     */
    private void requestGroups(
            Context context,
            String cache,
            String... groups) {
        AppMethodBeat.i(6168);
        List<String> groupNames = new ArrayList<>();
        List<String> groupList = new ArrayList<>(Arrays.asList(groups));
        JsonArray jsonArr = new JsonArray();
        ArrayMap<String, Group> cached = groupCache;
        if (cached != null) {
            for (Map.Entry<String, Group> entry : cached.entrySet()) {
                groupNames.add(entry.getKey());
                // remove drops only the first match, so with "a" cached and groups given as
                // "a","a", one "a" stays in groupList and is sent again below with version 0.
                groupList.remove(entry.getKey());

                Group group = entry.getValue();
                // A cached name whose group is null is still listed in groupNames but gets no JSON
                // entry.
                if (group != null) {
                    JsonObject json = new JsonObject();
                    json.addProperty("groupName", entry.getKey());
                    // A cached group with no items reports version 0, the same as a group missing
                    // from the cache.
                    if (group.items == null || group.items.size() == 0) {
                        json.addProperty("version", 0);
                    } else {
                        json.addProperty("version", group.version);
                    }
                    jsonArr.add(json);
                }
            }
        }
        for (String group : groupList) {
            JsonObject json = new JsonObject();
            json.addProperty("groupName", group);
            json.addProperty("version", 0);
            jsonArr.add(json);
            groupNames.add(group);
        }

        // The group names go into the query as a comma-joined list, and jsonArr becomes the POST
        // body.
        sendRequest(context, jsonArr.toString(), groupNames, cache);
        AppMethodBeat.o(6168);
    }

    private void sendRequest(final Context context, String json, final List<String> groupNameList, final String cache) {
        AppMethodBeat.i(6169);
        // Without a signature provider, or with no group names, nothing is sent and the listener
        // is never called.
        if (signatureProvider == null) {
            AppMethodBeat.o(6169);
            return;
        }
        String groupNames = TextUtils.join(",", groupNameList);
        if (TextUtils.isEmpty(groupNames)) {
            AppMethodBeat.o(6169);
            return;
        }
        // The provider's parameter map gets groupNames, a millisecond timestamp and a signature
        // built from the provider's common signature elements. It is then used both to build the
        // URL and as the request params.
        Map<String, String> params = signatureProvider.getRequestParams();
        params.put("groupNames", groupNames);

        params.put("ts", "" + System.currentTimeMillis());

        Map<String, String> signature = signatureProvider.getCommonSignatureElement();
        params.put("signature", signatureProvider.createSignature(signature));
        HttpRequestClient.getInstance()
                .url(ConfigUrls.buildBatchUrl(params))
                .scheduler(TaskSchedulers.ExecutorScheduler.instance)
                .headers(signatureProvider.getRequestHeader())
                .params(params)
                .body(json)
                .post(new HttpCallback() {
                    @Override
                    public final void onBody(Object data) {
                        AppMethodBeat.i(6156);
                        // Set before any check, so even an unusable body updates the last update
                        // time.
                        lastUpdate = System.currentTimeMillis();
                        if (!(data instanceof String)) {
                            AppMethodBeat.o(6156);
                            return;
                        }
                        String json1 = (String) data;
                        // A body over 4194304 characters is ignored, and the listener is not
                        // notified.
                        if (json1.length() > 4194304) {
                            AppMethodBeat.o(6156);
                            return;
                        }
                        AppMethodBeat.i(6173);
                        // Starts from the cache text this request was sent with. refresh passes
                        // null, so on that path oldData is copied from groupCache.
                        String cacheJson = cache;
                        ArrayMap<String, Group> oldData = null;
                        if (cacheJson != null) {
                            try {
                                oldData = new Gson().fromJson(cacheJson, new TypeToken<ArrayMap<String, Group>>() {
                                }.getType());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (oldData == null && groupCache != null) {
                            try {
                                // The JSON round trip yields a separate map, so whatever the merge
                                // does to oldData leaves groupCache untouched until the swap
                                // below.
                                String tempStr = new Gson().toJson(groupCache);
                                oldData = new Gson().fromJson(tempStr, new TypeToken<ArrayMap<String, Group>>() {
                                }.getType());
                            } catch (Exception e) {
                            }
                        }
                        if (oldData == null) {
                            oldData = new ArrayMap<>();
                        }
                        // A null diff ends handling quietly: nothing is merged, saved or retried,
                        // and the listener is not called.
                        Diff diff = Config.parseBatchDiffData(json1, signatureProvider);
                        if (diff != null) {
                            boolean result = false;
                            List<String> failGroupList = new ArrayList<>();
                            List<ExceptionGroup> exceptionGroupList = new ArrayList<>();
                            try {
                                // The merge fills the two lists and returns whether to adopt
                                // oldData; an exception during the merge counts as false.
                                result = Config.mergeCacheAndLocal(diff, oldData, failGroupList, exceptionGroupList, retryState.failCount);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // On success the merged map becomes groupCache and is saved as the
                                // new cache text, and that text is what a resend below carries.
                                if (result) {
                                    synchronized (ConfigManager.this) {
                                        groupCache = oldData;
                                    }
                                    Gson gson = new Gson();
                                    cacheJson = gson.toJson(groupCache);
                                    ConfigFileStore.writeFile("configure.cfg", cacheJson);

                                } else if (!ConfigFileStore.isFileExists("configure.cfg")) {
                                    // When the merge is not adopted, the current groupCache is
                                    // still saved if no cache file exists yet.
                                    ConfigFileStore.writeFile("configure.cfg", new Gson().toJson(groupCache));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // request failed or inconsistent groups again, counting retries within a 10 minute window
                            if ((failGroupList.size() > 0 || exceptionGroupList.size() > 0) && retryState.failCount <= 0) {
                                // This block runs only while failCount is 0 or less. Starting from
                                // 0, the first failing response sets lastFailTime to now and
                                // raises failCount to 1. A failing response to the resend then
                                // sees failCount 1, so this check does not resend again.
                                if (retryState.lastFailTime > 0) {
                                    // More than 10 minutes (600000 ms) after lastFailTime the
                                    // window restarts with a count of 1; otherwise the count grows
                                    // by one.
                                    if (System.currentTimeMillis() - retryState.lastFailTime > 1000 * 60 * 10) {
                                        retryState.lastFailTime = System.currentTimeMillis();
                                        retryState.failCount = 1;
                                    } else {
                                        retryState.failCount++;

                                    }
                                } else {
                                    retryState.lastFailTime = System.currentTimeMillis();
                                    retryState.failCount++;
                                }
                                // Failed and inconsistent groups are requested again with version
                                // 0. A name in both lists appears once in groupList but twice in
                                // the body.
                                JsonArray jsonArr = new JsonArray();
                                List<String> groupList = new ArrayList<>();

                                if (failGroupList.size() > 0) {
                                    groupList.addAll(failGroupList);
                                    for (String groupName : failGroupList) {
                                        JsonObject tempJsn = new JsonObject();
                                        tempJsn.addProperty("groupName", groupName);
                                        tempJsn.addProperty("version", 0);

                                        jsonArr.add(tempJsn);
                                    }

                                }
                                if (exceptionGroupList.size() > 0) {
                                    for (ExceptionGroup exceptionGroup : exceptionGroupList) {
                                        if (!groupList.contains(exceptionGroup.groupName)) {
                                            groupList.add(exceptionGroup.groupName);
                                        }
                                        JsonObject tempJsn = new JsonObject();
                                        tempJsn.addProperty("groupName", exceptionGroup.groupName);
                                        tempJsn.addProperty("version", 0);
                                        jsonArr.add(tempJsn);
                                    }
                                }
                                // cacheJson holds the newly saved text after a successful merge,
                                // and the original cache text otherwise.
                                sendRequest(context, jsonArr.toString(), groupList, cacheJson);
                                if (exceptionGroupList.size() > 0) {
                                    // One log event is sent per inconsistent group, and the same
                                    // map is overwritten for each.
                                    Map<String, Object> params = new HashMap<>();
                                    for (ExceptionGroup exceptionGroup : exceptionGroupList) {
                                        params.put("groupName", exceptionGroup.groupName);
                                        params.put("groupVersion", exceptionGroup.version);
                                        params.put("itemSize", exceptionGroup.clientItemNum);
                                        params.put("serverItemSize", exceptionGroup.serverItemNum);
                                        params.put("itemValues", exceptionGroup.itemValues);
                                        signatureProvider.onLog("configure", "configData", params);
                                    }
                                }
                                failGroupList.clear();
                                exceptionGroupList.clear();

                            }
                            // The listener hears true for any parsed diff, even when the merge
                            // failed or a resend was started.
                            if (listener != null) {
                                listener.dispatch(true);
                            }
                        }
                        AppMethodBeat.o(6173);
                        AppMethodBeat.o(6156);
                    }

                    @Override
                    public final void onStatus(int code) {
                        AppMethodBeat.i(6157);
                        // Any status callback reports failure to the listener, whatever the code.
                        lastUpdate = System.currentTimeMillis();
                        if (listener != null) {
                            listener.dispatch(false);
                        }
                        AppMethodBeat.o(6157);
                    }

                    @Override
                    public final void onError(Exception error) {
                        AppMethodBeat.i(6158);
                        lastUpdate = System.currentTimeMillis();
                        if (listener != null) {
                            listener.dispatch(false);
                        }
                        AppMethodBeat.o(6158);
                    }
                });
        AppMethodBeat.o(6169);
    }

    /**
     * Synchronized with the swaps of groupCache. Returns the first item whose name equals
     * itemName, or null for null arguments, no loaded cache, an unknown group or a group without
     * items.
     */
    public final synchronized Item getItem(String groupName, String itemName) {
        AppMethodBeat.i(6170);
        if (itemName == null || groupName == null) {
            AppMethodBeat.o(6170);
            return null;
        } else if (groupCache == null) {
            AppMethodBeat.o(6170);
            return null;
        } else {
            Group group = groupCache.get(groupName);
            if (group == null || group.items == null) {
                AppMethodBeat.o(6170);
                return null;
            }
            for (Item item : group.items) {
                if (itemName.equals(item.name)) {
                    AppMethodBeat.o(6170);
                    return item;
                }
            }
            AppMethodBeat.o(6170);
            return null;
        }
    }

    /**
     * With no groups loaded this falls back to fetch, which reads the disk cache first. Otherwise
     * it builds the request on the calling thread with a null cache, so the response handler
     * copies groupCache instead of parsing cache text.
     */
    final void refresh(Context context, String[] groups) {
        AppMethodBeat.i(6171);
        ArrayMap<String, Group> cached = groupCache;
        if (cached == null || cached.size() <= 0) {
            fetch(context, groups);
            AppMethodBeat.o(6171);
            return;
        }
        requestGroups(context, null, groups);
        AppMethodBeat.o(6171);
    }

    @Override
    public final long getLastUpdateTime() {
        return lastUpdate;
    }

    /**
     * Failure bookkeeping for resends: lastFailTime is in milliseconds, and 0 means no failure has
     * been recorded yet.
     */
    static final class RetryState {

        long lastFailTime = 0;
        int failCount = 0;
    }
}
