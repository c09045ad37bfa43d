/*
 * Advances a MusicQueuePlayer to its next stage each time the current one plays out.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.MusicCompletionListener;

/**
 * Completion listener of a MusicQueuePlayer. The current stage has ended: its handle is released
 * and the queue moves on as prepare does.
 */
class QueueListener implements MusicCompletionListener {

	final MusicQueuePlayer player;

	QueueListener(MusicQueuePlayer player) {
		this.player = player;
	}

	@Override
	public void onCompletion() {
		synchronized (player) {
			player.audio.release(player.currentHandle);
			player.advanceToNext();
			if (player.nextStage()) {
				player.prepareCurrent();
				// Looping is turned off so the new stage can end and call this again.
				player.audio.setLooping(player.currentHandle, false);
			}
		}
	}
}
