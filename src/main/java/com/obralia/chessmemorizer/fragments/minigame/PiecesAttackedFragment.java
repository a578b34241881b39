/*
 * Runs the pieces-attacked board exercise, in which the player taps squares to mark which opposing
 * pieces are under attack, and the marks are then scored against the current game's target
 * squares. onCreate registers this fragment as the lifecycle listener and starts the init task.
 * onCreateView binds the shared views and leaves the board untouchable. onBoardReady turns on
 * multi-selection and touch and creates the selection set. Each tap toggles a square in that set,
 * and the action button scores the set and passes the resulting stats (null in Demo mode) to
 * advancePhase. In Demo mode, onDemoStart fills the results with a fixed position whose targets
 * are b1 and h5.
 */
package com.obralia.chessmemorizer.fragments.minigame;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.fragments.BoardMiniGameFragment;
import com.obralia.chessmemorizer.helper.BoardPaints;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.interfaces.LifecycleListener;
import com.obralia.chessmemorizer.interfaces.SquareListener;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.views.Chessboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PiecesAttackedFragment extends BoardMiniGameFragment  implements LifecycleListener, SquareListener {

	/**
	 * Created fresh in onBoardReady. Holds the squares the player has tapped, and taps toggle them in
	 * and out.
	 */
	private HashSet<Square> selectedSquares;

	/**
	 * Puts the exercise kind and the game mode into the arguments bundle rather than into fields,
	 * so that Android can restore them when it recreates the fragment.
	 */
	public static PiecesAttackedFragment newInstance(GameMode gameMode) {
		PiecesAttackedFragment fragment = new PiecesAttackedFragment();
		Bundle args = new Bundle();
		args.putSerializable("MINIGAME_TYPE", Exercise.PiecesAttacked);
		args.putSerializable("ARG_GAME_TYPE", gameMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTag = "PiecesAttackedFragment";
		lifecycleListener = this;
		new InitTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_pieces_attacked,
				container, false);

		messageView = (TextView) rootView.findViewById(R.id.tvHintGame);
		chessboard = (Chessboard) rootView.findViewById(R.id.chessboard);
		infoView = (TextView) rootView.findViewById(R.id.tvAboveChessboard);
		extraView = (TextView) rootView.findViewById(R.id.tvCurrentField);
		progressView = (TextView) rootView.findViewById(R.id.tvProgress);
		timerView = (TextView) rootView.findViewById(R.id.tvTime);
		containerLayout = (RelativeLayout) rootView.findViewById(R.id.parentLayout);
		overlayLayout = (RelativeLayout) rootView.findViewById(R.id.rlChoosePiece);
		actionButton = (ImageButton) rootView.findViewById(R.id.btnNext);

		// Touch stays off until onBoardReady turns it on and creates selectedSquares, which
		// onSquareTapped reads and would find null before then.
		chessboard.setIgnoreTouch(true);
		chessboard.setChessboardListener(this);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Scoring also repaints the board, so each press shows the marked result before
				// advancePhase receives the stats.
				advancePhase(evaluateSelection());
			}
		});

		return rootView;
	}


	// Colors every attacked square by whether it was selected, then marks the wrongly selected ones
	private TimeStats evaluateSelection() {
		int success = 0;
		int errors = 0;
		// Each hit is removed from the set, so after the loop the set holds only wrong picks. For
		// example, with targets {b1, h5} and a selection of {b1, c3}: b1 scores a success, h5
		// scores an error, and the leftover c3 scores a second error, giving 1 success and 2
		// errors.
		for (Square s : currentGame.getTargets()) {
			if (selectedSquares.contains(s)) {
				success++;
				chessboard.paintField(s, BoardPaints.correct());
				selectedSquares.remove(s);
			} else {
				chessboard.paintField(s, BoardPaints.wrong());
				errors++;
			}
		}
		// The remaining squares were selected but are not targets, so each one counts as an error
		// and is painted as wrong.
		if (selectedSquares.size() > 0) {
			Iterator<Square> iter = selectedSquares.iterator();
			while (iter.hasNext()) {
				chessboard.paintField(iter.next(), BoardPaints.wrong());
				errors++;
			}
		}

		// Demo runs produce no stats; null is passed on in their place.
		if (gameMode != GameMode.Demo) {
			return new TimeStats(getElapsedTime(), success, errors);
		} else
			return null;
	}

	@Override
	public void onSquareTapped(Square square) {
		// Selected squares get a new orange fill (255, 165, 0) on every tap.
		int color = Color.rgb(255, 165, 0);
		Paint paint = new Paint ();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		// A tap on an unselected square marks it, and a second tap restores its default paint and
		// removes it, so the set always matches what is shown on the board.
		if (!selectedSquares.contains(square)) {			
			chessboard.paintField(square, paint);
			selectedSquares.add(square);
		} else {
			chessboard.setDefaultPaintForBoardField(square);
			selectedSquares.remove(square);
		}
	}

	@Override
	public void onDemoStart() {
		// Adds one SquareAttempt to the results for every square, giving each one either a listed
		// piece or Piece.none.
		ArrayList<Square> list = new ArrayList<Square> (Arrays.asList(Square.values()));
		for (Square square: list) {
			SquareAttempt answer = new SquareAttempt();
			answer.setSquare(square);
			if (square == Square.b6) {
				answer.setPiece(Piece.pawnBlack);
			} else if (square == Square.c5) {
				answer.setPiece(Piece.pawnBlack);
			} else if (square == Square.d4) {
				answer.setPiece(Piece.queenBlack);
			} else if (square == Square.d6) {
				answer.setPiece(Piece.bishopBlack);
			} else if (square == Square.d7) {
				answer.setPiece(Piece.kingBlack);
			} else if (square == Square.e6) {
				answer.setPiece(Piece.pawnBlack);
			} else if (square == Square.g6) {
				answer.setPiece(Piece.bishopWhite);
			} else if (square == Square.h5) {
				answer.setPiece(Piece.pawnBlack);
				// setTarget(true) is set on exactly the squares that are also put into targetSquares below, h5
				// and b1, so the two lists must be kept in step.
				answer.setTarget(true);
			} else if (square == Square.h4) {
				answer.setPiece(Piece.pawnWhite);
			} else if (square == Square.h1) {
				answer.setPiece(Piece.kingWhite);
			} else if (square == Square.b1) {
				answer.setPiece(Piece.knightBlack);
				answer.setTarget(true);
			} else {
				answer.setPiece(Piece.none);
			}			
			getResults().add(answer);
		}	

		// The demo position is always shown from White's side.
		currentGame.setBoardType(Perspective.OnlyWhite);
		
		Set<Square> targetSquares = new HashSet<Square>();
		targetSquares.add(Square.b1);
		targetSquares.add(Square.h5);
		currentGame.setTargets(targetSquares);
	}

	@Override
	public void onBoardReady() {
		messageView.setText(R.string.mark_attacked_opponent_pieces);

		// Multi-selection lets several squares stay marked at the same time instead of replacing
		// the previous one.
		chessboard.setHasFieldMultiSelection(true);
		selectedSquares = new HashSet<Square>();
		chessboard.setIgnoreTouch(false);
	}

	@Override
	public void onReset() {        
	}


}
