package com.obralia.chessmemorizer.positions;

import android.content.Context;

import chesspresso.game.Game;
import chesspresso.game.GameModel;
import chesspresso.move.IllegalMoveException;
import chesspresso.position.Position;

import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.PieceImage;
import com.obralia.chessmemorizer.helper.PositionHelper;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Square;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Builds random chess positions by playing random moves from the start, then converts each one
 * into a Board for display.
 */
public class PositionGenerator {

    private static PositionGenerator instance;
    private Context context;

    /**
     * Only the context from the first call is kept. Later calls return the same instance and
     * ignore their argument.
     */
    public static PositionGenerator getInstance(Context context) {
        if (instance == null) {
            instance = new PositionGenerator(context);
        }
        return instance;
    }

    private PositionGenerator(Context context) {
        this.context = context;
    }

    /**
     * Generates one board with the specified number of pieces
     * @param pieces             number of pieces to leave on the board
     * @param includeTargets whether legal moves and targets are computed
     * @param filterForTargets generates positions until one has at least 1 target
     */
    public Board generatePosition(int pieces, boolean includeTargets, boolean filterForTargets) {
        // With nrPositions 1 the list always holds exactly one board, so get(0) finds it.
        return generatePositions(pieces, 1, includeTargets, filterForTargets).get(0);
    }

    /**
     * Generates a list of boards by playing random moves until enough pieces are captured
     * @param pieces             number of pieces to leave on the board
     * @param nrPositions number of boards to generate
     * @param includeTargets whether legal moves and targets are computed
     * @param filterForTargets generates positions until one has at least 1 target
     */
    public ArrayList<Board> generatePositions(int pieces, int nrPositions, boolean includeTargets, boolean filterForTargets) {
        ArrayList<Board> boards = new ArrayList<>();
        // Attempts that run out of moves, or that have no targets when filtering, are dropped and
        // retried. The call therefore returns exactly nrPositions boards, or an empty list for 0
        // or less.
        while (boards.size() < nrPositions) {
            Game game = new Game(
                    new GameModel());
            // Each attempt gets its own seed, so attempts play different random games.
            Random rnd = new Random(System.nanoTime());
            boolean gameOver = false;
            // Starts from the 32 pieces of the initial position. With pieces at 32 or more no move
            // is played, and the start position is used.
            int totalPieces = 32;
            while (totalPieces > pieces && !gameOver) {
                short[] moves = game.getPosition().getAllMoves();
                // No moves left means the game ended before reaching the piece count. The attempt
                // is then discarded below.
                if (moves.length == 0) {
                    gameOver = true;
                } else {
                    int moveIndex = rnd.nextInt(moves.length);
                    try {
                        game.getPosition().doMove(moves[moveIndex]);
                        // The count drops by at most one per move, so it stops exactly at pieces.
                        // For example, going from 32 to 10 takes 22 moves after which game.getLastMove().isCapturing()
                        // was true.
                        if (game.getLastMove().isCapturing()) totalPieces--;
                    } catch (IllegalMoveException e) {
                        // A rejected move is skipped, and the next pass draws a new random index.
                        e.printStackTrace();
                    }
                }
            }
            if (!gameOver) {
                // project chesspresso position on our Board
                Board board = createPosition(game.getPosition(), includeTargets, filterForTargets);
                if (!filterForTargets || (filterForTargets && board.getTargets().size() > 0)) {
                    boards.add(board);
                }
            }
        }
        return boards;
    }

    /**
     * Turns the position into 64 board squares in packed-index order 0 to 63, plus optional move
     * and target data.
     */
    private Board createPosition(Position pos, boolean includeTargets, boolean filterForTargets) {
        ArrayList<com.obralia.chessmemorizer.game.Square> grid = new ArrayList<com.obralia.chessmemorizer.game.Square>();
        HashMap<Square, List<Square>> legalMoves = new HashMap<>();
        for (int packed = 0; packed < 64; packed++) {
            int code = pos.getStone(packed);
            Square fromSquare = Square.fromPacked(packed);
            Piece fromPiece = Piece.fromCode(code);

            // determine legal moves
            if (includeTargets) {
                // Candidate destinations are all other squares holding a piece equal to the one on
                // this square. PositionHelper picks the result from these.
                List<Integer> candidates = new LinkedList<>();
                for (int packedTo = 0; packedTo < 64; packedTo++) {
                    int codeTo = pos.getStone(packedTo);
                    Square toSquare = Square.fromPacked(packedTo);
                    Piece toPiece = Piece.fromCode(codeTo);
                    if (toSquare != fromSquare && fromPiece == toPiece) {
                        candidates.add(packedTo);
                    }
                }
                List<Square> resLegalMoves = PositionHelper.getSquaresMatchingAfterMove(pos, packed, candidates);
                // A square with an empty result gets no key, so looking it up in the map returns
                // null.
                if (resLegalMoves.size() > 0) {
                    legalMoves.put(fromSquare, resLegalMoves);
                }
            }
            grid.add(new com.obralia.chessmemorizer.game.Square(fromSquare, new PieceImage(context, fromPiece)));
        }
        Board board = new Board(grid);
        // Legal moves are always set, as an empty map when includeTargets is false. Targets are
        // set only when it is true.
        board.setLegalMoves(legalMoves);
        if (includeTargets) {
            board.setTargets(PositionHelper.getAffectedSquares(pos));
        }
        return board;
    }
}
