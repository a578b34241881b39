/*
 * Serializable contract that supplies the game mode, the exercise list with membership checks, a
 * level per exercise, level data as a Gson JsonObject and a billing inventory, and that accepts
 * the selected exercise.
 */
package com.obralia.chessmemorizer.interfaces;

import com.obralia.chessmemorizer.helper.iap.util.Inventory;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;

import java.io.Serializable;
import java.util.List;

public interface PieceCollection extends Serializable {
    GameMode getGameMode();

    void onExerciseSelected(Exercise exercise);

    int getLevel(Exercise exercise);

    List<Exercise> getItems();

    com.google.gson.JsonObject getLevelData();

    boolean contains(Exercise exercise);

    Inventory getBilling();
}
