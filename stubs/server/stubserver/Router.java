/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Maps "VERB path" (path relative to /zsb/, e.g. "login/fastLogin") to a handler.
 * An unknown path gives HTTP 404 with S=404; a known path called with another verb gives
 * HTTP 405 with S=405. ApiException ends a call with its error envelope; any other exception
 * gives HTTP 500 with S=500.
 */
public class Router {
    private final Map<String, Handler> routes = new HashMap<>();
    private final Set<String> paths = new HashSet<>();

    public Router get(String path, Handler handler) {
        return add("GET", path, handler);
    }

    public Router post(String path, Handler handler) {
        return add("POST", path, handler);
    }

    public Router delete(String path, Handler handler) {
        return add("DELETE", path, handler);
    }

    public Router add(String method, String path, Handler handler) {
        String key = method.toUpperCase() + " " + path;
        if (routes.putIfAbsent(key, handler) != null) {
            throw new IllegalStateException("route registered twice: " + key);
        }
        paths.add(path);
        return this;
    }

    /**
     * Answers one request. fullPath is the path as received (e.g. "/zsb/login/x"), used in the
     * 404 message; request.path() is the part below /zsb/ (null when outside /zsb/).
     */
    public Reply dispatch(Request request, String fullPath) {
        String path = request.path();
        if (path == null || !paths.contains(path)) {
            return Reply.error(404, "no such endpoint: " + fullPath, 404);
        }
        Handler handler = routes.get(request.method().toUpperCase() + " " + path);
        if (handler == null) {
            return Reply.error(405, "method not allowed: " + request.method() + " " + fullPath, 405);
        }
        try {
            Reply reply = handler.handle(request);
            return reply != null ? reply : Reply.ok(null);
        } catch (ApiException e) {
            return Reply.error(e.code(), e.getMessage(), e.httpStatus());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Reply.error(500, "internal error: " + e, 500);
        }
    }
}
