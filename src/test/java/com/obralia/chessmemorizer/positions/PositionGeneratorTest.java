/*
 * Checks, under Robolectric, that the position helpers and PositionGenerator agree with the moves
 * a Position lists as legal. The first test plays 1.e4 d5 2.Nf3 Nc6. For every occupied square it
 * compares the destinations PositionHelper.getSquaresMatchingAfterMove returns with those decoded
 * from Position.getAllMoves for that origin. It then checks that getAffectedSquares equals the set
 * of capture destinations and that the position's move list is unchanged afterwards. The second
 * test asks PositionGenerator for boards of 6, 16 and 28 pieces and checks the piece count, the
 * two kings, that only one colour has moves, that no move lands on its own piece, and that the
 * targets are enemy pieces covering every capture. The private helpers convert between square
 * names, square indices (rank * 8 + file, a1 = 0) and packed moves (from | to << 6).
 */
package com.obralia.chessmemorizer.positions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.helper.PositionHelper;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Square;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import chesspresso.position.Position;

@RunWith(RobolectricTestRunner.class)
public class PositionGeneratorTest extends AppTestSupport {

    @Test
    public void helperFindsTheRulesMovesAndCapturesOfAKnownPosition() throws Exception {
        // 1.e4 d5 2.Nf3 Nc6, white to move
        Position pos = new Position();
        // Each move is packed by move(); a move that is not legal makes doMove throw, which fails
        // the test.
        for (String move : new String[]{"e2e4", "d7d5", "g1f3", "b8c6"}) pos.doMove(move(move));
        // Kept so that the last assertion can show the helper calls below leave the position's
        // move list as it was.
        int movesBefore = pos.getAllMoves().length;

        for (int from = 0; from < 64; from++) {
            // Black's pieces are visited too: getAllMoves lists only white's moves, so the
            // expected set is empty for them and the helper must also return nothing.
            if (pos.getStone(from) == 0) continue;
            // the stand-in's own moves from this square
            Set<Square> expected = new HashSet<>();
            // The low six bits of a move are its origin and the next six its destination.
            for (short m : pos.getAllMoves()) if ((m & 63) == from) expected.add(square((m >> 6) & 63));
            List<Square> found = legalMoves(pos, from);
            assertEquals(expected, new HashSet<>(found));
            // The size is checked as well as the set, because the HashSet would hide a destination
            // the helper returned twice.
            assertEquals(expected.size(), found.size());
        }
        Set<Square> captures = new HashSet<>();
        for (short m : pos.getAllCapturingMoves()) captures.add(square((m >> 6) & 63));
        // In this position exd5 is white's only capture, so d5 is the single capture square.
        assertEquals(set(Square.d5), captures);
        assertEquals(captures, PositionHelper.getAffectedSquares(pos));
        assertEquals(movesBefore, pos.getAllMoves().length);
    }

    @Test
    public void generatedBoardsKeepThePieceCountWithRealMovesAndTargets() {
        // Each piece count gives its own batch of boards, and every board in each batch gets all
        // the checks below.
        PositionGenerator generator = PositionGenerator.getInstance(RuntimeEnvironment.getApplication());
        for (int pieces : new int[]{6, 16, 28}) {
            for (Board board : generator.generatePositions(pieces, 2, true, true)) {
                int count = 0, kings = 0;
                for (Square sq : Square.values()) {
                    Piece piece = board.getPieceAt(sq);
                    if (piece != Piece.none) count++;
                    if (piece == Piece.kingWhite || piece == Piece.kingBlack) kings++;
                }
                assertEquals(pieces, count);
                // Exactly one king of each colour is expected; any surplus or missing king fails
                // here.
                assertEquals(2, kings);

                Set<Square> captures = new HashSet<>();
                // This is the colour of the first piece found with moves; every later mover must
                // match it.
                Boolean moverWhite = null;
                for (Map.Entry<Square, List<Square>> e : board.getLegalMoves().entrySet()) {
                    Piece mover = board.getPieceAt(e.getKey());
                    if (mover == Piece.none) continue;   // empty squares' entries are never read
                    if (moverWhite == null) moverWhite = mover.isWhite();
                    assertEquals("only the side to move has moves", moverWhite, mover.isWhite());
                    for (Square to : e.getValue()) {
                        Piece there = board.getPieceAt(to);
                        // A destination holds either nothing or an enemy piece.
                        assertTrue(to + " holds own piece", there == Piece.none || there.isWhite() != mover.isWhite());
                        // Only occupied destinations are recorded, so an en passant capture, which
                        // lands on an empty square, is not counted here.
                        if (there != Piece.none) captures.add(to);
                    }
                }
                Set<Square> targets = board.getTargets();
                assertTrue(targets.size() > 0);
                for (Square t : targets) {
                    Piece piece = board.getPieceAt(t);
                    assertTrue(piece != Piece.none && piece.isWhite() != moverWhite);
                    // a capture that promotes is missing from the pawn's destinations
                    boolean lastRank = t.name().endsWith("1") || t.name().endsWith("8");
                    // For example, an enemy piece on h8 passes as a target even if no listed move
                    // reaches it.
                    assertTrue(t + " is no capture", captures.contains(t) || lastRank);
                }
                // Together with the loop above, this makes every capture a target, and every
                // target a capture unless it lies on rank 1 or 8.
                assertTrue(targets.containsAll(captures));
            }
        }
    }

    /** Legal moves of one square as PositionGenerator asks them: other squares with the same stone excluded. */
    private static List<Square> legalMoves(Position pos, int from) {
        List<Integer> same = new LinkedList<>();
        // Only an identical stone counts, so in the first test's position the f3 knight's list
        // holds b1 (index 1), and every other occupied square gets a list of its own kind.
        for (int i = 0; i < 64; i++) if (i != from && pos.getStone(i) == pos.getStone(from)) same.add(i);
        return PositionHelper.getSquaresMatchingAfterMove(pos, from, same);
    }

    private static int sqi(String name) {
        // Rank digit times eight plus file letter: a1 gives 0, e4 gives 3 * 8 + 4 = 28, h8 gives
        // 63.
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    private static Square square(int sqi) {
        // This is the inverse of sqi: 28 gives 'a' + 4 = 'e' and '1' + 3 = '4', which is e4.
        return Square.valueOf("" + (char) ('a' + sqi % 8) + (char) ('1' + sqi / 8));
    }

    private static short move(String m) {
        // The shift binds tighter than the or: e2e4 gives 12 | 28 << 6 = 12 + 1792 = 1804.
        return (short) (sqi(m.substring(0, 2)) | sqi(m.substring(2)) << 6);
    }

    private static Set<Square> set(Square... squares) {
        Set<Square> set = new HashSet<>();
        for (Square s : squares) set.add(s);
        return set;
    }
}
