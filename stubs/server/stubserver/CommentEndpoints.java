/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.List;

/**
 * Comments on news (news/*), Q&A entries (problem/*) and posts (community/*), all kept alike:
 * the paged top-level comments of an item (getNewsInfo, getProInfo, getPostInfo), the replies of
 * a comment (CommentInfo), writing a comment or reply, liking a comment, and deleting one's own
 * comment. Replies stay one level deep: a reply to a reply joins the same top-level comment.
 */
public class CommentEndpoints {
    /** Longest comment accepted, in characters. */
    static final int MAX_COMMENT_LENGTH = 500;

    private final State state;

    public CommentEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("news/getNewsInfo", r -> topComments(r, "news", "id"));
        router.get("news/CommentInfo", r -> replies(r, "news"));
        router.post("news/commentToNews", r -> addComment(r, "news", "id"));
        router.get("news/clickNewsComment", r -> likeComment(r, "news"));
        router.get("news/delComment", r -> deleteComment(r, "news"));

        router.get("problem/getProInfo", r -> topComments(r, "problem", "id"));
        router.get("problem/CommentInfo", r -> replies(r, "problem"));
        router.post("problem/commentToNews", r -> addComment(r, "problem", "id"));
        router.get("problem/clickNewsComment", r -> likeComment(r, "problem"));

        router.get("community/getPostInfo", r -> topComments(r, "post", "postId"));
        router.get("community/CommentInfo", r -> replies(r, "post"));
        router.post("community/commentToPost", r -> addComment(r, "post", "postId"));
        router.get("community/clickPostComment", r -> likeComment(r, "post"));
        router.get("community/delComment", r -> deleteComment(r, "post"));
    }

    /**
     * Ends the call with S=4040 unless the item can be seen by the viewer: shown news and Q&A
     * entries, published posts, and the viewer's own drafts.
     */
    private void requireVisible(String kind, int id, User viewer) {
        boolean visible;
        if ("news".equals(kind)) {
            News news = state.news(id);
            visible = news != null && news.state == 1;
        } else if ("problem".equals(kind)) {
            Problem problem = state.problem(id);
            visible = problem != null && problem.state == 1;
        } else {
            Post post = state.post(id);
            visible = post != null && (post.state == 1 || (post.state == 5 && viewer != null && viewer.id == post.userId));
        }
        if (!visible) {
            throw new ApiException(4040, "post".equals(kind) ? "文章不存在" : "内容不存在");
        }
    }

    /** The shown comment with this id on an item of the kind; else ends the call with S=4040. */
    private Comment requireComment(String kind, String commentId) {
        Comment comment = state.comment(commentId);
        if (comment == null || comment.state != 1 || !comment.kind.equals(kind)) {
            throw new ApiException(4040, "评论不存在");
        }
        return comment;
    }

    /**
     * GET news/getNewsInfo?id=&page=&rows=, problem/getProInfo?id=..., community/getPostInfo?postId=...:
     * {list, total, size} of the item's top-level comments, newest first. Page 1 of a published
     * post counts a read of it (news and Q&A reads are counted when their page is fetched) and
     * completes the viewer's daily reading task.
     */
    Reply topComments(Request request, String kind, String idKey) {
        User viewer = state.userForToken(request.token());
        int id = request.requireInt(idKey);
        synchronized (state) {
            requireVisible(kind, id, viewer);
            if ("post".equals(kind) && request.intParam("page", 1) <= 1 && state.post(id).state == 1) {
                state.addRead("post", id);
                state.completeTask(viewer, Task.READ_POST);
            }
            List<Comment> comments = state.topComments(kind, id);
            return Reply.ok(Page.of(CommentView.of(state, request, comments, viewer), request, 10));
        }
    }

    /** GET {news,problem,community}/CommentInfo?commentId=&page=&rows=: {list} of the comment's replies, oldest first. */
    Reply replies(Request request, String kind) {
        User viewer = state.userForToken(request.token());
        synchronized (state) {
            Comment comment = requireComment(kind, request.require("commentId"));
            return Reply.ok(Page.of(CommentView.of(state, request, state.replies(comment.id), viewer), request, 10));
        }
    }

    /**
     * POST news/commentToNews?content=&id=[&commentId=], problem/commentToNews (same),
     * community/commentToPost?content=&postId=[&commentId=]: adds the logged-in user's comment
     * (a reply when commentId names a comment of the same item) and answers it. An empty or too
     * long text: S=5010 with the reason.
     */
    Reply addComment(Request request, String kind, String idKey) {
        User user = state.requireUser(request);
        int id = request.requireInt(idKey);
        String content = request.param("content", "");
        if (content.isEmpty()) {
            return Reply.error(5010, "评论内容不能为空");
        }
        if (content.length() > MAX_COMMENT_LENGTH) {
            return Reply.error(5010, "评论内容不能超过" + MAX_COMMENT_LENGTH + "字");
        }
        synchronized (state) {
            requireVisible(kind, id, user);
            Post post = "post".equals(kind) ? state.post(id) : null;
            if (post != null && post.state != 1) {
                return Reply.error(4040, "文章不存在");
            }
            Comment parent = null;
            String parentId = request.param("commentId", "");
            if (!parentId.isEmpty()) {
                parent = requireComment(kind, parentId);
                if (parent.targetId != id) {
                    return Reply.error(4040, "评论不存在");
                }
            }
            Comment comment = state.addComment(kind, id, parent, user, content);
            return Reply.ok(CommentView.of(state, request, comment, user));
        }
    }

    /**
     * GET news/clickNewsComment?commentId=, problem/clickNewsComment, community/clickPostComment:
     * likes or unlikes the comment for the logged-in user; V "1" now liked, "0" not.
     */
    Reply likeComment(Request request, String kind) {
        User user = state.requireUser(request);
        synchronized (state) {
            Comment comment = requireComment(kind, request.require("commentId"));
            boolean liked = state.toggleLike("comment", comment.id, user.id);
            return Reply.ok(liked ? "点赞成功" : "已取消点赞", liked ? "1" : "0");
        }
    }

    /**
     * GET news/delComment?commentId=, community/delComment?commentId=: deletes the logged-in
     * user's own comment with its replies; another user's comment: S=4030.
     */
    Reply deleteComment(Request request, String kind) {
        User user = state.requireUser(request);
        synchronized (state) {
            Comment comment = requireComment(kind, request.require("commentId"));
            if (comment.userId != user.id) {
                return Reply.error(4030, "只能删除自己的评论");
            }
            state.deleteComment(comment);
            return Reply.ok("删除成功", null);
        }
    }
}
