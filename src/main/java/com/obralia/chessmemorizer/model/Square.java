/*
 * Maps the 64 board squares to indexes 0 to 63 laid out letter by letter: index / 8 is the file
 * letter (a=0 through h=7) and index % 8 is the rank minus one, so a1=0, a2=1 and b1=8. Every
 * conversion here builds on that layout: fromCoordinates and fromPacked compute an index and look
 * it up through fromIndex, while isLight and toPoint split an index back into its two parts.
 */
package com.obralia.chessmemorizer.model;

import android.graphics.Point;

import chesspresso.Chess;

import java.io.Serializable;

public enum Square implements Serializable {
	a1 (0), a2 (1), a3 (2), a4 (3), a5 (4), a6 (5), a7 (6), a8 (7),
	b1 (8), b2 (9), b3 (10), b4 (11), b5 (12), b6 (13), b7 (14), b8 (15),
	c1 (16), c2 (17), c3 (18), c4 (19), c5 (20), c6 (21), c7 (22), c8 (23),
	d1 (24), d2 (25), d3 (26), d4 (27), d5 (28), d6 (29), d7 (30), d8 (31),
	e1 (32), e2 (33), e3 (34), e4 (35), e5 (36), e6 (37), e7 (38), e8 (39),
	f1 (40), f2 (41), f3 (42), f4 (43), f5 (44), f6 (45), f7 (46), f8 (47),
	g1 (48), g2 (49), g3 (50), g4 (51), g5 (52), g6 (53), g7 (54), g8 (55),
	h1 (56), h2 (57), h3 (58), h4 (59), h5 (60), h6 (61), h7 (62), h8 (63);

	private int index;

	Square(int index) {
		this.index = index;
	}
	
	public boolean isLight() {
		// The local file holds index % 8 and rank holds index / 8 + 1; the square is dark when
		// index % 8 and index / 8 share parity, so a1 (0 and 0) is dark, b1 (index 8: 0 and 1) is
		// light and e4 (index 35: 3 and 4) is light.
		int file = this.index % 8;
		int rank = ((this.index - file) / 8) + 1;

		if((file % 2 == 1 && rank % 2 == 0) || (file % 2 == 0 && rank % 2 == 1)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	/**
	 * The first argument is added unchanged and the second multiplied by 8, so rank is the 0-based
	 * row within a file. A rank outside 0 to 7 spills into a neighbouring file, for example (8, 0)
	 * gives index 8, which is b1, and an index outside 0 to 63 gives null.
	 */
	public static Square fromCoordinates(int rank, int file) {
		return Square.fromIndex(file*8 + rank);
	}

	public Point toPoint() {
		// x is index % 8 and y is index / 8, so e4 (index 35) becomes (3, 4).
		return new Point(index % 8, (index - (index % 8)) / 8);
	}

	/**
	 * The rank is the first argument and the file the second, so fromCoordinates' null and wrap
	 * rules apply.
	 */
	public static Square fromPacked(int packed) {
		int row = Chess.sqiToRow(packed);
		int col = Chess.sqiToCol(packed);
		return fromCoordinates(row, col);
	}

	/**
	 * Indexes 0 to 63 return the constant with that index; anything else, including negatives,
	 * falls through to null.
	 */
	public static Square fromIndex(int index) {
		switch(index) {
			case 0: return a1;
			case 1: return a2;
			case 2: return a3;
			case 3: return a4;
			case 4: return a5;
			case 5: return a6;
			case 6: return a7;
			case 7: return a8;
			case 8: return b1;
			case 9: return b2;
			case 10: return b3;
			case 11: return b4;
			case 12: return b5;
			case 13: return b6;
			case 14: return b7;
			case 15: return b8;
			case 16: return c1;
			case 17: return c2;
			case 18: return c3;
			case 19: return c4;
			case 20: return c5;
			case 21: return c6;
			case 22: return c7;
			case 23: return c8;
			case 24: return d1;
			case 25: return d2;
			case 26: return d3;
			case 27: return d4;
			case 28: return d5;
			case 29: return d6;
			case 30: return d7;
			case 31: return d8;
			case 32: return e1;
			case 33: return e2;
			case 34: return e3;
			case 35: return e4;
			case 36: return e5;
			case 37: return e6;
			case 38: return e7;
			case 39: return e8;
			case 40: return f1;
			case 41: return f2;
			case 42: return f3;
			case 43: return f4;
			case 44: return f5;
			case 45: return f6;
			case 46: return f7;
			case 47: return f8;
			case 48: return g1;
			case 49: return g2;
			case 50: return g3;
			case 51: return g4;
			case 52: return g5;
			case 53: return g6;
			case 54: return g7;
			case 55: return g8;
			case 56: return h1;
			case 57: return h2;
			case 58: return h3;
			case 59: return h4;
			case 60: return h5;
			case 61: return h6;
			case 62: return h7;
			case 63: return h8;
		}
		return null;
	}

	@Override
	public String toString() {
		// Returns the same text as the constant's name(); the trailing null is never reached for
		// any of the 64 constants.
		switch (this.index) {
			case 0: return "a1";
			case 1: return "a2";
			case 2: return "a3";
			case 3: return "a4";
			case 4: return "a5";
			case 5: return "a6";
			case 6: return "a7";
			case 7: return "a8";
			case 8: return "b1";
			case 9: return "b2";
			case 10: return "b3";
			case 11: return "b4";
			case 12: return "b5";
			case 13: return "b6";
			case 14: return "b7";
			case 15: return "b8";
			case 16: return "c1";
			case 17: return "c2";
			case 18: return "c3";
			case 19: return "c4";
			case 20: return "c5";
			case 21: return "c6";
			case 22: return "c7";
			case 23: return "c8";
			case 24: return "d1";
			case 25: return "d2";
			case 26: return "d3";
			case 27: return "d4";
			case 28: return "d5";
			case 29: return "d6";
			case 30: return "d7";
			case 31: return "d8";
			case 32: return "e1";
			case 33: return "e2";
			case 34: return "e3";
			case 35: return "e4";
			case 36: return "e5";
			case 37: return "e6";
			case 38: return "e7";
			case 39: return "e8";
			case 40: return "f1";
			case 41: return "f2";
			case 42: return "f3";
			case 43: return "f4";
			case 44: return "f5";
			case 45: return "f6";
			case 46: return "f7";
			case 47: return "f8";
			case 48: return "g1";
			case 49: return "g2";
			case 50: return "g3";
			case 51: return "g4";
			case 52: return "g5";
			case 53: return "g6";
			case 54: return "g7";
			case 55: return "g8";
			case 56: return "h1";
			case 57: return "h2";
			case 58: return "h3";
			case 59: return "h4";
			case 60: return "h5";
			case 61: return "h6";
			case 62: return "h7";
			case 63: return "h8";
		}
		return null;
	}
}
