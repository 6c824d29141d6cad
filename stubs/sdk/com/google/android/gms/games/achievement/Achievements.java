// Stand-in for Google Play Games' achievements service: each id's steps and unlocked state are
// kept in the app's account (PlayAccount).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PlayAccount;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.StatusResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Achievements {
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        List<Achievement> loaded = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : client.account().achievementSteps.entrySet())
            loaded.add(new Achievement(entry.getKey(), entry.getValue()));
        return new PendingResult<>(new LoadAchievementsResult(client.status(), new AchievementBuffer(loaded)));
    }

    public void unlock(GoogleApiClient client, String id) {
        PlayAccount account = client.account();
        account.unlockedAchievements.add(id);
        account.achievementSteps.putIfAbsent(id, 0);
        System.out.println("games: achievement " + id + " unlocked");
    }

    public void incrementImmediate(GoogleApiClient client, String id, int numSteps) {
        // Steps here grow without limit, never unlock the achievement, and return nothing. The
        // real incrementImmediate stops at the achievement's total steps, unlocks it there, and
        // returns a pending result.
        int steps = client.account().achievementSteps.merge(id, numSteps, Integer::sum);
        System.out.println("games: achievement " + id + " at " + steps + " steps");
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }

    public static class LoadAchievementsResult extends StatusResult {
        private final AchievementBuffer achievements;

        LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            super(status);
            this.achievements = achievements;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }
}
