// Stand-in for the Unity Ads SDK: no ad shows here, so the activity to show ads over is not needed.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {
    public static void changeActivity(Activity activity) {
    }
}
