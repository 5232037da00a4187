/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * The stand-in HTTP server. Binds 127.0.0.1 only and answers under /zsb/, the app's base path;
 * outside it, stored files under /files/, pages under /h5/, the live service's room login and the
 * feedback form (see PublicPaths). Absolute URLs in answers use the origin the caller reached
 * (its Host header), else http://127.0.0.1:PORT.
 *
 * <pre>
 * ReplacementServer server = ReplacementServer.start(0);   // 0 = any free port
 * String base = server.baseUrl();                           // http://127.0.0.1:PORT/zsb/
 * String live = server.liveLoginUrl();                      // http://127.0.0.1:PORT/live/mobile/login.php
 * String form = server.feedbackUrl();                       // http://127.0.0.1:PORT/live/oneline/recoveryQuestionNoLogin.do
 * server.payOrder(orderNo);                                 // tests only: the payment provider's notice
 * server.reports("post", "12");                             // the stored reports of post 12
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
    /** Largest multipart body accepted (bytes). */
    public static final int MAX_UPLOAD_BYTES = 64 * 1024 * 1024;

    private static final Pattern HOST = Pattern.compile("[A-Za-z0-9.\\-]+(:\\d{1,5})?|\\[[0-9A-Fa-f:.]+\\](:\\d{1,5})?");

    private final HttpServer http;
    private final ExecutorService executor;
    private final State state;
    private final Router router;
    private final PublicPaths publicPaths;
    private final FileStore files;
    private volatile boolean stopped;

    private ReplacementServer(HttpServer http, ExecutorService executor, State state, Router router,
            PublicPaths publicPaths, FileStore files) {
        this.http = http;
        this.executor = executor;
        this.state = state;
        this.router = router;
        this.publicPaths = publicPaths;
        this.files = files;
    }

    /** Starts on the port (0 = a free one) with the seed file from State.findSeedFile(). */
    public static ReplacementServer start(int port) {
        return start(port, State.findSeedFile());
    }

    /** Starts on the port with the given seed file. */
    public static ReplacementServer start(int port, Path seedFile) {
        return start(port, seedFile, Clock.systemUTC());
    }

    /**
     * Releases a new app version for the platform type (2 = Android), as publishing a release
     * would: my/getLatestVersion answers it from now on, with its package file served as
     * app-&lt;versionCode&gt;.apk.
     */
    public void releaseVersion(int type, int versionCode, String version) {
        AppVersion release = new AppVersion();
        release.type = type;
        release.versionCode = versionCode;
        release.version = version;
        release.fileName = "app-" + versionCode + ".apk";
        files.write(release.fileName, FileStore.packageBytes(version));
        state.release(release);
    }

    /** Starts on the port with the given seed file and clock (the clock drives SMS code expiry). */
    public static ReplacementServer start(int port, Path seedFile, Clock clock) {
        State state = State.load(seedFile, clock);
        FileStore files = FileStore.createTemporary();
        // removes the files folder also when the JVM ends without stop()
        Runtime.getRuntime().addShutdownHook(new Thread(files::deleteAll, "stubserver-files-cleanup"));
        for (AppVersion version : state.appVersions()) {
            if (FileStore.isSafeName(version.fileName)) {
                files.write(version.fileName, FileStore.packageBytes(version.version));
            }
        }
        for (String name : state.seedVideoFiles()) {
            if (FileStore.isSafeName(name)) {
                files.write(name, FileStore.videoBytes(name));
            }
        }
        Router router = new Router();
        new LoginEndpoints(state).register(router);
        new HomeEndpoints(state).register(router);
        new MainEndpoints(state).register(router);
        NewsEndpoints news = new NewsEndpoints(state);
        news.register(router);
        LiveEndpoints live = new LiveEndpoints(state);
        live.register(router);
        new CommentEndpoints(state).register(router);
        new CommunityEndpoints(state, files).register(router);
        new CourseEndpoints(state).register(router);
        new QuestionEndpoints(state).register(router);
        new UserEndpoints(state, files).register(router);
        new TaskEndpoints(state).register(router);
        new CatalogEndpoints(state).register(router);
        new OrderEndpoints(state).register(router);
        PublicPaths publicPaths = new PublicPaths(state, files, news, live, new FeedbackEndpoints(state));

        HttpServer http;
        try {
            InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
            http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (IOException e) {
            files.deleteAll();
            throw new UncheckedIOException("cannot listen on 127.0.0.1:" + port, e);
        }
        ExecutorService executor = Executors.newFixedThreadPool(8, daemonThreads());
        ReplacementServer server = new ReplacementServer(http, executor, state, router, publicPaths, files);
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

    /** "http://127.0.0.1:PORT", the origin of the URLs this server builds for local callers. */
    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    /** "http://127.0.0.1:PORT/live/mobile/login.php", the live service's room login on this server. */
    public String liveLoginUrl() {
        return origin() + LiveEndpoints.LOGIN_PATH;
    }

    /**
     * "http://127.0.0.1:PORT/live/oneline/recoveryQuestionNoLogin.do", the feedback form on this
     * server (the app's setting for its feedback address points here).
     */
    public String feedbackUrl() {
        return origin() + FeedbackEndpoints.FEEDBACK_PATH;
    }

    /**
     * The payment provider's notification that an order was paid. Nothing in the server calls
     * it: payment is billing, and only test code may set a payment to paid. Marks the order paid
     * (state 1, paid time now) and gives its user access to the course (so it shows in
     * course/getUserCourse and under orderInfo/getMyOrder state 1). Returns false when there is
     * no such order or it is paid already.
     */
    public boolean payOrder(String orderNo) {
        boolean paid = state.payOrder(orderNo);
        System.out.println("[pay] order " + orderNo + (paid ? " paid" : " not paid (unknown or paid already)"));
        return paid;
    }

    /** The last SMS code made for the phone (what a user reads in the log), or null. */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /**
     * The reports users made of the post (kind "post") or comment ("comment") with this id, as a
     * moderator reads them: "reportType|commentType|content" each (commentType 1 news, 2 Q&A,
     * 3 post; 0 for posts), oldest first. Nothing in the app lists them.
     */
    public List<String> reports(String kind, String targetId) {
        List<String> lines = new ArrayList<>();
        for (Report report : state.reports()) {
            if (report.kind.equals(kind) && report.targetId.equals(targetId)) {
                lines.add(report.reportType + "|" + report.commentType + "|" + report.content);
            }
        }
        return lines;
    }

    /**
     * The fields of each feedback form stored so far (what the log shows for it), oldest first:
     * errorContent, errorIconUrl, ErrorVideoUrl, userId, Phone, state and the rest as sent.
     */
    public List<Map<String, String>> feedbackForms() {
        List<Map<String, String>> forms = new ArrayList<>();
        for (Feedback feedback : state.feedbacks()) {
            if ("feedback".equals(feedback.kind)) {
                forms.add(new LinkedHashMap<>(feedback.fields));
            }
        }
        return forms;
    }

    /** Stops listening at once; calling it again does nothing. */
    public synchronized void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        http.stop(0);
        executor.shutdownNow();
        files.deleteAll();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String fullPath = exchange.getRequestURI().getPath();
            String boundary = "POST".equalsIgnoreCase(method)
                    ? Multipart.boundary(exchange.getRequestHeaders().getFirst("Content-Type")) : null;
            List<Multipart.Part> parts = Collections.emptyList();
            String form = null;
            if (boundary == null && "POST".equalsIgnoreCase(method) && isForm(exchange.getRequestHeaders().getFirst("Content-Type"))) {
                byte[] body = readBody(exchange.getRequestBody());
                if (body == null) {
                    send(exchange, method, 413, "application/json; charset=utf-8",
                            Reply.error(413, "请求过大", 413).toJson().getBytes(StandardCharsets.UTF_8));
                    System.out.println("[http] " + method + " " + fullPath + " -> 413");
                    return;
                }
                form = new String(body, StandardCharsets.ISO_8859_1);
            }
            if (boundary != null) {
                byte[] upload = readBody(exchange.getRequestBody());
                if (upload == null) {
                    send(exchange, method, 413, "application/json; charset=utf-8",
                            Reply.error(413, "上传文件过大", 413).toJson().getBytes(StandardCharsets.UTF_8));
                    System.out.println("[http] " + method + " " + fullPath + " -> 413");
                    return;
                }
                parts = Multipart.parse(upload, boundary);
            }
            Request request = new Request(method, relativePath(fullPath), exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders(), originOf(exchange.getRequestHeaders().getFirst("Host")), parts, form);

            RawReply raw = request.path() == null ? publicPaths.answer(request, fullPath) : null;
            if (raw != null) {
                System.out.println("[http] " + method + " " + fullPath + " -> " + raw.httpStatus);
                send(exchange, method, raw.httpStatus, raw.contentType, raw.body);
                return;
            }
            Reply reply = router.dispatch(request, fullPath);
            System.out.println("[http] " + method + " " + fullPath + " -> " + reply.httpStatus + " S=" + reply.status);
            send(exchange, method, reply.httpStatus, "application/json; charset=utf-8",
                    reply.toJson().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String method, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equalsIgnoreCase(method)) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** True for an application/x-www-form-urlencoded Content-Type. */
    private static boolean isForm(String contentType) {
        return contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
    }

    /** The whole body, or null when it is larger than MAX_UPLOAD_BYTES. */
    private static byte[] readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[64 * 1024];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            if (bytes.size() + n > MAX_UPLOAD_BYTES) {
                return null;
            }
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** "http://" + the Host header when it is a plain host[:port], else the local origin. */
    private String originOf(String host) {
        if (host != null && HOST.matcher(host.trim()).matches()) {
            return "http://" + host.trim();
        }
        return origin();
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
