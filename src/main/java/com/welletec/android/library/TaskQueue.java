/*
 * Collects Runnables and runs them in insertion order; a throwing task stops the rest.
 */
package com.welletec.android.library;

import java.util.ArrayList;

/**
 * An ordered list of start-up tasks; run() runs them in order on the calling thread.
 */
public class TaskQueue implements Runnable {

	private final ArrayList<Runnable> tasks = new ArrayList<Runnable>();

	public void add(Runnable task) {
		tasks.add(task);
	}

	@Override
	public void run() {
		// Adding a task while run iterates throws ConcurrentModificationException.
		for (Runnable task : tasks) {
			task.run();
		}
	}
}
