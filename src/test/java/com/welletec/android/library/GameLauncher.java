/*
 * Walks a GameSession through each lifecycle stage in turn, printing the engine output each stage
 * causes, and fails if no engine line reports bindNativeCode.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welletec.fatapptrunk.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric: `mvn -q test -Dtest=GameLauncher`. It takes GameSession through
 * create, start, resume, pause, stop and destroy, printing each step and the engine calls it caused.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {

	/**
	 * Collects every stage's captured output for the final check, because System.out is swapped
	 * out during each step.
	 */
	private final StringBuilder printed = new StringBuilder();

	@Test
	public void launch() {
		// As in a new process, even when other tests in this JVM have started the app before.
		AppContext.context = null;
		ActivityController<GameSession> game = Robolectric.buildActivity(GameSession.class);
		step("create", game::create);
		step("start", game::start);
		step("resume", game::resume);
		step("pause", game::pause);
		step("stop", game::stop);
		step("destroy", game::destroy);
		assertTrue("start-up did not reach the engine", printed.toString().contains("engine: bindNativeCode("));
	}

	/** Runs one step and the main-thread work it posted, then prints what the engine received. */
	private void step(String name, Runnable step) {
		String out = EngineOutput.capture(() -> {
			step.run();
			// Idling after each stage runs the work that stage posted, so its engine calls print
			// under that stage rather than the next.
			shadowOf(Looper.getMainLooper()).idle();
		});
		System.out.print("launcher: " + name + "\n" + out);
		printed.append(out);
	}
}
