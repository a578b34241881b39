/*
 * Base fragment for timed mini-games. It reads the game mode and exercise type from its arguments,
 * fetches the matching session from the host through MiniGameListener, and tracks the current
 * round through currentIndex. In Level mode a CountDownTimer updates the timer text and calls
 * onTimeUp when it ends; pauseTimer, resumeTimer and remainingTime let the countdown stop and
 * continue across phases and across onPause and onResume. saveResult accumulates TimeStats per
 * round, getScore sums them, and recordResults tops them up before finishGame hands the session to
 * the listener. listener is set in onAttach and cleared in onDetach, so later callbacks fetch it
 * again from the activity.
 */
package com.obralia.chessmemorizer.fragments;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.obralia.chessmemorizer.game.MiniGame;
import com.obralia.chessmemorizer.game.Round;
import com.obralia.chessmemorizer.game.SquareAttempt;
import com.obralia.chessmemorizer.game.TimeStats;
import com.obralia.chessmemorizer.g.modes.BoardMemorizerGame;
import com.obralia.chessmemorizer.g.modes.CompareMaterialGame;
import com.obralia.chessmemorizer.g.modes.PieceLegalMovesGame;
import com.obralia.chessmemorizer.g.modes.PiecesAttackedGame;
import com.obralia.chessmemorizer.g.modes.PositionMemorizerGame;
import com.obralia.chessmemorizer.g.modes.SquareColorGame;
import com.obralia.chessmemorizer.helper.DebugLog;
import com.obralia.chessmemorizer.helper.GameUtils;
import com.obralia.chessmemorizer.light.R;
import com.obralia.chessmemorizer.model.Exercise;
import com.obralia.chessmemorizer.model.GameMode;
import com.obralia.chessmemorizer.model.Side;
import com.obralia.chessmemorizer.interfaces.LifecycleListener;

import java.util.LinkedList;

public class MiniGameFragment extends BaseFragment {
    protected static String logTag;

    protected ImageButton actionButton;
    protected TextView messageView;
    protected TextView timerView;
    protected RelativeLayout containerLayout;
    protected RelativeLayout overlayLayout;
    /**
     * Created only in Level mode and null otherwise, which is why every timer call checks it.
     */
    public CountDownTimer countDownTimer;
    /**
     * Answers collected in Demo mode, where there is no session round; getResults creates it on
     * first use.
     */
    protected LinkedList<SquareAttempt> results;
    protected GameMode gameMode;
    protected MiniGame gameSession;
    /**
     * Index into gameSession's rounds used by getCurrentGame; any index outside the list makes
     * getCurrentGame return null.
     */
    protected int currentIndex;
    protected MiniGameListener listener;
    protected LifecycleListener lifecycleListener;
    protected long startTimeMillis;
    protected Exercise miniGameType;
    protected int savedTextColor;
    protected boolean userQuit = false;
    /**
     * Milliseconds left, updated on each tick. It stays 0 until the first tick, and resumeTimer
     * treats 0 as a fresh Level start.
     */
    long remainingTime;
    /**
     * True from pauseTimer until resumeTimer runs, so that resumeTimer continues from
     * remainingTime instead of starting over.
     */
    boolean timerPaused = false;
    /**
     * Set in onPause when a running countdown was stopped, and used up once in onResume.
     */
    boolean resumeOnReturn = false;
    private long levelSeconds;
    /**
     * Set once finishGame runs. After that, onPause() no longer pauses the timer or hands the remaining
     * time to the listener.
     */
    boolean finished = false;

