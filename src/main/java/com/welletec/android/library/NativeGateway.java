/*
 * Static entry points called from native code. Dialogs, URLs, market pages and post-initialisation
 * run as tasks posted to the main thread through FatApp.mainThreadQueue or Gateway.postToMain.
 * Queries, exit and local notification work run on the caller's thread against the session from
 * Gateway.getSession.
 */
package com.welletec.android.library;

import android.content.Intent;

import com.welletec.fatappframework.notifications.LocalNotifications;
import com.welletec.fatapptrunk.AppContext;
import com.welletec.fatapptrunk.NativeUse;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

// -- Entry points called from native code
@NativeUse
class NativeGateway
{
	/**
	 * isNotificationShowing treats any value above zero as a dialog on screen.
	 */
	static AtomicInteger gAlertCounter = new AtomicInteger();

	public static void postInitialisationOnMainThread(boolean registerForRemoteNotifications)
	{
		FatApp.mainThreadQueue.post(new PostInitialisationTask(registerForRemoteNotifications));
	}
	
	public static void requestToExit(boolean withPrompt)
	{
		if (withPrompt) {
			ExitHandler.confirmExit();
		} else {
			// Without a prompt the app is not finished: the home intent only brings the launcher
			// forward.
			Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_HOME);
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        Gateway.getSession().startActivity(intent);
		}
	}
	
	public static Object getReviewDialogClass() {
		return RequestReview.class;
	}
	
	public static void openURL(String url)
	{
		Gateway.postToMain(new OpenUrlTask(url));
	}

	public static void openMarket(String itemRef)
	{
		Gateway.postToMain(new OpenMarketTask(itemRef));
	}

	public static boolean isAppInstalled(String packageName) {
		// Only packages with a launcher entry count as installed.
		return AppContext.activity.getPackageManager().getLaunchIntentForPackage(packageName) != null;
	}

	public static boolean isNotificationShowing() {
		return gAlertCounter.get() > 0;
	}

	public static void ShowNotification(String title, String msg, String choiceNo, String choiceYes) {

		String _positiveText;
		String _negativeText;

		// A yes label gives one button with that text; no labels give one OK button; only a no
		// label gives Yes and No buttons. The raw choices are passed along as well.
		if (choiceNo == null || choiceYes != null) {
			_positiveText = choiceYes != null ? choiceYes : "OK";
			_negativeText = null;
		} else {
			_positiveText = "Yes";
			_negativeText = "No";
		}

		Gateway.postToMain(new NotificationTask(title, msg, _positiveText, choiceYes, choiceNo, _negativeText));
	}
	
	public static void cancelAllLocalNotifications() {
		LocalNotifications.cancelAll(Gateway.getSession().getApplicationContext());
	}

	public static void queueLocalNotification(int seconds, String identifier, int notificationId, int iconId) {
		// The title is always untitled; the other arguments are passed through unchanged.
		LocalNotifications.schedule(Gateway.getSession().getApplicationContext(), "untitled", seconds, identifier, notificationId, iconId);
	}
	
	public static String getCurrentLanguage() {
		// Returns only the language code, e.g. zh for both Chinese variants, unlike
		// FatApp.getCurrentLanguage.
		return Locale.getDefault().getLanguage();
	}
}
