// Stand-in for the chesspresso chess library: a position with legal move generation, do and undo.
// Stones: 0 empty, white negative, black positive; 1 knight, 2 bishop, 3 rook, 4 queen, 5 pawn, 6 king.
// A move is a short: from | to << 6 | promotion stone kind << 12.
package chesspresso.position;

import chesspresso.move.IllegalMoveException;
import chesspresso.move.Move;

import java.util.ArrayList;
import java.util.Arrays;

public class Position {

    private static final int OFF = 99;
    private static final int[][] KNIGHT = {{1, 2}, {2, 1}, {2, -1}, {1, -2}, {-1, -2}, {-2, -1}, {-2, 1}, {-1, 2}};
    // the first four are straight (rook) directions, the last four diagonal (bishop)
    private static final int[][] DIRS = {{1, 0}, {0, 1}, {-1, 0}, {0, -1}, {1, 1}, {-1, 1}, {-1, -1}, {1, -1}};

    private final int[] stones = new int[64];
    private int side = -1; // -1 white to move, 1 black
    private int castles = 15; // 1 white short, 2 white long, 4 black short, 8 black long
    private int ep = -1; // square a pawn can capture onto en passant
    // per move done: move, captured stone, its square, castles and ep before the move
    private final ArrayList<int[]> history = new ArrayList<>();

    public Position() {
        int[] back = {3, 1, 2, 4, 6, 2, 1, 3};
        for (int c = 0; c < 8; c++) {
            stones[c] = -back[c];
            stones[8 + c] = -5;
            stones[48 + c] = 5;
            stones[56 + c] = back[c];
        }
    }

    public int getStone(int sqi) {
        return stones[sqi];
    }

    public short[] getAllMoves() {
        ArrayList<Integer> legal = new ArrayList<>();
        int mover = side;
        for (int m : pseudoMoves()) {
            make(m);
            int king = 0;
            while (stones[king] != 6 * mover) king++;
            if (!attacked(king, -mover)) legal.add(m);
            unmake();
        }
        short[] res = new short[legal.size()];
        for (int i = 0; i < res.length; i++) res[i] = (short) (int) legal.get(i);
        return res;
    }

    public short[] getAllCapturingMoves() {
        short[] all = getAllMoves();
        int n = 0;
        for (short m : all) {
            int to = (m >> 6) & 63;
            if (stones[to] != 0 || (Math.abs(stones[m & 63]) == 5 && to == ep)) all[n++] = m;
        }
        return Arrays.copyOf(all, n);
    }

    public void doMove(short move) throws IllegalMoveException {
        for (short m : getAllMoves()) {
            if (m == move) {
                make(move);
                return;
            }
        }
        throw new IllegalMoveException("illegal move " + move);
    }

    public void undoMove() {
        unmake();
    }

    public Move getLastMove() {
        // Gives a Move that carries only whether the last move captured. This differs from
        // chesspresso, whose Move also tells the from and to squares and the move's notation.
        return history.isEmpty() ? null : new Move(history.get(history.size() - 1)[1] != 0);
    }

    private int get(int c, int r) {
        return c < 0 || c > 7 || r < 0 || r > 7 ? OFF : stones[r * 8 + c];
    }

    /** Whether a stone of side by attacks the square. */
    private boolean attacked(int sq, int by) {
        int c = sq % 8, r = sq / 8;
        for (int[] d : KNIGHT) if (get(c + d[0], r + d[1]) == by) return true;
        if (get(c - 1, r + by) == 5 * by || get(c + 1, r + by) == 5 * by) return true;
        for (int i = 0; i < 8; i++) {
            int x = c + DIRS[i][0], y = r + DIRS[i][1], s;
            if (get(x, y) == 6 * by) return true;
            while ((s = get(x, y)) == 0) {
                x += DIRS[i][0];
                y += DIRS[i][1];
            }
            if (s == 4 * by || s == (i < 4 ? 3 : 2) * by) return true;
        }
        return false;
    }

