package com.pelmevex.android.tracking;

import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.manifest.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A GET endpoint fired for an event. Tracker-level macros are resolved at load time; %EVENT_NAME%,
 * %RAND% and the ad macros are resolved on each send.
 */
public class Tracker {

	/**
	 * Tracker type
	 */
	final String type;

	/**
	 * Api call URI
	 */
	String url;

	/**
	 * Http headers
	 */
	Map<String,String> headers = null;

	/**
	 * When true, do not notify the destination if do not track was set to on
	 */
	final boolean noSendOnDoNotTrack;
	
	public String getType() {
		return type;
	}

	/**
	 * %TRACKER_TYPE% is replaced once, here. type must be non-null, because String.replace throws
	 * on a null replacement.
	 */
	public Tracker(String type, String url, Map<String,String> headers, boolean noSend) {
		this.type = type;
		noSendOnDoNotTrack = noSend;
		
		url = url.replace("%TRACKER_TYPE%", type);
		this.url = url;
		
		this.headers = headers;
	}


	/**
	 * Send a given event to its destination
	 * @param eventName Event name sent via variable %EVENT_NAME%
	 * @param macroManager Sent to map macros to their definitions
	 * @param state Extra macro replacement variables
	 * @throws IOException If the request fails
	 * @throws URISyntaxException If the tracker url is invalid
	 */
	public void send(String eventName, MacroManager macroManager, AdController state) throws IOException, URISyntaxException
	{
		// Trackers with noSendOnDoNotTrack send nothing while do-not-track is on. All other
		// trackers send regardless.
		if (noSendOnDoNotTrack && PelmeVexService.isDoNotTrack()) {
			return;
		}

		BasicHttpParams httpparams = new BasicHttpParams();
		// Both values are in milliseconds: 120 s to connect and 60 s between reads.
		HttpConnectionParams.setConnectionTimeout(httpparams, 120000);
		HttpConnectionParams.setSoTimeout(httpparams, 60000);
		HttpClient httpclient = new DefaultHttpClient(httpparams);
		HttpGet request = new HttpGet();
		applyHeaders(eventName, macroManager, state, request);
		buildUri(eventName, state, request);
        // Only OnTargeting reads the response. Other events ignore the status and the body.
        final HttpResponse response = httpclient.execute(request);

        if ("OnTargeting".equals(eventName)) { 
        	
        	// special handling for JSON events (targeting)
			PelmeVexService.setTargeting(parseTargeting(response, eventName));
        }
        
        
	}

	/**
	 * Returns the body only for status 200. A 304, any other status or an IO error is logged and
	 * gives null.
	 */
	private String readResponse(HttpResponse response, String eventName) {
		try {
			final int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_NOT_MODIFIED) { 
				Logger.log("TRACKERS", "status 304 not modified received... doing nothing... ");

			}
			else if(code == HttpStatus.SC_OK) {
				InputStream input = response.getEntity().getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(input));

				StringWriter writer = new StringWriter();
				char[] buffer = new char[4096];
				int count = reader.read(buffer);
				while(count >= 0) {
					writer.write(buffer, 0, count);
					count = reader.read(buffer);
				}
				reader.close();
				return writer.toString();
			}
			else {
				Logger.log("TRACKERS", "invalid status code "  +code);
				
			}
		} catch (IOException e) {
			Logger.log("TRACKERS", "io exception occured processing response for " + eventName);
			
		}
		return null;
	}

	/**
	 * Expects a JSON array of objects with "key" and "val", so [{"key":"a","val":"1"}] gives
	 * {a=1}. A repeated key keeps its last value. A malformed element discards the whole map and
	 * gives null.
	 */
	private Map<String, String> parseTargeting(HttpResponse response, String eventName)
	{
		String contents = readResponse(response, eventName);
		if (contents != null)
		{
			try
			{
				Map<String, String> map = new Hashtable<String, String>();
				JSONArray array = new JSONArray(contents);
				for( int i = 0; i < array.length(); i++ ) {
					JSONObject obj = array.getJSONObject(i);
					String key = obj.getString("key");
					String val = obj.getString("val");
					map.put(key, val);
				}
				return map;
			}
			catch( Exception e ) {
				Logger.log("TRACKERS", "could not parse targeting json properly for "+eventName);
				//ok maybe bad json
			}
		}
		return null;  
	}

	/**
	 * Ad macro values are URL-encoded as UTF-8, and missing ones become empty. With a null state
	 * the ad macros stay in the URL as written.
	 */
	private void buildUri(String eventName, AdController state, HttpRequestBase request) throws UnsupportedEncodingException, URISyntaxException {
		String url = this.url.replace("%EVENT_NAME%", eventName).replace("%RAND%", MacroManager.randomValue());
		
		if(state != null) {

			for (int i = 0; i < MacroManager.adMacros.length; i++) {
				String macro = MacroManager.adMacros[i];
				
				String replacementValue = state.getMacroValue(macro);
				
				if (replacementValue == null) {
					url = url.replace(macro, "");
				}
				else {
					url = url.replace(macro, URLEncoder.encode(replacementValue,"UTF-8"));
				}
			}
			request.setURI(new URI(url)); 		
			
		} else {
			request.setURI(new URI(url)); 
		}
	}

	/**
	 * Applies headers to URL call setting macros text
	 * @param event The event name
	 * @param macroManager The shared macro manager
	 * @param state The current Ad state
	 * @param http The normalized HTTP object
	 */
	@SuppressWarnings("deprecation")
	private void applyHeaders(String event, MacroManager macroManager, AdController state, HttpRequestBase http) {
		// A header value wrapped in '%' is a macro. It is looked up in macroManager, then in the
		// ad state, then matched against %EVENT_NAME% and %TRACKER_TYPE%. An unresolved header is
		// not set. Null and empty values are skipped, and other values are sent as is.
		if(headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				// Handle macros in values
				String k = entry.getKey();
				String v = entry.getValue();
				
				if (v == null) continue;
				
				int len = v.length();
				
				if (len == 0) continue;
					
				// Check for macro values
				if (len < 2) {
					// This guard stops a lone "%" from passing the macro test, since its first and
					// last characters are the same '%'.
					http.setHeader(k,v);
				} else if ('%' == v.charAt(0) && '%' == v.charAt(len-1)) {

					// try mm
					String resolved = macroManager.getValue(v);
					
					if (resolved == null && state != null) {
						
						resolved = state.getMacroValue(v);
					}

					if (resolved == null) {
						// try others
						if (v.equals("%EVENT_NAME%") ) {
							resolved = event;
						}
						if (v.equals("%TRACKER_TYPE%")) { 
							resolved = this.type;
						}
						
					}
					if (resolved != null) { 
						
						http.setHeader(k, resolved);
					}
					else { 
						// we couldn't find the macro value. log it.
						Logger.log("TRACKERS", "unknown macro " +v+" can't replace");
						
					}
				} else {
					http.setHeader(k, v);
				}
			}
		}
	}

	public String getUrl() { 
		return url;
	}
	
}
