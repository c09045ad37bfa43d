/*
 * The registry is itself a LifecycleListener, so one object can be fed the callbacks and forward
 * each to every listener, in the order they were added.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * The listeners that receive the Activity's lifecycle callbacks. A listener added after onCreate
 * still receives onCreate first, with the state the Activity was created with.
 */
public class LifecycleRegistry implements LifecycleListener {

	private final ArrayList<LifecycleListener> listeners = new ArrayList<LifecycleListener>();
	private boolean created;
	private Bundle createdState;

	public void addListener(LifecycleListener listener) {
		listeners.add(listener);
		if (created) {
			// Replayed only for late listeners. After onDestroy, created is false, so nothing is
			// replayed until the next onCreate.
			listener.onCreate(createdState);
		}
	}

	public void removeListener(LifecycleListener listener) {
		// Removes the first match only, so a listener that was added twice stays registered once.
		listeners.remove(listener);
	}

	private LifecycleListener[] snapshot() {
		// Callbacks loop over this copy, so a listener may add or remove listeners during dispatch
		// without a ConcurrentModificationException. Such changes take effect from the next
		// callback.
		return listeners.toArray(new LifecycleListener[0]);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before dispatch, so a listener added from inside an onCreate callback gets its
		// replay at once.
		created = true;
		createdState = savedInstanceState;
		for (LifecycleListener l : snapshot()) {
			l.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		for (LifecycleListener l : snapshot()) {
			l.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (LifecycleListener l : snapshot()) {
			l.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onResume() {
		for (LifecycleListener l : snapshot()) {
			l.onResume();
		}
	}

	@Override
	public void onStop() {
		for (LifecycleListener l : snapshot()) {
			l.onStop();
		}
	}

	@Override
	public void onDestroy() {
		created = false;
		for (LifecycleListener l : snapshot()) {
			l.onDestroy();
		}
	}
}
