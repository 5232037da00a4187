/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

/** question/*: so far the question-bank tab's summary of a subject. */
public class QuestionEndpoints {
    private final State state;

    public QuestionEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("question/getUserReportCountNotLogin", this::getUserReportCountNotLogin);
    }

    /**
     * The app's UserWorkInfoDataBean: lnstzs past papers (paperTypeId 4) and mnstzs mock papers
     * (paperTypeId 1) of the subject, zts their questions; the caller's answered questions
     * (didSum), accuracy in percent (rate) and wrong questions (count) stay 0 until answers are
     * stored.
     */
    static class ReportView {
        final int count;
        final int didSum;
        final int lnstzs;
        final int mnstzs;
        final double rate;
        final int zts;

        ReportView(int lnstzs, int mnstzs, int zts) {
            this.count = 0;
            this.didSum = 0;
            this.lnstzs = lnstzs;
            this.mnstzs = mnstzs;
            this.rate = 0.0;
            this.zts = zts;
        }
    }

    /** GET question/getUserReportCountNotLogin?subcourseId=: the subject's summary (guests too). */
    Reply getUserReportCountNotLogin(Request request) {
        int subcourseId = request.intParam("subcourseId", 0);
        int past = 0;
        int mock = 0;
        int questions = 0;
        for (Paper paper : state.papers(subcourseId)) {
            if (paper.paperTypeId == 4) {
                past++;
            } else if (paper.paperTypeId == 1) {
                mock++;
            }
            questions += paper.questionNum;
        }
        return Reply.ok(new ReportView(past, mock, questions));
    }
}
