/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A course of the course shop. picUrl and bigPicUrl are sent relative, as the app puts its own
 * image host in front (seed them as "files/..." so they resolve when that host is this server);
 * jointPic and jointBigPic are paths on this server or absolute URLs. kind 1 normal, 2 invite
 * course. buyNumber counts purchases made before the server started. certificateId is the
 * exchange-centre category (0 = none); only courses with a creditPrice are listed there.
 */
public class Course {
    int id;
    int provinceId;
    String kcName = "";
    String picUrl = "";
    String bigPicUrl = "";
    String jointPic = "";
    String jointBigPic = "";
    int price;
    int creditPrice;
    int validDay;
    String teacher = "";
    String description = "";
    List<Service> courseService = new ArrayList<>();
    String scoreCustom = "";
    String config = "";
    String courseDuration = "";
    int orderIndex;
    int kind = 1;
    int buyNumber;
    int certificateId;
    List<Video> videos = new ArrayList<>();

    /** A service that comes with the course (答疑, 资料, ...). */
    static class Service {
        int courseServiceId;
        String name = "";
    }

    /**
     * A lesson video of the course; duration in seconds. free: anyone may watch it;
     * creditPrice: the lesson alone can be exchanged for that many credits (0 = not alone).
     */
    static class Video {
        int id;
        int subCourseId;
        String title = "";
        int duration;
        String url = "";
        boolean free;
        int creditPrice;
    }
}
