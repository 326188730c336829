/*
 * A lazily created singleton that registers one player status listener for both normal and mix
 * playback. It also starts a HandlerThread named statistics_log, whose HistoryEventHandler
 * processes the integer-coded messages that callers post through sendMessage. The query method
 * does not go through the thread: it runs on the caller's thread against the handler's
 * dataManager. The constructor posts message 6 as soon as the handler exists.
 */
package com.ximalaya.android.sleeping.statistics;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

import com.ximalaya.android.sleeping.statistics.data.dao.SyncPointModelDao;
import com.ximalaya.android.sleeping.statistics.listener.PlayerStatusListener;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class StatisticsManager {
    private Context context;
    private PlayerStatusListener playerListener;

    private HistoryEventHandler workHandler;
    private HandlerThread workThread;

    /**
     * It is volatile so that the double-checked locking in getInstance publishes a fully
     * constructed instance.
     */
    private volatile static StatisticsManager instance;

    public static StatisticsManager getInstance() {
        AppMethodBeat.i(815);
        if (instance == null) {
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        StatisticsManager statisticsManager = instance;
        AppMethodBeat.o(815);
        return statisticsManager;
    }

    private StatisticsManager() {
        AppMethodBeat.i(816);
        context = OpenPlatform.getApplication();
        playerListener = new PlayerStatusListener();
        XmPlayerManager.getInstance(context).addPlayerStatusListener(playerListener);
        XmPlayerManager.getInstance(context).addMixPlayerStatusListener(playerListener);
        workThread = new HandlerThread("statistics_log");
        workThread.start();
        // The handler must exist before the message 6 post below, because sendMessage drops
        // messages while workHandler is null or the thread is not alive.
        workHandler = new HistoryEventHandler(workThread.getLooper());

        sendMessage(6, null);
        AppMethodBeat.o(816);
    }


    public final void sendMessage(int what, Object data) {
        AppMethodBeat.i(817);
        // Messages are dropped silently, not queued, when the worker is missing or has stopped.
        if (null == workHandler || workThread == null || !workThread.isAlive()) {
            AppMethodBeat.o(817);
            return;
        }
        Message message = Message.obtain(workHandler, what, data);
        // A delay of 0 queues the message behind any messages already pending on the worker
        // thread.
        workHandler.sendMessageDelayed(message, 0);
        AppMethodBeat.o(817);
    }

    /**
     * The caller picks T. An unknown tag, or tag 17 with no matching rows, returns null, and a
     * mismatched T fails with ClassCastException where the caller assigns the result.
     */
    public final <T> T query(int tag) {
        AppMethodBeat.i(818);
        T result = null;
        switch (tag) {
            // 查询全部日志
            case 9:
                Object data = workHandler.dataManager.getLogsToUpload();
                result = (T) data;
                break;
            // 查询当前用户最近的同步点
            case 17:
                QueryBuilder qb = QueryBuilder.internalCreate(workHandler.dataManager.syncPointModelDao);
                qb.where(SyncPointModelDao.Properties.UserId.eq(AccountManager.getUserId()), new WhereCondition[0]);
                qb.where(SyncPointModelDao.Properties.Type.eq(1), new WhereCondition[0]);
                // Sorting by SyncTime in descending order makes the first row the newest type 1
                // sync point for the current user.
                qb.orderDesc(new Property[]{SyncPointModelDao.Properties.SyncTime});
                List l = qb.build().list();
                if(l != null && !l.isEmpty()) {
                    result = (T) l.get(0);
                }
                break;
        }
        AppMethodBeat.o(818);
        return result;
    }
}
