// Stand-in for the LitePal library (org.litepal.guolindev:core, not served by any registry here):
// only the members this app calls.
package org.litepal;

import java.util.List;

/** A query being built by chained calls and run by {@link #find(Class)}. */
public class FluentQuery {

    private String[] columns;
    private String[] conditions;
    private String orderBy;
    private String limit;

    FluentQuery() {
    }

    /** Loads only these columns; fields of other columns keep their default values. */
    public FluentQuery select(String... columns) {
        this.columns = columns;
        return this;
    }

    /** SQL condition with {@code ?} placeholders, followed by the arguments. */
    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    /** SQL ORDER BY text, e.g. {@code "recordTime desc"}. */
    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    /** Runs the query; the result is an ArrayList, empty when nothing matches. */
    public <T> List<T> find(Class<T> modelClass) {
        return LitePalDb.find(modelClass, columns, conditions, orderBy, limit);
    }
}
