/*
 * Runs as a background thread that takes event names from a queue bounded at 100 and passes each
 * to EventDispatcher.dispatch in arrival order. enqueue adds events only while the queue is
 * neither closed nor finished. run stops on the "SHUTDOWN" marker or an interrupt and then sets
 * finished, after which enqueue drops everything.
 */
package com.pelmevex.android.tracking;

import com.pelmevex.android.creative.EventDispatcher;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Singleton for queue.
 */
public class TrackingQueue extends Thread {


	private BlockingQueue<String> queue = new ArrayBlockingQueue<String>(100);
	
	private volatile boolean closed;
	private volatile boolean finished;
	private static TrackingQueue instance = new TrackingQueue();

	TrackingQueue() {
		
	}
	
	public static TrackingQueue getInstance() {
		return instance;
	}
	
	public void run() {
		try {
			while (true) {
				final String event = queue.take();
				
				// the shutdown marker is matched by reference
				if (event == "SHUTDOWN") break;
				
				// Dispatch the event
				EventDispatcher.dispatch(event);
			}
		} catch (InterruptedException e) {
			// stop processing when interrupted
		} finally {
			finished = true;
		}
	}
	
	
	public synchronized void enqueue(String event) {
		// Events beyond 100 are dropped rather than waited on.
		if (!closed && !finished && queue.size() < 100) {
			try {
				queue.put(event);
			} catch (InterruptedException e) {
		          Thread.currentThread().interrupt();
		          throw new RuntimeException("Unexpected interruption");
			}
		}
	}
	
}
