/*
 * Shows the engine's review prompt on the main thread and passes the chosen button back through
 * the touch input listener.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatapptrunk.NativeUse;

/**
 * The "Ask For Review" dialog. The engine gets this class and calls show with the texts; the
 * answer goes to the input listener's onReviewResponse (so to Gateway.inputResponseToAskForReview):
 * 1 for the positive button, 0 for the negative one.
 */
class RequestReview {

	static final int RESPONSE_NO = 0;
	static final int RESPONSE_YES = 1;

	@NativeUse
	static void show(final String title, final String message, final String yesText, final String noText) {
		// show may be called from the engine's thread, so the dialog is built in a posted task.
		Gateway.postToMain(new Runnable() {
			@Override
			public void run() {
				DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only BUTTON_POSITIVE gives 1; every other button gives 0.
						int response = which == DialogInterface.BUTTON_POSITIVE ? RESPONSE_YES : RESPONSE_NO;
						// The listener is looked up at click time, not when the dialog opens.
						FatAppProcess.getInstance().touchInput.getListener().onReviewResponse(response);
					}
				};
				new AlertDialog.Builder(Gateway.getSession())
						.setTitle(title)
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton(yesText, answer)
						.setNegativeButton(noText, answer)
						.show();
			}
		});
	}
}
