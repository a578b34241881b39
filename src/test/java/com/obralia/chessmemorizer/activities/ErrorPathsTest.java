/*
 * Drives MainActivity under Robolectric through the paths where sign-in fails, billing never sets
 * up, a payload doesn't match or a purchase is declined. Each test checks that the app stays on a
 * consistent screen with nothing connected or bought. The tests rely on the per-test reset
 * inherited from AppTestSupport. They idle the main looper after each user action, so posted work
 * has run before the assertions.
 */
package com.obralia.chessmemorizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;

import com.google.android.gms.games.Games;
import com.google.firebase.auth.FirebaseAuth;
import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.adapter.MiniGameAdapter;
import com.obralia.chessmemorizer.fragments.MainFragment;
import com.obralia.chessmemorizer.fragments.MiniGameListFragment;
import com.obralia.chessmemorizer.fragments.SignInFragment;
import com.obralia.chessmemorizer.helper.iap.util.IabHelper;
import com.obralia.chessmemorizer.helper.iap.util.Purchase;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class ErrorPathsTest extends AppTestSupport {

    @Test
    public void failedGoogleSignInLeavesTheSignInScreenAndLocksTheDrawer() {
        // Billing is bound so that only the sign-in can fail.
        bindBillingStandIn();
        // Built directly instead of through startAndSignIn, so the sign-in screen can be answered
        // with a failure.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // the screen is left without an answer, then with one that names no account
        for (Intent answer : new Intent[]{null, new Intent()}) {
            // Each round taps Sign in again, so the second round also shows that a failed attempt
            // leaves the button working.
            main.findViewById(R.id.btnSignIn).performClick();
            idle();
            ShadowActivity.IntentForResult google = shadowOf(main).getNextStartedActivityForResult();
            shadowOf(main).receiveResult(google.intent, Activity.RESULT_CANCELED, answer);
            idle();
            assertTrue(main.currentFragment() instanceof SignInFragment);
            assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
            // Neither the games client nor Firebase may be signed in after either answer.
            assertFalse(main.getApiClient().isConnected());
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }
    }

    @Test
    public void billingThatNoServiceAnswersIsTriedFourTimesThenLeftAlone() {
        // the store's service is found but binds to nothing
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        // A resolve entry with no component behind it lets the lookup in startSetup succeed, while
        // no binding is registered for the intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), info);
        MainActivity main = startAndSignIn();

        int setups = 0;
        // Counts the connections created inside IabHelper, whose class names start with its name,
        // such as an anonymous inner class.
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            if (c.getClass().getName().startsWith(IabHelper.class.getName())) setups++;
        }
        // Exactly four attempts after the whole start and sign-in; a fifth would mean setup kept
        // being retried.
        assertEquals(4, setups);
        assertTrue(main.currentFragment() instanceof MainFragment);
        // No inventory was ever filled, since no setup succeeded.
        assertNull(main.inventory);
    }

    @Test
    public void purchaseCountsOnlyWithThePlayersPayload() throws Exception {
        MainActivity main = startSignedIn();
        String player = Games.Players.getCurrentPlayer(main.getApiClient()).getPlayerId();
        // An empty payload and one with another player's prefix are both refused.
        assertFalse(main.verifyPurchase(purchase("")));
        assertFalse(main.verifyPurchase(purchase("someone" + "chessmemoreloaded")));
        assertTrue(main.verifyPurchase(purchase(player + "chessmemoreloaded")));
        // Upper-casing the expected payload still passes, so the comparison ignores case.
        assertTrue(main.verifyPurchase(purchase((player + "chessmemoreloaded").toUpperCase())));
        // signed out, not even the right payload counts
        main.handleSignInFailure();
        // Lets the posted sign-out work run before checking.
        idle();
        assertFalse(main.verifyPurchase(purchase(player + "chessmemoreloaded")));
    }

    @Test
    public void cancellingThePurchaseDialogStartsNoPurchase() {
        MainActivity main = startSignedIn();
        main.findViewById(R.id.btnNewMatch).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof MiniGameListFragment);
        RecyclerView list = (RecyclerView) main.currentFragment().getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position makes the list bind that row, as
            // findViewHolderForAdapterPosition returns null for rows not laid out.
            list.scrollToPosition(i);
            idle();
            MiniGameAdapter.MiniGameViewHolder holder = (MiniGameAdapter.MiniGameViewHolder) list.findViewHolderForAdapterPosition(i);
            if (holder.gameType == Exercise.CompareMaterial) {
                holder.itemView.performClick();
                break;
            }
        }
        idle();
        AlertDialog purchase = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(purchase.isShowing());
        purchase.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(purchase.isShowing());
        // No intent sender was started, so no buy screen was ever opened.
        assertNull(shadowOf(main).getLastIntentSenderRequest());
        assertTrue(main.currentFragment() instanceof MiniGameListFragment);
    }

    private static Purchase purchase(String payload) throws Exception {
        // The constructor is package-private, hence reflection. The payload is inserted into the
        // JSON unescaped, so it must contain no quote.
        Constructor<Purchase> c = Purchase.class.getDeclaredConstructor(String.class);
        c.setAccessible(true);
        return c.newInstance("{\"productId\":\"no_ads\",\"developerPayload\":\"" + payload + "\"}");
    }
}
