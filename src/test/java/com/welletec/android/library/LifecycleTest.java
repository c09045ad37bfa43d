/*
 * Checks the order in which a GameSession's lifecycle, key and result callbacks reach a registered
 * LifecycleListener and the engine. Both are captured on one output stream, which is then filtered
 * down to a fixed sequence. The listener added to the shared AppContext.lifecycle is removed in
 * finally.
 */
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

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	/** Prints each callback beside the engine's lines, so one list shows their order. */
	static class Recorder implements LifecycleListener {
		public void onCreate(Bundle state) { System.out.println("listener: onCreate"); }
		public void onSaveInstanceState(Bundle state) { System.out.println("listener: onSaveInstanceState"); }
		public void onActivityResult(int request, int result, Intent data) {
			// Prints the result intent's action, so data must be non-null for every result the
			// test sends.
			System.out.println("listener: onActivityResult(" + request + ", " + result + ", " + data.getAction() + ")");
		}
		public void onResume() { System.out.println("listener: onResume"); }
		public void onStop() { System.out.println("listener: onStop"); }
		public void onDestroy() { System.out.println("listener: onDestroy"); }
	}

	@Test
	public void callbacksReachListenersAndEngine() {
		// As in a new process, so that start-up binds the engine during this launch.
		AppContext.context = null;
		final ActivityController<GameSession> controller = Robolectric.buildActivity(GameSession.class);
		final Recorder recorder = new Recorder();
		String out;
		try {
			out = EngineOutput.capture(() -> {
				// Launched in one step, as a device does: the main looper runs only after resume.
				controller.create();
				// Added after onCreate, as FacebookManager is during start-up.
				AppContext.lifecycle.addListener(recorder);
				// Although the recorder is registered after create, it still receives onCreate, as
				// the expected list shows.
				controller.start().resume();
				shadowOf(Looper.getMainLooper()).idle();
				GameSession session = controller.get();
				session.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				Intent request = new Intent("pick");
				session.startActivityForResult(request, 7);
				// The result arrives as request 7 with RESULT_OK, which prints as -1.
				shadowOf(session).receiveResult(request, Activity.RESULT_OK, new Intent("picked"));
				controller.pause().saveInstanceState(new Bundle()).stop().destroy();
				shadowOf(Looper.getMainLooper()).idle();
			});
		} finally {
			// Later tests must not see it.
			AppContext.lifecycle.removeListener(recorder);
		}

		List<String> seen = new ArrayList<>();
		for (String line : out.split("\n")) {
			// Only listener lines and a few engine call families are kept, so other engine output
			// cannot break the order check.
			if (line.startsWith("listener: ") || line.matches("engine: (mainThread(Pause|OnInit)|nativeActivity|inputBack|inputOnline).*")) {
				// Object hashes after @ and parenthesized numeric arguments such as (0.5) are
				// stripped, so values that vary between runs still compare equal; an empty ()
				// stays.
				seen.add(line.replaceAll("@[0-9a-f]+|\\(\\d[\\d.e+-]*\\)", ""));
			}
		}
		// Engine start-up calls come after the listener's onResume, and the pause reaches the
		// engine only after onDestroy.
		assertEquals(List.of(
				"listener: onCreate",
				"listener: onResume",
				"engine: mainThreadOnInitialisation(false)",
				"engine: nativeActivityCreate(class com.welletec.android.library.GameSession, "
						+ "com.welletec.android.library.audiostub.AudioStubManager)",
				"engine: inputOnlineStatus(false, true)",
				"engine: mainThreadPauseResume(false)",
				"engine: inputBackButtonPress",
				"listener: onActivityResult(7, -1, picked)",
				"listener: onSaveInstanceState",
				"listener: onStop",
				"listener: onDestroy",
				"engine: mainThreadPauseResume(true)",
				"engine: nativeActivityDestroy()"), seen);
	}
}
