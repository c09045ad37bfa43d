/*
 * Drives VideoView through fake surface callbacks and Robolectric's ShadowMediaPlayer. The player
 * is created only when the surface appears, and start and seek requests made earlier are applied
 * once preparation finishes. Buffering, completion and error listeners feed the view's state.
 * Losing the surface releases the player, and when the video has a size, start waits until the
 * surface matches it.
 */
package llc.ufwa.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoViewTest {

	private final Uri uri = Uri.parse("file:///sdcard/clip.mp4");
	/**
	 * Records calls to the view's completion and error listeners, in order.
	 */
	private final List<String> events = new ArrayList<String>();
	private VideoView view;
	private SurfaceHolder holder;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The host's media: a 5 s clip that takes 10 ms to prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(5000, 10));
		view = new VideoView(activity);
		activity.setContentView(view);
		holder = view.getHolder();
		view.setOnCompletionListener(mp -> events.add("completed"));
		// events.add returns true, so this listener records the error and then answers false.
		view.setOnErrorListener((mp, what, extra) -> events.add("error " + what) && false);
		view.setVideoURI(uri);
	}

	private void surface(boolean created) {
		// Calls every callback the view registered on its holder, as the system does when the
		// surface appears or goes away.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				cb.surfaceCreated(holder);
			} else {
				cb.surfaceDestroyed(holder);
			}
		}
	}

	private void changed(int w, int h) {
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			// Reports a new surface size to every registered callback.
			cb.surfaceChanged(holder, 0, w, h);
		}
	}

	@Test
	public void playsFromSurfaceCreationToCompletion() throws Exception {
		// Seek and start before any surface are only remembered, because no player exists yet.
		view.seekTo(1200);
		view.start();
		assertNull(VideoView.getMediaPlayer(view));
		surface(true);
		MediaPlayer mp = VideoView.getMediaPlayer(view);
		assertNotNull(mp);
		assertFalse(view.isPlaying());

		// Twenty milliseconds is past the 10 ms preparation time, so the prepared callback has
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Prepared with no video size: playback starts at once, after the pending seek.
		assertTrue(view.isPlaying());
		assertTrue(view.getCurrentPosition() >= 1200);
		// The remembered seek is cleared once it has been applied.
		assertEquals(0, VideoView.getSeekWhenPrepared(view));
		assertTrue(view.canPause() && view.canSeekBackward() && view.canSeekForward());

		// The buffering listener is read from MediaPlayer's private field and called directly with
		// 40 percent.
		java.lang.reflect.Field f = MediaPlayer.class.getDeclaredField("mOnBufferingUpdateListener");
		f.setAccessible(true);
		((MediaPlayer.OnBufferingUpdateListener) f.get(mp)).onBufferingUpdate(mp, 40);
		assertEquals(40, view.getBufferPercentage());

		shadowOf(mp).invokeCompletionListener();
		// Completion sets the target state to 5 and stops playback.
		assertEquals(5, VideoView.getTargetState(view));
		assertFalse(view.isPlaying());
		assertEquals("[completed]", events.toString());
	}

	@Test
	public void errorIsHandledAndSurfaceLossReleases() {
		surface(true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		MediaPlayer mp = VideoView.getMediaPlayer(view);

		shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		// An error sets the target state to -1 and the position to 0; the listener sees what=1,
		// the value of MEDIA_ERROR_UNKNOWN.
		assertEquals(-1, VideoView.getTargetState(view));
		assertEquals(0, view.getCurrentPosition());
		// The view answers true, so the player does not go on to report completion.
		assertEquals("[error 1]", events.toString());

		surface(false);
		assertNull(VideoView.getMediaPlayer(view));
		// Destroying the surface releases the player, leaving it in the END state, and the view
		// drops its reference.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
	}

	@Test
	public void startWaitsForTheSurfaceToMatchTheVideoSize() {
		view.start();
		surface(true);
		MediaPlayer mp = VideoView.getMediaPlayer(view);
		// The shadow is marked prepared so the view may start it; the prepared callback then
		// receives another player that reports a 320 by 240 video.
		shadowOf(mp).setState(ShadowMediaPlayer.State.PREPARED);
		MediaPlayer sized = new MediaPlayer() {
			@Override
			public int getVideoWidth() { return 320; }

			@Override
			public int getVideoHeight() { return 240; }
		};
		shadowOf(mp).getOnPreparedListener().onPrepared(sized);
		assertFalse(view.isPlaying());

		// A surface of another size does not start playback; only a surface matching 320 by 240
		// does.
		changed(100, 100);
		assertFalse(view.isPlaying());
		changed(320, 240);
		assertTrue(view.isPlaying());
	}
}
