/*
 * Gives a workflow step regex extraction, the ad manager, the asset downloader, the current
 * manifest and HTTP fetching through one object. This way the step holds no direct references to
 * those services.
 */
package com.pelmevex.android.creative;

import com.pelmevex.android.service.api.AssetDownloader;
import com.pelmevex.android.service.config.AdResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

/**
 * The services a workflow step needs. AdManager supplies it.
 */
public interface WorkflowContext {

	/**
	 * @return the given group of the first match of regex in text, or null when none matches
	 */
	String extract(String text, String regex, int group);

	AdManager getAdManager();

	AssetDownloader getAssetDownloader();

	/**
	 * @return the current manifest
	 */
	AdResponse getManifest();

	/**
	 * An HTTP GET of uri with the given request headers.
	 */
	InputStream openStream(URI uri, Map<String, String> headers) throws IOException;
}
