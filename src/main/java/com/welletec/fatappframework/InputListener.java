/*
 * A callback interface with one method per kind of event: touch pointers, three floats for
 * onOrientation, the review answer as an int state, and a reset signal.
 */
package com.welletec.fatappframework;

/**
 * Receives the framework's input events. TouchInput delivers the touches; the review dialog
 * delivers its answer.
 */
public interface InputListener {

	public void onOrientation(float az, float el, float roll);

	/**
	 * One pointer of a touch event. ts is in seconds, action a MotionEvent action (ACTION_DOWN,
	 * ACTION_UP, ACTION_MOVE or ACTION_CANCEL), and maxX, maxY the extent of the screen.
	 */
	public void onTouchEvent(double ts, int action, int pointerId, float x, float y, float maxX, float maxY);

	public void onReviewResponse(int state);

	public void onReset();
}
