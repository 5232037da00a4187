/*
 * Stand-in server: the project's replacement for the unavailable backend.
 * Runs locally, speaks the app's {S, msg, V} envelope under /zsb/ and keeps its data in memory.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * question/*: the question bank. Papers of a subject with the caller's lock state, questions by
 * id (answers included: the app grades on the device), submitting a paper (graded again here,
 * stored with its wrong answers going to the wrong-question book), answer records, the wrong
 * book, collections, search by title, error reports on questions, and the subject summary.
 *
 * The calls are named NoLogin/NotLogin: guests get the papers and questions, empty records and
 * a graded but unstored submission; changing a book (collect, remove) needs a login (S=5001).
 */
public class QuestionEndpoints {
    /** "12:" at the start of an entry of "qid:answer[:type]" lists (an answer may itself hold commas). */
    private static final Pattern ENTRY_START = Pattern.compile("\\d+:.*");
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    /** Longest error report text. */
    static final int MAX_REPORT_LENGTH = 500;

    private final State state;

    public QuestionEndpoints(State state) {
        this.state = state;
    }

    public void register(Router router) {
        router.get("question/getUserReportCountNotLogin", this::getUserReportCountNotLogin);
        router.get("question/getPaperQuestionIdTypesForAppNoLogin", this::getPaperQuestionIdTypes);
        router.get("question/getPaperById", this::getPaperById);
        router.get("question/getQuestionListByIdsNoLogin", this::getQuestionListByIds);
        router.post("question/saveSubmitFroAppPaperNoLogin", this::saveSubmit);
        router.get("question/getDidByUserIdDataNoLogin", this::getDidByUserIdData);
        router.get("question/getWrongDataNotLogin", this::getWrongData);
        router.delete("question/delUserWrongCollectionNotLogin", this::delUserWrong);
        router.get("question/getQuestionCollectionListNotLogin", this::getCollectionList);
        router.get("question/saveQuestionCollectionNotLogin", this::saveCollection);
        router.get("question/delQuestionCollectionNotLogin", this::delCollection);
        router.get("question/searchQuestionLib", this::searchQuestionLib);
        router.post("question/saveUserCorrectionNotLogin", this::saveUserCorrection);
    }

    /**
     * The app's UserWorkInfoDataBean: lnstzs past papers (paperTypeId 4) and mnstzs mock papers
     * (paperTypeId 1) of the subject, zts their questions; the caller's answered questions over
     * all submissions (didSum), accuracy of the graded answers in percent (rate, one decimal)
     * and questions in the wrong book (count).
     */
    static class ReportView {
        final int count;
        final int didSum;
        final int lnstzs;
        final int mnstzs;
        final double rate;
        final int zts;

        ReportView(int count, int didSum, int lnstzs, int mnstzs, double rate, int zts) {
            this.count = count;
            this.didSum = didSum;
            this.lnstzs = lnstzs;
            this.mnstzs = mnstzs;
            this.rate = rate;
            this.zts = zts;
        }
    }

    /**
     * A paper as the app reads it (its PaperX and Paper models): answerTime in minutes, allScore
     * the sum of its questions' scores; state 1 open, 5 locked for the viewer (needs a course);
     * commentedCount the submissions of it, didUserCount by how many users.
     */
    static class PaperView {
        final int allScore;
        final int answerTime;
        final int commentedCount;
        final int didUserCount;
        final int id;
        final String introduction;
        final String materiaProper;
        final int orderIndex;
        final String paperName;
        final int paperTypeId;
        final int passingScore;
        final String provider;
        final int state;
        final int subCourseId;
        final String year;

