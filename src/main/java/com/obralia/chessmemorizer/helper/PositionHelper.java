package com.obralia.chessmemorizer.helper;

import chesspresso.move.IllegalMoveException;
import chesspresso.position.Position;

import com.obralia.chessmemorizer.model.Square;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class PositionHelper {
	/**
	 * Returns each occupied square, as a Square, whose value turns into a different non-zero one
	 * for some move; the set drops duplicates.
	 */
	public static Set<Square> getAffectedSquares(Position position) {
		Set<Square> affectedSquares = new HashSet<>();

		short[] moves = position.getAllCapturingMoves();

		for (int square = 0; square < 64; square++) {
			int piece = position.getStone(square);
			// only analyze occupied squares (0 marks an empty square)
			if (piece != 0) {
				// play each move and check whether another piece ends up on this square
				for (short move : moves) {
					try {
						position.doMove(move);
						int pieceAfterMove = position.getStone(square);
						// A square that becomes empty is not counted; only a change to another
						// non-zero value is.
						if (pieceAfterMove != piece && pieceAfterMove != 0) {
							// found a square reached by a different piece
							affectedSquares.add(Square.fromPacked(square));
						}
						// undo last move
						position.undoMove();
					} catch (IllegalMoveException e) {
						e.printStackTrace();
                    }
                }
            }
        }

		return affectedSquares;
	}

	/**
	 * Returns a list, so a square can appear once per qualifying move; excludedSquares is matched
	 * by Integer value.
	 */
	public static List<Square> getSquaresMatchingAfterMove(Position chessPosition, int square,
														   List<Integer> excludedSquares) {
		// use chesspresso to find all possible moves for the board
		List<Square> matchingSquares = new LinkedList<>();
		// This is read once, before any move is tried, so every comparison uses the starting
		// value.
		int piece = chessPosition.getStone(square);
		for (short move : chessPosition.getAllMoves()) {
			try {
				chessPosition.doMove(move);
				// is the square empty (0 marks an empty square)
				if (chessPosition.getStone(square) == 0) {
					// collect the squares that now hold the same piece
					for (int i = 0; i < 64; i++) {
						if (chessPosition.getStone(i) == piece &&
								!excludedSquares.contains(i)) {
							matchingSquares.add(Square.fromPacked(i));
						}
					}
				}
				chessPosition.undoMove();
			} catch (IllegalMoveException e) {
				e.printStackTrace();
			}

		}

		return matchingSquares;
	}

}
