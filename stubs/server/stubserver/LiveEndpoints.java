/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * live/*: the province's live classes with the caller's access (isExchange: exchanged or
 * reserved; isBuy: enrolled in the course the live belongs to), exchanging a live for credits,
 * the replay list and its subject filter. Also the live service's room login
 * ({@code /live/mobile/login.php}, outside /zsb/ and without the envelope).
 */
public class LiveEndpoints {
    /** Path of the live service's room login on this server. */
    public static final String LOGIN_PATH = "/live/mobile/login.php";

    private final State state;

    public LiveEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("live/getLiveList", this::getLiveList);
        router.post("live/exchangeLive", this::exchangeLive);
        router.get("live/getSubjectIdList", this::getSubjectIdList);
        router.get("live/getPastLiveList", this::getPastLiveList);
    }

    /** A live as the app reads it (its LiveList model); videoUrl is the cover picture. */
    static class LiveView {
        final int id;
        final String title;
        final String bTime;
        final String eTime;
        final int exchangeNum;
        final String teacherName;
        final String teacherPic;
        final String videoUrl;
        final int state;
        final int xkwMoney;
        final int isExchange;
        final int isBuy;
        final int isOrder;
        final String roomId;
        final int provinceId;
        final int subCourseId;
        final int kcId;

        LiveView(State state, Request request, Live live, User viewer) {
            this.id = live.id;
            this.title = live.title;
            this.bTime = live.bTime;
            this.eTime = live.eTime;
            this.exchangeNum = state.exchangeNum(live);
            this.teacherName = live.teacherName;
            this.teacherPic = request.absoluteUrl(live.teacherPic);
            this.videoUrl = request.absoluteUrl(live.coverUrl);
            this.state = live.state;
            this.xkwMoney = live.xkwMoney;
            this.isExchange = viewer != null && state.hasExchanged(viewer.id, live.id) ? 1 : 0;
            this.isBuy = hasCourse(state, viewer, live) ? 1 : 0;
            this.isOrder = this.isExchange;
            this.roomId = live.roomId;
            this.provinceId = live.provinceId;
            this.subCourseId = live.subCourseId;
            this.kcId = live.kcId;
        }
    }

    /**
     * A replay as the app reads it (its LiveStreams model): state 4 = free to watch, 3 = needs
     * isBuy or isExchang; videoUrl is the replay video, thumbUrl the cover.
     */
    static class ReplayView {
        final int chapterId;
        final int creditPrice;
        final String duration;
        final int id;
        final int lastTime;
        final int schedule;
        final int state;
        final int subCourseId;
        final String thumbUrl;
        final int validDay;
        final String videoTitle;
        final String videoUrl;
        final int isBuy;
        final int isExchang;
        final int kcId;
        final String teacherName;

        ReplayView(State state, Request request, Live live, User viewer) {
            this.chapterId = 0;
            this.creditPrice = live.xkwMoney;
            this.duration = live.duration;
            this.id = live.id;
            this.lastTime = 0;
            this.schedule = 0;
            this.state = live.xkwMoney == 0 ? 4 : 3;
            this.subCourseId = live.subCourseId;
            this.thumbUrl = request.absoluteUrl(live.coverUrl);
            this.validDay = 0;
            this.videoTitle = live.title;
            this.videoUrl = request.absoluteUrl(live.replayUrl);
            this.isBuy = hasCourse(state, viewer, live) ? 1 : 0;
            this.isExchang = viewer != null && state.hasExchanged(viewer.id, live.id) ? 1 : 0;
            this.kcId = live.kcId;
            this.teacherName = live.teacherName;
        }
    }

    /** True when the viewer has running access to the course the live belongs to. */
    static boolean hasCourse(State state, User viewer, Live live) {
        return viewer != null && live.kcId != 0 && state.isActive(state.enrollment(viewer.id, live.kcId));
    }

    /** GET live/getLiveList?page=&provinceId=&rows=: {list, total, size} of the province's lives. */
    Reply getLiveList(Request request) {
        User viewer = state.userForToken(request.token());
        synchronized (state) {
            List<LiveView> views = new ArrayList<>();
            for (Live live : state.lives(request.intParam("provinceId", 0))) {
                views.add(new LiveView(state, request, live, viewer));
            }
            return Reply.ok(Page.of(views, request, 10));
        }
    }

    /**
     * POST live/exchangeLive?id=&xkwMoney=: exchanges (or, when free, reserves) the live for the
     * logged-in user. The price is the live's own xkwMoney, or 0 when the user has the course the
     * live belongs to; the xkwMoney the app sends is not trusted. Too few credits: S=5008.
     * Exchanging again charges nothing.
     */
    Reply exchangeLive(Request request) {
        User user = state.requireUser(request);
        Live live = state.live(request.requireInt("id"));
        if (live == null) {
            return Reply.error(4040, "直播不存在");
        }
        synchronized (state) {
            int price = hasCourse(state, user, live) ? 0 : live.xkwMoney;
            int charged = state.exchangeLive(user, live, price);
            return Reply.ok(charged > 0 ? "兑换成功，扣除" + charged + "学分" : (live.xkwMoney > 0 ? "兑换成功" : "预约成功"), null);
        }
    }

    /** GET live/getSubjectIdList?provinceId=: {list} of the province's subjects for the replay filter. */
    Reply getSubjectIdList(Request request) {
        Province province = state.province(request.intParam("provinceId", 0));
        List<TypeView> views = new ArrayList<>();
        if (province != null) {
            int order = 0;
            for (Subject subject : province.subjects) {
                int id;
                try {
                    id = Integer.parseInt(subject.id);
                } catch (NumberFormatException e) {
                    continue;
                }
                views.add(new TypeView(subject.name, id, id, "", order++));
            }
        }
        return Reply.ok(Page.all(views));
    }

    /**
     * GET live/getPastLiveList?provinceId=[&subCourseId=]: {list} of the province's ended lives
     * that have a replay, optionally of one subject.
     */
    Reply getPastLiveList(Request request) {
        User viewer = state.userForToken(request.token());
        int subCourseId = request.intParam("subCourseId", 0);
        synchronized (state) {
            List<ReplayView> views = new ArrayList<>();
            for (Live live : state.lives(request.intParam("provinceId", 0))) {
                if ((live.state == 3 || live.state == 4) && !live.replayUrl.isEmpty()
                        && (subCourseId == 0 || live.subCourseId == subCourseId)) {
                    views.add(new ReplayView(state, request, live, viewer));
                }
            }
            return Reply.ok(Page.all(views));
        }
    }

    /**
     * GET /live/mobile/login.php?id=<roomId>&password=&nickname=&mode=: the live service's room
     * login. A known room gives {"code":0,"msg":"ok","data":{"access_token":...}} with a new token
     * each call; an unknown or missing room a non-zero code and a message. The password is not
     * checked (the app sends a fixed placeholder).
     */
    RawReply liveLogin(Request request) {
        Map<String, Object> answer = new LinkedHashMap<>();
        String roomId = request.param("id", "");
        Live live = roomId.isEmpty() ? null : state.liveByRoomId(roomId);
        if (roomId.isEmpty()) {
            answer.put("code", 10001);
            answer.put("msg", "缺少房间号");
            answer.put("data", null);
        } else if (live == null) {
            answer.put("code", 10002);
            answer.put("msg", "房间不存在");
            answer.put("data", null);
        } else {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("access_token", state.issueLiveToken(roomId));
            data.put("roomId", roomId);
            data.put("nickname", request.param("nickname", ""));
            data.put("title", live.title);
            answer.put("code", 0);
            answer.put("msg", "ok");
            answer.put("data", data);
        }
        return RawReply.json(answer);
    }
}
