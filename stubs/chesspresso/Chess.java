// Stand-in for the chesspresso chess library: square index helpers (sqi = row * 8 + col, a1 = 0, h8 = 63).
package chesspresso;

public class Chess {

    public static int sqiToCol(int sqi) {
        return sqi % 8;
    }

    public static int sqiToRow(int sqi) {
        return sqi / 8;
    }
}
