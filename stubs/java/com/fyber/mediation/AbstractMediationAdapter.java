/* Stand-in for the mediation host SDK's adapter base: the host starts an adapter with its settings and then asks it for its ad adapters. */
package com.fyber.mediation;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialAdapterListener;
import com.fyber.ads.videos.mediation.VideoAdapterListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMediationAdapter {

	public abstract boolean start(Activity activity, Map<String, Object> settings);

	public abstract String getName();

	public abstract String getVersion();

	public abstract VideoAdapterListener<? extends AbstractMediationAdapter> getVideoAdapter();

	public abstract InterstitialAdapterListener getInterstitialAdapter();

	public BannerAdapter<? extends AbstractMediationAdapter> getBannerAdapter() {
		return null;
	}

	protected abstract Set<?> getLoadedAds();

	protected String getSdkName() {
		return getName();
	}

	/** The host's configuration for video ads; the stand-in host has none. */
	protected Map<String, Object> getVideoConfig() {
		return new HashMap<String, Object>();
	}

	/** The value under key when it is a T, otherwise null. */
	public static <T> T getSetting(Map<String, Object> settings, String key, Class<T> type) {
		Object value = settings.get(key);
		return type.isInstance(value) ? type.cast(value) : null;
	}

	/** The value under key when it is a T, otherwise defaultValue. */
	public static <T> T getSetting(Map<String, Object> settings, String key, T defaultValue, Class<T> type) {
		T value = getSetting(settings, key, type);
		return value != null ? value : defaultValue;
	}
}
