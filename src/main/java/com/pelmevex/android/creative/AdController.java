/*
 * Abstract holder for one ad's request, identifiers, HTML stages and lifecycle; workflows fill it
 * in, while AdManager and AdActivity drive it. A controller starts in the loading state. finish
 * marks it ready with a load time, and setState with the service's failure state invalidates it.
 * show launches AdActivity only for a ready ad that has not been consumed. needsReload and
 * prepareReload let a ready ad be rebuilt against a newer manifest.
 */
package com.pelmevex.android.creative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.config.AdConfig;
import com.pelmevex.android.service.config.AdResponse;
import com.pelmevex.android.tracking.TrackerRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad for an ad unit: the request, its ids, the creative HTML (raw in getHtml, final after the
 * workflow: setHtml for VAST, setEnrichedHtml for the reward creative), its config and its state.
 * It is loading until the workflow finishes it, or failed (invalidated). Closing it after a show
 * consumes it and takes it out of the pool, so the next load requests a new one.
 */
public abstract class AdController implements Cloneable {
	private static final int STATE_LOADING = 0;
	private static final int STATE_READY = 1;

	private final AdRequest request;
	private final String workflowName;
	protected String content;
	/**
	 * Volatile, so a change the workflow makes on the service thread is seen by readers on other
	 * threads.
	 */
	private volatile int state = STATE_LOADING;
	private volatile long loadTime;
	private volatile boolean consumed;
	private volatile boolean removedFromPool;
	private String html;
	/** The zone's HTML as fetched; the VAST workflow replaces html with the filled page. */
	private String fetchedHtml;
	private String enrichedHtml;
	private String url;
	private String creativeId;
	private String campaignId;
	private String zoneId;
	private String userId;
	private String adUnitId;
	private String templateUrl;
	private String templateHash;
	/**
	 * Free-form per-ad values. getProperties hands out this map itself, so callers change it
	 * directly.
	 */
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private AdConfig adConfig;
	/** The manifest the ad was made with; a newer one makes it need a reload. */
	private AdResponse manifest;

	public AdController(AdRequest request, String workflowName) {
		this.request = request;
		this.workflowName = workflowName;
		this.zoneId = request.getAdUnit();
	}

