/*
 * Launches the game activity and checks what native receives at launch, on back, and through
 * pause, stop and destroy.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class GameActivityTest extends GameHarness {
    @Test
    public void startHandsTheGameToNativeAndForwardsTheLifecycle() {
        ApplicationInfo info = activity.getApplicationInfo();
        // The init call comes first and carries the APK path and the data folder.
        assertEquals("nativeDefaultInit(" + info.sourceDir + ", " + info.dataDir + ")", launchCalls.get(0));
        // Code 2 is what other locales map to, as the French case in the GL view test shows. These
        // may arrive in any order, hence containsAll.
        List<String> started = Arrays.asList("nativeSetCountryCode(2)", "nativeSetLanguageCode(2)", "nativeDefaultFunctionInit()",
                "nativeSoundCallBack()", "nativeTextToImageCallBack()", "nativeNotificationManagerInit()", "nativeInitialize()",
                "nativePurchaseInit(2)", "nativeDefaultResume()");
        assertTrue(launchCalls.toString(), launchCalls.containsAll(started));
        assertTrue(activity.enableTouch());

        activity.onBackPressed();
        assertEquals(Arrays.asList("nativeDefaultBack()"), calls());

        controller.pause();
        assertFalse(activity.enableTouch());
        controller.stop().destroy();
        // Back is still recorded because calls were last cleared at launch.
        assertEquals(Arrays.asList("nativeDefaultBack()", "nativeDefaultPause()", "nativeDefaultDone()"), calls());
    }
}
