/*
 * Application class that takes multidex support from MultiDexApplication and adds no behavior of
 * its own.
 */
package com.obralia.chessmemorizer;

import android.support.multidex.MultiDexApplication;

public class ChessMemorizerApplication extends MultiDexApplication {
}
