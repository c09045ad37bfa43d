/*
 * One task per focus change, run on the main thread; the shared listener keeps the engine in step
 * with later focus changes.
 */
package com.welletec.android.library;

import android.content.Context;
import android.media.AudioManager;

import com.welletec.fatapptrunk.AppContext;

/**
 * Requests (true) or gives up (false) audio focus for music on the main thread. Whether music may
 * play goes to the engine through Gateway.inputMusicAllowed: after a request, and whenever the
 * focus changes while it is held.
 */
class AudioFocusTask implements Runnable {

	// The same listener must be passed to request and abandon.
	static final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			// Only a full gain allows music; any loss, transient or not, reports false.
			Gateway.inputMusicAllowed(focusChange == AudioManager.AUDIOFOCUS_GAIN);
		}
	};

	final boolean focus;

	AudioFocusTask(boolean focus) {
		this.focus = focus;
	}

	@Override
	public void run() {
		AudioManager audioManager = (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE);
		if (focus) {
			int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			// A denied request reports false at once; the listener reports later changes.
			Gateway.inputMusicAllowed(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
		} else {
			// Abandoning sends the engine nothing, so its last music-allowed value stands.
			audioManager.abandonAudioFocus(focusListener);
		}
	}
}
