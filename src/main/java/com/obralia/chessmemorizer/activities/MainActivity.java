/*
 * Runs the whole app as one activity: it starts the analytics, crash, ads and billing SDKs, drives
 * sign-in through the games client, and swaps every screen on one fragment back stack whose entry
 * names and tags are fragment class names. After a successful sign-in it sets up IabHelper,
 * queries the inventory and turns verified purchases into the purchase flags and the ad state.
 * Picking an exercise goes through one of three PieceCollection objects (demo, training, level),
 * which build the game object in an activity field, and the fragments later read it back through
 * the getters. Ads load only while showAds is set and no_ads is not owned.
 */
package com.obralia.chessmemorizer.activities;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obralia.chessmemorizer.base.BaseGameActivity;
import com.obralia.chessmemorizer.base.GameHelper;
import com.obralia.chessmemorizer.interfaces.PieceCollection;
import com.obralia.chessmemorizer.fragments.AboutMeFragment;
import com.obralia.chessmemorizer.fragments.BaseFragment;
import com.obralia.chessmemorizer.fragments.CopyrightImagesFragment;
import com.obralia.chessmemorizer.fragments.FaqFragment;
import com.obralia.chessmemorizer.fragments.FeaturesFragment;
import com.obralia.chessmemorizer.fragments.GameResultFragment;
import com.obralia.chessmemorizer.fragments.LibrariesFragment;
import com.obralia.chessmemorizer.fragments.MainFragment;
import com.obralia.chessmemorizer.fragments.MiniGameFragment;
import com.obralia.chessmemorizer.fragments.MiniGameIntroFragment;
import com.obralia.chessmemorizer.fragments.MiniGameListFragment;
import com.obralia.chessmemorizer.fragments.SignInFragment;
import com.obralia.chessmemorizer.fragments.minigame.BoardMemorizerFragment;
import com.obralia.chessmemorizer.fragments.minigame.CompareMaterialFragment;
import com.obralia.chessmemorizer.fragments.minigame.PieceLegalMovesFragment;
import com.obralia.chessmemorizer.fragments.minigame.PiecesAttackedFragment;
import com.obralia.chessmemorizer.fragments.minigame.PositionMemorizerFragment;
import com.obralia.chessmemorizer.fragments.minigame.SquareColorGameFragment;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.g.modes.BoardMemorizerGame;
import com.obralia.chessmemorizer.g.modes.CompareMaterialGame;
import com.obralia.chessmemorizer.g.modes.PieceLegalMovesGame;
import com.obralia.chessmemorizer.g.modes.PiecesAttackedGame;
import com.obralia.chessmemorizer.g.modes.PositionMemorizerGame;
import com.obralia.chessmemorizer.g.modes.SquareColorGame;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.helper.DebugLog;
import com.obralia.chessmemorizer.helper.DialogFactory;
import com.obralia.chessmemorizer.helper.GameUtils;
import com.obralia.chessmemorizer.helper.ProgressUtils;
import com.obralia.chessmemorizer.helper.iap.util.BillingReceiver;
import com.obralia.chessmemorizer.helper.iap.util.IabHelper;
import com.obralia.chessmemorizer.helper.iap.util.IabResult;
import com.obralia.chessmemorizer.helper.iap.util.Inventory;
import com.obralia.chessmemorizer.helper.iap.util.Purchase;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Side;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * Hosts the listener interfaces of every fragment it shows, so fragments call back here for
 * navigation, games, ads, scores and purchases instead of talking to each other.
 */
