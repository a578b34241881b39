/*
 * Outcome of checking one square against the expected position, from a correct piece to a
 * correctly empty square, with toString giving a readable label.
 */
package com.obralia.chessmemorizer.model;

public enum Verdict {
	CorrectPiece (0), OverDone (1), Missing (2), WrongPiece (3), CorrectNoPiece (4);
	
	private int code;

	
	private Verdict(int code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		switch(this.code) {
			case 0: return "correct piece";
			case 1: return "field should be empty";
			case 2: return "missing piece";
			case 3: return "wrong piece";
			case 4: return "correct no piece";
			default: return null;
		}
	}
}
