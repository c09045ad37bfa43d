/*
 * Turns the manifest JSON into zone settings, creatives, templates, the ad config and a refresh
 * interval, and records the local file name of every asset it names. parse reads each top-level
 * section only if present, in a fixed order. A malformed section throws partway through and leaves
 * the earlier sections filled. The ETag is not part of the JSON and is set separately. Every field
 * type must be Serializable so the whole object can be saved.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parsed manifest, saved with object streams between starts. The manifest JSON:
 * <pre>
 * {
 *   "ad_source": {"zones": {"&lt;zone&gt;": {"url": "&lt;creative HTML URL&gt;", "workflow": "vast"}}},
 *   "creatives": {"&lt;numeric id&gt;": {"&lt;asset id&gt;": {"url": "...", "size": 1234}}},
 *   "settings": {"site_id": "...", "templates": [{"id": 1, "template_uri": "...", "assets": ["..."]}]},
 *   "ad": {"type": "vast", "template_id": 1, "property": "...", "ad_call_uri": "...", ...},
 *   "refresh_interval": 3600000,
 *   "trackers": [...]
 * }
 * </pre>
 * Without "ad_source" the manifest is invalid. A zone's "workflow" is "vast", "pretio" or absent
 * (the default workflow: the HTML is shown as fetched). An asset "size" of 0 or none means
 * unknown. Templates are read by AdTemplate.readJson and "ad" by VastAdConfig.readJson (type
 * "mediation" for mediated VAST). "refresh_interval" is in ms (default one hour). "trackers" is
 * read by ManifestManagerImpl.configureTrackers. Every other key is optional.
 */
public class AdResponse implements Serializable {
	/**
	 * One hour in ms: 60 × 60 × 1000 = 3,600,000. It is kept when the manifest gives no positive
	 * interval.
	 */
	static final long DEFAULT_REFRESH_INTERVAL = 3600000L;

	/**
	 * Set only through setETag, never by parse.
	 */
	private String etag;
	private AdSourceConfig adSourceConfig;
	private final HashMap<Long, Creative> creatives = new HashMap<Long, Creative>();
	private final Settings settings = new Settings();
	private AdConfig ad;
	private long refreshInterval = DEFAULT_REFRESH_INTERVAL;
	/** Local file names of every asset in the manifest, see containsAsset. */
	private final HashSet<String> assetFiles = new HashSet<String>();

	/**
	 * A safe local file name for an asset URL: the URL without its scheme, each character other
	 * than letters, digits, '.', '_' and '-' replaced by '_'.
	 */
	public static String toFileName(String url) {
		return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://", "").replaceAll("[^A-Za-z0-9._-]", "_");
	}

	public void parse(JSONObject manifest) throws JSONException {
		if (manifest.has("ad_source")) {
			adSourceConfig = new AdSourceConfig();
			// ad_source must contain a zones object, and every zone must have a url, or
			// getJSONObject or getString throws.
			JSONObject zones = manifest.getJSONObject("ad_source").getJSONObject("zones");
			for (Iterator<String> it = zones.keys(); it.hasNext();) {
				String zone = it.next();
				JSONObject z = zones.getJSONObject(zone);
				adSourceConfig.zoneUrls.put(zone, z.getString("url"));
				// A zone without a workflow gets no entry, so getWorkflow returns null for it.
				if (z.has("workflow")) adSourceConfig.workflows.put(zone, z.getString("workflow"));
			}
		}
		if (manifest.has("creatives")) {
			JSONObject all = manifest.getJSONObject("creatives");
			for (Iterator<String> it = all.keys(); it.hasNext();) {
				String id = it.next();
				// Creative ids must be numeric; otherwise Long.valueOf throws
				// NumberFormatException, which parse does not catch.
				Creative creative = new Creative(Long.valueOf(id));
				JSONObject assets = all.getJSONObject(id);
				for (Iterator<String> ai = assets.keys(); ai.hasNext();) {
					String assetId = ai.next();
					JSONObject a = assets.getJSONObject(assetId);
					// optLong gives 0 for a missing or non-numeric size, which matches the
					// unknown-size rule.
					creative.assets.put(assetId, new AdCreative(a.getString("url"), a.optLong("size")));
					// The reward workflow saves an asset under its id, the others under toFileName.
					assetFiles.add(assetId);
					// Both names are recorded, so the asset is kept whichever workflow saved it.
					assetFiles.add(toFileName(a.getString("url")));
				}
				creatives.put(creative.id, creative);
			}
		}
		if (manifest.has("settings")) {
			JSONObject s = manifest.getJSONObject("settings");
			// optString gives "" for a missing site_id, so the site is never null.
			settings.site = new Site(s.optString("site_id"));
			JSONArray templates = s.optJSONArray("templates");
			// A missing templates array means the loop runs zero times.
			for (int i = 0; templates != null && i < templates.length(); i++) {
				AdTemplate template = new AdTemplate();
				template.readJson(templates.getJSONObject(i));
				// Templates are keyed by getId, so of two templates with the same id only the
				// later one is kept.
				settings.templates.put(template.getId(), template);
				for (String asset : template.getAssets()) {
					assetFiles.add(toFileName(asset));
				}
			}
		}
		if (manifest.has("ad")) {
			// The ad is always read as a VastAdConfig, whatever its type value.
			ad = new VastAdConfig();
			ad.readJson(manifest.getJSONObject("ad"));
		}
		// optLong gives 0 for a missing or non-numeric value, so zero, negative or absent
		// intervals keep the one-hour default.
		if (manifest.optLong("refresh_interval") > 0) {
			refreshInterval = manifest.getLong("refresh_interval");
		}
	}

	public String getETag() {
		return etag;
	}

	public void setETag(String etag) {
		this.etag = etag;
	}

	/**
	 * @return the ad source part, or null when the manifest has none (invalid)
	 */
	public AdSourceConfig getAdSourceConfig() {
		return adSourceConfig;
	}

	public long getRefreshInterval() {
		return refreshInterval;
	}

	/**
	 * True for the local file name of every asset the manifest names: the asset files kept when
	 * the asset folder is cleaned up.
	 */
	public boolean containsAsset(String fileName) {
		return assetFiles.contains(fileName);
	}

	public Creative findCreative(Long id) {
		return creatives.get(id);
	}

	public Settings getSettings() {
		return settings;
	}

	public AdConfig getAd() {
		return ad;
	}
}
