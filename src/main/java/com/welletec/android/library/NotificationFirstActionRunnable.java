/*
 * Opens the web page whose URL the parent's task holds, through a chooser so the user picks the
 * app each time, started from the current Gateway session.
 */
package com.welletec.android.library;

import android.content.Intent;
import android.net.Uri;

class NotificationFirstActionRunnable implements Runnable
{

	final NotificationFirstAction parent;

	NotificationFirstActionRunnable(NotificationFirstAction parent)
	{
		this.parent = parent;
	}

	@Override
	public void run()
	{
		String urlString = parent.task.url;
		Intent viewWebPageIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
		Intent chosenIntent = Intent.createChooser(viewWebPageIntent, "webPage");
		Gateway.getSession().startActivity(chosenIntent);
	}
}
