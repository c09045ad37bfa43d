package com.pelmevex.android.service.api;

import com.pelmevex.android.service.config.AdCreative;
import com.pelmevex.android.service.config.AdResponse;

import java.io.File;
import java.util.Map;

/**
 * Keeps the manifest of one ad server. Setters supply the helper, cache directory, URL and app id
 * that start uses.
 */
public interface AdHandler {
	
	void setRequestHelper(final AdSource requestHelper);
	
	void setCacheDir(final File cacheDir);
	
	void setAdUrl(final String adUrl);
	
	void setAppId(final String appId);
	
	Map<String, AdCreative> getCreatives(final String id);
	
	void clear();
	
	void start();
	
	AdResponse getAdResponse();

}
