/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * news/* and problem/*: the province's news and Q&A lists (with a title search for news), likes
 * and share counts, and the HTML pages their htmlUrl points at ({@code /h5/news/{id}.html},
 * {@code /h5/problem/{id}.html}; fetching one counts a read). Their comments are in
 * CommentEndpoints.
 */
public class NewsEndpoints {
    private final State state;

    public NewsEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("news/getNews", this::getNews);
        router.get("news/clickUpToNews", r -> like(r, "news"));
        router.get("news/shareToNews", r -> share(r, "news"));
        router.get("problem/getProblems", this::getProblems);
        router.get("problem/clickUpToPro", r -> like(r, "problem"));
        router.get("problem/shareToPro", r -> share(r, "problem"));
    }

    /** A news article as the app reads it (its CommentInfoDataBean); newsContent is the plain text. */
    static class NewsView {
        final int cityId;
        final int clickUpNum;
        final int collectionNum;
        final int commentNum;
        final String createTime;
        final int id;
        final String image;
        final boolean isClickUp;
        final String newsContent;
        final String newsTitle;
        final int provinceId;
        final int readNum;
        final int shareNum;
        final int state;
        final String htmlUrl;
        final int sysUserId;

        NewsView(State state, Request request, News news, User viewer) {
            this.cityId = 0;
            this.clickUpNum = news.clickUpNum;
            this.collectionNum = news.collectionNum;
            this.commentNum = state.commentCount("news", news.id);
            this.createTime = news.createTime;
            this.id = news.id;
            this.image = request.absoluteUrl(news.image);
            this.isClickUp = viewer != null && state.isLiked("news", String.valueOf(news.id), viewer.id);
            this.newsContent = news.newsContent;
            this.newsTitle = news.newsTitle;
            this.provinceId = news.provinceId;
            this.readNum = news.readNum;
            this.shareNum = news.shareNum;
            this.state = news.state;
            this.htmlUrl = request.absoluteUrl("h5/news/" + news.id + ".html");
            this.sysUserId = 0;
        }
    }

    /** A Q&A entry as the app reads it (its HomeQuestionCommunityInfoDataBean). */
    static class ProblemView {
        final int categoryId;
        final int cityId;
        final int clickUpNum;
        final int collectionNum;
        final int commentNum;
        final String content;
        final String createTime;
        final String deleteTime;
        final int id;
        final boolean isClickUp;
        final int provinceId;
        final int readNum;
        final String recommendTime;
        final int shareNum;
        final int state;
        final int sysUserId;
        final String topic;
        final int userId;
        final String htmlUrl;

        ProblemView(State state, Request request, Problem problem, User viewer) {
            this.categoryId = 0;
            this.cityId = 0;
            this.clickUpNum = problem.clickUpNum;
            this.collectionNum = problem.collectionNum;
            this.commentNum = state.commentCount("problem", problem.id);
            this.content = problem.content;
            this.createTime = problem.createTime;
            this.deleteTime = "";
            this.id = problem.id;
            this.isClickUp = viewer != null && state.isLiked("problem", String.valueOf(problem.id), viewer.id);
            this.provinceId = problem.provinceId;
            this.readNum = problem.readNum;
            this.recommendTime = "";
            this.shareNum = problem.shareNum;
            this.state = problem.state;
            this.sysUserId = 0;
            this.topic = problem.topic;
            this.userId = problem.userId;
            this.htmlUrl = request.absoluteUrl("h5/problem/" + problem.id + ".html");
        }
    }

    /**
     * GET news/getNews?page=&provinceId=&rows=[&newsTitle=]: {list, total, size} of the news of
     * the province and those for every province, newest first; newsTitle keeps titles containing it.
     */
    Reply getNews(Request request) {
        User viewer = state.userForToken(request.token());
        int provinceId = request.intParam("provinceId", 0);
        String title = request.param("newsTitle", "");
        synchronized (state) {
            List<NewsView> views = new ArrayList<>();
            for (News news : state.newsList()) {
                if (news.state == 1 && (news.provinceId == 0 || news.provinceId == provinceId)
                        && (title.isEmpty() || news.newsTitle.contains(title))) {
                    views.add(new NewsView(state, request, news, viewer));
                }
            }
            return Reply.ok(Page.of(views, request, 10));
        }
    }

    /** GET problem/getProblems?page=&provinceId=&rows=: {list, total, size} of the province's Q&A, newest first. */
    Reply getProblems(Request request) {
        User viewer = state.userForToken(request.token());
        int provinceId = request.intParam("provinceId", 0);
        synchronized (state) {
            List<ProblemView> views = new ArrayList<>();
            for (Problem problem : state.problemList()) {
                if (problem.state == 1 && (problem.provinceId == 0 || problem.provinceId == provinceId)) {
                    views.add(new ProblemView(state, request, problem, viewer));
                }
            }
            return Reply.ok(Page.of(views, request, 10));
        }
    }

    /** True when an item of the kind ("news" or "problem") with this id is shown. */
    private boolean exists(String kind, int id) {
        if ("news".equals(kind)) {
            News news = state.news(id);
            return news != null && news.state == 1;
        }
        Problem problem = state.problem(id);
        return problem != null && problem.state == 1;
    }

    /** GET news/clickUpToNews?id=, problem/clickUpToPro?id=: likes or unlikes for the logged-in user; V "1" liked, "0" not. */
    Reply like(Request request, String kind) {
        User user = state.requireUser(request);
        int id = request.requireInt("id");
        synchronized (state) {
            if (!exists(kind, id)) {
                return Reply.error(4040, "内容不存在");
            }
            boolean liked = state.toggleLike(kind, String.valueOf(id), user.id);
            return Reply.ok(liked ? "点赞成功" : "已取消点赞", liked ? "1" : "0");
        }
    }

    /** GET news/shareToNews?id=, problem/shareToPro?id=: counts one share (guests too). */
    Reply share(Request request, String kind) {
        int id = request.requireInt("id");
        synchronized (state) {
            if (!exists(kind, id)) {
                return Reply.error(4040, "内容不存在");
            }
            state.addShare(kind, id);
            return Reply.ok("分享成功", null);
        }
    }

    /**
     * The page behind htmlUrl: /h5/news/{id}.html or /h5/problem/{id}.html (kind "news" or
     * "problem"), the title and the text as paragraphs; fetching it counts a read. 404 when unknown.
     */
    RawReply page(String kind, int id) {
        String title;
        String body;
        String time;
        synchronized (state) {
            if (!exists(kind, id)) {
                return RawReply.notFound(kind + " " + id);
            }
            state.addRead(kind, id);
            if ("news".equals(kind)) {
                News news = state.news(id);
                title = news.newsTitle;
                body = news.newsContent;
                time = news.createTime;
            } else {
                Problem problem = state.problem(id);
                title = problem.topic;
                body = problem.content;
                time = problem.createTime;
            }
        }
        return RawReply.html(Html.article(title, time, body));
    }
}
