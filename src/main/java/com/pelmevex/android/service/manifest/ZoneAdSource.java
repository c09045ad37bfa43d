/*
 * Resolves a creative id to a URL through the zone URL table in its config and fetches that URL as
 * text; placement is ignored, and both methods return null while config is unset.
 */
package com.pelmevex.android.service.manifest;

import com.pelmevex.android.service.config.AdSourceConfig;

public class ZoneAdSource extends BaseAdSource<AdSourceConfig> {



	@Override
	public String fetchAd(String placement, String creativeId) {
		String fetched = null;
		if(config==null) {
			Logger.warn("unable to fetch ad for zone "+creativeId+" ad source properties unset");
		} else {
			fetched = HttpFetcher.fetchText(resolveUrl(placement, creativeId),null);
		}
		
		return fetched;
	}

	@Override
	public String resolveUrl(String placement, String creativeId) {
		String url = null;
		if(config==null) {
			Logger.warn("unable to fetch url for zone "+creativeId+" ad source properties unset");
		} else {
			// A creativeId absent from the table yields null.
			url = config.getZoneUrls().get(creativeId);
		}
		return url;
	}

	@Override
	public String resolveCreativeUrl(String placement, String creativeId) {
		return resolveUrl(placement, creativeId);
	}



}
