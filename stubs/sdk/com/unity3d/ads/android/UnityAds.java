// Stand-in for the Unity Ads SDK: it only keeps the activity that ads would show over.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
    private static Activity currentActivity;

    public static void changeActivity(Activity activity) {
        currentActivity = activity;
    }
}
