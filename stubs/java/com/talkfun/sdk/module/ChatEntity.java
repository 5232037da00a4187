// Stand-in for the TalkFun live SDK (com.talkfun.sdk, a vendor AAR not served by any registry
// here): only the members this app calls.
package com.talkfun.sdk.module;

/** One chat message of the room. */
public class ChatEntity {

    private String avatar;
    private String nickname;
    private int xid;
    private String role;
    private String time;
    private String msg;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getXid() {
        return xid;
    }

    public void setXid(int xid) {
        this.xid = xid;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
