/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.ToIntFunction;

/**
 * All data of the stand-in server, in memory: loaded from seed.json at start, changed by the
 * endpoints, gone when the server stops. Every method that touches mutable data is synchronized;
 * an endpoint that reads several mutable things for one answer (counters, likes, follows) holds
 * the same monitor around the whole read with synchronized (state) { ... }.
 */
public class State {
    /** System property naming the seed file; checked before the default path. */
    public static final String SEED_PROPERTY = "stubserver.seed";
    /** Default seed file, relative to the working directory (Maven runs from the project root). */
    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    /** How long an SMS code stays valid. */
    public static final long SMS_CODE_TTL_MILLIS = 5 * 60 * 1000L;

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Clock clock;
    private final SecureRandom random = new SecureRandom();

    private final List<Province> provinces;
    private final Map<Integer, User> usersById = new LinkedHashMap<>();
    private final Map<String, User> usersByPhone = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    /** Codes by purpose + ":" + phone ("login:138..." or "bind:138..."). */
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final Map<String, String> lastSmsCodes = new HashMap<>();
    private int nextUserId = 1;

    private final List<ActivityFlag> activities;
    private final List<AppVersion> appVersions;
    private final Map<Integer, ServiceAddress> serviceAddresses;
    private final List<Banner> banners;
    private final Map<Integer, News> news;
    private final Map<Integer, Problem> problems;
    private final Map<Integer, CollegeType> collegeTypes;
    private final Map<Integer, College> colleges;
    private final Map<Integer, Subclass> subclasses;
    private final Map<Integer, Major> majors;
    private final Map<Integer, Live> lives;
    private final Map<Integer, Topic> topics;
    private final Map<Integer, Post> posts;
    private final Map<String, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Course> courses;
    private final Map<Integer, Course> courseByVideoId = new HashMap<>();
    private final Map<Integer, Course.Video> videos = new HashMap<>();
    private final List<Enrollment> enrollments = new ArrayList<>();
    private final List<Paper> papers;
    private final Map<String, VideoProgress> progress = new HashMap<>();
    private final Map<Integer, Map<LocalDate, Integer>> dailySeconds = new HashMap<>();
    private final Map<Integer, Set<Integer>> followees = new HashMap<>();
    private final Set<String> likes = new HashSet<>();
    private final Set<String> liveExchanges = new LinkedHashSet<>();
    private final Map<String, String> liveTokens = new HashMap<>();
    private final List<Report> reports = new ArrayList<>();
    private final List<CreditRecord> creditRecords = new ArrayList<>();
    private final List<Upload> uploads = new ArrayList<>();
    private final Map<Integer, Task> tasks;
    /** Done tasks: "userId:taskId:yyyy-MM-dd" for daily tasks, "userId:taskId" for once tasks. */
    private final Set<String> doneTasks = new HashSet<>();
    private final List<Integer> signInCredits;
    /** Sign-ins per user: day -> credits given that day. */
    private final Map<Integer, TreeMap<LocalDate, Integer>> signIns = new HashMap<>();
    private final Map<Integer, Certificate> certificates;
    private final Map<Integer, CourseComment> courseComments;
    private final Set<String> courseCommentLikes = new HashSet<>();
    private final Set<String> videoExchanges = new HashSet<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<Integer, Question> questions;
    private final List<ExamAttempt> attempts = new ArrayList<>();
    /** Wrong-question books and collections by "userId:paperId". */
    private final Map<String, QuestionBook> wrongBooks = new LinkedHashMap<>();
    private final Map<String, QuestionBook> collections = new LinkedHashMap<>();
    private final List<Feedback> feedbacks = new ArrayList<>();
    /** Searches per "provinceId:word" (provinceId 0 = every province), seeded and counted. */
    private final Map<String, Integer> searchHits = new LinkedHashMap<>();
    private int nextOrderId = 1;
    private int nextAttemptId = 1;
    private int nextFeedbackId = 1;
    private int nextPostId = 1;
    private int nextCommentId = 1;
    private int nextReportId = 1;
    /** Last VideoProgress.updatedAt given out; stamps only grow, so the newest record is unique. */
    private long lastWatchStamp;

    /** Shape of seed.json. */
    static class SeedFile {
        List<Province> provinces;
        List<User> users;
        List<ActivityFlag> activities;
        List<AppVersion> appVersions;
        List<ServiceAddress> serviceAddresses;
        List<Banner> banners;
        List<News> news;
        List<Problem> problems;
        List<CollegeType> collegeTypes;
        List<College> colleges;
        List<Subclass> subclasses;
        List<Major> majors;
        List<Live> lives;
        List<LiveExchange> liveExchanges;
        List<Topic> topics;
        List<Post> posts;
        List<Comment> comments;
        List<Like> likes;
        List<Follow> follows;
        List<Course> courses;
        List<Enrollment> enrollments;
        List<WatchRecord> watchHistory;
        List<Paper> papers;
        List<Question> questions;
        List<Task> tasks;
        List<Integer> signInCredits;
        List<Certificate> certificates;
        List<CourseComment> courseComments;
        List<CreditRecord> creditRecords;
        List<HotWord> hotWords;
    }

