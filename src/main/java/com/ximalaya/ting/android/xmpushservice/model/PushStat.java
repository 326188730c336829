/*
 * Reports push receive and click events to the server, each on its own new thread, and keeps
 * receive reports in a static list persisted as JSON in SharedPreferences. init must run first: it
 * creates or restores that list and schedules delayed re-posts of up to MAX_POST_COUNT cached
 * records on mExecutor. save adds an instance's record and persists the list, makeStatSuccess
 * removes it after the server answers with 0, and a live receive report starts another round of
 * re-posts. Records are matched only by a random bid, not by message id.
 */
package com.ximalaya.ting.android.xmpushservice.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushSpConstants;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushStat {
    private static final int MAX_POST_COUNT = 5;

    /**
     * Persisted form of one receive report; Gson writes and reads all its fields, including the
     * private bid.
     */
    static class StatModel {
        public String mMsgId;
        public String provider;
        public String recSrc;
        public String recTrack;
        private long bid;

        private StatModel() {
        }

        /**
         * Equality rests on bid alone, so records.remove finds a record even after a Gson round
         * trip made it a different object, while two reports for the same message stay distinct.
         */
        @Override
        public boolean equals(Object o) {
            AppMethodBeat.i(28397);
            if (this == o)
                 {AppMethodBeat.o(28397);return true;}
            if (o == null || getClass() != o.getClass())
                 {AppMethodBeat.o(28397);return false;}

            StatModel that = (StatModel) o;

            if (bid != that.bid)
                 {AppMethodBeat.o(28397);return false;}

             {AppMethodBeat.o(28397);return true;}
        }

        /**
         * Folds the 64-bit bid into an int the way Long.hashCode does, consistent with equals.
         */
        @Override
        public int hashCode() {
            return (int) (bid ^ (bid >>> 32));
        }
    }
    /**
     * Shared by all instances and scheduled tasks; it stays null until init runs with a non-null
     * context, and save needs it to exist.
     */
    private static List<StatModel> records;

    private String mMsgId;
    private String mProvider;

    private Context mContext;

    private StatModel mModel;

    private String recSrc;
    private String recTrack;

    /**
     * Runs the delayed re-posts on threads named push-stat-0, push-stat-1 and so on.
     */
    static final ScheduledExecutorService mExecutor;

    /**
     * An empty list is set first so records is non-null even when nothing is stored or the stored
     * JSON fails to parse; a successful parse replaces it.
     */
    public static void init(Context context) {
        AppMethodBeat.i(28416);
        if (context != null) {
            records = new CopyOnWriteArrayList<>();
            SharedPreferences spf = context.getSharedPreferences(XmPushSpConstants.FILE_NAME, 0);
            String sp = spf.getString(XmPushSpConstants.KEY_PUSH_RECEIVE_STAT_RECORD, "");
            if (!TextUtils.isEmpty(sp)) {
                try {
                    records = new Gson().fromJson(sp, new TypeToken<CopyOnWriteArrayList<StatModel>>() {
                    }.getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            statLocalRecords(context);

        }
        AppMethodBeat.o(28416);
    }

    /**
     * Each instance draws a new random bid, so two PushStat objects for the same msgId become two
     * separate records.
     */
    public PushStat(Context context, String msgId, String provider, String recSrc, String recTrack) {
        AppMethodBeat.i(28417);
        mContext = context;
        mMsgId = msgId;
        mProvider = provider;

        this.recSrc = recSrc;
        this.recTrack = recTrack;

        mModel = new StatModel();
        mModel.mMsgId = mMsgId;
        mModel.provider = mProvider;
        mModel.recSrc = recSrc;
        mModel.recTrack = recTrack;
        mModel.bid = new Random().nextLong();
        AppMethodBeat.o(28417);
    }

    /**
     * isFromStat marks a re-post of a cached record; such runs start no further round of
     * statLocalRecords.
     */
    public void statReceive(boolean isFromStat) {
        AppMethodBeat.i(28418);
        new Thread(new PushReceiveStat(isFromStat), "PushStat-statReceive").start();
        AppMethodBeat.o(28418);
    }

    public void statReceive() {
        AppMethodBeat.i(28419);
        new Thread(new PushReceiveStat(false), "PushStat-statReceive").start();
        AppMethodBeat.o(28419);
    }

    /**
     * Click reports are sent once and never cached.
     */
    public void statClick() {
        AppMethodBeat.i(28420);
        new Thread(new PushClickStat(), "PushClickStat-statClick").start();
        AppMethodBeat.o(28420);
    }

    /**
     * Only saved instances survive a restart and get re-posted; the list is written asynchronously
     * through apply.
     */
    public void save() {
        AppMethodBeat.i(28421);
        records.add(mModel);

        saveAll(mContext);
        AppMethodBeat.o(28421);
    }

    /** Re-posts up to MAX_POST_COUNT cached records, each after a random delay of 1 to 600 seconds. */
    public static void statLocalRecords(Context context) {
        AppMethodBeat.i(28422);
        if (records == null || records.size() <= 0) {
            AppMethodBeat.o(28422);
            return;
        }

        // Only the front of the list is taken: with 8 cached records, entries 0 to 4 are scheduled
        // and the other 3 wait for a later call.
        int count = records.size() > MAX_POST_COUNT ? MAX_POST_COUNT : records.size();
        for (int i = 0; i < count; i++) {
            StatModel model = records.get(i);
            if (model == null) {
                continue;
            }

            Random random = new Random();
            int delay = (random.nextInt(10 * 60) + 1) * 1000;
            // The new PushStat gets its own random bid, so its makeStatSuccess cannot match this
            // cached model; postStatRecord removes it instead.
            postStatRecord(context, model, new PushStat(context, model.mMsgId, model.provider, model.recSrc, model.recTrack), delay);
        }
        AppMethodBeat.o(28422);
    }

    private static void postStatRecord(final Context context, final StatModel model, final PushStat stat, long delay) {
        AppMethodBeat.i(28423);
        mExecutor.schedule(new Runnable() {
            @Override
            public final void run() {
                AppMethodBeat.i(28406);
                try {
                    stat.statReceive(true);
                    // statReceive only starts a thread, so the cached record is dropped and the
                    // list saved right away, whatever the server later answers.
                    records.remove(model);
                    saveAll(context);
                } finally {
                    AppMethodBeat.o(28406);
                }
            }
        }, delay, TimeUnit.MILLISECONDS);
        AppMethodBeat.o(28423);

    }

    /**
     * Serializes the whole list and overwrites the stored value; the copy-on-write list lets Gson
     * iterate while other threads add or remove.
     */
    private static void saveAll(Context context) {
        AppMethodBeat.i(28424);
        String data = new Gson().toJson(records);

        SharedPreferences spf = context.getSharedPreferences(XmPushSpConstants.FILE_NAME, 0);
        SharedPreferences.Editor editor = spf.edit();

        editor.putString(XmPushSpConstants.KEY_PUSH_RECEIVE_STAT_RECORD, data);
        editor.apply();
        AppMethodBeat.o(28424);
    }

    public void makeStatSuccess() {
        AppMethodBeat.i(28425);
        if (records == null) {
            Logger.e("PushStat", "error happend");
            AppMethodBeat.o(28425);
            return;
        }

        if (records.size() <= 0) {
            AppMethodBeat.o(28425);
            return;
        }

        // Removes the entry whose bid equals this instance's model, then persists the shorter
        // list.
        records.remove(mModel);
        saveAll(mContext);
        AppMethodBeat.o(28425);
    }

    class PushReceiveStat implements Runnable {
        private boolean mIsBatch;

        public PushReceiveStat(boolean isBatch) {
            mIsBatch = isBatch;
        }

        @Override
        public void run() {
            AppMethodBeat.i(28386);
            try {
                Map<String, String> params = new ArrayMap<>();
                params.put("msgId", mMsgId);
                params.put("provider", mProvider);
                // recSrc and recTrack are sent only as a pair; if either is empty, neither is
                // included.
                if (!TextUtils.isEmpty(recSrc) && !TextUtils.isEmpty(recTrack)) {
                    params.put("recSrc", recSrc);
                    params.put("recTrack", recTrack);
                }
                // The signature covers every parameter put so far and is added afterwards, so it
                // never signs itself.
                String sign = XmPushManager.getInstance().genSignature(mContext, params);
                params.put("signature", sign);
                try {
                    JSONObject jsonObject = XmPushManager.getInstance().pushReceive(params);
                    // A response integer of 0 removes this instance's record; any other value or
                    // an exception leaves a saved record in place for a later re-post.
                    if (jsonObject.getInt("") == 0) {
                        Logger.info("PushStat", "stat success");
                        makeStatSuccess();
                    }
                    // A live report also flushes cached records; without this check each re-post
                    // would schedule further re-posts.
                    if (!mIsBatch) {
                        statLocalRecords(mContext);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                AppMethodBeat.o(28386);
            }
        }
    }

    class PushClickStat implements Runnable {

        private PushClickStat() {
        }

        @Override
        public void run() {
            AppMethodBeat.i(28351);
            try {
                Map<String, String> params = new ArrayMap<>();
                params.put("msgId", mMsgId);
                params.put("provider", mProvider);

                if (!TextUtils.isEmpty(recSrc) && !TextUtils.isEmpty(recTrack)) {
                    params.put("recSrc", recSrc);
                    params.put("recTrack", recTrack);
                }
                String sign = XmPushManager.getInstance().genSignature(mContext, params);
                params.put("signature", sign);

                try {
                    JSONObject jsonObject = XmPushManager.getInstance().pushClick(params);
                    if (jsonObject.getInt("") == 0) {
                        Logger.info("PushStat", "stat success");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } finally {
                AppMethodBeat.o(28351);
            }
        }
    }

    static {
        // The factory numbers threads from 0 through an AtomicInteger, so names stay unique when
        // threads are created concurrently.
        AppMethodBeat.i(28427);        mExecutor = Executors.newScheduledThreadPool(0, new ThreadFactory() {
            private AtomicInteger sCounter;

            {
                AppMethodBeat.i(28310);
                sCounter = new AtomicInteger(0);
                AppMethodBeat.o(28310);
            }

            @Override
            public final Thread newThread(Runnable r) {
                AppMethodBeat.i(28311);
                Thread thread = new Thread(r);
                thread.setName("push-stat-" + sCounter.getAndIncrement());
                AppMethodBeat.o(28311);
                return thread;
            }
        });
        AppMethodBeat.o(28427);
    }
}
