/*
 * Pairs a piece type with the Android drawable resource for it, loading the drawable through a
 * Context at construction. Because the drawable is transient, a deserialized instance keeps only
 * its type and reloads the image lazily the next time getDrawable receives a Context. Equality
 * depends on the piece type alone.
 */
package com.obralia.chessmemorizer.game;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Piece;

import java.io.Serializable;

/**
 * A Chess Piece with its drawable Image
 */
public class PieceImage implements Serializable {
    /**
     * Serialized identity of this image; equals and the lazy reload both key off it.
     */
    private Piece pieceType;
    /**
     * Transient: after deserialization the drawable is null until getDrawable reloads it with a
     * Context.
     */
    private transient Drawable drawable;

    public PieceImage(Context context, Piece pieceType) {
        this.pieceType = pieceType;
        loadDrawable(context);
    }

    /**
     * Maps each of the twelve coloured piece types to its resource; any other value, such as
     * Piece.none, leaves the drawable untouched, so it stays null for a new instance.
     */
    private void loadDrawable(Context context) {
        if (pieceType == Piece.pawnWhite) {
            drawable = context.getResources().getDrawable(R.drawable.pawn_white);
        } else if (pieceType == Piece.pawnBlack) {
            drawable = context.getResources().getDrawable(R.drawable.pawn_black);
        } else if (pieceType == Piece.knightWhite) {
            drawable = context.getResources().getDrawable(R.drawable.knight_white);
        } else if (pieceType == Piece.knightBlack) {
            drawable = context.getResources().getDrawable(R.drawable.knight_black);
        } else if (pieceType == Piece.bishopWhite) {
            drawable = context.getResources().getDrawable(R.drawable.bishop_white);
        } else if (pieceType == Piece.bishopBlack) {
            drawable = context.getResources().getDrawable(R.drawable.bishop_black);
        } else if (pieceType == Piece.rookWhite) {
            drawable = context.getResources().getDrawable(R.drawable.rook_white);
        } else if (pieceType == Piece.rookBlack) {
            drawable = context.getResources().getDrawable(R.drawable.rook_black);
        } else if (pieceType == Piece.queenWhite) {
            drawable = context.getResources().getDrawable(R.drawable.queen_white);
        } else if (pieceType == Piece.queenBlack) {
            drawable = context.getResources().getDrawable(R.drawable.queen_black);
        } else if (pieceType == Piece.kingWhite) {
            drawable = context.getResources().getDrawable(R.drawable.king_white);
        } else if (pieceType == Piece.kingBlack) {
            drawable = context.getResources().getDrawable(R.drawable.king_black);
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && this.getClass() == o.getClass()) {
            PieceImage p = (PieceImage) o;
            result = (this.getPieceType().equals(p.getPieceType()));
        }
        return result;
    }

    public Piece getPieceType() {
        return pieceType;
    }

    /**
     * Reloads only when the cached drawable is null, so for Piece.none it retries on every call
     * and still returns null.
     */
    public Drawable getDrawable(Context context) {
        if (drawable == null) {
            this.loadDrawable(context);
        }
        return drawable;
    }
}
