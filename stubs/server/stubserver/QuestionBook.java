/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A user's wrong-question book or collection for one paper. Its id is the paper id as text (one
 * book per user and paper), which is also what the app sends as collectionId from its "remove"
 * button. entries: question id -> what the app lists after the id ("answer:type" for the wrong
 * book, "type" for collections).
 */
public class QuestionBook {
    final String id;
    final int userId;
    final int paperId;
    final int subCourseId;
    int chapterId;
    final Map<Integer, String> entries = new LinkedHashMap<>();
    long createTime;

    QuestionBook(int userId, int paperId, int subCourseId) {
        this.id = String.valueOf(paperId);
        this.userId = userId;
        this.paperId = paperId;
        this.subCourseId = subCourseId;
    }
}
