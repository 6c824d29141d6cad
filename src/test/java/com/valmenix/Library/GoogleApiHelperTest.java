/*
 * Checks GoogleApiHelper against PlayAccount. It covers sign-in through the result screen with
 * success, cancel and overlapping attempts, and sign-out. It also covers achievement unlock and
 * step rules, best-score reporting, and the request codes of the show screens.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.android.gms.common.api.PlayAccount;
import com.valmenix.nativegame.NativeGame;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

public class GoogleApiHelperTest extends GameHarness {
    private GoogleApiHelper helper() {
        return activity._googleApiHelper;
    }

    /** Login through the sign-in screen, answered with the given result as the host would. */
    private void login(int result) {
        // The result goes through the activity, which hands request code 0 to the helper because
        // the purchase manager does not claim it.
        helper().googleApiLogin();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, result, null);
        idle();
    }

    @Test
    public void signInLoadsProfileAndAchievements() {
        // Launch leaves a connection result without connecting, so login has to go through the
        // sign-in screen.
        assertNotNull(helper()._connectionResult);
        assertFalse(helper().googleApiConnected());
        login(Activity.RESULT_OK);
        assertEquals(Arrays.asList("nativeSignInSuccessCallback()"), calls());
        assertTrue(helper().googleApiConnected());
        // The user id comes from the signed-in PlayAccount.
        assertEquals(PlayAccount.of(activity).id, helper().getUserID());
    }

    @Test
    public void cancelledOrConcurrentSignInIsReported() {
        login(Activity.RESULT_CANCELED);
        assertEquals(Arrays.asList("nativeSignInCancelCallback()"), calls());
        assertFalse(helper().googleApiConnected());

        NativeGame.clear();
        helper().onStart();
        // A login right after onStart, before the looper runs, reports error 0 instead of starting
        // another sign-in.
        helper().googleApiLogin();
        assertEquals(Arrays.asList("nativeSignInErrorCallback(0)"), calls());
    }

    @Test
    public void signOutForgetsTheUser() {
        login(Activity.RESULT_OK);
        helper().googleApiLogout();
        assertFalse(helper().googleApiConnected());
        assertEquals("", helper().getUserID());

        // The next login connects afresh and, signed out, keeps the failure for the one after.
        helper().googleApiLogin();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle();
        assertNotNull(helper()._connectionResult);
        assertFalse(helper().googleApiConnected());
    }

    @Test
    public void achievementsUnlockAndIncrementFromLoadedSteps() {
        PlayAccount account = PlayAccount.of(activity);
        account.achievementSteps.put("stored", 3);
        login(Activity.RESULT_OK);
        NativeGame.clear();

        // An empty id is ignored, so only first is unlocked.
        helper().UnlockAchievements("");
        helper().UnlockAchievements("first");
        assertEquals(Collections.singleton("first"), account.unlockedAchievements);

        // Without the increment flag, the count is set to the given steps but never lowered. 3
        // becomes 5, and then 2 leaves it at 5.
        helper().IncrementAchievements("stored", 5, false);
        assertEquals(5, (int) account.achievementSteps.get("stored"));
        helper().IncrementAchievements("stored", 2, false);
        assertEquals(5, (int) account.achievementSteps.get("stored"));
        // With the flag, the steps add up, so 4 plus 4 gives 8. Neither path unlocks anything, and
        // each of the four calls reports back.
        helper().IncrementAchievements("count", 4, true);
        helper().IncrementAchievements("count", 4, true);
        assertEquals(8, (int) account.achievementSteps.get("count"));
        assertEquals(Collections.singleton("first"), account.unlockedAchievements);
        assertEquals(Collections.nCopies(4, "nativeIncreaseAchievementCallback()"), calls());
    }

    @Test
    public void submittedScoresGiveTheBest() {
        login(Activity.RESULT_OK);
        NativeGame.clear();
        helper().GetBestLeaderboard("board");
        // No score has been submitted yet, so nothing is reported.
        assertEquals(0, calls().size());
        helper().SubmitScore("board", 500, true);
        helper().SubmitScore("board", 300, true);
        // Both submissions report 500, so the lower 300 does not replace the best.
        assertEquals(Collections.nCopies(2, "nativeBestScoreCallback(500, 1)"), calls());
    }

    @Test
    public void screensStartForResult() {
        ShadowActivity shadow = shadowOf(activity);
        helper().ShowAllAchievements();
        // Achievements use request code 1. Both leaderboard screens use 2, and a single board
        // carries its id as an extra.
        assertEquals(1, shadow.getNextStartedActivityForResult().requestCode);
        helper().ShowAllLeaderboards();
        assertEquals(2, shadow.getNextStartedActivityForResult().requestCode);
        helper().ShowLeaderboard("board");
        ShadowActivity.IntentForResult board = shadow.getNextStartedActivityForResult();
        assertEquals(2, board.requestCode);
        assertEquals("board", board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }
}
