/*
 * Lists the three ways an exercise can be played, coded 1 to 3, and toString maps each code back
 * to the constant's own name.
 */
package com.obralia.chessmemorizer.model;

import java.io.Serializable;

public enum GameMode implements Serializable {
	Demo (1), Training (2), Level (3);

	private int code;

	GameMode(int code) {
		this.code = code;
	}


	@Override
	public String toString() {
		switch(this.code) {
			case 1: return "Demo";
			case 2: return "Training";
			case 3: return "Level";
			default: return null;
		}
	}
}
