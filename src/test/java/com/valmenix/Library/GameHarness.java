/*
 * Each test gets a freshly launched GameActivity, with native calls recorded by NativeGame.
 * Subclasses prepare through beforeLaunch and read launch traffic from launchCalls. Later traffic
 * comes from calls, and printed captures console output.
 */
package com.valmenix.Library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmenix.nativegame.NativeGame;
import com.valmenix.rainyday3.GameActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

/** Launches GameActivity as its host does; background tasks run at once, so each run is the same. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
    protected ActivityController<GameActivity> controller;
    protected GameActivity activity;
    /** What native received while the activity was created, started and resumed. */
    protected List<String> launchCalls;

    @Before
    public void launch() {
        // AsyncTask work runs inline on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        beforeLaunch();
        NativeGame.clear();
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        idle();
        launchCalls = NativeGame.calls();
        // Cleared so that calls() in a test starts empty.
        NativeGame.clear();
    }

    protected void beforeLaunch() {
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static List<String> calls() {
        return NativeGame.calls();
    }

    protected static String printed(Runnable run) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer at once. The old stream comes back even if
        // run throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            run.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }
}
