// Stand-in for the LitePal library (org.litepal.guolindev:core, not served by any registry here):
// only the members this app calls.
package org.litepal.crud;

import org.litepal.LitePalDb;

/**
 * Base class of the stored models. The fields of the subclasses are the table columns; a field
 * named {@code id} is the primary key.
 */
public class LitePalSupport {

    /**
     * Inserts this object. With id 0 the database assigns a new id, which is written back to the
     * object's id field; with a non-zero id that row is written (replaced if it exists).
     *
     * @return false if the database refused the row
     */
    public boolean save() {
        return LitePalDb.save(this);
    }
}
