/*
 * Converts point totals into levels at 50 points per level, or 25 for BoardMemorizer. For example,
 * 120 points gives level 2 with progress (120 % 50) / 50 = 0.4.
 */
package com.obralia.chessmemorizer.helper;

import com.obralia.chessmemorizer.model.Exercise;

import java.util.Arrays;
import java.util.List;

public class ProgressUtils {
	public static long getLevelFromPoints(long points) {
		return points / 50;
	}

	public static float getLevelProgress(long points) {
		return (points % 50) / 50f;
	}

	public static int getLevelForType(Exercise game, long points) {
		return game == Exercise.BoardMemorizer ? (int) (points / 25) : (int) (points / 50);
	}

	public static List<Exercise> getGameTypes(com.google.gson.JsonObject gameRepository,
											  int level,
											  List<Exercise> completedGames) {

		return Arrays.asList(Exercise.values());
	}

}
