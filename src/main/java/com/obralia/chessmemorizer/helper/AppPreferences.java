/*
 * Keeps the app's saved user settings in one private SharedPreferences file, whose name comes from
 * a string resource, and reaches it through a single instance created on first use. Callers get
 * the instance with a Context, then use paired getters and setters or counters that read and then
 * write; every write is committed synchronously before the setter returns. Per-exercise settings
 * append the exercise's toString() to a base key, so each exercise keeps its own value in the same
 * file. Getters fall back to fixed defaults when a key has never been written: 0 for counters,
 * false for flags, 8 pieces and color mode code 1.
 */
package com.obralia.chessmemorizer.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.Perspective;

public class AppPreferences {
    /**
     * Context captured from the first getInstance call; the file name and every key name are
     * resolved through it.
     */
    private Context context;
    private static AppPreferences instance;
    /**
     * Opened once in the constructor and used only by the color-mode methods; the other methods
     * reopen the same file by name, so both paths see the same stored data.
     */
    private SharedPreferences prefs;

    private AppPreferences(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getString(R.string.prefs_name),
                Context.MODE_PRIVATE);
    }

    /**
     * Creates the instance on the first call and returns it afterwards; the context passed on
     * later calls is ignored, so the first caller's context is held as long as the class stays
     * loaded.
     */
    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }

        return instance;
    }

    public int getTrainingSessions() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        return prefs.getInt(context.getString(R.string.prefs_training_sessions), 0);
    }

    public void incrementTrainingSessions() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Reads the current count and writes count + 1, e.g. 4 becomes 5; a counter never written
        // reads as the default 0, so the first call stores 1.
        editor.putInt(context.getString(R.string.prefs_training_sessions), getTrainingSessions() + 1);
        editor.commit();
    }

    public int getAppOpenedCount() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        return prefs.getInt(context.getString(R.string.prefs_app_opened), 0);
    }

    public void incrementAppOpenedCount() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getString(R.string.prefs_app_opened), getAppOpenedCount() + 1);
        editor.commit();
    }

    public boolean getShowIntro() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getString(R.string.prefs_show_intro), false);
    }

    public void setShowIntro(boolean showIntro) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.prefs_show_intro), showIntro);
        editor.commit();
    }

    public boolean getShowIntroMessage() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getString(R.string.prefs_show_intro_message), false);
    }

    public void setShowIntroMessage(boolean showIntroMessage) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.prefs_show_intro_message), showIntroMessage);
        editor.commit();
    }

    public boolean getShowTrainingIntro() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getString(R.string.prefs_show_training_intro), false);
    }

    public void setShowTrainingIntro(boolean showTrainingIntro) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.prefs_show_training_intro), showTrainingIntro);
        editor.commit();
    }

    public boolean getShowLevelIntro() {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        return prefs.getBoolean(context.getString(R.string.prefs_show_level_intro), false);
    }

    public void setShowLevelIntro(boolean showLevelIntro) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.prefs_show_level_intro), showLevelIntro);
        editor.commit();
    }

    public boolean getShowCoordinates(Exercise game) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // The key is the base key text followed by the exercise's toString(), so turning
        // coordinates on for one exercise leaves every other exercise at its default of false.
        return prefs.getBoolean(context.getString(R.string.prefs_show_coordinates) + game.toString(), false);
    }

    public void setShowCoordinates(boolean showCoordinates, Exercise game) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(context.getString(R.string.prefs_show_coordinates) + game.toString(), showCoordinates);
        editor.commit();
    }

    public int getNumberOfPiecesTraining(Exercise game) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        // The default of 8 pieces applies until setNumberOfPiecesTraining stores a value for this
        // exercise; the training dialog shows this value in a picker limited to 2..32.
        return prefs.getInt(context.getString(R.string.prefs_get_number_of_pieces_training) + game.toString(), 8);
    }

    public void setNumberOfPiecesTraining(int numberOfPieces, Exercise game) {
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.prefs_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getString(R.string.prefs_get_number_of_pieces_training) + game.toString(), numberOfPieces);
        editor.commit();
    }

    ////////////////////////////////////////////////////////////////////////////
    //
    //  get และ set ค่า color mode ที่ผู้ใช้เลือกไว้
    //
    ////////////////////////////////////////////////////////////////////////////
    public Perspective getBoardMemoColorMode() {
        // The Perspective is stored as its integer code, and an unset key yields code 1 for
        // Perspective.fromCode. The training dialog uses the same code as the spinner position, so
        // code 1 preselects the second entry.
        int code = prefs.getInt(context.getString(R.string.gameColorModeBoardMemo), 1);
        return Perspective.fromCode(code);
    }

    public Perspective getPositionMemoColorMode() {
        int code = prefs.getInt(context.getString(R.string.gameColorModePositionMemo), 1);
        return Perspective.fromCode(code);
    }

    public void setPositionMemoColorMode(Perspective colorMode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getString(R.string.gameColorModePositionMemo),
                colorMode.getCode());
        editor.commit();
    }

    public void setBoardMemoColorMode(Perspective colorMode) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(context.getString(R.string.gameColorModeBoardMemo),
                colorMode.getCode());
        editor.commit();
    }
}
