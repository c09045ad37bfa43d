/*
 * Connects the Java side of the app to its native engine. initialise creates the application
 * context, main-thread handler, dispatch queue and resource access, then schedules the startup
 * task queues. initialiseNative later sets the cache directory, lifecycle, audio engine and
 * session, then binds native code, so it needs initialise to have run first. The annotated static
 * methods are called back from native code for cache-file I/O, audio class choice, audio focus,
 * proxy, language, permission and share requests. Share and audio-focus requests are posted to the
 * main thread rather than handled inline.
 */
package com.welletec.android.library;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.welletec.android.config.AppKeys;
import com.welletec.android.library.audiostub.AudioStubManager;
import com.welletec.android.library.opensl.BufferingMusicQueuePlayer;
import com.welletec.android.modules.ModuleSetup;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.FrameworkHost;
import com.welletec.fatappframework.ResourceAccess;
import com.welletec.fatapptrunk.AppContext;
import com.welletec.fatapptrunk.NativeUse;
import com.welletec.fatapptrunk.StartupTasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FatApp {

	/**
	 * Created eagerly when the class loads; the constructor is private, so this is the only
	 * instance made here.
	 */
	public static FatApp instance = new FatApp();
	public static FatAppBridge bridge = new FatAppBridge();
	// -- Members
	public static ResourceAccess resourceAccess;
	public static AppLifecycle appState;
	public static MainThreadDispatcher mainThreadQueue;
	public static AudioStubManager audioEngine;
	public static SessionInfo sessionInfo;
	public static File cacheDirectory;

	// -- Initialisation
	static String platformId;
	/**
	 * Passed unchanged as modeId to bindNativeCode; nothing here changes it from 0.
	 */
	static int nativeMode = 0;
	static boolean initialised;
	static boolean needsFocus;
	static final Object lock = new Object();
	/**
	 * Handshake value guarded by lock: 0 initially, 1 once waitForSignal is waiting, and
	 * waitForSignal returns only after it becomes 2.
	 */
	static int syncState = 0;

	// -- Private constructor
	private FatApp() {

	}

	// -- Test whether a process whose name starts with "idv.aqua.bulldog" is running
	public static boolean isGameProcessRunning(Context context) {
		boolean running = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		for (int i = 0; i < procInfos.size(); i++) {
			String procName = procInfos.get(i).processName;
			if (procName.startsWith("idv.aqua.bulldog")) {
				running = true;
				break;
			}
		}
		return running;
	}	

	/**
	 * Any thread may add to this concurrent queue and runPendingTasks empties it;
	 * onMainThreadTasks is a plain list that runPendingTasks locks on itself while iterating.
	 */
	public static final ConcurrentLinkedQueue<Runnable> pendingTasks = new ConcurrentLinkedQueue<Runnable>();
	static final ArrayList<Runnable> onMainThreadTasks = new ArrayList<Runnable>();
	static final ArrayList<Runnable> secondaryTasks = new ArrayList<Runnable>();
	static final ArrayList<Runnable> tertiaryTasks = new ArrayList<Runnable>();

	public static void runPendingTasks() {

		// Drain task queue and perform ops

		for (;;) {
			// poll returns null once the queue is empty, which ends the loop; tasks queued by a
			// running task are picked up in the same drain.
			Runnable toRun = pendingTasks.poll();
			if (toRun != null) {
				toRun.run();
			} else {
				break;
			}
		}

		// Dispatch main-thread
		synchronized (onMainThreadTasks) {
			// These runnables are not removed here, so each one runs again on every call; other
			// threads must synchronize on the list to change it.
			for (Runnable r : onMainThreadTasks) {
				r.run();
			}
		}
	}

	// -- Accessors called from native
	@NativeUse
	public static boolean HaveCacheFile(String name) {
		// Resolved under cacheDirectory, which initialiseNative sets; a directory with the same
		// name counts as absent.
		File f = new File(cacheDirectory, name);
		return f.exists() && f.isFile();
	}

	@NativeUse
	public static void WriteCacheFile(String name, byte[] data) {

		File f = new File(cacheDirectory, name);
		// An existing directory or read-only file is left alone and the call returns silently; a
		// missing file is created and an existing one is overwritten from the start.
		if (f.exists()) {
			if (!f.isFile() || !f.canWrite()) {
				return;
			}
		}

		try {
			FileOutputStream fos = new FileOutputStream(f);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			// Failures are only printed, so native callers get no sign that the write failed.
			e.printStackTrace();
		}
	}

	@NativeUse
	public static byte[] ReadCacheFile(String name) {

		File f = new File(cacheDirectory, name);
		if (f.exists() && f.isFile() && f.canRead()) {
			try {
				FileInputStream fis = new FileInputStream(f);
				try {
					// The buffer is sized from the current file length, e.g. a 512-byte file gives
					// a 512-element array.
					byte[] chars = new byte[(int) f.length()];
					fis.read(chars);
					return chars;
				} finally {
					fis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Null stands for a missing, unreadable or failed read.
		return null;
	}

	@NativeUse
	public static void RemoveCacheFile(String name) {

		File f = new File(cacheDirectory, name);
		if (f.exists()) {
			// The delete result is ignored; a directory with this name is only removed when empty.
			f.delete();
		}
	}

	@NativeUse
	public static void SetMultiTouchEnabled(boolean enable) {
		FatAppProcess.getInstance().touchInput.setMultiTouchEnabled(enable);
	}

	@NativeUse
	public static Object getMusicInterfaceClass() {
		return MusicInterface.class;
	}

	@NativeUse
	public static Object getMusicPlayerClass() {
		return MusicPlayer.class;
	}

	@NativeUse
	public static Object getMusicQueuePlayerClass() {

		// The buffering player needs both engine support and API 14 or later, e.g. API 13 gets
		// MusicQueuePlayer even when buffering is supported.
		if (AudioStubManager.bufferingSupported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return BufferingMusicQueuePlayer.class;
		} else {
			return MusicQueuePlayer.class;
		}
	}

	@NativeUse
	public static Object getSoundInterfaceClass() {
		return SoundInterface.class;
	}

	@NativeUse
	private static void requestAudioFocus(boolean focus) {
		// Focus changes run on the main thread through mainThreadQueue, which initialise creates,
		// so this must not be called before that.
		FatApp.mainThreadQueue.post(new AudioFocusTask(focus));
	}

	@NativeUse
	private static Object[] getHTTPProxy() {
		// Slot 0 holds the host and slot 1 the port as an Integer; either may stay null.
		Object[] result = new Object[] { null, null };
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			result[0] = System.getProperty("http.proxyHost");
			String port = System.getProperty("http.proxyPort");
			try {
				// A missing or non-numeric port makes Integer.valueOf throw, which leaves slot 1
				// null while the host is still returned.
				result[1] = Integer.valueOf(port);
			} catch (NumberFormatException nfe) {
				// Ignore
 			}
		} else {
			Context context = AppContext.context;
			// Before API 11 the proxy settings come from android.net.Proxy for the application
			// context.
			result[0] = Proxy.getHost(context);
			result[1] = Proxy.getPort(context);
		}

		return result;
	}

	@NativeUse
	public static String getCurrentLanguage() {

		// Locale.toString gives forms such as zh_CN or pt_BR; only Chinese and Portuguese are
		// rewritten, so other languages come back in that underscore form, e.g. en_US.
		String lang = AppContext.context.getResources().getConfiguration().locale.toString();
		if (lang.startsWith("zh")) {
			String suffix = lang.substring(2);
			// Script tags decide first; otherwise region CN or SG means Simplified and anything
			// else, bare zh included, means Traditional, e.g. zh_TW becomes zh-Hant.
			if (suffix.contains("Hans")) {
				lang = "zh-Hans";
			} else if (suffix.contains("Hant")) {
				lang = "zh-Hant";
			} else if (suffix.contains("CN") || suffix.contains("SG")) {
				lang = "zh-Hans";
			} else {
				lang = "zh-Hant";
			}
		} else if (lang.startsWith("pt")) {
			String suffix = lang.substring(2);
			// Only Portugal maps to pt-PT; pt_BR and bare pt both become pt.
			if (suffix.contains("PT")) {
				lang = "pt-PT";
			} else {
				lang = "pt";
			}
		}

		return lang;
	}

	// -- Initialisation called from App Init module
	public static void initialise(Runnable startup, Runnable halt) {
		
		// First-time initialisation
		if (AppContext.context == null) {

			// Application Context
			Activity activity = AppContext.activity;
			// The null-context guard makes later calls do nothing; AppContext.activity must
			// already be assigned or this line throws.
			AppContext.context = activity.getApplicationContext();

			// Main Thread Handler
			AppContext.handler = new Handler(Looper.getMainLooper());

			ModuleSetup.initialise(AppKeys.getApiKey(), false);

			// Main Thread Queue
			FatApp.mainThreadQueue = new MainThreadDispatcher();

			// -- Resource Access
			FatApp.resourceAccess = new ResourceAccess(AppContext.context);

			// The first queue runs synchronously below; the second gets the activity start task
			// and is scheduled with ready and failure tasks; the third carries input setup and is
			// enqueued last.
			TaskQueue taskHaltOffMain = new TaskQueue();
			TaskQueue taskHaltOnMain = new TaskQueue();
			TaskQueue taskShutdownOnMain = new TaskQueue();

			// Register input on final task queue
			taskShutdownOnMain.add(new InputSetupTask());

			// StartupTasks receives all three queues before any of them runs.
			FrameworkHost.instance.register(new StartupTasks(taskHaltOffMain, taskHaltOnMain, taskShutdownOnMain));

			// Run the first task queue now
			taskHaltOffMain.run();

			// Enqueue the main thread starter task
			taskHaltOnMain.add(new ActivityStartTask(activity));

			TaskScheduler.schedule(taskHaltOnMain, new ReadyTask(), new FailedTask());

			TaskScheduler.enqueue(taskShutdownOnMain);

		}
	}

	// -- Waits for signal
	public static void waitForSignal() {
		synchronized (lock) {

			// Setting 1 and notifying wakes a thread waiting for this one to arrive; the loop
			// re-checks after each wake, so spurious or unrelated notifies do not end the wait.
			syncState = 1;
			lock.notify();

			while (syncState != 2) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					// An interruption is printed and the wait resumes, so this only returns once
					// syncState is 2.
					e.printStackTrace();
				}
			}
		}
	}

	// -- External storage permission: 1 granted, 0 denied, -1 otherwise
	@NativeUse
	public static int checkGalleryPermission() {
		int retval = -1;
		
		// checkSelfPermission gives GRANTED or DENIED, and any other value maps to -1.
		int result = ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.WRITE_EXTERNAL_STORAGE);	
		if (result == PackageManager.PERMISSION_GRANTED) {
			retval = 1;
		}
		else if (result == PackageManager.PERMISSION_DENIED) {
			retval = 0;
		}
		return retval;
	}

	// -- Native Share
	@NativeUse
	public static void showShareSheet(int[] toShare, int width, int height, String subject, String msg) {

		Activity activity = AppContext.activity;
		File shareImage = null;

		if (toShare != null) {

			// Save the bitmap into the cache folder.

			Bitmap bmp = Bitmap.createBitmap(toShare, width, height, Bitmap.Config.ARGB_8888);
			// toShare holds width*height ARGB pixels; the image is written to
			// images/screenshot_image.png under the cache directory, replacing the previous
			// screenshot each time.
			File fileDir = new File(activity.getCacheDir(), "images");
			File imageFile = new File(fileDir, "screenshot_image.png");
			fileDir.mkdirs();

			try {
				FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
				// PNG is lossless, so the quality argument has no effect; a false result or any
				// I/O error deletes the file and leaves shareImage null, so only text is shared.
				boolean result = bmp.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
				fileOutputStream.close();
				if (!result) {
					imageFile.delete();
				} else {
					shareImage = imageFile;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				imageFile.delete();
			} catch (IOException e) {
				e.printStackTrace();
				imageFile.delete();
			}		
		}

		// The share UI is built on the main thread through AppContext.handler, with the image file
		// or null.
		AppContext.handler.post(new ShareSheetTask(shareImage, activity, subject, msg));
	}

	/**
	 * Needs initialise to have run, since resourceAccess set there is passed to bindNativeCode.
	 */
	protected static void initialiseNative(Activity activity) {

		// Cache Directory for File IO...
		FatApp.cacheDirectory = activity.getCacheDir();

		// Start app lifecycle events
		FatApp.appState = new AppLifecycle();

		// Audio Engine
		FatApp.audioEngine = new AudioStubManager();

		// -- Facebook interface
		FacebookManager fbManager = FacebookManager.getInstance();

		// -- Local Process
		FatAppProcess process = FatAppProcess.getInstance();

		// The values read here all go to bindNativeCode: platformId as implClass plus appKey and
		// appSecret, and appSecret also builds SessionInfo.
		FatApp.platformId = process.getString(16553);

		String appKey = process.getString(20010);
		String appSecret = process.getString(4122);

		FatApp.sessionInfo = new SessionInfo(appSecret);
		new ActivityBootstrap(activity).start();

		// -- Start audio engine
		FatApp.audioEngine.start();

		// sessionInfo must exist before this call because its native interface is an argument; a
		// false return aborts startup with a RuntimeException.
		if (!bindNativeCode(nativeMode, Build.VERSION.SDK_INT, Build.MODEL, FatApp.platformId, appKey, appSecret, FatApp.resourceAccess, fbManager, sessionInfo.getNativeInterface())) {
			throw new RuntimeException("Failed to bind native code");
		}
	}

	private static native boolean bindNativeCode(int modeId, int apiLevel, String deviceModel, String implClass, String appKey, String appSecret, Object managerInterface,
			Object fbJavaInterface, Object sessionInterface);
}
