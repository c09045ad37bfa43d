/*
 * Builds an ad-call URL from a base URL and query parameters. setUrl and addParam collect them,
 * and toString or getUrl render them, encoding each key and value as UTF-8 form data. setUrl must
 * be called before rendering, because toString starts from the base.
 */
package com.pelmevex.android.creative;

import com.pelmevex.android.service.manifest.AdCallQuery;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * AdCallQuery kept as an ordered parameter map, so the URL lists the parameters in the order they
 * were first added.
 */
public class ParamMap implements AdCallQuery {
	private String baseUrl;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	@Override
	public void setUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	@Override
	public void addParam(String key, String value) {
		// A null value is dropped instead of stored, so the encoder never gets one. Adding a key
		// again replaces its value but keeps its first position.
		if (value != null) {
			params.put(key, value);
		}
	}

	@Override
	public URI getUrl() {
		return URI.create(toString());
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(baseUrl);
		// A base that already has a query gets the parameters appended with '&'.
		char sep = baseUrl.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				// After the first pair every separator is '&'. For example, base "x" with a=1 and
				// b=2 gives "x?a=1&b=2", and base "x?k=v" gives "x?k=v&a=1&b=2".
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
