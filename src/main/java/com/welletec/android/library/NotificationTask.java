/*
 * A main-thread task built from the engine's alert request; it shows the dialog and keeps
 * NativeGateway.gAlertCounter equal to the number of these alerts on screen.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows an alert with a title, a message, a positive button and, when its text is non-null, a
 * negative button. NativeGateway.gAlertCounter is one higher while the alert shows. No answer goes
 * back to the engine, so choiceYes and choiceNo (the engine's own texts) are not kept.
 */
class NotificationTask implements Runnable {

	final String title;
	final String msg;
	final String positiveText;
	final String negativeText;

	NotificationTask(String title, String msg, String positiveText, String choiceYes, String choiceNo, String negativeText) {
		this.title = title;
		this.msg = msg;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
	}

	@Override
	public void run() {
		// Back and outside taps are disabled, so only a button closes the alert and the dismiss
		// listener always follows.
		AlertDialog.Builder builder = new AlertDialog.Builder(Gateway.getSession())
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(positiveText, null);
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, null);
		}
		AlertDialog dialog = builder.create();
		// Either button dismisses the alert.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				NativeGateway.gAlertCounter.decrementAndGet();
			}
		});
		// Raised before show and lowered on dismiss: two open alerts read 2, then 1 after one
		// closes.
		NativeGateway.gAlertCounter.incrementAndGet();
		dialog.show();
	}
}
