/*
 * Checks the one-time start-up path. A thread blocked in FatApp.waitForSignal is released once a
 * GameSession has bound the engine, initialised it on the main thread and installed the input
 * listener. A TaskScheduler queue whose task throws stops at that task and runs the failure task
 * instead of the ready one. Start-up state is static for the whole process, so each test resets it
 * first.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatapptrunk.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startBindsEngineSetsUpInputAndReleasesWaiter() throws Exception {
		// Start-up runs once per process; earlier tests in this JVM may have run it, so start afresh.
		AppContext.context = null;
		FatApp.syncState = 0;
		// Cleared so the later instanceof check proves that start-up installed the listener.
		FatAppProcess.getInstance().touchInput.setListener(null);

		final CountDownLatch released = new CountDownLatch(1);
		// The thread is a daemon, so a waiter that is never released cannot keep the JVM alive.
		Thread waiter = new Thread(() -> {
			FatApp.waitForSignal();
			released.countDown();
		});
		waiter.setDaemon(true);
		waiter.start();
		// wait needs the lock's monitor; the loop goes on only once syncState reads 1 after
		// waitForSignal has been called, and checks again at least every 5 s.
		synchronized (FatApp.lock) {
			while (FatApp.syncState != 1) {
				FatApp.lock.wait(5000);
			}
		}

		ActivityController<GameSession> game = Robolectric.buildActivity(GameSession.class);
		String out = EngineOutput.capture(() -> {
			game.setup();
			shadowOf(Looper.getMainLooper()).idle();
		});

		assertTrue(out, out.contains("engine: bindNativeCode(0, 35, "));
		// Binding must come before the main-thread initialisation call.
		assertTrue(out.indexOf("bindNativeCode") < out.indexOf("engine: mainThreadOnInitialisation(false)"));
		assertTrue(FatAppProcess.getInstance().touchInput.getListener() instanceof InputSetupTaskListener);
		assertTrue(released.await(5, TimeUnit.SECONDS));
		game.pause().stop().destroy();
	}

	@Test
	public void throwingStartupTaskLeadsToFailedTask() {
		ActivityController<GameSession> game = Robolectric.buildActivity(GameSession.class).setup();
		FatApp.syncState = 0;
		final List<String> ran = new ArrayList<>();
		TaskQueue queue = new TaskQueue();
		queue.add(() -> ran.add("first"));
		queue.add(() -> {
			throw new IllegalStateException("no engine");
		});
		queue.add(() -> ran.add("after"));

		String out = EngineOutput.capture(() -> {
			// schedule only posts the queue to the main looper, and no task runs until the looper
			// is idled.
			TaskScheduler.schedule(queue, new ReadyTask(), new FailedTask());
			assertTrue(ran.isEmpty());
			shadowOf(Looper.getMainLooper()).idle();
		});

		// Running stops at the throwing task: the later task never runs, the failure path finishes
		// the activity, and the ready path with its initialisation call is skipped.
		assertEquals(List.of("first"), ran);
		assertTrue(game.get().isFinishing());
		assertFalse(out.contains("mainThreadOnInitialisation"));
		assertEquals(0, FatApp.syncState);
		game.pause().stop().destroy();
	}
}
