package com.obralia.chessmemorizer.interfaces;

/**
 * Lifecycle callbacks with no arguments, so implementers must keep their own state.
 */
public interface LifecycleListener {
    void onStart2();

    void onFinish2();

    void onReset();
}
