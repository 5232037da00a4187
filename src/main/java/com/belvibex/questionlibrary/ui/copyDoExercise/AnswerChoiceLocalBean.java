/*
 * Plain data holder for one answer choice shown by AnswerChoiceAdapter: its option label, HTML
 * content, and an answerType code whose values 0, 1 and 2 pick the label style there.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

public class AnswerChoiceLocalBean {
    private String option;
    private String obAnswer;
    private String content;
    /**
     * Starts false; the three-argument constructor leaves it at that default.
     */
    private boolean hasClick = false;
    private int answerType;
    public AnswerChoiceLocalBean() {
    }

    public AnswerChoiceLocalBean( String option, String content, int answerType) {
        this.option = option;
        this.content = content;
        this.answerType = answerType;
    }

    public boolean isHasClick() {
        return hasClick;
    }

    public void setHasClick(boolean hasClick) {
        this.hasClick = hasClick;
    }

    public int getAnswerType() {
        return answerType;
    }

    public void setAnswerType(int answerType) {
        this.answerType = answerType;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
