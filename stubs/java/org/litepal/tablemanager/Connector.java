// Stand-in for the LitePal library (org.litepal.guolindev:core, not served by any registry here):
// only the members this app calls.
package org.litepal.tablemanager;

import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePalDb;

public final class Connector {

    private Connector() {
    }

    /**
     * Opens (and on first use creates) the database described by assets/litepal.xml, with a
     * table for every mapped class.
     */
    public static SQLiteDatabase getDatabase() {
        return LitePalDb.database();
    }
}
