// Stand-in for the game's native C++ library (libgame), which can't be had here. Robolectric
// shadows of the classes that declare native methods (listed in robolectric.properties) take each
// native call, print it with its arguments and add it to one log that a run shows and a test can
// read and clear.
package com.valmenix.nativegame;

import com.valmenix.Library.DefaultFunction;
import com.valmenix.Library.GameGLSurfaceView;
import com.valmenix.Library.GameNotificationManager;
import com.valmenix.Library.GameRenderer;
import com.valmenix.Library.GcmHelper;
import com.valmenix.Library.GoogleApiHelper;
import com.valmenix.Library.InAppPurchaseManager;
import com.valmenix.Library.Sound;
import com.valmenix.Library.TextToImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.ArrayList;
import java.util.List;

public final class NativeGame {
    private static final List<String> calls = new ArrayList<>();

    /**
     * Formats a call as name(arg, arg) from each argument's string form, such as
     * nativeNotificationManagerData(id, 1.0), which the tests match exactly. The shadows below
     * only record the call; no native game code runs.
     */
    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++)
            call.append(i == 0 ? "" : ", ").append(args[i]);
        call.append(')');
        System.out.println("native: " + call);
        synchronized (calls) {
            calls.add(call.toString());
        }
    }

    /** The calls received since the last clear, oldest first. */
    public static List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }

    @Implements(GameGLSurfaceView.class)
    public static class ShadowGameGLSurfaceView extends ShadowGLSurfaceView {
        @Implementation protected void nativeDefaultInit(String apkFilePath, String dataPath) { record("nativeDefaultInit", apkFilePath, dataPath); }
        @Implementation protected void nativeDefaultAccelerometer(float ax, float ay, float az) { record("nativeDefaultAccelerometer", ax, ay, az); }
        @Implementation protected void nativeDefaultTouch(float x, float y) { record("nativeDefaultTouch", x, y); }
        @Implementation protected void nativeDefaultBack() { record("nativeDefaultBack"); }
        @Implementation protected void nativeDefaultDone() { record("nativeDefaultDone"); }
        @Implementation protected void nativeDefaultPause() { record("nativeDefaultPause"); }
        @Implementation protected void nativeDefaultResume() { record("nativeDefaultResume"); }
        @Implementation protected void nativeDefaultTouchStart(int index) { record("nativeDefaultTouchStart", index); }
        @Implementation protected void nativeDefaultTouchEnd() { record("nativeDefaultTouchEnd"); }
        @Implementation protected void nativeSetCountryCode(int code) { record("nativeSetCountryCode", code); }
        @Implementation protected void nativeSetLanguageCode(int code) { record("nativeSetLanguageCode", code); }
    }

    @Implements(GameRenderer.class)
    public static class ShadowGameRenderer {
        @Implementation protected void nativeDefaultResize(int width, int height) { record("nativeDefaultResize", width, height); }
        @Implementation protected void nativeDefaultRender() { record("nativeDefaultRender"); }
    }

    @Implements(DefaultFunction.class)
    public static class ShadowDefaultFunction {
        @Implementation protected void nativeDefaultFunctionInit() { record("nativeDefaultFunctionInit"); }
        @Implementation protected void nativeDeviceInfoInit() { record("nativeDeviceInfoInit"); }
        @Implementation protected void nativeDefaultAdComplete(boolean isComplete) { record("nativeDefaultAdComplete", isComplete); }
    }

    @Implements(Sound.class)
    public static class ShadowSound {
        @Implementation protected void nativeSoundCallBack() { record("nativeSoundCallBack"); }
        @Implementation protected void nativeSoundMusicEndCallBack() { record("nativeSoundMusicEndCallBack"); }
    }

    @Implements(TextToImage.class)
    public static class ShadowTextToImage {
        @Implementation protected void nativeTextToImageCallBack() { record("nativeTextToImageCallBack"); }
    }

    @Implements(GameNotificationManager.class)
    public static class ShadowGameNotificationManager {
        @Implementation protected void nativeNotificationManagerInit() { record("nativeNotificationManagerInit"); }
        @Implementation protected void nativeNotificationManagerData(String regId, String version) { record("nativeNotificationManagerData", regId, version); }
    }

    @Implements(GcmHelper.class)
    public static class ShadowGcmHelper {
        @Implementation protected void nativeSetPushToken(String token) { record("nativeSetPushToken", token); }
    }

    @Implements(GoogleApiHelper.class)
    public static class ShadowGoogleApiHelper {
        @Implementation protected void nativeInitialize() { record("nativeInitialize"); }
        @Implementation protected void nativeSignInCancelCallback() { record("nativeSignInCancelCallback"); }
        @Implementation protected void nativeSignInSuccessCallback() { record("nativeSignInSuccessCallback"); }
        @Implementation protected void nativeSignInErrorCallback(int errorCode) { record("nativeSignInErrorCallback", errorCode); }
        @Implementation protected void nativeIncreaseAchievementCallback() { record("nativeIncreaseAchievementCallback"); }
        @Implementation protected void nativeSubmitScoreCallback() { record("nativeSubmitScoreCallback"); }
        @Implementation protected void nativeBestScoreCallback(int score, int rank) { record("nativeBestScoreCallback", score, rank); }
    }

    @Implements(InAppPurchaseManager.class)
    public static class ShadowInAppPurchaseManager {
        @Implementation protected void nativePurchaseInit(int storeType) { record("nativePurchaseInit", storeType); }
        @Implementation protected void nativePurchaseCallbackSuccess(String orderID, String productID, String originData, String encryData, String time) {
            record("nativePurchaseCallbackSuccess", orderID, productID, originData, encryData, time);
        }
        @Implementation protected void nativePurchaseCallbackRestore() { record("nativePurchaseCallbackRestore"); }
        @Implementation protected void nativePurchaseCallbackFailure() { record("nativePurchaseCallbackFailure"); }
        @Implementation protected void nativePurchaseCallbackComplete(String itemType, String orderId) { record("nativePurchaseCallbackComplete", itemType, orderId); }
    }
}
