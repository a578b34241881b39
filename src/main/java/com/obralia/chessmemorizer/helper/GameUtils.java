package com.obralia.chessmemorizer.helper;

import com.obralia.chessmemorizer.model.Exercise;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GameUtils {
	/**
	 * returns the time limit for a minigame in milliseconds or 0 if there is no limit
	 */
	public static long getTimeLimit(Exercise game) {
		// 60000 ms is one minute; every other exercise has no limit.
		return game == Exercise.PositionMemorizer ||
				game == Exercise.BoardMemorizer ||
				game == Exercise.SquareColor ||
				game == Exercise.CompareMaterial ||
				game == Exercise.PieceLegalMoves ||
				game == Exercise.PiecesAttacked ? 60000L : 0;
	}

	/**
	 * Returns 32 lowercase hex characters, or an empty string if MD5 is unavailable.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest
					.getInstance(MD5);
			// getBytes() uses the platform default charset, so non-ASCII input can hash
			// differently across devices.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				// Pads bytes below 0x10 to two digits, which keeps the output length fixed.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			// fall through to the empty result
		}
		return "";
	}
}
