/*
 * Keeps the A/B plans in memory in the static plans list and in ConfigFileStore as Gson JSON, and
 * refreshes them through two signed GET requests. updateAbTest fetches plans past Plan.MAX_ID,
 * merges them by id and reports success or failure to the listener. pickOff sends the ids it holds
 * and keeps only the plans the server returns. savePlans is the one write path: it replaces the
 * list, stores its JSON and rebuilds the bucket id string. getValue reads only the in-memory list.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.base.IRequest;
import com.ximalaya.ting.android.configurecenter.model.AbData;
import com.ximalaya.ting.android.configurecenter.model.Plan;
import com.ximalaya.ting.httpclient.HttpCallback;
import com.ximalaya.ting.httpclient.HttpRequestClient;
import com.ximalaya.ting.httpclient.TaskSchedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The A/B store: the A/B plans the server has put this device in, kept in the "configure_data"
 * preferences. An on plan's action overrides config values: its actionType names the group and
 * its payload maps item names to values. The bucket ids of the plans are kept as the
 * x-mulehorse-bucketIds cookie that requests carry.
 */
final class CacheSettings implements IRequest {

    private static final String KEY_PLANS = "save_abtest_plans";
    private static final String KEY_BUCKET_IDS = "save_abtest_bucketids";
    private static final String KEY_COOKIE = "x_mulehorse_bucketIds";
    private static final String COOKIE_NAME = "x-mulehorse-bucketIds";

    /** Loaded from the preferences on first read; cleared with them. */
    private static volatile List<Plan> plans;

    /**
     * updateAbTest and pickOff return at once while this is null.
     */
    ICreateSignature signatureProvider;
    private final ConfigureCenter.ResultCallback listener;
    /**
     * Set on every answer to updateAbTest, success or failure; pickOff never touches it.
     */
    private long lastUpdate;

    CacheSettings(ConfigureCenter.ResultCallback listener) {
        this.listener = listener;
    }

    /** Drops the stored plans and fetches them all again; the result goes to the listener. */
    void clearAbTest(Context context) {
        clear(context);
        // Plan.MAX_ID is sent as maxId, so setting it to zero is what makes the next fetch cover
        // all plans.
        Plan.MAX_ID = 0;
        updateAbTest(context);
    }

    /** Fetches the plans changed since Plan.MAX_ID and merges them; the result goes to the listener. */
    void updateAbTest(final Context context) {
        if (signatureProvider == null) {
            return;
        }
        // The signature is made from getCommonSignatureElement, not from this map, so adding maxId
        // afterwards does not change it.
        Map<String, String> query = signedParams();
        query.put("maxId", String.valueOf(Plan.MAX_ID));
        HttpRequestClient.getInstance()
                .url(ConfigUrls.getBaseUrl() + "football-portal/abtest/plans")
                .query(query)
                .headers(signatureProvider.getRequestHeader())
                .scheduler(TaskSchedulers.ExecutorScheduler.instance)
                .get(new HttpCallback() {
                    @Override
                    protected void onBody(Object data) {
                        lastUpdate = System.currentTimeMillis();
                        // A body that is not a String, or that AbData.parseAbData rejects, counts
                        // as failure and leaves the stored plans as they were.
                        List<Plan> changed = data instanceof String
                                ? AbData.parseAbData((String) data, signatureProvider) : null;
                        if (changed == null) {
                            listener.dispatch(false);
                            return;
                        }
                        // The merge works on a copy of the loaded list, and plans the server did
                        // not send are kept. old.update changes Plan objects the static list still
                        // holds, so getValue can see new values before savePlans runs.
                        List<Plan> merged = new ArrayList<>(loadPlans(context));
                        for (Plan plan : changed) {
                            Plan old = find(merged, plan.id);
                            if (old == null) {
                                merged.add(plan);
                            } else {
                                old.update(plan);
                            }
                        }
                        // The static list, the stored JSON and the bucket ids are all rewritten
                        // before the listener hears of success.
                        savePlans(context, merged);
                        listener.dispatch(true);
                    }

                    @Override
                    protected void onStatus(int status) {
                        lastUpdate = System.currentTimeMillis();
                        listener.dispatch(false);
                    }

                    @Override
                    protected void onError(Exception e) {
                        lastUpdate = System.currentTimeMillis();
                        listener.dispatch(false);
                    }
                });
    }

