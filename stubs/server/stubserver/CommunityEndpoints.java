/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * community/*: post lists (all or featured, by topic, by title search, of followed users),
 * likes, share counts, following users, deleting one's own post, topics, uploads, writing a post
 * or draft, and reports. Post comments are in CommentEndpoints.
 */
public class CommunityEndpoints {
    /** Title and content length rules, as the app's editor checks them (trimmed text). */
    static final int TITLE_MIN = 6;
    static final int TITLE_MAX = 30;
    static final int CONTENT_MIN = 6;
    static final int CONTENT_MAX = 300;
    /** Most files in one upload call. */
    static final int MAX_UPLOAD_FILES = 9;

    private final State state;
    private final FileStore files;

    public CommunityEndpoints(State state, FileStore files) {
        this.state = state;
        this.files = files;
    }

    public void register(Router router) {
        router.get("community/selectArticle", this::selectArticle);
        router.get("community/attentionPOST", this::attentionPost);
        router.get("community/clickUpToPost", this::clickUpToPost);
        router.get("community/shareToPost", this::shareToPost);
        router.get("community/attentionUser", this::attentionUser);
        router.get("community/deleteArticle", this::deleteArticle);
        router.get("community/allTopic", this::allTopic);
        router.get("community/selectHot", this::selectHot);
        router.post("community/uploading", this::uploading);
        router.post("community/toPost", this::toPost);
        router.post("community/reportPost", this::reportPost);
        router.post("community/reportComment", this::reportComment);
    }

    /**
     * A post as the app reads it (its CommunityListItemDataBean): articleId repeats id; imgUrl,
     * videoUrl and photoUrl are absolute; commentNum counts shown comments and replies;
     * isClickUp / isAttention are the viewer's like of the post and follow of its author.
     */
    static class PostView {
        final String articleContent;
        final String articleTitle;
        final int articleId;
        final int categoryId;
        final int cityId;
        final int clickUpNum;
        final int collectionNum;
        final int commentNum;
        final String createTime;
        final String deleteTime;
        final int id;
        final List<String> imgUrl;
        final boolean isClickUp;
        final int mediaType;
        final String operationTime;
        final int orderIndex;
        final String outTime;
        final int provinceId;
        final int readNum;
        final String recommendTime;
        final int shareNum;
        final int state;
        final int sysUserId;
        final int topicId;
        final int type;
        final int userId;
        final String videoFirstImg;
        final String videoUrl;
        final boolean isAttention;
        final String nickName;
        final int fansNum;
        final String photoUrl;
        final String topicName;

        PostView(State state, Request request, Post post, User viewer) {
            User author = state.userById(post.userId);
            Topic topic = state.topic(post.topicId);
            this.articleContent = post.articleContent;
            this.articleTitle = post.articleTitle;
            this.articleId = post.id;
            this.categoryId = 0;
            this.cityId = 0;
            this.clickUpNum = post.clickUpNum;
            this.collectionNum = 0;
            this.commentNum = state.commentCount("post", post.id);
            this.createTime = post.createTime;
            this.deleteTime = "";
            this.id = post.id;
            this.imgUrl = new ArrayList<>();
            for (String url : post.imgUrl) {
                this.imgUrl.add(request.absoluteUrl(url));
            }
            this.isClickUp = viewer != null && state.isLiked("post", String.valueOf(post.id), viewer.id);
            this.mediaType = post.mediaType;
            this.operationTime = post.createTime;
            this.orderIndex = 0;
            this.outTime = "";
            this.provinceId = post.provinceId;
            this.readNum = post.readNum;
            this.recommendTime = post.isWinnow ? post.createTime : "";
            this.shareNum = post.shareNum;
            this.state = post.state;
            this.sysUserId = 0;
            this.topicId = post.topicId;
            this.type = post.type;
            this.userId = post.userId;
            this.videoFirstImg = request.absoluteUrl(post.videoFirstImg);
            this.videoUrl = request.absoluteUrl(post.videoUrl);
            this.isAttention = viewer != null && viewer.id != post.userId && state.isFollowing(viewer.id, post.userId);
            this.nickName = author == null ? "" : author.nickName;
            this.fansNum = author == null ? 0 : state.fansNum(author.id);
            this.photoUrl = author == null ? "" : request.absoluteUrl(author.photoUrl);
            this.topicName = topic == null ? "" : topic.name;
        }
    }

