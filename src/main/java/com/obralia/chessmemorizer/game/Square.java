/*
 * Models one board cell with its model position, the piece expected there, the piece the user
 * placed and the fill paint used to draw it. Equality and hash codes use the position alone, so
 * squares can serve as set or map keys. isCorrect, getStatus and getErrorPaint each compare the
 * placed piece against the target piece to grade the cell, and the paint methods choose colours
 * for the board view from that comparison and from the game phase. The paint is transient and must
 * be replaced through setPaint after deserialization, before any colour method runs.
 */
package com.obralia.chessmemorizer.game;

import android.graphics.Color;
import android.graphics.Paint;

import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Verdict;

import java.io.Serializable;

/**
 * A Square represents one Square on the ChessBoard:
 * It has information about its Location on the Board, its Initial Piece, its Placed Piece, and its Color
 */
public class Square implements Serializable {
    private com.obralia.chessmemorizer.model.Square position;
    private PieceImage targetPiece; //Piece placed initially in this Step
    private PieceImage placedPiece; //Piece placed by the User
    /**
     * Shared fill paint; getHighlightPaint and getErrorPaint can return this very object, so
     * callers that change it also change the square's base colour.
     */
    private transient Paint paint;

    private boolean done = false;

    private boolean highlighted;

    /**
     * Position must be non-null, because updateColor reads its shade immediately.
     */
    public Square(com.obralia.chessmemorizer.model.Square position, PieceImage targetPiece) {
        this.position = position;
        paint = new Paint();
        this.targetPiece = targetPiece;
        updateColor();

        paint.setStyle(Paint.Style.FILL);

        highlighted = false;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && this.getClass() == o.getClass()) {
            Square s = (Square) o;
            result = (this.getPosition().equals(s.getPosition()));
        }
        return result;
    }

    @Override
    public int hashCode() {
        return position.hashCode();
    }

    public PieceImage getTargetPiece() {
        return targetPiece;
    }

    public com.obralia.chessmemorizer.model.Square getPosition() {
        return position;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * Highlighting paints black in place; clearing it restores the light or dark shade, which
     * drops any hint colour set earlier through setPaint.
     */
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
        if (highlighted) {
            this.paint.setColor(Color.rgb(0, 0, 0));
        } else {
            this.updateColor();
        }
    }

    public PieceImage getPlacedPiece() {
        return placedPiece;
    }

    public void setPlacedPiece(PieceImage placedPiece) {
        this.placedPiece = placedPiece;
    }

    /**
     * True when the placed piece equals an expected real piece, or when nothing real is expected
     * and nothing real was placed; a null target is treated like an empty one.
     */
    public boolean isCorrect() {
        boolean result = false;
        if (targetPiece != null && targetPiece.getPieceType() != Piece.none) {
            if (placedPiece != null && placedPiece.equals(targetPiece)) {
                result = true;
            }
        } else if (targetPiece != null && targetPiece.getPieceType() == Piece.none) {
            if (placedPiece == null || placedPiece.getPieceType() == Piece.none) {
                result = true;
            }
        } else {
            //No target piece
            if (placedPiece == null || placedPiece.getPieceType() == Piece.none)
                result = true;
        }
        return result;
    }

    /**
     * An expected piece yields CorrectPiece, WrongPiece or Missing; an empty or null target yields
     * OverDone if a real piece was placed, and CorrectNoPiece otherwise.
     */
    public Verdict getStatus() {
        if (targetPiece != null && targetPiece.getPieceType() != Piece.none) {
            if (placedPiece != null && placedPiece.equals(targetPiece)) {
                return Verdict.CorrectPiece;
            } else if (placedPiece != null && placedPiece.getPieceType() != Piece.none) {
                return Verdict.WrongPiece;
            } else {
                return Verdict.Missing;
            }
        } //Else: Empty Square:
        else if (targetPiece != null && targetPiece.getPieceType() == Piece.none) {
            if (placedPiece != null && placedPiece.getPieceType() != Piece.none)
                return Verdict.OverDone;
            else
                return Verdict.CorrectNoPiece;

        } else {
            if (placedPiece != null && placedPiece.getPieceType() != Piece.none)
                return Verdict.OverDone;
            else
                return Verdict.CorrectNoPiece;
        }
    }

    /**
     * Picks one of two fixed fill colours from the position's isLight result.
     */
    public void updateColor() {
        if (position.isLight()) {
            paint.setColor(Color.rgb(247, 206, 132)); //light square
        } else {
            paint.setColor(Color.rgb(222, 185, 119)); //dark square
        }
    }

    /**
     * Returns a new green paint for a selected occupied square during play and a new orange one
     * after play; in every other case it returns the square's own paint.
     */
    public Paint getHighlightPaint(boolean isDuringGame, boolean isSelected) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (targetPiece != null && targetPiece.getPieceType() != Piece.none) {
            if (isDuringGame && isSelected) {
                paint.setColor(Color.rgb(154, 205, 50)); //green
                return paint;
            }
            if (!isDuringGame && isSelected) {
                paint.setColor(Color.rgb(255, 165, 0)); //orange
                return paint;
            }
        }
        paint = this.paint;
        return paint;
    }

    /**
     * Requires a non-null target piece. Green marks a matching real piece, orange an expected
     * piece left out, red a piece placed on an empty cell, and dark orange a different real piece;
     * matching empties fall back to the base paint.
     */
    public Paint getErrorPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        if (placedPiece != null && targetPiece.equals(placedPiece)) {
            if (targetPiece.getPieceType() != Piece.none) {
                paint.setColor(Color.rgb(154, 205, 50)); //green
            } else {
                paint = this.paint;
            }
        } //orange: target piece but no piece placed
        else if ((placedPiece == null || placedPiece.getPieceType() == Piece.none) && targetPiece.getPieceType() != Piece.none) {
            paint.setColor(Color.rgb(255, 165, 0));
        } //red: piece placed but no target piece there
        else if (placedPiece != null && placedPiece.getPieceType() != Piece.none && targetPiece.getPieceType() == Piece.none) {
            paint.setColor(Color.rgb(200, 0, 0));
        } //dark orange: other piece placed than the target piece
        else if (placedPiece != null && placedPiece.getPieceType() != Piece.none && targetPiece != placedPiece) {
            paint.setColor(Color.rgb(234, 169, 50));
        } else {
            paint = this.paint;
        }
        return paint;
    }

    @Override
    public String toString() {
        return this.position.toString();

    }
}
