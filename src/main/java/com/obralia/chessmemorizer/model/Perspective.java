/*
 * Board orientation options coded 0 to 2: fromCode turns a stored code back into a constant,
 * random picks one uniformly, and getDescription fetches its localized explanation.
 */
package com.obralia.chessmemorizer.model;

import android.content.Context;

import com.obralia.chessmemorizer.light.R;

import java.io.Serializable;
import java.util.Random;

public enum Perspective implements Serializable {
	OnlyWhite (0), OnlyBlack (1), BlackAndWhite (2);
	
	private int code;
	
	Perspective(int code) {
		this.code = code;
	}
	
	public int getCode() {
		return this.code;
	}
	
	public static Perspective fromCode(int code) {
		switch(code) {
			case 0: return OnlyWhite;
			case 1: return OnlyBlack;
			case 2: return BlackAndWhite;
			// Codes outside 0 to 2 give null.
			default: return null;
		}
	}
	
	/**
	 * nextInt(3) yields 0, 1 or 2, all of which fromCode maps, so this never returns null.
	 */
	public static Perspective random() {
		return Perspective.fromCode(new Random().nextInt(3));
	}
	
	public String getDescription(Context context) { // explanation for users
		switch(this.code) {
			case 0: return context.getResources().getString(R.string.perspective_white_description);
			case 1: return context.getResources().getString(R.string.perspective_black_description);
			case 2: return context.getResources().getString(R.string.perspective_changing_description);
			default: return null;
		}
	}
}
