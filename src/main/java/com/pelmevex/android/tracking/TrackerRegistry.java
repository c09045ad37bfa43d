package com.pelmevex.android.tracking;

import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.service.manifest.Logger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Maps known event names to trackers and runs their sends on a TaskExecutor.
 */
public class TrackerRegistry implements Cloneable
{
	/**
	 * Has this tracker registry been initialized with entries
	 */
	private boolean initialized = false;
	
	/**
	 * This is the list trackers.
	 */
	public Hashtable<String, ArrayList<Tracker>> trackersByEvent = new Hashtable<String, ArrayList<Tracker>>();

	/**
	 * Event names that trackers can be registered for
	 */
	public static final HashSet<String> KNOWN_EVENTS = new HashSet<String>();
	
	static {
		KNOWN_EVENTS.add("OnInit");
		KNOWN_EVENTS.add("OnResume");
		KNOWN_EVENTS.add("OnPause");
		KNOWN_EVENTS.add("OnAdResume");
		KNOWN_EVENTS.add("OnAdPause");
		KNOWN_EVENTS.add("OnAdRequested");
		KNOWN_EVENTS.add("OnAdReady");
		KNOWN_EVENTS.add("OnAdShowing");
		KNOWN_EVENTS.add("OnAdClosed");
		KNOWN_EVENTS.add("OnAdRewarded");
		KNOWN_EVENTS.add("OnDestroyed");
		KNOWN_EVENTS.add("OnManifestLoaded");
		KNOWN_EVENTS.add("OnAdProviderChange");
		KNOWN_EVENTS.add("OnAdUnavailable");
		KNOWN_EVENTS.add("OnTargeting");
	}
	
	/**
	 * Executor that runs the tracker requests.
	 */
	private final TaskExecutor executor;
	
	
    /**
     * Create a new instance of a registry.
     */
    public TrackerRegistry() {
    	executor = new TaskExecutor();
    	initialized = false;
    }

    
    /**
     * Creates a registry sharing the executor and initialized flag of the given one.
     * @param reg The registry
     */
    public TrackerRegistry(TrackerRegistry reg) {
    	this.executor = reg.executor;
    	this.initialized = reg.initialized;
    }

    
    /**
     * Adds a tracker to the registry.
     * @param event The event name. Must be one of KNOWN_EVENTS.
     * @param tracker The tracker to send to the server
     */
	public void registerTracker(String event, Tracker tracker) {
	    // Unknown event names are logged and dropped. Registering the same tracker twice for one
	    // event makes it send twice.
	    if (!KNOWN_EVENTS.contains(event)) {
	    	Logger.log("TRACKERS", "undefined event name "+event+". Not registering tracker " + tracker.getType());
	    } else {
	    	// Locate or create
	    	ArrayList<Tracker> array = trackersByEvent.get(event);
	    	if (array == null) {
	    		array = new ArrayList<Tracker>();
	    		trackersByEvent.put(event, array);
	    	}
			Logger.log("TRACKERS", "adding tracker with url " + tracker.getUrl() + " at event " + event);
	    	array.add(tracker);
	    }
	}

	/**
	 * Fire an event with no state
	 * @param eventName Fire this event
	 */
	public void fireEvent(String eventName) {
		fireEventWithState(eventName, null);
	}
	
	/**
	 * Fire the given event with the given state data.
	 * @param eventName The event name.
	 * @param state The state of the ad unit (clickout, zone, content id, this data is filled into tracker requests)
	 */
	public void fireEventWithState(final String eventName, final AdController state) {
		// Lookup trackers
		final ArrayList<Tracker> trackers = trackersByEvent.get(eventName);
		
		// Events with no trackers, including unknown names, are only logged.
		if (trackers == null) {
			Logger.log("TRACKERS", "no trackers set for event " + eventName);
		} else {
			try {

				// The state is cloned once, before any send is queued, so every tracker sees the
				// same snapshot even if the caller changes state later. If cloning fails, no
				// tracker for this event sends.
				final AdController snapshot = state != null ? (AdController) state.clone() : null;
				
				for (final Tracker tracker : trackers) {
					// Any failure is logged for its own tracker and does not stop the others.
					executor.execute(new Runnable() {
						public void run() {
							try { 
								tracker.send(eventName, MacroManager.getInstance(), snapshot);
							} catch (Throwable e) {
								Logger.log("TRACKERS","problem encountered dispatching tracking event ", e);
							}
						}
					});
				}
			} catch (CloneNotSupportedException e) {
				Logger.log("TRACKERS", "unable to duplicate ad state object for trackers. not posting events", e);
			}
		}
	}

