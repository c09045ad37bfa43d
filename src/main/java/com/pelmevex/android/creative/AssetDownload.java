/*
 * Downloads one URL to one local path. The fetch is skipped when a file of the expected size is
 * already there. A partial file is deleted on any failure, so a later run starts clean.
 */
package com.pelmevex.android.creative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One URL to local file job of an AssetLoader batch.
 */
public class AssetDownload {

	final String url;
	final String localPath;
	/**
	 * 0 means unknown. A file already on disk with exactly this size is not fetched again.
	 */
	final long expectedSize;

	public AssetDownload(String url, String localPath, long expectedSize) {
		this.url = url;
		this.localPath = localPath;
		this.expectedSize = expectedSize;
	}

	/**
	 * GETs the url and saves the body as is. Any status other than 2xx or an I/O error removes
	 * the partial file and throws.
	 */
	void save() throws IOException {
		final File file = new File(localPath);
		// An expectedSize of 0 turns the check off, so the file is always fetched. With 1024
		// expected and a 1024-byte file present, no request is made. A missing file has length 0
		// and never matches.
		if (expectedSize > 0 && file.length() == expectedSize) {
			return;
		}
		file.getParentFile().mkdirs();
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Integer division maps 200 to 299 to class 2; for example, 304 gives 3 and is an
			// error.
			if (connection.getResponseCode() / 100 != 2) {
				throw new IOException("status " + connection.getResponseCode() + " for " + url);
			}
			final InputStream in = connection.getInputStream();
			final OutputStream out = new FileOutputStream(file);
			try {
				final byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) >= 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			file.delete();
			throw e;
		} finally {
			connection.disconnect();
		}
	}
}
