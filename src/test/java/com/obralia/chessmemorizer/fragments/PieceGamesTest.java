/*
 * Each test plays a demo with a known position and checks the fill colours the board paints for
 * right, wrong and missed answers, sampled from a drawn bitmap. It then plays a level round,
 * reading that round's own data from the activity to give mostly right answers with planned
 * mistakes, and checks the counts on the result screen. Taps and colour samples share centre(),
 * which turns a Square into board fields for the current viewing side, and fieldSize(), which
 * draws the board and reads its private field size. Bought exercises are unlocked by setting the
 * activity's private flag by reflection.
 */
package com.obralia.chessmemorizer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.activities.MainActivity;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.views.Chessboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The four position games as the app joins them: the demo through onPlayClicked, then a Level
 * round from the level list (the exercise owned), played on the real views up to the result screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PieceGamesTest extends AppTestSupport {
    /**
     * Colours without alpha, since colorOf masks it off. In the demos GREEN marks a right square,
     * RED an extra or missed pick, ORANGE a missed piece (d1) and DARK_ORANGE a square given the
     * wrong piece (e7, queen for rook).
     */
    private static final int GREEN = 0x9ACD32, RED = 0xC80000, ORANGE = 0xFFA500, DARK_ORANGE = 0xEAA932;

    @Test
    public void positionMemorizerScoresTheRebuiltPositionSquareBySquare() throws Exception {
        MainActivity main = startSignedIn();
        main.onPlayClicked(Exercise.PositionMemorizer, GameMode.Demo);
        idle();
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        click(main, R.id.btnNext); // seen: now rebuild Kc1 Qd1 / ke8 re7
        assertEquals(main.getString(R.string.rebuild_position_click), text(main, R.id.tvHintGame));
        click(main, R.id.btnWhite);
        place(main, board, Square.c1, R.id.ibKing);
        click(main, R.id.btnBlack);
        place(main, board, Square.e8, R.id.ibKing);
        place(main, board, Square.e7, R.id.ibQueen);
        // A pawn on a1, where the position has no piece.
        place(main, board, Square.a1, R.id.ibPawn);
        click(main, R.id.btnNext);
        // The board is redrawn after the check so the samples show its marking.
        Bitmap shot = draw(board);
        assertEquals(GREEN, colorOf(board, shot, Square.c1));
        assertEquals(GREEN, colorOf(board, shot, Square.e8));
        assertEquals(DARK_ORANGE, colorOf(board, shot, Square.e7));
        assertEquals(ORANGE, colorOf(board, shot, Square.d1));
        assertEquals(RED, colorOf(board, shot, Square.a1));
        click(main, R.id.btnNext);
        assertDemoFinished(main);

        startLevel(main, Exercise.PositionMemorizer, null);
        board = (Chessboard) main.findViewById(R.id.chessboard);
        click(main, R.id.btnNext);
        // The clock the rebuild stopped stays stopped after Home and back.
        controller.pause().stop().restart().resume();
        // More than a minute later the round is still in the game fragment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(main.currentFragment() instanceof MiniGameFragment);
        // The pieces of the round's position, in the round's own order.
        List<SquareAttempt> pieces = occupied(main.getPositionMemorizerGame().getElementaryGames().get(0));
        // the first piece right, the next one on an empty square: one correct, one missing, one extra
        placeAs(main, board, pieces.get(0).getSquare(), pieces.get(0).getPiece());
        placeAs(main, board, emptySquare(main.getPositionMemorizerGame().getElementaryGames().get(0)), pieces.get(1).getPiece());
        click(main, R.id.btnNext);
        click(main, R.id.btnNext);
        assertResult(main, 1, 2);
    }

    @Test
    public void compareMaterialScoresTheChosenSideAgainstTheMaterial() throws Exception {
        MainActivity main = startSignedIn();
        main.onPlayClicked(Exercise.CompareMaterial, GameMode.Demo);
        idle();
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        click(main, R.id.btnWhite); // Q (9) against R and two pawns (7)
        // Once a side is chosen, Next appears and Black can no longer be pressed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnNext).getVisibility());
        assertFalse(main.findViewById(R.id.btnBlack).isEnabled());
        Bitmap shot = draw(board);
        assertEquals(GREEN, colorOf(board, shot, Square.d1));
        // e7, a piece on the losing side, is not marked green.
        assertTrue(colorOf(board, shot, Square.e7) != GREEN);
        click(main, R.id.btnNext);
        assertDemoFinished(main);

        startLevel(main, Exercise.CompareMaterial, "compareMaterialPurchased");
        List<Round> rounds = main.getCompareMaterialGame().getElementaryGames();
        int[] buttons = {R.id.btnWhite, R.id.btnBlack, R.id.btnBlackAndWhite};
        for (int i = 0; i < rounds.size(); i++) {
            int material = 0;
            for (SquareAttempt a : occupied(rounds.get(i))) {
                // White pieces add and black ones subtract. For Q against R and two pawns that is
                // 9 - 5 - 1 - 1 = 2, so White has more.
                material += (a.getPiece().isWhite() ? 1 : -1) * value(a.getPiece());
            }
            // The index into buttons: 0 for White ahead, 1 for Black ahead, 2 for equal material.
            int right = material > 0 ? 0 : material < 0 ? 1 : 2;
            // (right + 1) % 3 is always a different button; for example, equal material (2) is
            // answered with White (0).
            click(main, buttons[i == 1 ? (right + 1) % 3 : right]); // the second round answered wrong
            click(main, R.id.btnNext);
        }
        assertResult(main, rounds.size() - 1, 1);
    }

    @Test
    public void pieceLegalMovesScoresTheCountOfTheMarkedPiece() throws Exception {
        MainActivity main = startSignedIn();
        main.onPlayClicked(Exercise.PieceLegalMoves, GameMode.Demo);
        idle();
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        ((SeekBar) main.findViewById(R.id.seekbarFields)).setProgress(9); // bishop g6: h5 h7 f7 e8 f5 e4 d3 c2 b1
        assertEquals("9 squares", text(main, R.id.tvNumberOfSquares));
        click(main, R.id.btnNext);
        Bitmap shot = draw(board);
        assertEquals(GREEN, colorOf(board, shot, Square.b1));
        assertEquals(GREEN, colorOf(board, shot, Square.h7));
        click(main, R.id.btnNext);
        assertDemoFinished(main);

        startLevel(main, Exercise.PieceLegalMoves, "pieceLegalMovesPurchased");
        List<Round> rounds = main.getPieceLegalMovesGame().getElementaryGames();
        for (int i = 0; i < rounds.size(); i++) {
            // The number of squares in the round is the right answer.
            int moves = rounds.get(i).getSquares().size();
            ((SeekBar) main.findViewById(R.id.seekbarFields)).setProgress(i == 0 ? moves - 1 : moves);
            click(main, R.id.btnNext);
            // Next twice per round: once to check the answer and once to move on.
            click(main, R.id.btnNext);
        }
        assertResult(main, rounds.size() - 1, 1);
    }

    @Test
    public void piecesAttackedScoresPicksMissesAndExtras() throws Exception {
        MainActivity main = startSignedIn();
        main.onPlayClicked(Exercise.PiecesAttacked, GameMode.Demo);
        idle();
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        tap(board, Square.b1); // attacked by Bg6, as is h5
        // c3 is not attacked, so it counts as an extra pick, and the untouched h5 as a miss; both
        // are painted red.
        tap(board, Square.c3);
        click(main, R.id.btnNext);
        Bitmap shot = draw(board);
        assertEquals(GREEN, colorOf(board, shot, Square.b1));
        assertEquals(RED, colorOf(board, shot, Square.h5));
        assertEquals(RED, colorOf(board, shot, Square.c3));
        click(main, R.id.btnNext);
        assertDemoFinished(main);

        startLevel(main, Exercise.PiecesAttacked, "piecesAttackedPurchased");
        board = (Chessboard) main.findViewById(R.id.chessboard);
        List<Round> rounds = main.getPiecesAttackedGame().getElementaryGames();
        int targets = 0;
        for (int i = 0; i < rounds.size(); i++) {
            Round round = rounds.get(i);
            // A copy, so that removing and adding below leave the round's own list alone.
            List<Square> marked = new ArrayList<>(round.getTargets());
            // The pieces to mark are the opponent's: the board is seen from the other side.
            assertEquals(!pieceAt(round, marked.get(0)).isWhite(), board.isWhiteView());
            targets += marked.size();
            // The first round then has two mistakes, the missed target and the empty square, so
            // the total is targets - 1 correct and 2 wrong.
            if (i == 0) { // one target missed and one empty square marked
                marked.remove(0);
                marked.add(emptySquare(round));
            }
            for (Square square : marked) tap(board, square);
            click(main, R.id.btnNext);
            click(main, R.id.btnNext);
        }
        assertResult(main, targets - 1, 2);
    }

    // --- the app's ways in and out

    private static void startLevel(MainActivity main, Exercise exercise, String ownedFlag) throws Exception {
        if (ownedFlag != null) { // as the inventory sets it for a bought exercise
            // Sets the activity's private boolean by reflection.
            Field field = MainActivity.class.getDeclaredField(ownedFlag);
            field.setAccessible(true);
            field.setBoolean(main, true);
        }
        main.getLevelGames().onExerciseSelected(exercise);
        idle();
        click(main, R.id.btnPlay);
    }

    private static void assertDemoFinished(MainActivity main) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Shadow.extract gives the Robolectric shadow, which can report the dialog's title.
        assertEquals(main.getString(R.string.demo_finished), ((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString());
        dialog.dismiss();
    }

    private static void assertResult(MainActivity main, int correct, int wrong) {
        assertEquals("Correct: " + correct, text(main, R.id.tvCorrect));
        assertEquals("Wrong: " + wrong, text(main, R.id.tvWrong));
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // --- the position of a round

    private static List<SquareAttempt> occupied(Round round) {
        List<SquareAttempt> result = new ArrayList<>();
        // Piece.none marks an empty square among a round's attempts, and those are left out here.
        for (SquareAttempt a : round.getElementaryPieces()) if (a.getPiece() != Piece.none) result.add(a);
        return result;
    }

    private static Piece pieceAt(Round round, Square square) {
        for (SquareAttempt a : round.getElementaryPieces()) if (a.getSquare() == square) return a.getPiece();
        // Returns null when the round has no attempt for the square.
        return null;
    }

    private static Square emptySquare(Round round) {
        // Returns null when the round lists no empty square.
        for (SquareAttempt a : round.getElementaryPieces()) if (a.getPiece() == Piece.none) return a.getSquare();
        return null;
    }

    private static int value(Piece piece) {
        // Removes White or Black from the constant's name and matches the rest. The king and
        // anything unmatched fall to 0, so they add nothing to the material count.
        switch (piece.name().replaceAll("White|Black", "")) {
            case "pawn": return 1;
            case "knight": case "bishop": return 3;
            case "rook": return 5;
            case "queen": return 9;
            default: return 0;
        }
    }

    // --- the board on screen

    /** Taps the square, then picks the piece in the chooser (its colour by the segmented buttons). */
    private static void placeAs(MainActivity main, Chessboard board, Square square, Piece piece) throws Exception {
        // The segmented buttons set the colour before the piece is picked.
        click(main, piece.isWhite() ? R.id.btnWhite : R.id.btnBlack);
        String kind = piece.name().replaceAll("White|Black", "");
        int[] ids = {R.id.ibPawn, R.id.ibKnight, R.id.ibBishop, R.id.ibRook, R.id.ibQueen, R.id.ibKing};
        List<String> kinds = Arrays.asList("pawn", "knight", "bishop", "rook", "queen", "king");
        // The kind from the stripped name picks the button at the same index; a kind missing from
        // the list gives index -1 and throws.
        place(main, board, square, ids[kinds.indexOf(kind)]);
    }

    private static void place(MainActivity main, Chessboard board, Square square, int pieceButton) throws Exception {
        tap(board, square);
        idle();
        // Tapping a square opens the piece chooser.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlChoosePiece).getVisibility());
        // The whole row of pieces fits the 320dp screen.
        View none = main.findViewById(R.id.ibNone), king = main.findViewById(R.id.ibKing);
        assertTrue(none.getLeft() >= 0 && king.getRight() <= ((View) king.getParent()).getWidth());
        click(main, pieceButton);
    }

    private static Bitmap draw(Chessboard board) {
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static float fieldSize(Chessboard board) throws Exception {
        // The board is drawn first, and then its private fieldSize is read by reflection.
        draw(board);
        Field field = Chessboard.class.getDeclaredField("fieldSize");
        field.setAccessible(true);
        return field.getFloat(board);
    }

    /** The square's centre in fields from the board's top left, as the board draws it. */
    private static float[] centre(Chessboard board, Square square) {
        Point p = square.toPoint(); // x: rank, y: file
        // From White the column is the file (p.y) and the row is 7 - rank (p.x); from Black both
        // flip, and + .5 moves to the centre. b1 from White gives {1.5, 7.5}.
        return board.isWhiteView() ? new float[]{p.y + .5f, 7 - p.x + .5f} : new float[]{7 - p.y + .5f, p.x + .5f};
    }

    private static void tap(Chessboard board, Square square) throws Exception {
        float size = fieldSize(board);
        float[] c = centre(board, square);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // DOWN then UP at the same point with time 0 make a single tap.
            board.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, c[0] * size, c[1] * size, 0));
        }
    }

    /** The colour of the square's fill, near its corner (the piece covers the centre). */
    private static int colorOf(Chessboard board, Bitmap shot, Square square) throws Exception {
        float size = fieldSize(board);
        float[] c = centre(board, square);
        int bar = board.getResources().getDimensionPixelSize(R.dimen.board_colorbar_height);
        // Moving back .4 of a field from the centre lands 0.1 of a field in from the square's top
        // left corner, offset by the bar on both axes. The mask drops alpha so the result can be
        // compared with the constants above.
        return shot.getPixel((int) (bar + (c[0] - .4f) * size), (int) (bar + (c[1] - .4f) * size)) & 0xFFFFFF;
    }
}
