package com.pelmevex.android.creative;

import com.pelmevex.android.service.config.AdCall;
import com.pelmevex.android.service.config.VastAdConfig;
import com.pelmevex.android.service.manifest.AdCallQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * VAST video creative holding the VAST XML, the video file, variables and the impression, tracking
 * and click beacon lists.
 */
public class VastCreative extends AdController {
    private AdCallQuery postParams = new ParamMap();

    /**
     * Atomic so it can be incremented from several threads without a lock; starts at 0.
     */
    public final AtomicInteger counter = new AtomicInteger(0);

    private String adId = null;
    private String vastXml = null;
    private File videoFile = null;
    private Map<String, String> variables = new HashMap<String, String>();
    private AdCall vastAd = null;

    private List<Impression> impressions = new ArrayList<Impression>();
    private List<TrackingItem> trackingEvents = new ArrayList<TrackingItem>();
    private List<ClickTrackingItem> clickTrackers = new ArrayList<ClickTrackingItem>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public VastCreative(AdRequest request) {
        super(request, "vast");
    }

    /**
     * A reload in place builds the ad call and collects the variables and beacons afresh.
     */
    @Override
    public void prepareReload() {
        super.prepareReload();
        postParams = new ParamMap();
        variables.clear();
        impressions.clear();
        trackingEvents.clear();
        clickTrackers.clear();
    }

    @Override
    public String getContent() {
        return content;
    };

    /**
     * Get vast ad id
     *
     * @return the adId
     */
    public String getAdId() {
        return adId;
    }

    /**
     * Get vast xml
     *
     * @return the vast xml
     */
    public String getVastXml() {
        return vastXml;
    }

    /**
     * @param adId the adId to set
     */
    public void setAdId(String adId) {
        this.adId = adId;
    }

    /**
     * @param vastXml the vast xml to set
     */
    public void setVastXml(String vastXml) {
        this.vastXml = vastXml;
    }

    /**
     * Get parameters
     *
     * @return AdCallQuery
     */
    public AdCallQuery getPostParams() {
        // Live query object; parameters added by callers persist on this creative until a reload.
        return this.postParams;
    };

    /**
     * Get vast ad
     *
     * @return the vast ad
     */
    public VastAdConfig getVastAd() {
        // Throws ClassCastException if the ad config is not a VastAdConfig.
        return (VastAdConfig)getAdConfig();
    };

    /**
     * Add variable name and its value
     *
     * @param key the key
     *
     * @param value the value
     */
    public void putVariable(String key, String value) {
        // A repeated key replaces the earlier value; HashMap accepts null keys and values.
        variables.put(key, value);
    };

    /**
     * Get variables
     *
     * @return the variables
     */
    public Map<String, String> getVariables() {
        // Returns the live map, not a copy; callers' changes affect this creative.
        return variables;
    };

    /**
     * @param file the video file to set
     */
    public void setVideoFile(File file) {
        videoFile = file;
    }

    /**
     * @return the video file
     */
    public File getVideoFile() {
        return videoFile;
    }

    /**
     * Adds the requested record to impressions
     * @param url the impression url
     */
    public void addImpression(String url) {
        // Each entry keeps a reference to this creative; duplicates are kept, in insertion order.
        this.impressions.add(new Impression(this, url));
    }

    /**
     * gets the list of tracked impressions
     * @return list of impressions
     */
    public List<Impression> getImpressions() {
        // The list returned here and by the other beacon getters is live and mutable.
        return this.impressions;
    }

    /**
     * Adds a tracking event to be sent in the beacon.
     * @param type The type of event
     * @param url The beacon url
     */
    public void addTrackingEvent(String type, String url) {
        this.trackingEvents.add(new TrackingItem(this, type, url));
    }

    /**
     * gets a list of the tracking events
     * @return list of tracking events
     */
    public List<TrackingItem> getTrackingEvents() {
        return this.trackingEvents;
    }

    /**
     * Adds a click tracking event to be sent
     * @param url url to click
     */
    public void addClickTracker(String url) {
        this.clickTrackers.add(new ClickTrackingItem(this, url));
    }

    /**
     * Gets the list of click tracking items
     * @return list of click tracking items
     */
    public List<ClickTrackingItem> getClickTrackers() {
        return this.clickTrackers;
    }

};
