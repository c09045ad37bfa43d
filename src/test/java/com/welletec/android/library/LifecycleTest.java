package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.welletec.fatapptrunk.AppContext;
import com.welletec.fatapptrunk.lifecycle.LifecycleListener;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	/**
	 * Prints each callback beside the engine's lines, so one list shows their order. It keeps the
	 * stream of the capture it was made in: it stays registered, and later tests must not see it.
	 */
	static class Recorder implements LifecycleListener {
		final PrintStream out = System.out;
		public void onCreate(Bundle state) { out.println("listener: onCreate"); }
		public void onSaveInstanceState(Bundle state) { out.println("listener: onSaveInstanceState"); }
		public void onActivityResult(int request, int result, Intent data) {
			out.println("listener: onActivityResult(" + request + ", " + result + ", " + data.getAction() + ")");
		}
		public void onResume() { out.println("listener: onResume"); }
		public void onStop() { out.println("listener: onStop"); }
		public void onDestroy() { out.println("listener: onDestroy"); }
	}

	@Test
	public void callbacksReachListenersAndEngine() {
		final ActivityController<GameSession> controller = Robolectric.buildActivity(GameSession.class);
		String out = EngineOutput.capture(() -> {
			controller.create();
			shadowOf(Looper.getMainLooper()).idle();
			// Added after onCreate, as FacebookManager is during start-up.
			AppContext.lifecycle.addListener(new Recorder());
			controller.start().resume();
			GameSession session = controller.get();
			session.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			Intent request = new Intent("pick");
			session.startActivityForResult(request, 7);
			shadowOf(session).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
			controller.pause().saveInstanceState(new Bundle()).stop().destroy();
		});

		List<String> seen = new ArrayList<>();
		for (String line : out.split("\n")) {
			if (line.startsWith("listener: ") || line.matches("engine: (mainThreadPause|nativeActivity|inputBack|inputOnline).*")) {
				seen.add(line.replaceAll("@[0-9a-f]+|\\(\\d[\\d.e+-]*\\)", ""));
			}
		}
		assertEquals(List.of(
				"engine: nativeActivityCreate(class com.welletec.android.library.GameSession, "
						+ "com.welletec.android.library.audiostub.AudioStubManager)",
				"listener: onCreate",
				"listener: onResume",
				"engine: inputOnlineStatus(false, true)",
				"engine: mainThreadPauseResume(false)",
				"engine: inputBackButtonPress",
				"listener: onActivityResult(7, -1, picked)",
				"engine: mainThreadPauseResume(true)",
				"listener: onSaveInstanceState",
				"listener: onStop",
				"listener: onDestroy",
				"engine: nativeActivityDestroy()"), seen);
	}
}
