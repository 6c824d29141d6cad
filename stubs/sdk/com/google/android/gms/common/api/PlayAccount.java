// Part of the Google Play services stand-in: the one account of the app, kept in memory. It holds
// whether it is signed in, its person, and the games service's achievements and best scores.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class PlayAccount {
    private static final WeakHashMap<Context, PlayAccount> accounts = new WeakHashMap<>();

    public boolean signedIn;
    public String id;
    public final String displayName = "Player";
    public final Map<String, Integer> achievementSteps = new HashMap<>();
    public final Set<String> unlockedAchievements = new HashSet<>();
    public final Map<String, Long> bestScores = new HashMap<>();

    public static synchronized PlayAccount of(Context context) {
        return accounts.computeIfAbsent(context.getApplicationContext(), c -> new PlayAccount());
    }

    public void signIn() {
        signedIn = true;
        if (id == null)
            id = UUID.randomUUID().toString();
    }

    public void signOut() {
        signedIn = false;
    }
}
