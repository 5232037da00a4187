/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The user centre's account calls: editing the profile and the avatar, the province and city
 * lists, follows and fans, one's own posts and drafts, logging out, cancelling the account, and
 * moving the account to another phone number (with an SMS code printed to stdout).
 */
public class UserEndpoints {
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    /** The app sends birth as "yyyy-M-d" (no zero padding); padded dates are read too. */
    private static final DateTimeFormatter BIRTH = DateTimeFormatter.ofPattern("yyyy-M-d");
    /** Longest nickname, as the app's editor allows. */
    static final int NICKNAME_MAX = 16;

    private final State state;
    private final FileStore files;

    public UserEndpoints(State state, FileStore files) {
        this.state = state;
        this.files = files;
    }

    public void register(Router router) {
        router.post("my/updateUserInfo", this::updateUserInfo);
        router.post("my/uploadPicture", this::uploadPicture);
        router.get("my/getProvince", this::getProvince);
        router.get("province/getCityList", this::getCityList);
        router.get("my/getFollowMsg", r -> followList(r, true));
        router.get("my/getFansMsg", r -> followList(r, false));
        router.get("my/getDraftData", this::getDraftData);
        router.post("my/upDraftData", this::upDraftData);
        router.post("my/outLogin", this::outLogin);
        router.post("my/cancelAccount", this::cancelAccount);
        router.post("my/sendAppCodeNoLogin", this::sendAppCodeNoLogin);
        router.post("my/updatePhone", this::updatePhone);
    }

    /** The app's AddressBean. */
    static class AddressView {
        final int id;
        final String name;

