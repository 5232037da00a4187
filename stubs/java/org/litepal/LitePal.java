// Stand-in for the LitePal library (org.litepal.guolindev:core, not served by any registry here):
// only the members this app calls.
package org.litepal;

import android.content.ContentValues;

import java.util.List;

/**
 * Static CRUD entry points. Conditions are SQL with {@code ?} placeholders followed by their
 * arguments, e.g. {@code where("videoId = ? and userPhone = ?", "12", "138...")}. Column names are
 * the model's field names (case does not matter).
 */
public final class LitePal {

    private LitePal() {
    }

    /** Starts a query that loads only the given columns. */
    public static FluentQuery select(String... columns) {
        return new FluentQuery().select(columns);
    }

    /** Starts a query with the given condition and arguments. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    /** All rows of the model's table. */
    public static <T> List<T> findAll(Class<T> modelClass) {
        return LitePalDb.find(modelClass, null, null, null, null);
    }

    /** Updates the row with the given id; returns the number of rows changed. */
    public static int update(Class<?> modelClass, ContentValues values, long id) {
        return LitePalDb.update(modelClass, values, new String[] {"id = ?", String.valueOf(id)});
    }

    /** Updates every row matching the conditions (all rows if none are given). */
    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return LitePalDb.update(modelClass, values, conditions);
    }

    /** Deletes the row with the given id; returns the number of rows deleted. */
    public static int delete(Class<?> modelClass, long id) {
        return LitePalDb.delete(modelClass, new String[] {"id = ?", String.valueOf(id)});
    }

    /** Deletes every row matching the conditions (all rows if none are given). */
    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return LitePalDb.delete(modelClass, conditions);
    }
}
