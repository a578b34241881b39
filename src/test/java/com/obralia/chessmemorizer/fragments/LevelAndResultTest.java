/*
 * Checks what surrounds a played level and its result screen. It covers the sixty-second clock,
 * which keeps its time across a stop and restart of the activity, and abandoning a game with Back.
 * It also covers the score gain sent both to the Play Games leaderboard and to the stored Firebase
 * points, achievements for levels, the FAQ, sharing and training, and the sign-in prompt on the
 * games screens without sign-in. The games are Square Color rounds answered through
 * SquareColorGameTest.answer. The private helpers use the activity's own API client and stored(),
 * and they read each result straight after registering its callback, so they depend on that
 * callback having already run.
 */
package com.obralia.chessmemorizer.fragments;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.answer;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.click;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.dialog;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.openFromList;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.pass;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.stored;
import static com.obralia.chessmemorizer.fragments.SquareColorGameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.activities.MainActivity;
import com.obralia.chessmemorizer.fragments.minigame.SquareColorGameFragment;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.ui.result.OnePlayerResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LevelAndResultTest extends AppTestSupport {


    @Test
    public void levelCountsDownSixtySecondsThenResultsAndBackAsksThenAbandonsHome() {
        MainActivity main = startSignedIn();
        // The player starts this test with 249 points on the leaderboard.
        submit(main, 249);
        playLevel(main);
        // A new level starts with a full minute on the clock.
        assertEquals("01:00", text(main, R.id.tvTime));
        answer(main, true);
        answer(main, true);
        answer(main, false);
        // Home, then back: the clock stands still while away and goes on from where it stood.
        controller.pause().stop();
        // Remembers the time shown while the activity is stopped.
        String left = text(main, R.id.tvTime);
        pass(30_000);
        controller.restart().resume();
        idle();
        assertEquals(left, text(main, R.id.tvTime));
        // 57 seconds after the resume, the clock shows 00:01 and the game is still up; one more
        // second ends it.
        pass(57_000);
        assertTrue(main.currentFragment() instanceof SquareColorGameFragment);
        assertEquals("00:01", text(main, R.id.tvTime));
        pass(1000);
        // Unanswered squares of the round (8 at level 0) count as wrong; the time is the full minute.
        assertEquals("Correct: 2 Wrong: 6", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
        // On the result screen the same view shows the time taken.
        assertEquals("Your time:  1:00m", text(main, R.id.tvTime));
        // 2 of 8 is 25%, a gain of 2: 251 points is level 5, and only its achievement unlocks.
        assertEquals(251, leaderboard(main));
        assertEquals(Arrays.asList("achievement_reach_level_5"), unlocked(main));

        // Exit leaves the result, and a second level is started in order to abandon it.
        click(main, R.id.btnExit);
        playLevel(main);
        main.onBackPressed();
        idle();
        assertEquals("Are you sure?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertEquals("If you leave now, the game is abandoned and not scored.",
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // The negative button keeps the game running; the positive one below abandons it for home.
        dialog(BUTTON_NEGATIVE);
        assertTrue(main.currentFragment() instanceof SquareColorGameFragment);
        main.onBackPressed();
        idle();
        dialog(BUTTON_POSITIVE);
        assertTrue(main.currentFragment() instanceof MainFragment);
        // A minute after the game was abandoned, its clock has brought up no result and the
        // leaderboard is still 251, so the abandoned game was not scored.
        pass(61_000);
        assertTrue(main.currentFragment() instanceof MainFragment);
        assertEquals(251, leaderboard(main));
    }

    @Test
    public void levelResultAddsGainToLeaderboardAndStoredScoreAndShowsNewLevel() {
        MainActivity main = startSignedIn();
        // Starts with 45 on the leaderboard and 30 stored points. Eight right answers gain 10,
        // giving 55 and 40, shown as "Score: 55(+10)".
        submit(main, 45);
        stored("SquareColor").setValue(30L);
        openFromList(main, R.id.btnNewMatch, Exercise.SquareColor);
        click(main, R.id.btnPlay);
        for (int i = 0; i < 8; i++) answer(main, true);

        assertEquals("Level", text(main, R.id.tvChooseColorMode));
        assertEquals("Correct: 8 Wrong: 0", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
        assertEquals("Score: 55(+10)", text(main, R.id.tvNewScore));
        // The level-up popup is a dialog fragment added under the empty tag.
        DialogFragment popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("");
        assertEquals("Level 1", ((TextView) popup.getDialog().findViewById(R.id.tvNewLevel)).getText().toString());
        assertEquals(55, leaderboard(main));
        assertEquals(40L, points());
        assertEquals(Arrays.asList("achievement_first_level"), unlocked(main));
        // The wheel is drawn three times, a second apart, before its percentage is read.
        View wheel = main.findViewById(R.id.wheel_accuracy);
        for (int i = 0; i < 3; i++) {
            wheel.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
            pass(1000);
        }
        assertEquals("100%", text(main, R.id.tvAccuracy));
        // The time has two decimals and the second one is 0, such as "4.30s", and it falls between
        // 4 and 5.99 seconds.
        assertTrue(text(main, R.id.tvTime).matches("Your time:  [45]\\.\\d0s"));

        // Once a level is reached, the share text announces the new level.
        assertEquals("I just reached level 1 in Chess Memorizer!", shared(main));
        click(main, R.id.btnOverview);
        assertTrue(main.currentFragment() instanceof MiniGameListFragment);
    }

    @Test
    public void levelWithoutGainKeepsScoresAndSharesTheLeader() {
        MainActivity main = startSignedIn();
        submit(main, 100);
        stored("SquareColor").setValue(30L);
        playLevel(main);
        for (int i = 0; i < 8; i++) answer(main, false);
        // With no gain there is no level popup, and both the leaderboard and the stored points
        // keep their values.
        assertEquals("Score: 100(+-0)", text(main, R.id.tvNewScore));
        assertNull(main.getSupportFragmentManager().findFragmentByTag(""));
        assertEquals(100, leaderboard(main));
        assertEquals(30L, points());
        assertTrue(unlocked(main).isEmpty());
        // Without a new level, the share text gives the accuracy and challenges the leader, here
        // the signed-in player's own name.
        assertEquals("I played Square Color in Chess Memorizer with 0.00% accuracy. Can you beat Local Player?", shared(main));
        // Play on the result screen goes back to the exercise's start screen, showing Square Color
        // as a Level game.
        click(main, R.id.btnPlay);
        assertEquals("Square Color Level", text(main, R.id.tvNameMiniGame) + " " + text(main, R.id.tvGameType));
        // Play again is a new game, not the old one continued.
        click(main, R.id.btnPlay);
        for (int i = 0; i < 8; i++) answer(main, true);
        // All eight are right here, so none of the earlier wrong answers carried over.
        assertEquals("Correct: 8 Wrong: 0", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
    }

    @Test
    public void trainingResultsCountSessionsAndTheThirdUnlocksItsAchievement() {
        MainActivity main = startSignedIn();
        openFromList(main, R.id.btnNewTraining, Exercise.SquareColor);
        for (int session = 1; session <= 3; session++) {
            assertTrue(unlocked(main).isEmpty());
            // Each session has 16 squares, and the answer at index session is the one wrong, so
            // every session ends 15 to 1.
            for (int i = 0; i < 16; i++) answer(main, i != session);
            assertEquals("Training result", text(main, R.id.tvChooseColorMode));
            assertEquals("Correct: 15 Wrong: 1", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
            // A training result hides both the score and the time.
            assertEquals(View.GONE, main.findViewById(R.id.tvNewScore).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.tvTime).getVisibility());
            if (session == 1) { // played again, left with Back: the same result, counted once
                // Play and then Back return to the same result rather than stacking a second one;
                // the count of result fragments and the stored session count both stay at 1.
                click(main, R.id.btnPlay);
                main.onBackPressed();
                idle();
                assertEquals("Correct: 15 Wrong: 1", text(main, R.id.tvCorrect) + " " + text(main, R.id.tvWrong));
                int summaries = 0;
                for (Fragment f : main.getSupportFragmentManager().getFragments())
                    if (f instanceof OnePlayerResultFragment) summaries++;
                assertEquals(1, summaries);
                assertEquals(1, AppPreferences.getInstance(main).getTrainingSessions());
            }
            // The first two are played again from the result, a new session each.
            click(main, session < 3 ? R.id.btnPlay : R.id.btnExit);
        }
        // After the third session Exit goes home. Only the training achievement is unlocked, and
        // training sent nothing to the leaderboard: leaderboard() reads a missing score as 0.
        assertTrue(main.currentFragment() instanceof MainFragment);
        assertEquals(Arrays.asList("achievement_explore_training"), unlocked(main));
        assertEquals(0, leaderboard(main));
    }

    @Test
    public void achievementsUnlockAtLevelsFaqAndShareAndScreensGoThroughPlayGames() {
        MainActivity main = startSignedIn();
        // 505 points is level 10: only the highest achievement reached unlocks.
        submit(main, 495);
        // 495 plus the gain of 10 for eight right answers gives 505.
        playLevel(main);
        for (int i = 0; i < 8; i++) answer(main, true);
        click(main, R.id.btnExit);
        assertEquals(505, leaderboard(main));
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        // The FAQ and share items unlock their achievements. The achievements item then opens the
        // Play Games screen, whose intent lists the unlocked ids in the order they were reached.
        drawer.getMenu().performIdentifierAction(R.id.nav_faq, 0);
        drawer.getMenu().performIdentifierAction(R.id.nav_share, 0);
        drawer.getMenu().performIdentifierAction(R.id.nav_achievements, 0);
        idle();
        assertEquals(Arrays.asList("achievement_reach_level_10", "achievement_faq", "achievement_spread_the_word"), shadowOf(main).getNextStartedActivityForResult().intent
                .getStringArrayListExtra(Achievements.EXTRA_UNLOCKED_IDS));
        // The leaderboard item opens the Play Games screen for this app's leaderboard id.
        drawer.getMenu().performIdentifierAction(R.id.nav_leaderboard, 0);
        idle();
        assertEquals(main.getString(R.string.leaderboard_chessminigames_leaderboard), shadowOf(main)
                .getNextStartedActivityForResult().intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void withoutSignInTheGamesScreensAskToSignIn() {
        bindBillingStandIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Skips sign-in and confirms with the negative button, as in the sign-in tests.
        click(main, R.id.btnSkipSignIn);
        dialog(BUTTON_NEGATIVE);
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        for (int item : new int[] {R.id.nav_leaderboard, R.id.nav_achievements}) {
            drawer.getMenu().performIdentifierAction(item, 0);
            idle();
            // Each games item brings up a "Sign-in required" dialog instead of a Play Games
            // screen; the final check shows that no activity was started.
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertEquals("Sign-in required", shadowOf(ask).getTitle().toString());
            dialog(BUTTON_NEGATIVE);
        }
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    private static void playLevel(MainActivity main) {
        // Calls the level list's selection handler directly rather than going through the drawer.
        main.getLevelGames().onExerciseSelected(Exercise.SquareColor);
        idle();
        click(main, R.id.btnPlay);
    }

    private static void submit(MainActivity main, long score) {
        // Puts a leaderboard score in place before the app reads it.
        Games.Leaderboards.submitScoreImmediate(main.getApiClient(), main.getString(R.string.leaderboard_chessminigames_leaderboard), score);
    }

    private static long leaderboard(MainActivity main) {
        final LeaderboardScore[] score = new LeaderboardScore[1];
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(main.getApiClient(),
                main.getString(R.string.leaderboard_chessminigames_leaderboard), 2, 0)
                .setResultCallback(result -> score[0] = result.getScore());
        // A null score, meaning no entry or a callback that has not run, reads as 0.
        return score[0] == null ? 0 : score[0].getRawScore();
    }

    private static Object points() {
        final Object[] value = new Object[1];
        // A single read of the stored points; onCancelled leaves the value null.
        stored("SquareColor").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            @Override public void onCancelled(DatabaseError error) { }
        });
        return value[0];
    }

    private static List<String> unlocked(MainActivity main) {
        // The unlocked ids are taken from the extras of the intent that would open the
        // achievements screen.
        return Games.Achievements.getAchievementsIntent(main.getApiClient()).getStringArrayListExtra(Achievements.EXTRA_UNLOCKED_IDS);
    }

    /** Taps the result screen's share button; the text offered to the chooser. */
    private static String shared(MainActivity main) {
        main.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser intent wraps the share intent under EXTRA_INTENT, and the text sits in that
        // inner intent.
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }
}
