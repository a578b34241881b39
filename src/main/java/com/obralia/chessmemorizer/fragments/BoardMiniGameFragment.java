/*
 * Runs the board-based mini-games on top of MiniGameFragment. InitTask loads the current round in
 * the background and builds a Board from the round's pieces. onLoadFinished then sets the starting
 * phase, and setupBoard configures the Chessboard and the progress text. advancePhase moves
 * between PresentingGame, UserSolvingGame and Evaluation according to the exercise type, saving
 * TimeStats and switching board touch and evaluation modes. nextPuzzle moves currentIndex on and
 * reruns InitTask until the last round, then finishes the game; Demo mode shows a replay-or-exit
 * dialog instead. The phase field is shared state that applyViewMode, advancePhase and onTimeUp
 * all read.
 */
package com.obralia.chessmemorizer.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.obralia.chessmemorizer.game.Board;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.GamePhase;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Perspective;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.views.Chessboard;

public class BoardMiniGameFragment extends MiniGameFragment {

    /**
     * Current step of the round. onLoadFinished sets it to PresentingGame for PositionMemorizer
     * and UserSolvingGame otherwise, and advancePhase replaces it, with null when no transition
     * applies to the exercise.
     */
    protected GamePhase phase;
    protected Round currentGame;
    protected Board puzzleData;
    protected Chessboard chessboard;
    protected TextView infoView;
    protected TextView progressView;
    protected TextView extraView;

    /**
     * Orientation rule taken from the round's getBoardType when a non-Demo round loads;
     * applyViewMode enforces it.
     */
    protected Perspective viewMode;

    /**
     * OnlyWhite and OnlyBlack force that orientation when the board shows the other one.
     * BlackAndWhite flips the current orientation only while phase is UserSolvingGame and reports
     * the side now shown to the listener, so repeated calls in that phase alternate the side.
     * Nothing happens while the fragment is not added.
     */
    protected void applyViewMode() {
        if (isAdded()) {
            if (viewMode == Perspective.OnlyWhite && !chessboard.isWhiteView()) {
                showWhiteBoard();
            } else if (viewMode == Perspective.OnlyBlack && chessboard.isWhiteView()) {
                showBlackBoard();
            } else if (viewMode == Perspective.BlackAndWhite && phase == GamePhase.UserSolvingGame) {
                if (chessboard.isWhiteView()) {
                    showBlackBoard();
                    listener.onUserColorChosen(Side.Black);
                } else {
                    showWhiteBoard();
                    listener.onUserColorChosen(Side.White);
                }
            }
        }
    }

    /**
     * With 5 rounds and currentIndex 3, the index becomes 4 and InitTask loads that round. At
     * index 4 the game finishes, not abandoned and without recordResults. Demo games end in the
     * demo dialog instead.
     */
    private void nextPuzzle() {
        if (gameMode == GameMode.Demo) {
            showDemoFinishedDialog();
        } else {
            if (currentIndex < gameSession.getElementaryGames().size() - 1) {
                currentIndex++;
                new InitTask().execute();
            } else {
                finishGame(false, false);
            }
        }
    }

    /**
     * Picks the next phase from the exercise type and current phase, then applies it.
     * BoardMemorizer always targets UserSolvingGame. PositionMemorizer cycles from PresentingGame
     * to UserSolvingGame to Evaluation and back to PresentingGame. The three single-answer games
     * alternate between UserSolvingGame and Evaluation. A null stats, as passed by onTimeUp, saves
     * nothing.
     */
    protected void advancePhase(TimeStats stats) {
        GamePhase nextPhase = null;
        if (miniGameType == Exercise.BoardMemorizer) {
            nextPhase = GamePhase.UserSolvingGame;
            if (stats != null) {
                saveResult(stats);
            }
        }
        if (miniGameType == Exercise.PositionMemorizer) {
            switch (phase) {
                case UserSolvingGame:
                    nextPhase = GamePhase.Evaluation;
                    break;
                case PresentingGame:
                    nextPhase = GamePhase.UserSolvingGame;
                    break;
                case Evaluation:
                    nextPhase = GamePhase.PresentingGame;
                    break;
                default:
                    break;
            }
        } else if (miniGameType == Exercise.PiecesAttacked || miniGameType == Exercise.PieceLegalMoves || miniGameType == Exercise.CompareMaterial) {
            if (phase == GamePhase.UserSolvingGame) {
                nextPhase = GamePhase.Evaluation;
            } else if (phase == GamePhase.Evaluation) {
                nextPhase = GamePhase.UserSolvingGame;
            }
        }

        // Returning to PresentingGame means the PositionMemorizer evaluation is over, so the next
        // round loads.
        if (nextPhase == GamePhase.PresentingGame) {
            nextPuzzle();
        } else if (nextPhase == GamePhase.UserSolvingGame) {
            // PositionMemorizer changes from showing the position to letting the user rebuild it:
            // the timer pauses and is hidden, and the board takes touches in test mode.
            if (miniGameType == Exercise.PositionMemorizer) {
                pauseTimer();
                chessboard.setUserTestMode(true);
                chessboard.setInEvaluationMode(false);
                chessboard.setIgnoreTouch(false);
                applyViewMode();
                timerView.setVisibility(View.GONE);

                messageView.setText(R.string.rebuild_position_click);
            } else if (miniGameType != Exercise.BoardMemorizer) {
                nextPuzzle();
            }
        } else if (nextPhase == GamePhase.Evaluation) {
            // Evaluation locks the board against touches so the result on show cannot be changed.
            if (miniGameType == Exercise.PositionMemorizer) {
                if (stats != null) {
                    saveResult(stats);
                }
                chessboard.setIgnoreTouch(true);
                chessboard.setInEvaluationMode(true);
                chessboard.setUserTestMode(false);
                messageView.setText("");
            } else if (miniGameType == Exercise.PiecesAttacked || miniGameType == Exercise.PieceLegalMoves || miniGameType == Exercise.CompareMaterial) {
                pauseTimer();
                if (stats != null) {
                    saveResult(stats);
                }
                chessboard.setIgnoreTouch(true);
            }
            // lifecycleListener is reset only while isAdded() is true.
            if (isAdded()) {
                lifecycleListener.onReset();
            }
        }
        // Assigned only after the branches above run, so applyViewMode inside them still sees the
        // previous phase.
        phase = nextPhase;
    }

