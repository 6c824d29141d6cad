// Stand-in for a Google Play Games achievement as loaded: its id and current steps.
package com.google.android.gms.games.achievement;

public class Achievement {
    private final String id;
    private final int currentSteps;

    Achievement(String id, int currentSteps) {
        this.id = id;
        this.currentSteps = currentSteps;
    }

    public String getAchievementId() {
        return id;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }
}
