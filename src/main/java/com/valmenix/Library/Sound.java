/*
 * Plays one background track from an app asset through a MediaPlayer and short effects through a
 * SoundPool, and relays app pause and resume to both. A track is set by LoadMusic and started by
 * PlayMusic, which posts PrepareMusic to the handler. PrepareMusic builds a fresh player and
 * prepares it asynchronously, and onPrepared starts it. PauseMusic and ResumeMusic release and
 * rebuild the player instead of pausing it, so _currentPath and _pauseMusic carry the state
 * between them. Effects are loaded into numbered slots by LoadEffect and addressed by slot index.
 * The constructor creates a Handler, so it must run on a thread with a Looper.
 */
package com.valmenix.Library;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;

import java.io.IOException;

/**
 * Plays one music track through a MediaPlayer and up to 128 effect slots through a SoundPool. For
 * slot i, _effectID holds the loaded sample, _effectPool the stream from its last play (0 until
 * first played and after StopAllEffect), and _effectStatus is 1 while that stream should come back on resume.
 */
public class Sound implements MediaPlayer.OnPreparedListener{
	public static final int _effectCount = 128;
	/**
	 * Maximum number of streams the SoundPool plays at once, passed to its constructor.
	 */
	public static final int soundPoolCount = 20;

	private int[] _effectID = new int[_effectCount];
	private int[] _effectPool = new int[_effectCount];
	private int[] _effectStatus = new int[_effectCount];

	private MediaPlayer music = null;
	private SoundPool sounds;
	public float _masterVolume = 1.0f;
	public float _musicVolume = 1.0f;
	public float _effectVolume = 1.0f;
	public boolean _pauseMusic = false;
	public Context _context;
	public int _currentEffectIndex = 0;
	/**
	 * Read once in the constructor from the music stream and not changed afterwards.
	 */
	public int _systemVolume = 1;
	
	/**
	 * Asset path of the current track. While it is empty, PlayMusic and ResumeMusic do nothing,
	 * and StopMusic empties it.
	 */
	String _currentPath = "";
	/**
	 * Any nonzero value makes onPrepared install a listener that restarts the track whenever it
	 * ends.
	 */
	int _currentLoop = 1;
	
	/**
	 * Position in milliseconds saved by RotateMusic, applied once by onPrepared while _rotatePause
	 * is set.
	 */
	int _currentPos;
	boolean _rotatePause = false;
	
	/**
	 * Set by PauseEffect so that Resume leaves effects paused until ResumeEffect clears it.
	 */
	public boolean _nativePause = false;
	public MediaPlayer _mediaPlayer;
	
	public static Sound _thisSound = null;

	private Handler _handler;
	
	public void LoadMusic(String musicName)
	{
		_currentPath = musicName;
	}
	
