/*
 * Alarms and notifications are keyed by the int notification id. It is the request code of both
 * PendingIntents and the notify id, while the string identifier serves as the notify tag. The
 * pending set in shared preferences is read, changed and written back whole on every schedule,
 * fire and cancel. An alarm's extras travel in its intent, so the receiver needs no other stored
 * state to post the notification.
 */
package com.welletec.fatappframework.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import java.util.HashSet;
import java.util.Set;

/**
 * Local notifications: schedule sets an alarm that, after the given seconds, brings the intent
 * back to this receiver (declared in the manifest), which posts the notification. The ids of
 * pending alarms are kept in shared preferences so that cancelAll reaches every one, also after
 * the process has restarted.
 */
public class LocalNotifications extends BroadcastReceiver {

	static final String ACTION = "com.welletec.fatappframework.notifications.FIRE";
	static final String CHANNEL = "local";
	static final String PREFS = "local_notifications";
	static final String PENDING = "pending";
	/** The launch intent's extra that carries the identifier of the tapped notification. */
	public static final String TAPPED = "com.welletec.fatappframework.notifications.TAPPED";

	public static void schedule(Context context, String title, int seconds, String identifier, int notificationId, int iconId) {
		Intent intent = new Intent(context, LocalNotifications.class).setAction(ACTION)
				.putExtra("title", title).putExtra("identifier", identifier)
				.putExtra("id", notificationId).putExtra("icon", iconId);
		// One alarm per notification id: scheduling an id again replaces its alarm.
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm counts elapsed time since boot and wakes the device. The product seconds *
		// 1000L is computed in long; in int, 3,000,000 seconds would overflow.
		alarms.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000L, alarmIntent(context, notificationId, intent));

		Set<String> ids = pendingIds(context);
		// Ids are stored as decimal strings so that parseInt in cancelAll reads them back, and the
		// set keeps each id once.
		ids.add(String.valueOf(notificationId));
		prefs(context).edit().putStringSet(PENDING, ids).apply();
	}

	public static void cancelAll(Context context) {
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		for (String id : pendingIds(context)) {
			int notificationId = Integer.parseInt(id);
			// An intent without extras still finds the alarm, because PendingIntent matching
			// compares the action, component and request code but ignores extras.
			alarms.cancel(alarmIntent(context, notificationId, new Intent(context, LocalNotifications.class).setAction(ACTION)));
		}
		// Alarms that already fired left the set in onReceive, and notifications already posted
		// are not removed here.
		prefs(context).edit().remove(PENDING).apply();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The id defaults to 0 when the extra is absent.
		int id = intent.getIntExtra("id", 0);
		Set<String> ids = pendingIds(context);
		ids.remove(String.valueOf(id));
		// The id is removed before posting, so a cancelAll from this point on no longer reaches
		// it.
		prefs(context).edit().putStringSet(PENDING, ids).apply();

		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channels exist only from Android O on, and creating an existing channel again does
			// not change its importance.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		// A tap opens the game, or brings the running one back with onNewIntent, with the identifier.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(TAPPED, intent.getStringExtra("identifier"));
		builder.setContentTitle(intent.getStringExtra("title"))
				.setSmallIcon(intent.getIntExtra("icon", 0))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, id, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// A notification with the same identifier and id replaces the one already shown.
		manager.notify(intent.getStringExtra("identifier"), id, builder.build());
	}

	static PendingIntent alarmIntent(Context context, int notificationId, Intent intent) {
		// FLAG_UPDATE_CURRENT puts the new intent's extras into an existing match, and
		// FLAG_IMMUTABLE stops whoever fires it from filling in more.
		return PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// A copy, because the set that getStringSet returns must not be changed.
	static Set<String> pendingIds(Context context) {
		return new HashSet<String>(prefs(context).getStringSet(PENDING, new HashSet<String>()));
	}
}