        PaperView(State state, Paper paper, User viewer) {
            float score = 0;
            for (int questionId : paper.questionIds) {
                score += state.question(questionId).score;
            }
            int[] counts = state.paperAttemptCounts(paper.id);
            this.allScore = Math.round(score);
            this.answerTime = paper.answerTime;
            this.commentedCount = counts[0];
            this.didUserCount = counts[1];
            this.id = paper.id;
            this.introduction = paper.introduction;
            this.materiaProper = "";
            this.orderIndex = paper.orderIndex;
            this.paperName = paper.paperName;
            this.paperTypeId = paper.paperTypeId;
            this.passingScore = paper.passingScore;
            this.provider = "";
            this.state = state.paperOpen(paper, viewer) ? 1 : 5;
            this.subCourseId = paper.subCourseId;
            this.year = paper.year;
        }
    }

    /** A paper with its questions as [[questionId, questionTypeId], ...] (the app's Paper in YearQuestionListsDataBean). */
    static class PaperEntryView {
        final PaperView paper;
        final List<List<Integer>> questionIdTypes = new ArrayList<>();

        PaperEntryView(State state, Paper paper, User viewer) {
            this.paper = new PaperView(state, paper, viewer);
            for (int questionId : paper.questionIds) {
                questionIdTypes.add(Arrays.asList(questionId, state.question(questionId).questionTypeId));
            }
        }
    }

    /** The app's Subcourse: a subject; pId is its province. */
    static class SubcourseView {
        final String examDate = "";
        final boolean hasPaper;
        final String iconcls = "";
        final int id;
        final int isProper = 0;
        final int level = 2;
        final String name;
        final int oldId = 0;
        final int orderIndex;
        final int pId;
        final String registEndDate = "";
        final int requireColligationScore = 0;
        final int requireExamNum = 0;
        final int requireFaqNum = 0;
        final String shortName;
        final int state = 1;
        final int tempLib = 0;

        SubcourseView(int id, String name, int provinceId, int orderIndex, boolean hasPaper) {
            this.hasPaper = hasPaper;
            this.id = id;
            this.name = name;
            this.orderIndex = orderIndex;
            this.pId = provinceId;
            this.shortName = name;
        }
    }

    /** The app's YearQuestionListsDataBean. */
    static class PaperListsView {
        final List<PaperEntryView> papers;
        final SubcourseView subcourse;

        PaperListsView(List<PaperEntryView> papers, SubcourseView subcourse) {
            this.papers = papers;
            this.subcourse = subcourse;
        }
    }

    /** The app's PaperInfoDataBean. */
    static class PaperInfoView {
        final PaperView paper;

        PaperInfoView(PaperView paper) {
            this.paper = paper;
        }
    }

    /** The app's QuestionTypeBean. */
    static class QuestionTypeView {
        final int id;
        final String name;