    /** The app's TopicDataBean: num counts the topic's published posts. */
    static class TopicView {
        final int id;
        final int num;
        final String name;

        TopicView(Topic topic, int num) {
            this.id = topic.id;
            this.num = num;
            this.name = topic.name;
        }
    }

    /**
     * GET community/selectArticle?isWinnow=&provinceId=&page=&rows=[&topicId=][&articleTitle=]:
     * {list, total, size} of published posts of the province (and those for every province),
     * newest first; isWinnow=true keeps featured posts only, topicId one topic, articleTitle posts
     * whose title or text contains it (the search is counted for community/selectHot).
     */
    Reply selectArticle(Request request) {
        User viewer = state.userForToken(request.token());
        boolean winnowOnly = request.boolParam("isWinnow", false);
        int provinceId = request.intParam("provinceId", 0);
        int topicId = request.intParam("topicId", 0);
        String search = request.param("articleTitle", "");
        state.recordSearch(provinceId, search);
        synchronized (state) {
            List<PostView> views = new ArrayList<>();
            for (Post post : state.posts()) {
                if (post.state == 1
                        && (provinceId == 0 || post.provinceId == 0 || post.provinceId == provinceId)
                        && (!winnowOnly || post.isWinnow)
                        && (topicId <= 0 || post.topicId == topicId)
                        && (search.isEmpty() || post.articleTitle.contains(search) || post.articleContent.contains(search))) {
                    views.add(new PostView(state, request, post, viewer));
                }
            }
            return Reply.ok(Page.of(views, request, 10));
        }
    }

    /** GET community/attentionPOST?page=&rows=: {list, total, size} of published posts by users the caller follows. */
    Reply attentionPost(Request request) {
        User user = state.requireUser(request);
        synchronized (state) {
            Set<Integer> followed = state.followeesOf(user.id);
            List<PostView> views = new ArrayList<>();
            for (Post post : state.posts()) {
                if (post.state == 1 && followed.contains(post.userId)) {
                    views.add(new PostView(state, request, post, user));
                }
            }
            return Reply.ok(Page.of(views, request, 10));
        }
    }

    /** The post if the viewer may see it (published, or the viewer's own draft); else S=4040. */
    private Post requireVisiblePost(int id, User viewer) {
        Post post = state.post(id);
        if (post == null || !(post.state == 1 || (post.state == 5 && viewer != null && viewer.id == post.userId))) {
            throw new ApiException(4040, "文章不存在");
        }
        return post;
    }

    /**
     * GET community/clickUpToPost?postId= (some screens send the post's id as commentId): likes
     * or unlikes the post for the logged-in user; V "1" liked, "0" not.
     */
    Reply clickUpToPost(Request request) {
        User user = state.requireUser(request);
        String key = request.param("postId") != null ? "postId" : "commentId";
        int id = request.requireInt(key);
        synchronized (state) {
            Post post = requireVisiblePost(id, user);
            boolean liked = state.toggleLike("post", String.valueOf(post.id), user.id);
            return Reply.ok(liked ? "点赞成功" : "已取消点赞", liked ? "1" : "0");
        }
    }

    /** GET community/shareToPost?postId=: counts one share of the post (guests too). */
    Reply shareToPost(Request request) {
        int id = request.requireInt("postId");
        synchronized (state) {
            Post post = requireVisiblePost(id, state.userForToken(request.token()));
            state.addShare("post", post.id);
            return Reply.ok("分享成功", null);
        }
    }