	public abstract String getContent();

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// A shallow copy: the clone shares the request, the properties map and the config with
		// this ad.
		return super.clone();
	}

	String getWorkflowName() {
		return workflowName;
	}

	public String getAdUnit() {
		return request.getAdUnit();
	}

	public HashMap<String, String> getAdParams() {
		// Returns a copy, so changes to the returned map do not reach the request.
		return new HashMap<String, String>(request.getParams());
	}

	public boolean isRemovedFromPool() {
		return removedFromPool;
	}

	/**
	 * @return when the workflow finished the ad (epoch ms), 0 while it is not loaded
	 */
	public long getLoadTime() {
		return loadTime;
	}

	public boolean isInvalidated() {
		// True only after setState with STATE_FAILED; prepareReload moves the ad back to loading,
		// which makes this false again.
		return state == PelmeVexService.STATE_FAILED;
	}

	public boolean isConsumed() {
		return consumed;
	}

	/**
	 * A loaded ad needs a reload once a newer manifest has replaced the one it was made with.
	 */
	public boolean needsReload() {
		AdResponse current = AdManager.getInstance().getManifest();
		// The manifests are compared by identity, so an equal but different object still counts as
		// newer. A null current manifest never asks for a reload. Example: a ready ad made with
		// manifest A while the service holds B gives true; after prepareReload it holds B and is
		// loading, which gives false.
		return state == STATE_READY && current != null && current != manifest;
	}

	/**
	 * Puts a loaded ad back to loading, before AdManager.reloadAd: with the current manifest and its
	 * ad config, the zone's HTML as fetched and the ids as a first load begins with them.
	 */
	public void prepareReload() {
		state = STATE_LOADING;
		// html goes back to the fetched zone page, so reprocessing without a fetch starts from the
		// raw HTML and not from the page a workflow filled.
		html = fetchedHtml;
		enrichedHtml = null;
		zoneId = request.getAdUnit();
		creativeId = null;
		campaignId = null;
		manifest = AdManager.getInstance().getManifest();
		adConfig = manifest.getAd();
	}

	/**
	 * Shows the final HTML full-screen in AdActivity. An ad that is not loaded, or already
	 * consumed, is reported as failed instead.
	 */
	public void show(Context context, boolean immersive) {
		// An ad that is still loading, has failed or was already used is reported through
		// onAdProcessed instead of throwing, so the host gets ad-did-fail for the attempted show.
		if (state != STATE_READY || consumed) {
			AdManager.getInstance().onAdProcessed(this, false);
			return;
		}
		TrackerRegistry.getInstance().fireEventWithState("OnAdShowing", this);
		Intent intent = new Intent(context, AdActivity.class);
		intent.putExtra("adunit", getAdUnit());
		intent.putExtra("immersive", immersive);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Called by AdActivity when the shown ad closes: consumed and out of the pool, reported as
	 * ad-closed once.
	 */
	void closed() {
		// Once consumed, the controller is refused by show, so it cannot be shown again.
		if (!consumed) {
			consumed = true;
			removedFromPool = true;
			TrackerRegistry.getInstance().fireEventWithState("OnAdClosed", this);
			AdManager.report("ad-closed", this);
		}
	}

	/**
	 * Marks the ad loaded, now.
	 */
	public void finish() {
		// The load time is written before the state, so a reader that sees the ready state also
		// sees its load time.
		loadTime = System.currentTimeMillis();
		state = STATE_READY;
	}

	/**
	 * Setting PelmeVexService.STATE_FAILED (the workflows' only failure signal) reports the ad as
	 * failed, once.
	 */
	public void setState(int state) {
		// The old state is compared before it is overwritten. For example, loading to failed
		// reports the failure, while failed to failed does not.
		boolean failed = state == PelmeVexService.STATE_FAILED && this.state != state;
		this.state = state;
		if (failed) {
			AdManager.getInstance().onAdProcessed(this, false);
		}
	}

	/**
	 * The HTML to show: the enriched HTML when set, else getHtml().
	 */
	String getFinalHtml() {
		return enrichedHtml != null ? enrichedHtml : html;
	}

	void setUp(String url, AdConfig adConfig, AdResponse manifest) {
		this.url = url;
		this.adConfig = adConfig;
		this.manifest = manifest;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	void setFetchedHtml(String html) {
		// Sets both fields: html starts as the fetched page, and fetchedHtml keeps that page for
		// prepareReload after a workflow has replaced html.
		this.html = fetchedHtml = html;
	}

	public void setEnrichedHtml(String enrichedHtml) {
		this.enrichedHtml = enrichedHtml;
	}

	/**
	 * @return the URL the HTML came from
	 */
	public String getUrl() {
		return url;
	}

	public void setCreativeId(String creativeId) {
		this.creativeId = creativeId;
	}

	public void setCampaignId(String campaignId) {
		this.campaignId = campaignId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getAppId() {
		return PelmeVexService.getAppId();
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public AdConfig getAdConfig() {
		return adConfig;
	}

	public void setTemplateUrl(String templateUrl) {
		this.templateUrl = templateUrl;
	}

	public void setTemplateHash(String templateHash) {
		this.templateHash = templateHash;
	}

	/**
	 * The per-ad macros: %ZONE%, %CRID%, %ORDID%, %LINE_ITEM_ID% (the ad id) and %WORKFLOW%. Null
	 * for any other macro.
	 */
	public String getMacroValue(String macro) {
		// A known macro whose field is unset also gives null, the same as an unknown macro.
		if ("%ZONE%".equals(macro)) return zoneId;
		if ("%CRID%".equals(macro)) return creativeId;
		if ("%ORDID%".equals(macro)) return campaignId;
		if ("%LINE_ITEM_ID%".equals(macro)) return adUnitId;
		if ("%WORKFLOW%".equals(macro)) return workflowName;
		return null;
	}
}
