/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in HTTP server. Binds 127.0.0.1 only and answers under /zsb/, the app's base path.
 *
 * <pre>
 * ReplacementServer server = ReplacementServer.start(0);   // 0 = any free port
 * String base = server.baseUrl();                           // http://127.0.0.1:PORT/zsb/
 * server.stop();
 * </pre>
 *
 * From the command line: {@code java -cp <classes>:<gson jar> stubserver.ReplacementServer [port]}
 * (default port 9094), run from the project root so that stubs/server/seed.json is found,
 * or with -Dstubserver.seed=/path/to/seed.json.
 */
public final class ReplacementServer {
    public static final int DEFAULT_PORT = 9094;
    public static final String BASE_PATH = "/zsb/";

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Router router;
    private volatile boolean stopped;

    private ReplacementServer(HttpServer http, ExecutorService executor, State state, Router router) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.router = router;
    }

    /** Starts on the port (0 = a free one) with the seed file from State.findSeedFile(). */
    public static ReplacementServer start(int port) {
        return start(port, State.findSeedFile());
    }

    /** Starts on the port with the given seed file. */
    public static ReplacementServer start(int port, Path seedFile) {
        return start(port, seedFile, Clock.systemUTC());
    }

    /** Starts on the port with the given seed file and clock (the clock drives SMS code expiry). */
    public static ReplacementServer start(int port, Path seedFile, Clock clock) {
        State state = State.load(seedFile, clock);
        Router router = new Router();
        new LoginEndpoints(state).register(router);
        new HomeEndpoints(state).register(router);

        HttpServer http;
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(8, daemonThreads());
        ReplacementServer server = new ReplacementServer(http, executor, state, router);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT/zsb/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE_PATH;
    }

    /** The last SMS code made for the phone (what a user reads in the log), or null. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** Stops listening at once; calling it again does nothing. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        http.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String fullPath = exchange.getRequestURI().getPath();
            Request request = new Request(method, relativePath(fullPath),
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders());
            Reply reply = router.dispatch(request, fullPath);
            System.out.println("[http] " + method + " " + fullPath + " -> " + reply.httpStatus + " S=" + reply.status);

            byte[] body = reply.toJson().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if ("HEAD".equalsIgnoreCase(method)) {
                exchange.sendResponseHeaders(reply.httpStatus, -1);
            } else {
                exchange.sendResponseHeaders(reply.httpStatus, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } finally {
            exchange.close();
        }
    }

    /** The path below /zsb/ without leading or trailing slashes, or null for paths outside /zsb/. */
    static String relativePath(String fullPath) {
        if (fullPath == null || !fullPath.startsWith(BASE_PATH)) {
            return null;
        }
        String path = fullPath.substring(BASE_PATH.length());
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.isEmpty() ? null : path;
    }

    private static ThreadFactory daemonThreads() {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, "stubserver-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }

    public static void main(String[] args) {
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            try {
                port = Integer.parseInt(args[0].trim());
            } catch (NumberFormatException e) {
                System.err.println("usage: java stubserver.ReplacementServer [port]   (default " + DEFAULT_PORT + ")");
                System.exit(2);
            }
        }
        ReplacementServer server = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop, "stubserver-shutdown"));
        System.out.println("stubserver listening on port " + server.port() + " (" + server.baseUrl() + ")");
    }
}
