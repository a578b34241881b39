// Stand-in for Play Games services' LeaderboardScore.
package com.google.android.gms.games.leaderboard;

/**
 * A plain class here, while the library declares LeaderboardScore as an interface.
 */
public class LeaderboardScore {

    private final long rawScore;
    private final String scoreHolderDisplayName;

    LeaderboardScore(long rawScore, String scoreHolderDisplayName) {
        this.rawScore = rawScore;
        this.scoreHolderDisplayName = scoreHolderDisplayName;
    }

    public long getRawScore() {
        return rawScore;
    }

    public String getScoreHolderDisplayName() {
        return scoreHolderDisplayName;
    }
}
