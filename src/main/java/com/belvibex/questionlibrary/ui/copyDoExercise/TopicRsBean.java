/*
 * Holds one response as plain serializable data: a status string S, a message and a list of VBean
 * entries. Each VBean carries ten letter text fields a to j, counts and rates, a nested type pair
 * and situation pair, and the learner's own answer and result. The getters for a to j and for the
 * title strip markup from the stored text and save the cleaned value back, so reading changes the
 * object. Every other accessor just stores or returns its field. No field is checked or linked to
 * another; callers fill and read them only through the setters and getters.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import java.io.Serializable;
import java.util.List;

public class TopicRsBean implements Serializable {
    private String S;
    private String msg;
    /**
     * setV keeps the list reference it is given, so later changes to that list show through getV;
     * a null list is stored as is.
     */
    private List<VBean> V;

    public String getS() {
        return S;
    }

    public void setS(String s) {
        S = s;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * Returns null until setV has run, since V has no initial value.
     */
    public List<VBean> getV() {
        return V;
    }

    public void setV(List<VBean> list) {
        V = list;
    }

    /**
     * One entry of V. The letter getters and getQuestionTitle are its only accessors with logic;
     * the int and float fields default to 0 and the other Strings to null until set.
     */
    public static class VBean implements Serializable {

        private String analyzeWord;
        private int answeredCount;
        private int chapterId;
        private int collectionCount;
        private int correctRate;
        private int difficulty;
        private int id;
        private int isPublic;
        private String isSituation;
        private String obAnswer;
        private String questionTitle;
        private QuestionTypeBean questionType;
        private int questionTypeId;
        private String questionTypeName;
        private String recordTime;
        /**
         * score is a float while the other counters are int, so it can carry fractions such as
         * 2.5.
         */
        private float score;
        private int state;

        /**
         * Letter fields a to f are declared here and g to j further down; all ten use the same
         * cleaning getter, so a new letter field needs the same three replacements to behave
         * alike.
         */
        private String a;
        private String b;
        private String c;
        private String d;
        private String e;
        private String f;

        /**
         * situationData stays null unless set; getSituationData hands back the same object, so
         * changes made to it affect this entry.
         */
        private SituationData situationData;

        /**
         * answerResult and answer start as 0 and an empty string, so a new entry reports no answer
         * without null checks; setAnswer(null) can still make answer null.
         */
        private int answerResult = 0;
        private String answer = "";

        public SituationData getSituationData() {
            return situationData;
        }

        public void setSituationData(SituationData situationData) {
            this.situationData = situationData;
        }

        public String getAnswer() {
            return answer;
        }

        public void setAnswer(String answer) {
            this.answer = answer;
        }

        public int getAnswerResult() {
            return answerResult;
        }

        public void setAnswerResult(int answerResult) {
            this.answerResult = answerResult;
        }

        /**
         * Strips <p>, </p> and <br/>, turns &nbsp; into a space, and writes the result back into
         * the field. A later call or serialization therefore sees the cleaned text, and repeating
         * the call changes nothing. Only these exact lowercase forms match: "<p>x&nbsp;y<br/></p>"
         * gives "x y", but "<br>" or "<p class=...>" stay. Null stays null.
         */
        public String getE() {
            if (e != null) {
                // In this pattern \\< is a literal <, and the | makes two alternatives, so "<p>"
                // and "</p>" are both removed in one pass.
                e = e.replaceAll("\\<p>|</p>", "");
                e = e.replaceAll("\\<br/>", "");
                e = e.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return e;
        }

        public void setE(String e) {
            this.e = e;
        }

        public String getF() {
            // Same write-back cleaning as getE: a stored "<p>A&nbsp;1</p>" is replaced in the
            // field and returned as "A 1".
            if (f != null) {
                f = f.replaceAll("\\<p>|</p>", "");
                f = f.replaceAll("\\<br/>", "");
                f = f.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return f;
        }

        public void setF(String f) {
            this.f = f;
        }

        public String getG() {
            // Like getA to getF, this cleans only when called: after setG the field holds the raw
            // markup until getG runs once, and from then on it holds the cleaned text.
            if (g != null) {
                g = g.replaceAll("\\<p>|</p>", "");
                g = g.replaceAll("\\<br/>", "");
                g = g.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return g;
        }

        public void setG(String g) {
            this.g = g;
        }

        public String getH() {
            if (h != null) {
                h = h.replaceAll("\\<p>|</p>", "");
                h = h.replaceAll("\\<br/>", "");
                h = h.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return h;
        }

        public void setH(String h) {
            this.h = h;
        }

        public String getI() {
            if (i != null) {
                i = i.replaceAll("\\<p>|</p>", "");
                i = i.replaceAll("\\<br/>", "");
                i = i.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return i;
        }

        public void setI(String i) {
            this.i = i;
        }

        public String getJ() {
            if (j != null) {
                j = j.replaceAll("\\<p>|</p>", "");
                j = j.replaceAll("\\<br/>", "");
                j = j.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return j;
        }

        public void setJ(String j) {
            this.j = j;
        }

        /**
         * Backing fields for getG to getJ, declared after those methods; where a field is declared
         * in the class does not change what its getter does.
         */
        private String g;
        private String h;
        private String i;
        private String j;

        public String getA() {
            if (a != null) {
                a = a.replaceAll("\\<p>|</p>", "");
                a = a.replaceAll("\\<br/>", "");
                a = a.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return a;
        }

        public void setA(String a) {
            this.a = a;
        }

        public String getAnalyzeWord() {
            return analyzeWord;
        }

        public void setAnalyzeWord(String analyzeWord) {
            this.analyzeWord = analyzeWord;
        }

        public int getAnsweredCount() {
            return answeredCount;
        }

        public void setAnsweredCount(int answeredCount) {
            this.answeredCount = answeredCount;
        }

        public String getB() {
            if (b != null) {
                b = b.replaceAll("\\<p>|</p>", "");
                b = b.replaceAll("\\<br/>", "");
                b = b.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return b;
        }

        public void setB(String b) {
            this.b = b;
        }

        public String getC() {
            if (c != null) {
                c = c.replaceAll("\\<p>|</p>", "");
                c = c.replaceAll("\\<br/>", "");
                c = c.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return c;
        }

        public void setC(String c) {
            this.c = c;
        }

        public int getChapterId() {
            return chapterId;
        }

        public void setChapterId(int chapterId) {
            this.chapterId = chapterId;
        }

        public int getCollectionCount() {
            return collectionCount;
        }

        public void setCollectionCount(int collectionCount) {
            this.collectionCount = collectionCount;
        }

        public int getCorrectRate() {
            return correctRate;
        }

        public void setCorrectRate(int correctRate) {
            this.correctRate = correctRate;
        }

        public String getD() {
            if (d != null) {
                d = d.replaceAll("\\<p>|</p>", "");
                d = d.replaceAll("\\<br/>", "");
                d = d.replaceAll("&nbsp;", " ");//将&nbsp;转换成空格
            }
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public int getDifficulty() {
            return difficulty;
        }

        public void setDifficulty(int difficulty) {
            this.difficulty = difficulty;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getIsPublic() {
            return isPublic;
        }

        public void setIsPublic(int isPublic) {
            this.isPublic = isPublic;
        }

        public String getIsSituation() {
            return isSituation;
        }

        public void setIsSituation(String isSituation) {
            this.isSituation = isSituation;
        }

        public String getObAnswer() {
            return obAnswer;
        }

        public void setObAnswer(String obAnswer) {
            this.obAnswer = obAnswer;
        }

        /**
         * Unlike the letter getters, only <p> and </p> are removed here; <br/> and &nbsp; are left
         * in. The cleaned title is also written back to the field.
         */
        public String getQuestionTitle() {
            if (questionTitle != null) {
                // For "<p>Q1&nbsp;x<br/></p>" the stored and returned title becomes
                // "Q1&nbsp;x<br/>".
                questionTitle = questionTitle.replaceAll("\\<p>|</p>", "");
            }
            return questionTitle;
        }

        public void setQuestionTitle(String questionTitle) {
            this.questionTitle = questionTitle;
        }

        public QuestionTypeBean getQuestionType() {
            return questionType;
        }

        public void setQuestionType(QuestionTypeBean questionType) {
            this.questionType = questionType;
        }

        public int getQuestionTypeId() {
            return questionTypeId;
        }

        public void setQuestionTypeId(int questionTypeId) {
            this.questionTypeId = questionTypeId;
        }

        public String getQuestionTypeName() {
            return questionTypeName;
        }

        public void setQuestionTypeName(String questionTypeName) {
            this.questionTypeName = questionTypeName;
        }

        public String getRecordTime() {
            return recordTime;
        }

        public void setRecordTime(String recordTime) {
            this.recordTime = recordTime;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Pairs an id with a name. Nothing ties it to the flat questionTypeId and questionTypeName
         * fields: setting one side leaves the other unchanged, so the two may disagree.
         */
        public static class QuestionTypeBean implements Serializable {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Pairs an id with a text content; the empty constructor leaves id at 0 and content null,
         * and the two-argument one sets both at once.
         */
        public static class SituationData implements Serializable {
            private int id;
            private String content;

            public SituationData() {
            }

            public SituationData(int id, String content) {
                this.id = id;
                this.content = content;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }
    }
}