	public void PrepareMusic()
	{
		// Releases any earlier player first so that only one track plays at a time.
		if(music!=null)
		{
			if(music.isPlaying())
				music.stop();
			music.release();
			music = null;
		}
		
		String file = _currentPath;
		try {
			 System.out.println("file : "+file);
			 music = new MediaPlayer();
			 
			 // AssetManager paths are relative to the assets folder, so a leading "assets/" is
			 // removed.
			 file = file.replace("assets/", "");
		       AssetManager am = _context.getAssets();
		       
		       AssetFileDescriptor fd = am.openFd(file);
		       
				 if(fd!=null)
				 {
					 music.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
							 fd.getLength());
					 
					 // The descriptor may be closed as soon as setDataSource returns.
					 fd.close();
					 
					 music.setOnPreparedListener(this);
					 // Preparation continues in the background, and playback starts in onPrepared.
					 music.prepareAsync();
				 }
				 else
				 {
					 System.out.println("sound fd is NULL : "+file);
				 }
		}
		catch(IOException e) {
			 e.printStackTrace();
		}
	}
	
	@Override
	public void onPrepared(final MediaPlayer mp) {
		// Keeps the prepared player and starts it through the handler, so the seek and start run
		// on the handler's thread.
		_mediaPlayer = mp;
		
		_handler.post(new Runnable()
		{
			public void run()
			{
				// Restore the playback position saved by RotateMusic
				if(_rotatePause)
				{
					_mediaPlayer.seekTo(_currentPos);
					_rotatePause = false;
				}
				
				try
				{
					_mediaPlayer.start();
				}
				catch(Exception e)
				{
					System.out.println(e.toString());
				}

				// Any nonzero loop value repeats the track without end: on completion it seeks to
				// 0 and starts again.
				if(_currentLoop != 0)
				{
					System.out.println("set loop");
					_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{

						@Override
						public void onCompletion(MediaPlayer mp) 
						{
							System.out.println("loop");

							try
							{
								mp.seekTo(0);
								mp.start();
							}
							catch(Exception e)
							{
								System.out.println(e.toString());
							}
						}
					});
				}
			}
		});

		AudioManager audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
	}
	
	public void PlayMusic(final int loop)
	{
		// A paused state blocks new playback until ResumeMusic clears it.
		if(_pauseMusic)
			return;

		if(_currentPath.length()>0)
		{
			try
			{
				// Stored before posting, so onPrepared reads the value of this call.
				_currentLoop = loop;

				_handler.post(new Runnable()
				{
					public void run()
					{
						PrepareMusic();
						System.out.println("play music ok");
					}
				});
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void StopMusic()
	{
		if(music==null)
			return;
		
		// Acts only on a playing player. A player that is still preparing stays in place, and its
		// path is kept.
		if(music.isPlaying())
		{
			music.stop();
			music.reset();
			music.release();
			music = null;
			_currentPath = "";
			System.out.println("stop music");
		}
	}
	
	public void PauseMusic()
	{
		if(music==null)
			return;
		
		// Releasing the player loses its position, unless RotateMusic saved it first.
		if(music.isPlaying())
		{
			_pauseMusic = true;
			
			music.stop();
			music.reset();
			music.release();
			music = null;
			
			System.out.println("pause music");
		}
	}
	
	public void ResumeMusic()
	{
		// Works only after a PauseMusic that acted. It prepares the track again from _currentPath.
		if(_pauseMusic==false)
			return;

		_pauseMusic = false;
		if(_currentPath.length()>0)
		{
			_handler.post(new Runnable()
			{
				public void run()
				{
					PrepareMusic();
					System.out.println("resume music ok");
				}
			});
		}
	}
	
	/**
	 * Rebuilds the player while it keeps its position. For example, at 42000 ms the new player
	 * seeks to 42000 in onPrepared before it starts.
	 */
	public void RotateMusic()
	{
		if(music==null)
			return;
		
		if(music.isPlaying() == true)
		{
			_rotatePause = true;
			_currentPos = music.getCurrentPosition();
			PauseMusic();
			ResumeMusic();
		}
	}

	public void MusicPlayEndCallback()
	{
		nativeSoundMusicEndCallBack();
	}
	
	public void SetMasterVolume(float f)
	{
		_masterVolume = f;
		
		// Reapplies both combined levels. Master 0.5 with music 0.8 gives 0.4.
		SetMusicVolume(_musicVolume);
		SetEffectVolume(_effectVolume);
	}
	
	public void SetMusicVolume(float f)
	{
		_musicVolume = f;

		// With no player, the level is only stored.
		if(music!=null)
		{
			float v = _masterVolume * _musicVolume;
			System.out.println("music volume change : "+v);
			music.setVolume(v, v);
		}
	}
	
	public void SetEffectVolume(float f)
	{
		_effectVolume = f;
		
		// Effect volume is master times the effect level, in SoundPool's 0..1 range. Master 1 and
		// effect 0.5 give 0.5.
		float v = _masterVolume * _effectVolume;
		
		for(int i=0;i<_effectCount;i++)
		{
			// Slots that have never played hold stream 0 and are skipped.
			if(_effectPool[i]>0)
				sounds.setVolume(_effectPool[i], v, v);
		}
	}

	public Sound(Context context)
	{
		_thisSound = this;
		_context = context;

		// Registers this instance with native code before any other setup.
		nativeSoundCallBack();
		
		// In _effectID, -1 marks a slot that has no loaded sample.
		for(int i=0;i<_effectCount;i++)
			_effectID[i] = -1;
		for(int i=0;i<_effectCount;i++)
			_effectPool[i] = 0;
		for(int i=0;i<_effectCount;i++)
			_effectStatus[i] = 0;
		sounds = new SoundPool(soundPoolCount, AudioManager.STREAM_MUSIC, 0);
		music = new MediaPlayer();
		
				AudioManager audioManager = (AudioManager)_context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, 0);
		_systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		System.out.println("start system sound : "+_systemVolume);

		// Runnables posted here run on the thread that constructed this object.
		_handler = new Handler();
	}
	
	/**
	 * Fills the next free slot and returns its index. On success from an empty state it fills slot
	 * 0 and returns 0. When the load fails the index does not advance, so the first failure
	 * returns -1.
	 */
	public int LoadEffect(String effect)
	{
		effect = effect.replace("assets/", "");
		
		// Assets를 사용하기 위한 준비
		AssetManager am = _context.getAssets();
		try
		{
			// Loads with priority 1 from an asset descriptor.
			_effectID[_currentEffectIndex] = sounds.load(am.openFd(effect), 1);
			_currentEffectIndex++;
		}
		catch (IOException e)
		{
			System.out.println("effect sound error");
			System.out.println(e);
		}
		
		return _currentEffectIndex-1;
	}
	
	public void PlayEffect(int index, int loop)
	{
		// A loop value of -1 loops without end in SoundPool. If the slot already has a stream,
		// that stream is resumed instead of starting a second one.
		if(loop==-1 && _effectPool[index]>0)
		{
			System.out.println("already play effect");
			sounds.resume(_effectPool[index]);
			_effectStatus[index] = 1;
		}
		else
		{
			float v = _masterVolume * _effectVolume;
			// Plays at priority 1 and rate 1, and the new stream replaces the one kept for this
			// slot.
			_effectPool[index] = sounds.play(_effectID[index], v, v, 1, loop, 1);
			_effectStatus[index] = 1;
		}
	}
	
	/**
	 * Pauses instead of stopping, so the stream id survives and a later looping PlayEffect resumes
	 * it. Status 0 keeps ResumeAllEffect from restarting it.
	 */
	public void StopEffect(int index)
	{
		if(_effectPool[index]>0)
		{
			sounds.pause(_effectPool[index]);
			_effectStatus[index] = 0;
		}
	}
	
	/**
	 * Stopping clears each stream id, so the next PlayEffect starts a new stream.
	 */
	public void StopAllEffect()
	{
		if(sounds!=null)
		{
			for(int i=0;i<_effectCount;i++)
			{
				if(_effectPool[i]>0)
				{
					sounds.stop(_effectPool[i]);
					_effectPool[i] = 0;
				}
				_effectStatus[i] = 0;
			}
		}
	}
	
	public void release()
	{
		if(sounds!=null)
		{
			StopAllEffect();
			sounds.release();
			sounds = null;
		}
		
		if(music!=null)
		{
			StopMusic();
			// StopMusic clears music only when it was playing, so a player that was not playing is
			// released here.
			if(music!=null)
				music.release();
			music = null;
		}

		_handler = null;
	}
	
	public void PauseEffect()
	{
		_nativePause = true;
		PauseAllEffect();
	}
	
	public void ResumeEffect()
	{
		_nativePause = false;
		ResumeAllEffect();
	}
	
	/**
	 * Status flags are left as they are, so ResumeAllEffect restarts only the streams that were
	 * active.
	 */
	public void PauseAllEffect()
	{
		if(sounds!=null)
		{
			for(int i=0;i<_effectCount;i++)
				if(_effectPool[i]>0)
					sounds.pause(_effectPool[i]);
		}
	}
	
	public void ResumeAllEffect()
	{
		if(sounds!=null)
		{
			for(int i=0;i<_effectCount;i++)
			{
				if(_effectPool[i]>0)
				{
					if(_effectStatus[i] == 1)
						sounds.resume(_effectPool[i]);
				}
			}
		}
	}
	
	public void Pause()
	{
		PauseAllEffect();
		PauseMusic();
	}
	
	public void Resume()
	{
		// Effects stay paused while PauseEffect's flag is set, but music always resumes.
		if(_nativePause==false)
			ResumeAllEffect();
		ResumeMusic();
	}
	
	private native void nativeSoundCallBack();
	private native void nativeSoundMusicEndCallBack();

	public void Vibration()
	{
		System.out.println("vib");
        Vibrator vibrator =(Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 200 milliseconds.
        vibrator.vibrate(200);
	}
}
