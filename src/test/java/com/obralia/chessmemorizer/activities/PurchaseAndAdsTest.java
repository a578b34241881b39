/*
 * Checks buying paid exercises and the no-ads item, and how ads behave, by playing the store's
 * side of each purchase flow. buy taps Buy in the purchase dialog and hands off to answerStore.
 * answerStore takes the latest intent-sender request, checks it is a new flow, sends it and feeds
 * a chosen result back through onActivityResult. Owned items placed in the bound billing service
 * carry BAD_SIGNATURE, so the tests see how the app treats purchases that do not verify. Shared
 * list and dialog helpers come from MiniGameListTest.
 */
package com.obralia.chessmemorizer.activities;

import static com.obralia.chessmemorizer.activities.MiniGameListTest.navigate;
import static com.obralia.chessmemorizer.activities.MiniGameListTest.openList;
import static com.obralia.chessmemorizer.activities.MiniGameListTest.price;
import static com.obralia.chessmemorizer.activities.MiniGameListTest.row;
import static com.obralia.chessmemorizer.activities.MiniGameListTest.tapDialog;
import static com.obralia.chessmemorizer.activities.MiniGameListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.BillingServiceStandIn;
import com.google.android.gms.games.Games;
import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.fragments.GameResultFragment;
import com.obralia.chessmemorizer.fragments.MainFragment;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

