/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** Customer-service contact of a province (my/getServiceAddress); provinceId 0 is the default. */
public class ServiceAddress {
    int id;
    int provinceId;
    String wechat = "";
    String remark = "";
    String imgurl = "";
    String officialUrl = "";
}
