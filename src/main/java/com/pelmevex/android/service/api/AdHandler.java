package com.pelmevex.android.service.api;

import com.pelmevex.android.service.config.AdCreative;
import com.pelmevex.android.service.config.AdResponse;

import java.io.File;
import java.util.Map;

/**
 * Loads ads from one source. Setters supply the helper, cache directory and URL used by loadAd.
 */
public interface AdHandler {
	
	void setRequestHelper(final AdSource requestHelper);
	
	void setCacheDir(final File cacheDir);
	
	void setAdUrl(final String adUrl);
	
	void loadAd(final String internalOptionsJson);
	
	Map<String, AdCreative> getCreatives(final String eventName);
	
	void clear();
	
	void stop();
	
	AdResponse getAdResponse();

}
