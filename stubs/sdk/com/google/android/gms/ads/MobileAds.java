// Stand-in for the Google Mobile Ads SDK entry point: no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {
    private static RewardedVideoAd rewardedVideoAd;

    public static void initialize(Context context, String applicationId) {
        System.out.println("ads: initialized for " + applicationId);
    }

    /** One rewarded video object for the app, as the SDK keeps it. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null)
            rewardedVideoAd = new RewardedVideoAd();
        return rewardedVideoAd;
    }
}
