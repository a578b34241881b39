/*
 * Serializable result of a session, holding counts of correct and wrong answers, a time value and
 * the exercise type.
 */
package com.obralia.chessmemorizer.game;

import com.obralia.chessmemorizer.model.Exercise;

import java.io.Serializable;

public class Score implements Serializable {
    private Exercise type;
    private int correct;
    private int wrong;
    private long time;

    /**
     * Percentage of correct answers over the total as a float, so 3 correct and 1 wrong give 75.0;
     * with no answers, 0/0 yields NaN rather than an exception.
     */
    public float getAccuracy() {
        return (correct * 100.0f) / (getTotal() * 1.0f);
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public int getWrong() {
        return wrong;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTotal() {
        return this.correct + this.wrong;
    }

    public void setType(Exercise type) {
        this.type = type;
    }
}
