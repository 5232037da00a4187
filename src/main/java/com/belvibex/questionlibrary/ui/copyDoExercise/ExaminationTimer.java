/*
 * Counts seconds for an exam on a java.util.Timer thread. After startTimer, the task runs once a
 * second after a one-second delay and adds one to the count. It reports each count through
 * OnTimerListener.onTick, or calls onFinish and stopTimer once the count reaches total. pauseTimer
 * sets a flag the task reads on each run, so paused seconds are skipped without counting.
 * stopTimer cancels and drops both Timer and task and zeroes the count, so a later startTimer
 * builds fresh ones.
 */
package com.belvibex.questionlibrary.ui.copyDoExercise;

import java.util.Timer;
import java.util.TimerTask;

public class ExaminationTimer {

    private long total;
    private static int delay = 1000;
    private static int period = 1000;

    private Timer mTimer = null;

    private TimerTask mTimerTask = null;

    /**
     * Static, so every instance shares one count, and reStartTimer or stopTimer on any instance
     * resets it for all of them.
     */
    private static long count = 0;

    private boolean isPause = false;

    private ExaminationTimer.OnTimerListener onTimerListener;

    public ExaminationTimer() {

    }

    public ExaminationTimer(long total, OnTimerListener onTimerListener) {
        this.total = total;
        this.onTimerListener = onTimerListener;
    }

    //Pause / continue
    public void pauseTimer(boolean isPause) {
        this.isPause = isPause;
    }

    /**
     *
     * @return  the number of ticks counted so far
     */
    public long getCount(){
        return count;
    }

    //Start count
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (!isPause) {
                        count = count + 1;

                        // With total 3, runs one and two call onTick(1) and onTick(2), and run
                        // three calls onFinish instead of onTick.
                        if (count >= total) {
                            onTimerListener.onFinish();
                            stopTimer();
                        } else {
                            onTimerListener.onTick(count);
                        }
                    }
                }
            };
        }

        if (mTimer != null && mTimerTask != null) {
            //Start timing
            mTimer.schedule(mTimerTask, delay, period);
        }
    }

    public void reStartTimer(){
        count  = 0;
    }
    //Stop count
    public void stopTimer() {

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        count = 0;
    }

    //Callback function

    public interface OnTimerListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

}
