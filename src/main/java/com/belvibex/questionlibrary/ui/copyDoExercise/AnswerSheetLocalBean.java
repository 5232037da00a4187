/*
 * Immutable row for the answer-sheet grid built by AnswerSheetPop.getSheetData, set once in the
 * constructor and only read afterwards. Header rows carry the index of their section's first
 * question and resultType 0; cells carry an empty typeName.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

/**
 * 答题卡的一格：type 0 为题型标题行（typeName），1 为题号格；
 * position 是题目在试卷中的下标，resultType 1 答对、2 答错、3 已作答、0 未作答。
 */
public class AnswerSheetLocalBean {
    private int type;
    private String typeName;
    private int position;
    private int resultType;

    public AnswerSheetLocalBean(int type, String typeName, int position, int resultType) {
        this.type = type;
        this.typeName = typeName;
        this.position = position;
        this.resultType = resultType;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getPosition() {
        return position;
    }

    public int getResultType() {
        return resultType;
    }
}
