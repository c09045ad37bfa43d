/*
 * Plain mutable holder; defaults are stopped, 0 ms, full volume 1.0 and no looping.
 */
package com.welletec.android.library;

/**
 * One MusicPlayer's settings. Status: 0 stopped, 1 playing, 2 paused; position in ms.
 */
class PlaybackState {

	final MusicPlayer player;

	int status = 0;
	int position = 0;
	float volume = 1f;
	boolean looping = false;

	PlaybackState(MusicPlayer player) {
		this.player = player;
	}
}