	/**
	 * Load trackers from JSON array
	 * @param array The array of trackers
	 */
	public void loadTrackers(JSONArray array) {
		// Each element is handled on its own. A malformed one is logged and skipped while the rest
		// still load.
		for (int i=0; i < array.length(); i++) {
			try { 
				
				JSONObject obj = array.getJSONObject(i);

				String trackerType = obj.getString("tracker_type");
				String url = obj.getString("url");
				String method = obj.getString("method");
				// no_send_on_do_not_track is optional and defaults to false.
				boolean noSend = obj.has("no_send_on_do_not_track") ? obj.getBoolean("no_send_on_do_not_track") : false;

				// Only GET trackers are built, with the method matched case-insensitively.
				if ("GET".equalsIgnoreCase(method)) { 
					
					
					// Headers are optional based on protocol
					Map<String,String> headers = null;
					// Header values are stored unresolved. Their macros are resolved on each send
					// by Tracker.applyHeaders.
					if (obj.has("header")) {
						headers = new Hashtable<String,String>();
						JSONObject headerJson = obj.getJSONObject("header");
						Iterator<String> hdrIt = headerJson.keys();

						while (hdrIt.hasNext()) { 
							String key = hdrIt.next();
							headers.put(key, headerJson.getString(key));
						}
					}
					
					
					// Do macro transforms
					MacroManager manager = MacroManager.getInstance();
					// Macro values are fixed into the URL once, URL-encoded as UTF-8. For example,
					// with %LANG% = "en", "l=%LANG%" becomes "l=en". Macros without a value are
					// removed, except %TRACKER_TYPE%, which the Tracker constructor fills. Later
					// value changes do not reach loaded trackers.
					for (int j = 0; j < MacroManager.trackerMacros.length; j++) {
						
						String macro = MacroManager.trackerMacros[j];
						
						String replacementValue = manager.getValue(macro);
						if (replacementValue == null) {
							
							url = url.replace(macro, macro.equals("%TRACKER_TYPE%") ? macro : "");
						}
						else {
							
							url = url.replace(macro, URLEncoder.encode(replacementValue,"UTF-8"));
						}
					}
				
					Tracker tracker = new Tracker(trackerType, url, headers, noSend);

					// "triggers" is required. One Tracker instance is registered under every
					// trigger event, and if a trigger fails, earlier registrations remain.
					JSONArray triggers = obj.getJSONArray("triggers");
					
					for (int j = 0; j < triggers.length(); j++) {
						JSONObject trigger = triggers.getJSONObject(j); // get each trigger
						registerTracker(trigger.getString("event"), tracker);
					}
				}
				else { 
					Logger.log("TRACKERS", "unsupported method " + method + " received for tracker " + trackerType);
				}
				
			} catch (Exception e) {
				Logger.log("TRACKERS", "problem encountered processing tracker", e);
			}
		}
	}

	/**
	 * Start the tracking thread.
	 */
	public void start() { 
		if(!executor.isStarted()) { 
			executor.start();
		}
	}
	
	/**
	 * Singleton instance.
	 */
	private static TrackerRegistry instance;

	/**
	 * Set an instance for the singleton to use
	 * @param reg The registry
	 */
	public static synchronized void setInstance(TrackerRegistry reg) {
	    // Replaces the singleton without starting its executor.
	    instance = reg;
	}
	
	/**
	 * Obtain a new registry sharing the singleton's executor, creating and starting the singleton if needed.
	 * @return A new instance of the registry
	 */
	public static synchronized TrackerRegistry getCopy() {
		// Ensure it has at least been initialized.
		if (instance == null) { 
			// Created and started on first use, so copies share a running executor.
			instance = new TrackerRegistry();
			instance.start();
		}
		return new TrackerRegistry(instance);
	}
	
	/**
	 * Obtain a reference to the singleton
	 * @return The TrackerRegistry singleton
	 */
	public static synchronized TrackerRegistry getInstance() {
	    if (instance == null) {
	        instance = new TrackerRegistry();
	        instance.start();
	    }
	    return instance;
	}
}
