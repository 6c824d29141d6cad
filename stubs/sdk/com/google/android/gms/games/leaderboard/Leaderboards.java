// Stand-in for Google Play Games' leaderboards service: the best score of each leaderboard is
// kept in the app's account (PlayAccount). With one account, that score ranks first.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.StatusResult;

public class Leaderboards {
    public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int leaderboardCollection) {
        Long best = client.account().bestScores.get(leaderboardId);
        // The span and collection arguments are ignored here, and the rank is always 1. The real
        // service gives the score and rank for the time span and collection asked for.
        return new PendingResult<>(new LoadPlayerScoreResult(client.status(), best == null ? null : new LeaderboardScore(best, 1)));
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        long best = client.account().bestScores.merge(leaderboardId, score, Math::max);
        System.out.println("games: leaderboard " + leaderboardId + " best " + best);
        return new PendingResult<>(new SubmitScoreResult(client.status()));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return getAllLeaderboardsIntent(client).putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }

    public static class LoadPlayerScoreResult extends StatusResult {
        private final LeaderboardScore score;

        LoadPlayerScoreResult(Status status, LeaderboardScore score) {
            super(status);
            this.score = score;
        }

        public LeaderboardScore getScore() {
            return score;
        }
    }

    public static class SubmitScoreResult extends StatusResult {
        SubmitScoreResult(Status status) {
            super(status);
        }
    }
}
