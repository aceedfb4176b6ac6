/*
 * Opens a named database through DbUtils at schema version 30, with an upgrade listener that
 * discards the PindaoInfo table.
 */
package com.eltevio.dgc.util;

import android.content.Context;

import com.eltevio.dgc.entity.PindaoInfo;
import com.ixmerel.tools.db.DbUtils;
import com.ixmerel.tools.exception.DbException;
import com.ixmerel.tools.utils.LogUtils;

public class DBManager {

    public static DbUtils createDb(final Context context, String name) {
        DbUtils db = DbUtils.create(context, name, 30, new DbUtils.DbUpgradeListener() {

            @Override
            public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                LogUtils.e("old:" + oldVersion + "new:" + newVersion);
                // Any rise in version, e.g. 29 to 30, drops the table; a failed drop is only
                // logged.
                if (oldVersion < newVersion) {
                    try {
                        db.dropTable(PindaoInfo.class);
                    } catch (DbException e) {
                        LogUtils.e(e.getMessage(), e);
                    }
                }

            }
        });
        return db;
    }
}
