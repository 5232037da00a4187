/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The feedback form of the user centre. The app posts it (application/x-www-form-urlencoded) to
 * an absolute address outside the API, which a setting points at this server:
 * {@code POST <origin>/live/oneline/recoveryQuestionNoLogin.do}. It is answered without the
 * envelope's routing but with an envelope-shaped JSON body; the app takes any HTTP answer as
 * success.
 */
public class FeedbackEndpoints {
    /** Path of the feedback form on this server. */
    public static final String FEEDBACK_PATH = "/live/oneline/recoveryQuestionNoLogin.do";
    /** Longest feedback text. */
    static final int MAX_CONTENT_LENGTH = 1000;

    private final State state;

    public FeedbackEndpoints(State state) {
        this.state = state;
    }

    /** The request's parameters without the signing keys (timestamp, sign) that every call carries. */
    static Map<String, String> businessFields(Request request) {
        Map<String, String> fields = new LinkedHashMap<>(request.params());
        fields.remove("timestamp");
        fields.remove("sign");
        return fields;
    }

    private static Map<String, Object> envelope(int status, String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("S", status);
        answer.put("msg", msg);
        answer.put("V", null);
        return answer;
    }

    /**
     * POST /live/oneline/recoveryQuestionNoLogin.do with the form fields errorType, errorContent,
     * errorIconUrl (picture URLs, comma list), ErrorVideoUrl, userId, Phone, nickName, state (the
     * kind of problem picked), operatingSystem, operatingModel, portType, versionNumber, source,
     * sourceType: stores the feedback. The user is the session's (token header) if any, else the
     * form's userId. An empty text without attachments or a text over 1000 characters answers
     * {"S":4004,...}; a stored one {"S":200,"msg":"提交成功","V":null}.
     */
    RawReply recoveryQuestion(Request request) {
        String content = request.param("errorContent", "");
        String pictures = request.param("errorIconUrl", "");
        String video = request.param("ErrorVideoUrl", "");
        if (content.isEmpty() && pictures.isEmpty() && video.isEmpty()) {
            return RawReply.json(envelope(4004, "请填写反馈内容"));
        }
        if (content.length() > MAX_CONTENT_LENGTH) {
            return RawReply.json(envelope(4004, "反馈内容不能超过" + MAX_CONTENT_LENGTH + "字"));
        }
        User user = state.userForToken(request.token());
        int userId = user != null ? user.id : request.intParam("userId", -1);
        Feedback feedback = state.addFeedback("feedback", userId, content, businessFields(request));
        System.out.println("[feedback] #" + feedback.id + " from user " + userId + ": " + content);
        return RawReply.json(envelope(200, "提交成功"));
    }
}