/** J17 purchases and J18 ads, with the purchase checks they rest on. A tall screen shows all six rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PurchaseAndAdsTest extends AppTestSupport {
    /**
     * Passed as the signature of purchase data in place of one made with the app's key, so
     * verification of that data is expected to fail.
     */
    static final String BAD_SIGNATURE = "bm90IGEgc2lnbmF0dXJl";

    @Test
    public void unownedExerciseOpensPurchaseDialogWhoseBuyTheStoreAnswersUnpaid() {
        // The row of an unowned paid exercise opens the unlock dialog with its price. A cancelled
        // store screen ends in the not-successful dialog.
        MainActivity main = startSignedIn();
        openList(main, R.id.btnNewTraining);
        row(main, Exercise.CompareMaterial).performClick();
        idle();
        AlertDialog purchase = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unlock mini-game", shadowOf(purchase).getTitle().toString());
        assertTrue(shadowOf(purchase).getMessage().toString().startsWith("Compare Material is a paid mini-game. Unlock it for $0.99"));
        assertEquals("Buy $0.99", purchase.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The returned request is kept so the next answerStore can check that a new flow started
        // rather than the old one being reused.
        IntentSenderRequest flow = buy(main, null, Activity.RESULT_CANCELED, null);
        assertLatestDialog("Purchase not successful", R.string.purchase_not_successful_message);

        row(main, Exercise.CompareMaterial).performClick();
        idle();
        // Neutral on the unlock dialog opens the exercise as a demo instead of buying it.
        tapDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Compare Material", text(main.currentFragment().getView(), R.id.tvNameMiniGame));
        assertEquals("Demo", text(main.currentFragment().getView(), R.id.tvGameType));

        // The no-ads menu item and the features screen's disable-ads button each start their own
        // purchase flow. Each flow is compared with the one before it.
        shadowOf(main).clickMenuItem(R.id.action_no_ads);
        idle();
        flow = answerStore(main, flow, Activity.RESULT_CANCELED, null);
        assertLatestDialog("Purchase not successful", R.string.purchase_not_successful_message);
        navigate(main, R.id.nav_features);
        main.findViewById(R.id.btnDisableAds).performClick();
        idle();
        answerStore(main, flow, Activity.RESULT_CANCELED, null);
        assertLatestDialog("Purchase not successful", R.string.purchase_not_successful_message);
    }

    @Test
    public void purchaseThatCannotStartWithoutAStoreSaysSoAndRetriesTheSetup() {
        // Here no billing service is bound first. Both the buy tap and the no-ads item end at once
        // in the error dialog instead of a store screen.
        MainActivity main = startAndSignIn();
        openList(main, R.id.btnNewTraining);
        row(main, Exercise.PiecesAttacked).performClick();
        idle();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertLatestDialog("Error", R.string.this_did_not_work);
        shadowOf(main).clickMenuItem(R.id.action_no_ads);
        idle();
        assertLatestDialog("Error", R.string.this_did_not_work);
        // Confirming the error dialog builds a new iabHelper, so keeping the old one shows the
        // setup was retried. The exercise stays unpurchased.
        Object setup = main.iabHelper;
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertNotSame(setup, main.iabHelper);
        assertFalse(main.piecesAttackedPurchased);
    }

    @Test
    public void afterSkippingSignInBannerLoadsAndInterstitialShowsAfterAResult() {
        // Billing is bound before the activity is built. Skipping sign-in and declining the
        // follow-up dialog leads home with the top banner visible, its request carrying the
        // keywords array, and an interstitial already loaded.
        bindBillingStandIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.btnSkipSignIn).performClick();
        idle();
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(main.currentFragment() instanceof MainFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewBannerTop).getVisibility());
        assertEquals(Arrays.asList(main.getResources().getStringArray(R.array.keywords)),
                Arrays.asList(main.topBannerRequest.getKeywords().toArray()));
        assertTrue(main.interstitialAd.isLoaded());

        openList(main, R.id.btnNewTraining);
        row(main, Exercise.SquareColor).performClick();
        // Sixteen taps on the white square, each after two seconds of looper time, then two more
        // seconds reach the result screen. The interstitial stays loaded until Exit and is no
        // longer loaded afterwards, once shown.
        for (int question = 0; question < 16; question++) {
            idleFor(2);
            main.findViewById(R.id.rlWhiteSquare).performClick();
        }
        idleFor(2);
        assertTrue(main.currentFragment() instanceof GameResultFragment);
        assertTrue(main.interstitialAd.isLoaded());
        main.findViewById(R.id.btnExit).performClick();
        idle();
        assertTrue(main.currentFragment() instanceof MainFragment);
        assertFalse(main.interstitialAd.isLoaded());   // shown
    }

    @Test
    public void purchaseWhoseSignatureDoesNotVerifyNeverCounts() throws Exception {
        BillingServiceStandIn billing = bindBillingStandIn();
        MainActivity main = startAndSignIn();
        // Both items are owned in the billing service but signed with BAD_SIGNATURE. After the
        // purchases-updated broadcast neither counts: ads stay on and the price still shows.
        billing.markOwned("sku_comparematerial", purchaseJson("sku_comparematerial", payload(main)), BAD_SIGNATURE);
        billing.markOwned("no_ads", purchaseJson("no_ads", payload(main)), BAD_SIGNATURE);
        main.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        idle();
        assertTrue(main.adsEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.adViewBannerTop).getVisibility());
        openList(main, R.id.btnNewTraining);
        assertEquals("$0.99", price(main, Exercise.CompareMaterial));

        // The store knows the item as owned, so it refuses to sell it again.
        row(main, Exercise.CompareMaterial).performClick();
        idle();
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        assertLatestDialog("Purchase not successful", R.string.purchase_already_message);

        // A purchase screen answering "paid" with data the key did not sign is not successful.
        row(main, Exercise.PieceLegalMoves).performClick();
        idle();
        // The result uses the store's keys: response code 0 plus purchase data and signature. The
        // data names the exercise and carries the payload built by payload, so only the signature
        // is wrong.
        buy(main, null, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseJson("sku_piecelegalmoves", payload(main)))
                .putExtra("INAPP_DATA_SIGNATURE", BAD_SIGNATURE));
        assertLatestDialog("Purchase not successful", R.string.purchase_not_successful_message);
        // The exercise stays locked, and its row opens the unlock dialog again.
        row(main, Exercise.PieceLegalMoves).performClick();
        idle();
        assertEquals("Unlock mini-game", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** Taps Buy in the shown purchase dialog and answers the store's screen. */
    private static IntentSenderRequest buy(MainActivity main, IntentSenderRequest before, int resultCode, Intent answer) {
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        return answerStore(main, before, resultCode, answer);
    }

    /** Plays the store's purchase screen of a new purchase flow (not `before`) and answers it. */
    private static IntentSenderRequest answerStore(MainActivity main, IntentSenderRequest before, int resultCode, Intent answer) {
        // If the tap started no new flow, the last request would still be the previous one.
        // assertNotSame then fails instead of answering an old request.
        IntentSenderRequest request = shadowOf(main).getLastIntentSenderRequest();
        assertNotSame(before, request);
        // Sending the request records the store's screen as an activity started on the
        // application. When no answer is given, that recorded intent itself is handed back as the
        // result data.
        request.send();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(main).callOnActivityResult(request.requestCode, resultCode, answer != null ? answer : screen);
        idle();
        return request;
    }

    private static void assertLatestDialog(String title, int message) {
        // Requires the latest alert dialog to be showing, with exactly this title and the full
        // text of the message resource.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(dialog).getMessage().toString());
    }

    private static void idleFor(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String payload(MainActivity main) {
        // The signed-in player's id followed by a fixed suffix, used as the developer payload in
        // purchase data.
        return Games.Players.getCurrentPlayer(main.getApiClient()).getPlayerId() + "chessmemoreloaded";
    }

    private static String purchaseJson(String sku, String payload) throws Exception {
        // Only productId and developerPayload are set, and every other purchase field is left out.
        return new JSONObject().put("productId", sku).put("developerPayload", payload).toString();
    }
}
