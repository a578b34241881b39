/*
 * Serializable record of one piece-on-square entry, holding a model square, a piece, a Side value
 * and two flags; Board.build reads the square, piece and hinted flag to lay out a board.
 */
package com.obralia.chessmemorizer.game;

import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.model.Square;

import java.io.Serializable;

public class SquareAttempt implements Serializable {
    private Square square;
    private Piece piece;
    /**
     * Read and written through getSide and setSide.
     */
    private Side result;
    private boolean hinted = false;
    /**
     * Read and written through isTarget and setTarget; defaults to false.
     */
    private boolean missed;

    public Square getSquare() {
        return square;
    }

    public void setSquare(Square square) {
        this.square = square;
    }

    public Piece getPiece() {
        return piece;
    }

    public void setPiece(Piece piece) {
        this.piece = piece;
    }

    public Side getSide() {
        return result;
    }

    public void setSide(Side result) {
        this.result = result;
    }

    public boolean isHinted() {
        return hinted;
    }

    public void setHinted(boolean hinted) {
        this.hinted = hinted;
    }

    public boolean isTarget() {
        return missed;
    }

    public void setTarget(boolean missed) {
        this.missed = missed;
    }
}