        QuestionTypeView(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /**
     * A question as the app reads it (its TopicRsBean.VBean): options a-j (empty = none),
     * obAnswer and analyzeWord included (the app grades and explains on the device);
     * situationData null (no shared reading material).
     */
    static class QuestionView {
        final String analyzeWord;
        final int answeredCount = 0;
        final int chapterId;
        final int collectionCount = 0;
        final int correctRate = 0;
        final int difficulty;
        final int id;
        final int isPublic = 1;
        final String isSituation = "0";
        final String obAnswer;
        final String questionTitle;
        final QuestionTypeView questionType;
        final int questionTypeId;
        final String questionTypeName;
        final String recordTime = "";
        final float score;
        final int state = 1;
        final String a;
        final String b;
        final String c;
        final String d;
        final String e;
        final String f;
        final String g = "";
        final String h = "";
        final String i = "";
        final String j = "";
        final Object situationData = null;

        QuestionView(Question question) {
            this.analyzeWord = question.analyzeWord;
            this.chapterId = question.chapterId;
            this.difficulty = question.difficulty;
            this.id = question.id;
            this.obAnswer = question.obAnswer;
            this.questionTitle = question.questionTitle;
            this.questionType = new QuestionTypeView(question.questionTypeId, question.typeName());
            this.questionTypeId = question.questionTypeId;
            this.questionTypeName = question.typeName();
            this.score = question.score;
            this.a = question.a;
            this.b = question.b;
            this.c = question.c;
            this.d = question.d;
            this.e = question.e;
            this.f = question.f;
        }
    }

    /**
     * The app's PostPaperDataBean: the graded submission. correctRate in percent (one decimal)
     * of the graded (objective) answers; didWrongIds "qid:answer:type" as graded here; id and
     * tzUserDidId the stored attempt ("" for a guest).
     */
    static class SubmitView {
        final String chapterId;
        final float correctRate;
        final int didQuestionNum;
        final String didTime;
        final String didWrongIds;
        final int didWrongNum;
        final String id;
        final String obQuestionRecord;
        final int paperId;
        final String questionIds;
        final int questionNum;
        final String recordTime;
        final int subCoruseId;
        final String subQuestionRecord;
        final String tzUserDidId;
        final String commentary;
        final String userId;

        SubmitView(ExamAttempt attempt, String id, int userId, String commentary) {
            this.chapterId = attempt.chapterId;
            this.correctRate = attempt.correctRate;
            this.didQuestionNum = attempt.didQuestionNum;
            this.didTime = attempt.recordTime;
            this.didWrongIds = attempt.didWrongIds;
            this.didWrongNum = attempt.wrongNum;
            this.id = id;
            this.obQuestionRecord = attempt.obQuestionRecord;
            this.paperId = attempt.paperId;
            this.questionIds = attempt.questionIds;
            this.questionNum = attempt.questionNum;
            this.recordTime = attempt.recordTime;
            this.subCoruseId = attempt.subCourseId;
            this.subQuestionRecord = attempt.subQuestionRecord;
            this.tzUserDidId = id;
            this.commentary = commentary;
            this.userId = String.valueOf(userId);
        }
    }

    /**
     * An answer record as the app reads it (its RecordWorkDataBean): one per paper, from the
     * latest submission. id is the paper id (the app opens the paper with it); commentedCount
     * the questions answered then; questionIds the paper's questions; createTime in ms.
     */
    static class RecordView {
        final int allScore;
        final int answerTime;
        final String chapterId;
        final int commentedCount;
        final long createTime;
        final int didUserCount;
        final int dlId = 0;
        final int id;
        final String introduction;
        final String materiaProper = "";
        final int orderIndex;
        final String paperName;
        final int paperTypeId;
        final int passingScore;
        final String provider = "";
        final String questionIds;
        final int rule = 0;
        final int state;
        final int subCoruseId;
        final int subCourseId;
        final int tag = 0;
        final String year;
        final int paperId;

        RecordView(PaperView paper, Paper source, ExamAttempt latest) {
            this.allScore = paper.allScore;
            this.answerTime = paper.answerTime;
            this.chapterId = latest.chapterId;
            this.commentedCount = latest.didQuestionNum;
            this.createTime = latest.createTime;
            this.didUserCount = paper.didUserCount;
            this.id = paper.id;
            this.introduction = paper.introduction;
            this.orderIndex = paper.orderIndex;
            this.paperName = paper.paperName;
            this.paperTypeId = paper.paperTypeId;
            this.passingScore = paper.passingScore;
            this.questionIds = joinIds(source.questionIds);
            this.state = paper.state;
            this.subCoruseId = paper.subCourseId;
            this.subCourseId = paper.subCourseId;
            this.year = paper.year;
            this.paperId = paper.id;
        }
    }

    /**
     * A wrong-question book (the app's WrongQuestionDataBean) or collection (its
     * CollectionQuestionListsDataBean): id the book id (the paper id as text), questionWrongIds
     * "qid:answer:type,..." (wrong book; the answer's commas dropped, "A,C" as "AC") or
     * "qid:type,..." (collection); sentenceCount all entries, singleCount single choice,
     * manyCount multiple choice, simpleCount the others (judge, short answer).
     */
    static class BookView {
        final String chapterId;
        final String id;
        final int manyCount;
        final int paperId;
        final String paperName;
        final String questionWrongIds;
        final int sentenceCount;
        final int simpleCount;
        final int singleCount;
        final long createTime;
        final int userId;

        BookView(State state, QuestionBook book) {
            Paper paper = state.paper(book.paperId);
            int single = 0;
            int many = 0;
            int other = 0;
            StringBuilder ids = new StringBuilder();
            for (Map.Entry<Integer, String> entry : book.entries.entrySet()) {
                Question question = state.question(entry.getKey());
                int type = question == null ? 0 : question.questionTypeId;
                if (type == 1) {
                    single++;
                } else if (type == 2 || type == 4) {
                    many++;
                } else {
                    other++;
                }
                ids.append(entry.getKey()).append(':').append(entry.getValue()).append(',');
            }
            this.chapterId = String.valueOf(book.chapterId);
            this.id = book.id;
            this.manyCount = many;
            this.paperId = book.paperId;
            this.paperName = paper == null ? "" : paper.paperName;
            this.questionWrongIds = ids.length() == 0 ? "" : ids.substring(0, ids.length() - 1);
            this.sentenceCount = book.entries.size();
            this.simpleCount = other;
            this.singleCount = single;
            this.createTime = book.createTime;
            this.userId = book.userId;
        }
    }

    /** The collection shape: chapterId is an int there. */
    static class CollectionView {
        final int chapterId;
        final String id;
        final int manyCount;
        final int paperId;
        final String paperName;
        final String questionWrongIds;
        final int sentenceCount;
        final int simpleCount;
        final int singleCount;
        final int userId;

        CollectionView(BookView book) {
            this.chapterId = Integer.parseInt(book.chapterId);
            this.id = book.id;
            this.manyCount = book.manyCount;
            this.paperId = book.paperId;
            this.paperName = book.paperName;
            this.questionWrongIds = book.questionWrongIds;
            this.sentenceCount = book.sentenceCount;
            this.simpleCount = book.simpleCount;
            this.singleCount = book.singleCount;
            this.userId = book.userId;
        }
    }

    /**
     * A search hit (the app's SearchQustionBean): courseId and courseName are the paper holding
     * the question (the app opens it as the paper id), subcourse the paper's subject.
     */
    static class SearchView {
        final int chapterId;
        final String chapterName;
        final int courseId;
        final String courseName;
        final int levelId = 0;
        final String levelName = "";
        final QuestionView questionLib;
        final int subcourseId;
        final String subcourseName;

        SearchView(Question question, Paper paper, String subjectName) {
            this.chapterId = question.chapterId;
            this.chapterName = question.chapterName;
            this.courseId = paper.id;
            this.courseName = paper.paperName;
            this.questionLib = new QuestionView(question);
            this.subcourseId = paper.subCourseId;
            this.subcourseName = subjectName;
        }
    }

    static String joinIds(List<Integer> ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            if (out.length() > 0) {
                out.append(',');
            }
            out.append(id);
        }
        return out.toString();
    }

