package com.mitaren.icebox.util;

import android.app.Application;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class XUtilsTool {

    /**
     * The name and version select the database file, so changing either opens a different or
     * upgraded database.
     */
    private static final DbManager.DaoConfig DAO_CONFIG = new DbManager.DaoConfig()
            .setDbName("icebox.db")
            .setDbVersion(1);

    public static void initXUtils(Application app) {
        // Must run before getDbManager or x.app() is used.
        x.Ext.init(app);
    }

    /**
     * xUtils keeps one manager per config, so every caller gets the same database.
     */
    public static DbManager getDbManager() throws DbException {
        return x.getDb(DAO_CONFIG);
    }
}
