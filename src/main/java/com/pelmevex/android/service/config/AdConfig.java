/*
 * Base for ad configs that reads and writes the shared type, template id and property as JSON;
 * subclasses add their own fields. Because readJson only overwrites keys that are present, it can
 * be applied on top of an existing config.
 */
package com.pelmevex.android.service.config;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common part of an ad config: its type, the id of its HTML template and its property. JSON
 * keys "type", "template_id" and "property"; readJson only overwrites a field whose key is present.
 */
public abstract class AdConfig implements Serializable {
	private String type;
	private Long templateId;
	private String property;

	public AdConfig() {
	}

	public AdConfig(String type) {
		this.type = type;
	}

	public void readJson(JSONObject jObject) throws JSONException {
		if (jObject.has("type")) type = jObject.getString("type");
		// getLong also accepts a numeric string such as "7"; a non-numeric value throws
		// JSONException.
		if (jObject.has("template_id")) templateId = jObject.getLong("template_id");
		if (jObject.has("property")) property = jObject.getString("property");
	}

	public void writeJson(JSONObject jObject) throws JSONException {
		// org.json drops a key whose value is null.
		jObject.put("type", type);
		// A null templateId removes the key, so readJson leaves the field unchanged when the JSON
		// is read back.
		jObject.put("template_id", templateId);
		jObject.put("property", property);
	}

	public String getType() {
		return type;
	}

	public Long getTemplateId() {
		return templateId;
	}

	public String getProperty() {
		return property;
	}
}
