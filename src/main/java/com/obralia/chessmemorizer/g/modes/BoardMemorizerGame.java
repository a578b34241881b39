/*
 * Builds the single round of the board memorizer exercise. The round is a set of distinct squares,
 * picked by shuffling every Square constant, and each SquareAttempt gets only a square and a
 * random Side. fillRounds takes the square count and the Perspective from the static level
 * functions. fillRoundsWithMode ignores level, using a fixed 16 squares with the caller's
 * perspective and coordinate flag. Both add to the inherited elementaryGames list only until it
 * holds one round, so calling either again on a filled game leaves it unchanged.
 */
package com.obralia.chessmemorizer.g.modes;

import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.helper.EnumUtils;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.model.Square;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class BoardMemorizerGame extends MiniGame implements Serializable {


    public BoardMemorizerGame() {
        setGameType(Exercise.BoardMemorizer);
    }

    /**
     * Levels 0 to 26 cycle through 8 to 16 squares, so level 13 gives 13 % 9 + 8 = 12. Above 26
     * the count grows by one per level, from 17 at level 27, and stops at 64 from level 74 on.
     */
    public static int pieceCountFor(int level) {
        int pieceCount = level % 9 + (8);
        if (level > 26) {
            pieceCount = Math.min(64, level - (10));
        }
        return pieceCount;
    }

    /**
     * Levels 0 to 26 fall into three bands of nine: 0 to 8 OnlyWhite, 9 to 17 OnlyBlack and 18 to
     * 26 BlackAndWhite, so level 12 is OnlyBlack. For those levels the % 27 leaves the level
     * unchanged, and every level above 26 uses BlackAndWhite.
     */
    public static Perspective colorModeFor(int level) {
        Perspective colorMode;

        if (level > 26) {
            colorMode = Perspective.BlackAndWhite;
        } else {
            int challenge = level % 27;
            if (challenge < 9) {
                colorMode = Perspective.OnlyWhite;
            } else if (challenge < 18) {
                colorMode = Perspective.OnlyBlack;
            } else {
                colorMode = Perspective.BlackAndWhite;
            }
        }
        return colorMode;
    }

    /**
     * An instance method rather than static; fillRounds calls it on every loop check, and it keeps
     * this game at one round.
     */
    public int roundCountFor(int level) {
        return 1;
    }


    public void fillRounds(int level){
        setGameType(Exercise.BoardMemorizer);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        // Tops the list up to the round count, so rounds already present are kept and none are
        // added past the count.
        while (this.elementaryGames.size() < roundCountFor(level)){
            Round elementaryGame = new Round();
            elementaryGame.setBoardType(colorModeFor(level));
            elementaryGame.setShowCoordinates(false);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<SquareAttempt>();
            //get random unique squares for the pieces to be placed
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            long seed = System.nanoTime();
            // A fresh nanoTime seed gives a different order on each call, and taking a prefix of
            // the shuffled list yields squares that never repeat.
            Collections.shuffle(squares, new Random(seed));
            int pieceCount = pieceCountFor(level);
            // subList needs pieceCount to be no larger than the number of Square constants,
            // otherwise it throws IndexOutOfBoundsException.
            for (Square square : squares.subList(0,pieceCount)){
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setSide(EnumUtils.getRandomEnumValue(Side.class));
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            this.elementaryGames.add(elementaryGame);
        }
    }




    public void fillRoundsWithMode(Perspective colorMode, boolean showCoordinates){
        setGameType(Exercise.BoardMemorizer);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < 1){
            Round elementaryGame = new Round();
            // A null colorMode leaves the board type as the new Round has it instead of
            // overwriting it.
            if (colorMode!=null){
                elementaryGame.setBoardType(colorMode);
            }

            elementaryGame.setShowCoordinates(showCoordinates);
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<SquareAttempt>();
            //get random unique squares for the pieces to be placed
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            long seed = System.nanoTime();
            Collections.shuffle(squares, new Random(seed));
            // The count is fixed at 16 squares, whatever level the player is on.
            for (Square square : squares.subList(0,16)){
                //add piece to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                squareAttempt.setSide(EnumUtils.getRandomEnumValue(Side.class));
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            this.elementaryGames.add(elementaryGame);
        }
    }
}
