/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.regex.Pattern;

/**
 * login/*: SMS code login (the code is printed to stdout instead of being sent), the one-key
 * login (no carrier service here, so always refused with 5002) and the session check.
 */
public class LoginEndpoints {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private final State state;

    public LoginEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.post("login/sendAppCheckCodeNoLogin", this::sendAppCheckCodeNoLogin);
        router.post("login/appCheckCodeNoLogin", this::appCheckCodeNoLogin);
        router.post("login/fastLogin", this::fastLogin);
        router.get("login/refreshLogin", this::refreshLogin);
    }

    /** V of a successful login; the app reads it as LoginSuccessDataBean. */
    static class LoginResult {
        final String token;
        final String phone;
        final int credits;
        final int id;

        LoginResult(String token, String phone, int credits, int id) {
            this.token = token;
            this.phone = phone;
            this.credits = credits;
            this.id = id;
        }
    }

    /** POST login/sendAppCheckCodeNoLogin?phone= */
    Reply sendAppCheckCodeNoLogin(Request request) {
        String phone = request.param("phone", "");
        if (!PHONE.matcher(phone).matches()) {
            return Reply.error(4001, "手机号格式不正确");
        }
        String code = state.issueSmsCode(phone);
        System.out.println("[sms] " + phone + " -> " + code);
        return Reply.ok("验证码已发送", null);
    }

    /**
     * POST login/appCheckCodeNoLogin?phone=&checkSms=&registrationId=&terminalNo=&terminalTypeId=&loginSourceId=
     * (a login completes the user's daily login task).
     */
    Reply appCheckCodeNoLogin(Request request) {
        String phone = request.param("phone", "");
        String checkSms = request.param("checkSms", "");
        if (checkSms.isEmpty()) {
            return Reply.error(4002, "请输入验证码");
        }
        if (!state.useSmsCode(phone, checkSms)) {
            return Reply.error(4003, "验证码错误");
        }
        User user = state.findOrRegister(phone);
        Session session = state.createSession(user, request.param("registrationId"));
        state.completeTask(user, Task.DAILY_LOGIN);
        return Reply.ok(new LoginResult(session.token, user.phone, user.credits, user.id));
    }

    /** POST login/fastLogin?token=&appId=...: no one-key login service exists here. */
    Reply fastLogin(Request request) {
        return Reply.error(5002, "一键登录不可用，请使用验证码登录");
    }

    /** GET login/refreshLogin with the session token in the "token" header (completes the daily login task). */
    Reply refreshLogin(Request request) {
        state.completeTask(state.requireUser(request), Task.DAILY_LOGIN);
        return Reply.ok("ok", null);
    }
}
