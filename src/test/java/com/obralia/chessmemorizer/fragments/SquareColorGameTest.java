/*
 * Drives the square-colour exercise through MainActivity under Robolectric in Demo, Training and
 * Level modes, tapping panels, dialog buttons and list rows and advancing the main looper between
 * steps. A signed-in start and the stored points must come first, because the Level difficulty is
 * read from those points. The static helpers find views by id, and answer works out the right
 * panel from the square name shown in tvWhiteSquare.
 */
package com.obralia.chessmemorizer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.activities.MainActivity;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SquareColorGameTest extends AppTestSupport {

    @Test
    public void eachNamedSquareIsAnsweredLightOrDarkScoredThenNextInEveryMode() {
        MainActivity main = startSignedIn();
        // Stores 100 points before any game starts, so that Level mode later opens at difficulty
        // 2.
        stored("SquareColor").setValue(100L);

        // Demo: e4, a1, h8, d6; a1 is dark, so the light panel is wrong there.
        main.onPlayClicked(Exercise.SquareColor, GameMode.Demo);
        idle();
        // For e4, file 4 plus rank 3 is 7, which is odd, so the square is light and the light
        // panel is the right answer.
        assertEquals("1/4 e4", text(main, R.id.tvProgress) + " " + text(main, R.id.tvWhiteSquare));
        main.findViewById(R.id.rlWhiteSquare).performClick();
        assertEquals("Correct", text(main, R.id.tvResult));
        // Advances the looper 700 ms so the result clears and the next square appears.
        pass(700);
        assertEquals("2/4 a1", text(main, R.id.tvProgress) + " " + text(main, R.id.tvBlackSquare));
        main.findViewById(R.id.rlWhiteSquare).performClick();
        assertEquals("Wrong", text(main, R.id.tvResult));
        pass(700);
        // The last two demo squares are answered correctly, which opens the end-of-demo dialog.
        answer(main, true);
        answer(main, true);
        assertEquals("Demo finished", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        // The positive button replays the demo from its first square.
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1/4 e4", text(main, R.id.tvProgress) + " " + text(main, R.id.tvWhiteSquare));
        for (int i = 0; i < 4; i++) answer(main, true);
        // The negative button leaves the demo and goes back to the home fragment.
        dialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.currentFragment() instanceof MainFragment);

        // Training: 16 squares, no clock.
        openFromList(main, R.id.btnNewTraining, Exercise.SquareColor);
        assertEquals("1/16", text(main, R.id.tvProgress));
        assertEquals(View.GONE, main.findViewById(R.id.tvTime).getVisibility());
        // Only the sixth square (i == 5) is answered wrong, which gives 15 right and 1 wrong.
        for (int i = 0; i < 16; i++) answer(main, i != 5);
        assertEquals("Training result", text(main, R.id.tvChooseColorMode));
        assertEquals("Correct: 15 Wrong: 1", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));

        // Level: 100 stored points are level 2, so 8 + 2 squares against the clock.
        click(main, R.id.btnExit);
        openFromList(main, R.id.btnNewMatch, Exercise.SquareColor);
        assertEquals("Difficulty: 2", text(main, R.id.tvDifficulty));
        click(main, R.id.btnPlay);
        assertEquals("1/10", text(main, R.id.tvProgress));
        assertEquals(View.VISIBLE, main.findViewById(R.id.tvTime).getVisibility());
        // The first two squares are answered wrong, which gives 8 right and 2 wrong.
        for (int i = 0; i < 10; i++) answer(main, i > 1);
        assertEquals("Level", text(main, R.id.tvChooseColorMode));
        assertEquals("Correct: 8 Wrong: 2", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        idle();
    }

    static void dialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Taps the light or the dark panel for the square on show, by its name: a1 is dark. */
    static void answer(MainActivity main, boolean right) {
        String square = text(main, R.id.tvWhiteSquare);
        // The colour comes from the name: a1 gives 0 + 0, which is even, so dark; e4 gives 4 + 3 =
        // 7, which is odd, so light.
        boolean light = (square.charAt(0) - 'a' + square.charAt(1) - '1') % 2 == 1;
        // The light panel is tapped when the square is light and the answer should be right, or
        // when it is dark and the answer should be wrong.
        main.findViewById(light == right ? R.id.rlWhiteSquare : R.id.rlBlackSquare).performClick();
        pass(700);
    }

    /** From home: the Level or Training button, its first-time hint, then the exercise's row. */
    static void openFromList(MainActivity main, int button, Exercise exercise) {
        click(main, button);
        Dialog hint = ShadowDialog.getLatestDialog();
        // getLatestDialog can return an older dialog, so the hint is dismissed only if it is still
        // showing.
        if (hint != null && hint.isShowing()) dialog(DialogInterface.BUTTON_POSITIVE);
        row(main, exercise);
    }

    static void row(MainActivity main, Exercise exercise) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // Scrolls first so the row's view holder exists; the row index is the enum ordinal, so the
        // list must follow Exercise's declaration order.
        list.scrollToPosition(exercise.ordinal());
        idle();
        list.findViewHolderForAdapterPosition(exercise.ordinal()).itemView.performClick();
        idle();
    }

    /** The signed-in player's stored points for an exercise (the database stand-in). */
    static DatabaseReference stored(String key) {
        // This needs a signed-in user, because getCurrentUser() is dereferenced directly.
        return FirebaseDatabase.getInstance().getReference().child("users/"
                + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/MiniGameScore/" + key);
    }
}
