/*
 * Drives the game from one Activity: it registers itself as the session, builds the GL surface and
 * relays lifecycle, key, touch and notification events. Calls into the engine are posted to the
 * main handler, so they run after the start-up queues; AppContext.lifecycle listeners are called
 * directly.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.notifications.LocalNotifications;
import com.welletec.fatapptrunk.AppContext;

/**
 * The game's main Activity. It loads the engine library, starts the app through FatApp and hands
 * its lifecycle callbacks to the AppContext.lifecycle listeners and to the engine.
 */
public class GameSession extends Activity {

	private GLSurfaceView surface;

	static {
		// Runs when the class loads, so the native library is present before any engine call.
		System.loadLibrary("engine");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// FatApp.initialise reads AppContext.activity, so it is set first. Start-up runs only for
		// the first session of the process.
		AppContext.activity = this;
		Gateway.setSession(this);
		FatApp.initialise(null, null);

		// The engine renders into this surface through GameRenderer.
		surface = new GLSurfaceView(this);
		// GLSurfaceView needs the GL ES version set before setRenderer; 2 selects OpenGL ES 2.0.
		surface.setEGLContextClientVersion(2);
		surface.setRenderer(new GameRenderer());
		setContentView(surface);

		AppContext.lifecycle.onCreate(savedInstanceState);

		// Posted behind the start-up queues, so the engine is bound and the audio engine exists.
		Gateway.postToMain(new Runnable() {
			@Override
			public void run() {
				Gateway.nativeActivityCreate(GameSession.class, FatApp.audioEngine);
			}
		});
		// Only a fresh start reports the launch intent; a recreated Activity already reported it.
		if (savedInstanceState == null) {
			reportNotificationTap(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A later intent delivered to the running Activity is checked for a tap as well.
		reportNotificationTap(intent);
	}

	/** A tap on a local notification reaches the engine with its identifier, after start-up. */
	private void reportNotificationTap(Intent intent) {
		// Intents without that extra, such as a normal launch, report nothing.
		final String identifier = intent.getStringExtra(LocalNotifications.TAPPED);
		if (identifier != null) {
			Gateway.postToMain(new Runnable() {
				@Override
				public void run() {
					Gateway.inputLocalNotificationAction(identifier, null, false);
				}
			});
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppContext.lifecycle.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppContext.lifecycle.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppContext.lifecycle.onResume();
		// GLSurfaceView must be resumed and paused along with the Activity.
		surface.onResume();
		// Read now, on the main thread; a null result means offline, so both flags go false.
		final NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// The engine calls are posted, as nativeActivityCreate is, so they follow start-up.
		Gateway.postToMain(new Runnable() {
			@Override
			public void run() {
				// First flag: the active network is Wi-Fi; second: it is connected.
				Gateway.inputOnlineStatus(network != null && network.getType() == ConnectivityManager.TYPE_WIFI, network != null && network.isConnected());
				Gateway.mainThreadPauseResume(false);
			}
		});
	}

	@Override
	protected void onPause() {
		// The pause reaches the engine only when the posted task runs, after this method returns.
		Gateway.postToMain(new Runnable() {
			@Override
			public void run() {
				Gateway.mainThreadPauseResume(true);
			}
		});
		surface.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		AppContext.lifecycle.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AppContext.lifecycle.onDestroy();
		// Posted, so the engine's destroy runs after super.onDestroy has returned.
		Gateway.postToMain(new Runnable() {
			@Override
			public void run() {
				Gateway.nativeActivityDestroy();
			}
		});
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The engine gets the key's time in seconds and decides what back and options mean.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Event time is in milliseconds of uptime; 12345 ms becomes 12.345 s.
			Gateway.inputBackButtonPress(event.getEventTime() / 1000.0);
			// Returning true keeps the platform from finishing the Activity on back.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			Gateway.inputOptionsButtonPress(event.getEventTime() / 1000.0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		return FatAppProcess.getInstance().touchInput.onTouchEvent(e);
	}
}
