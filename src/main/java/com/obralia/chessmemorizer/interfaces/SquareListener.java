/*
 * Callback that receives the model square that was tapped.
 */
package com.obralia.chessmemorizer.interfaces;

import com.obralia.chessmemorizer.model.Square;

public interface SquareListener {
    void onSquareTapped(Square square);
}
