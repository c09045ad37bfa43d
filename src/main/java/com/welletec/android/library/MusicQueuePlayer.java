/*
 * Plays a staged series of music assets. prepare loads every stage, makes the start stage the
 * current handle, and prepares the following stage into the next handle. advanceToNext promotes
 * the next handle to current and applies the stored volume, looping and play state. release,
 * prepare, play, pause and setVolume synchronize on the instance.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicDataProxy;
import com.welletec.android.library.audiostub.MusicEngine;
import com.welletec.fatapptrunk.NativeUse;

public class MusicQueuePlayer {

	// -- Interface
	final MusicEngine audio;

	// -- Staged sounds
	protected int[] resourceIds;
	protected float volume;
	int currentStage;
	/**
	 * stageCount is the last stage index, not the number of stages: three paths give 2.
	 */
	int stageCount;

	int stageLimit;

	// -- Playback handle
	protected int currentHandle;
	protected int nextHandle;
	
	/**
	 * 0 after reset, 1 after play, 2 after pause.
	 */
	int playState;
	private QueueListener listener;

	public MusicQueuePlayer() {

		this.audio = MusicInterface.engine;
	}

	private void reset() {

		listener = new QueueListener(this);

		if (this.currentHandle > 0) {
			audio.release(this.currentHandle);
		}

		if (this.nextHandle > 0) {
			audio.release(this.nextHandle);
		}

		if (this.resourceIds != null) {
			for (int resourceId : this.resourceIds) {
				audio.unload(resourceId);
			}
		}

		this.resourceIds = null;

		playState = 0;
		currentHandle = 0;
		nextHandle = 0;
	}

	@NativeUse
	public synchronized void release() {
		reset();
	}

	protected void advanceToNext() {
		// The next slot is emptied until prepareCurrent fills it again; a promoted stage always
		// loops and only resumes if the queue is playing.
		currentHandle = nextHandle;
		nextHandle = 0;

		if (currentHandle != 0) {
			audio.setVolume(currentHandle, volume);
            audio.setLooping(currentHandle, true);

			if (playState == 1) {
				audio.resume(currentHandle);
			}
		}
	}

	protected boolean nextStage() {
		boolean retval = false;
		// Advances only while another stage exists: with stageCount 2, stage 1 moves to 2 but
		// stage 2 stays.
		if (currentStage + 1 <= stageCount) {
			retval = true;
			currentStage++;
		}
		return retval;
	}

	protected void prepareCurrent() {
        // Needs resourceIds loaded and currentStage within range.
        nextHandle = audio.prepare(resourceIds[currentStage], listener);
	}

	@NativeUse
	public synchronized void prepare(String[] assetPaths, float volume, int startStage) {

		reset();

		this.volume = volume;
		// -1 marks no stages. With an empty path list nothing is loaded and resourceIds stays null.
		stageCount = -1;
		currentStage = -1;

		if (assetPaths.length > 0) {

			stageCount = assetPaths.length - 1;

			this.currentStage = startStage;

			// Out-of-range starts clamp to the last stage: startStage 5 with three paths gives 2,
			// so no stage follows it.
			if (currentStage > stageCount || currentStage < 0) {
				currentStage = stageCount;
			}

			resourceIds = new int[assetPaths.length];

			for (int i = 0; i < assetPaths.length; ++i) {
				// Load them all...
				resourceIds[i] = audio.load(new MusicDataProxy(assetPaths[i]));
			}

			// The start stage passes through nextHandle into currentHandle; if a further stage
			// exists it is prepared into nextHandle, and the current stage's looping is switched
			// off so it plays once.
			prepareCurrent();
			advanceToNext();

			if (nextStage()) {
				prepareCurrent();
                audio.setLooping(currentHandle, false);
			}
		}
	}

	@NativeUse
	public void setStageCap(int stageCap) {
	}

	@NativeUse
	public void selectStage(int stage) {
	}

	@NativeUse
	public synchronized void play() {
		// prepare leaves playback stopped; play resumes the current handle once and does nothing
		// while already playing.
		if (playState != 1) {
			audio.resume(currentHandle);
			playState = 1;
		}
	}

	@NativeUse
	public synchronized void pause() {
		if (playState != 2) {
			audio.pause(currentHandle);
			playState = 2;
		}
	}

	@NativeUse
	public synchronized void setVolume(float value) {
		// Stored so that advanceToNext also applies it to later stages.
		volume = value;
		audio.setVolume(currentHandle, volume);
	}

}
