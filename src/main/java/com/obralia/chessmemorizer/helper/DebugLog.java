/*
 * Sends messages to android.util.Log at error or debug level, with a fixed tag for the
 * one-argument form. Each method writes only when its guard holds, and the guard compares fixed
 * literals, so no runtime setting changes the outcome.
 */
package com.obralia.chessmemorizer.helper;

import android.util.Log;

public class DebugLog {
    public static void logError(String tag, String message) {
        if(!"prod".equalsIgnoreCase("prod") ||
                !"release".equalsIgnoreCase("release")) {
            Log.e(tag, message);
        }
    }

    public static void logMessage(String tag, String message) {
        if(!"prod".equalsIgnoreCase("prod") ||
                !"release".equalsIgnoreCase("release")) {
            Log.d(tag, message);
        }
    }

    public static void logMessage(String message) {
        if(!"prod".equalsIgnoreCase("prod") ||
                !"release".equalsIgnoreCase("release")) {
            Log.e("CHESSMINIGAMES", message);
        }
    }
}