    /**
     * Exit returns to the Demo mini-game list. Play again nulls the demo results so that
     * getResults starts a fresh list, then reloads through InitTask.
     */
    protected void showDemoFinishedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.demo_finished)
                .setMessage(R.string.time_to_play_real);
        builder.setNegativeButton(R.string.exit_demo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.showFragment(MiniGameListFragment.newInstance(GameMode.Demo));
            }
        }).setPositiveButton(R.string.play_again, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                results = null;
                new InitTask().execute();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onTimeUp() {
        if (miniGameType == Exercise.PositionMemorizer && phase == GamePhase.PresentingGame) {
            //To next phase
            advancePhase(null);
        } else {
            userQuit = true;
            if (isAdded()) {
                chessboard.setColorUserChoseAsMiniGameResult(Side.None);
                chessboard.setInEvaluationMode(true);
                chessboard.setIgnoreTouch(true);
                chessboard.setIsUserRight(false);
            }
            finishGame(false, true);
        }
    }

    /**
     * Resets the board to a locked, non-evaluating state and loads the built position. It then
     * fixes currentIndex and the progress label before telling both listeners the board is ready.
     * Skipped entirely when the fragment is not added.
     */
    protected void setupBoard() {
        if (isAdded()) {
            chessboard.setIgnoreTouch(true);
            chessboard.setColorUserChoseAsMiniGameResult(Side.None);
            chessboard.setInEvaluationMode(false);
            // The round carries the coordinates choice.
            chessboard.setShowCoordinates(currentGame.isShowCoordinates());
            applyViewMode();
            chessboard.loadPosition(miniGameType, puzzleData);
            if (gameMode != GameMode.Demo) {
                // A finished session resets the index: to 0 for BoardMemorizer and SquareColor,
                // otherwise to the number of scored answers. For example, 3 correct and 1 wrong
                // give index 4.
                if (gameSession.isFinished()) {
                    if (miniGameType == Exercise.BoardMemorizer || miniGameType == Exercise.SquareColor) {
                        currentIndex = 0;
                    } else {

                        Point score = getScore();
                        currentIndex = score.x + score.y;
                    }
                }
                // The round's start time is taken after the position is loaded.
                startTimeMillis = System.currentTimeMillis();
            } else {
                currentIndex = 0;
                timerView.setVisibility(View.GONE);
            }
            // When gameSession is null, the catch shows the total as 1, so index 0 reads 1/1.
            try {
                progressView.setText((currentIndex + 1) + "/" + gameSession.getElementaryGames().size());
            } catch (NullPointerException e) {
                progressView.setText((currentIndex + 1) + "/" + 1);
            }
            lifecycleListener.onBoardReady();
            listener.dismissProgressDialog();
        }
    }

    protected void showWhiteBoard() {
        chessboard.setWhiteView(true);
    }

    protected void showBlackBoard() {
        chessboard.setWhiteView(false);
    }

    /**
     * Loads a round off the main thread, then sets up the board on the main thread. The progress
     * dialog shown in onPreExecute is dismissed by setupBoard.
     */
    public class InitTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            listener.showProgressDialog(getActivity().getString(R.string.init_game));
        }

        @Override
        protected Void doInBackground(Void... params) {
            return loadGameData(params);
        }

        @Override
        protected void onPostExecute(Void nothing) {
            onLoadFinished(nothing);
        }

        /**
         * Demo uses a new empty Round and keeps the current viewMode. Other modes fetch the
         * session, take the round at currentIndex and read its orientation rule. The Board is
         * built from getResults, which in Demo is the reusable results list.
         */
        protected Void loadGameData(Void... params) {
            if (gameMode == GameMode.Demo) {
                currentGame = new Round();
                lifecycleListener.onDemoStart();
            } else {
                selectGameSession();
                currentGame = getCurrentGame();
                viewMode = currentGame.getBoardType();
            }
            puzzleData = new Board().build(getActivity(), getResults());
            return null;
        }

        /**
         * PositionMemorizer starts by presenting the position and the other exercises start with
         * the user solving. resumeTimer then starts or continues the Level countdown.
         */
        protected void onLoadFinished(Void nothing) {
            if (isAdded()) {
                phase = GamePhase.UserSolvingGame;
                if (miniGameType == Exercise.PositionMemorizer) {
                    phase = GamePhase.PresentingGame;
                }

                setupBoard();
                resumeTimer();
            }
        }
    }
}
