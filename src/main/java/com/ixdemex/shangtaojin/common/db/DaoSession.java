/*
 * Holds the greenDAO session for download task records: it builds the one DAO from a copy of its
 * configuration and registers it for the entity class.
 */
package com.ixdemex.shangtaojin.common.db;

import com.ixdemex.shangtaojin.common.download.DownloadTaskInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;

    private final DownloadTaskInfoDao downloadTaskInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The configuration is cloned so the identity scope made for this session stays out of the
        // shared map entry; the map must hold an entry for this DAO or get returns null.
        daoConfig = daoConfigMap.get(DownloadTaskInfoDao.class).clone();
        daoConfig.initIdentityScope(type);

        downloadTaskInfoDao = new DownloadTaskInfoDao(daoConfig, this);

        // Registering lets the base session's generic calls find this DAO by entity class.
        registerDao(DownloadTaskInfo.class, downloadTaskInfoDao);
    }

    public DownloadTaskInfoDao getDownloadTaskInfoDao() {
        return downloadTaskInfoDao;
    }
}
