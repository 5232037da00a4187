/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;

/**
 * A question-bank paper of a subject. paperTypeId: 4 past paper (真题), 1 mock paper (模拟).
 * questionIds lists its questions in order; answerTime is in minutes. lockCourseId: the paper is
 * open only to users with running access to that course (0 = open to everyone).
 */
public class Paper {
    int id;
    int subCourseId;
    String paperName = "";
    int paperTypeId;
    List<Integer> questionIds = new ArrayList<>();
    int answerTime;
    int passingScore;
    String year = "";
    String introduction = "";
    int lockCourseId;
    int orderIndex;
}
