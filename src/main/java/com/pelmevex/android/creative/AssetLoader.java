/*
 * Holds an ordered batch of AssetDownloads and the two callbacks that load chooses between, once
 * every save has run or one has failed.
 */
package com.pelmevex.android.creative;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A batch of downloads with its two completion hooks. AssetDownloader runs load on its worker
 * thread.
 */
public class AssetLoader {

	private final Callback onDone;
	private final Callback onFail;
	private final List<AssetDownload> downloads = new ArrayList<AssetDownload>();

	public AssetLoader(Callback onDone, Callback onFail) {
		this.onDone = onDone;
		this.onFail = onFail;
	}

	public void add(AssetDownload d) {
		downloads.add(d);
	}

	/**
	 * Saves every file in order, stopping at the first failure, then calls exactly one hook once:
	 * onDone when all were saved (also for an empty batch), onFail otherwise.
	 */
	public void load() {
		boolean saved = true;
		for (AssetDownload d : downloads) {
			try {
				d.save();
			} catch (Exception e) {
				Log.w("AssetLoader", "download failed: " + d.url, e);
				saved = false;
				break;
			}
		}
		try {
			(saved ? onDone : onFail).invoke();
		} catch (RuntimeException e) {
			Log.e("AssetLoader", "asset callback failed", e);
		}
	}
}
