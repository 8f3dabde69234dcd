/*
 * Lazily created singleton that opens the "stj-db" greenDAO database once through init and hands
 * out the download task DAO from the resulting session.
 */
package com.ixdemex.shangtaojin.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbManager {

    private static DbManager instance;

    private DaoSession daoSession;

    private DbManager() {

    }

    public static DbManager getInstance() {

        if (instance == null) {

            instance = new DbManager();
        }

        return instance;
    }

    /**
     * Must run before getDownloadTaskInfoDao; if opening fails, the exception is only printed and
     * daoSession stays null.
     */
    public void init(Context context) {

        try {

            DownloadDaoMaster.DbOpenHelper helper = new DownloadDaoMaster.DbOpenHelper(context, "stj-db", null);
            SQLiteDatabase db = helper.getWritableDatabase();
            DownloadDaoMaster downloadDaoMaster = new DownloadDaoMaster(db);
            daoSession = downloadDaoMaster.createDaoSession();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public DownloadTaskInfoDao getDownloadTaskInfoDao() {

        try {

            // With no session this throws NullPointerException, which is caught so callers receive
            // null instead.
            return daoSession.getDownloadTaskInfoDao();
        } catch (Exception e) {

            e.printStackTrace();

            return null;
        }
    }
}
