/*
 * Carries one music path, an asset name or an absolute file path, to load.
 */
package com.welletec.android.library.audiostub;

/**
 * Names one music asset for MusicEngine.load.
 */
public class MusicDataProxy {

	final String assetPath;

	public MusicDataProxy(String assetPath) {
		this.assetPath = assetPath;
	}
}
