/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/**
 * A question of the question bank. questionTypeId: 1 single choice, 2 multiple choice, 3 judge
 * (true/false), 5 short answer (not graded). obAnswer: the letter ("B"), letters joined by commas
 * in order for multiple choice ("A,B,D"), "对" or "错" for judge questions (the app shows the
 * options a = 对, b = 错 and takes "对" as A), the model answer for short answers. questionTitle
 * and analyzeWord may hold simple HTML.
 */
public class Question {
    int id;
    int questionTypeId;
    String questionTitle = "";
    String a = "";
    String b = "";
    String c = "";
    String d = "";
    String e = "";
    String f = "";
    String obAnswer = "";
    String analyzeWord = "";
    float score;
    int chapterId;
    String chapterName = "";
    int difficulty;

    /** Types the server grades (all but short answers). */
    boolean isObjective() {
        return questionTypeId != 5;
    }

    /** The answer letters the app sends for a right answer: "A"/"B" for judge questions, else obAnswer. */
    String expectedAnswer() {
        if (questionTypeId == 3) {
            return "对".equals(obAnswer) || "错误".equals(obAnswer) ? "A" : "B";
        }
        return obAnswer;
    }

    /** The Chinese name of the type, as the app's questionTypeName. */
    String typeName() {
        switch (questionTypeId) {
            case 1:
                return "单选题";
            case 2:
            case 4:
                return "多选题";
            case 3:
                return "判断题";
            case 5:
                return "简答题";
            default:
                return "";
        }
    }
}
