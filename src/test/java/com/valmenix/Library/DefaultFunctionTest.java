/*
 * Checks DefaultFunction through the launched activity. It covers rewarded video reporting whether
 * it was watched, the interstitial showing only when loaded, and banner visibility. It also covers
 * the exit dialog, leaving for the web or exiting, the country code fallback with dp conversion,
 * and analytics output. UI work is posted to the main looper, so most steps idle before asserting.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.valmenix.nativegame.NativeGame;
import com.valmenix.rainyday3.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Locale;

public class DefaultFunctionTest extends GameHarness {
    @Test
    public void rewardedVideoReportsWhetherItWasWatched() {
        DefaultFunction df = activity._defaultFunction;
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        // With a rewarded ad loaded, viewing it reports true to native once the posted work runs.
        // Another ad is loaded afterwards.
        df.ViewVideoAd();
        idle();
        assertEquals(Arrays.asList("nativeDefaultAdComplete(true)"), calls());
        assertTrue(ad.isLoaded());

        // Use the ready ad up elsewhere, so that none is ready when the game asks.
        ad.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardedVideoAdListener.class}, (proxy, method, args) -> null));
        // The no-op listener answers this show, so native hears nothing from it.
        ad.show();
        NativeGame.clear();
        // No ad is ready now, so the game is told false. The idle lets a new ad load, as the next
        // assert shows.
        df.ViewVideoAd();
        idle();
        assertEquals(Arrays.asList("nativeDefaultAdComplete(false)"), calls());
        assertTrue(ad.isLoaded());

        NativeGame.clear();
        // A load failure reports false straight away, without idle.
        df.onRewardedVideoAdFailedToLoad(3);
        assertEquals(Arrays.asList("nativeDefaultAdComplete(false)"), calls());
    }

    @Test
    public void interstitialShowsOnlyWhenLoaded() {
        // The first call finds a loaded interstitial and prints its unit id as shown. The second,
        // made before another one loads, prints nothing.
        assertTrue(printed(() -> {
            activity._defaultFunction.ViewFullAd();
            idle();
        }).contains("interstitial YOUR_INTERSTITIAL_AD_UNIT_ID shown"));
        assertEquals("", printed(() -> {
            activity._defaultFunction.ViewFullAd();
            idle();
        }));
    }

    @Test
    public void bannerIsHiddenUntilShown() {
        View banner = activity.findViewById(R.id.ad_view);
        // The banner starts GONE. Show and Hide change it only once the looper runs.
        assertEquals(View.GONE, banner.getVisibility());
        activity._defaultFunction.ViewBannerAd();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());
        activity._defaultFunction.HideBannerAd();
        idle();
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void exitDialogAsksBeforeLeaving() {
        // Empty texts fall back to Exit, Yes and No.
        activity._defaultFunction.FinishBack("", "", "");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // No closes the dialog and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity._defaultFunction.FinishBack("Quit?", "Sure", "Stay");
        idle();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("Sure", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Yes both moves the task to the back and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitGameAndOpenWebLeaveTheGame() {
        // OpenWeb starts an ACTION_VIEW for the given address at once, with no idle needed.
        activity._defaultFunction.OpenWeb("https://example.com/news");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.com/news", opened.getDataString());

        // Here ShowCrossAd is only checked for keeping its two arguments in fields.
        activity._defaultFunction.ShowCrossAd("cross", "user1");
        assertEquals("cross", activity._defaultFunction._adName);
        assertEquals("user1", activity._defaultFunction._userID);

        activity._defaultFunction.ExitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void countryCodeFallsBackFromNetworkToLocaleToZZ() {
        DefaultFunction df = activity._defaultFunction;
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // A present network country is used, upper-cased.
        shadowOf(tm).setNetworkCountryIso("kr");
        assertEquals("KR", df.GetCountryCode());
        shadowOf(tm).setNetworkCountryIso("");
        // With an empty network country, the locale's country is used, upper-cased.
        activity.getResources().getConfiguration().locale = new Locale("ja", "jp");
        assertEquals("JP", df.GetCountryCode());
        activity.getResources().getConfiguration().locale = new Locale("ja");
        // A locale with no country gives ZZ.
        assertEquals("ZZ", df.GetCountryCode());

        activity.getResources().getDisplayMetrics().density = 1.5f;
        // At density 1.5, 3 dp is 4.5 and comes out as 5, so the half is rounded up rather than
        // cut off. 10 dp is exactly 15.
        assertEquals(5, df.dpToPx(3));
        assertEquals(15, df.dpToPx(10));
    }

    @Test
    public void analyticsRecordSessionsAndEvents() {
        DefaultFunction df = activity._defaultFunction;
        // Resume and Pause each print one line at once.
        assertEquals("analytics: session start", printed(df::Resume).trim());
        assertEquals("analytics: session end", printed(df::Pause).trim());
        // After idle, the events print in call order. EventStart and EventExit print the same
        // session lines as Resume and Pause.
        String events = printed(() -> {
            df.EventStart();
            df.EventExit();
            df.EventFirst("tutorial");
            df.EventActivity("day2");
            df.EventBuy("gems");
            idle();
        });
        // \R splits on any kind of line break, so the check holds whatever separator the platform
        // prints.
        assertEquals(Arrays.asList("analytics: session start", "analytics: session end", "analytics: first time experience tutorial",
                "analytics: retention day2", "analytics: buy gems"), Arrays.asList(events.trim().split("\\R")));
    }
}
