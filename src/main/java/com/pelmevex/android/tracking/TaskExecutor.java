/*
 * Runs queued tracker work in order on one daemon thread.
 */
package com.pelmevex.android.tracking;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * One background worker that runs the tracker sends in the order they were queued. Tasks queued
 * before start wait for it.
 */
public class TaskExecutor {

	private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
	private Thread worker;

	public void execute(Runnable r) {
		// The queue is unbounded, so this never blocks or rejects.
		tasks.add(r);
	}

	public synchronized boolean isStarted() {
		return worker != null;
	}

	public synchronized void start() {
		worker = new Thread("pelmevex-trackers") {
			@Override
			public void run() {
				while (true) {
					try {
						tasks.take().run();
					} catch (InterruptedException e) {
						// An interrupt ends the worker.
						return;
					} catch (RuntimeException e) {
						Log.w("TaskExecutor", "task failed", e);
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}
}