public class MainActivity extends BaseGameActivity implements
	NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener, View.OnClickListener,
		AboutMeFragment.Listener, FeaturesFragment.Listener, MainFragment.Listener,
		MiniGameFragment.MiniGameListener, MiniGameIntroFragment.IntroListener, GameResultFragment.GameResultListener,
		MiniGameListFragment.MiniGameListListener, SignInFragment.SignInListener,
		BillingReceiver.OnInventoryBroadcastListener {

	/**
	 * Product ids of the in-app items; the same literals are repeated in the buy methods, the
	 * purchase listener and the inventory listener, so a changed id must be changed in all of
	 * them.
	 */
	public static List<String> SKUS = new LinkedList<String>() {{
		add("sku_comparematerial");
		add("sku_piecelegalmoves");
		add("sku_piecesattacked");
		add("no_ads");
	}};

	/**
	 * Set by billingConnection once the bind succeeds and cleared on disconnect; onDestroy unbinds
	 * only while it is non-null.
	 */
	IInAppBillingService billingService;

	/**
	 * Current game instance per exercise, replaced by levelCollection or TrainingCollection just
	 * before the intro or game fragment opens, and read back by the fragments through the matching
	 * getter.
	 */
	SquareColorGame squareColorGame;
	BoardMemorizerGame boardMemorizerGame;
	PositionMemorizerGame positionMemorizerGame;
	CompareMaterialGame compareMaterialGame;
	PieceLegalMovesGame pieceLegalMovesGame;
	PiecesAttackedGame piecesAttackedGame;
	/**
	 * Created in loadInterstitialAd and set to null by hideAdViews; every path that sets showAds
	 * to true calls loadInterstitialAd right after, so adsEnabled() being true implies this is
	 * non-null.
	 */
	InterstitialAd interstitialAd;

	/**
	 * Rebuilt on each startBillingSetup call and stays null until the first successful sign-in,
	 * because billing setup is only started from onSignInSucceeded and the failed-purchase
	 * dialogs.
	 */
	IabHelper iabHelper;
	/**
	 * Last inventory returned by the query, kept even when the query failed; the collections read
	 * SKU prices from it and hand it out through getBilling.
	 */
	Inventory inventory;
	BillingReceiver billingReceiver;

	/**
	 * Returned by requestPlayerScore when a refresh is not forced; a forced refresh clears it
	 * before loading again.
	 */
	private Leaderboards.LoadPlayerScoreResult cachedPlayerResult = null;
	/**
	 * showAds starts false and is switched on only after skipping sign-in or after an inventory
	 * without no_ads; interstitialLoaded follows the interstitial listener callbacks.
	 */
	private boolean showAds = false, interstitialPending = false,
			skippedSignIn = false, interstitialLoaded = false;
	/**
	 * Counts failed billing setups for the retry in startBillingSetup and is not reset in this
	 * class, so after four failures a later failed setup is not retried.
	 */
	private int setupAttempts = 0;
	Toolbar toolbar;
	Button logoutButton;
	AppBarLayout appBarLayout;
	AdView topBannerAd;
	DrawerLayout drawerLayout;
	RoundedImageView userAvatar;
	AdRequest topBannerRequest, interstitialRequest;
	private Menu optionsMenu;
	private TextView userNameText, levelText;
	/**
	 * Level progress read from the database in startLeveledGame, keyed by exercise key; it starts
	 * as an empty object so level lookups fall back to 0 instead of failing on null.
	 */
	JsonObject levelData = new JsonObject();
	FirebaseAnalytics analytics;

	/**
	 * Starts true, so the first sign-in failure shows the sign-in screen.
	 */
	boolean skipNextLogin = true;
	/**
	 * Unlock flags for the three paid exercises; both collections read them in contains and before
	 * offering a purchase, and the inventory and purchase listeners write them.
	 */
	boolean compareMaterialPurchased = false, pieceLegalMovesPurchased = false, piecesAttackedPurchased = false;
	private boolean noAdsPurchased = false;
	/**
	 * Guards showAppBar and onMiniGameStarted so each animates only on an actual change; it starts
	 * false, so the first onResume slides the bar in.
	 */
	boolean appBarShown = false;

	public MainActivity() {
			super(GameHelper.CLIENT_GAMES);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set only after billing binding starts, and every findViewById below
		// depends on setContentView having run first.
		super.onCreate(savedInstanceState);

		com.facebook.FacebookSdk.sdkInitialize(getApplicationContext());
		com.facebook.appevents.AppEventsLogger.activateApp(this);

		// The loading dialog stays up until a later dismissProgressDialog, for example from
		// onSignInFailed, openIntro or one of the billing listeners.
		showProgressDialog(getString(R.string.loading));

		AppPreferences.getInstance(this).incrementAppOpenedCount();

		io.fabric.sdk.android.Fabric.with(this, new Crashlytics());
		io.fabric.sdk.android.Fabric.with(this, new Answers());

		analytics = FirebaseAnalytics.getInstance(this);

		//Init billing
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// Restricting the intent to the Play Store package makes the bind go only to that app's
		// billing service.
		serviceIntent.setPackage("com.android.vending");
		// If binding throws, billingService stays null and onDestroy then skips unbinding.
		try {
			bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception ex) {

		}

		setContentView(R.layout.activity_main);

		topBannerAd = (AdView) findViewById(R.id.adViewBannerTop);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);

		setSupportActionBar(toolbar);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(toggle);
		// Without a signed-in player the drawer cannot be swiped open; onSignInSucceeded and
		// onSkipConfirmed unlock it again.
		if (!isSignedIn()){
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// Syncs the hamburger icon with the drawer state after the toggle is attached as the
		// drawer listener.
		toggle.syncState();

		NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		// A null tint list makes the navigation items show their icons in their own colors.
		navigationView.setItemIconTintList(null);

		// The logout button, name, score label and avatar all sit in the first header view of the
		// navigation drawer.
		logoutButton = (Button) navigationView.getHeaderView(0).findViewById(R.id.btnLogout);
		logoutButton.setOnClickListener(this);
		userNameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvUser);
		levelText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.tvCurrentLevel);
		userAvatar = (RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.ivCurrentUser);

		// The sign-in screen becomes the first back stack entry, which is why onBackPressed treats
		// a stack of two or fewer entries as the root and finishes.
		replaceFragment(SignInFragment.newInstance());
	}

	@Override
	public void showInterstitial() {
		// Shows the interstitial only if ads are on and a load has completed; otherwise the call
		// does nothing.
		if (adsEnabled() && interstitialAd.isLoaded())
			interstitialAd.show();
	}

	/**
	 * Builds a new IabHelper, starts its setup and, once setup succeeds, registers the
	 * purchase-update receiver and queries the inventory, which in turn sets the purchase flags
	 * and the ad state.
	 */
	void startBillingSetup(){
		// The key is stored with swapped letter case and restored below
		String b64 = "miibiJanbGKQHKIg9W0baqefaaocaq8amiibcGkcaqeaIp0uQKSDG/1hB95iHmAftQomf6TAshfqEqYYqPc/DLrX5v3dbRUXYy3jlgr8i6ZlbsUCA47ElxcmZaStzNvLHnEhEFc3AGGKAKo3Vu0FzSOixYvBJ1yifUb2YsJvCv4msYHOR4SjZn7PlhlkujiMKdTZvGC6FYKX0lUFBvEZSRiYlBT5yqE5hDntCFqFCIXGkHU45KKGnf/IcNF5KjNkkuka6J3x1HxX9nqJCHf8XVWMWOlRRkmRvL7Ihho9WfX3HP0ImsdnBHNMm+a3tiu/ZsjD2pNUeyIrnZFcfdis2c4vq7tdXVRsVbkMERnG41LTiK2jTvYQvlRqSahLZ8vuqqidaqab";

		// Swaps the case of ASCII letters only, byte by byte; digits and all other characters pass
		// through unchanged.
		byte[] bytes = b64.getBytes();
		for ( int i=0; i<bytes.length; ++i ) {
			if (bytes[i] >= 'A' && bytes[i] <= 'Z') {
				bytes[i] = (byte) (bytes[i] - 'A' + 'a');
			} else if (bytes[i] >= 'a' && bytes[i] <= 'z') {
				bytes[i] = (byte) (bytes[i] - 'a' + 'A');
			}
		}
		b64 = new String(bytes);

		// The restored string is passed to IabHelper as its key, and any earlier helper is
		// replaced by this new one.
		iabHelper = new IabHelper(MainActivity.this, b64);
		DebugLog.logMessage("MainActivity", "Starting setup.");
		iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				DebugLog.logMessage("MainActivity", "Setup finished.");

				if (!result.isSuccess()) {
					// retry the setup up to three times
					setupAttempts++;
					// Trace: the first failure makes setupAttempts 1 and retries, the fourth
					// failure makes it 4 and stops, so at most four setups run in a row.
					if (setupAttempts <= 3){
						startBillingSetup();
					}
					return;
				}else{
					// Have we been disposed of in the meantime? If so, quit.
					if (iabHelper == null){
						return;
					}
				}

				// The receiver calls onInventoryBroadcast when the store reports changed
				// purchases, which re-queries the inventory.
				billingReceiver = new BillingReceiver(MainActivity.this);
				IntentFilter receiverFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
				registerReceiver(billingReceiver, receiverFilter);

				// IAB is fully set up. Now, let's get an inventory of stuff we own.
				DebugLog.logMessage("MainActivity", "Setup successful. Querying inventory.");

				// The inventory result arrives in inventoryListener, which sets the purchase flags
				// and decides whether ads are shown.
				queryInventory();
			}
		});
	}

	/**
	 * Starts the asynchronous inventory query; if the helper is still busy with another async
	 * call, the user only sees a short toast and no query is made.
	 */
	void queryInventory(){
		try {
			iabHelper.queryInventoryAsync(inventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			Toast.makeText(this, R.string.error_query_iaps, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void addPoints(long points) {
		// Points earned in a mini-game go straight to the games achievements and leaderboard
		// update.
		updateAchievementsAndLeaderboard(points);
	}

	@Override
	public void onWelcomeConfirmed() {
		// Opens the drawer after the welcome is confirmed; any exception from opening it is
		// ignored, so a missing or locked drawer does not crash the app.
		if (drawerLayout!=null) {
			try {
				drawerLayout.openDrawer(Gravity.LEFT);
			}catch(Exception ex){

			}
		}
	}

	@Override
	public void onScoreLoaded(long score, String playerName) {
		// Builds the header text from the score label, the score and the player name, for example
		// score 1200 and player "Player1" give "<score label>: 1200 (Player1)".
		levelText.setText(getString(R.string.score)+": " + score + " (" + playerName + ")");
	}

	/**
	 * The no_ads purchase wins over showAds, so a buyer never gets ads even if showAds was set to
	 * true earlier.
	 */
	public boolean adsEnabled(){
		if (noAdsPurchased)return false;
		return showAds;
	}

	/**
	 * Builds the banner request with the keyword array from resources and starts loading it into
	 * the top banner; with ads off it leaves topBannerRequest untouched.
	 */
	void createTopBannerRequest(){
		if (adsEnabled()) {
			DebugLog.logMessage("Ads", "Creating new AdRequestTopBanner");
			if (!"prod".equalsIgnoreCase("dev") && !"release".equalsIgnoreCase("debug")) {
				AdRequest.Builder builder = new AdRequest.Builder();
				// Each string in the keywords array is added as targeting keyword to the request.
				String[] keywords = getResources().getStringArray(R.array.keywords);
				for (String s : keywords) {
					builder.addKeyword(s);
				}
				topBannerRequest = builder.build();
			} else {
				// Test ad request for this device, identified by its hashed Android ID
				String deviceId = GameUtils.md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
				topBannerRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
			}
			// Loading starts right away, so calling this method twice loads the banner twice.
			topBannerAd.loadAd(topBannerRequest);
		}
	}

	/**
	 * Builds a fresh interstitial request, attaches a listener that keeps interstitialLoaded in
	 * step with the ad's state and starts the load; interstitialAd must already exist, which
	 * loadInterstitialAd ensures.
	 */
	public void createInterstitialRequest(){
		if (adsEnabled()) {
			DebugLog.logMessage("Ads", "Creating new AdRequestTInterstitial");
			if (!"prod".equalsIgnoreCase("dev") && !"release".equalsIgnoreCase("debug")) {
				AdRequest.Builder builder = new AdRequest.Builder();
				String[] keywords = getResources().getStringArray(R.array.keywords);
				for (String s : keywords) {
					builder.addKeyword(s);
				}
				interstitialRequest = builder.build();
			} else {
				String deviceId = GameUtils.md5(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)).toUpperCase();
				interstitialRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
			}
			// Only onAdLoaded sets the flag; opening, closing, leaving the app and a failed load
			// all clear it again.
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					interstitialLoaded = false;
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					interstitialLoaded = false;
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					interstitialLoaded = false;
				}

				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					interstitialLoaded = true;
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();
					interstitialLoaded = false;
				}
			});
			interstitialAd.loadAd(interstitialRequest);
		}
	}

	@Override
	public void setInterstitialPending(boolean show) {
		if (adsEnabled()) {
			interstitialPending = show;
			createInterstitialRequest();
		}
	}
	
	@Override
	public boolean isInterstitialPending() {
		return interstitialPending;
	}

	@Override
	public GoogleApiClient getApiClient() {
		return super.getApiClient();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void startMatch() {
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "IntentLeveledGame");
		bundle.putString("item_name", "wants to start leveled  game");
		analytics.logEvent("view_item", bundle);

		// Leveled play needs a signed-in player because progress is read per player; the dialog's
		// button starts sign-in.
		if (!isSignedIn()){
			DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					beginSignIn();
				}
			}).show();
		}else if (!AppPreferences.getInstance(getApplicationContext()).getShowLevelIntro()){
			DialogFactory.getInstance().createRankDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppPreferences.getInstance(getApplicationContext()).setShowLevelIntro(true);
					startLeveledGame();
				}
			}).show();
		}else{
			startLeveledGame();
		}
	}

	@Override
	public void startTraining() {
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "IntentTrainingGame");
		bundle.putString("item_name", "wants to start training game");
		analytics.logEvent("view_item", bundle);

		// Same one-time pattern as the rank dialog: the training intro dialog is shown only until
		// it is confirmed once.
		if (!AppPreferences.getInstance(getApplicationContext()).getShowTrainingIntro()){
			DialogFactory.getInstance().createTrainingModeDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AppPreferences.getInstance(getApplicationContext()).setShowTrainingIntro(true);
					startTrainingGame();
				}
			}).show();
		}else{
			startTrainingGame();
		}
	}

	/**
	 * Reads the player's progress before showing the level list, so levelCollection can compute
	 * levels from levelData.
	 */
	private void startLeveledGame(){
		setToolbarTitle(getString(R.string.level));
		showProgressDialog(
				getString(R.string.loading_level_data));
		readCurrentScore(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				dismissProgressDialog();
				// The snapshot value is turned into text and parsed as a JSON object; when there
				// is no value, levelData keeps whatever it held before.
				if (dataSnapshot!=null&&dataSnapshot.getValue()!=null) {
					String json = dataSnapshot.getValue().toString();
					JsonParser parser = new JsonParser();
					levelData = parser.parse(json).getAsJsonObject();
				}
				replaceFragment(MiniGameListFragment.newInstance(GameMode.Level));
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				// A cancelled read still opens the level list, in that case with the previous
				// levelData.
				dismissProgressDialog();
				replaceFragment(MiniGameListFragment.newInstance(GameMode.Level));
			}
		});
	}

	private void startTrainingGame(){
		// Training needs no progress data, so the list opens at once.
		setToolbarTitle(getString(R.string.training));
		replaceFragment(MiniGameListFragment.newInstance(GameMode.Training));
	}

	@Override
	public void showAppBar() {
		if (!appBarShown) {
			DebugLog.logMessage("toolbar", "showing appbar");
			appBarLayout.animate()
					.translationY(0)
					.setInterpolator(new DecelerateInterpolator())
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

							appBarLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {

						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).start();

			toolbar
					.animate()
					.translationY(0)
					.setInterpolator(new DecelerateInterpolator())
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

							toolbar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {

						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).start();

			// Set as soon as the animations start, not at their end, so a second call during the
			// animation does nothing.
			appBarShown = true;
		}
	}

	@Override
	public void onBackPressed() {
		int size = getSupportFragmentManager().getBackStackEntryCount();
		if ("prod".equals("dev")) {
			String items = "Size: " + size;
			for (int i = 0; i < size; i++) {
				String fragmentName = getSupportFragmentManager().getBackStackEntryAt(i).getName();
				items = items + "\n" + (i + 1) + ": " + fragmentName;
			}
			DebugLog.logMessage("backstack", items);
		}
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (size > 2) {
			Fragment fragment = currentFragment();
			// A null top fragment, the sign-in screen or the main screen is treated as the app's
			// root, so back leaves the activity.
			if (fragment==null||fragment instanceof SignInFragment||fragment instanceof MainFragment){
				MainActivity.this.finish();
			}else if (fragment instanceof MiniGameFragment){
				// A running mini-game is never dropped silently in level mode; confirmLeaveGame
				// decides whether to ask first.
				confirmLeaveGame((MiniGameFragment)fragment);
			}else {
				// Any other screen, such as the FAQ or a game result, returns to the existing main
				// entry instead of popping one entry.
				showFragment(MainFragment.newInstance());
			}
		}else {
			MainActivity.this.finish();
		}
	}

	/**
	 * Demo and training games are left by popping one back stack entry; a level game needs
	 * confirmation because leaving it ends the round.
	 */
	private void confirmLeaveGame(final MiniGameFragment miniGameFragment){
		if (miniGameFragment.getGameMode() != GameMode.Level) {
			getSupportFragmentManager().popBackStack();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
			builder.setTitle(R.string.are_you_sure)
					.setMessage(R.string.leaving_game_message);
			builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ends the game first so its result is recorded, then pops back to the main
					// screen; the negative button only closes the dialog.
					miniGameFragment.finishGame(true, false);
					showFragment(MainFragment.newInstance());
				}
			});
			builder.create().show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		boolean handled = false;
		int id = item.getItemId();
		if (id == R.id.action_no_ads) {

			try {
				// An IllegalStateException escaping the purchase request is ignored and the item
				// still counts as handled.
				onDisableAdsRequested();
			}catch(IllegalStateException ex){

			}
			handled = true;
		}
		return handled || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		if (id == R.id.nav_home) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "backHome");
			bundle.putString("item_name", "back home");
			analytics.logEvent("view_item", bundle);
			replaceFragment(MainFragment.newInstance());
		} else if (id == R.id.nav_leaderboard) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "showLeaderboard");
			bundle.putString("item_name", "show leaderboard");
			analytics.logEvent("view_item", bundle);
			// The games API throws IllegalStateException when the client is not connected; that
			// case is turned into a sign-in prompt.
			try {
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
						getString(R.string.leaderboard_chessminigames_leaderboard)), 1003);
			} catch (IllegalStateException ex) {
				DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						beginSignIn();
					}
				}).show();
			}
		} else if (id == R.id.nav_achievements) {
			Answers.getInstance().logCustom(new CustomEvent("User clicked showAchievements")
					.putCustomAttribute("View", "NavDrawer"));
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "ShowAchievements");
			bundle.putString("item_name", "show achievements");
			analytics.logEvent("view_item", bundle);
			try {
				// Same handling as the leaderboard: failure because of a missing connection leads
				// to the sign-in dialog.
				showAchievements();
			} catch (IllegalStateException ex) {
				DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						beginSignIn();
					}
				}).show();
			}
		} else if (id == R.id.nav_features) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "ShowFeatures");
			bundle.putString("item_name", "show features");
			analytics.logEvent("view_item", bundle);
			try {
				replaceFragment(FeaturesFragment.newInstance());
				setToolbarTitle(getString(R.string.label_features));
			} catch (IllegalStateException ex) {
				DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						beginSignIn();
					}
				}).show();
			}
		} else if (id == R.id.nav_minigames) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "IntentDemo");
			bundle.putString("item_name", "wants to start demo game");
			analytics.logEvent("view_item", bundle);

			// The demo list is built from demoCollection, which offers every exercise without
			// purchase or sign-in checks.
			replaceFragment(MiniGameListFragment.newInstance(GameMode.Demo));
			setToolbarTitle(getString(R.string.demo));
		} else if (id == R.id.nav_faq) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "faq");
			bundle.putString("item_name", "show faq");
			analytics.logEvent("view_item", bundle);
			replaceFragment(FaqFragment.newInstance());
			setToolbarTitle(getString(R.string.faq));
			// Opening the FAQ also unlocks an achievement.
			unlockAchievement(getString(R.string.achievement_faq));
		} else if (id == R.id.nav_about) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "about");
			bundle.putString("item_name", "show about");
			analytics.logEvent("view_item", bundle);
			replaceFragment(AboutMeFragment.newInstance());
			setToolbarTitle(getString(R.string.about_me));
		} else if (id == R.id.nav_share) {
			Answers.getInstance().logCustom(new CustomEvent("User clicked share"));
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "share");
			bundle.putString("item_name", "share game");
			analytics.logEvent("view_item", bundle);
			shareApp();
		} else if (id == R.id.nav_send) {
			Answers.getInstance().logCustom(new CustomEvent("User clicked Contact"));
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "email");
			bundle.putString("item_name", "write email to dev");
			analytics.logEvent("view_item", bundle);
			onMailRequested();
		} else if (id == R.id.nav_rate) {
			Answers.getInstance().logCustom(new CustomEvent("User clicked rate app"));

			onRateAppRequested();
		} else if (id == R.id.nav_copyright_img) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "copyright");
			bundle.putString("item_name", "show copyright");
			analytics.logEvent("view_item", bundle);
			showCopyright();
			setToolbarTitle(getString(R.string.copyright_images));
		} else if (id == R.id.nav_libs) {
			Bundle bundle = new Bundle();
			bundle.putString("item_id", "libraries");
			bundle.putString("item_name", "show libraries");
			analytics.logEvent("view_item", bundle);
			showLibraries();
			setToolbarTitle(getString(R.string.libraries));
		}

		// The drawer is looked up again here instead of using the drawerLayout field; both refer
		// to the same layout id.
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	}

	/**
	 * Opens the games achievements screen; with no connected client this throws
	 * IllegalStateException, which onNavigationItemSelected catches.
	 */
	private void showAchievements() {
		// show list of achievements
		startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 1004);
	}

	private void showCopyright(){
		replaceFragment(CopyrightImagesFragment.newInstance());
	}

	private void showLibraries(){
		replaceFragment(LibrariesFragment.newInstance());
	}

	@Override
	public void onRateAppRequested() {
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "rate");
		bundle.putString("item_name", "rate app");
		analytics.logEvent("view_item", bundle);

		String applicationPackageName = getPackageName();
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + applicationPackageName));
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Intent intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ applicationPackageName));
			startActivity(intent);
		}
	}

	@Override
	public void onMailRequested() {
		// Opens a chooser with a plain-text mail whose recipient comes from EXTRA_EMAIL and whose
		// subject is fixed.
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setData(Uri.parse("mailto:support@mail.example"));
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { "support@mail.example" });
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				"ChessMiniGames Android");
		startActivity(Intent.createChooser(sendIntent,
				getString(R.string.send_mail)));
	}

	/**
	 * Shares a text with the store link of this package and unlocks the share achievement before
	 * the chooser opens, so the achievement is granted even if the user cancels.
	 */
	private void shareApp() {
		// Share
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.share_app_subject));
		String appUrl = "http://play.google.com/store/apps/details?id="
				+ getPackageName();
		sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text)
				+ "\n" + appUrl);


		unlockAchievement(getString(R.string.achievement_spread_the_word));

		Intent intent = Intent.createChooser(sendIntent, "Share with");
		// NEW_TASK lets the chooser be started with this flag set on the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adsEnabled()) {
			topBannerAd.resume();
		}

		// A lost connection on resume is treated as a failed sign-in, which shows the sign-in
		// screen unless the player skipped sign-in.
		if (!getApiClient().isConnected()) {
			onSignInFailed();
		}

		showAppBar();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// the billing helper handles its own purchase results
		try {
			if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} catch (Exception ex){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onSignInFailed() {
		dismissProgressDialog();
		if (!skippedSignIn) {
			if (skipNextLogin) {
				replaceFragment(SignInFragment.newInstance());
			} else {
				skipNextLogin = true;
			}
		}
	}

	@Override
	public void onSignInSucceeded() {
		Answers.getInstance().logCustom(new CustomEvent("Google signIn succeeded"));
		startSignInIntent();
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		replaceFragment(MainFragment.newInstance());

		// The player is read from the connected client; the avatar falls back to the pawn drawable
		// while the image loads or when it cannot be loaded.
		Player player = Games.Players.getCurrentPlayer(getApiClient());
		userNameText.setText(player.getDisplayName());
		try {
			ImageManager.create(this).loadImage(new ImageManager.OnImageLoadedListener() {
				@Override
				public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
					userAvatar.setImageDrawable(drawable);
				}
			}, player.getIconImageUri(), R.drawable.pawn_board_bg);
		}catch(NullPointerException ex){

		}

		// Billing setup starts only here or from the retry dialogs, so players who never sign in
		// never get an IabHelper.
		startBillingSetup();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnLogout:
				handleSignInFailure();
				break;
		}
	}

	@Override
	public void handleSignInFailure() {
		Answers.getInstance().logCustom(new CustomEvent("User logs out"));
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		endSignIn();
		replaceFragment(SignInFragment.newInstance());
	}

	@Override
	public void playAgain(Exercise gameType, GameMode mode) {
		// A new session, built as a tap on the exercise in its list builds it.
		(mode == GameMode.Level ? levelCollection : trainingCollection).onExerciseSelected(gameType);
	}

	/**
	 * The intro screen shows the exercise in the given mode; the progress dialog is dismissed
	 * after the fragment change.
	 */
	void openIntro(Exercise gameType, GameMode mode) {
		replaceFragment(MiniGameIntroFragment.newInstance(gameType, mode));

		dismissProgressDialog();
	}


	@Override
	public void onStop() {

		super.onStop();	
	}


	@Override
	public void onPlayClicked(Exercise exercise, GameMode mode) {
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "StartMiniGame");
		bundle.putString("item_name", "user starts minigame");
		bundle.putString("item_category", exercise.getKey());
		bundle.putString("content_type", mode.toString());
		analytics.logEvent("view_item", bundle);

		if (exercise == Exercise.BoardMemorizer) {
			replaceFragment(BoardMemorizerFragment.newInstance(mode));
		} else if (exercise == Exercise.SquareColor) {
			replaceFragment(SquareColorGameFragment.newInstance(mode));
		}else if (exercise == Exercise.PositionMemorizer) {
			replaceFragment(PositionMemorizerFragment.newInstance(mode));
		}else if (exercise == Exercise.CompareMaterial) {
			replaceFragment(CompareMaterialFragment.newInstance(mode));
		}else if (exercise == Exercise.PieceLegalMoves) {
			replaceFragment(PieceLegalMovesFragment.newInstance(mode));
		}else if (exercise == Exercise.PiecesAttacked) {
			replaceFragment(PiecesAttackedFragment.newInstance(mode));
		}

		// The app bar is removed from layout immediately, without the slide animation, even for an
		// exercise that matched no branch above.
		appBarLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPause(){
		super.onPause();
		if (adsEnabled()){
			topBannerAd.pause();
		}

		// Unregistering fails when the receiver was never created or registered; that exception is
		// ignored.
		try {
			unregisterReceiver(billingReceiver);
		}catch (Exception ex){

		}
	}

	@Override
	public void onUserColorChosen(Side color) {
		if (color == Side.Black) {
			Snackbar.make(toolbar, Html.fromHtml("<b>" + getString(R.string.you_are_black) + "</b>"), Snackbar.LENGTH_SHORT).show();
		} else if (color == Side.White) {
			Snackbar.make(toolbar, Html.fromHtml("<b>" + getString(R.string.you_are_white) + "</b>"), Snackbar.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finds the visible fragment by taking the name of the top back stack entry and looking it up
	 * as a tag; this works only because replaceFragment uses the class name for both.
	 */
	public Fragment currentFragment(){
		Fragment fragment = null;

		try {
			FragmentManager fragmentManager = getSupportFragmentManager();
			int count = fragmentManager.getBackStackEntryCount();
			// With an empty back stack count-1 is -1, the lookup throws and the method returns
			// null.
			String tag = fragmentManager.getBackStackEntryAt(count-1).getName();
			fragment = fragmentManager.findFragmentByTag(tag);
		} catch (Exception ex){

		}
		return fragment;
	}

	@Override
	public void onExit() {
		showFragment(MainFragment.newInstance());
	}

	@Override
	public void openOverview(GameMode mode) {
		showFragment(MiniGameListFragment.newInstance(mode));
	}

	@Override
	public void onMiniGameStarted() {
		if (appBarShown) {
			DebugLog.logMessage("toolbar", "hiding appbar");
			appBarLayout
					.animate()
					.translationY(-appBarLayout.getBottom())
					.setInterpolator(new AccelerateInterpolator())
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							appBarLayout.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).start();

			toolbar
					.animate()
					.translationY(-toolbar.getBottom())
					.setInterpolator(new AccelerateInterpolator())
					.setListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {

						}

						@Override
						public void onAnimationEnd(Animator animation) {
							toolbar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator animation) {

						}

						@Override
						public void onAnimationRepeat(Animator animation) {

						}
					}).start();

			appBarShown = false;
		}
	}

	/**
	 * Pushes a fragment unless the same kind is already on top, and then locks or unlocks the
	 * drawer based on whether the new screen is a menu screen or a game screen.
	 */
	public void replaceFragment(BaseFragment newFragment){
		Fragment currentFragment = currentFragment();
		// Since && binds tighter than ||, the argument check applies only when both are
		// MiniGameListFragment. Example: a Level list on top and a new Training list differ in
		// "gameType" and are pushed; two Level lists are not.
		if (currentFragment==null||!currentFragment.getClass().getName().equals(newFragment.getClass().getName())
				|| newFragment instanceof MiniGameListFragment
				&& newFragment.getArguments().get("gameType") != currentFragment.getArguments().get("gameType")) {
			// A new main screen first pops everything above the most recent main entry, so the
			// stack does not keep growing with menu screens below it.
			if (newFragment.getClass().getName().equals(MainFragment.class.getName())) {
				getSupportFragmentManager().popBackStack(MainFragment.class.getName(), 0);
			}
			if (!newFragment.getClass().getName().equals(MainFragment.class.getName()) || !(currentFragment instanceof MainFragment)) {
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

				try {
					// The class name is both the fragment tag and the back stack entry name;
					// currentFragment, showFragment and the main-screen pop all rely on that
					// match.
					ft.replace(R.id.content, newFragment, newFragment.getClass().getName());
					ft.addToBackStack(newFragment.getClass().getName());
					ft.commit();

					// Runs the queued pop and replace at once, so currentFragment sees the new top
					// right after this method returns.
					getSupportFragmentManager().executePendingTransactions();
				} catch (IllegalStateException ex){

				}

				// These menu and result screens keep the drawer usable; any other fragment, such
				// as a game, intro or the sign-in screen, hides the app bar and locks the drawer.
				if (newFragment.getClass().getName().equals(MainFragment.class.getName()) ||
						newFragment.getClass().getName().equals(MiniGameListFragment.class.getName())||
						newFragment.getClass().getName().equals(AboutMeFragment.class.getName())||
						newFragment.getClass().getName().equals(FaqFragment.class.getName())||
						newFragment.getClass().getName().equals(CopyrightImagesFragment.class.getName())||
						newFragment.getClass().getName().equals(LibrariesFragment.class.getName())||
						newFragment.getClass().getName().equals(FeaturesFragment.class.getName())||
						newFragment.getClass().getName().equals(GameResultFragment.class.getName())
						) {
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				} else {
					onMiniGameStarted();
					drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				}
				if ("prod".equals("dev")) {
					int size = getSupportFragmentManager().getBackStackEntryCount();
					String items = "Size: " + size;
					for (int i = 0; i < size; i++) {
						String fragmentName = getSupportFragmentManager().getBackStackEntryAt(i).getName();
						items = items + "\n" + (i + 1) + ": " + fragmentName;
					}
					DebugLog.logMessage("backstack", items);
				}
			}
		}
	}

	@Override
	public void setToolbarTitle(String title){
		getSupportActionBar().setTitle(title);
	}

	/**
	 * Returns the banner request, creating and loading it only on the first call; with ads off it
	 * returns null.
	 */
	public AdRequest getTopBannerRequest() {
		if (topBannerRequest==null) {
			createTopBannerRequest();
		} else {
			DebugLog.logMessage("Ads","Using existing AdRequestTopBanner");
		}
		return topBannerRequest;
	}

	@Override
	public void showFragment(Fragment newFragment){

		if (newFragment.getClass().getName().equals(MainFragment.class.getName()) ||
				newFragment.getClass().getName().equals(MiniGameListFragment.class.getName())||
				newFragment.getClass().getName().equals(AboutMeFragment.class.getName())||
				newFragment.getClass().getName().equals(FaqFragment.class.getName())||
				newFragment.getClass().getName().equals(CopyrightImagesFragment.class.getName())||
				newFragment.getClass().getName().equals(LibrariesFragment.class.getName())||
				newFragment.getClass().getName().equals(FeaturesFragment.class.getName())
				) {
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		} else {
			onMiniGameStarted();
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
		// With no entry of that name on the stack nothing is popped, so the current screen stays
		// while the drawer lock has already been changed.
		getSupportFragmentManager().popBackStack(newFragment.getClass().getName(), 0);
	}

	@Override
	public void showResults(MiniGame game, GameMode mode, boolean abandon) {
		DebugLog.logMessage("onMiniGameFinished");

		if (!abandon){
			showGameResult(game, mode);
		}
	}

	@Override
	public void startLevel(MiniGame game, long timeMillis) {

	}

	/**
	 * Fragments read their game through these getters, so the matching field must be filled by a
	 * collection before the game fragment opens.
	 */
	@Override
	public SquareColorGame getSquareColorGame() {
		return squareColorGame;
	}

	@Override
	public BoardMemorizerGame getBoardMemorizerGame() {
		return boardMemorizerGame;
	}

	@Override
	public PositionMemorizerGame getPositionMemorizerGame() {
		return positionMemorizerGame;
	}

	@Override
	public CompareMaterialGame getCompareMaterialGame() {
		return compareMaterialGame;
	}

	@Override
	public PieceLegalMovesGame getPieceLegalMovesGame() {
		return pieceLegalMovesGame;
	}

	@Override
	public PiecesAttackedGame getPiecesAttackedGame() {
		return piecesAttackedGame;
	}

	/**
	 * Logs the finished exercise, dismisses the progress dialog and pushes the result screen,
	 * which leaves the drawer unlocked.
	 */
	public void showGameResult(MiniGame game, GameMode mode){
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "Finished MiniGame");
		bundle.putString("item_name", "finished MiniGame");
		bundle.putString("item_category", game.getGameType().getKey());
		analytics.logEvent("view_item", bundle);

		dismissProgressDialog();
		replaceFragment(GameResultFragment.newInstance(game, mode));
	}

	@Override
	public void onBackStackChanged() {
		String items = "Size: "+getSupportFragmentManager().getBackStackEntryCount();
		for (int i=0; i<getSupportFragmentManager().getBackStackEntryCount(); i++){
			String fragmentName = getSupportFragmentManager().getBackStackEntryAt(i).getName();
			items+="\n"+(i+1)+": "+fragmentName;
		}
		DebugLog.logMessage("backstack", items);
	}

	@Override
	public void onSignIn() {
		beginSignIn();
	}

	@Override
	public void onSkipConfirmed() {
		skippedSignIn = true;
		Answers.getInstance().logCustom(new CustomEvent("SkipSignIn"));
		Bundle bundle = new Bundle();
		bundle.putString("item_id", "skip signup");
		bundle.putString("item_name", "skip signup");
		analytics.logEvent("sign_up", bundle);

		// showAds must be set before loadInterstitialAd, because that method does nothing while
		// adsEnabled() is false.
		showAds = true;
		loadInterstitialAd();
		replaceFragment(MainFragment.newInstance());
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		logoutButton.setVisibility(View.GONE);
	}

	@Override
	public void onDemoClicked(Exercise gameType) {
		openIntro(gameType, GameMode.Demo);
	}

	@Override
	public void addDifficultyListener(ValueEventListener listener) {
		readCurrentScore(listener);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (billingService != null)
			unbindService(billingConnection);
	}

	//Purchase
	public void buyCompareMaterial() {
        // Starts the purchase of the CompareMaterial exercise; the request needs a connected
        // player because the player id becomes the developer payload that verifyPurchase later
        // compares.
        DebugLog.logMessage("MainActivity", "Upgrade button clicked; launching purchase flow for upgrade.");
		if (!getApiClient().isConnected()) {
			DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					beginSignIn();
				}
			}).show();
		}else {
			// The payload is the player id followed by a fixed suffix, for example player id "P1"
			// gives "P1" plus that suffix.
			final String hash = Games.Players.getCurrentPlayer(getApiClient()).getPlayerId() + "chessmemoreloaded";

			try {
				// The result goes to purchaseListener through onActivityResult and the helper's
				// handleActivityResult.
				iabHelper.launchPurchaseFlow(this, "sku_comparematerial", 10001,
						purchaseListener, hash);
			} catch (IabHelper.IabAsyncInProgressException e) {
				// A busy helper or an IllegalStateException both end in the same error dialog,
				// whose button runs billing setup again.
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", Exercise.CompareMaterial.getKey()));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			} catch (IllegalStateException ex) {
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", Exercise.CompareMaterial.getKey()));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			}
		}
	}

	public void buyPieceLegalMoves() {
        // Same flow as buyCompareMaterial, for the PieceLegalMoves product.
        DebugLog.logMessage("MainActivity", "Upgrade button clicked; launching purchase flow for upgrade.");
		if (!getApiClient().isConnected()) {
			DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					beginSignIn();
				}
			}).show();
		}else {
			final String hash = Games.Players.getCurrentPlayer(getApiClient()).getPlayerId() + "chessmemoreloaded";

			try {
				iabHelper.launchPurchaseFlow(this, "sku_piecelegalmoves", 10001,
						purchaseListener, hash);
			} catch (IabHelper.IabAsyncInProgressException e) {
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", Exercise.PieceLegalMoves.getKey()));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			} catch (IllegalStateException ex) {
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", Exercise.PieceLegalMoves.getKey()));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			}
		}
	}

	public void buyPiecesAttacked() {
        // Same flow as buyCompareMaterial, for the PiecesAttacked product.
        DebugLog.logMessage("MainActivity", "Upgrade button clicked; launching purchase flow for upgrade.");
		if (!getApiClient().isConnected()) {
			DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					beginSignIn();
				}
			}).show();
		}else {
			final String hash = Games.Players.getCurrentPlayer(getApiClient()).getPlayerId() + "chessmemoreloaded";

			try {
				iabHelper.launchPurchaseFlow(this, "sku_piecesattacked", 10001,
						purchaseListener, hash);
			} catch (IabHelper.IabAsyncInProgressException e) {
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", Exercise.PiecesAttacked.getKey()));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			} catch (IllegalStateException ex) {
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", Exercise.PiecesAttacked.getKey()));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			}
		}
	}

	@Override
	public void onDisableAdsRequested() {
        // Same flow as the exercise purchases, but for the no_ads product, reached from the
        // toolbar menu.
        DebugLog.logMessage("MainActivity", "Upgrade button clicked; launching purchase flow for upgrade.");
		if (!getApiClient().isConnected()) {
			DialogFactory.getInstance().createSignInDialog(this, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					beginSignIn();
				}
			}).show();
		}else {
			final String hash = Games.Players.getCurrentPlayer(getApiClient()).getPlayerId() + "chessmemoreloaded";

			try {
				iabHelper.launchPurchaseFlow(this, "no_ads", 10001,
						purchaseListener, hash);
			} catch (IabHelper.IabAsyncInProgressException e) {
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", "NoAds"));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			} catch (IllegalStateException ex) {
				Answers.getInstance().logCustom(new CustomEvent("Error launching purchaseFlow")
						.putCustomAttribute("PurchaseItem", "NoAds"));
				dismissProgressDialog();
				DialogFactory.getInstance().createMessageDialog(this, getString(R.string.error),
						getString(R.string.this_did_not_work), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startBillingSetup();
							}
						}).show();
			}
		}
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener purchaseListener =
			new IabHelper.OnIabPurchaseFinishedListener() {
				// Handles each finished purchase: failures and payload mismatches end in a dialog,
				// and a verified product sets its flag and updates the screen.
				@Override
				public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
					DebugLog.logMessage("MainActivity", "Purchase finished: " + result + ", purchase: " + purchase);
					// The progress dialog is dismissed even when the result is a failure.
					dismissProgressDialog();
					// if we were disposed of in the meantime, quit.
					if (iabHelper == null){
						return;
					}

					if (result.isFailure()) {
						String title = getString(R.string.purchase_not_successful);
						String message = getString(R.string.purchase_not_successful_message);
						// Response code 7 swaps in the purchase_already_message text; every other
						// failure code uses the generic message.
						if (result.getResponse() == 7){
							message = getString(R.string.purchase_already_message);
						}
						DialogFactory.getInstance().createMessageDialog(MainActivity.this, title, message, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
						return;
					}
					// A purchase whose payload does not match the current player is not unlocked.
					if (!verifyPurchase(purchase)) {
						Answers.getInstance().logCustom(new CustomEvent("Purchase verifying payload failed"));
						// bad purchase
						DialogFactory.getInstance().createMessageDialog(MainActivity.this, getString(R.string.purchase_not_successful),
								getString(R.string.authentication_failed), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
						return;
					}

					DebugLog.logMessage("MainActivity", "Purchase successful.");

					if (purchase.getSku().equals("sku_comparematerial")) {
						Answers.getInstance().logCustom(new CustomEvent("Purchase successful")
								.putCustomAttribute("PurchaseItem", Exercise.CompareMaterial.getKey()));
						DebugLog.logMessage("MainActivity", "Purchase is SKU_COMPAREMATERIAL upgrade. Congratulating user.");
						DialogFactory.getInstance().createMessageDialog(MainActivity.this, getString(R.string.congrats),
								getString(R.string.thanks_unlocking_comparematerial), null).show();
						compareMaterialPurchased = true;

						// After an exercise is bought the top back stack entry is popped.
						popBackStack();
					} else if (purchase.getSku().equals("sku_piecelegalmoves")) {
						Answers.getInstance().logCustom(new CustomEvent("Purchase successful")
								.putCustomAttribute("PurchaseItem", Exercise.PieceLegalMoves.getKey()));
						DebugLog.logMessage("MainActivity", "Purchase is SKU_PIECELEGALMOVES upgrade. Congratulating user.");
						DialogFactory.getInstance().createMessageDialog(MainActivity.this, getString(R.string.congrats),
								getString(R.string.thanks_unlocking_piecelegalmoves), null).show();
						pieceLegalMovesPurchased = true;

						popBackStack();
					} else if (purchase.getSku().equals("sku_piecesattacked")) {
						Answers.getInstance().logCustom(new CustomEvent("Purchase successful")
								.putCustomAttribute("PurchaseItem", Exercise.PiecesAttacked.getKey()));
						DebugLog.logMessage("MainActivity", "Purchase is SKU_PIECESATTACKED upgrade. Congratulating user.");
						DialogFactory.getInstance().createMessageDialog(MainActivity.this, getString(R.string.congrats),
								getString(R.string.thanks_unlocking_piecesattacked), null).show();
						piecesAttackedPurchased = true;

						popBackStack();
					} else if (purchase.getSku().equals("no_ads")) {
						Answers.getInstance().logCustom(new CustomEvent("Purchase successful")
								.putCustomAttribute("PurchaseItem", "NoAds"));
						DebugLog.logMessage("MainActivity", "Purchase is SKU_NOADS upgrade. Congratulating user.");
						DialogFactory.getInstance().createMessageDialog(MainActivity.this, getString(R.string.congrats),
								getString(R.string.thanks_unlocking_noads), null).show();
						// Both flags are cleared together, so adsEnabled() returns false at once,
						// before the restart below.
						noAdsPurchased = true;
						showAds = false;
						// restart the app so it starts without ads
						Context context = getBaseContext();
						// Starts this package's launch activity with CLEAR_TOP so the app comes
						// back up without ads.
						PackageManager pm = context.getPackageManager();
						Intent intent = pm.getLaunchIntentForPackage(context.getPackageName());
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			};

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.OnQueryInventoryFinishedListener inventoryListener =
			new IabHelper.OnQueryInventoryFinishedListener() {
				// Handles the inventory result: it stores the inventory, then on success sets each
				// purchase flag from a verified purchase and switches ads off or on.
				@Override
				public void onQueryInventoryFinished(IabResult result, Inventory inv) {
					dismissProgressDialog();
                    DebugLog.logMessage("MainActivity", "Query inventory finished.");

					// The inventory is kept even if the query failed or the helper was disposed.
					inventory = inv;

					// Have we been disposed of in the meantime? If so, quit.
					if (iabHelper == null){
						return;
					}

					// Is it a failure?
					if (result.isFailure()) {
						// On failure only a warning is shown; the purchase flags and ad state keep
						// their earlier values.
						DialogFactory.getInstance().createMessageDialog(MainActivity.this, getString(R.string.warning),
								getString(R.string.problems_querying_iap), null).show();

					}else {

						DebugLog.logMessage("MainActivity", "Query inventory was successful.");

						// A product counts as owned only if it is in the inventory and its payload
						// matches the current player.
						Purchase compareMaterialPurchase = inv
								.getPurchase("sku_comparematerial");
						compareMaterialPurchased = compareMaterialPurchase != null
								&& verifyPurchase(compareMaterialPurchase);
						DebugLog.logMessage("MainActivity", "User has "
								+ (compareMaterialPurchased ? "CompareMaterialPurchased" : "NOT CompareMaterialPurchased"));

						Purchase pieceLegalMovesPurchase = inv
								.getPurchase("sku_piecelegalmoves");
						pieceLegalMovesPurchased = pieceLegalMovesPurchase != null
								&& verifyPurchase(pieceLegalMovesPurchase);
						DebugLog.logMessage("MainActivity", "User has "
								+ (pieceLegalMovesPurchased ? "PieceLegalMovesPurchased" : "NOT PieceLegalMovesPurchased"));

						Purchase piecesAttackedPurchase = inv
								.getPurchase("sku_piecesattacked");
						piecesAttackedPurchased = piecesAttackedPurchase != null
								&& verifyPurchase(piecesAttackedPurchase);
						DebugLog.logMessage("MainActivity", "User has "
								+ (piecesAttackedPurchased ? "PiecesAttackedPurchased" : "NOT PiecesAttackedPurchased"));

						Purchase noAdsPurchase = inv
								.getPurchase("no_ads");
						noAdsPurchased = noAdsPurchase != null
								&& verifyPurchase(noAdsPurchase);
						DebugLog.logMessage("MainActivity", "User has "
								+ (noAdsPurchased ? "NoAdsPurchased" : "NOT NoAdsPurchased"));

                        DebugLog.logMessage("MainActivity", "Initial inventory query finished; enabling main UI.");

						// optionsMenu is null until onCreateOptionsMenu has run, and the resulting
						// exception is ignored.
						try {
							optionsMenu.findItem(R.id.action_no_ads).setVisible(!noAdsPurchased);
						} catch (NullPointerException ex){

						}
						// Owners of no_ads lose the banner and interstitial; everyone else gets
						// ads turned on and loaded.
						if (noAdsPurchased) {
							showAds = false;
							hideAdViews();
						} else {
							showAds = true;
							loadInterstitialAd();
						}

					}
				}
			};

	/**
	 * Accepts a purchase only if its payload equals the current player id plus the fixed suffix,
	 * ignoring case; an empty payload or a disconnected client gives false.
	 */
	boolean verifyPurchase(Purchase purchase) {
		String payload = purchase.getDeveloperPayload();

		if (payload.length() == 0) {
			return false;
		}

		// Each call made while disconnected shows its own warning and starts a reconnect, so an
		// inventory check of four products can show up to four dialogs.
		if (!getApiClient().isConnected()) {
			DialogFactory.getInstance().createMessageDialog(this, getString(R.string.warning),
					getString(R.string.problems_querying_iap), null).show();
			getApiClient().connect();
			return false;
		}

		String hash = Games.Players.getCurrentPlayer(getApiClient()).getPlayerId() + "chessmemoreloaded";
		return payload.equalsIgnoreCase(hash);
	}

	/**
	 * Turns ads off and drops both cached requests and the interstitial, so later requests are
	 * built from scratch if ads come back.
	 */
	void hideAdViews(){
		showAds = false;
		topBannerRequest = null;
		interstitialRequest = null;
		interstitialAd = null;
		topBannerAd.setVisibility(View.GONE);
		topBannerAd.setEnabled(false);
	}

	/**
	 * Pops the top back stack entry.
	 */
	void popBackStack(){
		getSupportFragmentManager().popBackStack();
	}

	/**
	 * Initializes the ads SDK with the app id, creates the interstitial with its unit id and
	 * starts both the interstitial and the banner loads; with ads off it does nothing.
	 */
	void loadInterstitialAd(){
		if (adsEnabled()) {
			MobileAds.initialize(getApplicationContext(), getString(R.string.app_ad_id));
			// Created with the base context.
			interstitialAd = new InterstitialAd(getBaseContext());
			// Set the adUnitId (defined in values/strings.xml)
			interstitialAd.setAdUnitId(getString(R.string.interstitial));
			createInterstitialRequest();
			// Start loading the banner ad
			getTopBannerRequest();
		}
	}

	@Override
	public void onInventoryBroadcast() {
        DebugLog.logMessage("MainActivity", "Received broadcast notification. Querying inventory.");
		try {
			iabHelper.queryInventoryAsync(inventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
		}
	}

	@Override
	public boolean areAdsDisabled() {
		return noAdsPurchased;
	}

	@Override
	public PieceCollection getDemoGames() {
		return demoCollection;
	}

	@Override
	public PieceCollection getTrainingGames() {
		return trainingCollection;
	}

	@Override
	public PieceCollection getLevelGames() {
		return levelCollection;
	}

	@Override
	public boolean isInstantProgressEnabled() {
		return Settings.Secure.getInt(getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1;
	}

	@Override
	public void requestPlayerScore(ResultCallback<Leaderboards.LoadPlayerScoreResult> scoreCallback, boolean forcedRefresh) {
		if (forcedRefresh || cachedPlayerResult == null) {
			cachedPlayerResult = null;
			loadPlayerScore(scoreCallback);
		} else {
			scoreCallback.onResult(cachedPlayerResult);
		}
	}

	/**
	 * Tracks the billing service binding started in onCreate.
	 */
	ServiceConnection billingConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Offers every exercise with no purchase or level checks and sends each tap to the demo intro.
	 */
	private PieceCollection demoCollection = new PieceCollection() {
		@Override
		public void onExerciseSelected(Exercise gameType) {
			Answers.getInstance().logCustom(new CustomEvent("User selects MiniGame")
					.putCustomAttribute("MiniGame", gameType.getKey())
					.putCustomAttribute("GameType", "Demo"));
			onDemoClicked(gameType);
		}

		@Override
		public GameMode getGameMode() {
			return GameMode.Demo;
		}

		@Override
		public int getLevel(Exercise gameType) {
			return 0;
		}

		@Override
		public List<Exercise> getItems() {
			return Arrays.asList(Exercise.values());
		}

		@Override
		public boolean contains(Exercise gameType) {
			// Every exercise counts as available in demo mode.
			return true;
		}

		@Override
		public JsonObject getLevelData() {
			return null;
		}

		@Override
		public Inventory getBilling() {
			return null;
		}
	};

	/**
	 * Training selection is kept in its own class, which reads and writes this activity's
	 * package-visible fields.
	 */
	private PieceCollection trainingCollection = new TrainingCollection(this);

	/**
	 * Level play: requires sign-in, offers a purchase for unbought paid exercises, and otherwise
	 * builds the game at the player's level and opens the intro.
	 */
	PieceCollection levelCollection = new PieceCollection() {
		@Override
		public void onExerciseSelected(final Exercise exercise) {
			Answers.getInstance().logCustom(new CustomEvent("User selects MiniGame")
					.putCustomAttribute("MiniGame", exercise.getKey())
					.putCustomAttribute("GameType", "Level"));
			// Without a connected client the player is asked to sign in and nothing else happens.
			if (!getApiClient().isConnected()){
				DialogFactory.getInstance().createSignInDialog(MainActivity.this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						beginSignIn();
					}
				}).show();
			}else {

				// purchased stays false for exercises that are not sold; price stays empty when
				// the inventory or its SKU details are missing.
				boolean purchased = false;
				String price = "";
				if (exercise == Exercise.CompareMaterial){
					purchased = compareMaterialPurchased;
					if (!purchased) {
						try {
							price = inventory.getSkuDetails("sku_comparematerial").getPrice();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				if (exercise == Exercise.PieceLegalMoves){
					purchased = pieceLegalMovesPurchased;
					if (!purchased) {
						try {
							price = inventory.getSkuDetails("sku_piecelegalmoves").getPrice();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}
				if (exercise == Exercise.PiecesAttacked){
					purchased = piecesAttackedPurchased;
					if (!purchased) {
						try {
							price = inventory.getSkuDetails("sku_piecesattacked").getPrice();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
				}

				// The purchase dialog offers buying, cancelling or playing the demo of the same
				// exercise instead.
				if (!purchased && exercise.isPieceBased()) {
					Bundle bundle = new Bundle();
					bundle.putString("item_id", "ShowPurchaseDialog");
					bundle.putString("item_name", "Purchase dialog is shown");
					bundle.putString("item_category", exercise.getKey());
					analytics.logEvent("view_item", bundle);
					DialogFactory.getInstance().createPurchaseDialog(MainActivity.this,
							exercise, price, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Bundle bundle = new Bundle();
									bundle.putString("item_id", "IntentPurchase");
									bundle.putString("item_name", "user intents to purchase");
									bundle.putString("item_category", exercise.getKey());
									analytics.logEvent("ecommerce_purchase", bundle);
									if (exercise == Exercise.CompareMaterial) {
										buyCompareMaterial();
									} else if (exercise == Exercise.PieceLegalMoves) {
										buyPieceLegalMoves();
									} else if (exercise == Exercise.PiecesAttacked) {
										buyPiecesAttacked();
									}
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Bundle bundle = new Bundle();
									bundle.putString("item_id", "IntentPurchaseCanceled");
									bundle.putString("item_name", "user cancels purchase dialog");
									bundle.putString("item_category", exercise.getKey());
									analytics.logEvent("ecommerce_purchase", bundle);
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onDemoClicked(exercise);
								}
							}).show();
				}else {
					// A missing key in levelData gives a null element, the lookup throws and the
					// level stays 0.
					int level = 0;
					try {
						level = ProgressUtils.getLevelForType(exercise, levelData != null ? levelData.get(exercise.getKey()).getAsLong() : 0);
					} catch (Exception ex){

					}
					// The game is stored in the activity field before the intro opens, because the
					// game fragment reads it through the getter later.
					if (exercise == Exercise.BoardMemorizer) {
						boardMemorizerGame = new BoardMemorizerGame();
						boardMemorizerGame.fillRounds(level);
					}else if (exercise == Exercise.PositionMemorizer) {
						positionMemorizerGame = new PositionMemorizerGame();
						positionMemorizerGame.fillRounds(MainActivity.this.getApplicationContext(), level);
					}else if (exercise == Exercise.PiecesAttacked) {
						piecesAttackedGame = new PiecesAttackedGame();
						piecesAttackedGame.fillRounds(MainActivity.this.getApplicationContext(), level);
					}else if (exercise == Exercise.PieceLegalMoves) {
						pieceLegalMovesGame = new PieceLegalMovesGame();
						pieceLegalMovesGame.fillRounds(MainActivity.this.getApplicationContext(), level);
					}else if (exercise == Exercise.CompareMaterial) {
						compareMaterialGame = new CompareMaterialGame();
						compareMaterialGame.fillRounds(MainActivity.this.getApplicationContext(), level);
					}else if (exercise == Exercise.SquareColor) {
						squareColorGame = new SquareColorGame();
						squareColorGame.fillRounds(level);
					}

					openIntro(exercise, GameMode.Level);
				}
			}
		}

		@Override
		public GameMode getGameMode() {
			return GameMode.Level;
		}

		// Same lookup as the game setup: the stored progress for the exercise key is turned into a
		// level, 0 when there is none.
		@Override
		public int getLevel(Exercise gameType) {
			int index = 0;
			try {
				index = ProgressUtils.getLevelForType(gameType, levelData.get(gameType.getKey()).getAsLong());
			} catch (Exception ex) {
			}
			return index;
		}

		@Override
		public List<Exercise> getItems(){
			return Arrays.asList(Exercise.values());
		}

		@Override
		public boolean contains(Exercise exercise){
			if (exercise == Exercise.CompareMaterial){
				return compareMaterialPurchased;
			}
			if (exercise == Exercise.PieceLegalMoves){
				return pieceLegalMovesPurchased;
			}
			if (exercise == Exercise.PiecesAttacked){
				return piecesAttackedPurchased;
			}

			return false;
		}

		@Override
		public JsonObject getLevelData() {
			return levelData;
		}

		@Override
		public Inventory getBilling() {
			return inventory;
		}
	};
}
