/*
 * Checks the launch screen. It shows the version text and, after 500 ms on the main looper, starts
 * the intro on a first run, or the main activity once setShowIntro(true) has been stored. Without
 * an active network it starts nothing and shows a dialog whose button opens system settings.
 */
package com.obralia.chessmemorizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends AppTestSupport {

    @Test
    public void onlineShowsVersionThenIntroOnFirstRunAndMainAfter() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals("version 2.1.22 (48)", ((TextView) launch.findViewById(R.id.tvVersion)).getText().toString());
        // 499 ms is one short of the delay, so nothing has started yet, and the next millisecond
        // triggers the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(nextStarted(launch));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(IntroActivity.class.getName(), nextStarted(launch));

        // Storing true here makes the next launch go to the main activity instead of the intro.
        AppPreferences.getInstance(launch).setShowIntro(true);
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainActivity.class.getName(), nextStarted(again));
    }

    @Test
    public void offlineShowsNoInternetDialogWhoseButtonOpensSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline to the launch screen.
        shadowOf(cm).setActiveNetworkInfo(null);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Two seconds is well past the 500 ms delay, which shows that nothing starts at all while
        // offline.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted(launch));

        // The latest dialog is the no-internet one, and its positive button starts the system
        // settings screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(launch).getNextStartedActivity().getAction());
    }
}
