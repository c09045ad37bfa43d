/*
 * Drives the engine-facing services of FatApp and NativeGateway against a real GameSession under
 * Robolectric, and checks what reaches the engine or the Android framework. Each test gets a fresh
 * activity from start() and tears it down in stop(). Many services post their work to the main
 * looper, so tests call idle() before asserting. Engine calls are seen as text captured by
 * EngineOutput.capture, and framework effects are read back through Robolectric shadows of the
 * activity, alarm, notification, audio and package services. Static switches and system settings
 * that a test changes are restored in finally blocks, so later tests see the defaults.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBarLayoutParams;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatapptrunk.AppContext;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine-called services, driven as the engine calls them through FatApp and NativeGateway. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

	/**
	 * Rebuilt for every test by start(), so state held by one activity never carries over to the
	 * next test.
	 */
	private ActivityController<GameSession> controller;
	private GameSession session;

	@Before
	public void start() {
		// Start afresh so that AppContext refers to this test's application.
		AppContext.context = null;
		// setup() takes the activity through create, start and resume, so the session is fully
		// running before any service is called.
		controller = Robolectric.buildActivity(GameSession.class).setup();
		session = controller.get();
		// Drains work that creation posted to the main looper, so every test begins with an empty
		// queue.
		idle();
	}

	@After
	public void stop() {
		// Walks the activity through the rest of its life cycle, so no test leaves one running.
		controller.pause().stop().destroy();
	}

	private static void idle() {
		// Runs every task queued on the main looper; services that post to the main thread have
		// done nothing until this is called.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls a private FatApp method as the engine does. */
	private static Object call(String name, Object... args) throws Exception {
		// Matches on the name alone and takes the first declared method found, so overloads of one
		// name are not told apart; invoking with a null receiver works only for static methods.
		for (Method m : FatApp.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		// Reached only when FatApp declares no method of that name.
		throw new NoSuchMethodException(name);
	}

	private Intent nextChooser() {
		// Takes the most recently started activity, which must be a chooser that wraps the real
		// intent in EXTRA_INTENT.
		Intent chooser = shadowOf(session).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser;
	}

	@Test
	public void touchesReachEngineOnlyFirstPointerWithoutMultiTouch() {
		// Two pointers with ids 0 and 1; only x is set, so every y reaches the engine as 0.
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[1].id = 1;
		props[0].id = 0;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 10;
		coords[1].x = 20;
		// The event time of 2500 ms reaches the engine as 2.5, so times are passed in seconds; the
		// action argument 2 is the value of ACTION_MOVE.
		MotionEvent move = MotionEvent.obtain(0, 2500, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// The engine lines are expected to carry the display width right after the coordinates.
		int w = session.getResources().getDisplayMetrics().widthPixels;

		// With multi-touch on, a move sends one engine line per pointer, both with action 2.
		String both = EngineOutput.capture(() -> session.onTouchEvent(move));
		assertTrue(both, both.contains("engine: inputTouchEvent(2.5, 2, 0, 10, 0, " + w));
		assertTrue(both, both.contains("engine: inputTouchEvent(2.5, 2, 1, 20, 0, " + w));

		// A second finger going up is an up of that pointer, dropped without multi-touch.
		MotionEvent up = MotionEvent.obtain(0, 2600, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		// The pointer-up for index 1 reaches the engine as action 1 for pointer 1, at x 20 and
		// time 2.6.
		assertTrue(EngineOutput.capture(() -> session.onTouchEvent(up)).contains("inputTouchEvent(2.6, 1, 1, 20"));
		// The switch is static, so finally turns it back on even when an assertion fails.
		FatApp.SetMultiTouchEnabled(false);
		try {
			String first = EngineOutput.capture(() -> session.onTouchEvent(move));
			// Splitting on the call name yields one more piece than there are calls, so exactly
			// one call is required: pointer 0 alone.
			assertEquals(first, 1, first.split("inputTouchEvent").length - 1);
			assertTrue(first.contains("inputTouchEvent(2.5, 2, 0, 10"));
			assertFalse(EngineOutput.capture(() -> session.onTouchEvent(up)).contains("inputTouchEvent"));
		} finally {
			FatApp.SetMultiTouchEnabled(true);
		}
	}

	@Test
	public void cacheFilesRoundTripAndDirectoryCountsAsAbsent() {
		byte[] data = { 1, 2, 3 };
		FatApp.WriteCacheFile("save.bin", data);
		assertTrue(FatApp.HaveCacheFile("save.bin"));
		assertArrayEquals(data, FatApp.ReadCacheFile("save.bin"));
		// After removal, reading answers null rather than throwing or returning an empty array.
		FatApp.RemoveCacheFile("save.bin");
		assertFalse(FatApp.HaveCacheFile("save.bin"));
		assertNull(FatApp.ReadCacheFile("save.bin"));

		// A directory with that name in the cache directory is neither reported as present nor
		// read.
		assertTrue(new File(session.getCacheDir(), "dir").mkdir());
		assertFalse(FatApp.HaveCacheFile("dir"));
		assertNull(FatApp.ReadCacheFile("dir"));
	}

	@Test
	public void languageMappings() {
		// The locale is set on the shared configuration object that FatApp.getCurrentLanguage
		// reads, and finally puts the old value back.
		Configuration config = AppContext.context.getResources().getConfiguration();
		Locale saved = config.locale;
		// Chinese maps to a script tag by region, and Portuguese keeps its region only for
		// Portugal; British English is joined with an underscore, not a hyphen.
		String[][] cases = { { "zh", "CN", "zh-Hans" }, { "zh", "SG", "zh-Hans" }, { "zh", "TW", "zh-Hant" },
				{ "pt", "PT", "pt-PT" }, { "pt", "BR", "pt" }, { "en", "GB", "en_GB" } };
		try {
			for (String[] c : cases) {
				config.locale = new Locale(c[0], c[1]);
				assertEquals(c[2], FatApp.getCurrentLanguage());
			}
			// An explicit Hans script decides the answer even for Hong Kong, a region no case
			// above covers.
			config.locale = new Locale.Builder().setLanguage("zh").setRegion("HK").setScript("Hans").build();
			assertEquals("zh-Hans", FatApp.getCurrentLanguage());
		} finally {
			config.locale = saved;
		}
		// NativeGateway's answer is checked against the JVM default locale, which is restored
		// afterwards.
		Locale def = Locale.getDefault();
		try {
			Locale.setDefault(new Locale("pt", "BR"));
			assertEquals("pt", NativeGateway.getCurrentLanguage());
		} finally {
			Locale.setDefault(def);
		}
	}

	@Test
	public void deviceInfo() throws Exception {
		// The proxy comes from the standard http.proxyHost and http.proxyPort system properties.
		System.setProperty("http.proxyHost", "127.0.0.1");
		try {
			System.setProperty("http.proxyPort", "3128");
			// A numeric port comes back as an Integer beside the host; a port that does not parse
			// comes back as null.
			assertArrayEquals(new Object[] { "127.0.0.1", 3128 }, (Object[]) call("getHTTPProxy"));
			System.setProperty("http.proxyPort", "none");
			assertArrayEquals(new Object[] { "127.0.0.1", null }, (Object[]) call("getHTTPProxy"));
		} finally {
			// Cleared so that later tests see no proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}

		// checkGalleryPermission answers 1 when WRITE_EXTERNAL_STORAGE is granted and 0 when it is
		// denied.
		shadowOf(session.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals(1, FatApp.checkGalleryPermission());
		shadowOf(session.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertEquals(0, FatApp.checkGalleryPermission());

		// The app's own package counts as installed; an unknown package does not.
		assertTrue(NativeGateway.isAppInstalled(session.getPackageName()));
		assertFalse(NativeGateway.isAppInstalled("com.example.absent"));

		ActivityManager am = (ActivityManager) session.getSystemService(Context.ACTIVITY_SERVICE);
		// No process list has been set yet, so the check answers false.
		assertFalse(FatApp.isGameProcessRunning(session));
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
		game.processName = "idv.aqua.bulldog:game";
		// Once the activity manager reports a process with the game-process name, the check turns
		// true.
		shadowOf(am).setProcesses(Arrays.asList(game));
		assertTrue(FatApp.isGameProcessRunning(session));
	}

	@Test
	public void shareSheetChoosesImageTextOrAnything() {
		// Four ARGB pixels make a 2 by 2 image; the title and message are joined with one space
		// into the shared text.
		FatApp.showShareSheet(new int[] { 0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff }, 2, 2, "Score", "42 goals");
		// Sharing is posted to the main thread, so nothing is written or started before idle().
		idle();
		// The pixels are saved as a PNG under images in the cache directory before sharing.
		assertTrue(new File(session.getCacheDir(), "images/screenshot_image.png").isFile());
		Intent chooser = nextChooser();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Send image to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals("image/*", send.getType());
		assertEquals("Score 42 goals", send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The image is shared through a content URI from the app's file provider, not a file path.
		assertTrue(image.toString(), image.toString().startsWith("content://com.welletec.flicksoccer16.fileprovider/"));

		// With no pixels only the text is sent; with neither pixels nor text, the chooser accepts
		// any type.
		FatApp.showShareSheet(null, 0, 0, null, "42 goals");
		idle();
		chooser = nextChooser();
		assertEquals("Send text to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals("text/plain", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		FatApp.showShareSheet(null, 0, 0, null, null);
		idle();
		chooser = nextChooser();
		assertEquals("Send to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
		assertEquals("*/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

		// A package that declares no providers shares the text alone.
		shadowOf(session.getPackageManager()).getInternalMutablePackageInfo(session.getPackageName()).providers = null;
		FatApp.showShareSheet(new int[] { 0xffff0000 }, 1, 1, null, "42 goals");
		idle();
		assertEquals("text/plain", ((Intent) nextChooser().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
	}

	@Test
	public void openUrlAndMarketThroughWebPageChooser() {
		NativeGateway.openURL("http://127.0.0.1/news");
		NativeGateway.openMarket("com.welletec.flicksoccer16");
		idle();
		// Started activities come back newest first.
		for (String url : new String[] { "market://details?id=com.welletec.flicksoccer16", "http://127.0.0.1/news" }) {
			Intent chooser = nextChooser();
			assertEquals("webPage", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
			Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
		}
	}

	/** Shows ShowNotification's alert and checks its texts; answers the negative button's text or null. */
	private static AlertDialog alert(String choiceNo, String choiceYes, String positive) {
		NativeGateway.ShowNotification("Title", "Message", choiceNo, choiceYes);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Title", shadowOf(dialog).getTitle().toString());
		assertEquals("Message", shadowOf(dialog).getMessage().toString());
		assertEquals(positive, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The dialog is returned so callers can check its negative button and press buttons later.
		return dialog;
	}

	@Test
	public void alertButtonTextsAndCounter() {
		// The counter is static and shared, so it is compared relative to its value when the test
		// starts.
		int before = NativeGateway.gAlertCounter.get();
		// With no choices, the positive button reads OK and the negative one is hidden.
		AlertDialog ok = alert(null, null, "OK");
		assertEquals(View.GONE, ok.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// A yes text labels the positive button, and the negative one stays hidden even when a no
		// text is given.
		AlertDialog sure = alert("Nope", "Sure", "Sure");
		assertEquals(View.GONE, sure.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		// A no text without a yes text gives fixed Yes and No labels; the given text is not shown.
		AlertDialog no = alert("Nope", null, "Yes");
		assertEquals("No", no.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Each alert shown adds one to the counter.
		assertEquals(before + 3, NativeGateway.gAlertCounter.get());
		assertTrue(NativeGateway.isNotificationShowing());

		// Pressing any button of an alert takes one off the counter; once all three are closed it
		// is back at its start value and no notification counts as showing.
		ok.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		no.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(before, NativeGateway.gAlertCounter.get());
		assertFalse(NativeGateway.isNotificationShowing());
	}

	@Test
	public void exitGoesHomeOrConfirmsAndFinishes() {
		// Without confirmation the app starts the home screen, and the session does not finish.
		NativeGateway.requestToExit(false);
		Intent home = shadowOf(session).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(session.isFinishing());

		// With confirmation a dialog is posted first, and only its positive button finishes the
		// session.
		NativeGateway.requestToExit(true);
		idle();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave the game?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(session.isFinishing());
	}

	@Test
	public void localNotificationsFireAndCancel() {
		Context app = session.getApplicationContext();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// The arguments are the delay in seconds, the notification tag, the id and the small icon.
		NativeGateway.queueLocalNotification(60, "daily", 7, android.R.drawable.ic_dialog_info);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The 60 s delay becomes 60000 ms past elapsed real time; Robolectric's clock does not
		// move between the call and this check, so the sum is exact.
		assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.triggerAtTime);

		// Firing the alarm posts the notification under the queued tag and id.
		alarms.fireAlarm(alarm);
		idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("daily", 7);
		// No title was given, so the notification is titled untitled.
		assertEquals("untitled", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(android.R.drawable.ic_dialog_info, n.getSmallIcon().getResId());

		// Each queued notification schedules its own alarm, and cancelAllLocalNotifications
		// removes every pending one.
		NativeGateway.queueLocalNotification(60, "a", 1, android.R.drawable.ic_dialog_info);
		NativeGateway.queueLocalNotification(90, "b", 2, android.R.drawable.ic_dialog_info);
		assertEquals(2, alarms.getScheduledAlarms().size());
		NativeGateway.cancelAllLocalNotifications();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void notificationTapReachesEngineOnce() {
		Context app = session.getApplicationContext();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NativeGateway.queueLocalNotification(30, "daily-cup", 12, android.R.drawable.ic_dialog_info);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("daily-cup", 12);
		// This is the intent the notification's PendingIntent would deliver on a tap.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();

		// Opened by the tap while the game was closed, then while it runs; stop() closes it.
		controller.pause().stop().destroy();
		// The new activity is built with the tap intent, so its creation handles the notification.
		controller = Robolectric.buildActivity(GameSession.class, tap);
		String out = EngineOutput.capture(() -> {
			controller.setup();
			idle();
			controller.newIntent(tap);
			idle();
		});
		// The engine hears the notification tag with null and false, both when the tap starts the
		// game and when the game is already running.
		String heard = "engine: inputLocalNotificationAction(daily-cup, null, false)";
		// The action must reach the engine only after the native activity exists.
		assertTrue(out, out.indexOf("nativeActivityCreate") < out.indexOf(heard));
		// Pattern.quote is needed because the expected text has parentheses, and the -1 limit
		// keeps trailing empty pieces, so a match at the very end still counts.
		assertEquals(out, 2, out.split(java.util.regex.Pattern.quote(heard), -1).length - 1);
	}

	@Test
	public void reviewAnswerReachesEngine() throws Exception {
		// The gateway hands out a Class; its static show method takes the title, message, positive
		// and negative texts.
		Class<?> review = (Class<?>) NativeGateway.getReviewDialogClass();
		review.getDeclaredMethod("show", String.class, String.class, String.class, String.class)
				.invoke(null, "Enjoying the game?", "Rate it", "Rate", "Later");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String out = EngineOutput.capture(() -> {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
		});
		assertTrue(out, out.contains("engine: inputResponseToAskForReview(1)"));
	}

	@Test
	public void postInitialisationAndAudioFocus() throws Exception {
		// The true flag makes initialisation request the notification permission, which the
		// activity shadow records.
		NativeGateway.postInitialisationOnMainThread(true);
		idle();
		assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS),
				Arrays.asList(shadowOf(session).getLastRequestedPermission().requestedPermissions));

		AudioManager audio = (AudioManager) AppContext.context.getSystemService(Context.AUDIO_SERVICE);
		String out = EngineOutput.capture(() -> {
			try {
				// The try turns checked exceptions from call() into an AssertionError inside the
				// capture block.
				call("requestAudioFocus", true);
				idle();
				// A granted request tells the engine music is allowed, and a refused one tells it
				// music is not; the two lines must appear in that order.
				shadowOf(audio).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
				call("requestAudioFocus", true);
				idle();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		assertTrue(out, out.contains("engine: inputMusicAllowed(true)\nengine: inputMusicAllowed(false)"));
		assertEquals(AudioManager.STREAM_MUSIC, shadowOf(audio).getLastAudioFocusRequest().streamType);

		// Passing false abandons focus with the same static listener that was used to request it.
		call("requestAudioFocus", false);
		idle();
		assertEquals(AudioFocusTask.focusListener, shadowOf(audio).getLastAbandonedAudioFocusListener());
	}

	@Test
	public void actionBarParamsReadLayoutGravity() {
		// A layout_gravity of center is read into the gravity field; with no gravity attribute the
		// field stays 0.
		ActionBarLayoutParams centred = new ActionBarLayoutParams(session, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "wrap_content")
				.addAttribute(android.R.attr.layout_height, "wrap_content")
				.addAttribute(android.R.attr.layout_gravity, "center").build());
		assertEquals(Gravity.CENTER, centred.gravity);
		ActionBarLayoutParams plain = new ActionBarLayoutParams(session, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.layout_width, "wrap_content")
				.addAttribute(android.R.attr.layout_height, "wrap_content").build());
		assertEquals(0, plain.gravity);
	}
}
