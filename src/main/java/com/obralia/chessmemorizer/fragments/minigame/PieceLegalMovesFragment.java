/*
 * Runs a drill in which one piece on a position is marked and the user sets on a seek bar how many
 * squares it can move to. currentGame holds the Round: its list of legal target squares and the
 * square of the marked piece. Pressing Next compares the seek bar value with the size of that
 * list, builds a TimeStats unless in Demo mode, and passes it to advancePhase. onReset then paints
 * each legal square and the piece's square yellow-green for a right count and orange for a wrong
 * one. Board touch stays off throughout, because answers come only from the seek bar.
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

import com.obralia.chessmemorizer.game.PieceImage;
import com.obralia.chessmemorizer.game.Round;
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
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.views.Chessboard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class PieceLegalMovesFragment extends BoardMiniGameFragment implements LifecycleListener, SquareListener {

	/**
	 * Its value is the user's answer: the number of squares the marked piece can reach.
	 */
	DiscreteSeekBar countSeekBar;

	
	public static PieceLegalMovesFragment newInstance(GameMode minigameType) {
		PieceLegalMovesFragment fragment = new PieceLegalMovesFragment();
        Bundle args = new Bundle();
        args.putSerializable("MINIGAME_TYPE", Exercise.PieceLegalMoves);
        args.putSerializable("ARG_GAME_TYPE", minigameType);
        fragment.setArguments(args);
        return fragment;
	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        logTag="PieceLegalMovesFragment";
        lifecycleListener = this;
		
		// init in background
		InitTask initTask = new InitTask();
		initTask.execute();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_piece_legal_moves, container, false);

		messageView = (TextView) fragmentView.findViewById(R.id.tvHintGame);
		chessboard = (Chessboard) fragmentView.findViewById(R.id.chessboard);
		infoView = (TextView) fragmentView.findViewById(R.id.tvAboveChessboard);
		extraView = (TextView) fragmentView.findViewById(R.id.tvCurrentField);
		progressView = (TextView) fragmentView.findViewById(R.id.tvProgress);
		timerView = (TextView) fragmentView.findViewById(R.id.tvTime);
		containerLayout = (RelativeLayout) fragmentView.findViewById(R.id.parentLayout);
		overlayLayout = (RelativeLayout) fragmentView.findViewById(R.id.rlChoosePiece);
		actionButton = (ImageButton) fragmentView.findViewById(R.id.btnNext);
		countSeekBar = (DiscreteSeekBar) fragmentView.findViewById(R.id.seekbarFields);
        final TextView squareCountView = (TextView) fragmentView.findViewById(R.id.tvNumberOfSquares);

        // Taps on the board are never used in this drill.
        chessboard.setIgnoreTouch(true);

		countSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
			@Override
			public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
				// Skips the label update when the fragment is not attached.
				if (isAdded()) {
                    squareCountView.setVisibility(View.VISIBLE);
                    squareCountView.setText(value + " squares");
                }
			}
			@Override
			public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                // do nothing
			}
			@Override
			public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                // do nothing
			}
		});

        actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				advancePhase(evaluateAnswer());
			}
		});
		
		return fragmentView;
	}

	private TimeStats evaluateAnswer() {
		// Only the count is checked, not which squares are meant. With the demo's nine legal
		// moves, a value of 9 is correct, while 8 or 10 is wrong.
		boolean solved = (countSeekBar.getProgress() == currentGame.getSquares().size());

		TimeStats statistics = null;
        if (gameMode != GameMode.Demo) {
            statistics = new TimeStats(getElapsedTime(), solved);
        }

		return statistics;
	}

	@Override
	public void onSquareTapped(Square square) {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

    @Override
	public void onReset() {

		// The same test as evaluateAnswer, read again from the seek bar.
		boolean solved = (countSeekBar.getProgress() == currentGame.getSquares().size());

		for (Square square : currentGame.getSquares()) {
			// paint each square
			Paint evaluationPaint = new Paint();
	        evaluationPaint.setStyle(Paint.Style.FILL);
			if (solved) {
				evaluationPaint.setColor(Color.rgb(154, 205, 50)); // yellow-green
			} else {
				evaluationPaint.setColor(Color.rgb(255, 165, 0)); // orange
			}
	        chessboard.paintField(square, evaluationPaint);
	        // The piece's own square is repainted once per legal move. With an empty list it is
	        // not painted at all.
	        chessboard.paintField(currentGame.getTargetSquare().getPosition(), evaluationPaint);
		}
	}

	@Override
	public void onDemoStart() {
		
		// The demo round is built by hand rather than generated.
		currentGame = new Round();
		
		List<Square> allSquares = new ArrayList<Square>(Arrays.asList(Square.values()));
		// Declared outside the loop so that it can still be passed to setTargetSquare after the
		// loop.
		com.obralia.chessmemorizer.game.Square selectedField = null;
		for (Square sq : allSquares) {
			SquareAttempt square = new SquareAttempt();
			square.setSquare(sq);
			if (sq == Square.b6) {
				square.setPiece(Piece.pawnBlack);
			} else if (sq == Square.c5) {
				square.setPiece(Piece.pawnBlack);
			} else if (sq == Square.d4) {
				square.setPiece(Piece.queenBlack);
			} else if (sq == Square.d6) {
				square.setPiece(Piece.bishopBlack);
			} else if (sq == Square.d7) {
				square.setPiece(Piece.kingBlack);
			} else if (sq == Square.e6) {
				square.setPiece(Piece.pawnBlack);
			} else if (sq == Square.g6) {
				square.setPiece(Piece.bishopWhite);
			} else if (sq == Square.h5) {
				square.setPiece(Piece.pawnBlack);
			} else if (sq == Square.h4) {
				square.setPiece(Piece.pawnWhite);
			} else if (sq == Square.h1) {
				square.setPiece(Piece.kingWhite);
			} else {
				square.setPiece(Piece.none);
			}
			// the piece whose legal moves are asked for
			selectedField = new com.obralia.chessmemorizer.game.Square(Square.g6, new PieceImage(getContext(), Piece.bishopWhite));
			// Only g6, the white bishop, is marked as hinted.
			square.setHinted((sq == selectedField.getPosition()));
			
			getResults().add(square);
		}

		// Nine squares are listed, so the correct seek bar value for the demo is 9.
		List<Square> legalMoves = new LinkedList<Square>();
		legalMoves.add(Square.h5);
		legalMoves.add(Square.h7);
		legalMoves.add(Square.f7);
		legalMoves.add(Square.e8);
		legalMoves.add(Square.f5);
		legalMoves.add(Square.e4);
		legalMoves.add(Square.d3);
		legalMoves.add(Square.c2);
		legalMoves.add(Square.b1);

		// The size of this list is the count that evaluateAnswer and onReset compare against.
		currentGame.setSquares(legalMoves);
		currentGame.setTargetSquare(selectedField);

        // The demo board is shown from a random perspective.
        viewMode = Perspective.random();
	}

	@Override
	public void onBoardReady() {
		// show start position and hint what to do
		messageView.setText(R.string.mark_number_legal_moves);
		// Touch stays off; answers come only through the seek bar and the Next button.
		chessboard.setIgnoreTouch(true);
	}
}
