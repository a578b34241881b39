/*
 * Splash screen that shows a version label, checks for a network connection and then routes to the
 * intro or the main screen. The AsyncTask does no background work. Its post-execute step checks
 * connectivity on the UI thread and either offers a dialog that opens the system settings, or
 * waits 500 ms and opens IntroActivity when the intro flag is unset and MainActivity otherwise.
 * onCreate and onResume share checkStarted, so the first resume after a successful onCreate starts
 * no second check. Every later resume, such as coming back from settings, runs the check again.
 */
package com.obralia.chessmemorizer.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.ChessMemorizerApplication;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.helper.DialogFactory;
import com.obralia.chessmemorizer.light.R;

import io.fabric.sdk.android.Fabric;

public class LaunchActivity extends AppCompatActivity {

    String versionName;
    boolean checkStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers Crashlytics with Fabric before the connectivity check logs its Answers event.
        Fabric.with(this, new Crashlytics());

        ChessMemorizerApplication app = (ChessMemorizerApplication)getApplication();

        setContentView(R.layout.activity_launch);

        // Set version number
        TextView tv = (TextView) findViewById(R.id.tvVersion);
        // The label comes from a fixed literal, not from the package info read below.
        tv.setText(getString(R.string.version) + " 2.1.22 (48)");

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            versionName = pInfo.versionName;

            // The check starts here only if the package info was found; the first onResume then
            // starts none.
            new ConnectivityTask().execute();
            checkStarted = true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private class ConnectivityTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... data) {
            return loadInBackground(data);
        }

        @Override
        protected void onPostExecute(String result) {
            showResult(result);
        }

        /**
         * Always returns null, so onPostExecute receives null and showResult ignores the value and
         * runs its own check.
         */
        protected String loadInBackground(Void... data) {
            return null;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

            // This check runs on the UI thread, inside onPostExecute.
            if (!isNetworkAvailable(LaunchActivity.this)) {
                Answers.getInstance().logCustom(new CustomEvent("Showing no internet dialog"));

                DialogFactory.getInstance().createMessageDialog(LaunchActivity.this,
                        getString(R.string.no_internet), getString(R.string.connect_to_internet),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // When the user returns from settings, onResume runs the check
                                // again, because checkStarted is false by then.
                                LaunchActivity.this.startActivity(new Intent(Settings.ACTION_SETTINGS));
                            }
                        }).show();
            } else {
                // Wait a little so the user doesn't miss the launch screen
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        launchNextScreen();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A check starts only when onCreate has not just started one. Clearing the flag afterwards
        // makes every later resume check again.
        if (!checkStarted) {
            new ConnectivityTask().execute();
        }
        checkStarted = false;
    }

    void launchNextScreen() {
        // IntroActivity.init sets this flag to true, so false means the intro has not been shown
        // yet.
        if (!AppPreferences.getInstance(this).getShowIntro()) {
            Intent i = new Intent(this, IntroActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the launch screen's task, so Back from
            // the next screen does not return here.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else {
            Intent i = new Intent(this, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // Gives false when there is no active network at all, and true only when the active one
        // reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
