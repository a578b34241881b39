/*
 * Draws an 8x8 chess board as an Android view, maps touches to board squares, and compares the
 * pieces a player placed with the target pieces to score an exercise. loadPosition fills the
 * fields grid from a Board and clears every placed piece. onDraw skips empty grid cells, but taps,
 * placePiece and the evaluation methods dereference them, so a position must be loaded first. The
 * same grid is drawn three ways: user test mode shows placed pieces, evaluation mode shows the
 * comparison, and otherwise the target pieces appear. onDraw computes fieldSize, which pointAt
 * then uses to turn touch coordinates back into grid indices.
 */
package com.obralia.chessmemorizer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.obralia.chessmemorizer.interfaces.SquareListener;
import com.obralia.chessmemorizer.game.PieceImage;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Piece;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.model.Square;
import com.obralia.chessmemorizer.model.Verdict;
import com.obralia.chessmemorizer.g.modes.GameState;
import com.obralia.chessmemorizer.helper.RectUtils;
import com.obralia.chessmemorizer.light.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A custom view that displays a chessboard.
 */
public class Chessboard extends View {
    private String exampleString = "g8"; // TODO: use a default from R.string...
    private int exampleColor = Color.BLACK; // TODO: use a default from R.color...
    private float exampleDimension = 1; // TODO: use a default from R.dimen...
    private Drawable exampleDrawable;

    private TextPaint textPaint;
    /**
     * Width of the last label passed to measureLabel and its font's bottom extent; onDraw reads
     * both right after each measureLabel call to place that label.
     */
    private float labelWidth;
    private float labelBottom;

    /**
     * Side length of one square in pixels. It is recomputed on every onDraw and read by pointAt,
     * so touch mapping follows the size of the last drawn frame.
     */
    float fieldSize;

    /**
     * Read only when drawing CompareMaterial evaluation, together with miniGameColor, to choose
     * each square's highlight paint.
     */
    private boolean userRight = false;
    private Side miniGameColor;
    /**
     * Exercise passed to loadPosition; in evaluation mode it picks how onDraw colors the squares.
     */
    private Exercise gameMode;

    public SquareListener getChessboardListener() {
        return chessboardListener;
    }

    public void setChessboardListener(SquareListener chessboardListener) {
        this.chessboardListener = chessboardListener;
    }

    /**
     * Receives each tapped square outside evaluation mode; handleTap calls it without a null
     * check, so it must be set before the first such tap.
     */
    private SquareListener chessboardListener;

    /**
     * Grid indexed [row][column] in the layout onDraw uses: in white view row 7 is at the top and
     * column 0 at the left. Cells stay null until loadPosition fills them.
     */
    private com.obralia.chessmemorizer.game.Square fields[][] = new com.obralia.chessmemorizer.game.Square[8][8];
    private Board board;

    /**
     * When true, ACTION_DOWN is ignored, but ACTION_UP is still handled by releaseTouch.
     */
    private boolean ignoreTouch = false;
    private boolean inEvaluationMode = false;

    private boolean userTestMode = false;

    private boolean showCoordinates=false;

    /**
     * When true, each tap adds a highlighted square instead of replacing the previous one, and
     * neither releaseTouch nor placePiece clears the highlights.
     */
    private boolean hasFieldMultiSelection = false;

    /**
     * Alpha for pieces drawn at full strength; faded placed pieces in evaluation mode use 128
     * instead.
     */
    private int pieceAlpha = 255;

    public boolean isWhiteView() {
        return whiteView;
    }

    /**
     * Invalidates even when the value is unchanged. The flip affects both drawing and pointAt's
     * touch mapping.
     */
    public void setWhiteView(boolean whiteView) {
        if (whiteView && !isWhiteView()) {
            this.whiteView = true;

        } else if (!whiteView && isWhiteView()) {
            this.whiteView = false;
        }
        invalidate();
    }

    private boolean whiteView = true; //if set to false, looks at board from black side

    public Chessboard(Context context) {
        super(context);
        applyAttributes(null, 0);
    }

