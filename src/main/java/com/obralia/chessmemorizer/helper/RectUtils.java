/*
 * Scales a Rect about its center, e.g. (0,0,100,100) scaled by 0.5 gives (25,25,75,75); a scale of
 * zero or less returns null.
 */
package com.obralia.chessmemorizer.helper;

import android.graphics.Rect;

public class RectUtils {
    public static Rect scaleRect(Rect r, float scale) {
        Rect result = null;
        if(scale > 0) {
            float w = r.width() * scale;
            float h = r.height() * scale;
            float y = r.top + r.height() / 2 - h / 2;
            float x = r.left + r.width() / 2 - w / 2;
            result = new Rect( (int) x, (int) y, (int) (x + w), (int) (y + h) );
        }

        return result;
    }
}
