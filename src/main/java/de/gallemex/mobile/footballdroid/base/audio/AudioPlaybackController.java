package de.gallemex.mobile.footballdroid.base.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one raw audio resource and reacts to audio focus changes. initialize() must run before any
 * start call, otherwise IllegalStateException is thrown.
 */
public class AudioPlaybackController implements AudioManager.OnAudioFocusChangeListener {

	private String		TAG				= AudioPlaybackController.class.getSimpleName();

	private Context		ctx				= null;

	private AudioManager audioManager	= null;

	private MediaPlayer	mpUnderControl	= null;

	private boolean		isPaused		= false;

	private int			audioResId		= 0;

	public AudioPlaybackController(Context ctx, int audioResId, String name) {
		this.ctx = ctx;
		this.audioResId = audioResId;
		// The name is appended so log lines from several controllers can be told apart, e.g. name
		// "goal" gives the tag "AudioPlaybackController.goal".
		TAG += "." + name;
	}

	public void initialize() {
		Log.d(TAG, "initialize()");
		audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		// MediaPlayer.create returns an already prepared player, so start() can follow without
		// calling prepare().
		mpUnderControl = MediaPlayer.create(ctx, audioResId);
		this.isPaused = false;
	}

	/**
	 * Releasing the sound resource. Finally the instance MUST be out of scope.
	 */
	public void destroy() {
		// Must follow initialize() and run at most once, since both fields are nulled below.
		audioManager.abandonAudioFocus(this);
		audioManager = null;
		mpUnderControl.release();
		mpUnderControl = null;
		Log.d(TAG, "destroy()");
	}

	public void startPlayback() {
		Log.d(TAG, "startPlayback()");
		checkInitialized();
		// Playback starts only when focus is granted; a denied request leaves the player silent
		// and reports nothing.
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mpUnderControl.start();
		}
	}

	public void startPlaybackAndDestroy() {
		Log.d(TAG, "startPlaybackAndDestroy");
		checkInitialized();
		// The player and focus are released as soon as the sound finishes, so this instance needs
		// initialize() again before any further start.
		mpUnderControl.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				destroy();
			}
		});
		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mpUnderControl.start();
		} else {
			// no sound will finish, so the player is released right away
			destroy();
		}
	}

	public void stopPlayback() {
		if (mpUnderControl != null) {
			mpUnderControl.stop();
			try {
				// After stop() the player has to be prepared again before it can start; seekTo(0)
				// then rewinds so the next start plays from the beginning.
				mpUnderControl.prepare();
			} catch (IOException e) {
				Log.e(TAG, "Error while preparing (after reset) the media player.", e);
			}
			mpUnderControl.seekTo(0);
			// a stopped sound is no paused one, so a later focus gain leaves it stopped
			isPaused = false;
		}
		Log.d(TAG, "stopPlayback(): reset and prepared");
	}

	/**
	 * The following table shows a list of things to do and not to do when following focus policy:
	 * 1} An activity that uses audio should always respond to loss of audio focus.
	 * 2}A media app should treat a loss in audio focus the same as if someone pressed a pause
	 * button. A game should treat a loss in audio focus the same as if someone pressed a pause
	 * button.
	 * 3}A media app should stop playback and will need to explicitly resume playback (after regaining
	 * audio focus) when it receives AUDIOFOCUS_LOSS. A game can consider suspending the game
	 * engine iff it receives AUDIOFOCUS_LOSS.
	 * 4}A media app transient loss of focus should lower the audio stream volume. A game transient
	 * loss of audio focus should behave the same as if it had received a AUDIOFOCUS_LOSS.
	 * 5}Never eliminate the notification icon that is associated with your audio focus loss.
	 * 6}Since apps are allowed to duck and unduck sounds on an audio focus change, that should be
	 * undone when you get AUDIOFOCUS_GAIN.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		// All three loss kinds pause, ducking included; a gain resumes only what a loss paused.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				Log.d(TAG, "onAudioFocusChange(): AUDIOFOCUS_GAIN");
				restartPlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Log.d(TAG, "onAudioFocusChange(): AUDIOFOCUS_LOSS");
				pausePlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				Log.d(TAG, "onAudioFocusChange(): AUDIOFOCUS_LOSS_TRANSIENT");
				pausePlayback();
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				Log.d(TAG, "onAudioFocusChange(): AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
				pausePlayback();
				break;
			default:
				// nothing to do, no focus change flag
				break;
		}
	}

	/*
	 * Private helping methods. ===========================
	 */

	/**
	 * Checks if this instance is initialized by calling initialize(). If not, {@link IllegalStateException} is thrown.
	 * 
	 * @throws IllegalStateException
	 */
	private void checkInitialized() {
		// Both fields are null before initialize() and after destroy().
		if (audioManager == null || mpUnderControl == null) {
			throw new IllegalStateException("Call initialize() to prepare the controller for playback.");
		}
	}

	private void restartPlayback() {
		// isPaused is set only by a focus loss, so a gain never starts a sound that was not
		// playing. The toggle below sets it back to false.
		if (mpUnderControl != null && isPaused) {
			mpUnderControl.start();
			isPaused = !isPaused;
			Log.d(TAG, "paused=" + isPaused);
		}
	}

	private void pausePlayback() {
		// Only a playing sound is paused, so a stopped or finished sound is never restarted by a
		// later gain.
		if (!isPaused && mpUnderControl != null && mpUnderControl.isPlaying()) {
			isPaused = true;
			mpUnderControl.pause();
			Log.d(TAG, "paused=" + isPaused);
		}
	}
}
