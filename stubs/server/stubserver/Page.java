/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a list as the app's page wrappers read it: list (the page's items), total (items
 * over all pages) and size (items on this page).
 */
public class Page<T> {
    final List<T> list;
    final int total;
    final int size;

    Page(List<T> list, int total) {
        this.list = list;
        this.total = total;
        this.size = list.size();
    }

    /** The whole list as one page. */
    public static <T> Page<T> all(List<T> items) {
        return new Page<>(new ArrayList<>(items), items.size());
    }

    /**
     * The page of items asked for by the request's "page" (1-based; 0 or less means 1) and
     * "rows" (defaultRows when absent; at most 100).
     */
    public static <T> Page<T> of(List<T> items, Request request, int defaultRows) {
        int page = Math.max(1, request.intParam("page", 1));
        int rows = request.intParam("rows", defaultRows);
        rows = rows <= 0 ? defaultRows : Math.min(rows, 100);
        int from = (int) Math.min((long) (page - 1) * rows, items.size());
        int to = Math.min(from + rows, items.size());
        return new Page<>(new ArrayList<>(items.subList(from, to)), items.size());
    }
}
