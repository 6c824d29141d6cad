// Stand-in for the Android host that launches the game: it runs GameActivity under Robolectric
// through create, start, resume, pause, stop and destroy, while NativeGame prints each call that
// reaches the native game. Started by the README's run command, not by the test suite.
package com.valmenix.nativegame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valmenix.rainyday3.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void run() {
        ActivityController<GameActivity> host = Robolectric.buildActivity(GameActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        host.pause().stop().destroy();
        System.out.println("host: " + NativeGame.calls().size() + " native calls");
    }
}
