/*
 * Drives the home screen: it shows the player's score, level and progress wheel, starts a match or
 * training, and opens the info, welcome, rating and leaderboard flows, delegating app-level work
 * to the host through Listener. onAttach stores the host, and onCreateView finds the views and
 * then calls setupViews, which needs those fields already set. onResume asks the host for the
 * player's score and fills the views in a callback. Stored preferences hold an open counter and an
 * intro flag, which make the rating and welcome dialogs appear once.
 */
package com.obralia.chessmemorizer.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.helper.DialogFactory;
import com.obralia.chessmemorizer.helper.ProgressUtils;
import com.obralia.chessmemorizer.light.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class MainFragment extends BaseFragment implements OnClickListener {

    /**
     * Package-private view fields assigned in onCreateView; like the private ones below, they stay
     * null until then.
     */
    Button newMatchButton;
    Button newTrainingButton;
    TextView versionView;

    /**
     * Host activity, set in onAttach and nulled in onDetach; every host call in this class goes
     * through it or through the copy taken in onResume.
     */
    private Listener listener;
    private RelativeLayout parentLayout;
    private TextView levelView;
    private ProgressWheel levelWheel;
    private TextView scoreView;

    /**
     * Same empty-bundle factory as the other fragments; no arguments are read.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Unlike the other fragments, no analytics event is logged on creation here.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_main, container, false);
        // All lookups must finish before setupViews runs, since it attaches listeners and settings
        // to these views.
        newMatchButton = (Button) layout.findViewById(R.id.btnNewMatch);
        newTrainingButton = (Button) layout.findViewById(R.id.btnNewTraining);
        parentLayout = (RelativeLayout) layout.findViewById(R.id.rlParent);
        levelView = (TextView) layout.findViewById(R.id.tvLevel);
        scoreView = (TextView) layout.findViewById(R.id.tvScore);
        levelWheel = (ProgressWheel) layout.findViewById(R.id.wheel_level);
        versionView = (TextView) layout.findViewById(R.id.tvVersion);

        // The host is available here because onAttach runs before onCreateView in the fragment
        // lifecycle.
        listener.setToolbarTitle(getString(R.string.app_name));

        // A pending interstitial is shown while the home view is built; the host decides what
        // counts as pending.
        if (listener.isInterstitialPending()) {
            listener.showInterstitial();
        }
        setupViews();

        return layout;
    }

    /**
     * Runs on every view creation, so listeners and wheel settings are reapplied each time the
     * view is rebuilt.
     */
    void setupViews() {
        scoreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the score logs an event and then reuses the host's navigation handling
                // by passing it a MenuItem whose id is nav_leaderboard, taking the same path as a
                // menu selection with that id.
                Answers.getInstance().logCustom(new CustomEvent("User clicked showAchievements").putCustomAttribute("View", "Score"));
                // stand-in menu item that opens the leaderboard
                MenuItem menuItem = new MenuItem() {

                    // Of all these overrides only getItemId carries data; each of the others
                    // returns null, 0 or false, or does nothing, so a handler reading anything
                    // beyond the id gets those empty values.
                    @Override
                    public int getItemId() {
                        return R.id.nav_leaderboard;
                    }

                    @Override
                    public int getGroupId() {
                        return 0;
                    }

                    @Override
                    public int getOrder() {
                        return 0;
                    }

                    @Override
                    public MenuItem setTitle(CharSequence title) {
                        return null;
                    }

                    @Override
                    public MenuItem setTitle(int title) {
                        return null;
                    }

                    @Override
                    public CharSequence getTitle() {
                        return null;
                    }

                    @Override
                    public MenuItem setTitleCondensed(CharSequence title) {
                        return null;
                    }

                    @Override
                    public CharSequence getTitleCondensed() {
                        return null;
                    }

                    @Override
                    public MenuItem setIcon(Drawable icon) {
                        return null;
                    }

                    @Override
                    public MenuItem setIcon(int iconRes) {
                        return null;
                    }

                    @Override
                    public Drawable getIcon() {
                        return null;
                    }

                    @Override
                    public MenuItem setIntent(Intent intent) {
                        return null;
                    }

                    @Override
                    public Intent getIntent() {
                        return null;
                    }

                    @Override
                    public MenuItem setShortcut(char numericChar, char alphaChar) {
                        return null;
                    }

                    @Override
                    public MenuItem setNumericShortcut(char numericChar) {
                        return null;
                    }

                    @Override
                    public char getNumericShortcut() {
                        return 0;
                    }

                    @Override
                    public MenuItem setAlphabeticShortcut(char alphaChar) {
                        return null;
                    }

                    @Override
                    public char getAlphabeticShortcut() {
                        return 0;
                    }

                    @Override
                    public MenuItem setCheckable(boolean checkable) {
                        return null;
                    }

                    @Override
                    public boolean isCheckable() {
                        return false;
                    }

                    @Override
                    public MenuItem setChecked(boolean checked) {
                        return null;
                    }

                    @Override
                    public boolean isChecked() {
                        return false;
                    }

                    @Override
                    public MenuItem setVisible(boolean visible) {
                        return null;
                    }

                    @Override
                    public boolean isVisible() {
                        return false;
                    }

                    @Override
                    public MenuItem setEnabled(boolean enabled) {
                        return null;
                    }

                    @Override
                    public boolean isEnabled() {
                        return false;
                    }

                    @Override
                    public boolean hasSubMenu() {
                        return false;
                    }

                    @Override
                    public SubMenu getSubMenu() {
                        return null;
                    }

                    @Override
                    public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener menuItemClickListener) {
                        return null;
                    }

                    @Override
                    public ContextMenu.ContextMenuInfo getMenuInfo() {
                        return null;
                    }

                    @Override
                    public void setShowAsAction(int actionEnum) {

                    }

                    @Override
                    public MenuItem setShowAsActionFlags(int actionEnum) {
                        return null;
                    }

                    @Override
                    public MenuItem setActionView(View view) {
                        return null;
                    }

                    @Override
                    public MenuItem setActionView(int resId) {
                        return null;
                    }

                    @Override
                    public View getActionView() {
                        return null;
                    }

                    @Override
                    public MenuItem setActionProvider(ActionProvider actionProvider) {
                        return null;
                    }

                    @Override
                    public ActionProvider getActionProvider() {
                        return null;
                    }

                    @Override
                    public boolean expandActionView() {
                        return false;
                    }

                    @Override
                    public boolean collapseActionView() {
                        return false;
                    }

                    @Override
                    public boolean isActionViewExpanded() {
                        return false;
                    }

                    @Override
                    public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
                        return null;
                    }
                };
                // The boolean returned by onNavigationItemSelected is not used.
                listener.onNavigationItemSelected(menuItem);
            }
        });
        // The version label is the localized prefix followed by a fixed literal, so the shown
        // version changes only when this string is edited.
        versionView.setText(getActivity().getString(R.string.version) + " 2.1.22 (48)");
        // Tapping the level opens a plain info dialog; its OK button has a null listener, so it
        // just closes the dialog.
        levelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.info)
                        .setMessage(R.string.rank_message);
                alertBuilder.setPositiveButton("OK", null);

                AlertDialog dialog = alertBuilder.create();
                dialog.show();
            }
        });

        // Rim color, radius and bar width are set on each view creation; radius and width come
        // from dimension resources converted to pixels.
        levelWheel.setRimColor(Color.LTGRAY);
        // some defaults
        levelWheel.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.wheel_width));
        levelWheel.setBarWidth(getResources().getDimensionPixelSize(R.dimen.wheel_bar_width));
        // Both buttons route to this fragment's onClick, which maps them to startMatch and
        // startTraining.
        newMatchButton.setOnClickListener(this);
        newTrainingButton.setOnClickListener(this);

        // show rate dialog when the app was opened three times
        if (AppPreferences.getInstance(getActivity()).getAppOpenedCount() == 3) {
            // Counting past 3 before showing makes the check false on later view creations, so the
            // prompt appears once; for example, a count of 3 becomes 4, and a count of 2 or 4
            // never matches.
            AppPreferences.getInstance(getActivity()).incrementAppOpenedCount();
            // Two-step prompt: the first dialog's callback logs that the user likes the app and
            // opens a second dialog, whose callback logs the choice and asks the host to handle
            // rating.
            DialogFactory.getInstance().createLikeAppDialog(getActivity(), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Answers.getInstance().logCustom(new CustomEvent("User likes app"));
                    DialogFactory.getInstance().createRateAppDialog(getActivity(), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Answers.getInstance().logCustom(new CustomEvent("User chooses to rate app"));
                            listener.onRateAppRequested();
                        }
                    }).show();
                }
            }).show();
        }
    }

    @Override
    public void onResume() {
        // The whole body sits in one try block whose catch ignores every exception, so a failure
        // at any step skips the steps after it.
        super.onResume();
        try {
            listener.showAppBar();

            // The welcome dialog shows while the stored flag is false; the flag is set to true
            // before showing, so later resumes skip it even if the dialog is never confirmed.
            if (!AppPreferences.getInstance(getActivity()).getShowIntroMessage()) {
                AppPreferences.getInstance(getActivity()).setShowIntroMessage(true);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
                alertBuilder.setTitle(R.string.welcome)
                        .setMessage(R.string.welcome_message);
                // Confirming the welcome dialog hands control to the host through
                // onWelcomeConfirmed.
                alertBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onWelcomeConfirmed();

                    }
                });

                AlertDialog dialog = alertBuilder.create();
                dialog.show();
            }

            // The score arrives later through this callback, outside the surrounding try block,
            // and goes to the listener taken now, even when the fragment has been detached by then.
            final Listener scoreListener = listener;
            // Passes true as forceReload, so a fresh score is requested on every resume.
            listener.requestPlayerScore(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {

                @Override
                public void onResult(Leaderboards.LoadPlayerScoreResult scoreResult) {
                    // Defaults used when the result has no readable score: the reads sit inside a
                    // try, so any exception there leaves 0 and n/a.
                    long points = 0;
                    String playerName = "n/a";
                    try {
                        points = scoreResult.getScore().getRawScore();
                        playerName = scoreResult.getScore().getScoreHolderDisplayName();
                    } catch (Exception e) {
                    }
                    // score
                    try {
                        // With the defaults the text reads "0 (n/a)", and the same values go to
                        // the host through onScoreLoaded.
                        scoreView.setText(points + " (" + playerName + ")");
                        scoreListener.onScoreLoaded(points, playerName);
                        // rank
                        long rank = ProgressUtils.getLevelFromPoints(points);
                        // The level comes from ProgressUtils.getLevelFromPoints and is turned into
                        // text by string concatenation before display.
                        levelView.setText("" + rank);
                        // The host flag picks setInstantProgress over setProgress for the level
                        // fraction computed by ProgressUtils.getLevelProgress.
                        if (scoreListener.isInstantProgressEnabled()) {
                            levelWheel.setInstantProgress(ProgressUtils.getLevelProgress(points));
                        } else {
                            levelWheel.setProgress(ProgressUtils.getLevelProgress(points));
                        }
                    } catch (NullPointerException e) {
                    }
                    // Reached when the view updates either finish or throw a NullPointerException,
                    // so the host's progress dialog is dismissed in both cases.
                    scoreListener.dismissProgressDialog();
                }
            }, true);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time when the host lacks Listener, so the unchecked listener calls
        // elsewhere can rely on the cast.
        if (context instanceof Listener) {
            listener = (Listener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Must be implemented by the activity that contains this fragment.
     */
    public interface Listener {

        /**
         * Receives the loaded points and holder name, or 0 and "n/a" when reading the score
         * failed.
         */
        void onScoreLoaded(long points, String playerName);

        void showAppBar();

        /**
         * Called at the end of each score callback.
         */
        void dismissProgressDialog();

        boolean isInterstitialPending();

        void showInterstitial();

        /**
         * Consulted on each score result to choose how the level wheel updates.
         */
        boolean isInstantProgressEnabled();

        void onRateAppRequested();

        void onWelcomeConfirmed();

        void startMatch();

        void startTraining();

        void setToolbarTitle(String title);

        /**
         * Also called by the score view with a MenuItem that only answers getItemId.
         */
        boolean onNavigationItemSelected(MenuItem item);

        /**
         * The callback passed from onResume writes into this fragment's score, level and wheel
         * views.
         */
        void requestPlayerScore(ResultCallback<Leaderboards.LoadPlayerScoreResult> callback, boolean forceReload);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids other than the two buttons hit the default and do nothing.
        switch (v.getId()) {
            case R.id.btnNewMatch:
                listener.startMatch();
                break;
            case R.id.btnNewTraining:
                listener.startTraining();
                break;
            default:
                break;
        }
    }
}
