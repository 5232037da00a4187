/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A user as the app reads it (its FollwersRow model), with the computed counts: releaseCount
 * (published posts), draftCount, followNum, fansNum, isSignIn (signed in today), todayCredit
 * (credits earned today), and mutualConcern (1 when the viewer follows this user). The phone number is shown whole only to the user; the password never.
 * id -1 with empty texts and zero counts is the guest row.
 */
public class UserRow {
    final String account;
    final String birth;
    final int cityId;
    final String cityName;
    final int credits;
    final int draftCount;
    final String email;
    final int fansNum;
    final int followNum;
    final String fullName;
    final int id;
    final String idCardNo;
    final int idType;
    final String lastLoginTime;
    final int loginCount;
    final String nickName;
    final String password;
    final String phone;
    final String photoUrl;
    final String province;
    final int provinceId;
    final String qq;
    final String registerAddress;
    final String registerIp;
    final int registerSourceId;
    final String registerTime;
    final int releaseCount;
    final int sex;
    final int state;
    final int terminalTypeId;
    final String wxNickName;
    final String wxPhotoUrl;
    final boolean isSignIn;
    final int todayCredit;
    final int mutualConcern;

    private UserRow(State state, Request request, User user, User viewer) {
        boolean guest = user == null;
        boolean self = !guest && viewer != null && viewer.id == user.id;
        Province prov = guest ? null : state.province(user.provinceId);
        this.account = guest ? "" : nz(user.phone);
        this.birth = guest ? "" : nz(user.birth);
        this.cityId = 0;
        this.cityName = guest ? "" : nz(user.cityName);
        this.credits = guest ? 0 : user.credits;
        this.draftCount = guest ? 0 : state.draftCount(user.id);
        this.email = "";
        this.fansNum = guest ? 0 : state.fansNum(user.id);
        this.followNum = guest ? 0 : state.followNum(user.id);
        this.fullName = "";
        this.id = guest ? -1 : user.id;
        this.idCardNo = "";
        this.idType = 0;
        this.lastLoginTime = guest ? "" : nz(user.lastLoginTime);
        this.loginCount = 0;
        this.nickName = guest ? "" : nz(user.nickName);
        this.password = "";
        this.phone = guest ? "" : (self ? nz(user.phone) : masked(user.phone));
        this.photoUrl = guest ? "" : request.absoluteUrl(user.photoUrl);
        this.province = prov == null ? "" : prov.name;
        this.provinceId = guest ? 0 : user.provinceId;
        this.qq = "";
        this.registerAddress = "";
        this.registerIp = "";
        this.registerSourceId = 0;
        this.registerTime = guest ? "" : nz(user.registerTime);
        this.releaseCount = guest ? 0 : state.publishedPostCount(user.id);
        this.sex = guest ? 0 : user.sex;
        this.state = guest ? 0 : 1;
        this.terminalTypeId = 0;
        this.wxNickName = "";
        this.wxPhotoUrl = "";
        this.isSignIn = !guest && state.signedInToday(user.id);
        this.todayCredit = guest ? 0 : state.creditsEarnedToday(user.id);
        this.mutualConcern = !guest && viewer != null && !self && state.isFollowing(viewer.id, user.id) ? 1 : 0;
    }

    /** The row of user (null = the guest row) as seen by viewer (null = a guest); hold the State's monitor. */
    static UserRow of(State state, Request request, User user, User viewer) {
        return new UserRow(state, request, user, viewer);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /** "138****0001" */
    static String masked(String phone) {
        if (phone == null || phone.length() < 7) {
            return "";
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }
}
