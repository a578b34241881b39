/*
 * Runs the position-memory exercise: a position is shown, and the player then rebuilds it square
 * by square and submits it for scoring. Tapping a square stores it in currentSquare and slides up
 * a piece panel. Pressing a piece button places that piece, in the colour chosen on the
 * black/white toggle, on the stored square and slides the panel away. The action button builds an
 * attempt from the board, or passes null in Demo mode or while the position is being presented,
 * and hands it to advancePhase. onReset plays a success or failure animation, depending on whether
 * the board is complete, and re-enables input only when that animation ends.
 */
package com.obralia.chessmemorizer.fragments.minigame;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.fragments.BoardMiniGameFragment;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.interfaces.LifecycleListener;
import com.obralia.chessmemorizer.interfaces.SquareListener;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GamePhase;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.views.Chessboard;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Arrays;

public class PositionMemorizerFragment extends BoardMiniGameFragment implements View.OnClickListener, LifecycleListener, SquareListener {

	/**
	 * All seven piece buttons share this fragment's onClick, which tells them apart by view id.
	 */
	ImageButton noneButton, rookButton, knightButton, bishopButton, pawnButton, queenButton, kingButton;
	RelativeLayout parentLayout, choosePieceLayout;
	/**
	 * Starts true, so chosen pieces are black until the colour toggle reports otherwise; onClick
	 * reads it to pick the colour variant.
	 */
	boolean isBlackSelected = true;
	boolean answerLocked = false;

	/**
	 * Written by onSquareTapped and read by onClick; it is null until the first square is tapped.
	 */
	Square currentSquare;

	public static PositionMemorizerFragment newInstance(GameMode gameMode) {
		PositionMemorizerFragment fragment = new PositionMemorizerFragment();
		Bundle args = new Bundle();
		args.putSerializable("MINIGAME_TYPE", Exercise.PositionMemorizer);
		args.putSerializable("ARG_GAME_TYPE", gameMode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logTag = "PositionMemorizerFragment";
		lifecycleListener = this;
		new InitTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_position_memorizer, container, false);        

		messageView = (TextView) rootView.findViewById(R.id.tvHintGame);
		chessboard = (Chessboard) rootView.findViewById(R.id.chessboard);
		infoView = (TextView) rootView.findViewById(R.id.tvAboveChessboard);
		extraView = (TextView) rootView.findViewById(R.id.tvCurrentField);
		progressView = (TextView) rootView.findViewById(R.id.tvProgress);
		timerView = (TextView) rootView.findViewById(R.id.tvTime);
		parentLayout  = (RelativeLayout) rootView.findViewById(R.id.parentLayout);
		choosePieceLayout = (RelativeLayout) rootView.findViewById(R.id.rlChoosePiece);
		actionButton = (ImageButton) rootView.findViewById(R.id.btnNext);
		SegmentedGroup segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.segmentedColor);
		RadioButton buttonBlack = (RadioButton) rootView.findViewById(R.id.btnBlack);

		noneButton = (ImageButton) rootView.findViewById(R.id.ibNone);
		rookButton = (ImageButton) rootView.findViewById(R.id.ibRook);
		knightButton = (ImageButton) rootView.findViewById(R.id.ibKnight);
		bishopButton = (ImageButton) rootView.findViewById(R.id.ibBishop);
		pawnButton = (ImageButton) rootView.findViewById(R.id.ibPawn);
		queenButton = (ImageButton) rootView.findViewById(R.id.ibQueen);
		kingButton = (ImageButton) rootView.findViewById(R.id.ibKing);

		noneButton.setOnClickListener(this);
		rookButton.setOnClickListener(this);
		knightButton.setOnClickListener(this);
		bishopButton.setOnClickListener(this);
		pawnButton.setOnClickListener(this);
		queenButton.setOnClickListener(this);
		kingButton.setOnClickListener(this);
		chessboard.setChessboardListener(this);
		segmentedGroup.setTintColor(getResources().getColor(R.color.black));

		// Only the black button is listened to: choosing the other button in the radio group
		// unchecks this one, which arrives here with isChecked false.
		buttonBlack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isBlackSelected  = isChecked;
				int sdk = Build.VERSION.SDK_INT;
				if (isChecked) {
					// setBackground exists only from API 16 (Jelly Bean), so older devices use the
					// deprecated setBackgroundDrawable.
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						choosePieceLayout.setBackgroundDrawable( getResources().getDrawable(R.drawable.background_pieces_selection_black) );
					} else {
						choosePieceLayout.setBackground(getResources().getDrawable(R.drawable.background_pieces_selection_black));
					}

