package com.obralia.chessmemorizer.helper;

import android.graphics.Color;
import android.graphics.Paint;

/**
 * Fill paints for marking answered squares, in the green and red that game.Square uses.
 */
public class BoardPaints {
    public static Paint correct() {
        return fill(Color.rgb(154, 205, 50));
    }

    public static Paint wrong() {
        return fill(Color.rgb(200, 0, 0));
    }

    private static Paint fill(int color) {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }
}
