// Stand-in for a Google Play Games leaderboard score with its rank.
package com.google.android.gms.games.leaderboard;

public class LeaderboardScore {
    private final long rawScore;
    private final long rank;

    LeaderboardScore(long rawScore, long rank) {
        this.rawScore = rawScore;
        this.rank = rank;
    }

    public long getRawScore() {
        return rawScore;
    }

    public long getRank() {
        return rank;
    }
}
