/*
 * Formats a millisecond duration. Under one minute it shows seconds and hundredths, so 5430 gives
 * " 5.43s"; otherwise it shows minutes and seconds, so 125000 gives " 2:05m". %2d pads a single
 * digit with a space, and the non-narrow form spells out "seconds" or "minutes".
 */
package com.obralia.chessmemorizer.helper;

import java.util.concurrent.TimeUnit;

public class TimeFormatter {
	public static String formatTime(long milliseconds, boolean narrow) {
        if(narrow) {
            // A minute count of zero or less, which includes every negative duration, selects the
            // seconds form.
            if (TimeUnit.MILLISECONDS.toMinutes(milliseconds) <= 0) {
                return  String.format("%2d.%02ds",
                        TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1),
                        (TimeUnit.MILLISECONDS.toMillis(milliseconds) % TimeUnit.SECONDS.toMillis(1)) / 10);
            } else {
                return String.format("%2d:%02dm",
                        TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                        TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
            }
        } else {
            if (TimeUnit.MILLISECONDS.toMinutes(milliseconds) <= 0) {
                return  String.format("%2d.%02d seconds",
                        TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1),
                        (TimeUnit.MILLISECONDS.toMillis(milliseconds) % TimeUnit.SECONDS.toMillis(1)) / 10);
            } else {
                return String.format("%2d:%02d minutes",
                        TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                        TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
            }
        }


	}
}
