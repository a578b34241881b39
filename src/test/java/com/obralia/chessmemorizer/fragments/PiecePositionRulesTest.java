/*
 * Checks, under Robolectric, the positions behind the four position games. First it checks legal
 * moves and attacked squares on the generated start position and on a short opening played onto a
 * chesspresso Position. Then it checks how many rounds and pieces each game fills for a given
 * level. The opening is played by the play helper, which keeps whichever legal move takes the
 * stone from one square to the other; sqi turns square names into chesspresso's packed indices.
 */
package com.obralia.chessmemorizer.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obralia.chessmemorizer.AppTestSupport;
import com.obralia.chessmemorizer.g.modes.CompareMaterialGame;
import com.obralia.chessmemorizer.g.modes.PieceLegalMovesGame;
import com.obralia.chessmemorizer.g.modes.PiecesAttackedGame;
import com.obralia.chessmemorizer.g.modes.PositionMemorizerGame;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.helper.PositionHelper;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.positions.PositionGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import chesspresso.position.Position;

/** The positions behind the four position games: legal moves, attacked pieces, rounds per level. */
@RunWith(RobolectricTestRunner.class)
public class PiecePositionRulesTest extends AppTestSupport {

    @Test
    public void legalMovesAndAttackedPiecesFollowTheRules() throws Exception {
        // 32 pieces: the start position, white to move; only pawns and knights can move
        Board start = PositionGenerator.getInstance(RuntimeEnvironment.getApplication()).generatePosition(32, true, false);
        // The b1 knight's two jumps; the set comparison ignores the order of the returned list.
        assertEquals(squares("a3", "c3"), new HashSet<>(start.getLegalMoves().get(Square.b1)));
        // The map has no key at all for the black knight (black is not to move) or for the
        // boxed-in queen, so get returns null, not an empty list.
        assertEquals(null, start.getLegalMoves().get(Square.b8));
        assertEquals(null, start.getLegalMoves().get(Square.d1));
        assertEquals(squares("e3", "e4"), new HashSet<>(start.getLegalMoves().get(Square.e2)));
        // In the start position no piece attacks an enemy piece, so there are no target squares.
        assertTrue(start.getTargets().isEmpty());

        // 1.e4 e5 2.Nf3 Nc6 3.Bb5 a6: white attacks a6, c6 and e5
        Position pos = new Position();
        String[] line = {"e2e4", "e7e5", "g1f3", "b8c6", "f1b5", "a7a6"};
        // Each four-letter move is split into its from and to squares; for example "g1f3" gives
        // sqi("g1") = 6 and sqi("f3") = 2 * 8 + 5 = 21.
        for (String move : line) play(pos, sqi(move.substring(0, 2)), sqi(move.substring(2)));
        // The b5 bishop hits the a6 pawn and the c6 knight, and the f3 knight hits the e5 pawn.
        assertEquals(squares("a6", "c6", "e5"), PositionHelper.getAffectedSquares(pos));
        // the bishop on b5 (the other white bishop, on c1, left out)
        List<Square> bishop = PositionHelper.getSquaresMatchingAfterMove(pos, sqi("b5"), Arrays.asList(sqi("c1")));
        // The e2 and f1 squares are open because the e-pawn and the bishop have left them; a6 and
        // c6 hold black pieces that can be taken.
        assertEquals(squares("a4", "c4", "d3", "e2", "f1", "a6", "c6"), new HashSet<>(bishop));
        // The size check catches duplicates, which the set comparison above would hide.
        assertEquals(7, bishop.size());
    }

    @Test
    public void roundsFollowTheLevel() {
        Context context = RuntimeEnvironment.getApplication();
        PositionMemorizerGame memorizer = new PositionMemorizerGame();
        // Level 12 gives one round of six pieces, with the board seen from black only.
        memorizer.fillRounds(context, 12);
        assertRounds(memorizer, 1, 6);
        assertEquals(Perspective.OnlyBlack, memorizer.getElementaryGames().get(0).getBoardType());

        CompareMaterialGame material = new CompareMaterialGame();
        material.fillRounds(context, 10);
        // Level 10 gives four positions of ten pieces each.
        assertRounds(material, 4, 10);

        PieceLegalMovesGame legal = new PieceLegalMovesGame();
        legal.fillRounds(context, 10);
        // Level 10 gives three rounds of six pieces each.
        assertRounds(legal, 3, 6);
        for (Round round : legal.getElementaryGames()) {
            int hinted = 0;
            for (SquareAttempt a : round.getElementaryPieces()) {
                if (a.isHinted()) {
                    hinted++;
                    // The one hinted attempt must sit on the round's target square and hold a real
                    // piece.
                    assertEquals(round.getTargetSquare().getPosition(), a.getSquare());
                    assertNotEquals(Piece.none, a.getPiece());
                }
            }
            assertEquals(1, hinted);
            assertTrue(round.getSquares().size() > 0);
        }

        PiecesAttackedGame attacked = new PiecesAttackedGame();
        attacked.fillRounds(context, 80);
        // Level 80 gives 15 rounds of 20 pieces each.
        assertRounds(attacked, 15, 20);
        for (Round round : attacked.getElementaryGames()) {
            assertTrue(round.getTargets().size() > 0);
            for (SquareAttempt a : round.getElementaryPieces()) {
                // Only squares in the round's target set must hold a piece; every other square is
                // skipped.
                if (!round.getTargets().contains(a.getSquare())) continue;
                assertNotEquals(Piece.none, a.getPiece());
            }
        }
    }

    /**
     * Checks the number of rounds, that every round covers all 64 squares, and that exactly
     * `pieces` of those squares are not Piece.none.
     */
    private static void assertRounds(MiniGame game, int rounds, int pieces) {
        assertEquals(rounds, game.getElementaryGames().size());
        for (Round round : game.getElementaryGames()) {
            int count = 0;
            for (SquareAttempt a : round.getElementaryPieces()) if (a.getPiece() != Piece.none) count++;
            assertEquals(64, round.getElementaryPieces().size());
            assertEquals(pieces, count);
        }
    }

    private static Set<Square> squares(String... names) {
        Set<Square> set = new HashSet<>();
        // Square.valueOf throws IllegalArgumentException on a name that is not a constant.
        for (String name : names) set.add(Square.valueOf(name));
        return set;
    }

    /** The position's square index (a1 0, b1 1, ... h8 63). */
    private static int sqi(String name) {
        // For example, "e4" gives (4 - 1) * 8 + 4 = 28.
        return (name.charAt(1) - '1') * 8 + name.charAt(0) - 'a';
    }

    /** Plays the legal move from one square to another. */
    private static void play(Position pos, int from, int to) throws Exception {
        // Tries each legal move in turn and undoes it unless the from square is left empty and the
        // to square now holds the same stone.
        for (short move : pos.getAllMoves()) {
            // The stone is read before doMove; undoMove restores the board, so every pass reads
            // the same value.
            int stone = pos.getStone(from);
            pos.doMove(move);
            if (pos.getStone(from) == 0 && pos.getStone(to) == stone) return;
            pos.undoMove();
        }
        // The message shows the packed indices, not square names.
        throw new AssertionError("no move " + from + "-" + to);
    }
}