    /**
     * Reads the ARG_GAME_TYPE and MINIGAME_TYPE arguments and logs a start event, adding
     * attributes only when both are present. listener is usable here because onAttach runs before
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            gameMode = (GameMode) getArguments().getSerializable("ARG_GAME_TYPE");
            miniGameType = (Exercise) getArguments().getSerializable("MINIGAME_TYPE");
        }
        if (gameMode != null && miniGameType != null) {
            Answers.getInstance().logCustom(new CustomEvent("User starts MiniGame")
                    .putCustomAttribute("MiniGame", miniGameType.getKey())
                    .putCustomAttribute("GameType", gameMode.toString()));
        } else {
            Answers.getInstance().logCustom(new CustomEvent("User starts MiniGame"));
        }
        listener.onMiniGameStarted();
    }

    @Override
    public void onPause() {
        // An unfinished Level game stops its countdown, which onResume goes on with, and passes the
        // session and the milliseconds left to startLevel.
        if (!finished) {
            if (gameMode == GameMode.Level) {
                // Only a running countdown goes on in onResume; one the game stopped stays stopped.
                resumeOnReturn = countDownTimer != null && !timerPaused;
                pauseTimer();
                if (listener == null) {
                    // listener is cleared in onDetach(), so it is fetched again from getActivity() before use here.
                    listener = (MiniGameListener) getActivity();
                }
                if (listener != null) {
                    listener.startLevel(gameSession, remainingTime);
                }
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The countdown restarts only if onPause stopped a running one.
        if (resumeOnReturn) {
            resumeOnReturn = false;
            resumeTimer();
        }
    }

    /**
     * The time limit cut to whole seconds, minus the time recorded in rounds and the time still
     * left. For example, a 60000 ms limit with 20000 ms recorded and 15000 ms left gives 25000 ms.
     */
    public long getElapsedTime() {
        return GameUtils.getTimeLimit(miniGameType) / 1000L * 1000L - (getTotalResultTime() + remainingTime);
    }

    /**
     * A round without stats throws NullPointerException, which is caught so that the round adds
     * nothing.
     */
    long getTotalResultTime() {
        long result = 0;
        for (Round round : gameSession.getElementaryGames()) {
            try {
                result = round.getStats().getTime() + result;
            } catch (NullPointerException ignored) {

            }
        }
        return result;
    }

