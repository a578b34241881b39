/*
 * Aggregates the per-round statistics of one exercise session into a Score and a text report. The
 * exercise type selects the time limit used to cap the total time. The round list must be non-null
 * before summarize or describe is called.
 */
package com.obralia.chessmemorizer.game;

import com.obralia.chessmemorizer.helper.GameUtils;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Perspective;

import java.io.Serializable;
import java.util.List;

public class MiniGame implements Serializable {
    private Exercise gameType;
    private Perspective boardType;
    protected List<Round> elementaryGames;
    private boolean finished;

    /**
     * Rounds without stats are skipped, and the summed time is then clamped to the exercise's
     * limit, so rounds of 40 and 30 against a limit of 60 report 60.
     */
    public Score summarize() {
        Score result = new Score();
        result.setType(gameType);
        int correct = 0;
        int wrong = 0;
        long time = 0;
        for (Round round : elementaryGames) {
            TimeStats stats = round.getStats();
            if (stats != null) {
                time += stats.getTime();
                correct += stats.getCorrect();
                wrong += stats.getWrong();
            }
        }
        time = (time > GameUtils.getTimeLimit(gameType)) ? GameUtils.getTimeLimit(gameType) : time;
        result.setCorrect(correct);
        result.setWrong(wrong);
        result.setTime(time);
        return result;
    }

    public void setBoardType(Perspective boardType) {
        this.boardType = boardType;
    }


    public void setGameType(Exercise gameType) {
        this.gameType = gameType;
    }

    public Exercise getGameType() {
        return gameType;
    }

    public boolean isFinished() {
        return finished;
    }

    public List<Round> getElementaryGames() {
        return elementaryGames;
    }

    /**
     * Numbers rounds from 1; a round whose stats are null prints "null", because the
     * NullPointerException from calling toString on it is caught.
     */
    public String describe() {
        String result = "RESULT MiniGame: " + gameType.toString();
        int i = 0;
        for (Round round : this.getElementaryGames()) {
            result += "\n" + (i + 1) + ". elementaryGame: ";
            try {
                result += "  " + round.getStats().toString();
            } catch (NullPointerException ignored) {
                result += "null";
            }
            i++;
        }
        return result;
    }
}
