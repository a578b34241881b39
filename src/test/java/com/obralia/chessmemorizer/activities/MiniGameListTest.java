/*
 * Checks the exercise lists reached from home and the drawer, the intro screen shown before a
 * game, and Position Memorizer's training-preferences dialog. Tests open a list through openList,
 * which taps a home button and confirms its hint. They then read rows by adapter position through
 * row, which needs the tall screen qualifier so every row has a laid-out view. The static helpers
 * are shared with PurchaseAndAdsTest by static import.
 */
package com.obralia.chessmemorizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.fragments.MiniGameFragment;
import com.obralia.chessmemorizer.fragments.minigame.BoardMemorizerFragment;
import com.obralia.chessmemorizer.fragments.minigame.PositionMemorizerFragment;
import com.obralia.chessmemorizer.fragments.minigame.SquareColorGameFragment;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Piece;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


/** J6 mini-game lists, J7 mini-game intro, J8 training preferences. A tall screen shows all six rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MiniGameListTest extends AppTestSupport {
    /**
     * Row titles indexed by Exercise ordinal, so their order must follow the enum's declaration
     * order.
     */
    static final String[] TITLES = {"Board Memorizer", "Position Memorizer", "Square Color", "Legal Moves",
            "Pieces Attacked", "Compare Material"};

    @Test
    public void demoTrainingAndLevelListsShowExercisesPricesAndDifficulties() {
        MainActivity main = startSignedIn();
        // Scores stored before the lists open. The Level list later shows difficulty 3 for Board
        // Memorizer (75 points), 2 for Square Color (120 points) and 0 for exercises without a
        // score.
        main.addMiniGameScore(Exercise.BoardMemorizer, 75);
        main.addMiniGameScore(Exercise.SquareColor, 120);
        openList(main, R.id.btnNewTraining);
        for (Exercise e : Exercise.values()) {
            assertEquals(TITLES[e.ordinal()], text(row(main, e), R.id.id));
            // Piece-based exercises show $0.99 while unowned, and price gives null where the price
            // is hidden. The training list hides the difficulty line on every row.
            assertEquals(e.isPieceBased() ? "$0.99" : null, price(main, e));
            assertEquals(View.GONE, row(main, e).findViewById(R.id.tvDifficulty).getVisibility());
        }
        navigate(main, R.id.nav_home);
        openList(main, R.id.btnNewMatch);
        int[] difficulties = {3, 0, 2, 0, 0, 0};
        for (Exercise e : Exercise.values()) {
            assertEquals("Difficulty: " + difficulties[e.ordinal()], text(row(main, e), R.id.tvDifficulty));
            assertEquals(e.isPieceBased() ? "$0.99" : null, price(main, e));
        }
        // Straight from the Level list, the Demo list takes its place.
        navigate(main, R.id.nav_minigames);
        for (Exercise e : Exercise.values()) {
            assertEquals(TITLES[e.ordinal()], text(row(main, e), R.id.id));
            // The Demo list shows no prices, and a row opens the intro in Demo mode even for a
            // paid exercise such as Compare Material.
            assertEquals(null, price(main, e));
        }
        row(main, Exercise.CompareMaterial).performClick();
        idle();
        assertEquals("Compare Material", text(main.currentFragment().getView(), R.id.tvNameMiniGame));
        assertEquals("Demo", text(main.currentFragment().getView(), R.id.tvGameType));
    }

    @Test
    public void introShowsExerciseAndStoredLevelThenPlayAndDemoStartTheGame() {
        MainActivity main = startSignedIn();
        main.addMiniGameScore(Exercise.BoardMemorizer, 75);
        openList(main, R.id.btnNewMatch);
        // On the Level list, Board Memorizer's intro hides the plain description and shows the
        // description of difficulty 3 instead. Play then starts the game in Level mode.
        row(main, Exercise.BoardMemorizer).performClick();
        idle();
        View intro = main.currentFragment().getView();
        assertEquals("Board Memorizer", text(intro, R.id.tvNameMiniGame));
        assertEquals("Level", text(intro, R.id.tvGameType));
        assertEquals(View.GONE, intro.findViewById(R.id.tvDescription).getVisibility());
        assertEquals("Difficulty: 3", text(intro, R.id.tvDifficulty));
        assertEquals(Exercise.BoardMemorizer.getLevelDescription(main, 3), text(intro, R.id.tvDifficultyDescription));
        intro.findViewById(R.id.btnPlay).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof BoardMemorizerFragment);
        assertEquals(GameMode.Level, ((MiniGameFragment) main.currentFragment()).getGameMode());

        navigate(main, R.id.nav_home);
        navigate(main, R.id.nav_minigames);
        // From the Demo list the intro shows the exercise description instead of a difficulty, and
        // the Demo button starts the game in Demo mode.
        row(main, Exercise.SquareColor).performClick();
        idle();
        intro = main.currentFragment().getView();
        assertEquals("Demo", text(intro, R.id.tvGameType));
        assertEquals(main.getString(R.string.description_squarecolor), text(intro, R.id.tvDescription));
        assertEquals(View.GONE, intro.findViewById(R.id.tvDifficulty).getVisibility());
        intro.findViewById(R.id.btnDemo).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof SquareColorGameFragment);
        assertEquals(GameMode.Demo, ((MiniGameFragment) main.currentFragment()).getGameMode());
    }

    @Test
    public void trainingPreferencesAreShownSavedAndUsed() {
        MainActivity main = startSignedIn();
        openList(main, R.id.btnNewTraining);
        row(main, Exercise.PositionMemorizer).performClick();
        idle();
        // Choosing Position Memorizer from the training list opens a preferences dialog. Its
        // starting state here is 8 pieces, the black-only perspective with its description, and
        // coordinates off.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View layout = dialog.getWindow().getDecorView();
        NumberPicker pieces = (NumberPicker) layout.findViewById(R.id.npNumberPieces);
        Spinner perspective = (Spinner) layout.findViewById(R.id.spinnerColorMode);
        Switch coordinates = (Switch) layout.findViewById(R.id.switchCoordinates);
        assertEquals(8, pieces.getValue());
        assertEquals(Perspective.OnlyBlack.getCode(), perspective.getSelectedItemPosition());
        assertEquals(main.getString(R.string.perspective_black_description), text(layout, R.id.tvDescription));
        assertFalse(coordinates.isChecked());

        pieces.setValue(12);   // as a user's scroll would, which also tells the listener
        shadowOf(pieces).getOnValueChangeListener().onValueChange(pieces, 8, 12);
        // Each control writes its preference as soon as it changes, before Start is pressed, and
        // the description text follows the perspective choice.
        perspective.setSelection(Perspective.OnlyWhite.getCode());
        coordinates.performClick();
        idle();
        AppPreferences prefs = AppPreferences.getInstance(main);
        assertEquals(12, prefs.getNumberOfPiecesTraining(Exercise.PositionMemorizer));
        assertEquals(Perspective.OnlyWhite, prefs.getPositionMemoColorMode());
        assertTrue(prefs.getShowCoordinates(Exercise.PositionMemorizer));
        assertEquals(main.getString(R.string.perspective_white_description), text(layout, R.id.tvDescription));

        // Start closes the dialog and opens the intro in Training mode. Every round of the game
        // that Play starts then has the saved 12 pieces and the white perspective.
        layout.findViewById(R.id.btnStart).performClick();
        idle();
        assertFalse(dialog.isShowing());
        View intro = main.currentFragment().getView();
        assertEquals("Training", text(intro, R.id.tvGameType));
        intro.findViewById(R.id.btnPlay).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof PositionMemorizerFragment);
        for (Round round : main.getPositionMemorizerGame().getElementaryGames()) {
            int placed = 0;
            for (SquareAttempt attempt : round.getElementaryPieces())
                if (attempt.getPiece() != Piece.none) placed++;
            assertEquals(12, placed);
            assertEquals(Perspective.OnlyWhite, round.getBoardType());
            assertTrue(round.isShowCoordinates());   // the rounds carry the coordinates choice here
        }
    }

    /** Taps a home button (Training or Level) and confirms its first-time hint. */
    static void openList(MainActivity main, int button) {
        // The hint must be the latest alert dialog when tapDialog runs, or a different dialog
        // would be confirmed.
        main.findViewById(button).performClick();
        idle();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
    }

    static void tapDialog(int button) {
        // Acts only on the most recent alert dialog, then idles so the button's effect has run
        // before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    static void navigate(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    static View row(MainActivity main, Exercise exercise) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        // Finds rows by ordinal, so the list must show exercises in enum order with every row laid
        // out. An off-screen row would give a null view.
        return list.getLayoutManager().findViewByPosition(exercise.ordinal());
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static String price(MainActivity main, Exercise exercise) {
        TextView price = (TextView) row(main, exercise).findViewById(R.id.tvPrice);
        // A price that is gone or invisible reads as null, the value the tests compare against for
        // free rows.
        return price.getVisibility() == View.VISIBLE ? price.getText().toString() : null;
    }
}