    State(SeedFile seed, Clock clock) {
        this.clock = clock;
        List<Province> loaded = seed.provinces == null ? new ArrayList<>() : new ArrayList<>(seed.provinces);
        Set<Integer> provinceIds = new HashSet<>();
        Set<String> subjectIds = new HashSet<>();
        for (Province province : loaded) {
            if (!provinceIds.add(province.id)) {
                throw new IllegalStateException("seed: duplicate province id " + province.id);
            }
            if (province.initial == null || province.initial.isEmpty() || province.name == null) {
                throw new IllegalStateException("seed: province " + province.id + " needs an initial and a name");
            }
            if (province.subjects == null) {
                province.subjects = new ArrayList<>();
            }
            if (province.cities == null) {
                province.cities = new ArrayList<>();
            }
            for (Subject subject : province.subjects) {
                if (subject.id == null || !subjectIds.add(subject.id)) {
                    throw new IllegalStateException("seed: missing or duplicate subject id " + subject.id);
                }
            }
        }
        this.provinces = Collections.unmodifiableList(loaded);
        if (seed.users != null) {
            for (User user : seed.users) {
                if (usersById.containsKey(user.id) || usersByPhone.containsKey(user.phone)) {
                    throw new IllegalStateException("seed: duplicate user id or phone " + user.id + "/" + user.phone);
                }
                usersById.put(user.id, user);
                usersByPhone.put(user.phone, user);
                nextUserId = Math.max(nextUserId, user.id + 1);
            }
        }
        activities = orEmpty(seed.activities);
        appVersions = orEmpty(seed.appVersions);
        serviceAddresses = index(seed.serviceAddresses, a -> a.id, "service address");
        banners = orEmpty(seed.banners);
        news = index(seed.news, n -> n.id, "news");
        problems = index(seed.problems, p -> p.id, "problem");
        collegeTypes = index(seed.collegeTypes, t -> t.id, "college type");
        colleges = index(seed.colleges, c -> c.id, "college");
        subclasses = index(seed.subclasses, c -> c.id, "subclass");
        majors = index(seed.majors, m -> m.id, "major");
        lives = index(seed.lives, l -> l.id, "live");
        topics = index(seed.topics, t -> t.id, "topic");
        posts = index(seed.posts, p -> p.id, "post");
        courses = index(seed.courses, c -> c.id, "course");
        papers = orEmpty(seed.papers);
        questions = index(seed.questions, q -> q.id, "question");
        tasks = index(seed.tasks, t -> t.id, "task");
        signInCredits = orEmpty(seed.signInCredits);
        requireSeed(!signInCredits.isEmpty(), "signInCredits needs at least one day");
        certificates = index(seed.certificates, c -> c.id, "certificate");
        courseComments = index(seed.courseComments, c -> c.id, "course comment");
        for (Task task : tasks.values()) {
            requireSeed(task.type == 1 || task.type == 2, "task " + task.id + " needs type 1 (daily) or 2 (once)");
        }
        Set<Integer> paperIds = new HashSet<>();
        for (Paper paper : papers) {
            requireSeed(paperIds.add(paper.id), "duplicate paper id " + paper.id);
            requireSeed(subjectIds.contains(String.valueOf(paper.subCourseId)), "paper " + paper.id + " names unknown subject " + paper.subCourseId);
            if (paper.questionIds == null) {
                paper.questionIds = new ArrayList<>();
            }
            for (int questionId : paper.questionIds) {
                requireSeed(questions.containsKey(questionId), "paper " + paper.id + " names unknown question " + questionId);
            }
        }
        for (HotWord word : orEmpty(seed.hotWords)) {
            searchHits.merge(word.provinceId + ":" + word.word, word.hits, Integer::sum);
        }
        for (College college : colleges.values()) {
            if (college.majorIds == null) {
                college.majorIds = new ArrayList<>();
            }
            for (int majorId : college.majorIds) {
                requireSeed(majors.containsKey(majorId), "college " + college.id + " names unknown major " + majorId);
            }
        }
        for (Major major : majors.values()) {
            requireSeed(subclasses.containsKey(major.subclassId), "major " + major.id + " names unknown subclass " + major.subclassId);
        }
        for (Post post : posts.values()) {
            requireSeed(usersById.containsKey(post.userId), "post " + post.id + " names unknown user " + post.userId);
            if (post.imgUrl == null) {
                post.imgUrl = new ArrayList<>();
            }
            nextPostId = Math.max(nextPostId, post.id + 1);
        }
        for (Paper paper : papers) {
            requireSeed(paper.lockCourseId == 0 || courses.containsKey(paper.lockCourseId), "paper " + paper.id + " names unknown course " + paper.lockCourseId);
        }
        for (Course course : courses.values()) {
            requireSeed(course.certificateId == 0 || certificates.containsKey(course.certificateId),
                    "course " + course.id + " names unknown certificate " + course.certificateId);
            if (course.courseService == null) {
                course.courseService = new ArrayList<>();
            }
            if (course.videos == null) {
                course.videos = new ArrayList<>();
            }
            for (Course.Video video : course.videos) {
                requireSeed(videos.put(video.id, video) == null, "duplicate video id " + video.id);
                courseByVideoId.put(video.id, course);
            }
        }
        for (Comment comment : orEmpty(seed.comments)) {
            requireSeed(comment.id != null && !comments.containsKey(comment.id), "missing or duplicate comment id " + comment.id);
            requireSeed(commentTargetExists(comment.kind, comment.targetId), "comment " + comment.id + " names unknown " + comment.kind + " " + comment.targetId);
            if (comment.parentId == null) {
                comment.parentId = "";
            }
            comments.put(comment.id, comment);
            try {
                nextCommentId = Math.max(nextCommentId, Integer.parseInt(comment.id) + 1);
            } catch (NumberFormatException e) {
                // a non-numeric seed id cannot clash with the numeric ids made later
            }
        }
        for (Like like : orEmpty(seed.likes)) {
            likes.add(likeKey(like.kind, like.targetId, like.userId));
        }
        for (Follow follow : orEmpty(seed.follows)) {
            followees.computeIfAbsent(follow.followerId, k -> new LinkedHashSet<>()).add(follow.followeeId);
        }
        for (LiveExchange exchange : orEmpty(seed.liveExchanges)) {
            requireSeed(lives.containsKey(exchange.liveId), "exchange names unknown live " + exchange.liveId);
            liveExchanges.add(exchange.userId + ":" + exchange.liveId);
        }
        LocalDateTime start = LocalDateTime.now(clock);
        for (Enrollment enrollment : orEmpty(seed.enrollments)) {
            requireSeed(courses.containsKey(enrollment.courseId), "enrollment names unknown course " + enrollment.courseId);
            if (enrollment.beginTime == null) {
                int daysAgo = enrollment.beginDaysAgo == null ? 0 : enrollment.beginDaysAgo;
                enrollment.beginTime = start.minusDays(daysAgo).format(TIME_FORMAT);
            }
            if (enrollment.endTime == null) {
                int days = enrollment.endInDays != null ? enrollment.endInDays : courses.get(enrollment.courseId).validDay;
                enrollment.endTime = start.plusDays(days).format(TIME_FORMAT);
            }
            enrollments.add(enrollment);
        }
        for (CourseComment comment : courseComments.values()) {
            requireSeed(courses.containsKey(comment.courseId), "course comment " + comment.id + " names unknown course " + comment.courseId);
            requireSeed(usersById.containsKey(comment.userId), "course comment " + comment.id + " names unknown user " + comment.userId);
            if (comment.createTime == null) {
                comment.createTime = start.minusDays(comment.daysAgo).format(TIME_FORMAT);
            }
        }
        for (CreditRecord record : orEmpty(seed.creditRecords)) {
            requireSeed(usersById.containsKey(record.userId), "credit record names unknown user " + record.userId);
            if (record.recordTime == null) {
                record.recordTime = start.minusDays(record.daysAgo == null ? 0 : record.daysAgo).format(TIME_FORMAT);
            }
            creditRecords.add(record);
        }
        LocalDate today = LocalDate.now(clock);
        for (WatchRecord record : orEmpty(seed.watchHistory)) {
            requireSeed(videos.containsKey(record.videoId), "watch record names unknown video " + record.videoId);
            VideoProgress p = progress.computeIfAbsent(record.userId + ":" + record.videoId,
                    k -> new VideoProgress(record.userId, record.videoId));
            p.lastTime = Math.max(p.lastTime, record.lastTime);
            p.watchedSeconds += record.seconds;
            p.updatedAt = Math.max(p.updatedAt, now() - record.daysAgo * 86_400_000L);
            dailySeconds.computeIfAbsent(record.userId, k -> new TreeMap<>())
                    .merge(today.minusDays(record.daysAgo), record.seconds, Integer::sum);
        }
    }

    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The items by id, in seed order; a duplicate id stops the start. */
    private static <T> Map<Integer, T> index(List<T> items, ToIntFunction<T> id, String what) {
        Map<Integer, T> map = new LinkedHashMap<>();
        for (T item : orEmpty(items)) {
            requireSeed(map.put(id.applyAsInt(item), item) == null, "duplicate " + what + " id " + id.applyAsInt(item));
        }
        return map;
    }

    private static void requireSeed(boolean ok, String message) {
        if (!ok) {
            throw new IllegalStateException("seed: " + message);
        }
    }

