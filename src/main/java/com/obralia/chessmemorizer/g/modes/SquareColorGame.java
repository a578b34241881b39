/*
 * Builds the one round of the square colour exercise, a shuffled selection of distinct squares.
 * Each square is wrapped in a SquareAttempt that carries only the square. fillRounds sizes the
 * selection from the level, while fillDefaultRounds always takes 16. Either method adds a round
 * only when the inherited list is null or empty, so a second call keeps the existing selection.
 */
package com.obralia.chessmemorizer.g.modes;

import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Square;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class SquareColorGame extends MiniGame implements Serializable {

    public SquareColorGame() {
        setGameType(Exercise.SquareColor);
    }

    /**
     * Eight squares at level 0 plus one per level, capped at 64: level 10 asks for 18 squares, and
     * every level from 56 upwards asks for 64.
     */
    public static int optionCountFor(int level) {
        return Math.min(8 + level, 64);
    }

    public void fillRounds(int level){

        setGameType(Exercise.SquareColor);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < 1){
            Round elementaryGame = new Round();
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<SquareAttempt>();
            //get random unique squares to ask for
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            long seed = System.nanoTime();
            // Seeding from nanoTime changes the order between calls, and a prefix of the shuffled
            // list cannot repeat a square.
            Collections.shuffle(squares, new Random(seed));
            int squareCount = optionCountFor(level);
            // subList throws IndexOutOfBoundsException if squareCount exceeds the number of Square
            // constants.
            for (Square square : squares.subList(0,squareCount)){
                //add square to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            this.elementaryGames.add(elementaryGame);
        }
    }


    public void fillDefaultRounds(){

        setGameType(Exercise.SquareColor);
        if (elementaryGames==null){
            elementaryGames = new LinkedList<>();
        }
        while (this.elementaryGames.size() < 1){
            Round elementaryGame = new Round();
            LinkedList<SquareAttempt> elementaryPieces = new LinkedList<SquareAttempt>();
            //get random unique squares to ask for
            List<Square> squares = new ArrayList<Square>(Arrays.asList(Square.values()));
            long seed = System.nanoTime();
            Collections.shuffle(squares, new Random(seed));
            // The default selection is always 16 squares.
            for (Square square : squares.subList(0,16)){
                //add square to the elementaryGame
                SquareAttempt squareAttempt = new SquareAttempt();
                squareAttempt.setSquare(square);
                elementaryPieces.add(squareAttempt);
            }
            elementaryGame.setElementaryPieces(elementaryPieces);
            this.elementaryGames.add(elementaryGame);
        }
    }


}
