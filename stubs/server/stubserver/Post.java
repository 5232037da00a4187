/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A community post. mediaType: 0 text, 1 pictures (imgUrl), 2 video (videoUrl). state: 1
 * published, 5 draft, 9 deleted. type 1 = official post. topicId 0 = no topic.
 */
public class Post {
    int id;
    int userId;
    int topicId;
    int provinceId;
    String articleTitle = "";
    String articleContent = "";
    int mediaType;
    List<String> imgUrl = new ArrayList<>();
    String videoUrl = "";
    String videoFirstImg = "";
    boolean isWinnow;
    int type;
    int state = 1;
    int readNum;
    int shareNum;
    int clickUpNum;
    String createTime = "";
}
