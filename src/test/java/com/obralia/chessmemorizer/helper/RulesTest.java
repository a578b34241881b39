/*
 * Checks the rule helpers under Robolectric: the point-to-level conversion, Square's colour and
 * index mappings, how many rounds and pieces each game fills per level, and how attempts are
 * scored. Rounds are built by hand and put into MiniGame's private elementaryGames field by
 * reflection. The end-of-game fill-up is run through an anonymous MiniGameFragment that sets its
 * session and type before calling recordResults.
 */
package com.obralia.chessmemorizer.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Point;

import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.fragments.MiniGameFragment;
import com.obralia.chessmemorizer.g.modes.BoardMemorizerGame;
import com.obralia.chessmemorizer.g.modes.CompareMaterialGame;
import com.obralia.chessmemorizer.g.modes.PieceLegalMovesGame;
import com.obralia.chessmemorizer.g.modes.PiecesAttackedGame;
import com.obralia.chessmemorizer.g.modes.PositionMemorizerGame;
import com.obralia.chessmemorizer.g.modes.SquareColorGame;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.PieceImage;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.Score;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.views.Chessboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestSupport {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void levelAndProgressFollowFiftyPointsAndTwentyFiveForBoardMemorizer() {
        // A level is 50 points: 49 gives 0 and 50 gives 1.
        assertEquals(0, ProgressUtils.getLevelFromPoints(49));
        assertEquals(1, ProgressUtils.getLevelFromPoints(50));
        assertEquals(2, ProgressUtils.getLevelFromPoints(130));
        // 130 points is level 2 with 30 points over, and 30 / 50 = 0.6.
        assertEquals(0.6f, ProgressUtils.getLevelProgress(130), 1e-6);
        // BoardMemorizer uses 25 points per level, so 74 gives 2 and 75 gives 3; SquareColor still
        // uses 50, so 99 gives 1.
        assertEquals(2, ProgressUtils.getLevelForType(Exercise.BoardMemorizer, 74));
        assertEquals(3, ProgressUtils.getLevelForType(Exercise.BoardMemorizer, 75));
        assertEquals(1, ProgressUtils.getLevelForType(Exercise.SquareColor, 99));
    }

    @Test
    public void squareColoursAndIndexesMatchTheBoard() {
        int light = 0;
        for (Square square : Square.values()) {
            String name = square.name();
            int file = name.charAt(0) - 'a', rank = name.charAt(1) - '1';
            // a real board: a1 is dark, so a square is light when file + rank is odd
            assertEquals(name, (file + rank) % 2 == 1, square.isLight());
            if (square.isLight()) light++;
            // fromIndex takes the enum ordinal, so the constants' order is the board index.
            assertEquals(square, Square.fromIndex(square.ordinal()));
            Point p = square.toPoint();
            // toPoint and fromCoordinates must be exact inverses for every square.
            assertEquals(square, Square.fromCoordinates(p.x, p.y));
            // chesspresso counts a1 = 0, b1 = 1 ... h8 = 63
            assertEquals(square, Square.fromPacked(rank * 8 + file));
        }
        assertEquals(32, light);
        // e2 is rank 1 * 8 + file 4 = 12.
        assertEquals(Square.e2, Square.fromPacked(12));
        assertEquals(Square.e4, Square.fromCoordinates(3, 4));
        // Indexes and coordinates off the board give null instead of throwing.
        assertNull(Square.fromIndex(-1));
        assertNull(Square.fromIndex(64));
        assertNull(Square.fromCoordinates(0, 8));
    }

    @Test
    public void squareColourAndBoardMemorizerRoundsGrowWithLevel() {
        // Pairs of level and expected square count: level 0 gives 8 squares and level 60 gives all
        // 64, each in a single round.
        int[][] squareColor = {{0, 8}, {60, 64}};
        for (int[] c : squareColor) {
            SquareColorGame game = new SquareColorGame();
            game.fillRounds(c[0]);
            assertEquals(1, game.getElementaryGames().size());
            // distinctSquares also fails if any square repeats.
            assertEquals(c[1], distinctSquares(game.getElementaryGames().get(0)));
        }
        // level, squares, board side: cycles through 9 levels up to 26, then level - 10 up to 64
        Object[][] boardMemorizer = {{0, 8, Perspective.OnlyWhite}, {13, 12, Perspective.OnlyBlack},
                {26, 16, Perspective.BlackAndWhite}, {27, 17, Perspective.BlackAndWhite}, {90, 64, Perspective.BlackAndWhite}};
        for (Object[] c : boardMemorizer) {
            BoardMemorizerGame game = new BoardMemorizerGame();
            game.fillRounds((Integer) c[0]);
            Round round = game.getElementaryGames().get(0);
            assertEquals(1, game.getElementaryGames().size());
            assertEquals(c[1], distinctSquares(round));
            assertEquals(c[2], round.getBoardType());
            // Every attempt must have a side set.
            for (SquareAttempt attempt : round.getElementaryPieces()) assertNotNull(attempt.getSide());
        }
    }

    @Test
    public void positionRoundsPastTheLevelCapsAndTheAttackedSidesBoard() {
        // past level 23 PositionMemorizer restarts at 2 pieces, one more a level, on both sides
        PositionMemorizerGame memorizer = new PositionMemorizerGame();
        memorizer.fillRounds(context, 25);
        // Level 24 starts again at 2 pieces, so level 25 gives 3.
        assertEquals(3, pieces(memorizer.getElementaryGames().get(0)));
        assertEquals(Perspective.BlackAndWhite, memorizer.getElementaryGames().get(0).getBoardType());
        // above level 71 CompareMaterial plays 15 positions of 16 pieces, above 79 legal moves 15 of 20
        CompareMaterialGame material = new CompareMaterialGame();
        material.fillRounds(context, 72);
        PieceLegalMovesGame legal = new PieceLegalMovesGame();
        legal.fillRounds(context, 80);
        for (MiniGame game : new MiniGame[]{material, legal}) {
            assertEquals(15, game.getElementaryGames().size());
            // The legal-moves game holds 20 pieces per round and the material game holds 16.
            for (Round round : game.getElementaryGames()) assertEquals(game == legal ? 20 : 16, pieces(round));
        }
        // PiecesAttacked at level 4: 2 rounds of 12 pieces, in Training 5 of 16; the board turned
        // to the attacking side
        PiecesAttackedGame attacked = new PiecesAttackedGame();
        attacked.fillRounds(context, 4);
        assertEquals(2, attacked.getElementaryGames().size());
        PiecesAttackedGame training = new PiecesAttackedGame();
        // A false flag fills the Training set of rounds, not the Level set.
        training.fillRoundsWithFlag(context, false);
        List<Round> rounds = new ArrayList<>(attacked.getElementaryGames());
        rounds.addAll(training.getElementaryGames());
        for (Round round : rounds) {
            // Rounds from the level-4 game hold 12 pieces and Training rounds hold 16.
            assertEquals(attacked.getElementaryGames().contains(round) ? 12 : 16, pieces(round));
            assertTrue(round.getTargets().size() > 0);
            for (SquareAttempt a : round.getElementaryPieces()) {
                // The isTarget flag on each attempt must agree with the round's target set.
                assertEquals(round.getTargets().contains(a.getSquare()), a.isTarget());
                if (a.isTarget()) {
                    // A white target means black attacks, so the board shows black's side, and the
                    // reverse for a black target.
                    assertEquals(a.getPiece().isWhite() ? Perspective.OnlyBlack : Perspective.OnlyWhite, round.getBoardType());
                }
            }
        }
    }

    @Test
    public void attemptIsScoredPerPieceSummedAndCappedAndFilledUpWithMisses() {
        // The game-package Square is fully qualified because the model Square is imported under
        // the same simple name.
        ArrayList<com.obralia.chessmemorizer.game.Square> grid = new ArrayList<>();
        Square[] at = {Square.a1, Square.e4, Square.c6};
        Piece[] pieces = {Piece.rookWhite, Piece.knightBlack, Piece.pawnBlack};
        for (int i = 0; i < 3; i++) grid.add(new com.obralia.chessmemorizer.game.Square(at[i], new PieceImage(context, pieces[i])));
        Chessboard board = new Chessboard(context);
        board.loadPosition(Exercise.PositionMemorizer, new Board(grid));
        board.placePiece(Square.a1, Piece.rookWhite);    // right
        board.placePiece(Square.e4, Piece.queenBlack);   // wrong piece
        board.placePiece(Square.h8, Piece.pawnWhite);    // piece where there is none
        // c6 left empty: missing; the 60 other empty squares do not count
        LinkedList<SquareAttempt> attempts = new LinkedList<>();
        for (Square square : Square.values()) {
            SquareAttempt attempt = new SquareAttempt();
            attempt.setSquare(square);
            attempts.add(attempt);
        }
        // One square is right (a1) and three are wrong (e4 with the wrong piece, h8 with an extra
        // piece, c6 missing); the time passes through unchanged.
        TimeStats first = board.buildAttempt(attempts, 40000);
        assertEquals(1, first.getCorrect());
        assertEquals(3, first.getWrong());
        assertEquals(40000, first.getTime());

        TimeStats second = new TimeStats(30000, true);
        // The second round adds 5000 ms to its 30000 ms, which is 35000 in all.
        second.add(new TimeStats(5000, 1, 1));
        MiniGame game = new MiniGame();
        game.setGameType(Exercise.PositionMemorizer);
        setRounds(game, Arrays.asList(round(first, null), round(second, null), round(null, null)));
        // The totals add up per round: correct 1 + 2 = 3 and wrong 3 + 1 = 4, so the second round
        // contributes 2 correct and 1 wrong, and the round with null stats adds nothing.
        Score score = game.summarize();
        assertEquals(3, score.getCorrect());
        assertEquals(4, score.getWrong());
        assertEquals(60000, score.getTime());   // 75000 capped at the one-minute limit

        // at the end of a Level game the unanswered expected items count as wrong
        MiniGame attacked = new MiniGame();
        attacked.setGameType(Exercise.PiecesAttacked);
        // Expected items left unanswered become wrong: the first round has 3 targets and 1
        // correct, so 2 are added; the unanswered second round adds its 2 targets; the third
        // already has 2 right and 2 wrong against 1 target, so nothing is added.
        setRounds(attacked, Arrays.asList(round(new TimeStats(1000, 1, 0), new HashSet<>(Arrays.asList(Square.a1, Square.b2, Square.c3))),
                round(null, new HashSet<>(Arrays.asList(Square.d4, Square.e5))),
                round(new TimeStats(2000, 2, 2), new HashSet<>(Arrays.asList(Square.f6)))));
        recordResults(attacked, Exercise.PiecesAttacked);
        Score filled = attacked.summarize();
        assertEquals(3, filled.getCorrect());
        assertEquals(2 + 2 + 2, filled.getWrong());
        // The round that was never answered is charged the full minute.
        assertEquals(60000, attacked.getElementaryGames().get(1).getStats().getTime());
    }

    private static int distinctSquares(Round round) {
        HashSet<Square> squares = new HashSet<>();
        for (SquareAttempt attempt : round.getElementaryPieces()) squares.add(attempt.getSquare());
        // Fails if a square appears twice, so the count returned is also the attempt count.
        assertEquals(round.getElementaryPieces().size(), squares.size());
        return squares.size();
    }

    private static int pieces(Round round) {
        // Requires a full 64-square round before counting the occupied squares.
        assertEquals(64, distinctSquares(round));
        int n = 0;
        for (SquareAttempt attempt : round.getElementaryPieces()) if (attempt.getPiece() != Piece.none) n++;
        return n;
    }

    private static Round round(TimeStats stats, java.util.Set<Square> targets) {
        Round round = new Round();
        round.setStats(stats);
        round.setTargets(targets);
        return round;
    }

    private static void setRounds(MiniGame game, List<Round> rounds) {
        try {
            // Renaming the private field makes this throw, which is rethrown as an AssertionError.
            java.lang.reflect.Field field = MiniGame.class.getDeclaredField("elementaryGames");
            field.setAccessible(true);
            field.set(game, new ArrayList<>(rounds));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void recordResults(final MiniGame session, final Exercise type) {
        // The instance initializer sets the session and exercise type before recordResults runs,
        // so the fill-up uses these rounds.
        new MiniGameFragment() {{ gameSession = session; miniGameType = type; }}.recordResults();
    }
}
