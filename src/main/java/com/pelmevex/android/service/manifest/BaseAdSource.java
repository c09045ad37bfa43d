/*
 * Gives each ad source a config field of its own config type, set through setConfig.
 */
package com.pelmevex.android.service.manifest;

import com.pelmevex.android.service.api.AdSource;
import com.pelmevex.android.service.config.AdSourceConfig;

/**
 * Shared base of the ad sources: keeps the config the manifest supplies (null until set).
 */
public abstract class BaseAdSource<T extends AdSourceConfig> implements AdSource {

	protected T config;

	@SuppressWarnings("unchecked")
	@Override
	public void setConfig(AdSourceConfig config) {
		// Unchecked: a wrongly typed config fails later, where it is used as T.
		this.config = (T) config;
	}
}
