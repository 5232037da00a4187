/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * course/*: a course's subjects and lessons with the caller's access to each lesson, the play
 * heartbeat and single watch records, course details and reviews, and the credit exchange
 * (a whole course, or one lesson; the lessons exchanged alone) with the exchange centre's
 * categories and lists.
 *
 * A lesson's state for the caller: 4 playable through the caller's access (the course's access
 * runs, or the lesson was exchanged), 5 a free lesson, 0 locked (no access), 1 locked (the
 * access ended), 6 locked but exchangeable alone for its creditPrice.
 */
public class CatalogEndpoints {
    private final State state;

    public CatalogEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.post("course/getCatalog", this::getCatalog);
        router.post("course/getCatalogVideo", this::getCatalogVideo);
        router.post("course/setVideoTiming", this::setVideoTiming);
        router.post("course/saveUserVideoWatchRecord", this::saveUserVideoWatchRecord);
        router.get("course/getCourseInfo", this::getCourseInfo);
        router.get("course/getCourseComment", this::getCourseComment);
        router.post("course/addCommentLikeCount", this::addCommentLikeCount);
        router.post("course/addComment", this::addComment);
        router.post("course/getVideoSubCourseListByItemsId", this::getVideoSubCourseListByItemsId);
        router.post("course/getUserVideo", this::getUserVideo);
        router.post("course/getCourseVideos", this::getCourseVideos);
        router.post("course/exchangeItem", this::exchangeItem);
        router.post("course/exchangeVideo", this::exchangeVideo);
        router.get("course/getCertificateList", this::getCertificateList);
        router.get("course/getCourseListByCourseId", this::getCourseListByCourseId);
    }

    /** A lesson's state for the viewer (null = guest), see the class comment. */
    static int lessonState(State state, User viewer, Course course, Course.Video video) {
        boolean access = viewer != null
                && (state.hasVideoExchange(viewer.id, video.id) || state.isActive(state.enrollment(viewer.id, course.id)));
        if (access) {
            return 4;
        }
        if (video.free) {
            return 5;
        }
        if (video.creditPrice > 0) {
            return 6;
        }
        return viewer != null && state.enrollment(viewer.id, course.id) != null ? 1 : 0;
    }

    /** Where playing resumes: the position reached, or the start once the lesson was watched to its end. */
    static int resumeAt(int reached, Course.Video video) {
        return reached >= video.duration ? 0 : Math.max(0, reached);
    }

    /** 2400 -> "40:00", 3725 -> "1:02:05". */
    static String clock(int seconds) {
        int h = seconds / 3600;
        int m = seconds % 3600 / 60;
        int s = seconds % 60;
        return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
    }

    /**
     * A lesson as the app reads it (its CourseDataVideoBean): duration as "mm:ss", videoUrl and
     * thumbUrl absolute; lastTime the position reached (seconds), watchTime where playing resumes
     * (that position, or 0 once watched to the end), schedule the percent of the lesson reached;
     * isFinal 1 on the caller's last watched lesson of the course; itemId the course id.
     */
    static class LessonView {
        final int chapterId;
        final int creditPrice;
        final String duration;
        final int id;
        final int itemId;
        final int lastTime;
        final int schedule;
        final int state;
        final int subCourseId;
        final String courseName;
        final String thumbUrl;
        final int validDay;
        final String videoTitle;
        final String videoUrl;
        final int isFinal;
        final int watchTime;

        LessonView(State state, Request request, Course course, Course.Video video, User viewer, VideoProgress last) {
            VideoProgress p = viewer == null ? null : state.progress(viewer.id, video.id);
            int reached = p == null ? 0 : Math.min(p.lastTime, video.duration);
            this.chapterId = 0;
            this.creditPrice = video.creditPrice > 0 ? video.creditPrice : course.creditPrice;
            this.duration = clock(video.duration);
            this.id = video.id;
            this.itemId = course.id;
            this.lastTime = reached;
            this.schedule = video.duration == 0 ? 0 : reached * 100 / video.duration;
            this.state = lessonState(state, viewer, course, video);
            this.subCourseId = video.subCourseId;
            this.courseName = course.kcName;
            this.thumbUrl = request.absoluteUrl(course.jointPic);
            this.validDay = course.validDay;
            this.videoTitle = video.title;
            this.videoUrl = request.absoluteUrl(video.url);
            this.isFinal = last != null && last.videoId == video.id ? 1 : 0;
            this.watchTime = resumeAt(reached, video);
        }
    }

    /** A lesson in the older CourseVideoDataBean shape (course/getCourseVideos?itemId=). */
    static class CourseVideoView {
        final int chapterId;
        final String courseDuration;
        final int courseId;
        final int creditPrice;
        final String duration;
        final String endTime;
        final int id;
        final String introduction;
        final int itemId;
        final String recordTime;
        final int state;
        final int subCourseId;
        final String thumbUrl;
        final int validDay;
        final String videoTitle;
        final String videoUrl;
        final String watchTime;

        CourseVideoView(State state, Request request, Course course, Course.Video video, User viewer) {
            Enrollment enrollment = viewer == null ? null : state.enrollment(viewer.id, course.id);
            VideoProgress p = viewer == null ? null : state.progress(viewer.id, video.id);
            this.chapterId = 0;
            this.courseDuration = course.courseDuration;
            this.courseId = course.id;
            this.creditPrice = video.creditPrice > 0 ? video.creditPrice : course.creditPrice;
            this.duration = clock(video.duration);
            this.endTime = enrollment == null ? "" : enrollment.endTime;
            this.id = video.id;
            this.introduction = "";
            this.itemId = course.id;
            this.recordTime = "";
            this.state = lessonState(state, viewer, course, video);
            this.subCourseId = video.subCourseId;
            this.thumbUrl = request.absoluteUrl(course.jointPic);
            this.validDay = course.validDay;
            this.videoTitle = video.title;
            this.videoUrl = request.absoluteUrl(video.url);
            this.watchTime = String.valueOf(resumeAt(p == null ? 0 : p.lastTime, video));
        }
    }

    /** A lesson in the app's Video shape, inside a SubjectVideosView. */
    static class VideoView {
        final int chapterId;
        final int courseId;
        final String coursewareUrl;
        final String coursewareUrlName;
        final int diggDown;
        final int diggUp;
        final String duration;
        final int id;
        final String introduction;
        final String materiaProper;
        final String materiaProperName;
        final int playedCount;
        final int rating;
        final int state;
        final int subCourseId;
        final String thumbUrl;
        final int totalVideoTime;
        final String upLoadTime;
        final int upShow;
        final String videoTitle;
        final int videoType;
        final String videoUrl;
        final int watchTime;

        VideoView(State state, Request request, Course course, Course.Video video, User viewer) {
            VideoProgress p = viewer == null ? null : state.progress(viewer.id, video.id);
            this.chapterId = 0;
            this.courseId = course.id;
            this.coursewareUrl = "";
            this.coursewareUrlName = "";
            this.diggDown = 0;
            this.diggUp = 0;
            this.duration = clock(video.duration);
            this.id = video.id;
            this.introduction = "";
            this.materiaProper = "1";
            this.materiaProperName = "视频";
            this.playedCount = 0;
            this.rating = 0;
            this.state = lessonState(state, viewer, course, video);
            this.subCourseId = video.subCourseId;
            this.thumbUrl = request.absoluteUrl(course.jointPic);
            this.totalVideoTime = video.duration;
            this.upLoadTime = "";
            this.upShow = 1;
            this.videoTitle = video.title;
            this.videoType = 1;
            this.videoUrl = request.absoluteUrl(video.url);
            this.watchTime = resumeAt(p == null ? 0 : p.lastTime, video);
        }
    }

    /** A subject of a course with its lessons (the app's CourseListDataBean); id is the subject id. */
    static class SubjectVideosView {
        final List<Object> childrens = new ArrayList<>();
        final String examDate = "";
        final String iconCls = "";
        final int id;
        final List<Object> items = new ArrayList<>();
        final int level = 0;
        final String name;
        final int orderIndex;
        final int pid;
        final String registEndDate = "";
        final int requireColligationScore = 0;
        final int requireExamNum = 0;
        final int requireFaqNum = 0;
        final String shortName;
        final int state = 1;
        final List<Object> videoMateriaPropers = new ArrayList<>();
        final List<VideoView> videos;
        final int chapterId = 0;
        final int creditPrice;
        final String duration = "";
        final int itemId;
        final int lastTime = 0;
        final int subCourseId;
        final int validDay;
        final String videoTitle = "";
        final String videoUrl = "";

        SubjectVideosView(Course course, int subjectId, String name, int orderIndex, List<VideoView> videos) {
            this.id = subjectId;
            this.name = name;
            this.orderIndex = orderIndex;
            this.pid = course.id;
            this.shortName = name;
            this.videos = videos;
            this.creditPrice = course.creditPrice;
            this.itemId = course.id;
            this.subCourseId = subjectId;
            this.validDay = course.validDay;
        }
    }

    /** A lesson the caller exchanged alone (the app's VideoListBean); itemId is the course. */
    static class ExchangedVideoView {
        final int creditPrice;
        final String duration;
        final String endTime;
        final int id;
        final int state;
        final int itemId;
        final int schedule;
        final int subCourseId;
        final String subjectName;
        final String thumbUrl;
        final String videoTitle;
        final String videoUrl;

        ExchangedVideoView(State state, Request request, Course course, Course.Video video, User viewer, String subjectName) {
            VideoProgress p = state.progress(viewer.id, video.id);
            int reached = p == null ? 0 : Math.min(p.lastTime, video.duration);
            this.creditPrice = video.creditPrice;
            this.duration = clock(video.duration);
            this.endTime = "";
            this.id = video.id;
            this.state = lessonState(state, viewer, course, video);
            this.itemId = course.id;
            this.schedule = video.duration == 0 ? 0 : reached * 100 / video.duration;
            this.subCourseId = video.subCourseId;
            this.subjectName = subjectName;
            this.thumbUrl = request.absoluteUrl(course.jointPic);
            this.videoTitle = video.title;
            this.videoUrl = request.absoluteUrl(video.url);
        }
    }

    /** A course with the lessons the caller exchanged from it (the app's ExchangeCourse). */
    static class ExchangedCourseView {
        final int id;
        final String name;
        final List<ExchangedVideoView> videoList = new ArrayList<>();

        ExchangedCourseView(Course course) {
            this.id = course.id;
            this.name = course.kcName;
        }
    }

    /** The app's SelectCourseInfo. */
    static class CourseInfoView {
        final String courseDuration;
        final String description;
        final String endTime;
        final String teacher;

        CourseInfoView(String courseDuration, String description, String endTime, String teacher) {
            this.courseDuration = courseDuration;
            this.description = description;
            this.endTime = endTime;
            this.teacher = teacher;
        }
    }

    /** The app's CourseCommentBean: isClickUp is the caller's own like; targetId the course. */
    static class ReviewView {
        final String content;
        final String createTime;
        final int disabled;
        final int id;
        final boolean isClickUp;
        final int likeCount;
        final String nickName;
        final String photoUrl;
        final int pid;
        final int score;
        final int targetId;
        final int userId;

        ReviewView(State state, Request request, CourseComment comment, User author, User viewer) {
            this.content = comment.content;
            this.createTime = comment.createTime;
            this.disabled = 0;
            this.id = comment.id;
            this.isClickUp = viewer != null && state.likedCourseComment(viewer.id, comment.id);
            this.likeCount = comment.likeCount;
            this.nickName = author.nickName;
            this.photoUrl = request.absoluteUrl(author.photoUrl);
            this.pid = 0;
            this.score = comment.score;
            this.targetId = comment.courseId;
            this.userId = author.id;
        }
    }

    /** The app's CourseCommentBeans. */
    static class ReviewsView {
        final int commentCount;
        final String scoreCustom;
        final List<ReviewView> commentList;

        ReviewsView(int commentCount, String scoreCustom, List<ReviewView> commentList) {
            this.commentCount = commentCount;
            this.scoreCustom = scoreCustom;
            this.commentList = commentList;
        }
    }

    private Course requireCourse(int id) {
        Course course = state.course(id);
        if (course == null) {
            throw new ApiException(4040, "课程不存在");
        }
        return course;
    }

    /** The subject ids of the course's lessons, in lesson order. */
    private static Set<Integer> subjectIds(Course course) {
        Set<Integer> ids = new LinkedHashSet<>();
        for (Course.Video video : course.videos) {
            ids.add(video.subCourseId);
        }
        return ids;
    }

    private String subjectName(int subjectId) {
        Subject subject = state.subject(subjectId);
        return subject == null ? "科目" + subjectId : subject.name;
    }

    /**
     * POST course/getCatalog?itemId=: the subjects of the course's lessons as
     * CourseSchoolMajorTypeBean (subjectId and id the subject id), in lesson order.
     */
    Reply getCatalog(Request request) {
        Course course = requireCourse(request.requireInt("itemId"));
        List<TypeView> views = new ArrayList<>();
        int order = 0;
        for (int id : subjectIds(course)) {
            views.add(new TypeView(subjectName(id), id, id, "", order++));
        }
        return Reply.ok(views);
    }

    /**
     * POST course/getCatalogVideo?itemId=[&subjectId=][&type=]: the course's lessons (of one
     * subject when subjectId is given) with the caller's state, progress and last watched
     * lesson (guests too; type, sent for invite courses, changes nothing).
     */
    Reply getCatalogVideo(Request request) {
        User viewer = state.userForToken(request.token());
        Course course = requireCourse(request.requireInt("itemId"));
        int subjectId = request.intParam("subjectId", 0);
        synchronized (state) {
            VideoProgress last = viewer == null ? null : state.lastWatchedInCourse(viewer.id, course);
            List<LessonView> views = new ArrayList<>();
            for (Course.Video video : course.videos) {
                if (subjectId <= 0 || video.subCourseId == subjectId) {
                    views.add(new LessonView(state, request, course, video, viewer, last));
                }
            }
            return Reply.ok(views);
        }
    }

    /** The video, or ends the call with S=4040. */
    private Course.Video requireVideo(int videoId) {
        Course.Video video = state.video(videoId);
        if (video == null) {
            throw new ApiException(4040, "视频不存在");
        }
        return video;
    }

    /**
     * POST course/setVideoTiming?videoId=: the player's heartbeat on start, resume and pause;
     * makes the lesson the caller's last watched one. A lesson the caller may not play: S=4030.
     */
    Reply setVideoTiming(Request request) {
        User user = state.requireUser(request);
        Course.Video video = requireVideo(request.requireInt("videoId"));
        Course course = state.courseOfVideo(video.id);
        synchronized (state) {
            if (!state.canWatch(user, course, video)) {
                return Reply.error(4030, "请先购买或兑换该课程");
            }
            state.touchWatch(user.id, video.id);
        }
        return Reply.ok("ok", null);
    }

    /**
     * POST course/saveUserVideoWatchRecord?id=&lastTime=&watchTime=: one watch record (the older
     * players): position lastTime and watchTime seconds watched, in seconds; completes the daily
     * watching task.
     */
    Reply saveUserVideoWatchRecord(Request request) {
        User user = state.requireUser(request);
        Course.Video video = requireVideo(request.requireInt("id"));
        int lastTime = Math.max(0, Math.min(request.intParam("lastTime", 0), video.duration));
        int watchTime = Math.max(0, Math.min(request.intParam("watchTime", 0), CourseEndpoints.MAX_WATCH_SECONDS));
        state.recordWatch(user.id, video.id, lastTime, watchTime);
        state.completeTask(user, Task.WATCH_LESSON);
        return Reply.ok("保存成功", null);
    }

    /** GET course/getCourseInfo?itemId=: duration, description, teacher and the caller's access end ("" without). */
    Reply getCourseInfo(Request request) {
        User viewer = state.userForToken(request.token());
        Course course = requireCourse(request.requireInt("itemId"));
        Enrollment enrollment = viewer == null ? null : state.enrollment(viewer.id, course.id);
        return Reply.ok(new CourseInfoView(course.courseDuration, course.description,
                enrollment == null ? "" : enrollment.endTime, course.teacher));
    }

    /** GET course/getCourseComment?itemsId=: the course's reviews, newest first, with its score. */
    Reply getCourseComment(Request request) {
        User viewer = state.userForToken(request.token());
        Course course = requireCourse(request.requireInt("itemsId"));
        synchronized (state) {
            List<ReviewView> views = new ArrayList<>();
            for (CourseComment comment : state.courseComments(course.id)) {
                User author = state.userById(comment.userId);
                if (author != null) {
                    views.add(new ReviewView(state, request, comment, author, viewer));
                }
            }
            return Reply.ok(new ReviewsView(views.size(), course.scoreCustom, views));
        }
    }

    /** POST course/addCommentLikeCount?id=: likes a course review once per user; liked already: S=4009. */
    Reply addCommentLikeCount(Request request) {
        User user = state.requireUser(request);
        CourseComment comment = state.courseComment(request.requireInt("id"));
        if (comment == null) {
            return Reply.error(4040, "评论不存在");
        }
        if (!state.likeCourseComment(user.id, comment)) {
            return Reply.error(4009, "已经点过赞了");
        }
        return Reply.ok("点赞成功", null);
    }

    /**
     * POST course/addComment?itemsId=&content=[&score=]: adds the logged-in user's review of the
     * course (score 1-5, 5 when absent); text 1-500 characters (S=4004 otherwise).
     */
    Reply addComment(Request request) {
        User user = state.requireUser(request);
        Course course = requireCourse(request.requireInt("itemsId"));
        String content = request.param("content", "");
        if (content.isEmpty()) {
            return Reply.error(4004, "评论内容不能为空");
        }
        if (content.length() > CommentEndpoints.MAX_COMMENT_LENGTH) {
            return Reply.error(4004, "评论内容不能超过" + CommentEndpoints.MAX_COMMENT_LENGTH + "字");
        }
        int score = Math.max(1, Math.min(5, request.intParam("score", 5)));
        state.addCourseComment(user, course, content, score);
        return Reply.ok("评论成功", null);
    }

    /** The course's subjects with their lessons (of one subject when subCourseId > 0), as CourseListDataBean. */
    private List<SubjectVideosView> subjectsWithVideos(Request request, Course course, int subCourseId, User viewer) {
        List<SubjectVideosView> subjects = new ArrayList<>();
        int order = 0;
        for (int id : subjectIds(course)) {
            if (subCourseId > 0 && id != subCourseId) {
                continue;
            }
            List<VideoView> videos = new ArrayList<>();
            for (Course.Video video : course.videos) {
                if (video.subCourseId == id) {
                    videos.add(new VideoView(state, request, course, video, viewer));
                }
            }
            subjects.add(new SubjectVideosView(course, id, subjectName(id), order++, videos));
        }
        return subjects;
    }

    /** POST course/getVideoSubCourseListByItemsId?itemsId=: the course's subjects with their lessons. */
    Reply getVideoSubCourseListByItemsId(Request request) {
        User viewer = state.userForToken(request.token());
        Course course = requireCourse(request.requireInt("itemsId"));
        synchronized (state) {
            return Reply.ok(subjectsWithVideos(request, course, 0, viewer));
        }
    }

    /** POST course/getUserVideo: the lessons the logged-in user exchanged one by one, grouped by course. */
    Reply getUserVideo(Request request) {
        User user = state.requireUser(request);
        synchronized (state) {
            List<ExchangedCourseView> views = new ArrayList<>();
            ExchangedCourseView current = null;
            for (Course.Video video : state.exchangedVideos(user.id)) {
                Course course = state.courseOfVideo(video.id);
                if (current == null || current.id != course.id) {
                    current = new ExchangedCourseView(course);
                    views.add(current);
                }
                current.videoList.add(new ExchangedVideoView(state, request, course, video, user, subjectName(video.subCourseId)));
            }
            return Reply.ok(views);
        }
    }

    /**
     * POST course/getCourseVideos: with itemId, the course's lessons as CourseVideoDataBean;
     * with itemsId (and subCourseId, materiaProperId, provinceId), the course's subjects with
     * their lessons as CourseListDataBean (of one subject when subCourseId > 0).
     */
    Reply getCourseVideos(Request request) {
        User viewer = state.userForToken(request.token());
        synchronized (state) {
            if (request.param("itemsId") != null) {
                Course course = requireCourse(request.requireInt("itemsId"));
                return Reply.ok(subjectsWithVideos(request, course, request.intParam("subCourseId", 0), viewer));
            }
            Course course = requireCourse(request.requireInt("itemId"));
            List<CourseVideoView> views = new ArrayList<>();
            for (Course.Video video : course.videos) {
                views.add(new CourseVideoView(state, request, course, video, viewer));
            }
            return Reply.ok(views);
        }
    }

    /**
     * POST course/exchangeItem?id=&creditPrice=&config=&provinceId=&exchangeWay=&kcName=&state=&price=&validDay=:
     * exchanges the course id for the logged-in user at the course's own creditPrice (the other
     * parameters are the app's copy and not trusted). An unknown or non-exchangeable course:
     * S=5006; access still running: S=6006 (the app toasts both); too few credits: S=5008 (the
     * app shows its "not enough credits" popup). The credits go to the ledger and a new access
     * of validDay days starts.
     */
    Reply exchangeItem(Request request) {
        User user = state.requireUser(request);
        Course course = state.course(request.intParam("id", 0));
        if (course == null) {
            return Reply.error(5006, "课程不存在");
        }
        state.exchangeCourse(user, course);
        return Reply.ok("兑换成功", null);
    }

    /**
     * POST course/exchangeVideo?id=&itemId=&...: exchanges one lesson (id) at its own creditPrice;
     * errors as for exchangeItem (5006 not exchangeable alone, 6006 playable already, 5008 too few
     * credits).
     */
    Reply exchangeVideo(Request request) {
        User user = state.requireUser(request);
        Course.Video video = state.video(request.intParam("id", 0));
        Course course = video == null ? null : state.courseOfVideo(video.id);
        int itemId = request.intParam("itemId", 0);
        if (video == null || (itemId > 0 && course.id != itemId)) {
            return Reply.error(5006, "视频不存在");
        }
        state.exchangeVideo(user, course, video);
        return Reply.ok("兑换成功", null);
    }

    /** GET course/getCertificateList: the exchange centre's categories. */
    Reply getCertificateList(Request request) {
        List<TypeView> views = new ArrayList<>();
        for (Certificate certificate : state.certificates()) {
            views.add(new TypeView(certificate.name, 0, certificate.id, request.absoluteUrl(certificate.imgUrl), certificate.orderIndex));
        }
        return Reply.ok(views);
    }

    /**
     * GET course/getCourseListByCourseId?courseId=&provinceId=&page=&rows=: one page (a plain
     * list) of the courses of the category (courseId 0 = all) that can be exchanged for credits,
     * of the province (0 = all), with the caller's access.
     */
    Reply getCourseListByCourseId(Request request) {
        User viewer = state.userForToken(request.token());
        int category = request.intParam("courseId", 0);
        int provinceId = request.intParam("provinceId", 0);
        synchronized (state) {
            List<Course> all = new ArrayList<>();
            for (Province province : state.provinces()) {
                if (provinceId == 0 || province.id == provinceId) {
                    all.addAll(state.courses(province.id));
                }
            }
            List<CourseEndpoints.CourseView> views = new ArrayList<>();
            for (Course course : all) {
                if (course.creditPrice > 0 && course.certificateId != 0 && (category == 0 || course.certificateId == category)) {
                    views.add(new CourseEndpoints.CourseView(state, request, course, viewer));
                }
            }
            return Reply.ok(Page.of(views, request, 10).list);
        }
    }
}
