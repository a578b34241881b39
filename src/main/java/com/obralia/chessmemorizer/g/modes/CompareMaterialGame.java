/*
 * Fills the compare-material exercise with several rounds, each a full-board snapshot of a
 * position from PositionGenerator, copied square by square into SquareAttempts with whatever
 * getPieceAt returns. In fillRounds the level decides the piece count and, through optionCountFor,
 * the number of rounds. fillRoundsWithFlag uses five rounds and a piece count from the caller.
 * Both only add rounds until the inherited list reaches the target size, and neither sets a board
 * type on the rounds.
 */
package com.obralia.chessmemorizer.g.modes;

import android.content.Context;

import com.obralia.chessmemorizer.positions.PositionGenerator;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Square;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CompareMaterialGame extends MiniGame implements Serializable {


    public CompareMaterialGame() {
        setGameType(Exercise.CompareMaterial);
    }



    /**
     * Cycles every seven levels through 4, 6 and so on up to 16 pieces, so level 10 gives 4 + 3 *
     * 2 = 10; above level 71 it stays at 16.
     */
    public static int pieceCountFor(int level){
        int pieceCount = 4 + ((level % 7)*2);
        if (level > 71) {
            pieceCount = 16;
        }
        return pieceCount;
    }

    /**
     * Rises by one every seven levels, and the first three levels of each group of seven get one
     * extra: level 9 (9 % 7 = 2) gives 4 + 1 = 5, while level 12 gives 3 + 1 = 4. Above level 71
     * it is fixed at 15.
     */
    public static int optionCountFor(int level){
        int optionCount = 3 + level/7;
        if (level > 71) {
            optionCount = 15;
        } else if ((level%7)<3){
            optionCount = 4 + level/7;
        }
        return optionCount;
    }

    public void fillRounds(Context context, int level){
        setGameType(Exercise.CompareMaterial);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        // The option count doubles as the number of rounds, one generated position per option.
        while (this.elementaryGames.size() < optionCountFor(level)) {
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(false);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<>();
            //all squares of the board
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            int pieceCount = pieceCountFor(level);
            // A new position is generated for each round, so the rounds can be compared with one
            // another.
            Board board = PositionGenerator.getInstance(context).generatePosition(pieceCount, false, false);
            for (Square square : squares) {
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

    public void fillRoundsWithFlag(Context context,boolean showCoordinates, int pieceCount){
        setGameType(Exercise.CompareMaterial);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < 5) {
            Round elementaryGame = new Round();
            elementaryGame.setShowCoordinates(showCoordinates);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<>();
            //all squares of the board
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            Board board = PositionGenerator.getInstance(context).generatePosition(pieceCount, false, false);
            for (Square square : squares) {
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