					// The button icons switch to the chosen colour so that they match the Piece
					// variant onClick will place.
					noneButton.setImageResource(R.drawable.piece_none_black);
					pawnButton.setImageResource(R.drawable.pawn_black);
					knightButton.setImageResource(R.drawable.knight_black);
					bishopButton.setImageResource(R.drawable.bishop_black);
					rookButton.setImageResource(R.drawable.rook_black);
					queenButton.setImageResource(R.drawable.queen_black);
					kingButton.setImageResource(R.drawable.king_black);
				} else {
					if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
						choosePieceLayout.setBackgroundDrawable( getResources().getDrawable(R.drawable.background_pieces_selection_white) );
					} else {
						choosePieceLayout.setBackground(getResources().getDrawable(R.drawable.background_pieces_selection_white));
					}

					noneButton.setImageResource(R.drawable.piece_none_white);
					pawnButton.setImageResource(R.drawable.pawn_white);
					knightButton.setImageResource(R.drawable.knight_white);
					bishopButton.setImageResource(R.drawable.bishop_white);
					rookButton.setImageResource(R.drawable.rook_white);
					queenButton.setImageResource(R.drawable.queen_white);
					kingButton.setImageResource(R.drawable.king_white);
				}
			}
		});

		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No attempt is built in Demo mode or while the position is still being shown;
				// null is passed on those presses.
				if (gameMode != GameMode.Demo && phase != GamePhase.PresentingGame) {
					advancePhase(chessboard.buildAttempt(getCurrentGame().getElementaryPieces(), getElapsedTime()));
				} else {
					advancePhase(null);
				}
			}
		});

		return rootView;
	}        

	@Override
	public void onSquareTapped(Square square) {
		// The panel is made visible and the action button hidden as the slide-up begins, so the
		// panel is on screen while it moves and the two never show together.
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				actionButton.setVisibility(View.INVISIBLE);
				choosePieceLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		choosePieceLayout.startAnimation(animation);	        

		// Remembered so that the next piece-button press knows which square to fill.
		currentSquare = square;
	}	

	@Override
	public void onClick(View v) {
		// ibNone has no case, so it keeps this default and clears the square. For example, ibPawn
		// with isBlackSelected true gives pawnBlack, and with it false gives pawnWhite.
		Piece piece = Piece.none;

		switch(v.getId()) {
		case R.id.ibPawn:
			piece = Piece.pawnWhite;
			if (isBlackSelected)
				piece = Piece.pawnBlack;
			break;
		case R.id.ibKnight: 
			piece = Piece.knightWhite;
			if (isBlackSelected)
				piece = Piece.knightBlack;
			break;
		case R.id.ibBishop: 
			piece = Piece.bishopWhite;
			if (isBlackSelected)
				piece = Piece.bishopBlack;
			break;
		case R.id.ibRook: 
			piece = Piece.rookWhite;
			if (isBlackSelected)
				piece = Piece.rookBlack;
			break;
		case R.id.ibQueen:
			piece = Piece.queenWhite;
			if (isBlackSelected)
				piece = Piece.queenBlack;
			break;
		case R.id.ibKing:
			piece = Piece.kingWhite;
			if (isBlackSelected)
				piece = Piece.kingBlack;
			break;
		}

		// The panel is hidden and the action button restored only at the end of the slide-down, so
		// the panel stays visible while it moves out.
		final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Views are changed only when isAdded() holds, because this callback runs after the
				// slide-down animation has finished.
				if (isAdded()) {
					choosePieceLayout.setVisibility(View.GONE);
					actionButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		choosePieceLayout.startAnimation(animation);
		// The piece is placed at once, without waiting for the animation, on the square from the
		// last tap.
		chessboard.placePiece(currentSquare, piece);
	}

	@Override
	public void onDemoStart() {	    
		// The demo position has four pieces, on c1, e8, d1 and e7; every other square is recorded
		// as Piece.none.
		ArrayList<Square> list = new ArrayList<Square> (Arrays.asList(Square.values()));
		for (Square square: list) {
			SquareAttempt answer = new SquareAttempt();
			answer.setSquare(square);
			if (square == Square.c1) {
				answer.setPiece(Piece.kingWhite);
			} else if (square == Square.e8) {
				answer.setPiece(Piece.kingBlack);
			} else if (square == Square.d1) {
				answer.setPiece(Piece.queenWhite);
			} else if (square == Square.e7) {
				answer.setPiece(Piece.rookBlack);
			} else {
				answer.setPiece(Piece.none);
			}						
			getResults().add(answer);
		}		
		// The random perspective is kept in viewMode and also set on the current game, so both use
		// the same orientation.
		viewMode = Perspective.random();
		currentGame.setBoardType(viewMode);
	}

	@Override
	public void onBoardReady() {
		// The timer is shown only in Level mode.
		if (gameMode != GameMode.Level)
			timerView.setVisibility(View.GONE);

		// The prompt asks the player to click in the memorized position.
		messageView.setText(R.string.click_memorized_position);
	}

	@Override
	public void onReset() {        
		// Captured before the animation starts, so that its end listener can put the progress text
		// back to this colour.
		final int savedTextColor = progressView.getCurrentTextColor();
		try {
			// A complete board gets a Tada on the progress text; otherwise both the progress text
			// and the board shake.
			if (chessboard.isComplete()) {
				YoYo.with(Techniques.Tada)
				.duration(600L)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) { }
					@Override
					public void onAnimationEnd(Animator animator) {
						// The listener can fire after the fragment has been detached, so views are
						// touched only while it is still added.
						if (isAdded()) {
							progressView.setTextColor(savedTextColor);
							// Touch and the action button come back only when the animation ends,
							// which blocks input while the result is being shown.
							chessboard.setIgnoreTouch(false);
							actionButton.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) { }
					@Override
					public void onAnimationRepeat(Animator animator) { }
				})
				.playOn(progressView); 
			}
			else {
				YoYo.with(Techniques.Shake)
				.duration(600L)
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
						// The board shake starts together with the 600 ms progress shake but lasts
						// only 400 ms, so it finishes first.
						YoYo.with(Techniques.Shake)
						.duration(400L)
						.playOn(chessboard);
					}
					@Override
					public void onAnimationEnd(Animator animator) {
						// Like the success path, this restores the saved colour and input only
						// while the fragment is still added.
						if (isAdded()) {
							progressView.setTextColor(savedTextColor);
							chessboard.setIgnoreTouch(false);
							actionButton.setVisibility(View.VISIBLE);
						}
					}
					@Override
					public void onAnimationCancel(Animator animator) {
					}
					@Override
					public void onAnimationRepeat(Animator animator) {
					}
				})
				.playOn(progressView);
			}
		} catch (IllegalStateException e) {
		}	    
	}


}
