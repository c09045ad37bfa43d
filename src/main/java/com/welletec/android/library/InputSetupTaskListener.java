/*
 * Forwards touch events and review answers from the framework's input callbacks to the matching
 * native Gateway methods and ignores orientation and reset callbacks.
 */
package com.welletec.android.library;

import com.welletec.fatappframework.InputListener;

class InputSetupTaskListener implements InputListener
{
	final InputSetupTask parent;

	InputSetupTaskListener(InputSetupTask parent) {
		this.parent = parent;
	}

	@Override
	public void onOrientation(float az, float el, float roll) {
	}

	@Override
	public void onTouchEvent(double ts, int action, int pointerId, float x, float y, float maxX, float maxY)
	{
		// pointerId is passed as the native pointIndex argument.
		Gateway.inputTouchEvent(ts, action, pointerId, x, y, maxX, maxY);
	}

	@Override
	public void onReviewResponse(int state)
	{
		Gateway.inputResponseToAskForReview(state);
	}

	@Override
	public void onReset() {

	}
}
