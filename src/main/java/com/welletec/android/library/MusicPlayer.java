/*
 * Plays one music asset on the shared engine through an integer handle and keeps volume, looping,
 * status and position in a PlaybackState, so they outlive a handle that is released and recreated.
 * The constructor loads and prepares. stop releases the handle, and play prepares a new one from
 * the still-loaded resource and reapplies the stored settings. release frees both handle and
 * resource. State changes happen under a private lock.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicEngine;
import com.welletec.fatapptrunk.NativeUse;

public class MusicPlayer {

	// -- Sound Engine
	final MusicEngine audio = MusicInterface.engine;

	// -- Playback state
	PlaybackState state = new PlaybackState(this);
	/**
	 * Set to 1 once a valid handle exists, so resetPlayback knows there is something to free.
	 */
	protected int prepared;
	private Object lock = new Object();

	// -- Resource Id and Handle
	int handle;
	int spare;
	/**
	 * -1 means no resource is loaded; after release it stays -1, so play can no longer prepare a
	 * handle.
	 */
	private int resourceId = -1;

	final long startOffset;
	
	@NativeUse
	public MusicPlayer(String assetPath, long startOffset) {

		this.startOffset = startOffset;

		synchronized (lock) {
			// audio is read from MusicInterface.engine at construction, so a MusicInterface must
			// exist first.
			this.resourceId = audio.load(new MusicDataProxy(assetPath));
			prepareSound();
		}
	}

	protected void prepareSound() {

		if (resourceId >= 0) {
			this.handle = audio.prepare(resourceId, new PlaybackListener(this));

			// Only positive handles count as valid; 0 means no handle throughout this class.
			if (this.handle > 0) {
				prepared = 1;
			}
		}
	}

	protected void resetPlayback() {

		if (prepared != 0) {

			if (handle > 0) {
				audio.release(handle);
				handle = 0;
			}

			if (resourceId >= 0) {
				audio.unload(resourceId);
				resourceId = -1;
			}

			prepared = 0;
		}

		// A fresh PlaybackState discards the stored volume, looping, status and position.
		state = new PlaybackState(this);
	}

	@NativeUse
	public void release() {
		synchronized (lock) {
			resetPlayback();
		}
	}

	@NativeUse
	public void setVolume(float value) {
		synchronized (lock) {
			state.volume = value;
			if (handle > 0) {
				audio.setVolume(handle, state.volume);
			}
		}
	}

	@NativeUse
	public void setLoops(boolean value) {
		synchronized (lock) {
			state.looping = value;
			if (handle > 0) {
				audio.setLooping(handle, state.looping);
			}
		}
	}

	// Status values: 0 stopped, 1 playing, 2 paused
	@NativeUse
	public void play() {

		synchronized (lock) {

			// Already playing does nothing beyond the status write; after stop the handle is 0, so
			// a new one is prepared and given the stored volume and looping.
			if (state.status != 1) {

				// If it's not preped, let's reprep
				if (handle == 0) {
					prepareSound();
					if (handle > 0) {
						audio.setVolume(handle, state.volume);
						audio.setLooping(handle, state.looping);
					}
				}

				if (handle > 0) {
					audio.resume(handle);
				}
			}

			state.status = 1;
		}
	}

	// Released on playback stop
	@NativeUse
	public void stop() {

		synchronized (lock) {

			if (state.status != 0) {
				if (handle > 0) {
					audio.release(handle);
				}
				// Clearing the handle is what makes the next play prepare again.
				handle = 0;
			}

			state.status = 0;
			state.position = 0;
		}
	}

	@NativeUse
	public synchronized void pause() {
		synchronized (lock) {

			if (state.status == 1) {
				if (handle > 0) {
					audio.pause(handle);
				}
			}

			// Status becomes 2 even from stopped, but the engine is only paused from the playing
			// state.
			state.status = 2;
		}
	}

	@NativeUse
	public void setTime(double value) {

		// Seconds to milliseconds, truncated: 1.2345 gives 1234.
		int millis = (int) (1000 * value);

		synchronized (lock) {
			state.position = millis;
			if (handle > 0) {
				audio.seekTo(handle, millis);
			}
		}
	}

	@NativeUse
	public double getTime() {
		synchronized (lock) {
			if (handle > 0) {
				// Without a handle the last stored position is returned, e.g. 0 after stop.
				state.position = audio.getCurrentPosition(handle);
			}
			// Float division, so 1500 ms gives 1.5.
			return state.position / 1000f;
		}
	}

	final native void onPlaybackComplete(long ptr);
}
