/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * course/*: the course shop list with the caller's access, the caller's own courses with study
 * progress, study-time statistics, and the upload of video watch records that feeds both.
 */
public class CourseEndpoints {
    /** Most seconds one upload may add for one video (a day). */
    static final int MAX_WATCH_SECONDS = 24 * 60 * 60;

    private final State state;

    public CourseEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("course/getCourseList", this::getCourseList);
        router.post("course/getUserCourse", this::getUserCourse);
        router.get("course/getStatistics", this::getStatistics);
        router.post("course/saveUserVideoWatchRecords", this::saveUserVideoWatchRecords);
    }

    /**
     * A course as the app reads it (its SelectCourseNew): picUrl and bigPicUrl relative (the app
     * adds its image host), jointPic and jointBigPic absolute; state is the viewer's access
     * (0 none, 1 running, 2 ended) and endTime its end; number counts exchanges, buyNumber
     * purchases.
     */
    static class CourseView {
        final String bigPicUrl;
        final int buyNumber;
        final String config;
        final String courseDuration;
        final List<ServiceView> courseService;
        final int creditPrice;
        final String description;
        final String endTime;
        final int id;
        final String jointBigPic;
        final String jointPic;
        final String kcName;
        final int orderIndex;
        final String picUrl;
        final int price;
        final String scoreCustom;
        final int state;
        final String teacher;
        final int validDay;
        final int exchangeItem;
        final int number;

        CourseView(State state, Request request, Course course, User viewer) {
            Enrollment enrollment = viewer == null ? null : state.enrollment(viewer.id, course.id);
            this.bigPicUrl = course.bigPicUrl;
            this.buyNumber = course.buyNumber + state.enrollmentCount(course.id, "buy");
            this.config = course.config;
            this.courseDuration = course.courseDuration;
            this.courseService = new ArrayList<>();
            for (Course.Service service : course.courseService) {
                this.courseService.add(new ServiceView(service));
            }
            this.creditPrice = course.creditPrice;
            this.description = course.description;
            this.endTime = enrollment == null ? "" : enrollment.endTime;
            this.id = course.id;
            this.jointBigPic = request.absoluteUrl(course.jointBigPic);
            this.jointPic = request.absoluteUrl(course.jointPic);
            this.kcName = course.kcName;
            this.orderIndex = course.orderIndex;
            this.picUrl = course.picUrl;
            this.price = course.price;
            this.scoreCustom = course.scoreCustom;
            this.state = enrollment == null ? 0 : (state.isActive(enrollment) ? 1 : 2);
            this.teacher = course.teacher;
            this.validDay = course.validDay;
            this.exchangeItem = course.creditPrice > 0 ? 1 : 0;
            this.number = state.enrollmentCount(course.id, "exchange");
        }
    }

    /** The app's CourseSeviceBean. */
    static class ServiceView {
        final int courseServiceId;
        final String name;

        ServiceView(Course.Service service) {
            this.courseServiceId = service.courseServiceId;
            this.name = service.name;
        }
    }

    /**
     * One of the caller's courses as the app reads it (its MyCourseDataBean): id/courseId/itemsId
     * are the course id; state 1 running, 2 ending within RENEW_DAYS days or ended (the app then
     * offers renewal and reminds of days left); residueDay whole days left (0 once ended);
     * schedule the percent of the course's video time reached; isFinal 1 on the course holding the
     * video watched last, with theName its title and subCourseIdOfFinalVideo its subject;
     * type 1 normal, 2 invite course; courses is always empty.
     */
    static class MyCourseView {
        /** Days before the end from which a course counts as due for renewal. */
        static final int RENEW_DAYS = 5;
        final String beginTime;
        final String config;
        final int courseId;
        final List<Object> courses;
        final int creditPrice;
        final String description;
        final String endTime;
        final boolean exchangeState;
        final int itemsId;
        final String itemsName;
        final int keshi;
        final String picUrl;
        final String jointPic;
        final int provinceId;
        final int totalVideoTime;
        final int validDay;
        final int watchedTime;
        final int id;
        final int orderIndex;
        final int schedule;
        final String kcName;
        final int state;
        final int residueDay;
        final int isFinal;
        final String theName;
        final int type;
        final int subCourseIdOfFinalVideo;

        MyCourseView(State state, Request request, Course course, Enrollment enrollment, User user, VideoProgress last) {
            int total = 0;
            int reached = 0;
            for (Course.Video video : course.videos) {
                total += video.duration;
                VideoProgress p = state.progress(user.id, video.id);
                if (p != null) {
                    reached += Math.min(p.lastTime, video.duration);
                }
            }
            Course.Video lastVideo = last == null ? null : state.video(last.videoId);
            boolean isLast = lastVideo != null && state.courseOfVideo(lastVideo.id) == course;
            this.beginTime = enrollment.beginTime;
            this.config = course.config;
            this.courseId = course.id;
            this.courses = new ArrayList<>();
            this.creditPrice = course.creditPrice;
            this.description = course.description;
            this.endTime = enrollment.endTime;
            this.exchangeState = "exchange".equals(enrollment.source);
            this.itemsId = course.id;
            this.itemsName = course.kcName;
            this.keshi = course.videos.size();
            this.picUrl = course.picUrl;
            this.jointPic = request.absoluteUrl(course.jointPic);
            this.provinceId = course.provinceId;
            this.totalVideoTime = total;
            this.validDay = course.validDay;
            this.watchedTime = reached;
            this.id = course.id;
            this.orderIndex = course.orderIndex;
            this.schedule = total == 0 ? 0 : Math.min(100, reached * 100 / total);
            this.kcName = course.kcName;
            this.state = state.isActive(enrollment) && state.daysLeft(enrollment) > RENEW_DAYS ? 1 : 2;
            this.residueDay = state.daysLeft(enrollment);
            this.isFinal = isLast ? 1 : 0;
            this.theName = isLast ? lastVideo.title : "";
            this.type = course.kind;
            this.subCourseIdOfFinalVideo = isLast ? lastVideo.subCourseId : 0;
        }
    }

    /** The app's StatisticsBean: study time today and in total ("1.5h"), days in a row ("3day"). */
    static class StatisticsView {
        final String today;
        final String continuity;
        final String total;

        StatisticsView(String today, String continuity, String total) {
            this.today = today;
            this.continuity = continuity;
            this.total = total;
        }
    }

    /**
     * GET course/getCourseList?provinceId=[&kcId=][&kcName=]: the province's courses (kcName keeps
     * names containing it; the search is counted for community/selectHot), or just the course kcId
     * (in any province).
     */
    Reply getCourseList(Request request) {
        User viewer = state.userForToken(request.token());
        int kcId = request.intParam("kcId", 0);
        String name = request.param("kcName", "");
        state.recordSearch(request.intParam("provinceId", 0), name);
        synchronized (state) {
            List<Course> courses = new ArrayList<>();
            if (kcId > 0) {
                Course course = state.course(kcId);
                if (course != null) {
                    courses.add(course);
                }
            } else {
                for (Course course : state.courses(request.intParam("provinceId", 0))) {
                    if (name.isEmpty() || course.kcName.contains(name)) {
                        courses.add(course);
                    }
                }
            }
            List<CourseView> views = new ArrayList<>();
            for (Course course : courses) {
                views.add(new CourseView(state, request, course, viewer));
            }
            return Reply.ok(views);
        }
    }

    /**
     * POST course/getUserCourse: the logged-in user's courses, latest access first; isFinal marks
     * the one among them whose video was watched last.
     */
    Reply getUserCourse(Request request) {
        User user = state.requireUser(request);
        synchronized (state) {
            List<Enrollment> enrollments = state.enrollmentsOf(user.id);
            Set<Integer> courseIds = new HashSet<>();
            for (Enrollment enrollment : enrollments) {
                courseIds.add(enrollment.courseId);
            }
            VideoProgress last = state.lastWatched(user.id, courseIds);
            List<MyCourseView> views = new ArrayList<>();
            for (Enrollment enrollment : enrollments) {
                views.add(new MyCourseView(state, request, state.course(enrollment.courseId), enrollment, user, last));
            }
            return Reply.ok(views);
        }
    }

    /**
     * GET course/getStatistics: the logged-in user's study time today and in total, and the days
     * in a row with study time up to today (or up to yesterday while today has none yet).
     */
    Reply getStatistics(Request request) {
        User user = state.requireUser(request);
        Map<LocalDate, Integer> days = state.dailySeconds(user.id);
        LocalDate today = state.today();
        int total = 0;
        for (int seconds : days.values()) {
            total += seconds;
        }
        int todaySeconds = days.getOrDefault(today, 0);
        LocalDate day = todaySeconds > 0 ? today : today.minusDays(1);
        int streak = 0;
        while (days.getOrDefault(day, 0) > 0) {
            streak++;
            day = day.minusDays(1);
        }
        return Reply.ok(new StatisticsView(hours(todaySeconds), streak + "day", hours(total)));
    }

    /** 0 -> "0h", 5400 -> "1.5h", 7200 -> "2h" (one decimal, rounded). */
    static String hours(int seconds) {
        double hours = Math.round(seconds / 360.0) / 10.0;
        return hours == Math.floor(hours) ? ((long) hours) + "h" : String.format(Locale.ROOT, "%.1fh", hours);
    }

    /**
     * POST course/saveUserVideoWatchRecords?record=: record is JSON
     * [[{videoid, watchTime, lastTime, intervalTime}, ...], ...], one inner list per playing
     * session whose snapshots carry the session's running watchTime (seconds) and the position
     * lastTime (seconds). Per session and video the largest watchTime is added to the study time
     * and the last snapshot's lastTime becomes the position. A guest gets S=5001 (the app keeps
     * the records); a record that cannot be read or names no known video gets S=6007 (the app
     * drops it). A stored record completes the user's daily watching task.
     */
    Reply saveUserVideoWatchRecords(Request request) {
        User user = state.requireUser(request);
        JsonElement root;
        try {
            root = JsonParser.parseString(request.param("record", ""));
        } catch (JsonParseException e) {
            return Reply.error(6007, "播放记录格式错误");
        }
        if (!root.isJsonArray()) {
            return Reply.error(6007, "播放记录格式错误");
        }
        int stored = 0;
        try {
            for (JsonElement sessionElement : root.getAsJsonArray()) {
                JsonArray session = sessionElement.isJsonArray() ? sessionElement.getAsJsonArray() : new JsonArray();
                // videoid -> {largest watchTime, last lastTime}
                Map<Integer, int[]> perVideo = new LinkedHashMap<>();
                for (JsonElement snapshotElement : session) {
                    if (!snapshotElement.isJsonObject()) {
                        continue;
                    }
                    JsonObject snapshot = snapshotElement.getAsJsonObject();
                    int videoId = intField(snapshot, "videoid");
                    if (state.video(videoId) == null) {
                        continue;
                    }
                    int[] values = perVideo.computeIfAbsent(videoId, k -> new int[2]);
                    values[0] = Math.max(values[0], Math.min(MAX_WATCH_SECONDS, Math.max(0, intField(snapshot, "watchTime"))));
                    values[1] = Math.max(0, intField(snapshot, "lastTime"));
                }
                for (Map.Entry<Integer, int[]> entry : perVideo.entrySet()) {
                    Course.Video video = state.video(entry.getKey());
                    int position = Math.min(entry.getValue()[1], video.duration);
                    state.recordWatch(user.id, video.id, position, entry.getValue()[0]);
                    stored++;
                }
            }
        } catch (IllegalStateException | NumberFormatException | UnsupportedOperationException e) {
            return Reply.error(6007, "播放记录格式错误");
        }
        if (stored == 0) {
            return Reply.error(6007, "播放记录无效");
        }
        state.completeTask(user, Task.WATCH_LESSON);
        return Reply.ok("保存成功", null);
    }

    private static int intField(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? 0 : value.getAsInt();
    }
}
