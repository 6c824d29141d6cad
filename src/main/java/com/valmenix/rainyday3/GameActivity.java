/*
 * Loads the native game library and puts the GL view into the layout's frame. It creates the
 * bridge objects and forwards each lifecycle step to them. Activity results go first to the
 * purchase manager, and only when it does not claim them to the Google API helper. Touch is
 * allowed only between onResume and onPause.
 */
package com.valmenix.rainyday3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.valmenix.Library.DefaultFunction;
import com.valmenix.Library.GameGLSurfaceView;
import com.valmenix.Library.GameNotificationManager;
import com.valmenix.Library.GcmHelper;
import com.valmenix.Library.GoogleApiHelper;
import com.valmenix.Library.InAppPurchaseManager;
import com.valmenix.Library.Sound;
import com.valmenix.Library.TextToImage;

/**
 * The game's activity: loads the native game, shows the GL view under the banner, creates the
 * bridge objects and forwards the lifecycle to them.
 */
public class GameActivity extends Activity {
    static {
        // Runs when the class loads, before any native method on the bridge objects can be called.
        System.loadLibrary("game");
    }

    /**
     * Static reference to the most recently created instance, set in onCreate.
     */
    public static GameActivity _thisActivity = null;

    public GameGLSurfaceView _glView;
    public DefaultFunction _defaultFunction;
    public Sound _sound;
    public TextToImage _textToImage;
    public GameNotificationManager _notificationManager;
    public GcmHelper _gcmHelper;
    public GoogleApiHelper _googleApiHelper;
    public InAppPurchaseManager _purchaseManager;

    private boolean _resumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _thisActivity = this;

        setContentView(R.layout.game);
        // The view is added at index 0, so it draws under the frame's other children.
        _glView = new GameGLSurfaceView(this);
        ((FrameLayout) findViewById(R.id.game_frame)).addView(_glView, 0);

        _defaultFunction = new DefaultFunction(this);
        _sound = new Sound(this);
        _textToImage = new TextToImage(this);
        _notificationManager = new GameNotificationManager(this, false);
        _gcmHelper = new GcmHelper(this);
        _googleApiHelper = new GoogleApiHelper(this, savedInstanceState);
        _purchaseManager = new InAppPurchaseManager(this, InAppPurchaseManager.STORE_TYPE_GLOBAL);
        // Initialize is called in onCreate, so the billing bind starts before any purchase can be
        // asked for.
        _purchaseManager.Initialize();
    }

    @Override
    protected void onStart() {
        super.onStart();
        _googleApiHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        _resumed = true;
        _googleApiHelper.onResume();
        _glView.Resume();
        _defaultFunction.Resume();
        _sound.Resume();
        _notificationManager.Resume();
    }

    @Override
    protected void onPause() {
        // Cleared before anything else pauses, so touches stop first.
        _resumed = false;
        _glView.Pause();
        _defaultFunction.Pause();
        _sound.Pause();
        _notificationManager.Pause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        _googleApiHelper.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        _glView.onDestroy();
        _defaultFunction.Destroy();
        _sound.release();
        _purchaseManager.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase manager returns true only for its own request code. Everything else goes to
        // the Google API helper.
        if (!_purchaseManager.handleActivityResult(requestCode, resultCode, data))
            _googleApiHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity; the native game receives it
        // instead.
        _glView.Back();
    }

    /**
     * The game takes touches only while the activity is resumed.
     */
    public boolean enableTouch() {
        return _resumed;
    }
}
