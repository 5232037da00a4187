/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * One submitted paper, graded by the server: answered questions, wrong ones among the graded
 * (objective) answers, and the right ones. Kept for logged-in users only.
 */
public class ExamAttempt {
    int id;
    int userId;
    int paperId;
    int subCourseId;
    String chapterId = "";
    /** All question ids of the attempt, comma list. */
    String questionIds = "";
    /** "qid:answer,..." as sent. */
    String obQuestionRecord = "";
    /** "qid:answer:type,..." of the wrong answers, as graded here. */
    String didWrongIds = "";
    /** Short-answer ids, comma list, as sent. */
    String subQuestionRecord = "";
    int questionNum;
    int didQuestionNum;
    int objectiveNum;
    int rightNum;
    int wrongNum;
    float correctRate;
    long createTime;
    String recordTime;
}
