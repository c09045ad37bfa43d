/*
 * Holds one template record with a numeric id, an optional type, a URI and a list of asset URIs.
 * It reads these from JSON and writes them back under the same keys. toString renders through
 * toJsonObject and returns a fixed marker if that throws.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTemplate implements Serializable {
	
	Long id;
	String templateType;
	String templateUri;
	List<String> assets = new ArrayList<String>();

	public Long getId() {
		return id;
	}

	public String getTemplateUri() {
		return templateUri;
	}

	public List<String> getAssets() {
		return assets;
	}

	public void readJson(JSONObject jObject) throws JSONException {
		// id, template_uri and assets are required, and a missing one throws JSONException after
		// the earlier fields are already set.
		id = jObject.getLong("id");
		// When the type is absent it stays null, and writeJson's put with a null value then leaves
		// the key out.
		templateType = jObject.has("template_type")? jObject.getString("template_type") : null;
		templateUri = jObject.getString("template_uri");
		JSONArray assetItems = jObject.getJSONArray("assets");
			
		// A new list replaces the old one, so reading twice does not pile up assets.
		assets = new ArrayList<String>();
		for (int i = 0; i < assetItems.length(); i++) {
			String nextAssetURI = assetItems.getString(i);
			assets.add(nextAssetURI);
		}
	}

	public void writeJson(JSONObject jObject) throws JSONException {
		jObject.put("id", id);
		jObject.put("template_type", templateType);
		jObject.put("template_uri", templateUri);
		jObject.put("assets", new JSONArray(assets) );
	}
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jObject = new JSONObject();
		writeJson(jObject);
		return jObject;
	}
	@Override
	public String toString() {
		try {
			return toJsonObject().toString();
		} catch (Exception e) {
			return "<invalid json>";
		}
	}
	
}
