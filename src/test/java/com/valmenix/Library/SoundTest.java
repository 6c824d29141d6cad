/*
 * Tests Sound's music and effect playback under Robolectric. Music goes through MediaPlayer and is
 * checked through its shadow's state and position. Effects go through RecordingSoundPool, a
 * SoundPool shadow that logs each play, pause, resume, stop and volume change as a string, so a
 * test can compare the exact order. Each volume is the master volume times the channel volume: 0.5
 * and 0.5 give 0.25.
 */
package com.valmenix.Library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Vibrator;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs the recording shadow for every SoundPool in these tests, including the one the activity
 * builds at launch.
 */
@Config(shadows = SoundTest.RecordingSoundPool.class)
public class SoundTest extends GameHarness {
    private static final String BEEP = "assets/sound/beep.wav";

    /** A sound pool that gives each load and play its own id and records what is done to the streams. */
    @Implements(SoundPool.class)
    public static class RecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so it collects from whatever pool instance Sound uses; effects() clears it
         * before each step.
         */
        static final List<String> done = new ArrayList<>();
        /**
         * Ids start at 1 and rise per instance, so the first loaded sound is 1 and the first
         * stream is 1.
         */
        private int sounds, streams;

        @Implementation protected int _load(FileDescriptor fd, long offset, long length, int priority) { return ++sounds; }
        @Implementation protected int _play(int sound, float left, float right, int priority, int loop, float rate, int player) {
            done.add("play " + sound + " at " + left + " loop " + loop);
            return ++streams;
        }
        @Implementation protected void pause(int stream) { done.add("pause " + stream); }
        @Implementation protected void resume(int stream) { done.add("resume " + stream); }
        @Implementation protected void stop(int stream) { done.add("stop " + stream); }
        @Implementation protected void _setVolume(int stream, float left, float right) { done.add("volume " + stream + " " + left); }
    }

    @Override
    protected void beforeLaunch() {
        // Gives every media source a 1000 ms duration and no preparation delay, so prepare
        // completes once the looper is idled.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Returns only what run did, as a copy, so later clears don't change the result.
     */
    private List<String> effects(Runnable run) {
        RecordingSoundPool.done.clear();
        run.run();
        return new ArrayList<>(RecordingSoundPool.done);
    }

    @Test
    public void musicLoopsPausesRotatesAndStops() {
        Sound sound = activity._sound;
        sound.LoadMusic(BEEP);
        sound.PlayMusic(1);
        // Lets the asynchronous prepare finish so that playback starts.
        idle();
        MediaPlayer first = sound._mediaPlayer;
        assertTrue(first.isPlaying());
        shadowOf(first).setCurrentPosition(900);
        // Completion at 900 ms restarts the same player from 0, which is how music loops.
        shadowOf(first).invokeCompletionListener();
        assertTrue(first.isPlaying());
        assertEquals(0, first.getCurrentPosition());

        sound.PauseMusic();
        // Pausing releases the player rather than just pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        sound.PlayMusic(1);
        idle();
        // PlayMusic after a pause keeps the released player; only ResumeMusic builds a new one.
        assertSame(first, sound._mediaPlayer);
        sound.ResumeMusic();
        idle();
        MediaPlayer resumed = sound._mediaPlayer;
        assertNotSame(first, resumed);
        assertTrue(resumed.isPlaying());

        shadowOf(resumed).setCurrentPosition(500);
        // Rotating rebuilds the player and carries the position over, here 500 ms.
        sound.RotateMusic();
        idle();
        MediaPlayer rotated = sound._mediaPlayer;
        assertNotSame(resumed, rotated);
        assertTrue(rotated.isPlaying());
        assertEquals(500, rotated.getCurrentPosition());

        sound.StopMusic();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(rotated).getState());
        sound.PlayMusic(1);
        idle();
        // As with pause, PlayMusic after stop keeps the released player.
        assertSame(rotated, sound._mediaPlayer);

        // Loading a file that doesn't exist leaves the old player in place.
        sound.LoadMusic("assets/sound/missing.wav");
        sound.PlayMusic(1);
        idle();
        assertSame(rotated, sound._mediaPlayer);
    }

    @Test
    public void effectsPlayPauseAndResumeByTheirState() {
        Sound sound = activity._sound;
        // A missing file gives -1 when no effect is loaded yet, but gives 0 once one is. The next
        // real load still gets index 1.
        assertEquals(-1, sound.LoadEffect("assets/sound/missing.wav"));
        assertEquals(0, sound.LoadEffect(BEEP));
        assertEquals(0, sound.LoadEffect("assets/sound/missing.wav"));
        assertEquals(1, sound.LoadEffect(BEEP));
        sound.SetMasterVolume(0.5f);
        sound.SetEffectVolume(0.5f);

        // Effect 0 plays pool sound 1 on stream 1 at 0.5 × 0.5 = 0.25. Playing it again resumes
        // stream 1 instead of starting a new play. StopEffect pauses the stream rather than
        // stopping it.
        assertEquals(Arrays.asList("play 1 at 0.25 loop -1", "resume 1", "play 2 at 0.25 loop 0", "pause 1"), effects(() -> {
            sound.PlayEffect(0, -1);
            sound.PlayEffect(0, -1);
            sound.PlayEffect(1, 0);
            sound.StopEffect(0);
        }));
        // Effect volume 1 × master 0.5 = 0.5, applied to each open stream.
        assertEquals(Arrays.asList("volume 1 0.5", "volume 2 0.5"), effects(() -> sound.SetEffectVolume(1)));
        // PauseEffect and Pause each pause both streams, and Resume then adds nothing.
        assertEquals(Arrays.asList("pause 1", "pause 2", "pause 1", "pause 2"), effects(() -> {
            sound.PauseEffect();
            sound.Pause();
            sound.Resume();
        }));
        // Only stream 2 resumes; stream 1 was stopped with StopEffect, so it is not resumed.
        assertEquals(Arrays.asList("resume 2"), effects(sound::ResumeEffect));
        assertEquals(Arrays.asList("stop 1", "stop 2"), effects(sound::StopAllEffect));
        // After StopAllEffect, nothing is left to resume.
        assertEquals(Arrays.asList(), effects(sound::Resume));
        // A stopped effect plays afresh, now at volume 0.5.
        assertEquals(Arrays.asList("play 1 at 0.5 loop -1"), effects(() -> sound.PlayEffect(0, -1)));
    }

    @Test
    public void musicVolumeEndVibrationAndRelease() {
        Sound sound = activity._sound;
        sound.LoadMusic(BEEP);
        sound.PlayMusic(1);
        idle();
        MediaPlayer music = sound._mediaPlayer;
        sound.SetMasterVolume(0.5f);
        sound.SetMusicVolume(0.4f);
        // Music volume is master × music: 0.5 × 0.4 = 0.2.
        assertEquals(0.2f, shadowOf(music).getLeftVolume(), 0.0001f);

        sound.MusicPlayEndCallback();
        assertEquals(Arrays.asList("nativeSoundMusicEndCallBack()"), calls());
        sound.Vibration();
        // Vibration lasts 200 ms.
        assertEquals(200, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        sound.release();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }
}
