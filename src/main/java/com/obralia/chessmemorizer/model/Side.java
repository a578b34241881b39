/*
 * The color a task concerns, coded 1 to 4 as black, white, both or neither, with toString
 * returning each constant's own name.
 */
package com.obralia.chessmemorizer.model;

import java.io.Serializable;

public enum Side implements Serializable {
	Black (1), White (2), BlackAndWhite (3), None (4);
	
	private int code;

	
	Side(int code) {
		this.code = code;
	}
	
	@Override
	public String toString() {
		switch(this.code) {
			case 1: return "Black";
			case 2: return "White";
			case 3: return "BlackAndWhite";
			case 4: return "None";
			default: return null;
		}
	}
}