    /**
     * GET community/attentionUser?mainUserId=: follows or unfollows the user for the logged-in
     * caller; V "1" now following, "0" unfollowed (the app reads exactly these).
     */
    Reply attentionUser(Request request) {
        User user = state.requireUser(request);
        int otherId = request.requireInt("mainUserId");
        if (otherId == user.id) {
            return Reply.error(4004, "不能关注自己");
        }
        if (state.userById(otherId) == null) {
            return Reply.error(4040, "用户不存在");
        }
        boolean following = state.toggleFollow(user.id, otherId);
        if (following) {
            state.completeTask(user, Task.FOLLOW);
        }
        return Reply.ok(following ? "关注成功" : "取消关注成功", following ? "1" : "0");
    }

    /** GET community/deleteArticle?articleId=: deletes the caller's own post or draft; another's: S=4030. */
    Reply deleteArticle(Request request) {
        User user = state.requireUser(request);
        int id = request.requireInt("articleId");
        synchronized (state) {
            Post post = state.post(id);
            if (post == null || post.state == 9) {
                return Reply.error(4040, "文章不存在");
            }
            if (post.userId != user.id) {
                return Reply.error(4030, "只能删除自己发布的文章");
            }
            state.deletePost(post);
            return Reply.ok("删除成功", null);
        }
    }

    /** Most hot words answered by community/selectHot. */
    static final int HOT_WORDS = 10;

    /**
     * GET community/selectHot?provinceId=&type=: the most searched words of the province and of
     * every province (seeded counts plus the searches made here: post, college, major, course and
     * question searches), most first.
     */
    Reply selectHot(Request request) {
        return Reply.ok(state.hotWords(request.intParam("provinceId", 0), HOT_WORDS));
    }

    /** GET community/allTopic: every topic with its number of published posts. */
    Reply allTopic(Request request) {
        synchronized (state) {
            List<TopicView> views = new ArrayList<>();
            for (Topic topic : state.topics()) {
                views.add(new TopicView(topic, state.topicPostCount(topic.id)));
            }
            return Reply.ok(views);
        }
    }

    /**
     * POST community/uploading (multipart: one or more "file" parts and "type" 1 pictures /
     * 2 video): stores each file and answers their absolute URLs in the same order. Guests may
     * upload too (the feedback screen uses it without a login).
     */
    Reply uploading(Request request) {
        return storeUploads(state, files, request, state.userForToken(request.token()), MAX_UPLOAD_FILES, 0);
    }

    /**
     * Stores the "file" parts of a multipart upload for the user (null = guest) and answers
     * their absolute URLs in the same order. At most maxFiles files; requiredType > 0 refuses
     * any other "type" field value. Shared with my/uploadPicture.
     */
    static Reply storeUploads(State state, FileStore files, Request request, User user, int maxFiles, int requiredType) {
        int type = 0;
        List<Multipart.Part> fileParts = new ArrayList<>();
        for (Multipart.Part part : request.parts()) {
            if ("type".equals(part.name)) {
                try {
                    type = Integer.parseInt(part.text().trim());
                } catch (NumberFormatException e) {
                    type = 0;
                }
            } else if ("file".equals(part.name) && part.filename != null) {
                fileParts.add(part);
            }
        }
        if (fileParts.isEmpty()) {
            return Reply.error(4004, "请选择要上传的文件");
        }
        if (requiredType > 0 && type != requiredType) {
            return Reply.error(4004, "type 只能是 " + requiredType);
        }
        if (fileParts.size() > maxFiles) {
            return Reply.error(4004, "一次最多上传" + maxFiles + "个文件");
        }
        List<String> urls = new ArrayList<>();
        for (Multipart.Part part : fileParts) {
            if (part.data.length == 0) {
                return Reply.error(4004, "文件为空");
            }
        }
        for (Multipart.Part part : fileParts) {
            String name = files.store(part.data, part.filename);
            state.addUpload(new Upload(name, user == null ? -1 : user.id, type, Request.decode(part.filename)));
            urls.add(request.absoluteUrl("files/" + name));
        }
        return Reply.ok(urls);
    }

