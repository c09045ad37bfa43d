/*
 * Posts start-up queues to the main handler, either with success and failure callbacks or bare.
 */
package com.welletec.android.library;

import android.util.Log;

import com.welletec.fatapptrunk.AppContext;

/**
 * Runs start-up queues on the main thread.
 */
public class TaskScheduler {

	private static final String TAG = "TaskScheduler";

	/**
	 * Runs the queue on the main thread, then onReady; if a task throws, the rest of the queue is
	 * skipped and onFailed runs instead.
	 */
	public static void schedule(final TaskQueue queue, final Runnable onReady, final Runnable onFailed) {
		AppContext.handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					queue.run();
				} catch (RuntimeException e) {
					Log.e(TAG, "Start-up task failed", e);
					onFailed.run();
					return;
				}
				onReady.run();
			}
		});
	}

	public static void enqueue(TaskQueue queue) {
		// No callbacks here: a throwing task is not caught in this method.
		AppContext.handler.post(queue);
	}
}
