/*
 * Runs a drill in which the user looks at a position and picks Black, White or BlackAndWhite as
 * the side with more material. Each of the three radio buttons calls checkColorAnswer. That method
 * compares the choice with puzzleData.getLeadingSide(), passes timing to advancePhase, and marks
 * the choice and its correctness on the board. The Next button calls advancePhase(null). The
 * visibility of actionButton works as the phase flag: answers are taken only while it is hidden.
 * onReset shows it and disables the buttons, and onBoardReady hides it and enables them again.
 */
package com.obralia.chessmemorizer.fragments.minigame;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.fragments.BoardMiniGameFragment;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.interfaces.LifecycleListener;
import com.obralia.chessmemorizer.interfaces.SquareListener;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.views.Chessboard;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CompareMaterialFragment extends BoardMiniGameFragment implements LifecycleListener, SquareListener {

	/**
	 * The segmented control that holds the three colour choices.
	 */
	SegmentedGroup colorGroup;
	RadioButton blackButton;
	RadioButton whiteButton;
	RadioButton blackAndWhiteButton;
	
	public static CompareMaterialFragment newInstance(GameMode minigameType) {
		CompareMaterialFragment fragment = new CompareMaterialFragment();
        Bundle args = new Bundle();
        args.putSerializable("MINIGAME_TYPE", Exercise.CompareMaterial);
        args.putSerializable("ARG_GAME_TYPE", minigameType);
        fragment.setArguments(args);
        return fragment;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        logTag="CompareMaterialFragment";
        // Lets the base class reach the LifecycleListener callbacks defined below.
        lifecycleListener = this;
		
		// init in background
		InitTask initTask = new InitTask();
		initTask.execute();
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_compare_material, container, false);

		messageView = (TextView) fragmentView.findViewById(R.id.tvHintGame);
		chessboard = (Chessboard) fragmentView.findViewById(R.id.chessboard);
		infoView = (TextView) fragmentView.findViewById(R.id.tvAboveChessboard);
		extraView = (TextView) fragmentView.findViewById(R.id.tvCurrentField);
		progressView = (TextView) fragmentView.findViewById(R.id.tvProgress);
		timerView = (TextView) fragmentView.findViewById(R.id.tvTime);
		containerLayout = (RelativeLayout) fragmentView.findViewById(R.id.parentLayout);
		colorGroup = (SegmentedGroup) fragmentView.findViewById(R.id.segmentedColor);
		blackButton = (RadioButton) fragmentView.findViewById(R.id.btnBlack);
		whiteButton = (RadioButton) fragmentView.findViewById(R.id.btnWhite);
		blackAndWhiteButton = (RadioButton) fragmentView.findViewById(R.id.btnBlackAndWhite);
		actionButton = (ImageButton) fragmentView.findViewById(R.id.btnNext);

        actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves to the next phase without passing any TimeStats.
				advancePhase(null);
			}
		});
		
		colorGroup.setTintColor(getResources().getColor(R.color.black));
		// These listeners fire on both checking and unchecking and ignore isChecked. Only the
		// visibility guard in checkColorAnswer keeps a second call from being scored.
		blackButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkColorAnswer(Side.Black);	
			}
		});
		whiteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkColorAnswer(Side.White);	
			}
		});
		blackAndWhiteButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				checkColorAnswer(Side.BlackAndWhite);	
			}
		});
		
		return fragmentView;
	}

    private void checkColorAnswer(Side leadingSide) {
        // A choice counts only while the Next button is hidden, which is the answering phase.
        if (actionButton.getVisibility() != View.VISIBLE) {
            boolean isCorrect = (leadingSide == puzzleData.getLeadingSide());

            TimeStats statistics = null;
            if (gameMode != GameMode.Demo) {
                statistics = new TimeStats(getElapsedTime(), isCorrect);
            }
            advancePhase(statistics);
            // Called after advancePhase, so the board shows the user's colour and whether it
            // matched.
            chessboard.setColorUserChoseAsMiniGameResult(leadingSide);
            chessboard.setIsUserRight(isCorrect);
        }
    }

    @Override
	public void onSquareTapped(Square square) {
	}

	@Override
	public void onReset() {
		// Starts the evaluation phase. Showing Next also closes checkColorAnswer's guard. The
		// colour buttons and board touch are turned off until onBoardReady.
		actionButton.setVisibility(View.VISIBLE);
		blackButton.setEnabled(false);
		whiteButton.setEnabled(false);
		blackAndWhiteButton.setEnabled(false);
		chessboard.setInEvaluationMode(true);
		chessboard.setIgnoreTouch(true);

    }

	@Override
	public void onDemoStart() {
        // set up the position whose material is compared
		List<Square> allSquares = new ArrayList<Square>(Arrays.asList(Square.values()));
		for (Square sq : allSquares) {
			SquareAttempt square = new SquareAttempt();
			square.setSquare(sq);
			if (sq == Square.c1) {
				square.setPiece(Piece.kingWhite);
			} else if (sq == Square.e8) {
				square.setPiece(Piece.kingBlack);
			} else if (sq == Square.d1) {
				square.setPiece(Piece.queenWhite);
			} else if (sq == Square.e7) {
				square.setPiece(Piece.rookBlack);
			} else if (sq == Square.a7) {
				square.setPiece(Piece.pawnBlack);
			} else if (sq == Square.b7) {
				square.setPiece(Piece.pawnBlack);
			} else {
				square.setPiece(Piece.none);
			}
			getResults().add(square);
		}
        // The demo board is shown from a random perspective.
        viewMode = Perspective.random();
	}
	
	@Override
	public void onBoardReady() {
		messageView.setText(R.string.mark_color_material_advantage);
		// The question phase is reopened only when Next is visible.
		if (actionButton.getVisibility() == View.VISIBLE) {
			blackButton.setEnabled(true);
			whiteButton.setEnabled(true);
			blackAndWhiteButton.setEnabled(true);
			// Unchecking comes before hiding Next. The listener call for the previously checked
			// button then meets the visibility guard and is not scored.
			blackButton.setChecked(false);
			whiteButton.setChecked(false);
			blackAndWhiteButton.setChecked(false);
			actionButton.setVisibility(View.INVISIBLE);
		}
	}

}
