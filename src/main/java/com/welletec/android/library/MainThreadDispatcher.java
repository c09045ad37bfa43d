/*
 * Posts tasks to the main handler; post returns at once and tasks run in posting order.
 */
package com.welletec.android.library;

import com.welletec.fatapptrunk.AppContext;

/**
 * Runs tasks posted from any thread, such as the engine's, on the main thread.
 */
public class MainThreadDispatcher {

	public void post(Runnable task) {
		AppContext.handler.post(task);
	}
}
