/*
 * Asks for POST_NOTIFICATIONS only when all three hold: the engine asked, the device runs Android
 * 13 or later, and it is not yet granted.
 */
package com.welletec.android.library;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Main-thread work after the engine has initialised. When asked to register for remote
 * notifications, it asks the user for the notification permission, which Android 13 and later
 * need before any notification can show.
 */
class PostInitialisationTask implements Runnable {

	static final int REQUEST_NOTIFICATIONS = 9001;

	final boolean registerForRemoteNotifications;

	PostInitialisationTask(boolean registerForRemoteNotifications) {
		this.registerForRemoteNotifications = registerForRemoteNotifications;
	}

	@Override
	public void run() {
		GameSession session = Gateway.getSession();
		// The version test comes first, so the permission calls only run where the permission
		// exists.
		if (registerForRemoteNotifications && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& session.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
			// The answer comes back to the session's onRequestPermissionsResult with
			// REQUEST_NOTIFICATIONS.
			session.requestPermissions(new String[] { Manifest.permission.POST_NOTIFICATIONS }, REQUEST_NOTIFICATIONS);
		}
	}
}