    public Chessboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, 0);
    }

    public Chessboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs, defStyle);
    }

    /**
     * Shared by all three constructors. The getColor and getDimension fallbacks are the current
     * field values, so attributes missing from the layout keep the initializer values.
     */
    private void applyAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.Chessboard, defStyle, 0);

        // An unset string comes back as null.
        exampleString = a.getString(R.styleable.Chessboard_exampleString);
        exampleColor = a.getColor(R.styleable.Chessboard_exampleColor, exampleColor);
        // Use getDimensionPixelSize or getDimensionPixelOffset when dealing with
        // values that should fall on pixel boundaries.
        exampleDimension = a.getDimension(R.styleable.Chessboard_exampleDimension, exampleDimension);

        if (a.hasValue(R.styleable.Chessboard_exampleDrawable)) {
            exampleDrawable = a.getDrawable(R.styleable.Chessboard_exampleDrawable);
            // Registers this view as the drawable's callback so the drawable can request redraws
            // of this view.
            exampleDrawable.setCallback(this);
        }

        // The TypedArray must not be read after recycle, so every attribute is read above this
        // call.
        a.recycle();

        // Set up a default TextPaint object
        textPaint = new TextPaint();
        // These flags apply to every coordinate label; with left alignment, onDraw centers file
        // labels itself using the measured width.
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);

        update();
    }

    public void loadPosition(Exercise gameMode, Board board) {
        this.gameMode = gameMode;

        this.board = board;
        // Each of the 64 cells takes the Board's square at the same indices, or a new empty square
        // when the Board returns null there.
        for (int i = 0; i < fields[0].length; i++) {
            for (int j = 0; j < fields[1].length; j++) {
                com.obralia.chessmemorizer.game.Square f = board.getSquare(i, j);

                //todo: over-all a bit ugly, should be contained in board
                if (f == null) {
                    f = new com.obralia.chessmemorizer.game.Square(Square.fromCoordinates(i, j), new PieceImage(getContext(), Piece.none));
                }
                fields[i][j] = f;
                // Every cell's placed piece is reset to none, so a newly loaded position starts
                // with nothing placed by the user.
                fields[i][j].setPlacedPiece(new PieceImage(getContext(), Piece.none));
            }
        }
        invalidate();
    }

    /**
     * changes background color of field
     */
    public void paintField(Square sq, Paint p) {
        // Finds the cell whose coordinates equal sq and stores p as its background paint; it stays
        // until setDefaultPaintForBoardField resets that cell.
        for (int i = 0; i < fields[0].length; i++) {
            for (int j = 0; j < fields[1].length; j++) {
                if (Square.fromCoordinates(i, j) == sq) {
                    fields[i][j].setPaint(p);
                    break;
                }
                invalidate();
            }
        }
    }

    /**
     * resets background color of field to its default
     */
    public void setDefaultPaintForBoardField(Square sq) {
        // updateColor restores the cell's default background, undoing an earlier paintField.
        for (int i = 0; i < fields[0].length; i++) {
            for (int j = 0; j < fields[1].length; j++) {
                if (Square.fromCoordinates(i, j) == sq) {
                    fields[i][j].updateColor();
                    break;
                }
                invalidate();
            }
        }
    }

    /**
     * Sets size and color on the shared textPaint before measuring, so the measurement and the
     * following drawText use the same style.
     */
    private void measureLabel(String label) {
        textPaint.setTextSize(getResources().getDimension(R.dimen.board_coordinate_text_size));
        textPaint.setColor(getResources().getColor(R.color.grey_default));
        labelWidth = textPaint.measureText(label);
        labelBottom = textPaint.getFontMetrics().bottom;
    }

    private void update() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        invalidate();
        // ACTION_UP is handled even while touches are ignored, so a selection can still be
        // released after setIgnoreTouch(true).
        if (action == MotionEvent.ACTION_UP) {
            releaseTouch();
            invalidate();
        } else if (action == MotionEvent.ACTION_DOWN && !ignoreTouch) {
            Point pt = pointAt(event.getX(), event.getY());
            handleTap(pt);
        }
        // Returning true keeps this view receiving the rest of the gesture, including the
        // ACTION_UP that releaseTouch relies on.
        return true;
    }

    private void handleTap(Point pt) {
        if (!isInEvaluationMode()) {
            // pointAt returns indices outside 0 to 7 for touches on the color bars or labels, so
            // both indices are range-checked before use.
            if (pt.x < fields.length && pt.x >= 0) {
                if (pt.y < fields[pt.x].length && pt.y >= 0) {
                    // Without multi-selection the previous highlight is removed, so only the
                    // tapped square stays highlighted.
                    if (!hasFieldMultiSelection) {
                        clearSelection();
                    }
                    fields[pt.x][pt.y].setHighlighted(true);
                    chessboardListener.onSquareTapped(Square.fromCoordinates(pt.x, pt.y));
                }
            }
        } else {
            // In evaluation mode a tap highlights nothing and does not notify the listener; it
            // only shows the square and its verdict.
            if (pt.x < fields.length && pt.x >= 0) {
                if (pt.y < fields[pt.x].length && pt.y >= 0) {
                    //some debug information...
                    Toast.makeText(getContext(), fields[pt.x][pt.y].getPosition().toString() + ": " + fields[pt.x][pt.y].getStatus().toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    public void setIgnoreTouch(boolean ignoreTouch) {
        this.ignoreTouch = ignoreTouch;
    }

    private void releaseTouch() {
        // In user test mode the tapped square stays highlighted after the finger lifts; placePiece
        // clears it instead.
        if (!isUserTestMode()) {
            if (!hasFieldMultiSelection) {
                clearSelection();
            }
        }
    }

    private void clearSelection() {
        // Touches all 64 cells, so every cell must be non-null.
        for (int i = 0; i < fields[0].length; i++) {
            for (int j = 0; j < fields[1].length; j++) {
                fields[i][j].setHighlighted(false);
            }
        }
    }

    /**
     * Maps a touch position to indices into fields. The returned Point is (row, column): x is the
     * first index and y the second, which is why x and y are swapped in the return. The squares
     * start after the label column and the color bar, as onDraw places them, and a touch outside
     * them gives an index outside 0 to 7. Example, white view, no coordinates, colorBarHeight 10,
     * fieldSize 100, tap at (260, 130): column 2, screen row 1, row index 7 - 1 = 6, result
     * Point(6, 2).
     */
    protected Point pointAt(float xf, float yf) {
        int x, y;
        int colorBarHeight = (int) getResources().getDimension(R.dimen.board_colorbar_height);
        int pad = (int) getResources().getDimension(R.dimen.board_coordinate_padding);
        // The same label column width that onDraw reserves; it is subtracted only when coordinates
        // are shown, matching onDraw's zero offset otherwise.
        int leftOffset= (int) getResources().getDimension(R.dimen.board_coordinate_text_size) + 2* pad; //text is written here, and margin
        if (whiteView) {
            if (showCoordinates) {
                x =(int) Math.floor((xf - leftOffset - colorBarHeight) / fieldSize);
                y =(int) Math.floor((yf - colorBarHeight) / fieldSize) - 7;
            } else {
                x = (int) Math.floor((xf - colorBarHeight) / fieldSize);
                y =(int) Math.floor((yf - colorBarHeight) / fieldSize) - 7;
            }
                // White view draws row 7 at the top, so screen row r maps to row index 7 - r;
                // subtracting 7 and negating gives that. A touch in the top color bar gives screen
                // row -1 and row index 8, which handleTap rejects.
                y = y * -1;
        } else {
            if (showCoordinates) {
                // Black view mirrors columns: screen column c maps to column index 7 - c, while
                // screen rows map directly to row indices.
                x = 7 - (int) Math.floor((xf - leftOffset - colorBarHeight) / fieldSize);
                y = (int) Math.floor((yf - colorBarHeight) / fieldSize);
            } else {
                x = 7 - (int) Math.floor((xf - colorBarHeight) / fieldSize);
                y = (int) Math.floor((yf - colorBarHeight) / fieldSize);
            }
        }
        return new Point(y, x);
    }

    public void placePiece(Square square, Piece piece) {
        // In user test mode placing a piece ends the selection the tap started, unless
        // multi-selection keeps all highlights.
        if (isUserTestMode()) {
            if (!hasFieldMultiSelection) {
                clearSelection();
            }
        }
        // x is used as the first index into fields and y as the second.
        Point pt = square.toPoint();
        PieceImage pi = new PieceImage(getContext(), piece);
        fields[pt.x][pt.y].setPlacedPiece(pi);
        invalidate();
    }

    public boolean isComplete() {
        // Returns false at the first cell whose isCorrect is false and true only when all 64 are
        // correct; empty squares are judged by their own isCorrect too.
        for (int i = 0; i < fields[0].length; i++) {
            for (int j = 0; j < fields[1].length; j++) {
                if (!fields[i][j].isCorrect()) {
                    return false;
                }
            }
        }
        return true;
    }

    public TimeStats buildAttempt(LinkedList<SquareAttempt> attempts, long startTime) {
        TimeStats stat = new TimeStats();
        stat.setTime(startTime);
        // Each attempt is judged by the current status of its square, not a status saved when it
        // was made, so repeated attempts on one square record the same verdict each time. An empty
        // list returns stats holding only the start time.
        for (SquareAttempt attempt: attempts) {
            Point pt = attempt.getSquare().toPoint();
            Verdict verdict = fields[pt.x][pt.y].getStatus();
            if (verdict != Verdict.CorrectNoPiece) { //squares not holding a piece don't count in attempt
                // Only CorrectPiece records true; any other counted verdict, such as WrongPiece or
                // Missing, records a miss.
                stat.record(verdict == Verdict.CorrectPiece);
            }
        }
        return stat;
    }

    public GameState getEvaluationResult() {
        ArrayList<Piece> missingPieces = new ArrayList<>();
        ArrayList<Piece> extraPieces = new ArrayList<>();
        int piecesInGame = 0;
        int wrongPosition = 0;
        int missing = 0;
        int extra = 0;
        int correctPosition = 0;
        // Each cell adds to at most one counter by its status; CorrectNoPiece adds nothing because
        // the switch has no case for it.
        for (int i = 0; i < fields[0].length; i++) {
            for (int j = 0; j < fields[1].length; j++) {
                if (fields[i][j].getTargetPiece().getPieceType() != Piece.none) {
                    piecesInGame++;
                }
                switch (fields[i][j].getStatus()) {
                    case Missing:
                        missing++;
                        missingPieces.add(fields[i][j].getTargetPiece().getPieceType());
                        break;
                    case OverDone:
                        extra++;
                        extraPieces.add(fields[i][j].getPlacedPiece().getPieceType());
                        break;
                    case WrongPiece:
                        wrongPosition++;
                        break;
                    case CorrectPiece:
                        // A CorrectPiece status on a square whose target is none is not counted as
                        // a correct position.
                        if (fields[i][j].getTargetPiece().getPieceType() != Piece.none) {
                            correctPosition++;
                        }
                        break;
                }
            }
        }
        // Decided from the raw counts, before missing and extra pieces are matched against each
        // other below.
        boolean isEqual = missing == 0 && extra == 0 && wrongPosition == 0;
        // Each missing piece type removes one equal entry from extraPieces, so a piece placed on
        // the wrong square counts as missing but not also as extra. Example: missing [knight] and
        // extra [knight, bishop] leave extraPieces [bishop], giving 1 missing and 1 extra.
        for (Piece p: missingPieces) {
            extraPieces.remove(p);
        }
        // missingPieces is not reduced by the matching, so its size equals the missing count.
        return new GameState(false, -1, isEqual, correctPosition, missingPieces.size(), extraPieces.size(), wrongPosition);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * measure the preview window so that it stays as a square, by always
         *  taking the smaller dimension
         */

        // Measure the grid width
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Measure the grid height
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int size = 0;
        // Example: width 1080 and height 1700 give 1080 by 1080; width 1080 with height 0 also
        // gives 1080 by 1080; both 0 give 0.
        if (widthSize == 0 || heightSize == 0) {
            // If one of the dimensions has not been defined,
            // use the other dimension to define the size
            size = Math.max(widthSize, heightSize);
        } else {
            // Both dimensions have been defined,
            // use the smaller dimension to define the size
            size = Math.min(widthSize, heightSize);
        }

        // Calling this method is mandatory
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // TODO: consider storing these as member variables to reduce
        // allocations per draw cycle.
        int colorBarHeight = (int) getResources().getDimension(R.dimen.board_colorbar_height);

        int pad = (int) getResources().getDimension(R.dimen.board_coordinate_padding);
        // The label column is reserved only when coordinates are shown; otherwise squares start
        // right after the side margin of colorBarHeight.
        int leftOffset = 0;
        if (showCoordinates) {
            leftOffset= (int) getResources().getDimension(R.dimen.board_coordinate_text_size) + 2* pad; //text is written here, and margin
        }
        // All operands are ints, so the division truncates before the result is stored in the
        // float. Example: smaller side 800, colorBarHeight 10 and leftOffset 30 give (800 - 20 -
        // 30) / 8 = 93, not 93.75.
        fieldSize = (Math.min(getHeight(), getWidth()) - colorBarHeight * 2 - leftOffset) / 8; //to always keep the board square
        // The top bar spans exactly the eight squares' width and is black in white view, marking
        // the side at the top edge; the bottom bar drawn next is the opposite color.
        Rect boardRect = new Rect(leftOffset + colorBarHeight, 0, leftOffset + colorBarHeight + (int)fieldSize *8, colorBarHeight*1);
        Paint paintTextColor = new Paint();
        paintTextColor.setStyle(Paint.Style.FILL);
        if (whiteView) {
            paintTextColor.setColor(Color.BLACK);
        } else {
            paintTextColor.setColor(Color.WHITE);
        }
        canvas.drawRect(boardRect, paintTextColor);
        // The bottom bar sits directly under the eighth row, from 8 * fieldSize + colorBarHeight
        // down by one bar height.
        boardRect = new Rect(leftOffset + colorBarHeight, (int)fieldSize *8+ colorBarHeight, leftOffset + colorBarHeight + (int)fieldSize *8, (int)fieldSize *8+ colorBarHeight *2);
        paintTextColor = new Paint();
        paintTextColor.setStyle(Paint.Style.FILL);
        if (whiteView) {
            paintTextColor.setColor(Color.WHITE);
        } else {
            paintTextColor.setColor(Color.BLACK);
        }
        canvas.drawRect(boardRect, paintTextColor);

        if (showCoordinates) { //the label positions depend on fieldSize to always keep the board square
            if (isWhiteView()) {
                // Rank labels: row i is labeled i + 1 and drawn beside screen row 7 - i, with its
                // text starting at leftOffset / 2.
                for (int i = fields[0].length - 1; i >= 0; i--) {
                    measureLabel("" + (i + 1));
                    canvas.drawText("" + (i + 1), leftOffset / 2, pad + ((int) ((i - 7) * -1 * fieldSize) + colorBarHeight +
                            (fieldSize + labelBottom) / 2.0f + labelBottom), textPaint);
                }
                // File labels use the first character of the name of square fromIndex(i * 8) and
                // sit below the bottom bar. Adding (fieldSize + labelWidth) / 2 and subtracting
                // labelWidth centers the text in its column: with fieldSize 100 and labelWidth 10
                // it spans 45 to 55 pixels into the column.
                for (int i = 0; i < fields[1].length; i++) {
                    measureLabel(com.obralia.chessmemorizer.model.Square.fromIndex((i * 8)).toString().substring(0, 1));
                    canvas.drawText(com.obralia.chessmemorizer.model.Square.fromIndex((i * 8)).toString().substring(0, 1), leftOffset + colorBarHeight + i * fieldSize + (fieldSize + labelWidth) / 2.0f - labelWidth,
                            colorBarHeight * 2 + (8 * fieldSize) + leftOffset + pad, textPaint);
                }
            } else {
                for (int i = fields[0].length - 1; i >= 0; i--) {
                    // abs(i + 1 - 8) + 1 equals 8 - i, so in black view the top screen row (i = 7)
                    // is labeled 1 and the bottom one 8.
                    measureLabel(((Math.abs((i + 1) - 8) + 1)) + "");
                    canvas.drawText(Math.abs((i + 1) - 8) + 1 + "", leftOffset / 2, pad + ((int) ((i - 7) * -1 * fieldSize) + colorBarHeight +
                            (fieldSize + labelBottom) / 2.0f + labelBottom), textPaint);
                }
                for (int i = 0; i < fields[1].length; i++) {
                    // abs(i - 7) is 7 - i, so screen column i takes its label from column index 7
                    // - i, the same mirroring that pointAt and the black-view squares use.
                    measureLabel(com.obralia.chessmemorizer.model.Square.fromIndex(Math.abs(i - 8 + 1) * 8).toString().substring(0, 1));
                    canvas.drawText(com.obralia.chessmemorizer.model.Square.fromIndex(Math.abs(i - 8 + 1) * 8).toString().substring(0, 1), leftOffset + colorBarHeight + (i) * fieldSize + (fieldSize + labelWidth) / 2.0f - labelWidth,
                            colorBarHeight * 2 + (8 * fieldSize) + leftOffset + pad, textPaint);
                }
            }
        }

        if (isWhiteView()) {
            for (int i = fields[0].length - 1; i >= 0; i--) { //iterates board from top, draws it so that top is black side
                for (int j = 0; j < fields[1].length; j++) {
                    com.obralia.chessmemorizer.game.Square sq = fields[i][j];
                    if (sq != null) {
                        Paint p;
                        // In evaluation mode the background depends on the exercise:
                        // PositionMemorizer uses the square's error paint, CompareMaterial a
                        // highlight paint, and any other exercise the normal paint.
                        if (isInEvaluationMode()) {
                            if (gameMode == Exercise.PositionMemorizer) {
                              p = sq.getErrorPaint();
                            } else if (gameMode == Exercise.CompareMaterial) {
                                // True when the target piece's color is the side the user chose,
                                // and always when the user chose BlackAndWhite; together with
                                // userRight it selects the highlight paint.
                                boolean colorIsTrue = (sq.getTargetPiece().getPieceType().isWhite() && miniGameColor == Side.White) ||
                                        (!sq.getTargetPiece().getPieceType().isWhite() && miniGameColor == Side.Black) ||
                                        (miniGameColor == Side.BlackAndWhite);
                                p = sq.getHighlightPaint(userRight, colorIsTrue);
                            } else {
                                p = sq.getPaint();
                            }
                        } else {
                            p = sq.getPaint();
                        }
                        if (p == null) { //no paint set yet, fall back to the default color
                            // The new paint is stored on the square, so later frames reuse it
                            // instead of creating another.
                            sq.setPaint(new Paint());
                            sq.updateColor();
                            sq.getPaint().setStyle(Paint.Style.FILL);
                            p = sq.getPaint();
                        }
                        // Row i is drawn at screen row 7 - i and column j at screen column j,
                        // offset by the label column and the top bar. Example: fieldSize 100, no
                        // coordinates, bar 10 give cell [7][0] the area (10,10) to (110,110).
                        Rect boardArea = new Rect(leftOffset + colorBarHeight + (int) (j * fieldSize), (int) ((i - 7) * -1 * fieldSize) + colorBarHeight,
                                leftOffset + colorBarHeight + (int) ((j + 1) * fieldSize), (int) (((i - 7) * -1 + 1) * fieldSize) + colorBarHeight);
                        canvas.drawRect(boardArea, p);
                        // User test mode is checked before evaluation mode, so when both flags are
                        // set the placed pieces are shown without any comparison.
                        if (isUserTestMode()) {
                            //no error-painting or targetPiece display
                            Drawable drawable = sq.getPlacedPiece().getDrawable(getContext());
                            if (drawable != null) {
                                drawable.setBounds(boardArea);
                                drawable.setAlpha(pieceAlpha);
                                drawable.draw(canvas);
                            }
                        } else if (isInEvaluationMode()) {
                            if (!sq.isCorrect()) {
                                //if not correct, draws the placed piece faded and the target piece smaller on top
                                Drawable drawablePlaced = sq.getPlacedPiece().getDrawable(getContext());
                                if (drawablePlaced != null) {
                                    drawablePlaced.setBounds(boardArea);
                                    drawablePlaced.setAlpha(128);
                                    drawablePlaced.draw(canvas);
                                }
                                Drawable drawableTarget = sq.getTargetPiece().getDrawable(getContext());
                                if (drawableTarget != null) {
                                    if (drawablePlaced != null) {
                                        drawableTarget.setBounds(RectUtils.scaleRect(boardArea, 0.5f));
                                    } else {
                                        drawableTarget.setBounds(boardArea);
                                    }
                                    drawableTarget.setAlpha(pieceAlpha);
                                    drawableTarget.draw(canvas);
                                }
                            } else {
                                //only if correct, draw piece one in full size
                                Drawable drawableTarget = sq.getTargetPiece().getDrawable(getContext());
                                if (drawableTarget != null) {
                                    drawableTarget.setBounds(boardArea);
                                    drawableTarget.setAlpha(pieceAlpha);
                                    drawableTarget.draw(canvas);
                                }
                            }
                        } else {
                            //shows the target piece
                            Drawable drawable = sq.getTargetPiece().getDrawable(getContext());
                            if (drawable != null) {
                                drawable.setBounds(boardArea);
                                drawable.setAlpha(pieceAlpha);
                                drawable.draw(canvas);
                            }
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < fields[0].length; i++) { //iterates board from top, draws it so that bottom is black side
                for (int j = fields[1].length - 1; j >= 0; j--) {
                    com.obralia.chessmemorizer.game.Square sq = fields[i][j];
                    if (sq != null) {
                        Paint p;
                        if (isInEvaluationMode()) {
                            if (gameMode == Exercise.PositionMemorizer) {
                                p = sq.getErrorPaint();
                            } else if (gameMode == Exercise.CompareMaterial) {
                                boolean colorIsTrue = (sq.getTargetPiece().getPieceType().isWhite() && miniGameColor == Side.White) ||
                                        (!sq.getTargetPiece().getPieceType().isWhite() && miniGameColor == Side.Black) ||
                                        (miniGameColor == Side.BlackAndWhite);
                                p = sq.getHighlightPaint(userRight, colorIsTrue);
                            } else {
                                p = sq.getPaint();
                            }
                        } else {
                            p = sq.getPaint();
                        }
                        if (p == null) { //no paint set yet, fall back to the default color
                            sq.setPaint(new Paint());
                            sq.updateColor();
                            sq.getPaint().setStyle(Paint.Style.FILL);
                            p = sq.getPaint();
                        }
                        // Black view mirrors both axes: row i is drawn at screen row i and column
                        // j at screen column 7 - j, so cell [0][7] is the top-left square.
                        Rect boardArea = new Rect(leftOffset + colorBarHeight + (int) (Math.abs(j - 7) * fieldSize), (int) (i * fieldSize) + colorBarHeight,
                                leftOffset + colorBarHeight + (int) ((Math.abs(j - 7) + 1) * fieldSize), (int) ((i + 1) * fieldSize) + colorBarHeight);
                        canvas.drawRect(boardArea, p);
                        if (isUserTestMode()) {
                            //no error-painting or targetPiece display
                            Drawable drawable = sq.getPlacedPiece().getDrawable(getContext());
                            if (drawable != null) {
                                drawable.setBounds(boardArea);
                                drawable.setAlpha(pieceAlpha);
                                drawable.draw(canvas);
                            }
                        } else if (isInEvaluationMode()) {
                            if (!sq.isCorrect()) {
                                //if not correct, draws the placed piece faded and the target piece smaller on top
                                Drawable drawablePlaced = sq.getPlacedPiece().getDrawable(getContext());
                                if (drawablePlaced != null) {
                                    drawablePlaced.setBounds(boardArea);
                                    drawablePlaced.setAlpha(128);
                                    drawablePlaced.draw(canvas);
                                }
                                Drawable drawableTarget = sq.getTargetPiece().getDrawable(getContext());
                                if (drawableTarget != null) {
                                    if (drawablePlaced != null) {
                                        drawableTarget.setBounds(RectUtils.scaleRect(boardArea, 0.5f));
                                    } else {
                                        drawableTarget.setBounds(boardArea);
                                    }
                                    drawableTarget.setAlpha(pieceAlpha);
                                    drawableTarget.draw(canvas);
                                }
                            } else {
                                //only if correct, draw piece one in full size
                                Drawable drawableTarget = sq.getTargetPiece().getDrawable(getContext());
                                if (drawableTarget != null) {
                                    drawableTarget.setBounds(boardArea);
                                    drawableTarget.setAlpha(pieceAlpha);
                                    drawableTarget.draw(canvas);
                                }
                            }
                        } else {
                            //shows the target piece
                            Drawable drawable = sq.getTargetPiece().getDrawable(getContext());
                            if (drawable != null) {
                                drawable.setBounds(boardArea);
                                drawable.setAlpha(pieceAlpha);
                                drawable.draw(canvas);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes effect from the next tap or release; highlights already shown are left as they are.
     */
    public void setHasFieldMultiSelection(boolean hasFieldMultiSelection) {
        this.hasFieldMultiSelection = hasFieldMultiSelection;
    }

    /**
     * Gets the example string attribute value.
     *
     * @return The example string attribute value.
     */
    public String getExampleString() {
        return exampleString;
    }

    /**
     * Sets the view's example string attribute value.
     *
     * @param exampleString The example string attribute value to use.
     */
    public void setExampleString(String exampleString) {
        this.exampleString = exampleString;
        update();
    }

    /**
     * Gets the example color attribute value.
     *
     * @return The example color attribute value.
     */
    public int getExampleColor() {
        return exampleColor;
    }

    /**
     * Sets the view's example color attribute value.
     *
     * @param exampleColor The example color attribute value to use.
     */
    public void setExampleColor(int exampleColor) {
        this.exampleColor = exampleColor;
        update();
    }

    /**
     * Gets the example dimension attribute value.
     *
     * @return The example dimension attribute value.
     */
    public float getExampleDimension() {
        return exampleDimension;
    }

    /**
     * Sets the view's example dimension attribute value.
     *
     * @param exampleDimension The example dimension attribute value to use.
     */
    public void setExampleDimension(float exampleDimension) {
        this.exampleDimension = exampleDimension;
        update();
    }

    /**
     * Gets the example drawable attribute value.
     *
     * @return The example drawable attribute value.
     */
    public Drawable getExampleDrawable() {
        return exampleDrawable;
    }

    /**
     * Sets the view's example drawable attribute value.
     *
     * @param exampleDrawable The example drawable attribute value to use.
     */
    public void setExampleDrawable(Drawable exampleDrawable) {
        this.exampleDrawable = exampleDrawable;
    }

    public boolean isInEvaluationMode() {
        return inEvaluationMode;
    }

    public void setInEvaluationMode(boolean inEvaluationMode) {
        // invalidate only schedules a redraw, so the new flag is already set when onDraw runs. The
        // flag also changes how handleTap treats taps.
        invalidate();
        this.inEvaluationMode = inEvaluationMode;
    }

    public boolean isUserTestMode() {
        return userTestMode;
    }

    public void setUserTestMode(boolean userTestMode) {
        // Changes what onDraw shows and whether a selection stays highlighted after release.
        this.userTestMode = userTestMode;
        invalidate();
    }

    public void setShowCoordinates(boolean coordinates) {
        // Does not request a redraw; both the drawn layout and pointAt's touch mapping read this
        // flag.
        this.showCoordinates = coordinates;
    }
    public void setIsUserRight(boolean userRight) {
        // Does not request a redraw; onDraw reads it for CompareMaterial evaluation.
        this.userRight = userRight;
    }

    public Side getColorUserChoseAsMiniGameResult() {
        return miniGameColor;
    }

    public void setColorUserChoseAsMiniGameResult(Side miniGameColor) {
        // The side onDraw uses to decide which target pieces count as the chosen color in
        // CompareMaterial evaluation.
        this.miniGameColor = miniGameColor;
    }
}
