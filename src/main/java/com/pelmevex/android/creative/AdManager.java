/*
 * Singleton that creates ad controllers and runs their workflows. newAd picks the controller type
 * from the manifest's workflow for the ad unit. reloadAd queues process on the service thread,
 * which optionally fetches the zone HTML from the ad source and then hands the ad to the workflow
 * registered under its workflow name. A missing source, null HTML or a runtime exception ends in
 * setState with STATE_FAILED. Env gives workflows regex extraction, the asset downloader, the
 * manifest and HTTP streams.
 */
package com.pelmevex.android.creative;

import android.os.Bundle;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.api.AdHandler;
import com.pelmevex.android.service.api.AdSource;
import com.pelmevex.android.service.api.AssetDownloader;
import com.pelmevex.android.service.config.AdCreative;
import com.pelmevex.android.service.config.AdResponse;
import com.pelmevex.android.service.config.AdSourceConfig;
import com.pelmevex.android.service.config.Settings;
import com.pelmevex.android.service.manifest.Logger;
import com.pelmevex.android.tracking.TrackerRegistry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns ad requests into controllers: builds the creative for the zone's workflow in the
 * manifest, fetches its HTML through the ad source and runs the workflow, on the service's
 * background thread. Results go out as ad-did-load / ad-did-fail with the ad unit.
 */
public class AdManager {
	private static final AdManager instance = new AdManager();

	private final WorkflowContext env = new Env();
	private AssetDownloader downloader = new AssetDownloader(null);
	private AdSource source;

	public static AdManager getInstance() {
		return instance;
	}

	/**
	 * Set at device init: the asset folder (the manifest manager's cache folder) and the ad
	 * source the manifest configures.
	 */
	public void configure(File assetFolder, AdSource source) {
		// The downloader is rebuilt only when the folder changes, so configuring again with the
		// same folder keeps the existing one.
		if (!downloader.getBaseDirectory().equals(assetFolder.getAbsolutePath())) {
			downloader = new AssetDownloader(assetFolder);
		}
		this.source = source;
	}

	/**
	 * A new, unprocessed controller for the request: a VastCreative or PretioCreative when the
	 * manifest names that workflow for the zone, else a NullCreative for the default workflow.
	 */
	public AdController newAd(AdRequest request) {
		AdResponse manifest = getManifest();
		AdSourceConfig config = manifest == null ? null : manifest.getAdSourceConfig();
		// With no manifest or no source config, workflow stays null and the ad falls through to
		// NullCreative.
		String workflow = config == null ? null : config.getWorkflow(request.getAdUnit());
		AdController ad;
		if ("vast".equals(workflow)) {
			ad = new VastCreative(request);
		} else if ("pretio".equals(workflow)) {
			ad = new PretioCreative(request);
		} else {
			ad = new NullCreative(request);
		}
		ad.setUp(null, manifest == null ? null : manifest.getAd(), manifest);
		return ad;
	}

	/**
	 * Runs the ad's workflow on the service thread; with fetch, the zone HTML is fetched first,
	 * else the HTML the ad holds is processed again.
	 */
	public void reloadAd(final AdController ad, final boolean fetch) {
		PelmeVexService.execute(new Runnable() {
			@Override
			public void run() {
				process(ad, fetch);
			}
		});
	}

	private void process(AdController ad, boolean fetch) {
		try {
			if (fetch) {
				String zone = ad.getAdUnit();
				// With no source the HTML is null, so the ad fails just below.
				String html = source == null ? null : source.fetchAd(zone, zone);
				// setUp runs before the null check, so even a failed ad records the URL and the
				// manifest that was current at fetch time; the ad config it already had is kept.
				ad.setUp(source == null ? null : source.resolveUrl(zone, zone), ad.getAdConfig(), getManifest());
				if (html == null) {
					ad.setState(PelmeVexService.STATE_FAILED);
					return;
				}
				ad.setFetchedHtml(html);
			}
			// process reports nothing on success itself; it reports only failures, through
			// setState.
			WorkflowRegistry.getInstance().getWorkflow(ad.getWorkflowName()).process(ad, env);
		} catch (RuntimeException e) {
			Logger.warn("ad processing failed for " + ad.getAdUnit(), e);
			ad.setState(PelmeVexService.STATE_FAILED);
		}
	}

	/**
	 * Called by setState on failure and by show for an ad that cannot be shown, so a failed show
	 * also goes out as ad-did-fail.
	 */
	public void onAdProcessed(AdController ad, boolean success) {
		TrackerRegistry.getInstance().fireEventWithState(success ? "OnAdReady" : "OnAdUnavailable", ad);
		report(success ? "ad-did-load" : "ad-did-fail", ad);
	}

	static void report(String action, AdController ad) {
		Bundle extras = new Bundle();
		extras.putString("adunit", ad.getAdUnit());
		PelmeVexService.listener.onEvent(action, extras);
	}

	/**
	 * @return the assets of the manifest creative with that id, or null when unknown
	 */
	public Map<String, AdCreative> getAssets(String creativeId) {
		AdHandler handler = PelmeVexService.getAdHandler();
		return handler == null ? null : handler.getCreatives(creativeId);
	}

	public Settings getConfig() {
		return getManifest().getSettings();
	}

	AdResponse getManifest() {
		AdHandler handler = PelmeVexService.getAdHandler();
		// Null when the service has no ad handler yet.
		return handler == null ? null : handler.getAdResponse();
	}

	private class Env implements WorkflowContext {
		@Override
		public String extract(String text, String regex, int group) {
			// Compiles the pattern on every call and returns the given group of the first match
			// only, or null when nothing matches.
			Matcher m = Pattern.compile(regex).matcher(text);
			return m.find() ? m.group(group) : null;
		}

		@Override
		public AdManager getAdManager() {
			return AdManager.this;
		}

		@Override
		public AssetDownloader getAssetDownloader() {
			return downloader;
		}

		@Override
		public AdResponse getManifest() {
			return AdManager.this.getManifest();
		}

		@Override
		public InputStream openStream(URI uri, Map<String, String> headers) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
			// 20 s to connect and 30 s to read, so a stalled server fails the request instead of
			// blocking the service thread.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(30000);
			for (Map.Entry<String, String> h : headers.entrySet()) {
				connection.setRequestProperty(h.getKey(), h.getValue());
			}
			// Throws for an error status.
			return connection.getInputStream();
		}
	}
}
