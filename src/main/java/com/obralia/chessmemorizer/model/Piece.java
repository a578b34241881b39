/*
 * Twelve colored chess pieces plus none for an empty square, coded 0 to 12 with white on even
 * codes; fromCode reads a different, signed encoding and pointValue gives material values.
 */
package com.obralia.chessmemorizer.model;

import java.io.Serializable;

public enum Piece implements Serializable {
	pawnWhite (0), pawnBlack (1), knightWhite (2), knightBlack (3),
	bishopWhite (4), bishopBlack (5), rookWhite (6), rookBlack (7),
	queenWhite (8), queenBlack (9), kingWhite (10), kingBlack (11), none (12);
	
	private int code;
	
	Piece(int code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		switch(this.code) {
			case 0: return "Pawn white";
			case 1: return "Pawn black";
			case 2: return "Knight white";
			case 3: return "Knight black";
			case 4: return "Bishop white";
			case 5: return "Bishop black";
			case 6: return "Rook white";
			case 7: return "Rook black";
			case 8: return "Queen white";
			case 9: return "Queen black";
			case 10: return "King white";
			case 11: return "King black";
			case 12: return "Empty";
			default: return "";
		}
	}

	/**
	 * In this signed scheme the sign picks the color, negative for white and positive for black,
	 * and the magnitude picks the type: 1 knight, 2 bishop, 3 rook, 4 queen, 5 pawn, 6 king. For
	 * example -3 gives rookWhite, while 0 or any magnitude above 6 gives none.
	 */
	public static Piece fromCode(int code) {
		switch(code) {
			case -1: return knightWhite;
			case 1: return knightBlack;
			case -2: return bishopWhite;
			case 2: return bishopBlack;
			case -3: return rookWhite;
			case 3: return rookBlack;
			case -4: return queenWhite;
			case 4: return queenBlack;
			case -5: return pawnWhite;
			case 5: return pawnBlack;
			case -6: return kingWhite;
			case 6: return kingBlack;
			default: return none;
		}
	}

	/**
	 * Even codes count as white, so none, with code 12, also returns true.
	 */
	public boolean isWhite() {
		return code % 2 == 0;
	}

	public int pointValue() {
		if (this == pawnWhite || this == pawnBlack) {
			return 1;
		} else if (this == knightWhite || this == knightBlack || this == bishopWhite || this == bishopBlack) {
			return 3;
		} else if (this == rookBlack || this == rookWhite) {
			return 5;
		} else if (this == queenBlack || this == queenWhite) {
			return 9;
		} else if (this == kingBlack || this == kingWhite) {
			return 0;
		} else {
			return 0;
		}
	}
}
