package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.obralia.chessmemorizer.ui.result.OnePlayerResultFragment;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.helper.AppPreferences;
import com.obralia.chessmemorizer.helper.DebugLog;
import com.obralia.chessmemorizer.helper.ProgressUtils;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;

/**
 * A fragment showing the result of a played mini game.
 * Activities that contain this fragment must implement the
 * {@link GameResultFragment.GameResultListener} interface
 * to handle interaction events.
 * Use the {@link GameResultFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class GameResultFragment extends BaseFragment {
	// parameter arguments
	private static final String ARG_MINIGAME = "ARG_MINIGAME";
	private static final String ARG_GAMETYPE = "ARG_GAMETYPE";
	
	// private members
	private MiniGame miniGame;
	private GameMode gameMode;
	private GameResultListener listener;
	
	TextView titleView;

	TextView scoreView;
    long score = 0;
	
	ImageButton exitButton;
	ImageButton shareButton;
	ShareButton facebookShareButton;
	ImageButton playButton;
	ImageButton overviewButton;
    TextView gameTypeView;

    ShareDialog shareDialog;
    String shareText;
    private boolean sessionCounted;

	public GameResultFragment() {
		// Required empty public constructor
	}

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param miniGame the played minigame
     * @param gameMode the type of the game
     * @return A new instance of fragment GameResultFragment.
     */
    public static GameResultFragment newInstance(MiniGame miniGame, GameMode gameMode) {
    	GameResultFragment fragment = new GameResultFragment();
        Bundle args = new Bundle();
        // Both values are stored as Serializable, so MiniGame and GameMode must stay serializable.
        args.putSerializable(ARG_MINIGAME, miniGame);
        args.putSerializable(ARG_GAMETYPE, gameMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These use the same keys newInstance writes. If getArguments() is null, both fields stay null.
            miniGame = (MiniGame)getArguments().getSerializable(ARG_MINIGAME);
            gameMode = (GameMode)getArguments().getSerializable(ARG_GAMETYPE);
        }
        // listener is used here, so onAttach(Context) must already have assigned it.
        this.listener.setInterstitialPending(true);
        shareDialog = new ShareDialog(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mini_game_outro, container, false);

        titleView = (TextView)view.findViewById(R.id.tvChooseColorMode);
        gameTypeView = (TextView)view.findViewById(R.id.tvMiniGameType);
        scoreView = (TextView)view.findViewById(R.id.tvNewScore);
        exitButton = (ImageButton)view.findViewById(R.id.btnExit);
        shareButton = (ImageButton)view.findViewById(R.id.btnShare);
        facebookShareButton = (ShareButton)view.findViewById(R.id.btnShareFacebook);
        playButton = (ImageButton)view.findViewById(R.id.btnPlay);
        overviewButton = (ImageButton)view.findViewById(R.id.btnOverview);
        
        // populateResult uses every view field above, so it must run after all the lookups.
        populateResult();
        return view;
    }
    
    /**
     * Fills the screen for gameMode. Level works asynchronously through the score callback;
     * Training updates the session count. Every mode then shows the summary fragment, wires the
     * buttons and syncs.
     */
    void populateResult() {
    	// check score
    	if (gameMode == GameMode.Level) {
    		titleView.setText("Level");
    		this.listener.showProgressDialog("Loading results...");
    		// The score, level-up check and share text are all set inside this callback. Until it
    		// runs, score is still 0. The score is counted even when the player has left the screen
    		// by then, through the listener taken now.
    		final GameResultListener scoreListener = listener;
    		this.listener.requestPlayerScore(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
	             @Override
	             public void onResult(Leaderboards.LoadPlayerScoreResult leaderboardScoreResult) {
	            	long currentScore = 0;
	            	// If reading the stored score throws, the error is only logged and
	            	// currentScore stays 0. The shown total then equals delta.
	            	try {
	            		currentScore = leaderboardScoreResult.getScore().getRawScore();
	            	} catch (Exception ex) {
	            		DebugLog.logError("leaderboard", "getCurrentPlayerScore " + ex.getMessage());
	            	}

					// Points earned are a tenth of the percentage, truncated. For example, 87.5%
					// gives 8, and anything under 10% gives 0.
					long delta = (long) (miniGame.summarize().getAccuracy() / 10.0f); 
					score = currentScore + delta;
					// Both totals go through the same conversion, so a level-up is seen only when
					// delta pushes the total into a higher level.
					long currentLevel = ProgressUtils.getLevelFromPoints(currentScore);
					long newLevel = ProgressUtils.getLevelFromPoints(score);

					scoreListener.addMiniGameScore(miniGame.getGameType(), delta);

					// submit score increase
					scoreListener.addPoints(delta);
					// close the loading dialog
					scoreListener.dismissProgressDialog();
					if (!isAdded()) {
						return;
					}
					// notify player of new score and increase
					if (delta > 0) {
						// A zero or negative delta falls to the else branch and shows as (+-0).
						scoreView.setText(GameResultFragment.this.getString(R.string.score) + ": " + score + "(+" + delta + ")");
					}
					else {
						scoreView.setText(GameResultFragment.this.getString(R.string.score) + ": " + score + "(+-0)");
					}
	                
	            	if (newLevel > currentLevel) {
	            		Answers.getInstance().logCustom(new CustomEvent("User reaches new level")
	            				.putCustomAttribute("Level", newLevel));
	            		// create new dialog
	                	FragmentManager manager = getActivity().getSupportFragmentManager();
	                	NewLevelFragment dialog = NewLevelFragment.newInstance(newLevel);
	                   	// Shown also when the score arrives after the activity saved its state.
	                   	manager.beginTransaction().add(dialog, "").commitAllowingStateLoss();
	                   	
	                   	// build share message
	                   	if ( gameMode == GameMode.Level ) {
                    		String txtLevel = getActivity().getString(R.string.share_result_level_new_level);
                    		shareText = "" + String.format(txtLevel,newLevel);
	                   	}
	            	} else {
	            		// When there is no level-up, the score view gets a 1000 ms Tada animation
	            		// instead of the dialog.
		  	            YoYo.with(Techniques.Tada).duration(1000L).playOn(scoreView);
			    		
		  	            // build share message
	                   	if ( gameMode == GameMode.Level ) {
	                   		StringBuilder desc  = new StringBuilder();
	                   		String leaderName = "";
	                   		// If getScoreHolderDisplayName() throws, leaderName stays empty and the even_better
	                   		// fallback below is used.
	                   		try {
	                   			leaderName = leaderboardScoreResult.getScore().getScoreHolderDisplayName();
	                   		} catch(Exception ex) { }

	                   		// Two decimals in the default locale, so the separator may be a comma.
	                   		String percentage = String.format("%.2f", miniGame.summarize().getAccuracy()) + "%";
	                   		// Both branches fill the same three-argument template. Only the third
	                   		// argument differs.
	                   		if (leaderName.length() > 0) {
	                   			String txtLevel = getActivity().getString(R.string.share_result_level);
	                   			String share = String.format(txtLevel,
														 miniGame.getGameType().getTitle(getActivity()), percentage, leaderName);
	                   			desc.append(share);
	                   		}
	                   		else {
	                   			String txtLevel = getActivity().getString(R.string.share_result_level);
                   				String share = String.format(txtLevel,
														 miniGame.getGameType().getTitle(getActivity()),
														 percentage,
														 GameResultFragment.this.getString(R.string.even_better));
	                   			desc.append(share);
	                   		}
                    		shareText = desc.toString();
	                   	}
	            	}
	                
	                // update facebook share content
					updateShareContent();
	             }
	         }, true);
    	} else if (gameMode == GameMode.Training) {
    		titleView.setText(R.string.training_result);
    		scoreView.setVisibility(View.GONE);
    		// A view that comes back from the back stack shows the same session again.
    		if (!sessionCounted) {
    			sessionCounted = true;
    			AppPreferences.getInstance(getActivity()).incrementTrainingSessions();
    		}
    		// Equality means the achievement request is made on the third session only, not on
    		// later ones.
    		if ( AppPreferences.getInstance(getActivity()).getTrainingSessions() == 3 ) {
    			listener.unlockAchievement(getString(R.string.achievement_explore_training));
    		}
    	}
    	
        gameTypeView.setText(miniGame.getGameType().getKey());
    	
    	// show results
    	OnePlayerResultFragment fragment = OnePlayerResultFragment.newInstance(miniGame.summarize(), gameMode, listener.isInstantProgressEnabled());

		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    	
    	// exit button
    	exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onExit();
			}
		});

    	// Sets content right away so the Facebook button always has something to share. With score
    	// 0 it uses the generic new_highscore text.
    	updateShareContent();
		
		shareButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	            Answers.getInstance().logCustom(new CustomEvent("User shares result")
                        .putCustomAttribute("ShareType", "Default"));
	            Intent shareIntent = new Intent();
	            shareIntent.setAction(Intent.ACTION_SEND);
	            StringBuilder builder = new StringBuilder();
	            
	            // Training text is built at click time. In Level mode, shareText comes from the
	            // score callback instead.
	            if (gameMode == GameMode.Training) {
                	// String.valueOf prints the raw value, unlike the two-decimal format used in
                	// Level mode.
                	String result = String.valueOf(miniGame.summarize().getAccuracy()) + "%";
                	
                	String txtTraining = getActivity().getString(R.string.share_result_training);
    	            builder.append(String.format(txtTraining,
												miniGame.getGameType().getTitle(getActivity()), result ));
    	            shareText = builder.toString();
	            }
	            
	            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	            shareIntent.setType("text/plain");
	            startActivityForResult(Intent.createChooser(shareIntent, getResources().getText(R.string.share)), 123);
	        }
	    });
		
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.playAgain(miniGame.getGameType(), gameMode);
			}
		});
		
		overviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.openOverview(gameMode);
			}
		});
		
		// This runs in every mode. In Level mode the score callback also closes the dialog.
		listener.dismissProgressDialog();
    }
   
    /**
     * Shares the store link with a score message. Each call replaces the button's previous click
     * listener.
     */
    void updateShareContent() {
        String shareMessage = getString(R.string.new_highscore);
        // score stays 0 outside Level mode and before the score callback runs. Those cases get the
        // generic text.
        if (score > 0) {
			String txtScore = getActivity().getString(R.string.new_highscore_with_score);
        	shareMessage = "" + String.format(txtScore,score);
        }

    	ShareLinkContent shareContent = new ShareLinkContent.Builder()
					.setContentUrl(Uri.parse(getString(R.string.url_playstore)))
					.setQuote(shareMessage)
					.build();

		facebookShareButton.setShareContent(shareContent);

		facebookShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                Answers.getInstance().logCustom(new CustomEvent("User shares result")
                        .putCustomAttribute("ShareType", "Facebook"));
			}
		});
    }
    
    // Container Activity must implement this interface
    public interface GameResultListener {
    	void dismissProgressDialog();
    	public void addPoints(long points);
    	public void requestPlayerScore(ResultCallback<Leaderboards.LoadPlayerScoreResult> scoreResultCallback, boolean forceReload);
    	public void addMiniGameScore(Exercise exercise, long score);
    	public void unlockAchievement(String achievementId);
        public void setInterstitialPending(boolean loading);
        public void onExit();
        public void playAgain(Exercise exercise, GameMode gameMode);
        public void openOverview(GameMode gameMode);
    	boolean isInstantProgressEnabled();
        public void showProgressDialog(String message);
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Attaching fails with ClassCastException unless the context implements
            // GameResultListener.
            listener = (GameResultListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the assignment in onAttach(Context). After this, listener is null.
        listener = null;
    }

}
