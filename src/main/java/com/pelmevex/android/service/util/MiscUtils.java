package com.pelmevex.android.service.util;

import android.os.Bundle;
import android.os.Environment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MiscUtils {
	
    public static boolean isExternalStorageMounted() {
        // Read-only media gives a different state, so this returns false for it.
        return (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED));
    }
    
    /**
     * Converts from Bundle type into HashMap<String, String> object
     * @param payload - Bundle object
     * @return HashMap<String, String>
     */
    public static HashMap<String, String> bundleToMap(final Bundle payload) {
    	// A null bundle gives an empty map. Bundle.getString returns null for values that are not
    	// Strings, so those keys map to null.
    	HashMap<String, String> map = new HashMap<String, String>();
    	if (payload != null) {
	    	Set<String> keys = payload.keySet();
	    	for (String nextKey : keys) {
	    		String nextValue = payload.getString(nextKey);
	    		map.put(nextKey, nextValue);
	    	}
    	}
    	
    	return map;
    }
    
    /**
     * Merges map of values into input bundle.
     * @param map - Map of values
     * @param payload - Bundle that will contain map values
     * @return Bundle
     */
    public static Bundle mapToBundle(final Map<String, String> map, Bundle payload) {
    	// Writes into the caller's bundle and returns that same bundle. Existing keys are
    	// overwritten, and payload must be non-null when map is.
    	if (map != null) {
	    	Set<String> keys = map.keySet();
	    	for (String nextKey : keys) {
	    		String nextValue = map.get(nextKey);
	    		payload.putString(nextKey, nextValue);
	    	}
    	}
		return payload;
    }
    
    public static String getCurrentDateString() {
        // Uses the default locale pattern and time zone, so the output differs between devices.
        DateFormat dateFormat = new SimpleDateFormat();
        return dateFormat.format(new Date());
    }
}
