/*
 * Ties one MusicPlayer's completion event to its PlaybackState and the player's completion
 * handling.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicCompletionListener;

/**
 * Completion listener of one MusicPlayer: the track has ended, so the player is stopped (its
 * handle stays prepared for the next play) and the engine is told.
 */
class PlaybackListener implements MusicCompletionListener {

	final MusicPlayer player;

	PlaybackListener(MusicPlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion() {
		player.state.status = 0;
		player.state.position = 0;
		// State is reset first, so it reads stopped at 0 ms when onPlaybackComplete runs.
		player.onPlaybackComplete(player.startOffset);
	}
}
