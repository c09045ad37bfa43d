/*
 * Keeps the one current session and posts work to the main-thread handler.
 */
package com.welletec.android.library;

import com.welletec.fatapptrunk.AppContext;

/**
 * Holds the current GameSession and runs posted tasks on the main thread.
 */
class GatewayCore {

	private GameSession session;

	GameSession getSession() {
		return session;
	}

	void setSession(GameSession session) {
		this.session = session;
	}

	void post(Runnable task) {
		AppContext.handler.post(task);
	}

	/**
	 * Runs the tasks queued for the main thread, then lets the engine update.
	 */
	void pumpEvents() {
		// Queued tasks run first, so the engine's update sees their effects.
		FatApp.runPendingTasks();
		Gateway.mainThreadUpdate();
	}
}
