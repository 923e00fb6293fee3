/*
 * Wraps lookups, saves and deletes on the PriEnableTable table, keyed by the pkg column, through
 * the shared xUtils database manager; every method catches exceptions and prints the stack trace.
 */
package com.mitaren.icebox.util;

import org.xutils.db.sqlite.WhereBuilder;

/**
 * 数据库操作
 */

public class DbTool {

    /**
     * 判断包名是否在数据库名单中
     */
    public boolean isContainerBlacklist(String pkg) {
        boolean result = false;
        try {
            WhereBuilder b = WhereBuilder.b("pkg", "=", pkg);
            // Any row with that package counts, and a query error gives false, unlike isExist.
            PriEnableTable priEnableTable = XUtilsTool.getDbManager().selector(PriEnableTable.class).where(b).findFirst();
            if (priEnableTable != null) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 判断是否在数据库中（查询出错时视为存在）
     */
    public boolean isExist(PriEnableTable table) {
        boolean result = true;
        try {
            WhereBuilder b = WhereBuilder.b("pkg", "=", table.pkg);
            PriEnableTable priEnableTable = XUtilsTool.getDbManager().selector(PriEnableTable.class).where(b).findFirst();
            if (priEnableTable == null) {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void save(PriEnableTable table) {
        try {
            // Inserts or updates through saveOrUpdate; a failure is only printed.
            XUtilsTool.getDbManager().saveOrUpdate(table);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(String pkg) {
        try {
            WhereBuilder b = WhereBuilder.b("pkg", "=", pkg);
            // Deletes every row whose pkg matches.
            XUtilsTool.getDbManager().delete(PriEnableTable.class, b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
