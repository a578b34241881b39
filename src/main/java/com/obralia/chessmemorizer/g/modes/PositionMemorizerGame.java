/*
 * Builds the position memorizer exercise from generated positions copied onto every square of the
 * board. fillRounds makes a single round whose piece count and Perspective both come from the
 * level. fillRoundsWithMode makes five rounds with a piece count, coordinate flag and Perspective
 * chosen by the caller. Rounds are only added until the inherited list reaches its target size, so
 * a game already holding rounds is left as it is.
 */
package com.obralia.chessmemorizer.g.modes;

import android.content.Context;

import com.obralia.chessmemorizer.positions.PositionGenerator;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Square;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class PositionMemorizerGame extends MiniGame implements Serializable {


    public PositionMemorizerGame() {

        setGameType(Exercise.PositionMemorizer);
    }

    /**
     * Levels below 24 run in bands of eight, each cycling four counts with level % 4: 0 to 7 give
     * 2 to 5, 8 to 15 give 6 to 9, and 16 to 23 give 10 to 13, so level 13 gives 6 + 1 = 7. From
     * 24 the count restarts low, with 24 giving 2 and 30 giving 8, and it reaches 16 at level 38.
     */
    public static int pieceCountFor(int level) {
        int pieceCount = 16;
        if (level > 23) {
            pieceCount = Math.min(16, level - 22); //one piece more per level above 23, at most 16
        } else if (level<8) {
            pieceCount = 2 + (level % 4) ;
        } else if (level<16) {
            pieceCount = 6 + (level % 4) ;
        } else if (level<24) {
            pieceCount = 10 + (level % 4) ;
        }
        return pieceCount;
    }

    /**
     * Below 24 the perspective alternates every four levels, OnlyWhite then OnlyBlack, so level 13
     * is OnlyBlack. Together with pieceCountFor, each run of four counts is played once from each
     * side before the counts move up. From 24 on the board is BlackAndWhite.
     */
    public static Perspective colorModeFor(int level) {
        Perspective colorMode;
        if (level<4) {
            colorMode = Perspective.OnlyWhite;
        } else if (level<8) {
            colorMode = Perspective.OnlyBlack;
        }  else if (level<12) {
            colorMode = Perspective.OnlyWhite;
        } else if (level<16) {
            colorMode = Perspective.OnlyBlack;
        } else if (level<20) {
            colorMode = Perspective.OnlyWhite;
        } else if (level<24) {
            colorMode = Perspective.OnlyBlack;
        } else {
            colorMode = Perspective.BlackAndWhite;
        }
        return colorMode;
    }

    public void fillRounds(Context context, int level){
        setGameType(Exercise.PositionMemorizer);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        // Level mode always holds a single round.
        while (this.elementaryGames.size() < 1) {
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(false);
            elementaryGame.setBoardType(colorModeFor(level));

            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<SquareAttempt>();
            //all squares of the board
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            int pieceCount = pieceCountFor(level);
            // A new position is generated, and every square is then recorded with whatever
            // getPieceAt returns for it.
            Board board = PositionGenerator.getInstance(context).generatePosition(pieceCount, false, false);
            for (Square square : squares){
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setPiece(board.getPieceAt(square));
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            this.elementaryGames.add(elementaryGame);
        }
    }

    public void fillRoundsWithMode(Context context, int pieceCount, boolean showCoordinates, Perspective colorMode){
        setGameType(Exercise.PositionMemorizer);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        // Five rounds, each with its own generated position but the same piece count and
        // perspective.
        while (this.elementaryGames.size() < 5) {
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(showCoordinates);
            elementaryGame.setBoardType(colorMode);

            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<SquareAttempt>();
            //all squares of the board
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            Board board = PositionGenerator.getInstance(context).generatePosition(pieceCount, false, false);
            for (Square square : squares){
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setPiece(board.getPieceAt(square));
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            this.elementaryGames.add(elementaryGame);
        }
    }

}
