/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the server answers outside /zsb/, without the envelope: stored files
 * ({@code /files/<name>}), the news / Q&A / customer-service pages ({@code /h5/...}) and the live
 * service's room login ({@code /live/mobile/login.php}); and the feedback form's POST
 * ({@code /live/oneline/recoveryQuestionNoLogin.do}).
 */
public class PublicPaths {
    private static final Pattern FILE = Pattern.compile("/files/([^/]+)");
    private static final Pattern PAGE = Pattern.compile("/h5/(news|problem|kefu)/(\\d{1,9})\\.html");

    private final State state;
    private final FileStore files;
    private final NewsEndpoints news;
    private final LiveEndpoints live;
    private final FeedbackEndpoints feedback;

    public PublicPaths(State state, FileStore files, NewsEndpoints news, LiveEndpoints live, FeedbackEndpoints feedback) {
        this.state = state;
        this.files = files;
        this.news = news;
        this.live = live;
        this.feedback = feedback;
    }

    /**
     * The answer for a GET/HEAD of a path outside /zsb/ or the POST of the feedback form, or
     * null when the path is not one of these.
     */
    public RawReply answer(Request request, String fullPath) {
        if ("POST".equalsIgnoreCase(request.method()) && FeedbackEndpoints.FEEDBACK_PATH.equals(fullPath)) {
            return feedback.recoveryQuestion(request);
        }
        if (!"GET".equalsIgnoreCase(request.method()) && !"HEAD".equalsIgnoreCase(request.method())) {
            return null;
        }
        if (LiveEndpoints.LOGIN_PATH.equals(fullPath)) {
            return live.liveLogin(request);
        }
        Matcher file = FILE.matcher(fullPath);
        if (file.matches()) {
            String name = file.group(1);
            byte[] data = files.read(name);
            return data == null ? RawReply.notFound(fullPath) : RawReply.bytes(FileStore.contentType(name), data);
        }
        Matcher page = PAGE.matcher(fullPath);
        if (page.matches()) {
            int id = Integer.parseInt(page.group(2));
            if ("kefu".equals(page.group(1))) {
                return serviceAddressPage(id, fullPath);
            }
            return news.page(page.group(1), id);
        }
        return null;
    }

    /** /h5/kefu/{id}.html: the customer-service contact of a ServiceAddress. */
    private RawReply serviceAddressPage(int id, String fullPath) {
        ServiceAddress address = state.serviceAddressById(id);
        if (address == null) {
            return RawReply.notFound(fullPath);
        }
        String text = address.remark + "\n微信：" + address.wechat;
        return RawReply.html(Html.article("在线客服", "", text));
    }
}
