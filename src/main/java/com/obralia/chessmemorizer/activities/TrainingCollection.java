/*
 * Handles a tap on an exercise in training mode: unbought paid exercises get a purchase dialog,
 * exercises with a position task get a preferences dialog whose choice builds the game, and
 * SquareColor starts its game fragment at once. It shares state with MainActivity by reading its
 * purchase flags, inventory and analytics and by writing its game fields, which the game fragments
 * later read through the activity's getters. Unlike level mode it does not check sign-in before
 * starting a game.
 */
package com.obralia.chessmemorizer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.JsonObject;
import com.obralia.chessmemorizer.interfaces.MoveListener;
import com.obralia.chessmemorizer.interfaces.PieceCollection;
import com.obralia.chessmemorizer.fragments.minigame.SquareColorGameFragment;
import com.obralia.chessmemorizer.g.modes.BoardMemorizerGame;
import com.obralia.chessmemorizer.g.modes.CompareMaterialGame;
import com.obralia.chessmemorizer.g.modes.PieceLegalMovesGame;
import com.obralia.chessmemorizer.g.modes.PiecesAttackedGame;
import com.obralia.chessmemorizer.g.modes.PositionMemorizerGame;
import com.obralia.chessmemorizer.g.modes.SquareColorGame;
import com.obralia.chessmemorizer.helper.DialogFactory;
import com.obralia.chessmemorizer.helper.iap.util.Inventory;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Perspective;

import java.util.Arrays;
import java.util.List;

/**
 * Works on the MainActivity passed in, which must outlive this collection because every callback
 * goes back to it.
 */
class TrainingCollection implements PieceCollection {

    final private MainActivity mainActivity;
    /**
     * Holds the preferences dialog so the dialog's own callback can close it once the player has
     * chosen.
     */
    AlertDialog dialog;

