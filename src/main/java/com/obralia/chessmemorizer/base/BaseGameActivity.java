/*
 * Base activity for screens that use Google sign-in, Play Games and Firebase. onCreate sets up a
 * Firebase auth listener, the GameHelper and a GoogleApiClient for Google Sign-In. onStart and
 * onStop attach and detach the listener and forward to the GameHelper, so the helper must exist
 * before onStart. A Google sign-in result arriving in onActivityResult is exchanged for a Firebase
 * credential behind a progress dialog that cannot be cancelled. The score helpers keep
 * per-exercise mini-game scores under users/uid/MiniGameScore in the Realtime Database, and push a
 * running total to a Play Games leaderboard along with level achievements.
 */
package com.obralia.chessmemorizer.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.obralia.chessmemorizer.helper.DebugLog;
import com.obralia.chessmemorizer.helper.ProgressUtils;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;

/**
 * Receives connection failures of apiClient through enableAutoManage, and GameHelper sign-in
 * outcomes. All three callbacks are empty here, for subclasses to override.
 */
public abstract class BaseGameActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener,
        GameHelper.GameHelperListener {

    // Client used to interact with Google Sign-In.
    protected GoogleApiClient apiClient;

    protected final int resolutionRequestCode = 1003;
    protected final int errorRequestCode = 1004;
    /**
     * Tags the Google sign-in intent started by startSignInIntent; onActivityResult matches this
     * code.
     */
    protected final int signInRequestCode = 7804;

    // client types handed to the GameHelper
    protected int clientType;

    private ProgressDialog progressDialog;

    // handle to the underlying GameHelper object
    protected GameHelper gameHelper;

    /**
     * The GameHelper receives this only when getGameHelper creates it, so changing it afterwards
     * has no effect.
     */
    protected boolean autoSignIn;

    /**
     * Defaults to the games client with auto sign-in off.
     */
    protected BaseGameActivity() {
        clientType = GameHelper.CLIENT_GAMES;
        autoSignIn = false;
    }

    /**
     * Constructor
     *
     * @param clientsToUse the client types handed to the GameHelper
     */
    protected BaseGameActivity(int clientsToUse) {
        // Sets the default first, then replaces it with the caller's client types.
        clientType = GameHelper.CLIENT_GAMES;
        autoSignIn = false;
        setClientType(clientsToUse);
    }

    public void unlockAchievement(String achievementId) {
        try {
            // An IllegalStateException here is swallowed, so the unlock is skipped without any
            // error being shown.
            Games.Achievements.unlock(this.getApiClient(), achievementId);
        } catch(IllegalStateException e) {
            // ignored
        }
    }

    /**
     * Sets the requested client types for the GameHelper object.
     *
     * <p>
     * This must be called before getGameHelper() creates the helper to have any effect.
     * </p>
     *
     * @param clientTypes the client types handed to the GameHelper
     */
    protected void setClientType(int clientTypes) {
        clientType = clientTypes;
    }

    /**
     * Get the GameHelper object, creating it on first use.
     *
     * @return the GameHelper object
     */
    public GameHelper getGameHelper() {
        // Created on the first call with the clientType and autoSignIn values current at that
        // moment. Later calls return the same object.
        if (gameHelper == null) {
            gameHelper = new GameHelper(this, clientType);
            gameHelper.setAutoSignIn(autoSignIn);
        }
        return gameHelper;
    }

    // Firebase related
    private FirebaseAuth.AuthStateListener authListener;
    protected FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        firebaseAuth = FirebaseAuth.getInstance();
        // Only logs sign-in changes. onStart adds it and onStop removes it.
        authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth firebaseAuth) {

                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    DebugLog.logError("BaseGameActivity","onAuthStateChanged:signed_in:" + user.getUid());
                } else {
                    // User is signed out
                    DebugLog.logError("BaseGameActivity","onAuthStateChanged:signed_out");
                }
            }
        };
        // Makes sure the helper exists before setup. If a subclass already created it, this step
        // is skipped.
        if (gameHelper == null)
            getGameHelper();
        // Uses the same web client ID resource that requestIdToken uses below.
        gameHelper.setup(this, getString(R.string.default_web_client_id));

        // requestIdToken makes the sign-in result carry an ID token, which firebaseAuthWithGoogle
        // turns into a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        apiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The auth listener is active only between onStart and onStop.
        firebaseAuth.addAuthStateListener(authListener);

        gameHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (authListener != null) {
            firebaseAuth.removeAuthStateListener(authListener);
        }

        // A dialog still showing at stop is dismissed and dropped. A later dismissProgressDialog
        // call then finds no dialog and catches the resulting exception.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            progressDialog = null;
        }

        gameHelper.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception from dismissing during teardown is ignored.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            // nothing to do
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result goes to the GameHelper first, including the sign-in result, which this
        // class then also handles.
        gameHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == signInRequestCode) {
            // handleSignInResult treats a null result as a failure.
            handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result != null) {
            DebugLog.logError("BaseGameActivity","handleSignInResult:" + result.isSuccess());
            if (result.isSuccess()) {
                // Signed in successfully, authenticate with Firebase
                showProgressDialog(getString(R.string.loading));
                firebaseAuthWithGoogle(result.getSignInAccount());

            } else
                handleSignInFailure();
        } else {
            handleSignInFailure();
        }
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
       DebugLog.logError("BaseGameActivity","firebaseAuthWithGoogle:" + acct.getId());

        // Only the ID token is passed; the access token argument is null.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        firebaseAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<Object>() {
                    @Override
                    public void onComplete(Task<Object> task) {
                        // The dialog is dismissed for both outcomes.
                        dismissProgressDialog();
                        DebugLog.logError("BaseGameActivity","signInWithCredential:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified.
                        if (!task.isSuccessful()) {
                            Answers.getInstance().logCustom(new CustomEvent("Firebase signIn failed"));
                            DebugLog.logError("BaseGameActivity","signInWithCredential:" + task.getException());
                            Toast.makeText(BaseGameActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Answers.getInstance().logCustom(new CustomEvent("Firebase signIn succeeded"));
                        }
                    }
                });
    }

    /**
     * The Games client and the signed-in state come from the GameHelper, not from apiClient, which
     * only serves Google Sign-In here.
     */
    protected GoogleApiClient getApiClient() {
        return gameHelper.getApiClient();
    }

    protected boolean isSignedIn() {
        return gameHelper.isSignedIn();
    }

    protected void beginSignIn() {
        gameHelper.beginSignIn();
    }

    protected void endSignIn() {
        gameHelper.signOut();
    }

    /**
     * handleSignInResult calls this when the Google sign-in result is null or unsuccessful.
     */
    public abstract void handleSignInFailure();

    protected void handleSignInFailureStart() {
        gameHelper.handleSignInFailure();
    }

    protected void startSignInIntent() {
        // The result comes back to onActivityResult with signInRequestCode.
        startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(apiClient), signInRequestCode);
    }

    public void showProgressDialog(String message) {
        try {
            if (this.progressDialog == null)
                this.progressDialog = new ProgressDialog(this);

            // Any dialog already showing is dismissed and a fresh one is built, so only one
            // spinner is on screen at a time.
            if (this.progressDialog.isShowing())
                this.progressDialog.dismiss();

            this.progressDialog = new ProgressDialog(this);

            // An empty message falls back to the loading text. A null message throws here; the
            // catch logs it and no dialog is shown.
            if (message.length() == 0)
                message = getString(R.string.loading);

            this.progressDialog.setMessage(message);
            this.progressDialog.setProgressStyle(this.progressDialog.STYLE_SPINNER);
            // Because it cannot be cancelled, only dismissProgressDialog, onStop or onDestroy
            // removes it.
            this.progressDialog.setCancelable(false);

            this.progressDialog.show();
        } catch (Exception ex) {
            DebugLog.logError("ProgressDialog", ex.toString());
        }
    }

    public void dismissProgressDialog() {
        try {
            // With no dialog this throws a NullPointerException, which is caught, so the call then
            // does nothing.
            this.progressDialog.dismiss();
        } catch(Exception ex) {
            // the dialog may not exist
        }
    }
    /**
     * readCurrentScore answers from this snapshot when it is non-null. Both score updates clear it
     * so the next read goes to the database.
     */
    DataSnapshot cachedSnapshot;
    /**
     * Amounts of zero or less are ignored. Otherwise the method reads the stored value once, adds
     * amount and writes the sum back. For example, stored 40 plus amount 15 writes 55, and a
     * missing value plus 15 writes 15.
     */
    public void addMiniGameScore (final Exercise gameType, final long amount) {
        if (amount > 0) {
            cachedSnapshot = null;
            getMiniGameScore(gameType, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    long score = 0;
                    try {
                        // A missing node makes getValue return null. The NullPointerException is
                        // caught and score stays 0.
                        score = Integer.parseInt(dataSnapshot.getValue().toString());
                    } catch (NullPointerException ex) {

                    }
                    score += amount;
                    DatabaseReference database = FirebaseDatabase.getInstance().getReference();
                    // Requires a signed-in Firebase user, because getCurrentUser is dereferenced
                    // without a check.
                    database.child("users").child(firebaseAuth.getCurrentUser().getUid()).child("MiniGameScore").child(gameType.getKey()).setValue(score);
            }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }
    }

    /**
     * Reads users/uid/MiniGameScore/key once. The caller must ensure a Firebase user is signed in,
     * because getCurrentUser is not checked here.
     */
    public void getMiniGameScore(Exercise gameType, ValueEventListener listener) {
            DatabaseReference database = FirebaseDatabase.getInstance().getReference();
            database.child("users").child(firebaseAuth.getCurrentUser().getUid())
                    .child("MiniGameScore").child(gameType.getKey()).addListenerForSingleValueEvent(listener);
    }

    public void readCurrentScore(ValueEventListener listener) {
        // With a cached snapshot the listener runs at once on this thread. Otherwise it is called
        // later with the whole MiniGameScore node, or never if no user is signed in.
        if (cachedSnapshot != null) {
            listener.onDataChange(cachedSnapshot);
        } else {
                DatabaseReference database = FirebaseDatabase.getInstance().getReference();
                if (firebaseAuth.getCurrentUser() != null) {
                    database.child("users").child(firebaseAuth.getCurrentUser().getUid()).child("MiniGameScore").addListenerForSingleValueEvent(listener);
                }
        }
    }


    /**
     * Amounts of zero or less are ignored. Otherwise amount is added to the player's all-time
     * leaderboard score, and the sum both decides the achievement and is submitted. For example,
     * stored 120 plus 30 gives 150, checked with getLevelFromPoints(150) and submitted as 150.
     */
    public void updateAchievementsAndLeaderboard(final long amount) {
        if (amount > 0) {
            cachedSnapshot = null;
            // Each call unlocks at most one achievement: the highest tier whose level threshold
            // the new total passes, checked as above 9, then above 4, then above 0.
            loadPlayerScore(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult result) {
                    long score= 0;
                    try {
                        // Any exception while reading the score leaves it at 0, so the submitted
                        // total is then just amount.
                        score = result.getScore().getRawScore();
                    } catch(Exception ex) {

                    }

                    // See if the user reached enough points for an achievement
                    if (ProgressUtils.getLevelFromPoints(score+amount) > 9)
                        unlockAchievement(getString(R.string.achievement_reach_doubledigit_level));
                    else if (ProgressUtils.getLevelFromPoints(score+amount) > 4)
                        unlockAchievement(getString(R.string.achievement_reach_level_5));
                    else if (ProgressUtils.getLevelFromPoints(score+amount) > 0)
                        unlockAchievement(getString(R.string.achievement_first_level));

                    // Update leaderboard
                    Games.Leaderboards.submitScoreImmediate(getApiClient(), getString(R.string.leaderboard_chessminigames_leaderboard),
                            score + amount).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.SubmitScoreResult result) {
                        result.getScoreData().getLeaderboardId();
                        result.getScoreData().getPlayerId();
                            }
                        });
                }
            });
        }
    }

    public void loadPlayerScore(ResultCallback<Leaderboards.LoadPlayerScoreResult> handleCallback) {
        // time span 2 (all time), collection 0 (public)
        Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(),
                getString(R.string.leaderboard_chessminigames_leaderboard),
                2,
                0).setResultCallback(handleCallback);
    }

    // GameHelper callbacks
    @Override
    public void onSignInFailed() {}

    @Override
    public void onSignInSucceeded() {}

    /**
     * Empty by default; subclasses can override it to react to connection failures of apiClient.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


}