    /** One decimal: 66.666 -> 66.7. */
    static float round1(double value) {
        return Math.round(value * 10) / 10f;
    }

    /**
     * Splits "qid:rest,qid:rest,..." into qid -> rest, in order. A piece that does not start
     * with "digits:" continues the previous entry's rest (a multiple-choice answer "A,C").
     * Pieces that cannot be read are skipped; a later entry for the same qid wins.
     */
    static Map<Integer, String> parseEntries(String text) {
        Map<Integer, String> result = new LinkedHashMap<>();
        Integer current = null;
        for (String piece : (text == null ? "" : text).split(",")) {
            String trimmed = piece.trim();
            if (trimmed.isEmpty()) {
                continue;
            }
            if (ENTRY_START.matcher(trimmed).matches()) {
                int colon = trimmed.indexOf(':');
                try {
                    current = Integer.parseInt(trimmed.substring(0, colon));
                } catch (NumberFormatException e) {
                    current = null;
                    continue;
                }
                result.put(current, trimmed.substring(colon + 1));
            } else if (current != null) {
                result.put(current, result.get(current) + "," + trimmed);
            }
        }
        return result;
    }

    /** The ints of a comma list, in order, skipping pieces that are not numbers. */
    static List<Integer> parseIds(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String piece : (text == null ? "" : text).split(",")) {
            String trimmed = piece.trim();
            int colon = trimmed.indexOf(':');
            if (colon >= 0) {
                trimmed = trimmed.substring(0, colon);
            }
            try {
                ids.add(Integer.parseInt(trimmed));
            } catch (NumberFormatException e) {
                // skipped
            }
        }
        return ids;
    }

