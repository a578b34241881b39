/*
 * Serializable record of one round, holding the model squares involved, a single game-layer
 * square, the board perspective, the target set, the list of square attempts, the timing
 * statistics and a flag. Every member is a plain getter or setter, so the class only stores what
 * its callers put in, and MiniGame reads the stats when summarizing.
 */
package com.obralia.chessmemorizer.game;

import com.obralia.chessmemorizer.model.Perspective;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class Round implements Serializable {
    private List<com.obralia.chessmemorizer.model.Square> squares;
    /**
     * Read and written through getTargetSquare and setTargetSquare.
     */
    private Square board;
    private Perspective boardType;
    private Set<com.obralia.chessmemorizer.model.Square> targets;
    private LinkedList<SquareAttempt> elementaryPieces;
    private TimeStats stats;
    /**
     * Exposed as isShowCoordinates and setShowCoordinates; defaults to false.
     */
    private boolean finished;

    public LinkedList<SquareAttempt> getElementaryPieces() {
        return elementaryPieces;
    }

    public void setElementaryPieces(LinkedList<SquareAttempt> elementaryPieces) {
        this.elementaryPieces = elementaryPieces;
    }

    public Perspective getBoardType() {
        return boardType;
    }

    public void setBoardType(Perspective boardType) {
        this.boardType = boardType;
    }

    public List<com.obralia.chessmemorizer.model.Square> getSquares() {
        return squares;
    }

    public void setSquares(List<com.obralia.chessmemorizer.model.Square> squares) {
        this.squares = squares;
    }

    public Square getTargetSquare() {
        return board;
    }

    public void setTargetSquare(Square board) {
        this.board = board;
    }

    public Set<com.obralia.chessmemorizer.model.Square> getTargets() {
        return targets;
    }

    public void setTargets(Set<com.obralia.chessmemorizer.model.Square> targets) {
        this.targets = targets;
    }

    public TimeStats getStats() {
        return stats;
    }

    public void setStats(TimeStats stats) {
        this.stats = stats;
    }

    public boolean isShowCoordinates() {
        return finished;
    }

    public void setShowCoordinates(boolean finished) {
        this.finished = finished;
    }
}
