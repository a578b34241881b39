/*
 * Builds rounds for the legal-moves exercise. Each round is a generated position copied onto every
 * square, with one randomly picked square hinted and its legal-move list stored as the round's
 * squares. In fillRounds the level drives the piece and round counts, and each round and the game
 * get a random Perspective. fillRoundsWithMode uses five rounds, ten pieces and the caller's
 * perspective for both. The picked target is the imported game.Square, while board squares are the
 * fully qualified model.Square, linked through getPosition.
 */
package com.obralia.chessmemorizer.g.modes;

import android.content.Context;

import com.obralia.chessmemorizer.positions.PositionGenerator;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.Square;
import com.obralia.chessmemorizer.model.Exercise;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PieceLegalMovesGame extends MiniGame implements Serializable {


    public PieceLegalMovesGame() {
        setGameType(Exercise.PieceLegalMoves);
    }

    /**
     * Cycles every nine levels through 4 to 20 pieces in steps of two, so level 20 gives 4 + (20 %
     * 9) * 2 = 8; any level above 79 gives 20.
     */
    public static int pieceCountFor(int level) {
        int pieceCount = 4+ ((level % 9)*2);
        if (level > 79) {
            pieceCount = 20;
        }
        return pieceCount;
    }
    /**
     * One more round every nine levels, starting at 2 for levels 0 to 8. Level 79 gives 2 + 8 =
     * 10, while every level above 79 jumps to 15.
     */
    public static int roundCountFor(int level) {
        int roundCount = 2+ level/9;
        if (level>79){
            roundCount = 15;
        }
        return roundCount;
    }


    public void fillRounds(Context context, int level) {
        if (elementaryGames == null) {
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < roundCountFor(level)) {
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(false);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<>();
            //all squares of the board
            List<com.obralia.chessmemorizer.model.Square> squares = new ArrayList<com.obralia.chessmemorizer.model.Square>(Arrays.asList(com.obralia.chessmemorizer.model.Square.values()));
            int pieceCount = pieceCountFor(level);
            Square targetSquare = null;
            Board board = null;
            //generate positions until one has a piece to pick
            while (targetSquare == null) {
                board = PositionGenerator.getInstance(context).generatePosition(pieceCount, true, false);
                targetSquare = board.pickRandomSquare();
            }
            elementaryGame.setTargetSquare(targetSquare);
            for (com.obralia.chessmemorizer.model.Square square : squares) {
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setPiece(board.getPieceAt(square));
                // Compares the model.Square constant with the target's position by identity. Only
                // the matching square gets the legal-move list and the hint flag.
                if (square == targetSquare.getPosition()) {
                    //add targets
                    elementaryGame.setSquares(board.getLegalMoves().get(square));
                }
                squareAttempt.setHinted(square == targetSquare.getPosition());
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            // The round's perspective and the game's perspective come from two separate random
            // calls, so they can differ. After filling, the game keeps the last one drawn.
            elementaryGame.setBoardType(com.obralia.chessmemorizer.model.Perspective.random());
            this.setGameType(Exercise.PieceLegalMoves);
            this.setBoardType(com.obralia.chessmemorizer.model.Perspective.random());
            this.elementaryGames.add(elementaryGame);
        }
    }

    public void fillRoundsWithMode(Context context, boolean showCoordinates, com.obralia.chessmemorizer.model.Perspective boardType){
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < 5) {
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(showCoordinates);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<>();
            //all squares of the board
            List<com.obralia.chessmemorizer.model.Square> squares = new ArrayList<com.obralia.chessmemorizer.model.Square>(Arrays.asList(com.obralia.chessmemorizer.model.Square.values()));
            // This mode always uses ten pieces, whatever the caller passes.
            int pieceCount = 10;
            Square targetSquare = null;
            Board board = null;
            //generate positions until one has a piece to pick
            while (targetSquare == null) {
                board = PositionGenerator.getInstance(context).generatePosition(pieceCount, true, false);
                targetSquare = board.pickRandomSquare();
            }
            elementaryGame.setTargetSquare(targetSquare);
            for (com.obralia.chessmemorizer.model.Square square : squares) {
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setPiece(board.getPieceAt(square));
                if (square == targetSquare.getPosition()) {
                    //add targets
                    elementaryGame.setSquares(board.getLegalMoves().get(square));
                }
                squareAttempt.setHinted(square == targetSquare.getPosition());
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            elementaryGame.setBoardType(boardType);
            this.setGameType(Exercise.PieceLegalMoves);
            this.setBoardType(boardType);
            this.elementaryGames.add(elementaryGame);
        }
    }

}
