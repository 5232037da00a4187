/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A comment as the app reads it (its Comment model): newsId is the item id for news and Q&A
 * comments, articleId for post comments; pid is "0" for a top-level comment; level 1 top-level,
 * 2 reply; commentNum counts shown replies; isClickUp is the caller's own like.
 */
public class CommentView {
    final int clickUpNum;
    final int commentNum;
    final String content;
    final String id;
    final boolean isClickUp;
    final int level;
    final int newsId;
    final String nickName;
    final String photoUrl;
    final String pid;
    final String recordTime;
    final int state;
    final int userId;
    final int articleId;

    private CommentView(State state, Request request, Comment comment, User viewer) {
        User author = state.userById(comment.userId);
        boolean post = "post".equals(comment.kind);
        this.clickUpNum = comment.clickUpNum;
        this.commentNum = state.replies(comment.id).size();
        this.content = comment.content;
        this.id = comment.id;
        this.isClickUp = viewer != null && state.isLiked("comment", comment.id, viewer.id);
        this.level = comment.parentId.isEmpty() ? 1 : 2;
        this.newsId = post ? 0 : comment.targetId;
        this.nickName = author == null ? "" : author.nickName;
        this.photoUrl = author == null ? "" : request.absoluteUrl(author.photoUrl);
        this.pid = comment.parentId.isEmpty() ? "0" : comment.parentId;
        this.recordTime = comment.recordTime;
        this.state = comment.state;
        this.userId = comment.userId;
        this.articleId = post ? comment.targetId : 0;
    }

    /** The view of one comment; call while holding the State's monitor. */
    static CommentView of(State state, Request request, Comment comment, User viewer) {
        return new CommentView(state, request, comment, viewer);
    }

    /** Views of several comments; call while holding the State's monitor. */
    static List<CommentView> of(State state, Request request, List<Comment> comments, User viewer) {
        List<CommentView> views = new ArrayList<>();
        for (Comment comment : comments) {
            views.add(new CommentView(state, request, comment, viewer));
        }
        return views;
    }
}
