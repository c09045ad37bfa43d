/*
 * Turns one MotionEvent into zero or more listener calls. There is one call for each pointer that
 * the action concerns and that the multi-touch setting allows, with the time in seconds and the
 * screen size in pixels.
 */
package com.welletec.fatappframework;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.welletec.fatapptrunk.AppContext;

/**
 * Splits touch events into one call per pointer for the registered InputListener. With
 * multi-touch off only the first pointer (id 0) goes through.
 */
public class TouchInput {

	/**
	 * Both fields are volatile, so a value set on one thread is seen by onTouchEvent on another.
	 */
	private volatile boolean multiTouchEnabled = true;
	private volatile InputListener listener;

	public void setMultiTouchEnabled(boolean enable) {
		multiTouchEnabled = enable;
	}

	public void setListener(InputListener listener) {
		this.listener = listener;
	}

	public InputListener getListener() {
		return listener;
	}

	public boolean onTouchEvent(MotionEvent e) {
		// The listener is read once into a local, so a listener swapped or cleared in mid-event
		// does not change this event's calls.
		InputListener l = listener;
		// Touches before input set-up has run are not handled.
		if (l == null) {
			return false;
		}

		// A second finger going down or up is reported as a plain down or up of that pointer.
		int masked = e.getActionMasked();
		int action = masked;
		if (masked == MotionEvent.ACTION_POINTER_DOWN) {
			action = MotionEvent.ACTION_DOWN;
		} else if (masked == MotionEvent.ACTION_POINTER_UP) {
			action = MotionEvent.ACTION_UP;
		}
		// Moves and cancels concern every pointer; downs and ups only the pointer at the action index.
		boolean allPointers = masked == MotionEvent.ACTION_MOVE || masked == MotionEvent.ACTION_CANCEL;

		DisplayMetrics metrics = AppContext.context.getResources().getDisplayMetrics();
		// Example: an event time of 1500 ms becomes 1.5 seconds.
		double ts = e.getEventTime() / 1000.0;
		for (int i = 0; i < e.getPointerCount(); i++) {
			int id = e.getPointerId(i);
			// Example: a second finger goes down at action index 1 with pointer id 1. That gives
			// one ACTION_DOWN call for id 1, and none when multi-touch is off.
			if ((allPointers || i == e.getActionIndex()) && (multiTouchEnabled || id == 0)) {
				l.onTouchEvent(ts, action, id, e.getX(i), e.getY(i), metrics.widthPixels, metrics.heightPixels);
			}
		}
		return true;
	}
}
