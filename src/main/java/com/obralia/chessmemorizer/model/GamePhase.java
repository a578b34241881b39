/*
 * Names the three phases of a round, coded 0 to 2, with toString returning the same text as each
 * constant's name.
 */
package com.obralia.chessmemorizer.model;

public enum GamePhase {
	PresentingGame (0), UserSolvingGame (1), Evaluation (2);

private int code;

	
	GamePhase(int code) {
		this.code = code;
	}

	@Override
	public String toString() {
		switch(this.code) {
		case 0: return "PresentingGame";
		case 1: return "UserSolvingGame";
		case 2: return "Evaluation";
		default: return null;
		}
	}
}
