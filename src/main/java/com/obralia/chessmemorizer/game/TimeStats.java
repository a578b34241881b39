/*
 * Accumulates time and correct and wrong counts; an instance is built from a single answer, from
 * explicit totals, or empty and then filled by record and add.
 */
package com.obralia.chessmemorizer.game;

import java.io.Serializable;

/**
 * Held by each Round: the time spent on it
 * and how many targets were correct or wrong
 */
public class TimeStats implements Serializable {
    private long time;
    private int correct;
    private int wrong;

    /**
     * Seeds exactly one answer, either 1 correct and 0 wrong or the reverse.
     */
    public TimeStats(long time, boolean isCorrect) {
        this.time = time;
        if (isCorrect) {
            this.correct = 1;
            this.wrong = 0;
        } else {
            this.wrong = 1;
            this.correct = 0;
        }
    }

    public TimeStats(long time, int correct, int wrong) {
        this.time = time;
        this.correct = correct;
        this.wrong = wrong;
    }

    /**
     * All fields start at zero.
     */
    public TimeStats() {

    }

    public void record(boolean isCorrect) {
        if (isCorrect) {
            this.correct++;
        } else {
            this.wrong++;
        }
    }

    /**
     * Sums field by field, so adding (10, 1, 0) to (5, 0, 1) gives time 15 with one correct and
     * one wrong; the argument must be non-null.
     */
    public void add(TimeStats stats) {
        this.time += stats.getTime();
        this.wrong += stats.getWrong();
        this.correct += stats.getCorrect();
    }

    @Override
    public String toString() {
        return "Time:" + time + " CorrectPiece:" + correct + " Wrong:" + wrong;
    }

    public int getTotal() {
        return wrong + correct;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getCorrect() {
        return correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }
}