    TrainingCollection(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    public void onExerciseSelected(final Exercise exercise){
        Answers.getInstance().logCustom(new CustomEvent("User selects MiniGame")
                .putCustomAttribute("MiniGame", exercise.getKey())
                .putCustomAttribute("GameType", "Training"));

        // Only the three paid exercises change purchased; price stays empty if the inventory is
        // null or has no details for the SKU.
        boolean purchased = false;
        String price = "";
        if (exercise == Exercise.CompareMaterial){
            purchased = mainActivity.compareMaterialPurchased;
            if (!purchased) {
                try {
                    price = mainActivity.inventory.getSkuDetails("sku_comparematerial").getPrice();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (exercise == Exercise.PieceLegalMoves){
            purchased = mainActivity.pieceLegalMovesPurchased;
            if (!purchased) {
                try {
                    price = mainActivity.inventory.getSkuDetails("sku_piecelegalmoves").getPrice();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if (exercise == Exercise.PiecesAttacked){
            purchased = mainActivity.piecesAttackedPurchased;
            if (!purchased) {
                try {
                    price = mainActivity.inventory.getSkuDetails("sku_piecesattacked").getPrice();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The purchase dialog's buy, cancel and demo buttons map to the activity's buy methods, a
        // plain dismiss and the demo intro.
        if (!purchased && exercise.isPieceBased()) {
            DialogFactory.getInstance().createPurchaseDialog(mainActivity,
                    exercise, price, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "IntentPurchase");
                            bundle.putString("item_name", "user intents to purchase");
                            bundle.putString("item_category", exercise.getKey());
                            mainActivity.analytics.logEvent("ecommerce_purchase", bundle);
                            Answers.getInstance().logCustom(new CustomEvent("User starts purchasing")
                                    .putCustomAttribute("MiniGame", exercise.getKey()));
                            if (exercise == Exercise.CompareMaterial) {
                                mainActivity.buyCompareMaterial();
                            } else if (exercise == Exercise.PieceLegalMoves) {
                                mainActivity.buyPieceLegalMoves();
                            } else if (exercise == Exercise.PiecesAttacked) {
                                mainActivity.buyPiecesAttacked();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Answers.getInstance().logCustom(new CustomEvent("User cancels purchasing")
                                    .putCustomAttribute("MiniGame", exercise.getKey()));
                            Bundle bundle = new Bundle();
                            bundle.putString("item_id", "IntentPurchaseCanceled");
                            bundle.putString("item_name", "user cancels purchase dialog");
                            bundle.putString("item_category", exercise.getKey());
                            mainActivity.analytics.logEvent("ecommerce_purchase", bundle);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Instead of buying, the player can try the exercise in demo mode.
                            mainActivity.onDemoClicked(exercise);
                        }
                    }).show();
        }else {
            // Exercises with a position task ask for training options first; the game is built
            // only after the player confirms them.
            if (exercise.hasPositionTask()){
                dialog = DialogFactory.getInstance().createTrainingPreferencesDialog(mainActivity, exercise, new MoveListener() {
                    @Override
                    public void onMove(final int numberOfPieces, final Perspective perspective, final boolean showCoordinates) {
                        if (dialog != null){
                            dialog.dismiss();
                        }
                        if (exercise == Exercise.BoardMemorizer) {
                            mainActivity.boardMemorizerGame = new BoardMemorizerGame();
                            mainActivity.boardMemorizerGame.fillRoundsWithMode(perspective, showCoordinates);
                        } else if (exercise == Exercise.PositionMemorizer) {
                            mainActivity.positionMemorizerGame = new PositionMemorizerGame();
                            mainActivity.positionMemorizerGame.fillRoundsWithMode(mainActivity.getApplicationContext(), numberOfPieces, showCoordinates, perspective);
                        } else if (exercise == Exercise.PiecesAttacked) {
                            mainActivity.piecesAttackedGame = new PiecesAttackedGame();
                            mainActivity.piecesAttackedGame.fillRoundsWithFlag(mainActivity.getApplicationContext(), showCoordinates);
                        } else if (exercise == Exercise.PieceLegalMoves) {
                            mainActivity.pieceLegalMovesGame = new PieceLegalMovesGame();
                            mainActivity.pieceLegalMovesGame.fillRoundsWithMode(mainActivity.getApplicationContext(), showCoordinates, perspective);
                        } else if (exercise == Exercise.CompareMaterial) {
                            mainActivity.compareMaterialGame = new CompareMaterialGame();
                            mainActivity.compareMaterialGame.fillRoundsWithFlag(mainActivity.getApplicationContext(), showCoordinates, numberOfPieces);
                        }

                        // The intro opens after the game field is set, so the game fragment finds
                        // a ready game.
                        mainActivity.openIntro(exercise, GameMode.Training);
                    }
                });

                // The dialog is shown only while the activity is not finishing; an exception while
                // showing it is ignored.
                if (dialog != null && !mainActivity.isFinishing()) {
                    try {
                        dialog.show();
                    } catch (Exception ex) {

                    }
                }
            }else{
                // SquareColor has no options and no intro here: it gets the default rounds and
                // goes straight to its game fragment.
                if (exercise == Exercise.SquareColor) {
                    mainActivity.squareColorGame = new SquareColorGame();
                    mainActivity.squareColorGame.fillDefaultRounds();
                    mainActivity.replaceFragment(SquareColorGameFragment.newInstance(GameMode.Training));
                }
            }
        }
    }

    @Override
    public GameMode getGameMode() {
        return GameMode.Training;
    }

    @Override
    public int getLevel(Exercise gameType) {
        return 0;
    }

    @Override
    public List<Exercise> getItems() {
        return Arrays.asList(Exercise.values());
    }

    @Override
    public boolean contains(Exercise exercise) {
        if (exercise == Exercise.CompareMaterial){
            return mainActivity.compareMaterialPurchased;
        }
        if (exercise == Exercise.PieceLegalMoves){
            return mainActivity.pieceLegalMovesPurchased;
        }
        if (exercise == Exercise.PiecesAttacked){
            return mainActivity.piecesAttackedPurchased;
        }

        return false;
    }

    @Override
    public JsonObject getLevelData() {
        return null;
    }

    @Override
    public Inventory getBilling() {
        return mainActivity.inventory;
    }
}
