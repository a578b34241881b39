/*
 * Drives the main activity through its first screen under Robolectric. One test signs in and
 * checks that the home fragment, an unlocked drawer, the player's name and a Firebase user follow.
 * The other skips sign-in, confirms, and checks for home with ads on and no logout button. Each
 * test builds a fresh activity and calls idle() after each step whose effects are posted, so its
 * assertions see the settled screen.
 */
package com.obralia.chessmemorizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.fragments.MainFragment;
import com.obralia.chessmemorizer.fragments.SignInFragment;
import com.obralia.chessmemorizer.light.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void signInReachesHomeWithPlayerNameAndFirebaseUser() {
        // Called before the activity is built, so it is in place when setup() takes the activity
        // through create, start and resume.
        bindBillingStandIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(main.currentFragment() instanceof SignInFragment);
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Before sign-in the navigation drawer is locked shut and cannot be pulled from the start
        // edge.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        main.findViewById(R.id.btnSignIn).performClick();
        idle();
        // The sign-in button starts an activity for a result. Robolectric records that request
        // instead of launching it, and the next line feeds it back as RESULT_OK with the request's
        // own extras copied into the reply.
        ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull(google);
        shadowOf(main).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtras(google.intent));
        idle();

        assertTrue(main.currentFragment() instanceof MainFragment);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        assertEquals("Local Player", ((TextView) main.findViewById(R.id.tvUser)).getText().toString());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void skipAsksToConfirmThenHomeWithAdsAndNoLogout() {
        bindBillingStandIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btnSkipSignIn).performClick();
        // Skip only shows a confirmation dialog: the sign-in fragment stays until a button is
        // pressed, and here the negative button is the one that goes on to home.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(main.currentFragment() instanceof SignInFragment);
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        assertTrue(main.currentFragment() instanceof MainFragment);
        assertTrue(main.adsEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.btnLogout).getVisibility());
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }
}
