/*
 * Builds and caches a table of macro-name-to-value strings describing the session, app, device,
 * network and location, and substitutes them into tracker URLs. getInstance creates the shared
 * instance once and fills it through populateDefaults, which ends by calling populateGeoValues.
 * After that, only the geo entries and %RAND% are refreshed, on every getValue and replaceMacros
 * call, so the other defaults keep the values read at first use. The static arrays name the macros
 * each caller walks: allMacros for replaceMacros, trackerMacros for tracker loading, and adMacros
 * for per-request ad state.
 */
package com.pelmevex.android.tracking;

import android.os.Build;
import android.util.Log;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.api.AdHandler;
import com.pelmevex.android.service.util.MiscUtils;
import com.pelmevex.android.service.geo.GeoInfo;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

public class MacroManager {


	/**
	 * Order matters to replaceMacros, which stops at the first entry found in the URL: for a URL
	 * holding both %ZONE% and %LANG%, only %ZONE% is replaced because it comes earlier in this
	 * array.
	 */
	public static final String[] allMacros = {"%SESSION_ID%",
											  "%PACKAGE_ID%", 
											  "%APP_NAME%", 
											  "%APP_VERSION%", 
											  "%APP_DOMAIN%", 
											  "%PROPERTY%", 
											  "%APP_ID%", 
											  "%ZONE%", "%CRID%", "%ORDID%", "%LINE_ITEM_ID%", "%WORKFLOW%", 
											  "%LANG%", "%IP%", "%INTERNAL_IP%", "%EXTERNAL_IP%", 
											  "%DEVICE_ID%", "%ANDROID_DEVICE_ID%", "%IOS_DEVICE_ID%", "%WINDOWS_DEVICE_ID%", "%TRACK_FLAG%", "%LAT%", "%LONG%", 
											  "%CONN_TYPE%", "%CARRIER%", "%OS%", "%OS_VERSION%", "%MANU%", "%MODEL%", 
											  "%SDK_VERSION%", "%USER_AGENT%", "%SCREEN_WIDTH%", "%SCREEN_HEIGHT%", 
											  "%CONTENT_PAGE_URL%", "%Continent.Name%",
											  "%Continent.IsoCode%", "%Continent.GeoNameId%", "%Country.Name%",
											  "%Country.IsoCode%", "%Country.GeoNameId%", "%City.Name%", "%City.GeoNameId%",
											  "%StateProvince.Name%", "%StateProvince.IsoCode%", "%StateProvince.GeoNameId%",
											  "%Location.Longitude%", "%Location.Latitude%", "%Location.MetroCode%",
											  "%Location.TimeZone%", "%RAND%",
											  "%DFP_ARGS%",
											  	"%TIME_STAMP%", "%TIME_ZONE%", 
												"%MBCOPPA%",  
												"%DEVICE_ORI%",  
												"%DEVICE_RES%"};

	/**
	 * Unlike allMacros, this includes %TRACKER_TYPE% and leaves out the ad macros and %RAND%,
	 * which are filled per request rather than once.
	 */
	public static final String[] trackerMacros = {"%SESSION_ID%",
											  "%PACKAGE_ID%", 
											  "%APP_NAME%", 
											  "%APP_VERSION%", 
											  "%APP_DOMAIN%", 
											  "%PROPERTY%", 
											  "%APP_ID%", 
											  "%DEVICE_ID%", "%ANDROID_DEVICE_ID%", "%IOS_DEVICE_ID%", "%WINDOWS_DEVICE_ID%", "%TRACK_FLAG%", 
											  "%CONN_TYPE%", "%CARRIER%", "%OS%", "%OS_VERSION%", "%MANU%", "%MODEL%", 
											  "%SDK_VERSION%", "%USER_AGENT%", 
											  "%LANG%", "%LAT%", "%LONG%", 
											  "%IP%", "%INTERNAL_IP%", "%EXTERNAL_IP%", 
											  "%SCREEN_WIDTH%", "%SCREEN_HEIGHT%", 
											  "%CONTENT_PAGE_URL%", 
											  "%TRACKER_TYPE%", 
											  "%Continent.Name%",
											  "%Continent.IsoCode%", "%Continent.GeoNameId%", "%Country.Name%",
											  "%Country.IsoCode%", "%Country.GeoNameId%", "%City.Name%", "%City.GeoNameId%",
											  "%StateProvince.Name%", "%StateProvince.IsoCode%", "%StateProvince.GeoNameId%",
											  "%Location.Longitude%", "%Location.Latitude%", "%Location.MetroCode%",
											  "%Location.TimeZone%",
											  "%DFP_ARGS%",
											  "%TIME_STAMP%", "%TIME_ZONE%", 
											  "%MBCOPPA%",
											  "%DEVICE_ORI%",  
											  "%DEVICE_RES%"};	
	