    /** The letters of an answer, upper case and sorted, without separators ("C, a" -> "AC"). */
    static String letters(String answer) {
        char[] chars = answer.toUpperCase(Locale.ROOT).replaceAll("[^A-J]", "").toCharArray();
        Arrays.sort(chars);
        return new String(chars);
    }

    /** True when the answer sent by the app is right for the (objective) question. */
    static boolean isRight(Question question, String answer) {
        return letters(question.expectedAnswer()).equals(letters(answer)) && !letters(answer).isEmpty();
    }

    static String plainText(String html) {
        Matcher matcher = TAG.matcher(html == null ? "" : html);
        return matcher.replaceAll("").replace("&nbsp;", " ");
    }

    /** GET question/getUserReportCountNotLogin?subcourseId=: the subject's summary (zeros for the caller's part when a guest). */
    Reply getUserReportCountNotLogin(Request request) {
        User viewer = state.userForToken(request.token());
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
            questions += paper.questionIds.size();
        }
        int didSum = 0;
        int graded = 0;
        int right = 0;
        int wrong = 0;
        if (viewer != null) {
            synchronized (state) {
                for (ExamAttempt attempt : state.attemptsOf(viewer.id, subcourseId)) {
                    didSum += attempt.didQuestionNum;
                    graded += attempt.objectiveNum;
                    right += attempt.rightNum;
                }
                wrong = state.wrongCount(viewer.id, subcourseId);
            }
        }
        double rate = graded == 0 ? 0.0 : Math.round(right * 1000.0 / graded) / 10.0;
        return Reply.ok(new ReportView(wrong, didSum, past, mock, rate, questions));
    }

    /**
     * GET question/getPaperQuestionIdTypesForAppNoLogin?PaperTypeId=&subCourseId=: the subject's
     * papers of the type (4 past, 1 mock; absent = all) with their question ids and types, and
     * the subject.
     */
    Reply getPaperQuestionIdTypes(Request request) {
        User viewer = state.userForToken(request.token());
        int type = request.intParam("PaperTypeId", 0);
        int subCourseId = request.intParam("subCourseId", 0);
        List<PaperEntryView> entries = new ArrayList<>();
        synchronized (state) {
            for (Paper paper : state.papers(subCourseId)) {
                if (type == 0 || paper.paperTypeId == type) {
                    entries.add(new PaperEntryView(state, paper, viewer));
                }
            }
        }
        Subject subject = state.subject(subCourseId);
        Province province = state.provinceOfSubject(subCourseId);
        int order = province == null ? 0 : province.subjects.indexOf(subject);
        SubcourseView subcourse = new SubcourseView(subCourseId, subject == null ? "" : subject.name,
                province == null ? 0 : province.id, Math.max(0, order), !state.papers(subCourseId).isEmpty());
        return Reply.ok(new PaperListsView(entries, subcourse));
    }

    private Paper requirePaper(int id) {
        Paper paper = state.paper(id);
        if (paper == null) {
            throw new ApiException(4040, "试卷不存在");
        }
        return paper;
    }

    /** GET question/getPaperById?paperId=: {paper} with the viewer's state and the submission counts. */
    Reply getPaperById(Request request) {
        User viewer = state.userForToken(request.token());
        Paper paper = requirePaper(request.requireInt("paperId"));
        synchronized (state) {
            return Reply.ok(new PaperInfoView(new PaperView(state, paper, viewer)));
        }
    }

    /**
     * GET question/getQuestionListByIdsNoLogin?questionIds=: the questions in the order asked
     * (unknown ids and repeats left out), read by the app as TopicRsBean {S, msg, V}.
     */
    Reply getQuestionListByIds(Request request) {
        List<QuestionView> views = new ArrayList<>();
        Set<Integer> seen = new LinkedHashSet<>();
        for (int id : parseIds(request.param("questionIds", ""))) {
            Question question = state.question(id);
            if (question != null && seen.add(id)) {
                views.add(new QuestionView(question));
            }
        }
        return Reply.ok(views);
    }

    /**
     * POST question/saveSubmitFroAppPaperNoLogin?paperId=&questionIds=&questionNum=&obQuestionRecord=&didWrongIds=&didWrongNum=&didQuestionNum=&subQuestionRecord=&chapterId=&subCoruseId=:
     * grades the answers in obQuestionRecord ("qid:answer,...", multiple-choice answers "A,C")
     * against the stored answers (short answers count as answered, not graded), and for a
     * logged-in user stores the submission and puts the wrong answers in the paper's wrong book.
     * The app's own didWrongIds / didWrongNum / didQuestionNum are not trusted. An unknown paper:
     * S=4040; no readable answer: S=4004.
     */
    Reply saveSubmit(Request request) {
        User user = state.userForToken(request.token());
        Paper paper = requirePaper(request.requireInt("paperId"));
        Map<Integer, String> answers = parseEntries(request.param("obQuestionRecord", ""));
        ExamAttempt attempt = new ExamAttempt();
        attempt.userId = user == null ? -1 : user.id;
        attempt.paperId = paper.id;
        attempt.subCourseId = paper.subCourseId;
        attempt.chapterId = request.param("chapterId", "");
        attempt.obQuestionRecord = request.param("obQuestionRecord", "");
        attempt.subQuestionRecord = request.param("subQuestionRecord", "");
        List<Integer> questionIds = new ArrayList<>();
        for (int id : parseIds(request.param("questionIds", ""))) {
            if (state.question(id) != null) {
                questionIds.add(id);
            }
        }
        Map<Integer, String> wrong = new LinkedHashMap<>();
        StringBuilder wrongIds = new StringBuilder();
        for (Map.Entry<Integer, String> entry : answers.entrySet()) {
            Question question = state.question(entry.getKey());
            if (question == null) {
                continue;
            }
            if (!questionIds.contains(question.id)) {
                questionIds.add(question.id);
            }
            attempt.didQuestionNum++;
            if (!question.isObjective()) {
                continue;
            }
            attempt.objectiveNum++;
            if (isRight(question, entry.getValue())) {
                attempt.rightNum++;
            } else {
                String answer = entry.getValue().replace(",", "").replace(":", "").trim();
                wrong.put(question.id, answer + ":" + question.questionTypeId);
                if (wrongIds.length() > 0) {
                    wrongIds.append(',');
                }
                wrongIds.append(question.id).append(':').append(answer).append(':').append(question.questionTypeId);
            }
        }
        if (attempt.didQuestionNum == 0) {
            return Reply.error(4004, "没有可提交的答案");
        }
        attempt.wrongNum = wrong.size();
        attempt.didWrongIds = wrongIds.toString();
        attempt.questionIds = joinIds(questionIds);
        attempt.questionNum = questionIds.size();
        attempt.correctRate = attempt.objectiveNum == 0 ? 0f : round1(attempt.rightNum * 100.0 / attempt.objectiveNum);
        String id = "";
        if (user != null) {
            synchronized (state) {
                state.addAttempt(attempt);
                int chapterId = 0;
                try {
                    chapterId = Integer.parseInt(attempt.chapterId);
                } catch (NumberFormatException e) {
                    // the paper's first question's chapter is used instead
                }
                if (chapterId == 0 && !paper.questionIds.isEmpty()) {
                    chapterId = state.question(paper.questionIds.get(0)).chapterId;
                }
                state.addWrong(user.id, paper, wrong, chapterId);
                id = String.valueOf(attempt.id);
            }
        } else {
            attempt.createTime = state.now();
            attempt.recordTime = state.nowText();
        }
        return Reply.ok(new SubmitView(attempt, id, attempt.userId, commentary(attempt)));
    }

    /** The advice shown under the result. */
    static String commentary(ExamAttempt attempt) {
        if (attempt.objectiveNum == 0) {
            return "主观题请对照参考答案自行评阅。";
        }
        if (attempt.correctRate >= 90) {
            return "非常棒！正确率很高，继续保持。";
        }
        if (attempt.correctRate >= 60) {
            return "不错，错题已加入错题本，记得多复习。";
        }
        return "基础还需巩固，建议先学习相关课程，再练习错题本中的题目。";
    }

    /**
     * GET question/getDidByUserIdDataNoLogin?page=&rows=&subcourseId=: {rows, total, ...} of the
     * caller's answer records of the subject, one per paper from its latest submission, newest
     * first (empty for a guest).
     */
    Reply getDidByUserIdData(Request request) {
        User viewer = state.userForToken(request.token());
        int subcourseId = request.intParam("subcourseId", 0);
        List<RecordView> rows = new ArrayList<>();
        if (viewer != null) {
            synchronized (state) {
                Map<Integer, ExamAttempt> latest = new LinkedHashMap<>();
                for (ExamAttempt attempt : state.attemptsOf(viewer.id, subcourseId)) {
                    latest.remove(attempt.paperId);
                    latest.put(attempt.paperId, attempt);
                }
                for (ExamAttempt attempt : latest.values()) {
                    Paper paper = state.paper(attempt.paperId);
                    rows.add(0, new RecordView(new PaperView(state, paper, viewer), paper, attempt));
                }
            }
        }
        return Reply.ok(RowsPage.of(rows, request, 100));
    }

    /** GET question/getWrongDataNotLogin?subcourseId=: the caller's wrong-question books of the subject (empty for a guest). */
    Reply getWrongData(Request request) {
        User viewer = state.userForToken(request.token());
        List<BookView> views = new ArrayList<>();
        if (viewer != null) {
            synchronized (state) {
                for (QuestionBook book : state.wrongBooks(viewer.id, request.intParam("subcourseId", 0))) {
                    views.add(new BookView(state, book));
                }
            }
        }
        return Reply.ok(views);
    }

    /** DELETE question/delUserWrongCollectionNotLogin?wrongId=&questionId=: takes a question out of the caller's wrong book. */
    Reply delUserWrong(Request request) {
        User user = state.requireUser(request);
        String wrongId = request.require("wrongId");
        int questionId = request.requireInt("questionId");
        if (!state.removeWrong(user.id, wrongId, questionId)) {
            return Reply.error(4040, "错题本中没有该题");
        }
        return Reply.ok("移除成功", null);
    }

    /** GET question/getQuestionCollectionListNotLogin?subcourseId=: the caller's collections of the subject (empty for a guest). */
    Reply getCollectionList(Request request) {
        User viewer = state.userForToken(request.token());
        List<CollectionView> views = new ArrayList<>();
        if (viewer != null) {
            synchronized (state) {
                for (QuestionBook book : state.collections(viewer.id, request.intParam("subcourseId", 0))) {
                    views.add(new CollectionView(new BookView(state, book)));
                }
            }
        }
        return Reply.ok(views);
    }

    /**
     * GET question/saveQuestionCollectionNotLogin?paperId=&questionId=<qid>:<type>&chapterId=&subCourseId=:
     * collects the question in the caller's collection of the paper (collecting again changes
     * nothing). Unknown paper or question: S=4040.
     */
    Reply saveCollection(Request request) {
        User user = state.requireUser(request);
        Paper paper = requirePaper(request.requireInt("paperId"));
        List<Integer> ids = parseIds(request.param("questionId", ""));
        Question question = ids.isEmpty() ? null : state.question(ids.get(0));
        if (question == null) {
            return Reply.error(4040, "试题不存在");
        }
        boolean added = state.collect(user.id, paper, question, request.intParam("chapterId", question.chapterId));
        return Reply.ok(added ? "收藏成功" : "已收藏", null);
    }

    /**
     * GET question/delQuestionCollectionNotLogin?collectionId=&questionId=: takes the question
     * out of the caller's collection (the collection id is the paper id, which the app's "remove"
     * button sends). Not collected there: S=4040.
     */
    Reply delCollection(Request request) {
        User user = state.requireUser(request);
        String collectionId = request.require("collectionId");
        int questionId = request.requireInt("questionId");
        if (!state.removeCollected(user.id, collectionId, questionId)) {
            return Reply.error(4040, "未收藏该题");
        }
        return Reply.ok("取消收藏成功", null);
    }

    /**
     * GET question/searchQuestionLib?title=&provinceId=&page=&rows=: one page (a plain list) of
     * the questions of the province's papers (provinceId 0 = all) whose text contains title.
     */
    Reply searchQuestionLib(Request request) {
        String title = request.param("title", "");
        int provinceId = request.intParam("provinceId", 0);
        if (title.isEmpty()) {
            return Reply.ok(new ArrayList<SearchView>());
        }
        state.recordSearch(provinceId, title);
        List<SearchView> hits = new ArrayList<>();
        for (Question question : state.questions()) {
            if (!plainText(question.questionTitle).contains(title)) {
                continue;
            }
            for (Paper paper : state.allPapers()) {
                Province province = state.provinceOfSubject(paper.subCourseId);
                if (paper.questionIds.contains(question.id) && (provinceId == 0 || (province != null && province.id == provinceId))) {
                    hits.add(new SearchView(question, paper, state.subject(paper.subCourseId).name));
                    break;
                }
            }
        }
        return Reply.ok(Page.of(hits, request, 100).list);
    }

    /**
     * POST question/saveUserCorrectionNotLogin?content=[&questionId=][&paperId=][&type=]: stores
     * an error report on a question (guests too). The text may also come as errorContent; it must
     * not be empty and at most 500 characters; a questionId or paperId given must exist (S=4040).
     * Every other field is kept as sent.
     */
    Reply saveUserCorrection(Request request) {
        User user = state.userForToken(request.token());
        String content = request.param("content", request.param("errorContent", ""));
        if (content.isEmpty()) {
            return Reply.error(4004, "请填写纠错内容");
        }
        if (content.length() > MAX_REPORT_LENGTH) {
            return Reply.error(4004, "纠错内容不能超过" + MAX_REPORT_LENGTH + "字");
        }
        String questionId = request.param("questionId", "");
        if (!questionId.isEmpty()) {
            List<Integer> ids = parseIds(questionId);
            if (ids.isEmpty() || state.question(ids.get(0)) == null) {
                return Reply.error(4040, "试题不存在");
            }
        }
        String paperId = request.param("paperId", "");
        if (!paperId.isEmpty() && state.paper(request.intParam("paperId", -1)) == null) {
            return Reply.error(4040, "试卷不存在");
        }
        Feedback report = state.addFeedback("correction", user == null ? -1 : user.id, content, FeedbackEndpoints.businessFields(request));
        System.out.println("[correction] #" + report.id + " question " + questionId + ": " + content);
        return Reply.ok("提交成功，感谢您的纠错", null);
    }
}
