package com.obralia.chessmemorizer.interfaces;

import com.obralia.chessmemorizer.model.Perspective;

/**
 * Receives a move as a position index, the board perspective and a flag.
 */
public interface MoveListener {
    void onMove(int position, Perspective perspective, boolean value);
}