	/**
	 * Values for these come from the ad state, not from values, so populateDefaults never sets
	 * them.
	 */
	public static final String[] adMacros = {"%ZONE%", "%CRID%", "%ORDID%", "%LINE_ITEM_ID%", "%WORKFLOW%"};
	

	public static MacroManager instance = null;
	
	/**
	 * Hashtable rejects null keys and values with a NullPointerException, so every getter feeding
	 * put must return non-null; getValue returns null for a macro with no entry.
	 */
	public Map<String, String> values = new Hashtable <String, String>();
	
	/**
	 * Leaves values empty; getInstance calls populateDefaults right after construction.
	 */
	public MacroManager() { 
		
	}

	/**
	 * Synchronized so that concurrent first calls build and populate a single instance; the
	 * non-geo defaults are read only here, once.
	 */
	public static synchronized MacroManager getInstance() { 
		
		if(instance == null) {
			instance = new MacroManager();
			instance.populateDefaults();
		}
		return instance;
	}

	public void populateDefaults() {

		values.put("%SESSION_ID%", PelmeVexService.getSessionId());
		values.put("%MANU%", Build.MANUFACTURER);
		values.put("%CARRIER%", PelmeVexService.getCarrier());
		values.put("%MODEL%", Build.MODEL);
		values.put("%OS_VERSION%", Build.VERSION.RELEASE);
		
		values.put("%SDK_VERSION%", "1.8.0");
		Locale current = Locale.getDefault();
		values.put("%LANG%", current.getLanguage());
		values.put("%CONN_TYPE%", PelmeVexService.getConnectionType());
		
		values.put("%APP_ID%", PelmeVexService.getAppId());
		values.put("%PACKAGE_ID%", PelmeVexService.getPackageId());
		
		values.put("%DEVICE_ID%", PelmeVexService.getDeviceId());
		values.put("%ANDROID_DEVICE_ID%", PelmeVexService.getDeviceId());
		values.put("%IOS_DEVICE_ID%", "");
		values.put("%WINDOWS_DEVICE_ID%", "");
		// Do-not-track on gives "0", off gives "1".
		values.put("%TRACK_FLAG%", PelmeVexService.isDoNotTrack() ? "0" : "1");
		
		values.put("%USER_AGENT%", PelmeVexService.getUserAgent());
		 
		values.put("%OS%", "Android");

		values.put("%APP_NAME%", PelmeVexService.getAppName());
		values.put("%APP_VERSION%", PelmeVexService.getAppVersion());
		values.put("%APP_DOMAIN%", "adsdk.example");
		
		values.put("%TIME_STAMP%", MiscUtils.getCurrentDateString());  
		values.put("%DEVICE_ORI%", PelmeVexService.getDeviceOrientation()); 
		values.put("%DEVICE_RES%", PelmeVexService.getDeviceResolution());
		
		
		AdHandler handler = PelmeVexService.getAdHandler();
		// %PROPERTY% stays absent when there is no handler, ad or property, so getValue returns
		// null for it.
		if (handler != null && handler.getAdResponse().getAd() != null
				&& handler.getAdResponse().getAd().getProperty() != null) {
			values.put("%PROPERTY%", handler.getAdResponse().getAd().getProperty());
		}
		
		values.put("%LAT%", String.valueOf(PelmeVexService.getLatitude()));
		values.put("%LONG%", String.valueOf(PelmeVexService.getLongitude()));
		 
		
		values.put("%CONTENT_PAGE_URL%", "http://www.adsdk.example");
		
		values.put("%IP%", PelmeVexService.getIpAddress());
		values.put("%INTERNAL_IP%", PelmeVexService.getIpAddress());
		
		// Falls back to the local address when the external one is null or empty.
		String extIp = PelmeVexService.getExternalIp();
		if (extIp != null && !extIp.isEmpty()) { 
			values.put("%EXTERNAL_IP%", extIp);
		}
		else {
			values.put("%EXTERNAL_IP%", PelmeVexService.getIpAddress());
		}
		
		// For a resolution such as "1080x1920" the split gives width 1080 and height 1920; a
		// string without "x" yields one element, and both screen macros stay unset.
		String[] dims = PelmeVexService.getDeviceResolution().split("x");
		if (dims.length > 1) { 
			values.put("%SCREEN_WIDTH%", dims[0]);
			values.put("%SCREEN_HEIGHT%", dims[1]);
		}
		
		populateGeoValues();
	}
	 
