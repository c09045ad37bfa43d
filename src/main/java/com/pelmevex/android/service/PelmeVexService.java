/*
 * Keeps the ad service's process-wide state in static fields and runs every incoming action on one
 * daemon thread, so actions are handled strictly in the order they are sent. sendAction and
 * sendActionWithData capture the application context and queue handle, which dispatches by action
 * name to device setup, engine start, ad creation or tracker events. Results pass through the
 * replaceable listener, whose default turns each into a package-scoped broadcast. An ad-closed
 * result that arrives with no registered receiver is parked in closedAds instead. The receivers
 * lock also guards closedAds.
 */
package com.pelmevex.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.pelmevex.android.creative.AdController;
import com.pelmevex.android.creative.AdManager;
import com.pelmevex.android.creative.AdRequest;
import com.pelmevex.android.service.api.AdHandler;
import com.pelmevex.android.service.geo.GeoInfo;
import com.pelmevex.android.service.manifest.Logger;
import com.pelmevex.android.service.manifest.ManifestManagerImpl;
import com.pelmevex.android.service.manifest.ZoneAdSource;
import com.pelmevex.android.service.util.MiscUtils;
import com.pelmevex.android.tracking.MacroManager;
import com.pelmevex.android.tracking.TrackerRegistry;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The ad service, an in-process singleton: the device, session and location state, the pool of
 * ad controllers by ad unit, and the ads that closed while no receiver was registered. Actions
 * run in order on one background thread; results go out through listener as broadcasts
 * restricted to the app's package, which AdReceiver handles.
 * <p>
 * Actions: device-init (server-url, app-id, loggy and the caller's params; the param
 * do_not_track=true turns do-not-track on), engine-start, init-ad (adunit and the request
 * params), app-resumed, app-paused, ad-enter-background.
 */
public class PelmeVexService {
	public static final int STATE_FAILED = -1;

	/**
	 * Where the service's events go: each becomes a broadcast of that action to the app.
	 */
	public interface Listener {
		void onError(int code, String message);

		void onEvent(String action, Bundle extras);
	}

	/**
	 * Default listener: an error becomes an "error" event whose extras carry error-code and
	 * error-message, and every event is broadcast under its own action name. Assigning another
	 * Listener reroutes all results, including those raised by handle.
	 */
	public static Listener listener = new Listener() {
		@Override
		public void onError(int code, String message) {
			Bundle extras = new Bundle();
			extras.putInt("error-code", code);
			extras.putString("error-message", message);
			onEvent("error", extras);
		}

		@Override
		public void onEvent(String action, Bundle extras) {
			broadcast(action, extras);
		}
	};

	/**
	 * The only actions the registered receivers listen for. A result broadcast under any other
	 * action name reaches no receiver.
	 */
	private static final String[] RESULTS = { "device-initialized", "engine-started", "engine-stopped",
			"ad-did-load", "ad-did-fail", "ad-closed", "error" };

