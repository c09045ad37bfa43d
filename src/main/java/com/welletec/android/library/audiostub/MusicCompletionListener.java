/*
 * Callback that MusicEngine.prepare attaches to each playback handle it creates.
 */
package com.welletec.android.library.audiostub;

/**
 * Told on the main thread when a prepared handle has played to its end (never while looping).
 */
public interface MusicCompletionListener {

	void onCompletion();
}
