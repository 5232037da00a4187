/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** A registered user; seeded from seed.json or created on first SMS login. */
public class User {
    int id;
    String phone;
    String nickName;
    String photoUrl = "";
    int sex;
    String birth = "";
    int provinceId;
    String cityName = "";
    int credits;
    String registerTime;
    String lastLoginTime;
    String registrationId;
    /** Times the user shared the app (my/share). */
    int shareCount;
    /** True once the user bound WeChat (my/bindingWx). */
    boolean wxBound;
}