	/**
	 * One daemon thread serves every queued action and task in submission order. So handle never
	 * runs concurrently with itself, and a slow task delays all later ones. Because the thread is
	 * a daemon, it does not keep the process alive.
	 */
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "pelmevex-service");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Set by start, by each send call and by registerReceiver. The getters return "" while it is
	 * null, but broadcast, initDevice and readLocation dereference it directly.
	 */
	private static volatile Context context;
	/**
	 * Ad controllers keyed by ad unit; an init-ad for a unit already present replaces its
	 * controller. It is a concurrent map, so lookups from any thread need no lock.
	 */
	private static final Map<String, AdController> pool = new ConcurrentHashMap<String, AdController>();
	/**
	 * Controllers whose ad-closed result came while no receiver was registered. Guarded by the
	 * receivers lock, it holds null for an ad unit that was not pooled.
	 */
	private static final ArrayList<AdController> closedAds = new ArrayList<AdController>();
	/** Each registered receiver with the context it is registered on. */
	private static final Map<BroadcastReceiver, Context> receivers = new HashMap<BroadcastReceiver, Context>();
	/**
	 * The manifest manager set up by the latest device-init, or null before the first one.
	 */
	private static volatile AdHandler adHandler;
	/**
	 * The caller's device-init params without the reserved keys. It is replaced whole on each
	 * init, so readers never see a half-filled map.
	 */
	private static volatile Map<String, String> requestParameters = new HashMap<String, String>();
	/**
	 * Layered over requestParameters by getRequestParameters; null until setTargeting is called.
	 */
	private static volatile Map<String, String> targeting;
	private static volatile String appId = "";
	/**
	 * One random id per process, fixed when the class loads, so every request in a run shares it.
	 */
	private static final String sessionId = UUID.randomUUID().toString();
	private static volatile String clientIp = "";
	private static volatile double latitude;
	private static volatile double longitude;
	/**
	 * Set only by readLocation when the device has a last known fix; no method here sets it back
	 * to false.
	 */
	private static volatile boolean locationLocked;
	private static volatile boolean doNotTrack;

	public static void start(Context ctx) {
		// Keeps the application context rather than the caller's, so this static field keeps no
		// activity alive.
		context = ctx.getApplicationContext();
	}

	public static void sendAction(Context ctx, String action) {
		// An empty Bundle is passed, so handle always receives a non-null bundle.
		sendActionWithData(ctx, action, new Bundle());
	}

	public static void sendActionWithData(Context ctx, final String action, final Bundle data) {
		// The context is refreshed before queuing, so it is set by the time handle runs on the
		// worker.
		context = ctx.getApplicationContext();
		execute(new Runnable() {
			@Override
			public void run() {
				handle(action, data);
			}
		});
	}

	/**
	 * Runs a task on the service's background thread, after the actions sent before it.
	 */
	public static void execute(final Runnable task) {
		// A RuntimeException from the task is logged here instead of escaping to the executor. An
		// Error still escapes.
		worker.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (RuntimeException e) {
					Logger.error("service task failed", e);
				}
			}
		});
	}

	/**
	 * Matches the exact action string. An unknown action is only logged at debug level and
	 * otherwise ignored.
	 */
	private static void handle(String action, Bundle data) {
		Logger.debug("service action " + action);
		if (action.equals("device-init")) {
			initDevice(data);
		} else if (action.equals("engine-start")) {
			TrackerRegistry.getInstance().start();
			// getInstance is called only for its effect, before engine-started goes out; the
			// result is discarded.
			MacroManager.getInstance();
			listener.onEvent("engine-started", new Bundle());
		} else if (action.equals("init-ad")) {
			// The ad unit is read from the bundle, and the whole bundle, converted to a map,
			// becomes the request params.
			AdRequest request = new AdRequest(AdRequest.readAdUnit(data), MiscUtils.bundleToMap(data));
			AdController ad = AdManager.getInstance().newAd(request);
			// Pooled under its unit before the reload, so lookupAdController returns this
			// controller, and not an older one for the same unit, while it loads and when its
			// results are broadcast.
			pool.put(request.getAdUnit(), ad);
			// OnAdRequested fires before the reload starts.
			TrackerRegistry.getInstance().fireEventWithState("OnAdRequested", ad);
			AdManager.getInstance().reloadAd(ad, true);
		} else if (action.equals("app-resumed")) {
			TrackerRegistry.getInstance().fireEvent("OnResume");
		} else if (action.equals("app-paused")) {
			TrackerRegistry.getInstance().fireEvent("OnPause");
		} else if (action.equals("ad-enter-background")) {
			TrackerRegistry.getInstance().fireEvent("OnAdPause");
		}
	}

	/**
	 * Stores the init values and (re)starts the manifest manager: a new init replaces the one
	 * before, which then reads the saved manifest back at its start.
	 */
	private static void initDevice(Bundle data) {
		HashMap<String, String> params = MiscUtils.bundleToMap(data);
		// The reserved init keys are removed, so only the caller's own params remain as request
		// parameters.
		params.remove("server-url");
		params.remove("app-id");
		params.remove("loggy");
		// removeAll on the values view deletes every entry whose value is null; for example, {a=1,
		// b=null} becomes {a=1}.
		params.values().removeAll(Collections.singleton(null));
		requestParameters = params;
		// Only the exact string "true" turns do-not-track on. "TRUE" or "1" leave it off, and a
		// later init without the key turns it off again.
		doNotTrack = "true".equals(params.get("do_not_track"));
		// A missing app-id becomes "", not null.
		appId = data.getString("app-id", "");
		// Runs on every init, so a fix gained since the previous init is picked up.
		readLocation();
		// May be null, in which case nothing is cleared.
		AdHandler old = ManifestManagerImpl.peekInstance();
		if (old != null) {
			try {
				old.clear();
			} catch (RuntimeException e) {
				// its refresh thread had not started yet
				Logger.debug("clearing manifest manager", e);
			}
		}
		// The private "pelmevex" folder serves as both the manifest manager's cache directory and
		// AdManager's asset folder.
		File assetFolder = context.getDir("pelmevex", Context.MODE_PRIVATE);
		// One ZoneAdSource is shared by the manifest manager, as its request helper, and by
		// AdManager.
		ZoneAdSource source = new ZoneAdSource();
		AdHandler h = ManifestManagerImpl.getInstance(context);
		h.setAdUrl(data.getString("server-url"));
		h.setAppId(appId);
		h.setCacheDir(assetFolder);
		h.setRequestHelper(source);
		AdManager.getInstance().configure(assetFolder, source);
		// Published before start, so getAdHandler already returns the new manager while it starts.
		adHandler = h;
		h.start();
	}

	/**
	 * A location fix of the device itself locks the location against the server's guess.
	 */
	private static void readLocation() {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The passive provider reports only a fix that something else already obtained and
			// triggers no new lookup, so l can be null.
			Location l = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (l != null) {
				latitude = l.getLatitude();
				longitude = l.getLongitude();
				// With no later fix, the coordinates and the lock stay as they were; a new init
				// never clears them.
				locationLocked = true;
			}
		} catch (SecurityException e) {
			// Without permission, latitude and longitude keep their previous values: 0 until a fix
			// or a setter changes them.
			Logger.debug("no location permission");
		}
	}

	/**
	 * Any other result is broadcast even when no receiver is registered, and is then not kept. A
	 * parked ad-closed result can be read back through getClosedAdControllers.
	 */
	static void broadcast(String action, Bundle extras) {
		synchronized (receivers) {
			if (action.equals("ad-closed") && receivers.isEmpty()) {
				// The ad unit comes from the result's extras; an unit that is not pooled adds
				// null.
				closedAds.add(lookupAdController(AdRequest.readAdUnit(extras)));
				return;
			}
		}
		Intent intent = new Intent(action);
		// Restricting the intent to the app's own package means no other app receives it.
		intent.setPackage(context.getPackageName());
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}

	/**
	 * Registers the receiver for the service's results, once; a receiver registered on an older
	 * context is moved to this one.
	 */
	public static void registerReceiver(Context ctx, BroadcastReceiver r) {
		synchronized (receivers) {
			// Stores ctx as given, not its application context.
			context = ctx;
			// The same receiver on the same context object (compared with ==) returns at once, so
			// repeated calls register it only once.
			if (receivers.get(r) == ctx) {
				return;
			}
			// A registration on any other context is undone first, so the receiver is never
			// registered twice.
			unregisterReceiver(ctx, r);
			IntentFilter filter = new IntentFilter();
			for (String action : RESULTS) {
				filter.addAction(action);
			}
			// From API 33 (TIRAMISU) the exported flag can be given; RECEIVER_NOT_EXPORTED limits
			// the receiver to broadcasts from this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				ctx.registerReceiver(r, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				ctx.registerReceiver(r, filter);
			}
			receivers.put(r, ctx);
		}
	}

	/**
	 * Does nothing for a receiver that is not registered.
	 */
	public static void unregisterReceiver(Context ctx, BroadcastReceiver r) {
		synchronized (receivers) {
			// The map, not ctx, decides which context to unregister from, so the receiver is
			// removed from the context it was registered on.
			Context registeredOn = receivers.remove(r);
			if (registeredOn != null) {
				try {
					registeredOn.unregisterReceiver(r);
				} catch (IllegalArgumentException e) {
					// If the receiver was already unregistered through another path, the error is
					// logged and ignored, because the map entry is already gone.
					Logger.debug("receiver was not registered", e);
				}
			}
		}
	}

	public static ArrayList<AdController> getClosedAdControllers() {
		synchronized (receivers) {
			// Returns a copy, so the caller can iterate while broadcast adds entries.
			return new ArrayList<AdController>(closedAds);
		}
	}

	public static void clearClosedAdControllers() {
		synchronized (receivers) {
			closedAds.clear();
		}
	}

	/**
	 * @return the pooled controller (also a closed or failed one until it is replaced), or null
	 */
	public static AdController lookupAdController(String adUnit) {
		// The null guard is needed because a ConcurrentHashMap throws on a null key.
		return adUnit == null ? null : pool.get(adUnit);
	}

	public static void removeAdController(String adUnit) {
		pool.remove(adUnit);
	}

	public static AdHandler getAdHandler() {
		return adHandler;
	}

	public static Map<String, String> getSessionInfo() {
		// Built fresh on each call from the current values. Every value is non-null: "" for what
		// is unavailable, and "0.0" for an unknown coordinate.
		Map<String, String> info = new HashMap<String, String>();
		info.put("session_id", sessionId);
		info.put("device_id", getDeviceId());
		info.put("user_agent", getUserAgent());
		info.put("connection_type", getConnectionType());
		info.put("carrier", getCarrier());
		info.put("app_version", getAppVersion());
		info.put("device_res", getDeviceResolution());
		info.put("ip", getIpAddress());
		info.put("lat", String.valueOf(latitude));
		info.put("long", String.valueOf(longitude));
		return info;
	}

	/**
	 * The caller's init params plus the targeting values of the last OnTargeting answer.
	 */
	public static Map<String, String> getRequestParameters() {
		// Copied first, so targeting can override an init param with the same key without changing
		// requestParameters; for example, init {age=30} plus targeting {age=40} gives age=40.
		Map<String, String> params = new HashMap<String, String>(requestParameters);
		if (targeting != null) {
			params.putAll(targeting);
		}
		return params;
	}

	public static void setTargeting(Map<String, String> kv) {
		// Kept by reference, not copied.
		targeting = kv;
	}

	public static String getSessionId() {
		return sessionId;
	}

	public static String getUserId() {
		// The user id is the device's ANDROID_ID.
		return getDeviceId();
	}

	/**
	 * The device's first IPv4 address other than loopback, or "".
	 */
	public static String getIpAddress() {
		try {
			// Interfaces and addresses are walked in the order the platform lists them, and the
			// first match wins. A null interface list throws inside Collections.list and ends in
			// the catch, which gives "".
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a instanceof Inet4Address && !a.isLoopbackAddress()) {
						return a.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			Logger.debug("no network interfaces", e);
		}
		return "";
	}

	public static void setClientIp(String ip) {
		clientIp = ip;
	}

	/**
	 * The client IP the manifest server saw, "" until a manifest answer gave one.
	 */
	public static String getExternalIp() {
		return clientIp;
	}

	public static String getUserAgent() {
		// http.agent is the system property holding the default user agent; if it is absent, the
		// result is "".
		return nonNull(System.getProperty("http.agent"));
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}

	public static void setLatitude(double lat) {
		// The setters do not set locationLocked.
		latitude = lat;
	}

	public static void setLongitude(double lng) {
		longitude = lng;
	}

	public static boolean isLocationLocked() {
		return locationLocked;
	}

	public static String getDeviceName() {
		return Build.MODEL;
	}

	public static String getCarrier() {
		if (context == null) return "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : nonNull(tm.getNetworkOperatorName());
	}

	/**
	 * The active network's type name (e.g. "WIFI"), or "" with no network.
	 */
	public static String getConnectionType() {
		if (context == null) return "";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : nonNull(info.getTypeName());
	}

	public static String getAppId() {
		return appId;
	}

	public static String getPackageId() {
		return context == null ? "" : context.getPackageName();
	}

	public static String getDeviceId() {
		// ANDROID_ID from the secure settings; "" before any context is set or when the platform
		// returns none.
		return context == null ? "" : nonNull(Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID));
	}

	public static String getAppName() {
		return context == null ? "" : nonNull(String.valueOf(context.getPackageManager()
				.getApplicationLabel(context.getApplicationInfo())));
	}

	public static String getAppVersion() {
		if (context == null) return "";
		try {
			// versionName can be null, hence nonNull. An unknown package name gives "".
			return nonNull(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceOrientation() {
		if (context == null) return "";
		// Every orientation other than landscape, undefined included, reports "portrait".
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? "landscape" : "portrait";
	}

	/**
	 * "WIDTHxHEIGHT" in pixels, e.g. "720x1280"; "" before start.
	 */
	public static String getDeviceResolution() {
		if (context == null) return "";
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static boolean isDoNotTrack() {
		return doNotTrack;
	}

	/**
	 * The location as geo data, or null while no location is known.
	 */
	public static GeoInfo getGeoInfo() {
		// Both coordinates exactly 0 count as unknown. Otherwise only the location fields are
		// filled, and the place parts keep their "" defaults.
		if (latitude == 0 && longitude == 0) {
			return null;
		}
		GeoInfo geo = new GeoInfo();
		geo.location.latitude = String.valueOf(latitude);
		geo.location.longitude = String.valueOf(longitude);
		// The device's default zone ID, not one derived from the coordinates.
		geo.location.timeZone = TimeZone.getDefault().getID();
		return geo;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}
}
