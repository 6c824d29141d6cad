/*
 * Checks GameGLSurfaceView's bridge to native. It covers the locale-to-code mapping at
 * construction and how touch actions become a phase code plus coordinates. It also checks that
 * touches are dropped while paused and that pause and resume gate rendering.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.valmenix.nativegame.NativeGame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GameGLSurfaceViewTest extends GameHarness {
    @Test
    public void localeGivesCountryAndLanguageCodes() {
        // Each row holds language, country, the expected country code and the expected language
        // code. Hong Kong gets the other-country code 2 but the same language code as mainland
        // Chinese. Thai gets country 2 with language 6.
        String[][] cases = {{"ko", "KR", "1", "1"}, {"ja", "JP", "3", "3"}, {"zh", "CN", "4", "4"}, {"zh", "TW", "5", "5"},
                {"zh", "HK", "2", "4"}, {"th", "TH", "2", "6"}, {"fr", "FR", "2", "2"}};
        for (String[] c : cases) {
            NativeGame.clear();
            activity.getResources().getConfiguration().locale = new Locale(c[0], c[1]);
            new GameGLSurfaceView(activity);
            // The constructor's first recorded call is skipped; the next two carry the codes.
            assertEquals(c[0] + "-" + c[1], Arrays.asList("nativeSetCountryCode(" + c[2] + ")", "nativeSetLanguageCode(" + c[3] + ")"),
                    calls().subList(1, 3));
        }
    }

    @Test
    public void touchesReachNativeOnlyWhileTouchIsEnabled() {
        GameGLSurfaceView view = activity._glView;
        // The pointer index sits above ACTION_POINTER_INDEX_SHIFT, so OR-ing this marks an action
        // as being for pointer 1.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Down and pointer down send phase 0 with only that pointer, and move sends 1 with every
        // pointer. Each kind of up or cancel sends 2 with the pointer that left. Every event ends
        // with nativeDefaultTouchEnd.
        Object[][] cases = {
                {MotionEvent.ACTION_DOWN, 1, "nativeDefaultTouchStart(0)", "nativeDefaultTouch(10.0, 20.0)"},
                {MotionEvent.ACTION_POINTER_DOWN | second, 2, "nativeDefaultTouchStart(0)", "nativeDefaultTouch(30.0, 40.0)"},
                {MotionEvent.ACTION_MOVE, 2, "nativeDefaultTouchStart(1)", "nativeDefaultTouch(10.0, 20.0)", "nativeDefaultTouch(30.0, 40.0)"},
                {MotionEvent.ACTION_POINTER_UP | second, 2, "nativeDefaultTouchStart(2)", "nativeDefaultTouch(30.0, 40.0)"},
                {MotionEvent.ACTION_UP, 1, "nativeDefaultTouchStart(2)", "nativeDefaultTouch(10.0, 20.0)"},
                {MotionEvent.ACTION_CANCEL, 1, "nativeDefaultTouchStart(2)", "nativeDefaultTouch(10.0, 20.0)"}};
        for (Object[] c : cases) {
            NativeGame.clear();
            assertTrue(view.onTouchEvent(event((Integer) c[0], (Integer) c[1])));
            List<Object> expected = new ArrayList<>(Arrays.asList(c).subList(2, c.length));
            expected.add("nativeDefaultTouchEnd()");
            assertEquals(expected, new ArrayList<Object>(calls()));
        }

        controller.pause();
        NativeGame.clear();
        // While paused, the view still consumes the event but sends nothing to native.
        assertTrue(view.onTouchEvent(event(MotionEvent.ACTION_DOWN, 1)));
        assertEquals(0, calls().size());
    }

    private static MotionEvent event(int action, int count) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer i lies at (10 + 20i, 20 + 20i), so pointer 0 is at (10, 20) and pointer 1 at
            // (30, 40).
            coords[i].x = 10 + 20 * i;
            coords[i].y = 20 + 20 * i;
        }
        // Both times are 0 and there is no meta or button state. Precisions are 1, and device,
        // edge flags, source and flags are all 0.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pauseStopsFramesUntilResume() {
        GameGLSurfaceView view = activity._glView;
        view.Pause();
        assertTrue(view._renderer._pause);
        // Drawing while paused records nothing, and StaticPause sends a second pause.
        view._renderer.onDrawFrame(null);
        GameGLSurfaceView.StaticPause();
        assertEquals(Arrays.asList("nativeDefaultPause()", "nativeDefaultPause()"), calls());

        NativeGame.clear();
        view.Resume();
        assertFalse(view._renderer._pause);
        // After Resume, resize and render pass straight to native.
        view._renderer.onSurfaceChanged(null, 640, 480);
        view._renderer.onDrawFrame(null);
        assertEquals(Arrays.asList("nativeDefaultResume()", "nativeDefaultResize(640, 480)", "nativeDefaultRender()"), calls());
    }
}
