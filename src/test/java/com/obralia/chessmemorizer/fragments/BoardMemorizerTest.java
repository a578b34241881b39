/*
 * Plays the board memorizer, where a square is named and must be tapped on the chessboard, through
 * the real views. It covers the demo from the drawer's minigame list, a level-9 round, a level-18
 * round where each square sets its own viewing side, and a training round with coordinate labels.
 * The private helpers work out where a square is drawn from the board's size, the colour-bar
 * dimension and the label column, so taps land where a player's finger would. Clicks, text reads,
 * stored points and the passing of time go through static helpers shared from SquareColorGameTest.
 */
package com.obralia.chessmemorizer.fragments;

import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.click;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.dialog;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.openFromList;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.pass;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.row;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.stored;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;

import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.activities.MainActivity;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.views.Chessboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BoardMemorizerTest extends AppTestSupport {


    @Test
    public void namedSquareIsTappedOnTheBoardWithFeedbackSidePerLevelAndResults() {
        MainActivity main = startSignedIn();

        // Demo from the drawer's list: e4 from Black, a8 from White, g1 from Black.
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_minigames, 0);
        // The list fragment must be shown before row() can pick the exercise from it.
        idle();
        row(main, Exercise.BoardMemorizer);
        click(main, R.id.btnPlay);
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        assertEquals("1/3 e4", text(main, R.id.tvProgress) + " " + text(main, R.id.tvCurrentField));
        // The first demo square, e4, is asked with the board seen from Black.
        assertFalse(board.isWhiteView());
        // The colour bar above the board and the strip right of it hold no square.
        touch(board, board.getWidth() / 2f, 1);
        // Neither touch changed the asked square, so neither counted as an answer.
        assertEquals("e4", text(main, R.id.tvCurrentField));
        touch(board, board.getWidth() - 1, board.getHeight() / 2f);
        assertEquals("e4", text(main, R.id.tvCurrentField));
        tap(main, "e4");
        assertEquals("Correct", text(main, R.id.tvCurrentField));
        // The feedback stays for a while; after 700 ms the next square has replaced it.
        pass(700);
        assertEquals("2/3 a8", text(main, R.id.tvProgress) + " " + text(main, R.id.tvCurrentField));
        assertTrue(board.isWhiteView());
        // h1 is not the asked a8, so this counts as wrong, and the demo still goes on to its third
        // square.
        tap(main, "h1");
        assertEquals("Wrong", text(main, R.id.tvCurrentField));
        pass(700);
        assertFalse(board.isWhiteView());
        tap(main, "g1");
        assertEquals("Correct", text(main, R.id.tvCurrentField));
        pass(700);
        // After the third answer the demo ends in a dialog; its negative button returns to the
        // minigame list.
        assertEquals("Demo finished", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        dialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.currentFragment() instanceof MiniGameListFragment);
        main.onBackPressed();
        idle();

        // Level 9 (225 stored points, 25 a level): 8 squares on the board seen from Black.
        stored("BoardMemo").setValue(225L);
        openFromList(main, R.id.btnNewMatch, Exercise.BoardMemorizer);
        assertEquals("Difficulty: 9", text(main, R.id.tvDifficulty));
        click(main, R.id.btnPlay);
        assertFalse(((Chessboard) main.findViewById(R.id.chessboard)).isWhiteView());
        for (int i = 0; i < 8; i++) {
            assertEquals((i + 1) + "/8", text(main, R.id.tvProgress));
            String asked = text(main, R.id.tvCurrentField);
            // The fourth square (i == 3) is answered on a neighbouring file of the same rank. Any
            // file other than a is swapped for a, and a is swapped for b, so asked d5 taps a5 and
            // asked a5 taps b5. That gives the final tally of 7 correct and 1 wrong.
            tap(main, i == 3 ? (asked.startsWith("a") ? "b" : "a") + asked.charAt(1) : asked);
            assertEquals(i == 3 ? "Wrong" : "Correct", text(main, R.id.tvCurrentField));
            pass(700);
        }
        assertEquals("Correct: 7 Wrong: 1", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
    }

    @Test
    public void fromLevel18EachSquareIsAskedFromItsOwnSide() {
        MainActivity main = startSignedIn();
        // 450 points at 25 a level is level 18.
        stored("BoardMemo").setValue(450L);
        openFromList(main, R.id.btnNewMatch, Exercise.BoardMemorizer);
        click(main, R.id.btnPlay);
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        // Holds the side of the last square that named one. A SquareAttempt whose side is neither
        // White nor Black keeps the view of the square before it, and a first square like that
        // expects the white view, since this starts true.
        boolean white = true;
        // The first round's attempts, in the order the game asks them.
        for (SquareAttempt asked : main.getBoardMemorizerGame().getElementaryGames().get(0).getElementaryPieces()) {
            if (asked.getSide() == Side.White || asked.getSide() == Side.Black)
                white = asked.getSide() == Side.White;
            assertEquals(asked.getSquare().toString(), text(main, R.id.tvCurrentField));
            assertEquals(white, board.isWhiteView());
            tap(main, asked.getSquare().toString());
            assertEquals("Correct", text(main, R.id.tvCurrentField));
            pass(700);
        }
        assertEquals("Correct: 8 Wrong: 0", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
    }

    @Test
    public void withCoordinatesATapCountsForTheSquareDrawnUnderIt() {
        MainActivity main = startSignedIn();
        openFromList(main, R.id.btnNewTraining, Exercise.BoardMemorizer);
        // Training first opens a preferences dialog. Turning coordinates on before Start makes the
        // board draw the label column, which left() then reports as nonzero.
        View preferences = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        preferences.findViewById(R.id.switchCoordinates).performClick();
        preferences.findViewById(R.id.btnStart).performClick();
        idle();
        click(main, R.id.btnPlay);
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        String asked = text(main, R.id.tvCurrentField);
        // the labels left of the board hold no square; the square's top left corner is its own
        touch(board, left(board) / 2f, square(main, asked, 0.5f, 0.5f)[1]);
        assertEquals(asked, text(main, R.id.tvCurrentField));
        // Points 0.1 of a square in from its top left, and later 0.9 toward its bottom right, both
        // count for that square. So the board maps touches on the same grid that square()
        // computes.
        tap(main, asked, 0.1f, 0.1f);
        assertEquals("Correct", text(main, R.id.tvCurrentField));
        pass(700);
        // The next asked square is read from the view just before it is tapped.
        tap(main, text(main, R.id.tvCurrentField), 0.9f, 0.9f);
        assertEquals("Correct", text(main, R.id.tvCurrentField));
    }

    private static void tap(MainActivity main, String square) {
        // The middle of the square.
        tap(main, square, 0.5f, 0.5f);
    }

    /** Touches the square as drawn, at fx and fy of its width from its top left corner. */
    private static void tap(MainActivity main, String square, float fx, float fy) {
        float[] at = square(main, square, fx, fy);
        touch((Chessboard) main.findViewById(R.id.chessboard), at[0], at[1]);
    }

    /** The point of the square as the board draws it: the label column, the colour bar, the squares. */
    private static float[] square(MainActivity main, String square, float fx, float fy) {
        Chessboard board = (Chessboard) main.findViewById(R.id.chessboard);
        // bar and left are whole pixels, and size is an integer division. For a 320 px square
        // board with a 10 px bar and no labels, size is (320 - 20 - 0) / 8 = 37.
        int bar = (int) main.getResources().getDimension(R.dimen.board_colorbar_height), left = left(board);
        int size = (Math.min(board.getWidth(), board.getHeight()) - 2 * bar - left) / 8;
        // The file maps a..h to 0..7 and the rank maps 1..8 to 0..7, so e4 gives file 4 and rank
        // 3. From White that is column 4, row 7 - 3 = 4; from Black both flip, giving column 3,
        // row 3.
        int file = square.charAt(0) - 'a', rank = square.charAt(1) - '1';
        boolean white = board.isWhiteView();
        // Horizontally the squares start after both the label column and the bar; vertically only
        // after the bar, the one above the board.
        return new float[] {left + bar + ((white ? file : 7 - file) + fx) * size, bar + ((white ? 7 - rank : rank) + fy) * size};
    }

    /** The width of the label column: the label size and its padding on both sides, when shown. */
    private static int left(Chessboard board) {
        try {
            // The private showCoordinates flag is read by reflection. If the field cannot be found
            // or read, the test fails with an AssertionError instead of assuming there are no
            // labels.
            Field shown = Chessboard.class.getDeclaredField("showCoordinates");
            shown.setAccessible(true);
            // The column width is the label text size plus padding on both sides, each dimension
            // truncated to int on its own.
            return shown.getBoolean(board) ? (int) board.getResources().getDimension(R.dimen.board_coordinate_text_size)
                    + 2 * (int) board.getResources().getDimension(R.dimen.board_coordinate_padding) : 0;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the board as the screen would, then touches it. */
    private static void touch(Chessboard board, float x, float y) {
        // A bitmap the size of the view serves as the screen for this draw.
        board.draw(new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888)));
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP at the same point and time make a tap with no movement.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
