/*
 * Builds rounds for the pieces-attacked exercise. Each round generates a position, copies it onto
 * every square, flags the squares in board.getTargets and stores that set on the round. fillRounds
 * takes the piece and round counts from the level, using the same formulas as the legal-moves
 * game. fillRoundsWithFlag uses five rounds of sixteen pieces with the caller's coordinate flag.
 * Each round's perspective is also written to the game itself, so after filling, the game's board
 * type is that of the last round added.
 */
package com.obralia.chessmemorizer.g.modes;

import android.content.Context;

import com.obralia.chessmemorizer.positions.PositionGenerator;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.helper.DebugLog;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Square;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Each round marks the squares returned by getTargets. The board is shown from the side opposite
 * the marked pieces.
 */
public class PiecesAttackedGame extends MiniGame implements Serializable {


    public PiecesAttackedGame() {
        setGameType(Exercise.PiecesAttacked);
    }


    /**
     * Level 20 gives 4 + (20 % 9) * 2 = 8 pieces. The count cycles from 4 to 20 every nine levels,
     * then stays at 20 above level 79.
     */
    public static int pieceCountFor(int level){
        int pieceCount = 4+ ((level % 9)*2);
        if (level > 79) {
            pieceCount = 20;
        }
        return pieceCount;
    }

    /**
     * Level 20 gives 2 + 20 / 9 = 4 rounds; above level 79 the count is 15.
     */
    public static int roundCountFor(int level) {
        int roundCount = 2+ level/9;
        if (level>79){
            roundCount = 15;
        }
        return roundCount;
    }


    public void fillRounds(Context context, int level){
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < roundCountFor(level)) {
            DebugLog.logMessage("PiecesAttackedGame initUI new game...");
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(false);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<>();
            //all squares of the board
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            int pieceCount = pieceCountFor(level);
            // getTargets is read from this same board, so the target flags set below refer to this
            // position's squares.
            Board board = PositionGenerator.getInstance(context).generatePosition(pieceCount, true, true);
            Set<Square> hittingSquares = board.getTargets();
            // Stays null when the target set is empty, and the round and the game then receive a
            // null board type.
            Perspective gameColorMode = null;
            for (Square square : squares){
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setPiece(board.getPieceAt(square));
                squareAttempt.setTarget(hittingSquares.contains(square));
                // The perspective follows the colour of the target piece, so a white target gives
                // OnlyBlack and a black one OnlyWhite. With several targets, the last one in
                // Square.values() order decides. Each target square must hold a piece, since
                // getPiece() is dereferenced.
                if (squareAttempt.isTarget()) {
                    if (squareAttempt.getPiece().isWhite()) {
                        gameColorMode = Perspective.OnlyBlack;
                    } else {
                        gameColorMode = Perspective.OnlyWhite;
                    }
                    DebugLog.logMessage("PiecesAttackedGame gameColorMode: " + gameColorMode.toString());
                }
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            elementaryGame.setBoardType(gameColorMode);
            elementaryGame.setTargets(hittingSquares);
            this.setGameType(Exercise.PiecesAttacked);
            this.setBoardType(gameColorMode);
            this.elementaryGames.add(elementaryGame);
        }
    }

    public void fillRoundsWithFlag(Context context, boolean showCoordinates){
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < 5) {
            DebugLog.logMessage("PiecesAttackedGame initUI new game...");
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(showCoordinates);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<>();
            //all squares of the board
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            // This mode always uses sixteen pieces.
            int pieceCount = 16;
            Board board = PositionGenerator.getInstance(context).generatePosition(pieceCount, true, true);
            Set<Square> hittingSquares = board.getTargets();
            Perspective gameColorMode = null;
            for (Square square : squares){
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setPiece(board.getPieceAt(square));
                squareAttempt.setTarget(hittingSquares.contains(square));
                if (squareAttempt.isTarget()) {
                    if (squareAttempt.getPiece().isWhite()) {
                        gameColorMode = Perspective.OnlyBlack;
                    } else {
                        gameColorMode = Perspective.OnlyWhite;
                    }
                    DebugLog.logMessage("PiecesAttackedGame gameColorMode: " + gameColorMode.toString());
                }
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            elementaryGame.setBoardType(gameColorMode);
            elementaryGame.setTargets(hittingSquares);
            this.setGameType(Exercise.PiecesAttacked);
            this.setBoardType(gameColorMode);
            this.elementaryGames.add(elementaryGame);
        }
    }
}