    /**
     * Cancelling keeps remainingTime from the last tick, so resumeTimer can build a new timer from
     * there. The paused flag is set even when no timer exists.
     */
    public void pauseTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        timerPaused = true;
    }

    /**
     * A paused timer restarts from remainingTime. An unpaused Level game with no time left yet, as
     * on first load, starts the full limit in whole seconds, e.g. 60000 ms becomes 60 seconds and
     * a 60000 ms timer. Otherwise nothing starts.
     */
    public void resumeTimer() {
        if (timerPaused) {
            startTimer(remainingTime);
        } else if (remainingTime == 0 && gameMode == GameMode.Level) {
            levelSeconds = GameUtils.getTimeLimit(miniGameType) / 1000L;
            startTimer(levelSeconds * 1000);
        }
        timerPaused = false;
    }

    /**
     * No timer is made outside Level mode. The timer ticks every 100 ms.
     */
    void startTimer(long timeMillis) {
        if (gameMode == GameMode.Level) {
            countDownTimer = new CountDownTimer(timeMillis, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isAdded()) {
                        remainingTime = millisUntilFinished;
                        // Rounded up to whole seconds: 2500 ms left reads 00:03, 60000 ms 01:00.
                        // Any minus sign is stripped from the text.
                        long seconds = (remainingTime + 999) / 1000;
                        timerView.setText(String.format("%02d:%02d", seconds / 60, seconds % 60).replace("-", ""));
                        // In the last three seconds the colour before the first red tick is
                        // stored in savedTextColor, which onFinish reapplies, and the text turns
                        // red and bold.
                        if (remainingTime <= 3000) {
                            if (timerView.getCurrentTextColor() != getResources().getColor(R.color.red_signal)) {
                                savedTextColor = timerView.getCurrentTextColor();
                            }
                            timerView.setTextColor(getResources().getColor(R.color.red_signal));
                            timerView.setTypeface(Typeface.DEFAULT_BOLD);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // View updates depend on isAdded(), but onTimeUp runs either way.
                    if (isAdded()) {
                        timerView.setText("00:00");
                        timerView.setTextColor(savedTextColor);
                        timerView.setTypeface(Typeface.DEFAULT);
                    }
                    onTimeUp();
                }
            };
            countDownTimer.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host activity must implement MiniGameListener, otherwise attaching fails with a
        // RuntimeException.
        super.onAttach(context);
        if (context instanceof MiniGameListener) {
            listener = (MiniGameListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Default time-up ends the game and records results; BoardMiniGameFragment overrides it.
     */
    public void onTimeUp() {
        finishGame(false, true);
    }

    /**
     * The first stats for the current round are stored as given; later ones are merged into them
     * with add.
     */
    public void saveCurrentResult(TimeStats stats) {
        if (getCurrentGame().getStats() == null) {
            getCurrentGame().setStats(stats);
        } else {
            getCurrentGame().getStats().add(stats);
        }
    }

    /**
     * Demo results are never stored. A missing current round, such as one with currentIndex out of
     * range, is skipped.
     */
    public void saveResult(TimeStats stats) {
        if (gameMode == GameMode.Demo) {
            return;
        }
        DebugLog.logError("time", "Saving result - time: " + stats.getTime() + "ms");
        Round result = getCurrentGame();
        if (result != null) {
            if (result.getStats() == null) {
                result.setStats(stats);
            } else {
                result.getStats().add(stats);
            }
        }
    }

    /**
     * Sums the correct answers of all rounds as x and the wrong ones as y.
     */
    public Point getScore() {
        int correct = 0;
        int wrong = 0;

        // A round without stats throws, which ends the loop and returns the totals so far. For
        // example, rounds scoring 2 correct and 1 wrong, then 1 and 0, then one without stats give
        // Point(3, 1). A null session gives Point(0, 0).
        try {
            for (Round round : gameSession.getElementaryGames()) {
                wrong = wrong + round.getStats().getWrong();
                correct = correct + round.getStats().getCorrect();
            }
        } catch (NullPointerException ignored) {
        }
        return new Point(correct, wrong);
    }

    /**
     * Fills in the stats of every round: items the user did not answer count as wrong,
     * and the time is set to the full limit.
     */
    public void recordResults() {
        // Uses this class's getTimeLimit, which gives 60000 ms for each listed exercise.
        long timeLimit = getTimeLimit(miniGameType);

        int expected = 0;
        TimeStats resultStats;
        for (Round round : gameSession.getElementaryGames()) {
            resultStats = round.getStats();
            // Expected answers per round are the round's own squares for BoardMemorizer and
            // SquareColor and 4 for PositionMemorizer. PiecesAttacked expects one per target, and
            // the single-answer games expect 1. Any other type keeps the previous value, which
            // starts at 0.
            if (miniGameType == Exercise.BoardMemorizer || miniGameType == Exercise.SquareColor) {
                expected = round.getElementaryPieces().size();
            } else if (miniGameType == Exercise.PositionMemorizer) {
                expected = 4;
            } else if (miniGameType == Exercise.PiecesAttacked) {
                expected = round.getTargets().size();
            } else if (miniGameType == Exercise.CompareMaterial || miniGameType == Exercise.PieceLegalMoves) {
                expected = 1;
            }

            // A round with no stats gets new TimeStats built from the full limit, 0 and the
            // expected count.
            if (resultStats == null) {
                resultStats = new TimeStats(timeLimit, 0, expected);
            } else {
                // Unanswered items are the expected count minus the answers already given. For
                // example, 4 expected and 3 given add 1 wrong; more answers than expected add
                // nothing.
                int wrong = expected - resultStats.getTotal();
                if (wrong > 0) {
                    resultStats.setWrong(resultStats.getWrong() + wrong);
                }
                resultStats.setTime(timeLimit);
            }
            round.setStats(resultStats);
        }

    }

    /**
     * 60000 ms for the six listed exercises and -1 for any other value, null included.
     */
    public long getTimeLimit(Exercise exercise) {
        if (exercise == Exercise.CompareMaterial || exercise == Exercise.PiecesAttacked ||
                exercise == Exercise.PieceLegalMoves || exercise == Exercise.BoardMemorizer ||
                exercise == Exercise.SquareColor || exercise == Exercise.PositionMemorizer) {
            return 60000L;
        }
        return -1;
    }

    /**
     * Handle finishing the game.
     * Records the user results if asked and shows them.
     */
    public void finishGame(boolean abandon, boolean saveResults) {
        // Set first, so a later onPause() does not hand a finished game to startLevel. The timer is
        // cancelled so onTimeUp cannot fire again.
        finished = true;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Demo games end without showing results. listener is fetched again because onDetach may
        // have cleared it; with no activity, nothing is recorded or shown.
        if (gameMode != GameMode.Demo) {
            if (listener == null) {
                listener = (MiniGameListener) getActivity();
            }
            if (listener != null) {
                if (saveResults) {
                    recordResults();
                }
                DebugLog.logError("Game", gameSession.describe());
                listener.showResults(gameSession, gameMode, abandon);
            }
        }
    }

    /**
     * Asks the host for the session that matches the exercise type; for an unmatched type,
     * gameSession keeps its previous value.
     */
    public void selectGameSession() {
        if (miniGameType == Exercise.PieceLegalMoves) {
            gameSession = listener.getPieceLegalMovesGame();
        } else if (miniGameType == Exercise.CompareMaterial) {
            gameSession = listener.getCompareMaterialGame();
        } else if (miniGameType == Exercise.BoardMemorizer) {
            gameSession = listener.getBoardMemorizerGame();
        } else if (miniGameType == Exercise.PositionMemorizer) {
            gameSession = listener.getPositionMemorizerGame();
        } else if (miniGameType == Exercise.SquareColor) {
            gameSession = listener.getSquareColorGame();
        } else if (miniGameType == Exercise.PiecesAttacked) {
            gameSession = listener.getPiecesAttackedGame();
        }
    }

    /**
     * Any failure, such as a null session or an index outside the round list, returns null.
     */
    public Round getCurrentGame() {
        Round result=null;
        try {
            result = gameSession.getElementaryGames().get(currentIndex);
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Demo mode reuses one list created on first use, which showDemoFinishedDialog resets by
     * nulling it. Other modes return the current round's pieces.
     */
    public LinkedList<SquareAttempt> getResults() {
        if (gameMode == GameMode.Demo) {
            if (results == null) {
                results = new LinkedList<>();
            }
            return results;
        } else {
            return getCurrentGame().getElementaryPieces();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here; onPause() and finishGame fetch it again from getActivity().
        listener = null;

    }

    public GameMode getGameMode() {
        return gameMode;
    }



    /**
     * Implemented by the hosting activity. It supplies the session for each exercise, shows
     * dialogs, fragments and results, and receives the session and remaining time when a Level
     * game pauses.
     */
    public interface MiniGameListener {
        void showProgressDialog(String message);

        void dismissProgressDialog();

        void showFragment(Fragment fragment);

        void showResults(MiniGame game, GameMode gameMode, boolean abandon);

        void onMiniGameStarted();

        void onUserColorChosen(Side side);

        void onBackPressed();

        SquareColorGame getSquareColorGame();

        BoardMemorizerGame getBoardMemorizerGame();

        PositionMemorizerGame getPositionMemorizerGame();

        CompareMaterialGame getCompareMaterialGame();

        PieceLegalMovesGame getPieceLegalMovesGame();

        PiecesAttackedGame getPiecesAttackedGame();



        void startLevel(MiniGame gameSession, long timeMillis);

    }
}