    /** Moves of the side to move that follow the pieces' rules, not yet checked for leaving the king in check. */
    private ArrayList<Integer> pseudoMoves() {
        ArrayList<Integer> moves = new ArrayList<>();
        for (int sq = 0; sq < 64; sq++) {
            int kind = stones[sq] * side;
            if (kind <= 0) continue;
            int c = sq % 8, r = sq / 8;
            if (kind == 5) {
                int fwd = -side, r1 = r + fwd;
                if (get(c, r1) == 0) {
                    addPawn(moves, sq, r1 * 8 + c);
                    if (r == (side < 0 ? 1 : 6) && get(c, r1 + fwd) == 0) moves.add(sq | (sq + 16 * fwd) << 6);
                }
                for (int dc = -1; dc <= 1; dc += 2) {
                    int t = get(c + dc, r1);
                    if (t != OFF && (t * side < 0 || r1 * 8 + c + dc == ep)) addPawn(moves, sq, r1 * 8 + c + dc);
                }
            } else if (kind == 1 || kind == 6) {
                for (int[] d : kind == 1 ? KNIGHT : DIRS) {
                    int t = get(c + d[0], r + d[1]);
                    if (t != OFF && t * side <= 0) moves.add(sq | (sq + d[1] * 8 + d[0]) << 6);
                }
            } else {
                for (int i = kind == 2 ? 4 : 0; i < (kind == 3 ? 4 : 8); i++) {
                    int x = c, y = r, t;
                    do {
                        x += DIRS[i][0];
                        y += DIRS[i][1];
                        t = get(x, y);
                        if (t != OFF && t * side <= 0) moves.add(sq | (y * 8 + x) << 6);
                    } while (t == 0);
                }
            }
        }
        int k = side < 0 ? 4 : 60, bits = side < 0 ? castles : castles >> 2;
        if ((bits & 1) != 0 && stones[k + 1] == 0 && stones[k + 2] == 0
                && !attacked(k, -side) && !attacked(k + 1, -side)) moves.add(k | (k + 2) << 6);
        if ((bits & 2) != 0 && stones[k - 1] == 0 && stones[k - 2] == 0 && stones[k - 3] == 0
                && !attacked(k, -side) && !attacked(k - 1, -side)) moves.add(k | (k - 2) << 6);
        return moves;
    }

    private void addPawn(ArrayList<Integer> moves, int from, int to) {
        if (to < 8 || to >= 56) {
            for (int p = 1; p <= 4; p++) moves.add(from | to << 6 | p << 12);
        } else {
            moves.add(from | to << 6);
        }
    }

    private static int castleMask(int sq) {
        switch (sq) {
            case 0: return 2;
            case 4: return 3;
            case 7: return 1;
            case 56: return 8;
            case 60: return 12;
            case 63: return 4;
            default: return 0;
        }
    }

    private void make(int m) {
        int from = m & 63, to = (m >> 6) & 63, promo = (m >> 12) & 7;
        int stone = stones[from], capSq = to;
        if (Math.abs(stone) == 5 && to == ep) capSq = to + side * 8;
        history.add(new int[] {m, stones[capSq], capSq, castles, ep});
        stones[capSq] = 0;
        stones[to] = promo != 0 ? promo * side : stone;
        stones[from] = 0;
        if (Math.abs(stone) == 6 && Math.abs(to - from) == 2) {
            int rook = to > from ? from + 3 : from - 4;
            stones[(from + to) / 2] = stones[rook];
            stones[rook] = 0;
        }
        castles &= ~(castleMask(from) | castleMask(to));
        ep = Math.abs(stone) == 5 && Math.abs(to - from) == 16 ? (from + to) / 2 : -1;
        side = -side;
    }

    private void unmake() {
        int[] h = history.remove(history.size() - 1);
        side = -side;
        int m = h[0], from = m & 63, to = (m >> 6) & 63;
        int stone = ((m >> 12) & 7) != 0 ? 5 * side : stones[to];
        stones[to] = 0;
        stones[from] = stone;
        stones[h[2]] = h[1];
        if (Math.abs(stone) == 6 && Math.abs(to - from) == 2) {
            int rook = to > from ? from + 3 : from - 4;
            stones[rook] = stones[(from + to) / 2];
            stones[(from + to) / 2] = 0;
        }
        castles = h[3];
        ep = h[4];
    }
}
