package com.valmenix.Library;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the surface size and each frame to native code. No frame is drawn while _pause is set.
 */
public class GameRenderer implements GLSurfaceView.Renderer {
    public volatile boolean _pause = false;

    public GameRenderer(Activity activity) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeDefaultResize(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (_pause)
            return;
        nativeDefaultRender();
    }

    private native void nativeDefaultResize(int width, int height);
    private native void nativeDefaultRender();
}