    /**
     * POST community/toPost?articleTitle=&articleContent=&isDrafts=&provinceId=&topicId=&mediaType=[&imgUrl=][&videoUrl=]:
     * stores the logged-in user's post (isDrafts=true: a draft, state 5). Title 6-30 and text
     * 6-300 characters after trimming, as the editor checks; mediaType 1 needs imgUrl (comma
     * list), 2 needs videoUrl; topicId -1 = none. V is the new post's id.
     */
    Reply toPost(Request request) {
        User user = state.requireUser(request);
        String title = request.param("articleTitle", "");
        String content = request.param("articleContent", "");
        if (title.isEmpty()) {
            return Reply.error(4004, "标题不能为空");
        }
        if (content.isEmpty()) {
            return Reply.error(4004, "内容不能为空");
        }
        if (title.length() < TITLE_MIN) {
            return Reply.error(4004, "标题不能小于" + TITLE_MIN + "字");
        }
        if (title.length() > TITLE_MAX) {
            return Reply.error(4004, "标题不能超过" + TITLE_MAX + "字");
        }
        if (content.length() < CONTENT_MIN) {
            return Reply.error(4004, "内容不能小于" + CONTENT_MIN + "字");
        }
        if (content.length() > CONTENT_MAX) {
            return Reply.error(4004, "内容不能超过" + CONTENT_MAX + "字");
        }
        int topicId = request.intParam("topicId", -1);
        if (topicId <= 0) {
            topicId = 0;
        } else if (state.topic(topicId) == null) {
            return Reply.error(4004, "话题不存在");
        }
        int mediaType = request.intParam("mediaType", 0);
        List<String> images = new ArrayList<>();
        String video = "";
        if (mediaType == 1) {
            for (String url : request.param("imgUrl", "").split(",")) {
                if (!url.trim().isEmpty()) {
                    images.add(ownPath(request, url.trim()));
                }
            }
            if (images.isEmpty()) {
                return Reply.error(4004, "请上传图片");
            }
        } else if (mediaType == 2) {
            video = ownPath(request, request.param("videoUrl", ""));
            if (video.isEmpty()) {
                return Reply.error(4004, "请上传视频");
            }
        } else if (mediaType != 0) {
            return Reply.error(4004, "mediaType 只能是 0、1 或 2");
        }
        boolean draft = request.boolParam("isDrafts", false);
        int provinceId = request.intParam("provinceId", user.provinceId);
        Post post = state.addPost(user, provinceId, topicId, title, content, mediaType, images, video, draft);
        if (!draft) {
            state.completeTask(user, Task.PUBLISH);
        }
        return Reply.ok(draft ? "保存草稿成功" : "发表成功", String.valueOf(post.id));
    }

    /** An URL of this server becomes its path ("files/x.png"), so it follows the origin of later callers. */
    private static String ownPath(Request request, String url) {
        String prefix = request.origin() + "/";
        return url.startsWith(prefix) ? url.substring(prefix.length()) : url;
    }

    /** POST community/reportPost?articleId=&reportType=&content=: stores the logged-in user's report of a post. */
    Reply reportPost(Request request) {
        User user = state.requireUser(request);
        int id = request.requireInt("articleId");
        Post post = state.post(id);
        if (post == null || post.state == 9) {
            return Reply.error(4040, "文章不存在");
        }
        state.addReport(user, "post", String.valueOf(id), request.intParam("reportType", 0), request.param("content", ""), 0);
        return Reply.ok("举报成功", null);
    }

    /**
     * POST community/reportComment?commentId=&reportType=&content=&type=: stores the logged-in
     * user's report of a comment (type 1 news, 2 Q&A, 3 post, as the app sends it).
     */
    Reply reportComment(Request request) {
        User user = state.requireUser(request);
        String commentId = request.require("commentId");
        Comment comment = state.comment(commentId);
        if (comment == null || comment.state != 1) {
            return Reply.error(4040, "评论不存在");
        }
        state.addReport(user, "comment", commentId, request.intParam("reportType", 0), request.param("content", ""),
                request.intParam("type", 0));
        return Reply.ok("举报成功", null);
    }
}
