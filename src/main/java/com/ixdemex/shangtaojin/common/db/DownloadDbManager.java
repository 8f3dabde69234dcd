/*
 * Lazy singleton that runs delete and query-all on download task rows through the DAO from
 * DbManager, printing any exception instead of throwing it.
 */
package com.ixdemex.shangtaojin.common.db;

import com.ixdemex.shangtaojin.common.download.DownloadManager;
import com.ixdemex.shangtaojin.common.download.DownloadTaskInfo;

import java.util.List;

public class DownloadDbManager {

    private static DownloadDbManager instance;

    private DownloadDbManager() {
    }

    public static DownloadDbManager getInstance() {
        if (instance == null) {
            // The lock object is DownloadManager's class, and the second null check stops two
            // threads that both passed the first check from making two instances.
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadDbManager();
                }
            }
        }
        return instance;
    }

    public void delete(DownloadTaskInfo downloadTaskInfo) {
        try {
            DbManager.getInstance().getDownloadTaskInfoDao().delete(downloadTaskInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<DownloadTaskInfo> queryAll() {
        try {
            return DbManager.getInstance().getDownloadTaskInfoDao().queryBuilder().list();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null means the query threw, not that the table is empty; callers must check for it, as
        // refreshList does.
        return null;
    }
}
