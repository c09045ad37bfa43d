/*
 * Shows a confirm dialog over the current session and finishes that session when the user agrees.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.welletec.flicksoccer16.R;

/**
 * Asks the user to confirm leaving the game; on confirm the session finishes.
 */
class ExitHandler {

	static void confirmExit() {
		// The engine may call from its own thread; the dialog is built on the main thread.
		Gateway.postToMain(new Runnable() {
			@Override
			public void run() {
				// Read when the task runs, so the dialog opens over the session current then.
				final GameSession session = Gateway.getSession();
				new AlertDialog.Builder(session)
						.setMessage(R.string.exit_confirm_message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// finish ends this Activity; cancel, having no listener, only
								// closes the dialog.
								session.finish();
							}
						})
						.setNegativeButton(android.R.string.cancel, null)
						.show();
			}
		});
	}
}
