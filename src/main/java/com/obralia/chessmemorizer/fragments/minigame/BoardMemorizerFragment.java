/*
 * Runs a drill in which a square name is shown and the user taps that square on an empty board.
 * The list from getResults() holds one SquareAttempt per question, and questionIndex walks through
 * it. onSquareTapped scores the tap and hands timing to advancePhase, then plays a feedback
 * animation whose end handler calls advanceQuestion to show the next name or end the game. Touch
 * is blocked from the tap until that handler runs, so one question cannot be answered twice. In
 * BlackAndWhite perspective, applyViewMode turns the board to the side stored with each question.
 */
package com.obralia.chessmemorizer.fragments.minigame;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.fragments.BoardMiniGameFragment;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.interfaces.LifecycleListener;
import com.obralia.chessmemorizer.interfaces.SquareListener;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.views.Chessboard;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public class BoardMemorizerFragment extends BoardMiniGameFragment implements LifecycleListener, SquareListener {
	
	// index of the current square that is shown in the view
	int questionIndex = 0;
	/**
	 * Running tallies of answers. onBoardReady reloads them from the stored score when a Level
	 * session is already finished.
	 */
	int correctCount = 0;
	int wrongCount = 0;
	
	public static BoardMemorizerFragment newInstance(GameMode minigameType) {
		BoardMemorizerFragment fragment = new BoardMemorizerFragment();
        Bundle args = new Bundle();
        args.putSerializable("MINIGAME_TYPE", Exercise.BoardMemorizer);
        args.putSerializable("ARG_GAME_TYPE", minigameType);
        fragment.setArguments(args);
        return fragment;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        logTag="BoardMemorizerFragment";
        // Lets the base class reach the LifecycleListener callbacks below, such as onDemoStart and
        // onBoardReady.
        lifecycleListener = this;
		
		// init in background
		InitTask initTask = new InitTask();
		// The task is only started here; onCreate does not wait for it.
		initTask.execute();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_board_memorizer, container, false);
		
		messageView = (TextView) fragmentView.findViewById(R.id.tvHintGame);
		
		chessboard = (Chessboard) fragmentView.findViewById(R.id.chessboard);
		extraView = (TextView) fragmentView.findViewById(R.id.tvCurrentField);
		progressView = (TextView) fragmentView.findViewById(R.id.tvProgress);
		timerView = (TextView) fragmentView.findViewById(R.id.tvTime);
		// Only Level mode forces the timer visible; other modes keep the layout's setting.
		if (gameMode == GameMode.Level) {
            timerView.setVisibility(View.VISIBLE);
        }
        // Taps on the board reach onSquareTapped through this listener.
        chessboard.setChessboardListener(this);
		
		return fragmentView;
	}
	
	@Override
    protected void applyViewMode() {

        if (viewMode == Perspective.BlackAndWhite) {

            Side oldSide = null;
            // The first question has no previous side, so no side-change callback fires for it.
            // With the demo's sides Black, White, Black, question 0 just shows the black board,
            // question 1 flips to white and reports White, and question 2 reports Black.
            if (questionIndex > 0) {
                oldSide = getResults().get(questionIndex - 1).getSide();
            }
            Side newSide = getResults().get(questionIndex).getSide();
            if (newSide == Side.White) {
                showWhiteBoard();
            } else if (newSide == Side.Black) {
                showBlackBoard();
            }
            if (oldSide != null && oldSide != newSide) {
                listener.onUserColorChosen(newSide);
            }
        } else {
            // call super method if sth should outside this fragment
            super.applyViewMode();
        }
    }
	
	@Override
	public void onSquareTapped(Square square) {
		/* called when a square was tapped */
		boolean isCorrect = false;
		// Blocked before scoring; only an animation's end handler turns touch back on.
		chessboard.setIgnoreTouch(true);
		try {
			// Square values are enum constants, so == compares identity.
			isCorrect = (square == getResults().get(questionIndex).getSquare());
			
			// Captured before the text turns green or red, so the end handler can restore it.
			final int originalColor = extraView.getCurrentTextColor();
			TimeStats statistics = null;
			// In Demo mode advancePhase receives null instead of a TimeStats.
			if (gameMode != GameMode.Demo) {
				statistics = new TimeStats(getElapsedTime(), isCorrect);
			}
			advancePhase(statistics);
			if (isCorrect) {
				correctCount += 1;
				extraView.setText(getActivity().getString(R.string.correct));
    			extraView.setTextColor(getResources().getColor(R.color.green_correct));
    			// animate text
				try {
	    			YoYo.with(Techniques.Tada)
			        .duration(600)
			        .withListener(new Animator.AnimatorListener() {
			            @Override
			            public void onAnimationStart(Animator animator) {}
			            @Override
			            public void onAnimationCancel(Animator animator) {}
			            @Override
			            public void onAnimationRepeat(Animator animator) {}
			            @Override
			            public void onAnimationEnd(Animator animator) {
			            	// The fragment may be detached during the 600 ms animation. Then the
			            	// colour is not restored and the quiz does not advance.
			            	if (isAdded()) {
			            		extraView.setTextColor(originalColor);
			            		chessboard.setIgnoreTouch(false);
			            		advanceQuestion();
			            	}
			            }
			        }).playOn(extraView);
				} catch (IllegalStateException e) {}
			} else {
				wrongCount += 1;
	    		extraView.setText(getActivity().getString(R.string.wrong));
	    		extraView.setTextColor(Color.RED);
	    		// animate text
				try {
	    			YoYo.with(Techniques.Shake)
			        .duration(600)
			        .withListener(new Animator.AnimatorListener() {
			            @Override
			            public void onAnimationStart(Animator animator) {
			            	// animate chessboard as well
							YoYo.with(Techniques.Shake)
					        .duration(400)
					        .playOn(chessboard);
			            }
			            @Override
			            public void onAnimationCancel(Animator animator) {}
			            @Override
			            public void onAnimationRepeat(Animator animator) {}
			            @Override
			            public void onAnimationEnd(Animator animator) {
			            	// This branch also requires the fragment to be visible before
			            	// advancing.
			            	if (isVisible() && isAdded()) {	
				            	extraView.setTextColor(originalColor);
				            	chessboard.setIgnoreTouch(false);
				            	advanceQuestion();
			            	}
			            }
			        }).playOn(extraView);
				} catch (IllegalStateException e) {}
			}
		} catch (IndexOutOfBoundsException e) {
			// no more data, any results are ignored
		}
	}
	
	protected void nextPuzzle() {
		extraView.setText(getResults().get(questionIndex).getSquare().toString());
		// Written as "1/" because this method is only called from onBoardReady, after
		// questionIndex is set to 0.
		progressView.setText("1/" + getResults().size());
		startTimeMillis = System.currentTimeMillis();
		applyViewMode();
	}
	
	protected void advanceQuestion() {

        // With three questions, the index goes 0, 1, 2, and the tap on the last raises it to 3,
        // which is at least the size. Demo mode then shows the finished dialog; other modes call
        // finishGame.
        questionIndex += 1;
        if (questionIndex >= getResults().size()) {
        	if (gameMode == GameMode.Demo) {
        		showDemoFinishedDialog();
        	} else {
        		finishGame(false, false);
        	}
        } else {
			extraView.setText(getResults().get(questionIndex).getSquare().toString());
			// Shown 1-based: index 1 of 3 appears as "2/3".
			progressView.setText((questionIndex + 1) + "/" + getResults().size());
			applyViewMode();
        }
    }

	@Override
	public void onDemoStart() {
		// Forcing BlackAndWhite makes each question's stored side decide how the board is
		// oriented.
		questionIndex = 0;
		viewMode = Perspective.BlackAndWhite;
		List<Square> squares = new ArrayList<Square>();
		squares.add(Square.e4);
		squares.add(Square.a8);
		squares.add(Square.g1);
		
		// squares to ask for, alternating the side to view the board from
		for (int i = 0; i < squares.size(); i++) {
			SquareAttempt attempt = new SquareAttempt();
			attempt.setSquare(squares.get(i));
			if (i % 2 == 0) {
				attempt.setSide(Side.Black);
			} else {
				attempt.setSide(Side.White);
			}
			getResults().add(attempt);
		}
	}

	@Override
	public void onReset() {
	}

	@Override
	public void onBoardReady() {
		// show start position and hint what to do
		messageView.setText(R.string.click_field_below);
		chessboard.loadPosition(Exercise.BoardMemorizer, new Board());
		if (gameMode == GameMode.Level && gameSession.isFinished()) {
			// do not go through all squares again
			// restore position of already completed squares
			Point score = getScore();
			// For example, a score of (3, 1) means four answers. The index is set to 3,
			// advanceQuestion raises it to 4, and that value is then checked against the list
			// size.
			correctCount = score.x;
			wrongCount = score.y;
			questionIndex = correctCount+wrongCount-1; // -1 because of next advancequestion()
			advanceQuestion();
		} else {
			questionIndex = 0;
			nextPuzzle();
		}
		// we can activate the listener now, since next phase starts
		chessboard.setIgnoreTouch(false); 
	}
}
