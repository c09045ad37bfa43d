/*
 * Holds a reference to the engine's wave data; the array is not copied.
 */
package com.welletec.android.library.audiostub;

/**
 * The wave data the native engine hands over with the music interface.
 */
public class MusicBuffer {

	final int[] wavData;

	public MusicBuffer(int[] wavData) {
		this.wavData = wavData;
	}
}
