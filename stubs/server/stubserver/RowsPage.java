/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list in the "rows" shape the user-centre screens read (FollwersDataBean,
 * DraftDataBean, RecordWorkkDataBean): rows (the page's items), total (items over all pages),
 * pageIndex (1-based), pageSize, startRow and endRow (0-based, endRow exclusive).
 */
public class RowsPage<T> {
    final int endRow;
    final int pageIndex;
    final int pageSize;
    final List<T> rows;
    final int startRow;
    final int total;

    private RowsPage(List<T> rows, int pageIndex, int pageSize, int startRow, int total) {
        this.rows = rows;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.startRow = startRow;
        this.endRow = startRow + rows.size();
        this.total = total;
    }

    /**
     * The page of items asked for by the request's "page" (1-based; 0 or less means 1) and
     * "rows" (defaultRows when absent; at most 100).
     */
    public static <T> RowsPage<T> of(List<T> items, Request request, int defaultRows) {
        int page = Math.max(1, request.intParam("page", 1));
        int rows = request.intParam("rows", defaultRows);
        rows = rows <= 0 ? defaultRows : Math.min(rows, 100);
        int from = (int) Math.min((long) (page - 1) * rows, items.size());
        int to = Math.min(from + rows, items.size());
        return new RowsPage<>(new ArrayList<>(items.subList(from, to)), page, rows, from, items.size());
    }
}
