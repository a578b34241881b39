/*
 * Serializable record of one game's progress: finished and timed flags, counts of hints,
 * miscalculations, errors and correct guesses, and a start time.
 */
package com.obralia.chessmemorizer.g.modes;

import java.io.Serializable;

public class GameState implements Serializable {
    private boolean isFinished;
    private boolean isTimed;
    private int numberOfHints;
    private int numberOfMiscalculations;
    private int numberOfErrors;
    private int numberOfCorrectGuesses;
    private long startTime;

    /**
     * Arguments arrive in a different order from the field declarations, and startTime is taken as
     * an int and widened into the long field.
     */
    public GameState(boolean isFinished, int startTime, boolean isTimed,  int numberOfHints, int numberOfMiscalculations,
              int numberOfErrors, int numberOfCorrectGuesses) {
        this.startTime = startTime;
        this.isTimed = isTimed;
        this.numberOfHints= numberOfHints;
        this.numberOfMiscalculations = numberOfMiscalculations;
        this.numberOfErrors = numberOfErrors;
        this.numberOfCorrectGuesses = numberOfCorrectGuesses;
        this.isFinished = isFinished;
    }

}
