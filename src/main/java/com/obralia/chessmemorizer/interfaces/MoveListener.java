package com.obralia.chessmemorizer.interfaces;

import com.obralia.chessmemorizer.model.Perspective;

/**
 * Receives the training choices: the number of pieces, the board perspective and whether
 * coordinates are shown.
 */
public interface MoveListener {
    void onMove(int numberOfPieces, Perspective perspective, boolean showCoordinates);
}
