/*
 * Runs a quiz in which each question shows a square name on two tappable areas and the player taps
 * the light or the dark one. GameLoadTask fills the results list off the main thread, with four
 * fixed squares in demo mode or through selectGameSession otherwise, then resets questionIndex and
 * calls showNextQuestion. Each tap goes through onClick to checkAnswer, which locks both areas,
 * records a TimeStats outside demo mode, advances questionIndex and plays a short animation whose
 * end shows the next question. Once questionIndex passes the last result, the game finishes or, in
 * demo mode, a dialog offers exit or replay.
 */
package com.obralia.chessmemorizer.fragments.minigame;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.fragments.MiniGameFragment;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Square;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class SquareColorGameFragment extends MiniGameFragment implements View.OnClickListener {

	/**
	 * The type parameter only fills ARG_GAME_TYPE; MINIGAME_TYPE is always Exercise.SquareColor.
	 * Both go into fragment arguments so they come back when the fragment is recreated.
	 */
	public static SquareColorGameFragment newInstance(GameMode type) {
		SquareColorGameFragment fragment = new SquareColorGameFragment();
		Bundle args = new Bundle();
		args.putSerializable("MINIGAME_TYPE", Exercise.SquareColor);
		args.putSerializable("ARG_GAME_TYPE", type);
		fragment.setArguments(args);
		return fragment;
	}

	public SquareColorGameFragment() {

	}


	RelativeLayout whiteSquareView, blackSquareView;
	TextView blackSquareLabel, whiteSquareLabel, progressText, resultText;
	/**
	 * Index of the current question in getResults(); it also counts the answered questions, since
	 * checkAnswer raises it by one per tap.
	 */
	int questionIndex = 0;


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logTag = "SquareColorFragment";
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_square_color_game, container, false);
		messageView = (TextView) view.findViewById(R.id.tvHintGame);
		whiteSquareView = (RelativeLayout) view.findViewById(R.id.rlWhiteSquare);
		blackSquareView = (RelativeLayout) view.findViewById(R.id.rlBlackSquare);
		timerView = (TextView) view.findViewById(R.id.tvTime);
		progressText = (TextView) view.findViewById(R.id.tvProgress);
		blackSquareLabel = (TextView) view.findViewById(R.id.tvBlackSquare);
		whiteSquareLabel = (TextView) view.findViewById(R.id.tvWhiteSquare);
		resultText = (TextView) view.findViewById(R.id.tvResult);
		messageView.setText(R.string.click_color_given_field);
		// Only Level mode shows the timer; every other mode hides it.
		if(gameMode != GameMode.Level) {
			timerView.setVisibility(View.GONE);
		} else {
			timerView.setVisibility(View.VISIBLE);
		}
		whiteSquareView.setOnClickListener(this);
		blackSquareView.setOnClickListener(this);
		// Loading starts only after every view above is bound, because onPostExecute ends in
		// showNextQuestion, which writes to them.
		new GameLoadTask().execute();
		return view;
	}
	
	/**
	 * For questions left, shows a 1-based progress such as "3/4" when questionIndex is 2 of 4,
	 * writes the same square name on both areas so only the colour choice matters, and unlocks the
	 * taps that checkAnswer locked. Past the last question it ends the game instead.
	 */
	void showNextQuestion() {
		if(questionIndex < getResults().size()) {
			progressText.setText((questionIndex + 1) + "/" + getResults().size());
			whiteSquareLabel.setText(getResults().get(questionIndex).getSquare().toString());
			blackSquareLabel.setText(getResults().get(questionIndex).getSquare().toString());
			enableSquareClicks();
		} else {
			if(gameMode != GameMode.Demo) {
				finishGame(false, false);
			} else {
				showDemoFinishedDialog();
			}
		}
	}
	
	void showDemoFinishedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.demo_finished).setMessage(R.string.time_to_play_real);
		builder.setNegativeButton(R.string.exit_demo, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onBackPressed();
			}
		}).setPositiveButton(R.string.play_again, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The old results are dropped before reloading so the replay does not keep the
				// previous round's attempts.
				results = null;
				new GameLoadTask().execute();
			}
		});
		builder.create().show();
	}

	@Override
	public void onClick(View v) {
		// The white area answers true ("light") and the black area false ("dark").
		switch (v.getId()) {
			case R.id.rlWhiteSquare:
				checkAnswer(true);
				break;
			case R.id.rlBlackSquare:
				checkAnswer(false);
				break;
			default:
				break;
		}
	}
	
	void disableSquareClicks() {
		whiteSquareView.setClickable(false);
		blackSquareView.setClickable(false);
	}
	
	void enableSquareClicks() {
		whiteSquareView.setClickable(true);
		blackSquareView.setClickable(true);
	}
	
	/**
	 * The answer is right when the tapped colour matches isLight(): white on a light square, or
	 * black on a dark one.
	 */
	void checkAnswer(boolean whiteSquareChecked) {
		// Taps stay locked until showNextQuestion runs after the 600 ms animation, so a second tap
		// cannot record another answer or advance questionIndex twice.
		disableSquareClicks();
		// If questionIndex is past the end of getResults(), get throws IndexOutOfBoundsException,
		// caught at the bottom: nothing is saved and no next question is shown.
		try {
		boolean right = (whiteSquareChecked && getResults().get(questionIndex).getSquare().isLight()) 
				|| (!whiteSquareChecked && !getResults().get(questionIndex).getSquare().isLight());

		if (gameMode != GameMode.Demo) {
			saveCurrentResult(new TimeStats(getElapsedTime(), right));
		}

		// Advanced before the animation so that showNextQuestion in onAnimationEnd shows the
		// following question.
		questionIndex++;

		if(right) {
			try {
				// The label's colour is kept so it can be put back after the green feedback.
				final int originalColor = resultText.getCurrentTextColor();
				YoYo.with(Techniques.Tada).duration(600).withListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationCancel(Animator animator) {
								
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}
							
							@Override
							public void onAnimationEnd(Animator animator) {
								// The animation ends 600 ms later; if the fragment is no longer
								// added by then, the label and next question are left alone.
								if(isAdded()) {
									resultText.setTextColor(originalColor);
									resultText.setText("");
									showNextQuestion();
								}
							}
							
							@Override
							public void onAnimationStart(Animator animator) {
								resultText.setText(getString(R.string.correct));
								resultText.setTextColor(getResources().getColor(R.color.green_correct));
							}
						}).playOn(resultText);
			} catch (IllegalStateException e) {
				
			}
		} else {
			try {
				// Same flow as the correct branch, but with the wrong-answer text shown in red.
				final int originalColor = resultText.getCurrentTextColor();
				YoYo.with(Techniques.Tada).duration(600).withListener(new Animator.AnimatorListener() {
							
							@Override
							public void onAnimationCancel(Animator animator) {
								
							}

							@Override
							public void onAnimationRepeat(Animator animator) {
							}
							
							@Override
							public void onAnimationEnd(Animator animator) {
								if(isAdded()) {
									resultText.setTextColor(originalColor);
									resultText.setText("");
									showNextQuestion();
								}
							}
							
							@Override
							public void onAnimationStart(Animator animator) {
								resultText.setText(getString(R.string.wrong));
								resultText.setTextColor(Color.RED);
							}
						}).playOn(resultText);
			} catch (IllegalStateException e) {
				
			}
		}
		} catch (IndexOutOfBoundsException e) {
			
		}

	}
	
	/**
	 * Shows a progress dialog in onPreExecute, builds the question list in doInBackground, and in
	 * onPostExecute dismisses the dialog only if the fragment is still added.
	 */
	private class GameLoadTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			listener.showProgressDialog(getResources().getString(R.string.intializing_game));
		}
		@Override
		protected Void doInBackground(Void... params) {

			// The demo always uses these four squares in this order, so a replay repeats the same
			// questions.
			if(gameMode == GameMode.Demo) {
				List<Square> demoSquares = new ArrayList<Square>();
				demoSquares.add(Square.e4);
				demoSquares.add(Square.a1);
				demoSquares.add(Square.h8);
				demoSquares.add(Square.d6);
				for(Square sq : demoSquares) {
					SquareAttempt s = new SquareAttempt();
					s.setSquare(sq);
					getResults().add(s);
				}

			} else {
				selectGameSession();
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			if(isAdded()) {
				// The start time is taken after loading, so the time spent in doInBackground is
				// not counted.
				startTimeMillis = System.currentTimeMillis();
				if(gameMode == GameMode.Demo) {
					questionIndex = 0;
				} else {
					questionIndex = 0;
					// When the session reports finished, the two counts of getScore() are summed
					// as the answered count: a score of (3, 2) gives index 5, so the sixth
					// question is shown.
					if (gameSession.isFinished()) {
						// Skip the questions already answered
						Point score = getScore();
				    	questionIndex = score.x + score.y;
				    }
				}	
				showNextQuestion();
				listener.dismissProgressDialog();
				resumeTimer();
			}
			
		}
	}


}