    /** Asks which of the stored plans still hold this device and drops the others. */
    void pickOff(final Context context) {
        // The list is read before the request, so the answer is matched against the plans whose
        // ids were sent.
        final List<Plan> current = loadPlans(context);
        if (signatureProvider == null || current.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (Plan plan : current) {
            ids.append(ids.length() == 0 ? "" : ",").append(plan.id);
        }
        Map<String, String> query = signedParams();
        query.put("planIds", ids.toString());
        HttpRequestClient.getInstance()
                .url(ConfigUrls.getBaseUrl() + "football-portal/abtest/sync")
                .query(query)
                .headers(signatureProvider.getRequestHeader())
                .scheduler(TaskSchedulers.ExecutorScheduler.instance)
                .get(new HttpCallback() {
                    @Override
                    protected void onBody(Object data) {
                        // An answer that cannot be parsed changes nothing. The error callbacks are
                        // empty, so a failed sync keeps every plan.
                        List<Plan> kept = data instanceof String
                                ? AbData.parseAbSyncData((String) data, signatureProvider) : null;
                        if (kept == null) {
                            return;
                        }
                        // A plan survives only if it is both held here and returned. For example,
                        // holding 3 and 7 with 7 and 9 returned keeps just 7.
                        List<Plan> remaining = new ArrayList<>();
                        for (Plan plan : kept) {
                            Plan old = find(current, plan.id);
                            if (old != null) {
                                old.update(plan);
                                remaining.add(old);
                            }
                        }
                        savePlans(context, remaining);
                    }

                    @Override
                    protected void onStatus(int status) {
                    }

                    @Override
                    protected void onError(Exception e) {
                    }
                });
    }

    /** The value an on plan gives key in group (the plan with the highest id wins), else null. */
    String getValue(String group, String key) {
        // The static list is read once into a local, so a save on another thread cannot swap it
        // mid-loop; null means nothing has been loaded or saved yet.
        List<Plan> current = plans;
        if (current == null) {
            return null;
        }
        Plan best = null;
        // A plan counts when it is on, its actionType equals group and its payload has key. If on
        // plans 4 and 9 both set key, plan 9's value is returned.
        for (Plan plan : current) {
            if (plan.isOn() && plan.action != null && plan.action.payload != null
                    && TextUtils.equals(group, plan.action.actionType)
                    && plan.action.payload.containsKey(key)
                    && (best == null || plan.id > best.id)) {
                best = plan;
            }
        }
        return best == null ? null : best.action.payload.get(key);
    }

    @Override
    public long getLastUpdateTime() {
        return lastUpdate;
    }

    /** Removes the stored plans, bucket ids and A/B cookie. */
    static void clear(Context context) {
        // An empty list rather than null keeps loadPlans from reading the preferences again after
        // they are removed.
        plans = new ArrayList<>();
        ConfigFileStore.removeKey(context, KEY_PLANS);
        ConfigFileStore.removeKey(context, KEY_BUCKET_IDS);
        ConfigFileStore.removeKey(context, KEY_COOKIE);
    }

    /** Keeps the x-mulehorse-bucketIds cookie (name=value, at most 300 characters). */
    static void saveCookies(Context context, Map<String, String> cookies) {
        if (cookies == null || !cookies.containsKey(COOKIE_NAME)) {
            return;
        }
        String cookie = COOKIE_NAME + "=" + cookies.get(COOKIE_NAME);
        // A longer string is cut to its first 300 characters, so a long value may be kept only in
        // part.
        ConfigFileStore.putString(context, KEY_COOKIE, cookie.length() >= 300 ? cookie.substring(0, 300) : cookie);
    }

    private Map<String, String> signedParams() {
        // ts and signature are put into the map getRequestParams returns, so a map the provider
        // reuses keeps them between calls.
        Map<String, String> params = signatureProvider.getRequestParams();
        params.put("ts", "" + System.currentTimeMillis());
        params.put("signature", signatureProvider.createSignature(signatureProvider.getCommonSignatureElement()));
        return params;
    }

    private static Plan find(List<Plan> list, int id) {
        for (Plan plan : list) {
            if (plan.id == id) {
                return plan;
            }
        }
        return null;
    }

    private static List<Plan> loadPlans(Context context) {
        List<Plan> current = plans;
        if (current == null) {
            String json = ConfigFileStore.getString(context, KEY_PLANS);
            if (!TextUtils.isEmpty(json)) {
                try {
                    // Unreadable JSON is printed and treated as no plans, and it is overwritten at
                    // the next save.
                    current = new Gson().fromJson(json, new TypeToken<List<Plan>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is cached even when empty, so later calls never read the preferences
            // again.
            plans = current = current == null ? new ArrayList<Plan>() : current;
        }
        return current;
    }

    private static void savePlans(Context context, List<Plan> list) {
        plans = list;
        ConfigFileStore.putString(context, KEY_PLANS, new Gson().toJson(list));
        StringBuilder bucketIds = new StringBuilder();
        // Only on plans give bucket ids, joined with commas: buckets 12 and 40 give
        // "x-mulehorse-bucketIds=12,40". With no plan on, the key is removed.
        for (Plan plan : list) {
            if (plan.isOn()) {
                bucketIds.append(bucketIds.length() == 0 ? "" : ",").append(plan.bucketId);
            }
        }
        if (bucketIds.length() == 0) {
            ConfigFileStore.removeKey(context, KEY_BUCKET_IDS);
        } else {
            ConfigFileStore.putString(context, KEY_BUCKET_IDS, COOKIE_NAME + "=" + bucketIds);
        }
    }
}
