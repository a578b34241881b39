package com.obralia.chessmemorizer.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Signs the player in to the games services for one activity. The client connects on start when
 * auto sign-in is on or the player signed in before (and did not sign out), and when the user asks.
 * Each new sign-in is reported once to the listener, on the UI thread; reconnecting after a stop
 * reports nothing.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    public static final int CLIENT_GAMES = 1;

    private static final String PREFS = "GameHelper";
    private static final String KEY_SIGNED_IN = "signedIn";

    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }

    private Activity activity;
    private final int clientTypes;
    private boolean autoSignIn = true;
    private GameHelperListener listener;
    private GoogleApiClient apiClient;
    // true once the current sign-in has been reported
    private boolean reported;

    public GameHelper(Activity activity, int clientTypes) {
        this.activity = activity;
        this.clientTypes = clientTypes;
    }

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    /**
     * Builds the games client. The web client id matters only to Google sign-in, which the activity
     * runs itself.
     */
    public void setup(GameHelperListener listener, String webClientId) {
        this.listener = listener;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this);
        if ((clientTypes & CLIENT_GAMES) != 0)
            builder.addApi(Games.API);
        apiClient = builder.build();
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        if (autoSignIn || prefs().getBoolean(KEY_SIGNED_IN, false))
            apiClient.connect();
    }

    public void onStop() {
        apiClient.disconnect();
    }

    /**
     * This helper starts no screen of its own (the client connects without one), so no result is
     * its to handle; the activity's own request codes are left alone.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public boolean isSignedIn() {
        return apiClient != null && apiClient.isConnected();
    }

    /** Started by the user: connects, and the connection is reported. */
    public void beginSignIn() {
        apiClient.connect();
    }

    public void signOut() {
        apiClient.disconnect();
        reported = false;
        prefs().edit().putBoolean(KEY_SIGNED_IN, false).apply();
    }

    /** Gives the sign-in up: signs out and reports the failure. */
    public void handleSignInFailure() {
        signOut();
        report(false);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        prefs().edit().putBoolean(KEY_SIGNED_IN, true).apply();
        if (!reported) {
            reported = true;
            report(true);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // the next start connects again
    }

    private void report(final boolean succeeded) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (succeeded)
                    listener.onSignInSucceeded();
                else
                    listener.onSignInFailed();
            }
        });
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
