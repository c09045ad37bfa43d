/*
 * Keeps two tables: loaded sources by resource id and MediaPlayers by playback handle. load opens
 * a source, prepare builds and prepares a player over it, and the per-handle calls control that
 * player. Every method that touches the tables is synchronized on the engine, so calls may come
 * from any thread.
 */
package com.welletec.android.library.audiostub;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.welletec.fatapptrunk.AppContext;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads music and plays it through MediaPlayer. load gives a resource id (0 up, -1 on failure),
 * prepare gives a playback handle (1 up, 0 on failure); unknown ids and handles are ignored.
 */
public class MusicEngine {

	private static final String TAG = "MusicEngine";

	final MusicBuffer buffer;

	// -- Loaded music by resource id: an open AssetFileDescriptor, or the path of a file
	private final Map<Integer, Object> sources = new HashMap<Integer, Object>();
	private final Map<Integer, MediaPlayer> players = new HashMap<Integer, MediaPlayer>();
	/**
	 * Resource ids start at 0 and handles at 1, so handle 0 can signal failure.
	 */
	private int nextResourceId;
	private int nextHandle = 1;

	MusicEngine(MusicBuffer buffer) {
		this.buffer = buffer;
	}

	/**
	 * A path starting with "/" names a file, which MediaPlayer opens itself; any other path names
	 * an asset of the app, where its music lives. A missing asset fails here, a missing file at
	 * prepare.
	 */
	public synchronized int load(MusicDataProxy data) {
		Object source = data.assetPath;
		if (!data.assetPath.startsWith("/")) {
			try {
				// The descriptor stays open until unload or dispose closes it.
				source = AppContext.context.getAssets().openFd(data.assetPath);
			} catch (IOException e) {
				Log.w(TAG, "Cannot open asset " + data.assetPath, e);
				return -1;
			}
		}
		sources.put(nextResourceId, source);
		// A failed load returns -1 without using up an id: load, fail, load give 0, -1, 1.
		return nextResourceId++;
	}

	public synchronized int prepare(int resourceId, final MusicCompletionListener listener) {
		Object source = sources.get(resourceId);
		if (source == null) {
			return 0;
		}
		// Each call makes a new player, so one resource can have several handles.
		MediaPlayer player = new MediaPlayer();
		try {
			if (source instanceof AssetFileDescriptor) {
				AssetFileDescriptor fd = (AssetFileDescriptor) source;
				player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			} else {
				player.setDataSource((String) source);
			}
			// prepare is synchronous and blocks until the player is ready.
			player.prepare();
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "Cannot prepare music " + resourceId, e);
			// A half-set-up player is released so it holds no native resources.
			player.release();
			return 0;
		}
		// A player made on a thread without a looper reports on the main looper.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				listener.onCompletion();
			}
		});
		players.put(nextHandle, player);
		return nextHandle++;
	}

	public synchronized void release(int handle) {
		// Unknown or already released handles are ignored.
		MediaPlayer player = players.remove(handle);
		if (player != null) {
			player.release();
		}
	}

	public synchronized void unload(int resourceId) {
		// Prepared players of this resource keep their handles; only the source is closed.
		close(sources.remove(resourceId));
	}

	public synchronized void setVolume(int handle, float volume) {
		MediaPlayer player = players.get(handle);
		if (player != null) {
			// The same volume goes to both channels; MediaPlayer expects 0.0 to 1.0.
			player.setVolume(volume, volume);
		}
	}

	public synchronized void setLooping(int handle, boolean looping) {
		MediaPlayer player = players.get(handle);
		if (player != null) {
			player.setLooping(looping);
		}
	}

	public synchronized void resume(int handle) {
		MediaPlayer player = players.get(handle);
		if (player != null) {
			// start resumes a paused player and restarts a finished one from the beginning.
			player.start();
		}
	}

	public synchronized void pause(int handle) {
		// MediaPlayer refuses to pause a track that has not started.
		MediaPlayer player = players.get(handle);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void seekTo(int handle, int ms) {
		MediaPlayer player = players.get(handle);
		if (player != null) {
			player.seekTo(ms);
		}
	}

	public synchronized int getCurrentPosition(int handle) {
		MediaPlayer player = players.get(handle);
		// Unknown handles read as position 0.
		return player != null ? player.getCurrentPosition() : 0;
	}

	public String getSchemeName() {
		return "mediaplayer";
	}

	/**
	 * Releases every handle and unloads all music.
	 */
	public synchronized void dispose() {
		for (MediaPlayer player : players.values()) {
			player.release();
		}
		players.clear();
		for (Object source : sources.values()) {
			close(source);
		}
		// Counters are not reset, so loads after dispose continue from the old ids.
		sources.clear();
	}

	private static void close(Object source) {
		// Path strings, and null from an unknown id, need no closing.
		if (source instanceof AssetFileDescriptor) {
			try {
				((AssetFileDescriptor) source).close();
			} catch (IOException e) {
				Log.w(TAG, "Cannot close asset", e);
			}
		}
	}
}
