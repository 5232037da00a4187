/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * What the main screen asks for: the activity flag, the latest app version, the customer-service
 * address, the share hook and the current user's row (my/getUserMsgNoLogin).
 */
public class MainEndpoints {
    private final State state;

    public MainEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("activity/getActivity", this::getActivity);
        router.get("my/getLatestVersion", this::getLatestVersion);
        router.post("my/getServiceAddress", this::getServiceAddress);
        router.get("my/share", this::share);
        router.get("my/getUserMsgNoLogin", this::getUserMsgNoLogin);
    }

    /** The app's ActivityBean. */
    static class ActivityView {
        final int code;
        final String message;

        ActivityView(ActivityFlag flag) {
            this.code = flag.code;
            this.message = flag.message;
        }
    }

    /** The app's DownLoadVersionBean; link is an absolute URL of the package on this server. */
    static class VersionView {
        final String androidVersion;
        final String downloadLink;
        final String iosVersion;
        final String updateContent;
        final String content;
        final String link;
        final String version;
        final int versionCode;

        VersionView(AppVersion version, String link) {
            this.androidVersion = version.version;
            this.downloadLink = link;
            this.iosVersion = version.iosVersion;
            this.updateContent = version.content;
            this.content = version.content;
            this.link = link;
            this.version = version.version;
            this.versionCode = version.versionCode;
        }
    }

    /** The app's KefuDataBean; url is the contact page this server renders. */
    static class ServiceAddressView {
        final int id;
        final String imgurl;
        final String officialUrl;
        final int provinceId;
        final String remark;
        final String url;
        final String wechat;

        ServiceAddressView(ServiceAddress address, Request request) {
            this.id = address.id;
            this.imgurl = request.absoluteUrl(address.imgurl);
            this.officialUrl = request.absoluteUrl(address.officialUrl);
            this.provinceId = address.provinceId;
            this.remark = address.remark;
            this.url = request.absoluteUrl("h5/kefu/" + address.id + ".html");
            this.wechat = address.wechat;
        }
    }

    /** GET activity/getActivity?provinceId=: the province's flags first, then the general ones. */
    Reply getActivity(Request request) {
        List<ActivityView> views = new ArrayList<>();
        for (ActivityFlag flag : state.activities(request.intParam("provinceId", 0))) {
            views.add(new ActivityView(flag));
        }
        return Reply.ok(views);
    }

    /** GET my/getLatestVersion?type= (2 = Android): the highest version of that platform. */
    Reply getLatestVersion(Request request) {
        AppVersion version = state.latestVersion(request.intParam("type", 2));
        if (version == null) {
            return Reply.error(4040, "暂无版本信息");
        }
        return Reply.ok(new VersionView(version, request.absoluteUrl("files/" + version.fileName)));
    }

    /** POST my/getServiceAddress?provinceId=: the province's contact, else the default one. */
    Reply getServiceAddress(Request request) {
        ServiceAddress address = state.serviceAddress(request.intParam("provinceId", 0));
        if (address == null) {
            return Reply.error(4040, "暂无客服信息");
        }
        return Reply.ok(new ServiceAddressView(address, request));
    }

    /** GET my/share: counts one share of the app by the logged-in user. */
    Reply share(Request request) {
        User user = state.requireUser(request);
        state.recordShare(user);
        return Reply.ok("分享成功", null);
    }

    /** GET my/getUserMsgNoLogin: the caller's row with credits and counts; id -1 for a guest. */
    Reply getUserMsgNoLogin(Request request) {
        User user = state.userForToken(request.token());
        synchronized (state) {
            return Reply.ok(UserRow.of(state, request, user, user));
        }
    }
}