        AddressView(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** The app's CityDataBean (a province) and its Children (cities): pid is the parent id, 0 for a province. */
    static class CityView {
        final List<CityView> children;
        final int id;
        final String name;
        final int pid;
        final int state;

        CityView(int id, String name, int pid, List<CityView> children) {
            this.children = children;
            this.id = id;
            this.name = name;
            this.pid = pid;
            this.state = 1;
        }
    }

    /**
     * One of the caller's posts or drafts as the app reads it (its DraftRow): articleId repeats
     * id; phtolPaths (pictures), videoUrl, videoFirstImg and tolUrl (the author's avatar) are
     * absolute; nikName is the author's nickname; clickUp is the caller's own like.
     */
    static class DraftView {
        final String articleContent;
        final String articleTitle;
        final int articleId;
        final int categoryId;
        final int cityId;
        final boolean clickUp;
        final int clickUpNum;
        final int collectionNum;
        final int commentNum;
        final String createTime;
        final String deleteTime;
        final String enableReason;
        final int id;
        final boolean isAttention;
        final int mediaType;
        final String nikName;
        final String operationTime;
        final int orderIndex;
        final String outTime;
        final List<String> phtolPaths;
        final int provinceId;
        final int readNum;
        final String recommendTime;
        final int shareNum;
        final int state;
        final int sysUserId;
        final String tolUrl;
        final String topicName;
        final int type;
        final int userId;
        final String videoFirstImg;
        final String videoUrl;

        DraftView(State state, Request request, Post post, User owner) {
            Topic topic = state.topic(post.topicId);
            this.articleContent = post.articleContent;
            this.articleTitle = post.articleTitle;
            this.articleId = post.id;
            this.categoryId = 0;
            this.cityId = 0;
            this.clickUp = state.isLiked("post", String.valueOf(post.id), owner.id);
            this.clickUpNum = post.clickUpNum;
            this.collectionNum = 0;
            this.commentNum = state.commentCount("post", post.id);
            this.createTime = post.createTime;
            this.deleteTime = "";
            this.enableReason = "";
            this.id = post.id;
            this.isAttention = false;
            this.mediaType = post.mediaType;
            this.nikName = owner.nickName;
            this.operationTime = post.createTime;
            this.orderIndex = 0;
            this.outTime = "";
            this.phtolPaths = new ArrayList<>();
            for (String url : post.imgUrl) {
                this.phtolPaths.add(request.absoluteUrl(url));
            }
            this.provinceId = post.provinceId;
            this.readNum = post.readNum;
            this.recommendTime = post.isWinnow ? post.createTime : "";
            this.shareNum = post.shareNum;
            this.state = post.state;
            this.sysUserId = 0;
            this.tolUrl = request.absoluteUrl(owner.photoUrl);
            this.topicName = topic == null ? "" : topic.name;
            this.type = post.type;
            this.userId = post.userId;
            this.videoFirstImg = request.absoluteUrl(post.videoFirstImg);
            this.videoUrl = request.absoluteUrl(post.videoUrl);
        }
    }

    /**
     * POST my/updateUserInfo?nickName=&sex=&birth=&provinceId=[&photoUrl=]: changes the
     * logged-in user's profile. nickName 1-16 characters; sex 0, 1 (male) or 2 (female), empty
     * keeps it; birth "yyyy-M-d" not in the future, empty clears it; provinceId a known province,
     * empty keeps it (a new province clears the city); photoUrl an address from my/uploadPicture
     * (kept as a path on this server). A profile with nickname, sex, birth and province completes
     * the once task "complete profile".
     */
    Reply updateUserInfo(Request request) {
        User user = state.requireUser(request);
        String nickName = request.param("nickName", "");
        if (nickName.isEmpty()) {
            return Reply.error(4004, "昵称不能为空");
        }
        if (nickName.length() > NICKNAME_MAX) {
            return Reply.error(4004, "昵称不能超过" + NICKNAME_MAX + "个字");
        }
        String sexText = request.param("sex", "");
        int sex = user.sex;
        if (!sexText.isEmpty()) {
            if (!sexText.matches("[012]")) {
                return Reply.error(4004, "性别只能是 0、1 或 2");
            }
            sex = Integer.parseInt(sexText);
        }
        String birth = request.param("birth", "");
        if (!birth.isEmpty()) {
            try {
                LocalDate date = LocalDate.parse(birth, BIRTH);
                if (date.isAfter(state.today())) {
                    return Reply.error(4004, "生日不能晚于今天");
                }
            } catch (DateTimeParseException e) {
                return Reply.error(4004, "生日格式应为 yyyy-M-d");
            }
        }
        String provinceText = request.param("provinceId", "");
        int provinceId = user.provinceId;
        if (!provinceText.isEmpty()) {
            int id = request.intParam("provinceId", -1);
            if (state.province(id) == null) {
                return Reply.error(4004, "省份不存在");
            }
            provinceId = id;
        }
        String photo = request.param("photoUrl", "");
        if (!photo.isEmpty() && !photo.startsWith("http://") && !photo.startsWith("https://")) {
            return Reply.error(4004, "头像地址无效");
        }
        synchronized (state) {
            user.nickName = nickName;
            user.sex = sex;
            user.birth = birth;
            if (provinceId != user.provinceId) {
                user.provinceId = provinceId;
                user.cityName = "";
            }
            if (!photo.isEmpty()) {
                String prefix = request.origin() + "/";
                user.photoUrl = photo.startsWith(prefix) ? photo.substring(prefix.length()) : photo;
            }
            if (user.sex != 0 && !user.birth.isEmpty() && user.provinceId != 0) {
                state.completeTask(user, Task.COMPLETE_PROFILE);
            }
        }
        return Reply.ok("修改成功", null);
    }

    /**
     * POST my/uploadPicture (multipart: one "file" part, "type" 1): stores the logged-in user's
     * new avatar picture and answers its absolute URL as a one-item list; my/updateUserInfo then
     * sets it.
     */
    Reply uploadPicture(Request request) {
        User user = state.requireUser(request);
        return CommunityEndpoints.storeUploads(state, files, request, user, 1, 1);
    }

    /** GET my/getProvince: every province as {id, name}. */
    Reply getProvince(Request request) {
        List<AddressView> views = new ArrayList<>();
        for (Province province : state.provinces()) {
            views.add(new AddressView(province.id, province.name));
        }
        return Reply.ok(views);
    }

    /** GET province/getCityList: every province with its cities in children. */
    Reply getCityList(Request request) {
        List<CityView> views = new ArrayList<>();
        for (Province province : state.provinces()) {
            List<CityView> cities = new ArrayList<>();
            for (City city : province.cities) {
                cities.add(new CityView(city.id, city.name, province.id, new ArrayList<>()));
            }
            views.add(new CityView(province.id, province.name, 0, cities));
        }
        return Reply.ok(views);
    }

    /**
     * GET my/getFollowMsg?page=&rows= (follows = true) and my/getFansMsg?page=&rows=: {rows,
     * total, ...} of the users the logged-in user follows (latest first) or who follow them;
     * mutualConcern is 1 where the caller follows that user.
     */
    Reply followList(Request request, boolean follows) {
        User user = state.requireUser(request);
        synchronized (state) {
            List<User> others = new ArrayList<>();
            if (follows) {
                for (int id : state.followeesOf(user.id)) {
                    User other = state.userById(id);
                    if (other != null) {
                        others.add(0, other);
                    }
                }
            } else {
                for (User other : state.usersFollowing(user.id)) {
                    others.add(other);
                }
            }
            List<UserRow> rows = new ArrayList<>();
            for (User other : others) {
                rows.add(UserRow.of(state, request, other, user));
            }
            return Reply.ok(RowsPage.of(rows, request, 10));
        }
    }

    /**
     * GET my/getDraftData?page=&rows=&state=&mediaType=: {rows, total, ...} of the logged-in
     * user's published posts (state 1, the default) or drafts (state 5), newest first;
     * mediaType 1 keeps picture posts, 2 video posts, 0 all.
     */
    Reply getDraftData(Request request) {
        User user = state.requireUser(request);
        int postState = request.intParam("state", 1);
        if (postState != 1 && postState != 5) {
            return Reply.error(4004, "state 只能是 1 或 5");
        }
        int mediaType = request.intParam("mediaType", 0);
        synchronized (state) {
            List<DraftView> views = new ArrayList<>();
            for (Post post : state.posts()) {
                if (post.userId == user.id && post.state == postState && (mediaType == 0 || post.mediaType == mediaType)) {
                    views.add(new DraftView(state, request, post, user));
                }
            }
            return Reply.ok(RowsPage.of(views, request, 10));
        }
    }

    /**
     * POST my/upDraftData?articleaId= (the app's spelling): publishes the logged-in user's draft
     * (completes the daily publishing task). Another user's post: S=4030; a post that is no
     * draft: S=4004.
     */
    Reply upDraftData(Request request) {
        User user = state.requireUser(request);
        int id = request.requireInt("articleaId");
        synchronized (state) {
            Post post = state.post(id);
            if (post == null || post.state == 9) {
                return Reply.error(4040, "文章不存在");
            }
            if (post.userId != user.id) {
                return Reply.error(4030, "只能发布自己的草稿");
            }
            if (post.state != 5) {
                return Reply.error(4004, "该文章已发布");
            }
            state.publishDraft(post);
            state.completeTask(user, Task.PUBLISH);
            return Reply.ok("发布成功", null);
        }
    }

    /** POST my/outLogin: ends the caller's session (its token no longer logs in). */
    Reply outLogin(Request request) {
        state.requireUser(request);
        state.endSession(request.token());
        return Reply.ok("退出成功", null);
    }

    /**
     * POST my/cancelAccount?id=: removes the logged-in user (id must be their own, else S=4030):
     * all sessions end, follows go, posts and comments are hidden. A later login with the same
     * phone registers a new user.
     */
    Reply cancelAccount(Request request) {
        User user = state.requireUser(request);
        int id = request.requireInt("id");
        if (id != user.id) {
            return Reply.error(4030, "只能注销自己的账号");
        }
        state.cancelUser(user);
        System.out.println("[account] user " + user.id + " (" + user.phone + ") cancelled");
        return Reply.ok("注销成功", null);
    }

    /**
     * POST my/sendAppCodeNoLogin?phone=: makes a code for moving an account to this phone and
     * prints it (like the login code). A malformed phone: S=4001; a phone of another account:
     * S=4005.
     */
    Reply sendAppCodeNoLogin(Request request) {
        String phone = request.param("phone", "");
        if (!PHONE.matcher(phone).matches()) {
            return Reply.error(4001, "手机号格式不正确");
        }
        User caller = state.userForToken(request.token());
        User owner = state.userByPhone(phone);
        if (owner != null && (caller == null || owner.id != caller.id)) {
            return Reply.error(4005, "该手机号已被其他账号使用");
        }
        String code = state.issueSmsCode("bind", phone);
        System.out.println("[sms] " + phone + " -> " + code + " (bind)");
        return Reply.ok("验证码已发送", null);
    }

    /**
     * POST my/updatePhone?phone=&code=: moves the logged-in user to the new phone with the code
     * from my/sendAppCodeNoLogin; later logins use the new phone (completes the once task "bind
     * phone"). Malformed phone: S=4001; missing code: S=4002; wrong or expired code: S=4003;
     * phone of another account: S=4005; the same phone: S=4006.
     */
    Reply updatePhone(Request request) {
        User user = state.requireUser(request);
        String phone = request.param("phone", "");
        String code = request.param("code", "");
        if (!PHONE.matcher(phone).matches()) {
            return Reply.error(4001, "手机号格式不正确");
        }
        if (code.isEmpty()) {
            return Reply.error(4002, "请输入验证码");
        }
        synchronized (state) {
            if (phone.equals(user.phone)) {
                return Reply.error(4006, "新手机号与当前手机号相同");
            }
            if (state.userByPhone(phone) != null) {
                return Reply.error(4005, "该手机号已被其他账号使用");
            }
            if (!state.useSmsCode("bind", phone, code)) {
                return Reply.error(4003, "验证码错误");
            }
            state.changePhone(user, phone);
            state.completeTask(user, Task.BIND_PHONE);
        }
        return Reply.ok("绑定成功", null);
    }
}
