package com.ximalaya.android.sleeping.statistics.data.dao;

import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.android.sleeping.statistics.data.model.PlayStatisticsModel;
import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

import org.b.a.c_2;

public final class DaoSession extends c_2 {
    private final org.b.a.c.a_2 playStatisticsSession;
    private final org.b.a.c.a_2 albumScheduleSession;
    private final org.b.a.c.a_2 logModelSession;
    private final org.b.a.c.a_2 syncPointModelSession;

    public final PlayStatisticsModelDao playStatisticsDao;
    public final AlbumScheduleModelDao albumScheduleDao;
    public final LogModelDao logModelDao;
    public final SyncPointModelDao syncPointModelDao;

    public DaoSession(org.b.a.a.a_2 db, org.b.a.b.d type,
                      Map<Class<? extends org.b.a.a_2<?, ?>>, org.b.a.c.a_2> daoConfigMap) {
        super(db);
        AppMethodBeat.i(1186);

        // get returns null for a class not registered in DaoMaster's constructor, and the chained
        // call then throws NullPointerException.
        playStatisticsSession = daoConfigMap.get(PlayStatisticsModelDao.class).a();
        playStatisticsSession.a(type);

        albumScheduleSession = daoConfigMap.get(AlbumScheduleModelDao.class).a();
        albumScheduleSession.a(type);

        logModelSession = daoConfigMap.get(LogModelDao.class).a();
        logModelSession.a(type);

        syncPointModelSession = daoConfigMap.get(SyncPointModelDao.class).a();
        syncPointModelSession.a(type);

        // The DAOs are built after all four configs exist. They receive this session before its
        // constructor has finished.
        playStatisticsDao = new PlayStatisticsModelDao(playStatisticsSession, this);
        albumScheduleDao = new AlbumScheduleModelDao(albumScheduleSession, this);
        logModelDao = new LogModelDao(logModelSession, this);
        syncPointModelDao = new SyncPointModelDao(syncPointModelSession, this);

        // Pairs each model class with the DAO built for it above.
        a(PlayStatisticsModel.class, playStatisticsDao);
        a(AlbumScheduleModel.class, albumScheduleDao);
        a(LogModel.class, logModelDao);
        a(SyncPointModel.class, syncPointModelDao);

        AppMethodBeat.o(1186);
    }
    
}
