// Stand-in for Play Games services' ScoreSubmissionData.
package com.google.android.gms.games.leaderboard;

/**
 * Holds only the two ids, while the library's class also carries results per time span.
 */
public class ScoreSubmissionData {

    private final String leaderboardId;
    private final String playerId;

    ScoreSubmissionData(String leaderboardId, String playerId) {
        this.leaderboardId = leaderboardId;
        this.playerId = playerId;
    }

    public String getLeaderboardId() {
        return leaderboardId;
    }

    public String getPlayerId() {
        return playerId;
    }
}