    /** Loads a seed file (UTF-8 JSON). */
    public static State load(Path seedFile, Clock clock) {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            SeedFile seed = Json.GSON.fromJson(reader, SeedFile.class);
            if (seed == null) {
                throw new IllegalStateException("seed file is empty: " + seedFile);
            }
            return new State(seed, clock);
        } catch (IOException | JsonParseException e) {
            throw new IllegalStateException("cannot read seed file " + seedFile + ": " + e.getMessage(), e);
        }
    }

    /** The seed file: the system property stubserver.seed if set, else stubs/server/seed.json. */
    public static Path findSeedFile() {
        String property = System.getProperty(SEED_PROPERTY);
        if (property != null && !property.isBlank()) {
            Path path = Paths.get(property);
            if (!Files.isRegularFile(path)) {
                throw new IllegalStateException("seed file from -D" + SEED_PROPERTY + " not found: " + path.toAbsolutePath());
            }
            return path;
        }
        Path path = Paths.get(DEFAULT_SEED);
        if (!Files.isRegularFile(path)) {
            throw new IllegalStateException("seed file not found: " + path.toAbsolutePath()
                    + " (run from the project root or set -D" + SEED_PROPERTY + "=/path/to/seed.json)");
        }
        return path;
    }

    public long now() {
        return clock.millis();
    }

    public String nowText() {
        return LocalDateTime.now(clock).format(TIME_FORMAT);
    }

    // ---- provinces and subjects ----

    public List<Province> provinces() {
        return provinces;
    }

    // ---- SMS codes ----

    /** Makes a new 6-digit login code for the phone, replacing an earlier one. */
    public String issueSmsCode(String phone) {
        return issueSmsCode("login", phone);
    }

    /**
     * Makes a new 6-digit code for the phone and purpose ("login", or "bind" for changing the
     * account's phone), replacing an earlier one of that purpose.
     */
    public synchronized String issueSmsCode(String purpose, String phone) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(purpose + ":" + phone, new SmsCode(phone, code, now() + SMS_CODE_TTL_MILLIS));
        lastSmsCodes.put(phone, code);
        return code;
    }

    /** True if the code is the phone's current, unexpired login code; a matching code is used up. */
    public boolean useSmsCode(String phone, String code) {
        return useSmsCode("login", phone, code);
    }

    /** True if the code is the phone's current, unexpired code of the purpose; a matching code is used up. */
    public synchronized boolean useSmsCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        SmsCode sent = smsCodes.get(key);
        if (sent == null) {
            return false;
        }
        if (now() > sent.expiresAt) {
            smsCodes.remove(key);
            return false;
        }
        if (!sent.code.equals(code)) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    /** The last code made for the phone (as printed to the log), or null. */
    public synchronized String lastSmsCode(String phone) {
        return lastSmsCodes.get(phone);
    }

    // ---- users and sessions ----

    public synchronized User userById(int id) {
        return usersById.get(id);
    }

    public synchronized User userByPhone(String phone) {
        return usersByPhone.get(phone);
    }

    /** Finds the user with this phone, or registers one (nickName "用户" + last 4 digits, 0 credits). */
    public synchronized User findOrRegister(String phone) {
        User user = usersByPhone.get(phone);
        if (user != null) {
            return user;
        }
        user = new User();
        user.id = nextUserId++;
        user.phone = phone;
        user.nickName = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        user.credits = 0;
        user.registerTime = nowText();
        usersById.put(user.id, user);
        usersByPhone.put(phone, user);
        return user;
    }

    /**
     * Opens a new session for the user and returns it; earlier sessions stay valid.
     * registrationId (the app's push id) is kept on the user when given.
     */
    public synchronized Session createSession(User user, String registrationId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        Session session = new Session(token, user.id);
        sessions.put(token, session);
        user.lastLoginTime = nowText();
        if (registrationId != null && !registrationId.isEmpty()) {
            user.registrationId = registrationId;
        }
        return session;
    }

    /** The user of a session token, or null for guests and unknown tokens. */
    public synchronized User userForToken(String token) {
        if (token == null) {
            return null;
        }
        Session session = sessions.get(token);
        return session == null ? null : usersById.get(session.userId);
    }

    /** The logged-in user of the request; otherwise ends the call with S=5001 "请先登录". */
    public User requireUser(Request request) {
        User user = userForToken(request.token());
        if (user == null) {
            throw new ApiException(5001, "请先登录");
        }
        return user;
    }

    // ---- user rows: counts and follows ----

    /** The province with this id, or null. */
    public Province province(int id) {
        for (Province province : provinces) {
            if (province.id == id) {
                return province;
            }
        }
        return null;
    }

    /** Published posts of the user. */
    public synchronized int publishedPostCount(int userId) {
        int count = 0;
        for (Post post : posts.values()) {
            if (post.userId == userId && post.state == 1) {
                count++;
            }
        }
        return count;
    }

    /** Drafts of the user. */
    public synchronized int draftCount(int userId) {
        int count = 0;
        for (Post post : posts.values()) {
            if (post.userId == userId && post.state == 5) {
                count++;
            }
        }
        return count;
    }

    /** How many users the user follows. */
    public synchronized int followNum(int userId) {
        Set<Integer> set = followees.get(userId);
        return set == null ? 0 : set.size();
    }

    /** How many users follow the user. */
    public synchronized int fansNum(int userId) {
        int count = 0;
        for (Set<Integer> set : followees.values()) {
            if (set.contains(userId)) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isFollowing(int followerId, int followeeId) {
        Set<Integer> set = followees.get(followerId);
        return set != null && set.contains(followeeId);
    }

    /** The ids the user follows. */
    public synchronized Set<Integer> followeesOf(int userId) {
        Set<Integer> set = followees.get(userId);
        return set == null ? Collections.emptySet() : new LinkedHashSet<>(set);
    }

    /** The users who follow the user, by id. */
    public synchronized List<User> usersFollowing(int userId) {
        List<User> result = new ArrayList<>();
        for (Map.Entry<Integer, Set<Integer>> entry : new TreeMap<>(followees).entrySet()) {
            User follower = usersById.get(entry.getKey());
            if (follower != null && entry.getValue().contains(userId)) {
                result.add(follower);
            }
        }
        return result;
    }

    /** Follows or unfollows; returns true when the follower now follows the followee. */
    public synchronized boolean toggleFollow(int followerId, int followeeId) {
        Set<Integer> set = followees.computeIfAbsent(followerId, k -> new LinkedHashSet<>());
        if (set.remove(followeeId)) {
            return false;
        }
        set.add(followeeId);
        return true;
    }

    /** Counts one share of the app by the user. */
    public synchronized void recordShare(User user) {
        user.shareCount++;
    }

    // ---- main screen: activity, version, customer service ----

    /** Activity flags of the province (its own first, then those for every province). */
    public List<ActivityFlag> activities(int provinceId) {
        List<ActivityFlag> result = new ArrayList<>();
        for (ActivityFlag flag : activities) {
            if (flag.provinceId == provinceId) {
                result.add(flag);
            }
        }
        for (ActivityFlag flag : activities) {
            if (flag.provinceId == 0 && provinceId != 0) {
                result.add(flag);
            }
        }
        return result;
    }

    /** The version released last for the platform type (seed order, then releases), or null. */
    public synchronized AppVersion latestVersion(int type) {
        AppVersion latest = null;
        for (AppVersion version : appVersions) {
            if (version.type == type) {
                latest = version;
            }
        }
        return latest;
    }

    /** Releases a version: from now on it is the latest of its platform type. */
    public synchronized void release(AppVersion version) {
        appVersions.add(version);
    }

    public synchronized List<AppVersion> appVersions() {
        return new ArrayList<>(appVersions);
    }

    /** The province's customer-service entry, else the default one (provinceId 0), else null. */
    public ServiceAddress serviceAddress(int provinceId) {
        ServiceAddress fallback = null;
        for (ServiceAddress address : serviceAddresses.values()) {
            if (address.provinceId == provinceId) {
                return address;
            }
            if (address.provinceId == 0 && fallback == null) {
                fallback = address;
            }
        }
        return fallback;
    }

    public ServiceAddress serviceAddressById(int id) {
        return serviceAddresses.get(id);
    }

    // ---- home: banners, colleges, majors ----

    /** Banners of the province and those for every province, by sortNo. */
    public List<Banner> banners(int provinceId) {
        List<Banner> result = new ArrayList<>();
        for (Banner banner : banners) {
            if (banner.provinceId == provinceId || banner.provinceId == 0) {
                result.add(banner);
            }
        }
        result.sort(Comparator.comparingInt((Banner b) -> b.sortNo).thenComparingInt(b -> b.id));
        return result;
    }

    public List<CollegeType> collegeTypes() {
        List<CollegeType> result = new ArrayList<>(collegeTypes.values());
        result.sort(Comparator.comparingInt((CollegeType t) -> t.orderIndex).thenComparingInt(t -> t.id));
        return result;
    }

    /** All colleges, by orderIndex then id. */
    public List<College> colleges() {
        List<College> result = new ArrayList<>(colleges.values());
        result.sort(Comparator.comparingInt((College c) -> c.orderIndex).thenComparingInt(c -> c.id));
        return result;
    }

    public College college(int id) {
        return colleges.get(id);
    }

    /** All subclasses, by orderIndex then id. */
    public List<Subclass> subclasses() {
        List<Subclass> result = new ArrayList<>(subclasses.values());
        result.sort(Comparator.comparingInt((Subclass c) -> c.orderIndex).thenComparingInt(c -> c.id));
        return result;
    }

    public Subclass subclass(int id) {
        return subclasses.get(id);
    }

    /** All majors, by orderIndex then id. */
    public List<Major> majors() {
        List<Major> result = new ArrayList<>(majors.values());
        result.sort(Comparator.comparingInt((Major m) -> m.orderIndex).thenComparingInt(m -> m.id));
        return result;
    }

    public Major major(int id) {
        return majors.get(id);
    }

    /** Colleges of the province (0 = every province) that take students in the major. */
    public int collegeCount(int majorId, int provinceId) {
        int count = 0;
        for (College college : colleges.values()) {
            if ((provinceId == 0 || college.provinceId == provinceId) && college.majorIds.contains(majorId)) {
                count++;
            }
        }
        return count;
    }

    // ---- news and Q&A ----

    /** All news, newest first (createTime, then id). */
    public synchronized List<News> newsList() {
        List<News> result = new ArrayList<>(news.values());
        result.sort(Comparator.comparing((News n) -> n.createTime).thenComparingInt(n -> n.id).reversed());
        return result;
    }

    public synchronized News news(int id) {
        return news.get(id);
    }

    /** All Q&A entries, newest first (createTime, then id). */
    public synchronized List<Problem> problemList() {
        List<Problem> result = new ArrayList<>(problems.values());
        result.sort(Comparator.comparing((Problem p) -> p.createTime).thenComparingInt(p -> p.id).reversed());
        return result;
    }

    public synchronized Problem problem(int id) {
        return problems.get(id);
    }

    /** Adds one share to a news article ("news"), Q&A entry ("problem") or post ("post"). */
    public synchronized void addShare(String kind, int id) {
        switch (kind) {
            case "news":
                news.get(id).shareNum++;
                break;
            case "problem":
                problems.get(id).shareNum++;
                break;
            case "post":
                posts.get(id).shareNum++;
                break;
            default:
                throw new IllegalArgumentException("no shares for " + kind);
        }
    }

    /** Adds one read to a news article ("news"), Q&A entry ("problem") or post ("post"). */
    public synchronized void addRead(String kind, int id) {
        switch (kind) {
            case "news":
                news.get(id).readNum++;
                break;
            case "problem":
                problems.get(id).readNum++;
                break;
            case "post":
                posts.get(id).readNum++;
                break;
            default:
                throw new IllegalArgumentException("no reads for " + kind);
        }
    }

    // ---- likes ----

    private static String likeKey(String kind, String targetId, int userId) {
        return kind + ":" + targetId + ":" + userId;
    }

    public synchronized boolean isLiked(String kind, String targetId, int userId) {
        return likes.contains(likeKey(kind, targetId, userId));
    }

    /**
     * Likes or unlikes a news article, Q&A entry, post or comment (kind "news", "problem", "post",
     * "comment") and moves its clickUpNum with it; returns true when the user now likes it.
     * The target must exist.
     */
    public synchronized boolean toggleLike(String kind, String targetId, int userId) {
        String key = likeKey(kind, targetId, userId);
        boolean liked = likes.add(key);
        if (!liked) {
            likes.remove(key);
        }
        int delta = liked ? 1 : -1;
        switch (kind) {
            case "news":
                News n = news.get(Integer.parseInt(targetId));
                n.clickUpNum = Math.max(0, n.clickUpNum + delta);
                break;
            case "problem":
                Problem p = problems.get(Integer.parseInt(targetId));
                p.clickUpNum = Math.max(0, p.clickUpNum + delta);
                break;
            case "post":
                Post post = posts.get(Integer.parseInt(targetId));
                post.clickUpNum = Math.max(0, post.clickUpNum + delta);
                break;
            case "comment":
                Comment c = comments.get(targetId);
                c.clickUpNum = Math.max(0, c.clickUpNum + delta);
                break;
            default:
                throw new IllegalArgumentException("no likes for " + kind);
        }
        return liked;
    }

    // ---- comments ----

    private boolean commentTargetExists(String kind, int targetId) {
        if ("news".equals(kind)) {
            return news.containsKey(targetId);
        }
        if ("problem".equals(kind)) {
            return problems.containsKey(targetId);
        }
        if ("post".equals(kind)) {
            return posts.containsKey(targetId);
        }
        return false;
    }

    public synchronized Comment comment(String id) {
        return id == null ? null : comments.get(id);
    }

    /** Shown top-level comments of an item, newest first. */
    public synchronized List<Comment> topComments(String kind, int targetId) {
        List<Comment> result = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.state == 1 && comment.kind.equals(kind) && comment.targetId == targetId && comment.parentId.isEmpty()) {
                result.add(comment);
            }
        }
        Collections.reverse(result);
        return result;
    }

    /** Shown replies of a comment, oldest first. */
    public synchronized List<Comment> replies(String commentId) {
        List<Comment> result = new ArrayList<>();
        for (Comment comment : comments.values()) {
            if (comment.state == 1 && comment.parentId.equals(commentId)) {
                result.add(comment);
            }
        }
        return result;
    }

    /** Shown comments (top-level and replies) of an item. */
    public synchronized int commentCount(String kind, int targetId) {
        int count = 0;
        for (Comment comment : comments.values()) {
            if (comment.state == 1 && comment.kind.equals(kind) && comment.targetId == targetId) {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds a comment by the user. parent null makes a top-level comment; otherwise the comment
     * replies to parent's top-level comment (replies stay one level deep).
     */
    public synchronized Comment addComment(String kind, int targetId, Comment parent, User user, String content) {
        Comment comment = new Comment();
        comment.id = String.valueOf(nextCommentId++);
        comment.kind = kind;
        comment.targetId = targetId;
        comment.parentId = parent == null ? "" : (parent.parentId.isEmpty() ? parent.id : parent.parentId);
        comment.userId = user.id;
        comment.content = content;
        comment.recordTime = nowText();
        comments.put(comment.id, comment);
        return comment;
    }

    /** Hides a comment and its replies. */
    public synchronized void deleteComment(Comment comment) {
        comment.state = 9;
        for (Comment reply : comments.values()) {
            if (reply.parentId.equals(comment.id)) {
                reply.state = 9;
            }
        }
    }

    // ---- lives ----

    /** Lives of the province: live now first, then upcoming, replays, ended; then by start time. */
    public List<Live> lives(int provinceId) {
        List<Live> result = new ArrayList<>();
        for (Live live : lives.values()) {
            if (live.provinceId == provinceId) {
                result.add(live);
            }
        }
        result.sort(Comparator.comparingInt((Live l) -> stateOrder(l.state)).thenComparing(l -> l.bTime).thenComparingInt(l -> l.id));
        return result;
    }

    private static int stateOrder(int state) {
        switch (state) {
            case 2:
                return 0;
            case 1:
                return 1;
            case 4:
                return 2;
            default:
                return 3;
        }
    }

    public Live live(int id) {
        return lives.get(id);
    }

    public Live liveByRoomId(String roomId) {
        for (Live live : lives.values()) {
            if (!live.roomId.isEmpty() && live.roomId.equals(roomId)) {
                return live;
            }
        }
        return null;
    }

    public synchronized boolean hasExchanged(int userId, int liveId) {
        return liveExchanges.contains(userId + ":" + liveId);
    }

    /** Seeded exchanges plus those made since the start. */
    public synchronized int exchangeNum(Live live) {
        int count = live.exchangeNum;
        String suffix = ":" + live.id;
        for (String key : liveExchanges) {
            if (key.endsWith(suffix)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Exchanges the live for the user at the price (credits); an earlier exchange is kept and
     * charges nothing. Ends the call with S=5008 when the user has fewer credits than the price.
     * Returns the credits charged.
     */
    public synchronized int exchangeLive(User user, Live live, int price) {
        if (hasExchanged(user.id, live.id)) {
            return 0;
        }
        if (user.credits < price) {
            throw new ApiException(5008, "学分不足，需要" + price + "学分，当前" + user.credits + "学分");
        }
        liveExchanges.add(user.id + ":" + live.id);
        if (price > 0) {
            addCredits(user, -price, "兑换直播：" + live.title, live.id, 0);
        }
        return price;
    }

    /** Makes a new room token of the live service for the room. */
    public synchronized String issueLiveToken(String roomId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        liveTokens.put(token, roomId);
        return token;
    }

    // ---- community ----

    /** All topics in seed order. */
    public List<Topic> topics() {
        return new ArrayList<>(topics.values());
    }

    public Topic topic(int id) {
        return topics.get(id);
    }

    /** Published posts of the topic. */
    public synchronized int topicPostCount(int topicId) {
        int count = 0;
        for (Post post : posts.values()) {
            if (post.topicId == topicId && post.state == 1) {
                count++;
            }
        }
        return count;
    }

    /** All posts in any state, newest first (createTime, then id). */
    public synchronized List<Post> posts() {
        List<Post> result = new ArrayList<>(posts.values());
        result.sort(Comparator.comparing((Post p) -> p.createTime).thenComparingInt(p -> p.id).reversed());
        return result;
    }

    public synchronized Post post(int id) {
        return posts.get(id);
    }

    /** Stores a new post (state 1 published or 5 draft) and returns it. */
    public synchronized Post addPost(User user, int provinceId, int topicId, String title, String content,
            int mediaType, List<String> imgUrl, String videoUrl, boolean draft) {
        Post post = new Post();
        post.id = nextPostId++;
        post.userId = user.id;
        post.provinceId = provinceId;
        post.topicId = topicId;
        post.articleTitle = title;
        post.articleContent = content;
        post.mediaType = mediaType;
        post.imgUrl = new ArrayList<>(imgUrl);
        post.videoUrl = videoUrl;
        post.videoFirstImg = "";
        post.state = draft ? 5 : 1;
        post.createTime = nowText();
        posts.put(post.id, post);
        return post;
    }

    /** Marks a post deleted (state 9). */
    public synchronized void deletePost(Post post) {
        post.state = 9;
    }

    /** Stores a report and returns it. */
    public synchronized Report addReport(User user, String kind, String targetId, int reportType, String content, int commentType) {
        Report report = new Report();
        report.id = nextReportId++;
        report.userId = user.id;
        report.kind = kind;
        report.targetId = targetId;
        report.reportType = reportType;
        report.content = content;
        report.commentType = commentType;
        report.createTime = nowText();
        reports.add(report);
        return report;
    }

    /** Stored reports (a copy), oldest first. */
    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** Records a stored upload. */
    public synchronized void addUpload(Upload upload) {
        uploads.add(upload);
    }

    // ---- courses and study time ----

    /** Names of the video files the seed data links under files/ (lessons, replays, posts). */
    public synchronized List<String> seedVideoFiles() {
        List<String> urls = new ArrayList<>();
        for (Course course : courses.values()) {
            for (Course.Video video : course.videos) {
                urls.add(video.url);
            }
        }
        for (Live live : lives.values()) {
            urls.add(live.replayUrl);
        }
        for (Post post : posts.values()) {
            urls.add(post.videoUrl);
        }
        List<String> names = new ArrayList<>();
        for (String url : urls) {
            if (url != null && url.startsWith("files/") && url.endsWith(".mp4")) {
                names.add(url.substring("files/".length()));
            }
        }
        return names;
    }

    /** Courses of the province, by orderIndex then id. */
    public List<Course> courses(int provinceId) {
        List<Course> result = new ArrayList<>();
        for (Course course : courses.values()) {
            if (course.provinceId == provinceId) {
                result.add(course);
            }
        }
        result.sort(Comparator.comparingInt((Course c) -> c.orderIndex).thenComparingInt(c -> c.id));
        return result;
    }

    public Course course(int id) {
        return courses.get(id);
    }

    public Course courseOfVideo(int videoId) {
        return courseByVideoId.get(videoId);
    }

    public Course.Video video(int videoId) {
        return videos.get(videoId);
    }

    /** The user's access to the course that ends last, or null. */
    public synchronized Enrollment enrollment(int userId, int courseId) {
        Enrollment best = null;
        for (Enrollment enrollment : enrollments) {
            if (enrollment.userId == userId && enrollment.courseId == courseId
                    && (best == null || enrollment.endTime.compareTo(best.endTime) > 0)) {
                best = enrollment;
            }
        }
        return best;
    }

    /** The courses the user has (had) access to, one Enrollment each (the one ending last), newest first. */
    public synchronized List<Enrollment> enrollmentsOf(int userId) {
        Map<Integer, Enrollment> byCourse = new LinkedHashMap<>();
        for (Enrollment enrollment : enrollments) {
            if (enrollment.userId == userId) {
                Enrollment known = byCourse.get(enrollment.courseId);
                if (known == null || enrollment.endTime.compareTo(known.endTime) > 0) {
                    byCourse.put(enrollment.courseId, enrollment);
                }
            }
        }
        List<Enrollment> result = new ArrayList<>(byCourse.values());
        result.sort(Comparator.comparing((Enrollment e) -> e.beginTime).reversed());
        return result;
    }

    /** Enrollments in the course made by the source ("buy", "exchange", "invite"). */
    public synchronized int enrollmentCount(int courseId, String source) {
        int count = 0;
        for (Enrollment enrollment : enrollments) {
            if (enrollment.courseId == courseId && enrollment.source.equals(source)) {
                count++;
            }
        }
        return count;
    }

    /** True while the enrollment's end time is in the future. */
    public boolean isActive(Enrollment enrollment) {
        return enrollment != null && LocalDateTime.parse(enrollment.endTime, TIME_FORMAT).isAfter(LocalDateTime.now(clock));
    }

    /** Whole days left before the enrollment ends (0 once it has ended). */
    public int daysLeft(Enrollment enrollment) {
        LocalDateTime end = LocalDateTime.parse(enrollment.endTime, TIME_FORMAT);
        LocalDateTime now = LocalDateTime.now(clock);
        if (!end.isAfter(now)) {
            return 0;
        }
        long hours = Duration.between(now, end).toHours();
        return (int) ((hours + 23) / 24);
    }

    /**
     * Records watching: the position reached (seconds) and seconds watched, added to the video's
     * total and to today's study time.
     */
    public synchronized void recordWatch(int userId, int videoId, int lastTime, int seconds) {
        VideoProgress p = progress.computeIfAbsent(userId + ":" + videoId, k -> new VideoProgress(userId, videoId));
        p.lastTime = Math.max(0, lastTime);
        p.watchedSeconds += Math.max(0, seconds);
        lastWatchStamp = Math.max(now(), lastWatchStamp + 1);
        p.updatedAt = lastWatchStamp;
        if (seconds > 0) {
            dailySeconds.computeIfAbsent(userId, k -> new TreeMap<>()).merge(today(), seconds, Integer::sum);
        }
    }

    /** The user's progress in the video, or null when never watched. */
    public synchronized VideoProgress progress(int userId, int videoId) {
        return progress.get(userId + ":" + videoId);
    }

    /** The video of one of the courses the user watched last, or null. */
    public synchronized VideoProgress lastWatched(int userId, Set<Integer> courseIds) {
        VideoProgress last = null;
        for (VideoProgress p : progress.values()) {
            Course course = courseByVideoId.get(p.videoId);
            if (p.userId == userId && course != null && courseIds.contains(course.id)
                    && (last == null || p.updatedAt > last.updatedAt)) {
                last = p;
            }
        }
        return last;
    }

    /** Seconds studied per day by the user (a copy). */
    public synchronized Map<LocalDate, Integer> dailySeconds(int userId) {
        Map<LocalDate, Integer> days = dailySeconds.get(userId);
        return days == null ? new TreeMap<>() : new TreeMap<>(days);
    }

    public LocalDate today() {
        return LocalDate.now(clock);
    }

    // ---- question bank ----

    /** Papers of the subject, by orderIndex then id. */
    public List<Paper> papers(int subCourseId) {
        List<Paper> result = new ArrayList<>();
        for (Paper paper : papers) {
            if (paper.subCourseId == subCourseId) {
                result.add(paper);
            }
        }
        result.sort(Comparator.comparingInt((Paper p) -> p.orderIndex).thenComparingInt(p -> p.id));
        return result;
    }

    /** All papers in seed order. */
    public List<Paper> allPapers() {
        return Collections.unmodifiableList(papers);
    }

    public Paper paper(int id) {
        for (Paper paper : papers) {
            if (paper.id == id) {
                return paper;
            }
        }
        return null;
    }

    public Question question(int id) {
        return questions.get(id);
    }

    /** The first paper (seed order) holding the question, or null. */
    public Paper paperOfQuestion(int questionId) {
        for (Paper paper : papers) {
            if (paper.questionIds.contains(questionId)) {
                return paper;
            }
        }
        return null;
    }

    /** The subject (with its province) of a subject id, or null. */
    public Subject subject(int subCourseId) {
        for (Province province : provinces) {
            for (Subject subject : province.subjects) {
                if (subject.id.equals(String.valueOf(subCourseId))) {
                    return subject;
                }
            }
        }
        return null;
    }

    /** The province holding the subject, or null. */
    public Province provinceOfSubject(int subCourseId) {
        for (Province province : provinces) {
            for (Subject subject : province.subjects) {
                if (subject.id.equals(String.valueOf(subCourseId))) {
                    return province;
                }
            }
        }
        return null;
    }

    /** True when the viewer (null = guest) may open the paper: it has no lock, or the viewer has running access to its course. */
    public synchronized boolean paperOpen(Paper paper, User viewer) {
        return paper.lockCourseId == 0 || (viewer != null && isActive(enrollment(viewer.id, paper.lockCourseId)));
    }

    /** Stores a graded attempt of a logged-in user and returns it with its id. */
    public synchronized ExamAttempt addAttempt(ExamAttempt attempt) {
        attempt.id = nextAttemptId++;
        attempt.createTime = now();
        attempt.recordTime = nowText();
        attempts.add(attempt);
        return attempt;
    }

    /** The user's attempts (subCourseId 0 = all subjects), oldest first. */
    public synchronized List<ExamAttempt> attemptsOf(int userId, int subCourseId) {
        List<ExamAttempt> result = new ArrayList<>();
        for (ExamAttempt attempt : attempts) {
            if (attempt.userId == userId && (subCourseId == 0 || attempt.subCourseId == subCourseId)) {
                result.add(attempt);
            }
        }
        return result;
    }

    /** Attempts at the paper by anyone, and by how many different users. */
    public synchronized int[] paperAttemptCounts(int paperId) {
        int count = 0;
        Set<Integer> users = new HashSet<>();
        for (ExamAttempt attempt : attempts) {
            if (attempt.paperId == paperId) {
                count++;
                users.add(attempt.userId);
            }
        }
        return new int[] {count, users.size()};
    }

    /**
     * Adds wrong answers to the user's wrong-question book of the paper (made when missing);
     * wrong: question id -> "answer:type". A question already in the book gets the newer answer.
     */
    public synchronized void addWrong(int userId, Paper paper, Map<Integer, String> wrong, int chapterId) {
        if (wrong.isEmpty()) {
            return;
        }
        QuestionBook book = wrongBooks.computeIfAbsent(userId + ":" + paper.id, k -> {
            QuestionBook b = new QuestionBook(userId, paper.id, paper.subCourseId);
            b.createTime = now();
            return b;
        });
        if (book.chapterId == 0) {
            book.chapterId = chapterId;
        }
        book.entries.putAll(wrong);
    }

    /** The user's wrong-question books of the subject that hold questions, oldest first. */
    public synchronized List<QuestionBook> wrongBooks(int userId, int subCourseId) {
        return books(wrongBooks, userId, subCourseId);
    }

    /** The user's collections of the subject that hold questions, oldest first. */
    public synchronized List<QuestionBook> collections(int userId, int subCourseId) {
        return books(collections, userId, subCourseId);
    }

    private static List<QuestionBook> books(Map<String, QuestionBook> all, int userId, int subCourseId) {
        List<QuestionBook> result = new ArrayList<>();
        for (QuestionBook book : all.values()) {
            if (book.userId == userId && book.subCourseId == subCourseId && !book.entries.isEmpty()) {
                result.add(book);
            }
        }
        return result;
    }

    /** Removes a question from the user's wrong-question book with this id; false when it is not there. */
    public synchronized boolean removeWrong(int userId, String bookId, int questionId) {
        return removeEntry(wrongBooks, userId, bookId, questionId);
    }

    /** Removes a question from the user's collection with this id; false when it is not there. */
    public synchronized boolean removeCollected(int userId, String bookId, int questionId) {
        return removeEntry(collections, userId, bookId, questionId);
    }

    private static boolean removeEntry(Map<String, QuestionBook> all, int userId, String bookId, int questionId) {
        QuestionBook book = all.get(userId + ":" + bookId);
        return book != null && book.entries.remove(questionId) != null;
    }

    /** Collects a question (entry "type") in the user's collection of the paper; false when it was collected already. */
    public synchronized boolean collect(int userId, Paper paper, Question question, int chapterId) {
        QuestionBook book = collections.computeIfAbsent(userId + ":" + paper.id, k -> {
            QuestionBook b = new QuestionBook(userId, paper.id, paper.subCourseId);
            b.createTime = now();
            return b;
        });
        if (book.chapterId == 0) {
            book.chapterId = chapterId;
        }
        return book.entries.putIfAbsent(question.id, String.valueOf(question.questionTypeId)) == null;
    }

    /** Questions in the user's wrong-question books of the subject. */
    public synchronized int wrongCount(int userId, int subCourseId) {
        int count = 0;
        for (QuestionBook book : wrongBooks(userId, subCourseId)) {
            count += book.entries.size();
        }
        return count;
    }

    /** All questions in seed order. */
    public List<Question> questions() {
        return new ArrayList<>(questions.values());
    }

    // ---- credits, tasks and sign-in ----

    /** Changes the user's credits by score (negative = spent) and records it in the ledger. */
    public synchronized void addCredits(User user, int score, String name, int itemsId, int taskId) {
        user.credits += score;
        CreditRecord record = new CreditRecord();
        record.userId = user.id;
        record.score = score;
        record.name = name;
        record.itemsId = itemsId;
        record.taskId = taskId;
        record.recordTime = nowText();
        creditRecords.add(record);
    }

    /** The user's ledger rows that earned (earned = true) or spent credits, newest first. */
    public synchronized List<CreditRecord> creditRecords(int userId, boolean earned) {
        List<CreditRecord> result = new ArrayList<>();
        for (int i = creditRecords.size() - 1; i >= 0; i--) {
            CreditRecord record = creditRecords.get(i);
            if (record.userId == userId && record.score != 0 && (record.score > 0) == earned) {
                result.add(record);
            }
        }
        // stable: rows of the same second stay latest first
        result.sort(Comparator.comparing((CreditRecord r) -> r.recordTime).reversed());
        return result;
    }

    /** Credits the user earned today (sign-in, tasks). */
    public synchronized int creditsEarnedToday(int userId) {
        String day = today().toString();
        int sum = 0;
        for (CreditRecord record : creditRecords) {
            if (record.userId == userId && record.score > 0 && record.recordTime.startsWith(day)) {
                sum += record.score;
            }
        }
        return sum;
    }

    /** All tasks in seed order. */
    public List<Task> tasks() {
        return new ArrayList<>(tasks.values());
    }

    public Task task(int id) {
        return tasks.get(id);
    }

    private String doneKey(int userId, Task task) {
        return task.type == 1 ? userId + ":" + task.id + ":" + today() : userId + ":" + task.id;
    }

    /** True when the user did the task (a daily task: today). */
    public synchronized boolean taskDone(int userId, Task task) {
        return doneTasks.contains(doneKey(userId, task));
    }

    /**
     * Marks the task done for the user (a daily task: for today) and grants its credits at once,
     * as the task centre has no working claim button. Does nothing when the task is unknown or
     * already done; returns true when it was newly done.
     */
    public synchronized boolean completeTask(User user, int taskId) {
        Task task = tasks.get(taskId);
        if (task == null || user == null || !doneTasks.add(doneKey(user.id, task))) {
            return false;
        }
        if (task.integral > 0) {
            addCredits(user, task.integral, task.name, 0, task.id);
        }
        return true;
    }

    /** Credits per day of the sign-in cycle (its length is the cycle length). */
    public List<Integer> signInCredits() {
        return Collections.unmodifiableList(signInCredits);
    }

    /** The user's sign-ins: day -> credits (a copy). */
    public synchronized TreeMap<LocalDate, Integer> signIns(int userId) {
        TreeMap<LocalDate, Integer> days = signIns.get(userId);
        return days == null ? new TreeMap<>() : new TreeMap<>(days);
    }

    /** Days signed in a row ending today, or ending yesterday while today is not signed yet. */
    public synchronized int signInStreak(int userId) {
        TreeMap<LocalDate, Integer> days = signIns.getOrDefault(userId, new TreeMap<>());
        LocalDate day = days.containsKey(today()) ? today() : today().minusDays(1);
        int streak = 0;
        while (days.containsKey(day)) {
            streak++;
            day = day.minusDays(1);
        }
        return streak;
    }

    public synchronized boolean signedInToday(int userId) {
        TreeMap<LocalDate, Integer> days = signIns.get(userId);
        return days != null && days.containsKey(today());
    }

    /**
     * Signs the user in for today: the day's place in the cycle (streak so far, mod the cycle
     * length) sets the credits, which go to the ledger. Returns the credits, or -1 when the user
     * signed in today already (nothing is given then).
     */
    public synchronized int signIn(User user) {
        if (signedInToday(user.id)) {
            return -1;
        }
        int place = signInStreak(user.id) % signInCredits.size();
        int credit = signInCredits.get(place);
        signIns.computeIfAbsent(user.id, k -> new TreeMap<>()).put(today(), credit);
        addCredits(user, credit, "每日签到（第" + (place + 1) + "天）", 0, 0);
        return credit;
    }

    /** Binds WeChat for the user; false when it was bound already. */
    public synchronized boolean bindWx(User user) {
        if (user.wxBound) {
            return false;
        }
        user.wxBound = true;
        return true;
    }

    // ---- account ----

    /** Ends one session; false when the token was not a session. */
    public synchronized boolean endSession(String token) {
        return token != null && sessions.remove(token) != null;
    }

    /**
     * Removes the user: sessions, follows both ways, and hides the user's posts and comments.
     * Ids are never given again, so records left behind (orders, ledger) stay unreachable; a
     * later login with the same phone registers a new user.
     */
    public synchronized void cancelUser(User user) {
        usersById.remove(user.id);
        usersByPhone.remove(user.phone);
        sessions.values().removeIf(session -> session.userId == user.id);
        followees.remove(user.id);
        for (Set<Integer> set : followees.values()) {
            set.remove(user.id);
        }
        for (Post post : posts.values()) {
            if (post.userId == user.id) {
                post.state = 9;
            }
        }
        for (Comment comment : comments.values()) {
            if (comment.userId == user.id) {
                comment.state = 9;
            }
        }
    }

    /** Moves the user to a new phone number (the caller checked it is free). */
    public synchronized void changePhone(User user, String phone) {
        usersByPhone.remove(user.phone);
        user.phone = phone;
        usersByPhone.put(phone, user);
    }

    /** Publishes a draft: state 1, dated now so it shows first. */
    public synchronized void publishDraft(Post post) {
        post.state = 1;
        post.createTime = nowText();
    }

    // ---- courses: access, exchange, orders ----

    /** Exchange-centre categories, by orderIndex then id. */
    public List<Certificate> certificates() {
        List<Certificate> result = new ArrayList<>(certificates.values());
        result.sort(Comparator.comparingInt((Certificate c) -> c.orderIndex).thenComparingInt(c -> c.id));
        return result;
    }

    /**
     * Gives the user access to the course for validDay days: a running access is extended by
     * that much, otherwise a new one starts now.
     */
    public synchronized Enrollment enroll(int userId, Course course, String source) {
        Enrollment current = enrollment(userId, course.id);
        LocalDateTime start = isActive(current) ? LocalDateTime.parse(current.endTime, TIME_FORMAT) : LocalDateTime.now(clock);
        Enrollment enrollment = new Enrollment();
        enrollment.userId = userId;
        enrollment.courseId = course.id;
        enrollment.source = source;
        enrollment.beginTime = isActive(current) ? current.beginTime : nowText();
        enrollment.endTime = start.plusDays(course.validDay).format(TIME_FORMAT);
        enrollments.add(enrollment);
        return enrollment;
    }

    /**
     * Exchanges the course for its own creditPrice (the app's numbers are not trusted): S=5006
     * when the course cannot be exchanged, S=6006 while the user's access still runs, S=5008
     * when the user has too few credits (the app then shows its "not enough credits" popup).
     * Deducts the credits into the ledger and starts a new access of validDay days.
     */
    public synchronized Enrollment exchangeCourse(User user, Course course) {
        if (course.creditPrice <= 0) {
            throw new ApiException(5006, "该课程不支持学分兑换");
        }
        if (isActive(enrollment(user.id, course.id))) {
            throw new ApiException(6006, "您已拥有该课程，无需重复兑换");
        }
        if (user.credits < course.creditPrice) {
            throw new ApiException(5008, "学分不足，需要" + course.creditPrice + "学分，当前" + user.credits + "学分");
        }
        addCredits(user, -course.creditPrice, "兑换课程：" + course.kcName, course.id, 0);
        return enroll(user.id, course, "exchange");
    }

    public synchronized boolean hasVideoExchange(int userId, int videoId) {
        return videoExchanges.contains(userId + ":" + videoId);
    }

    /**
     * Exchanges one lesson for its own creditPrice: S=5006 when it cannot be exchanged alone,
     * S=6006 when the user can watch it already, S=5008 when credits are short.
     */
    public synchronized void exchangeVideo(User user, Course course, Course.Video video) {
        if (video.creditPrice <= 0) {
            throw new ApiException(5006, "该视频不支持单独兑换");
        }
        if (canWatch(user, course, video)) {
            throw new ApiException(6006, "您已可以观看该视频，无需兑换");
        }
        if (user.credits < video.creditPrice) {
            throw new ApiException(5008, "学分不足，需要" + video.creditPrice + "学分，当前" + user.credits + "学分");
        }
        addCredits(user, -video.creditPrice, "兑换视频：" + video.title, video.id, 0);
        videoExchanges.add(user.id + ":" + video.id);
    }

    /** True when the viewer (null = guest) may play the lesson: it is free, exchanged, or the viewer's access to the course runs. */
    public synchronized boolean canWatch(User viewer, Course course, Course.Video video) {
        return video.free || (viewer != null && (hasVideoExchange(viewer.id, video.id) || isActive(enrollment(viewer.id, course.id))));
    }

    /** Makes the video the user's last watched one (a play started or resumed). */
    public synchronized void touchWatch(int userId, int videoId) {
        VideoProgress p = progress.computeIfAbsent(userId + ":" + videoId, k -> new VideoProgress(userId, videoId));
        lastWatchStamp = Math.max(now(), lastWatchStamp + 1);
        p.updatedAt = lastWatchStamp;
    }

    /** The user's most recently touched video of the course, or null. */
    public synchronized VideoProgress lastWatchedInCourse(int userId, Course course) {
        return lastWatched(userId, Collections.singleton(course.id));
    }

    /** Reviews of the course, newest first. */
    public synchronized List<CourseComment> courseComments(int courseId) {
        List<CourseComment> result = new ArrayList<>();
        for (CourseComment comment : courseComments.values()) {
            if (comment.courseId == courseId) {
                result.add(comment);
            }
        }
        result.sort(Comparator.comparing((CourseComment c) -> c.createTime).reversed().thenComparingInt(c -> c.id));
        return result;
    }

    public synchronized CourseComment courseComment(int id) {
        return courseComments.get(id);
    }

    public synchronized boolean likedCourseComment(int userId, int commentId) {
        return courseCommentLikes.contains(userId + ":" + commentId);
    }

    /** Adds the user's review of the course and returns it. */
    public synchronized CourseComment addCourseComment(User user, Course course, String content, int score) {
        CourseComment comment = new CourseComment();
        comment.id = courseComments.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        comment.courseId = course.id;
        comment.userId = user.id;
        comment.content = content;
        comment.score = score;
        comment.createTime = nowText();
        courseComments.put(comment.id, comment);
        return comment;
    }

    /** The lessons the user exchanged one by one, in course and lesson order. */
    public synchronized List<Course.Video> exchangedVideos(int userId) {
        List<Course.Video> result = new ArrayList<>();
        for (Course course : courses.values()) {
            for (Course.Video video : course.videos) {
                if (hasVideoExchange(userId, video.id)) {
                    result.add(video);
                }
            }
        }
        return result;
    }

    /** Likes a course review once per user (adds to its likeCount); false when liked already. */
    public synchronized boolean likeCourseComment(int userId, CourseComment comment) {
        if (!courseCommentLikes.add(userId + ":" + comment.id)) {
            return false;
        }
        comment.likeCount++;
        return true;
    }

    /**
     * The user's unpaid order of the course, or a new one (state 0) at the course's own price;
     * orderNo is unique ("ZSB" + time + sequence).
     */
    public synchronized Order unpaidOrder(User user, Course course) {
        for (Order order : orders) {
            if (order.userId == user.id && order.itemId == course.id && order.state == 0) {
                return order;
            }
        }
        Order order = new Order();
        order.id = nextOrderId++;
        order.orderNo = "ZSB" + LocalDateTime.now(clock).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", order.id);
        order.userId = user.id;
        order.itemId = course.id;
        order.kcname = course.kcName;
        order.price = course.price;
        order.amount = 1;
        order.priceSum = course.price;
        order.picUrl = course.picUrl;
        order.recordTime = nowText();
        order.state = 0;
        order.productType = 0;
        orders.add(order);
        return order;
    }

    public synchronized Order order(String orderNo) {
        for (Order order : orders) {
            if (order.orderNo.equals(orderNo)) {
                return order;
            }
        }
        return null;
    }

    /** The user's orders (state -1 = all, 0 unpaid, 1 paid), newest first. */
    public synchronized List<Order> ordersOf(int userId, int state) {
        List<Order> result = new ArrayList<>();
        for (Order order : orders) {
            if (order.userId == userId && (state < 0 || order.state == state)) {
                result.add(order);
            }
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * The payment provider's notice that the order was paid: marks it paid now and gives its
     * user access to the course (extended when running). False when the order is unknown, paid
     * already, or its user or course is gone.
     */
    public synchronized boolean payOrder(String orderNo) {
        Order order = orderNo == null ? null : order(orderNo);
        if (order == null || order.state != 0 || !usersById.containsKey(order.userId) || !courses.containsKey(order.itemId)) {
            return false;
        }
        order.state = 1;
        order.paidTime = nowText();
        enroll(order.userId, courses.get(order.itemId), "buy");
        return true;
    }

    // ---- feedback, corrections and searches ----

    /** Stores a feedback form or question error report and returns it with its id. */
    public synchronized Feedback addFeedback(String kind, int userId, String content, Map<String, String> fields) {
        Feedback feedback = new Feedback();
        feedback.id = nextFeedbackId++;
        feedback.kind = kind;
        feedback.userId = userId;
        feedback.content = content;
        feedback.fields = new LinkedHashMap<>(fields);
        feedback.createTime = nowText();
        feedbacks.add(feedback);
        return feedback;
    }

    /** Stored feedback and error reports (a copy), oldest first. */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Counts one search for the word in the province. */
    public synchronized void recordSearch(int provinceId, String word) {
        if (word == null || word.trim().isEmpty()) {
            return;
        }
        searchHits.merge(provinceId + ":" + word.trim(), 1, Integer::sum);
    }

    /** The most searched words of the province (and of every province), most first, at most limit. */
    public synchronized List<String> hotWords(int provinceId, int limit) {
        Map<String, Integer> hits = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : searchHits.entrySet()) {
            int colon = entry.getKey().indexOf(':');
            int province = Integer.parseInt(entry.getKey().substring(0, colon));
            if (province == 0 || province == provinceId) {
                hits.merge(entry.getKey().substring(colon + 1), entry.getValue(), Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(hits.entrySet());
        ranked.sort((x, y) -> Integer.compare(y.getValue(), x.getValue()));
        List<String> words = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : ranked) {
            if (words.size() >= limit) {
                break;
            }
            words.add(entry.getKey());
        }
        return words;
    }
}
