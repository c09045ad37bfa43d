/*
 * Entry point of the audio engine: start routes the volume keys to music, and each
 * createMusicEngine call makes a fresh, separate MusicEngine.
 */
package com.welletec.android.library.audiostub;

import android.media.AudioManager;

import com.welletec.fatapptrunk.AppContext;

/**
 * The app's audio engine. Music plays through android.media.MediaPlayer, one player per handle.
 */
public class AudioStubManager {

	// -- No buffered (OpenSL) output here, so the plain queue player is used
	public static boolean bufferingSupported = false;

	/**
	 * Starts audio output: the volume keys now control the music stream of the game's activity.
	 */
	public void start() {
		// Needs AppContext.activity to be set already.
		AppContext.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public MusicEngine createMusicEngine(MusicBuffer buffer) {
		return new MusicEngine(buffer);
	}
}
