/*
 * Builds a session that owns one DAO per entity table, each on a private copy of the master's
 * config. The constructor clones each registered DaoConfig and gives the copy the requested
 * identity scope. It then builds the DAO on that copy and registers the DAO under its entity
 * class, so session-level calls can find the DAO for an entity.
 */
package com.ximalaya.android.sleeping.statistics.data.dao;

import com.ximalaya.android.sleeping.statistics.data.model.AlbumScheduleModel;
import com.ximalaya.android.sleeping.statistics.data.model.LogModel;
import com.ximalaya.android.sleeping.statistics.data.model.PlayStatisticsModel;
import com.ximalaya.android.sleeping.statistics.data.model.SyncPointModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public final class DaoSession extends AbstractDaoSession {
    /**
     * These are cloned configs, so identity scopes set here stay local to this session and do not
     * reach the master's map or other sessions.
     */
    private final DaoConfig playStatisticsSession;
    private final DaoConfig albumScheduleSession;
    private final DaoConfig logModelSession;
    private final DaoConfig syncPointModelSession;

    public final PlayStatisticsModelDao playStatisticsModelDao;
    public final AlbumScheduleModelDao albumScheduleModelDao;
    public final LogModelDao logModelDao;
    public final SyncPointModelDao syncPointModelDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        AppMethodBeat.i(1186);

        // get returns null for a DAO class the master never registered, and clone then throws
        // NullPointerException, so every DAO listed here must be registered in DaoMaster.
        playStatisticsSession = daoConfigMap.get(PlayStatisticsModelDao.class).clone();
        playStatisticsSession.initIdentityScope(type);

        albumScheduleSession = daoConfigMap.get(AlbumScheduleModelDao.class).clone();
        albumScheduleSession.initIdentityScope(type);

        logModelSession = daoConfigMap.get(LogModelDao.class).clone();
        logModelSession.initIdentityScope(type);

        syncPointModelSession = daoConfigMap.get(SyncPointModelDao.class).clone();
        syncPointModelSession.initIdentityScope(type);

        // The DAOs are built only after initIdentityScope, because each DAO takes its identity
        // scope from its config when constructed.
        playStatisticsModelDao = new PlayStatisticsModelDao(playStatisticsSession, this);
        albumScheduleModelDao = new AlbumScheduleModelDao(albumScheduleSession, this);
        logModelDao = new LogModelDao(logModelSession, this);
        syncPointModelDao = new SyncPointModelDao(syncPointModelSession, this);

        registerDao(PlayStatisticsModel.class, playStatisticsModelDao);
        registerDao(AlbumScheduleModel.class, albumScheduleModelDao);
        registerDao(LogModel.class, logModelDao);
        registerDao(SyncPointModel.class, syncPointModelDao);

        AppMethodBeat.o(1186);
    }
    
}
