/*
 * Wraps WAV data in a MusicBuffer and creates the music engine from it, storing that engine in a
 * static field so players created afterwards share it. Each construction replaces the engine, and
 * release disposes it and clears the field.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicBuffer;
import com.welletec.android.library.audiostub.MusicEngine;
import com.welletec.fatapptrunk.NativeUse;

public class MusicInterface { 
	
	// -- Music engine shared with the players
	public static MusicEngine engine; 
	
	@NativeUse
	MusicInterface(int[] wavData) {
		MusicBuffer music = new MusicBuffer(wavData);
		engine = FatApp.audioEngine.createMusicEngine(music);
	}
	
	@NativeUse
	void release() {
		if (engine != null) {
			engine.dispose();
			engine = null;
		}
	}
	
	@NativeUse
	String getSchemeName() {
		return engine != null ? engine.getSchemeName() : null;
	}
	
}
