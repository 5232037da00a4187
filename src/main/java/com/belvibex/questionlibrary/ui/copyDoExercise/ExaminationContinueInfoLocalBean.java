/*
 * Mutable snapshot of exam progress with plain getters and setters; ExaminationContinuePop reads
 * current, total and duration to build its message. It is Serializable because ACache stores
 * values with Java serialization, so every object reachable from topic must serialize too, or put
 * fails and only prints the exception. No serialVersionUID is declared, so changing the fields can
 * make earlier cached snapshots unreadable, and ACache then returns null.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import java.io.Serializable;
import java.util.Map;

/**
 * 考试中途离开时存下的作答进度（按试卷 id 存在 ACache 里）：
 * 已答题数、总题数、已答的题（题目 id → 题目）、剩余时间（秒）、最后作答的题的下标。
 */
public class ExaminationContinueInfoLocalBean implements Serializable {
    private int current;
    private int total;
    private Map<Integer, TopicRsBean.VBean> topic;
    private long duration;
    private int lastPosition;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Map<Integer, TopicRsBean.VBean> getTopic() {
        return topic;
    }

    public void setTopic(Map<Integer, TopicRsBean.VBean> topic) {
        this.topic = topic;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