	/**
	 * When geo info is null nothing is cleared, so entries from an earlier successful read are
	 * kept. %TIME_ZONE% copies the Location.TimeZone value.
	 */
	public void populateGeoValues() {
		
		GeoInfo geo = PelmeVexService.getGeoInfo();
		
		if (geo != null) {
			values.put("%Continent.Name%", geo.continent.name);
			values.put("%Continent.IsoCode%", geo.continent.isoCode);
			values.put("%Continent.GeoNameId%", geo.continent.geoNameId);
			values.put("%Country.Name%", geo.country.name);
			values.put("%Country.IsoCode%", geo.country.isoCode);
			values.put("%Country.GeoNameId%", geo.country.geoNameId);
			values.put("%City.Name%", geo.city.name);
			values.put("%City.GeoNameId%", geo.city.geoNameId);
			values.put("%StateProvince.Name%", geo.stateProvince.name);
			values.put("%StateProvince.IsoCode%", geo.stateProvince.isoCode);
			values.put("%StateProvince.GeoNameId%", geo.stateProvince.geoNameId);
			values.put("%Location.Longitude%", geo.location.longitude);
			values.put("%Location.Latitude%", geo.location.latitude);
			values.put("%Location.MetroCode%", geo.location.metroCode);
			values.put("%Location.TimeZone%", geo.location.timeZone);
			values.put("%TIME_ZONE%", geo.location.timeZone);
		}
		
	}
	
	/**
	 * Refreshes the geo entries and draws a new %RAND% on each call before the lookup, so two
	 * calls for %RAND% give different numbers.
	 */
	public String getValue(String macro) {
		populateGeoValues();
		values.put("%RAND%", randomValue());
		return values.get(macro);
	}
	
	/**
	 * Every occurrence of the first macro found is replaced by its value, literally. A macro found
	 * with no entry gives null, which callers skip.
	 */
	public String replaceMacros(String url) { 
		
		populateGeoValues();
		
		// only the first macro found in the url is replaced
		for(int i = 0; i < allMacros.length; i++) { 
			String macro = allMacros[i];
			int position = url.indexOf(macro); 
			
			if(position >= 0) {
				
				// This logging call also goes through getValue, so for %RAND% the logged number is
				// drawn separately from the one substituted below.
				Log.d("Macros", "macro =" + macro + "=" + getValue(macro));
				
				String value = getValue(macro);
				url = value == null ? null : url.replace(macro, value);
				break;
			}
		}
		return url; 
		
	}
	
	
	
	public static String randomValue() {
		// Scales a double in [0, 1) up to the long range and truncates it, giving a non-negative
		// decimal string; a Math.random() of 0.5 gives about 4611686018427387904.
		return String.valueOf((long)(Long.MAX_VALUE * Math.random()));
		
	}
}
