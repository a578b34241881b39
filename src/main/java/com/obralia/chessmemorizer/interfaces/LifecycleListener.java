/*
 * Callback interface with three lifecycle hooks, none returning a value.
 */
package com.obralia.chessmemorizer.interfaces;

public interface LifecycleListener {
    void onDemoStart();

    void onBoardReady();

    void onReset();
}
