/*
 * Drives the main activity through Robolectric to check the home screen, the drawer's menu, logout
 * and the back key. Fresh activity builds stand for later openings of the app, to see what
 * persists between them. Each test begins with startSignedIn, then taps views and picks drawer
 * items through select. It reads results back through text, shownDialog and the shadow activity's
 * record of started intents. Dialog lookups search ShadowDialog's list of shown dialogs, so a
 * check that a dialog is absent on a later opening resets that list first. Drawer slides only
 * reach their end when settle draws frames while the main looper's clock advances.
 */
package com.obralia.chessmemorizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.fragments.AboutMeFragment;
import com.obralia.chessmemorizer.fragments.CopyrightImagesFragment;
import com.obralia.chessmemorizer.fragments.FaqFragment;
import com.obralia.chessmemorizer.fragments.FeaturesFragment;
import com.obralia.chessmemorizer.fragments.LibrariesFragment;
import com.obralia.chessmemorizer.fragments.MainFragment;
import com.obralia.chessmemorizer.fragments.MiniGameFragment;
import com.obralia.chessmemorizer.fragments.MiniGameIntroFragment;
import com.obralia.chessmemorizer.fragments.MiniGameListFragment;
import com.obralia.chessmemorizer.fragments.SignInFragment;
import com.obralia.chessmemorizer.light.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeAndDrawerTest extends AppTestSupport {

    @Test
    public void homeShowsVersionScoreAndRankWelcomesOnceAndOpensRankInfoAndLeaderboard() {
        // On the first opening the score line shows 0 with n/a where a player name later appears,
        // as in the "130 (Local Player)" check further down.
        MainActivity main = startSignedIn();
        assertEquals("version 2.1.22 (48)", text(main, R.id.tvVersion));
        assertEquals("0 (n/a)", text(main, R.id.tvScore));

        // The welcome dialog shows on this first opening. Confirming it leaves the drawer open,
        // but only after settle has let the slide finish, so the check waits for settle.
        AlertDialog welcome = shownDialog(R.string.welcome_message);
        assertNotNull(welcome);
        welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        settle(main);
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.START));

        // Tapping the rank label shows the rank explanation dialog. Tapping the score starts the
        // leaderboard screen for a result with request code 1003.
        main.findViewById(R.id.tvLevel).performClick();
        assertTrue(shownDialog(R.string.rank_message).isShowing());

        main.findViewById(R.id.tvScore).performClick();
        ShadowActivity.IntentForResult board = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1003, board.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES", board.intent.getAction());

        // A returning player with 130 points on the leaderboard opens the app again.
        Games.Leaderboards.submitScoreImmediate(main.getApiClient(),
                main.getString(R.string.leaderboard_chessminigames_leaderboard), 130);
        // Clears the record of shown dialogs, so the absent-welcome check below sees only dialogs
        // of the new opening.
        ShadowDialog.reset();
        MainActivity again = openAgain();
        settle(again);
        // With 130 points the home screen shows rank 2 and a level wheel at 0.6, and the welcome
        // dialog does not return for this player.
        assertEquals("130 (Local Player)", text(again, R.id.tvScore));
        assertEquals("2", text(again, R.id.tvLevel));
        assertEquals(0.6f, ((ProgressWheel) again.findViewById(R.id.wheel_level)).getProgress(), 0.001f);
        assertEquals("Score: 130 (Local Player)", text(again, R.id.tvCurrentLevel));
        assertNull(shownDialog(R.string.welcome_message));
    }

    @Test
    public void likeThenRateDialogsShowOnTheThirdOpeningOnly() {
        startSignedIn();
        openAgain();
        assertNull(shownDialog(R.string.like_app_message));
        MainActivity third = openAgain();
        shownDialog(R.string.like_app_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shownDialog(R.string.rate_dialog_message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=" + third.getPackageName(), shadowOf(third).getNextStartedActivity().getDataString());
        // After the reset, a fourth opening shows no like dialog, so the prompt comes on the third
        // opening only.
        ShadowDialog.reset();
        openAgain();
        assertNull(shownDialog(R.string.like_app_message));
    }

    @Test
    public void drawerItemsShowTheirScreensOrStartTheirIntentsAndMenuOffersNoAds() {
        MainActivity main = startSignedIn();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opening without animation means no settle is needed before picking an item. Closing
        // after a pick is animated, so settle runs before the drawer is checked as shut.
        drawer.openDrawer(Gravity.START, false);
        select(main, R.id.nav_faq);
        assertTrue(main.currentFragment() instanceof FaqFragment);
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Visiting the FAQ has unlocked its achievement. It appears in the unlocked ids of the
        // achievements screen, which is started with request code 1004.
        select(main, R.id.nav_achievements);
        ShadowActivity.IntentForResult achievements = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1004, achievements.requestCode);
        assertTrue(achievements.intent.getStringArrayListExtra(Achievements.EXTRA_UNLOCKED_IDS)
                .contains(main.getString(R.string.achievement_faq)));

        select(main, R.id.nav_minigames);
        assertTrue(main.currentFragment() instanceof MiniGameListFragment);
        select(main, R.id.nav_features);
        assertTrue(main.currentFragment() instanceof FeaturesFragment);
        // Picking Features also sets the action bar title to that screen's name.
        assertEquals("Features", main.getSupportActionBar().getTitle().toString());
        select(main, R.id.nav_copyright_img);
        assertTrue(main.currentFragment() instanceof CopyrightImagesFragment);
        select(main, R.id.nav_libs);
        assertTrue(main.currentFragment() instanceof LibrariesFragment);
        select(main, R.id.nav_about);
        assertTrue(main.currentFragment() instanceof AboutMeFragment);
        // The about screen's buttons start a view intent for the Facebook URL and a chooser. The
        // chooser's wrapped mail intent holds the support address as its first recipient.
        main.findViewById(R.id.ibFacebook).performClick();
        assertEquals(main.getString(R.string.url_facebook), shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.ibMail).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        select(main, R.id.nav_home);
        assertTrue(main.currentFragment() instanceof MainFragment);

        select(main, R.id.nav_share);
        // Sharing also wraps its intent in a chooser, and the text ends with this package's store
        // link. The share unlocks the spread-the-word achievement as well.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + main.getPackageName()));
        assertTrue(Games.Achievements.getAchievementsIntent(main.getApiClient()).getStringArrayListExtra(
                Achievements.EXTRA_UNLOCKED_IDS).contains(main.getString(R.string.achievement_spread_the_word)));
        select(main, R.id.nav_rate);
        assertEquals("market://details?id=" + main.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());

        // The toolbar offers the no-ads item, and choosing it starts the billing purchase flow for
        // a result.
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_no_ads).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_no_ads, 0);
        idle();
        ShadowActivity.IntentForResult purchase = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.vending.billing.PURCHASE", purchase.intent.getAction());
    }

    @Test
    public void logoutSignsOutShowsSignInAndLocksTheDrawer() {
        MainActivity main = startSignedIn();
        // Logging out replaces home with sign-in, locks the drawer closed and disconnects the
        // games client.
        main.findViewById(R.id.btnLogout).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof SignInFragment);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        assertFalse(main.getApiClient().isConnected());

        // Signed out stays so: the next opening asks to sign in again.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(again.currentFragment() instanceof SignInFragment);
    }

    @Test
    public void backClosesTheDrawerFirstLeavesGamesAndScreensAndExitsFromHome() {
        // Back with the drawer open only closes the drawer and does not finish. From a drawer
        // screen such as FAQ, back returns home.
        MainActivity main = startSignedIn();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        main.onBackPressed();
        settle(main);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());

        select(main, R.id.nav_faq);
        main.onBackPressed();
        idle();
        assertTrue(main.currentFragment() instanceof MainFragment);

        // A demo game is left at once, back to its intro.
        select(main, R.id.nav_minigames);
        playFirstListed(main);
        main.onBackPressed();
        idle();
        assertTrue(main.currentFragment() instanceof MiniGameIntroFragment);

        // A Level game asks first; "yes" abandons it to home.
        select(main, R.id.nav_home);
        // The latest dialog at this point is the match button's first-time hint, which is
        // confirmed to reach the Level list.
        main.findViewById(R.id.btnNewMatch).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        playFirstListed(main);
        main.onBackPressed();
        idle();
        // Back during a Level game keeps the game and asks through the leaving dialog. Confirming
        // abandons the game and returns home.
        assertTrue(main.currentFragment() instanceof MiniGameFragment);
        AlertDialog leave = shownDialog(R.string.leaving_game_message);
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof MainFragment);

        // Back on home, with nothing else open, finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Taps the first exercise of the list shown, then Play on its intro. */
    private static void playFirstListed(MainActivity main) {
        // Position 0 needs a laid-out view holder. idle lets each click's fragment change run
        // before the currentFragment checks.
        RecyclerView list = (RecyclerView) main.findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(main.currentFragment() instanceof MiniGameIntroFragment);
        main.findViewById(R.id.btnPlay).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof MiniGameFragment);
    }

    /** The app opened again by a returning (still signed-in) player. */
    private static MainActivity openAgain() {
        // A fresh build of the activity plays a new opening of the app, which is expected to land
        // on home rather than sign-in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(main.currentFragment() instanceof MainFragment);
        return main;
    }

    /**
     * Fires the drawer menu item as a tap would, then idles so the fragment change lands before
     * the caller checks currentFragment.
     */
    private static void select(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Lets the drawer's slide run to its end: the views are drawn frame by frame. */
    private static void settle(Activity activity) {
        // A 1×1 bitmap is enough because only the drawing pass matters, not the pixels. Each draw
        // steps the drawer's animation and each 16 ms idle advances the looper clock, so 120
        // frames cover 1920 ms of sliding.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 120; frame++) {
            activity.getWindow().getDecorView().draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown alert dialog whose message is the given string, or null. */
    private static AlertDialog shownDialog(int messageId) {
        // Compares against the resolved string text, skipping dialogs that are not alert dialogs
        // or have no message view. When several shown dialogs match, the last one in the list
        // wins.
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = (TextView) dialog.findViewById(android.R.id.message);
            if (dialog instanceof AlertDialog && view != null && message.contentEquals(view.getText()))
                found = (AlertDialog) dialog;
        }
        return found;
    }
}
