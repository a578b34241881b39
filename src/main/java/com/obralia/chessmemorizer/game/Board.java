/*
 * Holds the game-layer squares of one position, plus an optional set of target squares and a map
 * from each model square to its legal destination squares; both are supplied from outside through
 * setters. Occupied squares are those whose target piece is not Piece.none, and getLeadingSide,
 * toString and pickRandomSquare all work over that subset. build turns a list of SquareAttempt
 * records into a fresh Board and paints hinted squares pink. pickRandomSquare depends on
 * setLegalMoves having been called first; without a map every lookup fails and it returns null.
 */
package com.obralia.chessmemorizer.game;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Side;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class Board {
    /**
     * Game-layer squares in insertion order; lookups scan the list linearly, and every element
     * must carry a non-null target piece or the occupied-square filter throws.
     */
    private ArrayList<Square> squares;
    private Set<com.obralia.chessmemorizer.model.Square> targets;
    private HashMap<com.obralia.chessmemorizer.model.Square, List<com.obralia.chessmemorizer.model.Square>> legalMoves;

    public Board() {
        squares = new ArrayList<>();
    }

    /**
     * Sums the point values of each occupied square's piece per colour; a tie, including an empty
     * board, yields BlackAndWhite, while white 5 against black 3 gives White.
     */
    public Side getLeadingSide() {
        int white = 0;
        int black = 0;

        for (Square square : getOccupiedSquares()) {
            if (square.getTargetPiece().getPieceType().isWhite()) {
                white += square.getTargetPiece().getPieceType().pointValue();
            } else {
                black += square.getTargetPiece().getPieceType().pointValue();
            }
        }

        Side side = Side.BlackAndWhite;
        if (white > black) {
            side = Side.White;
        } else if (black > white) {
            side = Side.Black;
        }
        return side;
    }

    public Board(ArrayList<Square> squares) {
        this.squares = squares;
    }

    /**
     * Uses nothing from this instance: each attempt becomes a new Square with a freshly loaded
     * PieceImage, in list order, on a new Board whose legal moves and targets stay null.
     */
    public Board build(Context context, LinkedList<SquareAttempt> pieces) {
        Board b = new Board();
        for (SquareAttempt attempt : pieces) {
            PieceImage p = new PieceImage(context, attempt.getPiece());
            Square s = new Square(attempt.getSquare(), p);
            // A hinted square gets a replacement fill paint, overriding the light or dark colour
            // the Square constructor set.
            if (attempt.isHinted()) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.rgb(255, 64, 129)); //pink: hint
                s.setPaint(paint);
            }

            b.squares.add(s);
        }
        return b;
    }

    @Override
    public String toString() {
        String result = "";
        for (Square s : squares) {
            if (s.getTargetPiece().getPieceType() != Piece.none) {
                result += s.toString() + " " + s.getTargetPiece().getPieceType().toString() + "\n";
            }
        }
        return result;
    }

    public HashMap<com.obralia.chessmemorizer.model.Square, List<com.obralia.chessmemorizer.model.Square>> getLegalMoves() {
        return legalMoves;
    }

    public void setLegalMoves(HashMap<com.obralia.chessmemorizer.model.Square, List<com.obralia.chessmemorizer.model.Square>> legalMoves) {
        this.legalMoves = legalMoves;
    }

    /**
     * Compares positions by reference and returns the piece type of the first match, or null when
     * no square has that position.
     */
    public Piece getPieceAt(com.obralia.chessmemorizer.model.Square position) {
        for (Square s : squares) {
            if (s.getPosition() == position) {
                return s.getTargetPiece().getPieceType();
            }
        }
        return null;
    }

    /**
     * Picks uniformly among occupied squares that have at least one legal move, preferring pieces
     * other than pawns and kings.
     */
    public Square pickRandomSquare() {
        ArrayList<Square> moveable = new ArrayList<>();
        for (Square square : this.getOccupiedSquares()) {
            PieceImage target = square.getTargetPiece();
            boolean notPawnOrKing = target.getPieceType() != Piece.pawnBlack && target.getPieceType() != Piece.pawnWhite && target.getPieceType() != Piece.kingBlack && target.getPieceType() != Piece.kingWhite;
            if (notPawnOrKing) {
                try {
                    // A missing map, or a square with no entry in it, throws NullPointerException
                    // here; the exception is swallowed, so the square simply counts as immovable.
                    List<com.obralia.chessmemorizer.model.Square> list = this.getLegalMoves().get(square.getPosition());
                    if (list.size() > 0) {
                        moveable.add(square);
                    }
                } catch (NullPointerException ignored) {}
            }
        }
        // Fallback for when only pawns or kings can move: every occupied square with a non-empty
        // move list qualifies.
        if (moveable.size() == 0) {
            for (Square square : this.getOccupiedSquares()) {
                try {
                    List<com.obralia.chessmemorizer.model.Square> list = this.getLegalMoves().get(square.getPosition());
                    if (list.size() > 0) {
                        moveable.add(square);
                    }
                } catch (NullPointerException ignored) {}
            }
        }

        // With an empty candidate list nextInt(0) throws IllegalArgumentException, which is
        // caught, so the method returns null.
        Random generator = new Random(System.nanoTime());
        Square result = null;
        try {
            result = moveable.get(generator.nextInt(moveable.size()));
        } catch (IllegalArgumentException ignored) {}
        return result;
    }

    public ArrayList<Square> getOccupiedSquares() {
        ArrayList<Square> result = new ArrayList<>();
        for (Square s : squares) {
            if (s.getTargetPiece().getPieceType() != Piece.none) {
                result.add(s);
            }
        }
        return result;
    }

    /**
     * Converts column and row to a model square, then returns the first square holding that same
     * reference, or null if the board lacks it.
     */
    public Square getSquare(int column, int row) {
        com.obralia.chessmemorizer.model.Square location = com.obralia.chessmemorizer.model.Square.fromCoordinates(column, row);
        Iterator<Square> iterator = squares.iterator();
        while (iterator.hasNext()) {
            Square s = iterator.next();
            if (location == s.getPosition()) {
                return s;
            }
        }
        return null;
    }

    public Set<com.obralia.chessmemorizer.model.Square> getTargets() {
        return targets;
    }

    public void setTargets(Set<com.obralia.chessmemorizer.model.Square> targets) {
        this.targets = targets;
    }
}
