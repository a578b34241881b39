/*
 * Enumerates the six exercises, each holding a code from 1 to 6 that every switch below keys on to
 * pick localized title and description strings, a fixed key and the text for a level.
 * getLevelDescription asks the matching game class for that level's counts, fills them into a
 * localized template and appends either a color-mode description or a time-limit sentence. Every
 * string except the key comes from the passed Context, so those methods need one.
 */
package com.obralia.chessmemorizer.model;

import android.content.Context;

import com.obralia.chessmemorizer.g.modes.BoardMemorizerGame;
import com.obralia.chessmemorizer.g.modes.CompareMaterialGame;
import com.obralia.chessmemorizer.g.modes.PieceLegalMovesGame;
import com.obralia.chessmemorizer.g.modes.PiecesAttackedGame;
import com.obralia.chessmemorizer.g.modes.PositionMemorizerGame;
import com.obralia.chessmemorizer.g.modes.SquareColorGame;
import com.obralia.chessmemorizer.light.R;

import java.io.Serializable;

public enum Exercise implements Serializable {
	BoardMemorizer (1), PositionMemorizer (2), SquareColor (3), PieceLegalMoves (4), PiecesAttacked (5), CompareMaterial (6);

	/**
	 * Codes run 1 to 6 in declaration order, and every switch here matches on these numbers, so a
	 * new constant needs a case in each of them or those methods return null for it.
	 */
	private int code;

	
	Exercise(int code) {
		this.code = code;
	}

	/**
	 * True for codes 4, 5 and 6, which are PieceLegalMoves, PiecesAttacked and CompareMaterial.
	 */
	public boolean isPieceBased() {
		return code == 4 || code == 5 || code == 6;
	}

	/**
	 * The SquareColor mode doesn't have a position task.
	 */
	public boolean hasPositionTask() {
		switch (this) {
			case SquareColor: return false;
			default: return true;
		}
	}

	public String getTitle(Context context) {
		switch(this.code) {
			case 1: return context.getString(R.string.boardmemorizer);
			case 2: return context.getString(R.string.positionmemorizer);
			case 3: return context.getString(R.string.squarecolor);
			case 4: return context.getString(R.string.piecelegalmoves);
			case 5: return context.getString(R.string.piecesattacked);
			case 6: return context.getString(R.string.comparematerial);
			default: return null;
		}
	}
	
	public String getFullDescription(Context context) {
		switch(this.code) {
			case 1: return context.getString(R.string.description_boardmemo);
			case 2: return context.getString(R.string.description_positionmemo);
			case 3: return context.getString(R.string.description_squarecolor);
			case 4: return context.getString(R.string.description_piecelegalmoves);
			case 5: return context.getString(R.string.description_piecesattacked);
			case 6: return context.getString(R.string.description_comparematerial);
			default: return null;
		}
	}
	
	public String getShortDescription(Context context) {
		switch(this.code) {
			case 1: return context.getString(R.string.description_boardmemo_short);
			case 2: return context.getString(R.string.description_positionmemo_short);
			case 3: return context.getString(R.string.description_squarecolor_short);
			case 4: return context.getString(R.string.description_piecelegalmoves_short);
			case 5: return context.getString(R.string.description_piecesattacked_short);
			case 6: return context.getString(R.string.description_comparematerial_short);
			default: return null;
		}
	}
	
	/**
	 * The description of what the user has to do to master a level
	 */
	public String getLevelDescription(Context context, int levelNo) {
		// Each branch formats a template with two values, either two counts from the game class
		// for levelNo or one count plus a fixed 60, then adds a space and a second sentence. Codes
		// 1 and 2 append the level's color-mode text, codes 4 to 6 a seconds sentence, and code 3
		// adds nothing.
		String result = "";
		switch(this.code) {
			case 1:
				result += String.format(context.getString(R.string.boardmemo_level_description),
						BoardMemorizerGame.pieceCountFor(levelNo),
						60);
				result += " " + BoardMemorizerGame.colorModeFor(levelNo).getDescription(context);
				return result;
			case 2:
				result += String.format(context.getString(R.string.positionmemo_level_description),
						PositionMemorizerGame.pieceCountFor(levelNo),
						60);
				result += " " + PositionMemorizerGame.colorModeFor(levelNo).getDescription(context);
				return result;
			case 3:
				result += String.format(context.getString(R.string.squarecolor_level_description),
						SquareColorGame.optionCountFor(levelNo),
						60);
				return result;
			case 4:
				result += String.format(context.getString(R.string.piecelegalmoves_level_description),
						PieceLegalMovesGame.roundCountFor(levelNo),
						PieceLegalMovesGame.pieceCountFor(levelNo));
				// getString with a format argument fills the seconds placeholder with 60, the same
				// figure passed to the templates of codes 1 to 3.
				result += " " + context.getString(R.string.you_have_x_seconds, 60);
				return result;
			case 5:
				result += String.format(context.getString(R.string.piecesattacked_level_description),
						PiecesAttackedGame.roundCountFor(levelNo),
						PiecesAttackedGame.pieceCountFor(levelNo));
				result += " " + context.getString(R.string.you_have_x_seconds, 60);
				return result;
			case 6:
				result += String.format(context.getString(R.string.comparematerial_level_description),
						CompareMaterialGame.optionCountFor(levelNo),
						CompareMaterialGame.pieceCountFor(levelNo));
				result += " " + context.getString(R.string.you_have_x_seconds, 60);
				return result;
		}
		// Reached only for a code outside 1 to 6.
		return null;
	}
	
	/**
	 * These keys differ from name() for BoardMemorizer and PositionMemorizer, so name() cannot
	 * replace this method wherever these key strings are expected.
	 */
	public String getKey() {
		switch(this.code) {
			case 1: return "BoardMemo";
			case 2: return "PositionMemo";
			case 3: return "SquareColor";
			case 4: return "PieceLegalMoves";
			case 5: return "PiecesAttacked";
			case 6: return "CompareMaterial";
			default: return null;
		}
	}
}
