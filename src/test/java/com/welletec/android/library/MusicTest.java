/*
 * Exercises MusicPlayer and MusicQueuePlayer over Robolectric's ShadowMediaPlayer inside a running
 * GameSession. setUp records every player created and makes calls in an invalid state fail. The
 * media and asset helpers register durations so players prepare at once, and idle advances the
 * main looper clock so that playback positions and completions happen. Players are read by index
 * in creation order, so each test's expectations depend on how many players the code makes.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {

	// Every MediaPlayer the engine makes, in order; ASSERT makes a call a device refuses fail here.
	private final List<MediaPlayer> players = new ArrayList<>();
	private MusicInterface music;
	private ActivityController<GameSession> session;

	@Before
	public void setUp() {
		session = Robolectric.buildActivity(GameSession.class).setup();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(player);
		});
		music = new MusicInterface(new int[0]);
	}

	@After
	public void tearDown() {
		music.release();
		session.pause().stop().destroy();
	}

	/** The host's media: a track of the given length, prepared at once. */
	private static String media(String path, int durationMs) {
		// The media info is keyed by this exact path, so only this path gets this duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return path;
	}

	/** The app's music, as the engine names it: an asset, which the host plays as a track of the given length. */
	private static String asset(String path, int durationMs) {
		// A provider answers for any data source rather than the one path given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(durationMs, 0));
		return path;
	}

	private static void idle(int ms) {
		// Runs the main-looper tasks due within the given span while advancing the clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private ShadowMediaPlayer shadow(int i) {
		return shadowOf(players.get(i));
	}

	@Test
	public void singleTrackPlaysAndReportsCompletion() {
		MusicPlayer player = new MusicPlayer(asset("music/stadium_anthem.ogg", 3000), 42L);
		assertEquals(State.PREPARED, shadow(0).getState());

		player.setVolume(0.5f);
		player.play();
		idle(1000);
		player.pause();
		idle(500);
		assertEquals(State.PAUSED, shadow(0).getState());
		// Played for 1000 ms and then paused, the position is 1.0 seconds and does not move during
		// the 500 ms pause.
		assertEquals(1.0, player.getTime(), 1e-9);
		player.setTime(2.5);
		idle(0);
		assertEquals(2.5, player.getTime(), 1e-9);

		player.stop();
		assertEquals(State.END, shadow(0).getState());
		// stop releases the player and zeroes its handle, after which the position reads 0.
		assertEquals(0, player.handle);
		assertEquals(0.0, player.getTime(), 1e-9);

		// A new handle gets the stored volume and looping; looping tracks never complete.
		player.setLoops(true);
		player.play();
		assertEquals(0.5f, shadow(1).getLeftVolume(), 0f);
		assertTrue(players.get(1).isLooping());
		idle(5000);
		// After 5000 ms, longer than the 3000 ms track, status stays 1 because the track loops.
		assertEquals(1, player.state.status);

		String seen = EngineOutput.capture(() -> {
			player.setLoops(false);
			// Clearing looping lets the track finish within 3000 ms, which reports completion with
			// the id 42 given at construction and sets status to 0.
			idle(3000);
		});
		assertTrue(seen, seen.contains("engine: onPlaybackComplete(42)"));
		assertEquals(0, player.state.status);

		player.release();
		assertEquals(State.END, shadow(1).getState());
		assertEquals(0, player.handle);
	}

	@Test
	public void stagedQueuePlaysEachStageInTurn() throws Exception {
		assertEquals(MusicInterface.class, FatApp.getMusicInterfaceClass());
		assertEquals(MusicPlayer.class, FatApp.getMusicPlayerClass());
		assertEquals(MusicQueuePlayer.class, FatApp.getMusicQueuePlayerClass());
		assertEquals(SoundInterface.class, FatApp.getSoundInterfaceClass());
		// The queue is built through the class that FatApp reports.
		MusicQueuePlayer queue = (MusicQueuePlayer) ((Class<?>) FatApp.getMusicQueuePlayerClass()).getConstructor().newInstance();

		String[] stages = { media("/music/intro.ogg", 1000), media("/music/middle.ogg", 1000), media("/music/end.ogg", 1000) };
		// Each stage gets a resource id, and the 0.8 volume is applied to each stage's player as
		// it starts.
		queue.prepare(stages, 0.8f, 1);
		int[] ids = queue.resourceIds.clone();
		assertEquals(3, ids.length);
		// Stage 1 is current (played once), stage 2 prepared next.
		assertEquals(2, players.size());
		assertEquals(DataSource.toDataSource(stages[1]), shadow(0).getDataSource());
		assertEquals(DataSource.toDataSource(stages[2]), shadow(1).getDataSource());
		assertFalse(players.get(0).isLooping());

		queue.play();
		assertEquals(State.STARTED, shadow(0).getState());
		assertEquals(0.8f, shadow(0).getLeftVolume(), 0f);
		idle(1000);
		// When stage 1 completes, its player is released and the prepared one starts, now looping
		// because stage 2 is the last.
		assertEquals(State.END, shadow(0).getState());
		assertEquals(State.STARTED, shadow(1).getState());
		assertTrue(players.get(1).isLooping());
		assertEquals(0.8f, shadow(1).getLeftVolume(), 0f);

		queue.pause();
		assertEquals(State.PAUSED, shadow(1).getState());
		queue.setVolume(0.3f);
		assertEquals(0.3f, shadow(1).getLeftVolume(), 0f);

		queue.release();
		assertEquals(State.END, shadow(1).getState());
		assertNull(queue.resourceIds);
		for (int id : ids) {
			// After release, every former resource id answers 0 from
			// MusicInterface.engine.prepare.
			assertEquals(0, MusicInterface.engine.prepare(id, null));
		}
	}

	@Test
	public void statusFollowsPlayPauseStop() {
		MusicPlayer player = new MusicPlayer(media("/music/a.ogg", 2000), 1L);
		// Pausing a stopped track only records the status; play starts it once; stop releases it once.
		player.pause();
		// Status reads 2 after pause, 1 after play and 0 after stop, and repeated play or stop
		// makes no extra player.
		assertEquals(2, player.state.status);
		assertEquals(State.PREPARED, shadow(0).getState());
		player.play();
		player.play();
		assertEquals(1, player.state.status);
		assertEquals(State.STARTED, shadow(0).getState());
		player.stop();
		player.stop();
		assertEquals(0, player.state.status);
		assertEquals(1, players.size());
	}

	@Test
	public void startStageIsClampedAndTheLastStageLoops() {
		String[] stages = { media("/music/s0.ogg", 500), media("/music/s1.ogg", 500), media("/music/s2.ogg", 500) };
		// Start stages out of range on either side, 5 and -1, both land on the last stage, 2,
		// which loops alone with no next player (nextHandle 0).
		for (int start : new int[] { 5, -1 }) {
			MusicQueuePlayer queue = new MusicQueuePlayer();
			players.clear();
			queue.prepare(stages, 1f, start);
			assertEquals(2, queue.currentStage);
			assertEquals(0, queue.nextHandle);
			assertEquals(1, players.size());
			assertTrue(players.get(0).isLooping());
			queue.release();
		}

		// From stage 0 each completion moves on one stage until the last, which loops.
		MusicQueuePlayer queue = new MusicQueuePlayer();
		players.clear();
		queue.prepare(stages, 1f, 0);
		queue.play();
		idle(500);
		// After the first 500 ms, currentStage reads 2 while the stage 1 player plays unlooped; it
		// then hands over to the looping last player.
		assertEquals(2, queue.currentStage);
		assertFalse(players.get(1).isLooping());
		assertEquals(State.STARTED, shadow(1).getState());
		idle(500);
		assertTrue(players.get(2).isLooping());
		assertEquals(State.STARTED, shadow(2).getState());
		assertEquals(0, queue.nextHandle);
		idle(2000);
		// The looping last stage makes no further player, however long it plays.
		assertEquals(3, players.size());

		// An empty stage list makes no player.
		new MusicQueuePlayer().prepare(new String[0], 1f, 0);
		assertEquals(3, players.size());
	}

	@Test
	public void missingMusicLeavesThePlayerUnprepared() {
		// A missing asset fails to load, so no MediaPlayer is made.
		MusicPlayer asset = new MusicPlayer("music/none.ogg", 3L);
		assertEquals(0, asset.prepared);
		assertTrue(players.isEmpty());
		// A file the host does not know loads, but cannot be prepared.
		MusicPlayer file = new MusicPlayer("/music/none.ogg", 4L);
		assertEquals(0, file.handle);
		file.play();
		// play still records status 1 without a player, and getTime gives 0.
		assertEquals(1, file.state.status);
		assertEquals(0.0, file.getTime(), 1e-9);
		file.release();
		asset.release();
	}
}
