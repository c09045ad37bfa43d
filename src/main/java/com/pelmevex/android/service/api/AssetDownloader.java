/*
 * Queues AssetLoader batches on one daemon thread, so batches load one at a time, in enqueue
 * order, and never on the caller's thread. getBaseDirectory reports the folder they save into.
 */
package com.pelmevex.android.service.api;

import com.pelmevex.android.creative.AssetLoader;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs asset batches one after another on a background thread, saving into the asset folder.
 */
public class AssetDownloader {

	private final File baseDirectory;
	/**
	 * Each downloader has its own thread. As a daemon it does not keep the process alive, and an
	 * exception from a batch is not caught here.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "pelmevex-assets");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * @param baseDirectory the asset folder, or null when storage is unavailable
	 */
	public AssetDownloader(File baseDirectory) {
		this.baseDirectory = baseDirectory;
	}

	/**
	 * The absolute asset folder, or the literal "" when storage is unavailable: the workflows
	 * compare the result with == against "".
	 */
	public String getBaseDirectory() {
		// Returning the literal keeps that identity comparison true for a missing folder; an empty
		// string built at run time would not match.
		return baseDirectory == null ? "" : baseDirectory.getAbsolutePath();
	}

	public void enqueue(final AssetLoader batch) {
		worker.execute(new Runnable() {
			@Override
			public void run() {
				batch.load();
			}
		});
	}
}
