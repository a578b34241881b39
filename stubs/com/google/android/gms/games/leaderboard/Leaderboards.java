// Stand-in for Play Games services' Leaderboards: the local player's best score per leaderboard is
// kept in memory for the process; the leaderboard screen is an intent the host shows.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {

    private static final Map<String, Long> SCORES = new HashMap<>();

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        checkConnected(client);
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    /** The score is null when the player has submitted none or nobody is signed in. */
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
            String leaderboardId, int span, int leaderboardCollection) {
        LeaderboardScore score = null;
        synchronized (SCORES) {
            Long raw = SCORES.get(leaderboardId);
            if (raw != null && client.isConnected())
                score = new LeaderboardScore(raw, Games.Players.getCurrentPlayer(client).getDisplayName());
        }
        return new PendingResult<>(new LoadPlayerScoreResult(score));
    }

    /** Keeps score when it beats the player's best on that leaderboard. */
    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId,
            long score) {
        Player player = Games.Players.getCurrentPlayer(client);
        synchronized (SCORES) {
            Long best = SCORES.get(leaderboardId);
            if (best == null || score > best)
                SCORES.put(leaderboardId, score);
        }
        return new PendingResult<>(new SubmitScoreResult(new ScoreSubmissionData(leaderboardId, player.getPlayerId())));
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected())
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    public static class LoadPlayerScoreResult {

        private final LeaderboardScore score;

        LoadPlayerScoreResult(LeaderboardScore score) {
            this.score = score;
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }

    public static class SubmitScoreResult {

        private final ScoreSubmissionData scoreData;

        SubmitScoreResult(ScoreSubmissionData scoreData) {
            this.scoreData = scoreData;
        }

        public ScoreSubmissionData getScoreData() {
            return scoreData;
        }
    }
}
