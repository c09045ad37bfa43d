/*
 * Keeps an ad manifest current as a single shared AdHandler. start() spins up a daemon looper
 * thread that first reads any serialized manifest from the app's private "pelmevex" directory. It
 * then runs a self-rescheduling task that POSTs to the server, persists a changed manifest by
 * writing a new file and renaming it over the current one, and pushes its ad source config to the
 * AdSource. The manifest field is written by that worker thread and read by getCreatives and
 * getAdResponse. clear() quits the looper and drops the singleton so a later getInstance builds a
 * fresh object.
 */
package com.pelmevex.android.service.manifest;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.api.AdHandler;
import com.pelmevex.android.service.api.AdSource;
import com.pelmevex.android.service.config.AdCreative;
import com.pelmevex.android.service.config.AdResponse;
import com.pelmevex.android.service.config.Creative;
import com.pelmevex.android.service.config.RequestData;
import com.pelmevex.android.tracking.TrackerRegistry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ManifestManagerImpl implements AdHandler {

	/**
	 * Created on the worker thread in start(), so every retry task posted to it runs one at a time
	 * on that thread; clear() uses its looper to stop the thread.
	 */
	Handler handler;
	private static ManifestManagerImpl instance;
	private static String sessionHeader = "MBX-Session";
	private static String ifNoneMatchHeader = "If-None-Match";
	private static String etagHeader = "ETag";
	
	/**
	 * Starts as an empty AdResponse and is only ever replaced with non-null values (see the
	 * finally block of the retry task), so readers never see null.
	 */
	AdResponse manifest = new AdResponse();
	/**
	 * Guards start() so a second call creates no second worker thread until clear() resets it.
	 */
	final AtomicBoolean started = new AtomicBoolean(false);

	/**
	 * getAndSet(true) makes the "device-initialized" event fire at most once between clears,
	 * whichever path reaches it first.
	 */
	final AtomicBoolean deviceInitialized = new AtomicBoolean(false);

    String serverUri;
	private File                 baseDir;
	private final RequestData	 requestData;
	private final Context		 context;
	private Thread workerThread;
	/**
	 * Back-off multiplier for failed attempts: the delay is 20000 ms times retryCount, so the
	 * third consecutive failure waits 60 s; reset to 0 after a successful fetch, and rescheduling
	 * stops once it reaches 1000.
	 */
	int retryCount = 0;
	
	AdSource adSource;

	/**
	 * When true, fetchManifest still sends the request but parses the bundled asset instead of the
	 * response body.
	 */
	static boolean useLocalManifest = false;

	public ManifestManagerImpl(Context context)  {
		this.requestData = new RequestData(context);

		this.context = context;
		retryCount = 0;
	}
	
	@Override
	public void setAdUrl(String url) {
		serverUri = url;
		Logger.info("server uri set to: " + url);
	}

	/**
	 * Returns the static instance of the AdHandler, creating it if needed.
	 */
	public static synchronized AdHandler getInstance(Context context)
	{
		// Only the first caller's Context is kept; later calls return the same object whatever
		// context they pass.
		if(instance==null) {
			instance = new ManifestManagerImpl(context);
		}

		return instance;
	}
	
	public static synchronized AdHandler peekInstance()
	{
		// Returns null before the first getInstance and after clear(), without creating anything.
		return instance;
	}
	
	/**
	 * Writes only the ".new" file; commitManifest renames it to ".current", so a write that throws
	 * never replaces the current file.
	 */
	private void saveManifest(AdResponse manifest) throws IOException {
        File dir       = context.getDir("pelmevex", Context.MODE_PRIVATE);        
        File manifestFile = new File(dir, "pelmevex.manifest.new");
		ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(manifestFile));
		try {
			stream.writeObject(manifest);
		} finally {
			stream.close();
		}
	}
	
	final boolean hasCurrentManifest() {
        File dir       = context.getDir("pelmevex", Context.MODE_PRIVATE);	    
	    File currentFile = new File(dir, "pelmevex.manifest.current");
	    return currentFile.exists();
	}
	
	/**
	 * Returns null when no current file exists; if reading fails, the file is deleted so the next
	 * start does not hit it again, and the error is rethrown.
	 */
	final AdResponse loadManifest() throws IOException, ClassNotFoundException {
        File dir       = context.getDir("pelmevex", Context.MODE_PRIVATE);               
		File currentManifest = new File(dir, "pelmevex.manifest.current");		
		AdResponse loaded  = null;
		ObjectInputStream stream = null;
		try {
			if(currentManifest.exists()) {
				stream = new ObjectInputStream(new FileInputStream(currentManifest));

				loaded = (AdResponse)stream.readObject();				
				
			}
		} catch(Throwable t) {
			// an unreadable manifest file is discarded
			currentManifest.delete();
			throw t;
		} finally {
			try { stream.close(); } catch(Throwable t) {}
		}
		
		return loaded;
	}
	
	/**
	 * Deletes every file in the cache directory that is neither manifest file nor an asset named
	 * by the current manifest; it relies on baseDir from setCacheDir and runs only after a new
	 * manifest has been assigned.
	 */
	final void cleanupAssets() {
		Logger.info("reconciling assets in base path: " + baseDir);
		File[] files = baseDir.listFiles();
		String file;
		for(File f : files) {
			file = fileName(f);
			if(file!=null) {
			    if(!"pelmevex.manifest.current".equals(file) && !"pelmevex.manifest.new".equals(file) && !manifest.containsAsset(file)) {
				    f.delete();
			    }
			}
		}
	}
	
	private String fileName(File f) {
		return f.getName();
	}
	
	final void commitManifest() {
        File dir       = context.getDir("pelmevex", Context.MODE_PRIVATE);     
        
        File manifestFileNew = new File(dir, "pelmevex.manifest.new");
        File manifestFileCurrent = new File(dir, "pelmevex.manifest.current"); 
      
        // On failure this only logs, leaving the ".new" file and the previous current file in
        // place.
        boolean success = manifestFileNew.renameTo(manifestFileCurrent);

        if(!success) {
        	Logger.info("problem encountered attempting to rename new manifest to current");
        }
	}

	/**
	 * Each run decides its own successor: offline or a fetch error reschedules with back-off,
	 * success reschedules at the manifest's refresh interval, and the config-error paths return or
	 * end without posting anything, which ends the chain.
	 */
	final Runnable createRetryTask() {
		return new Runnable() {
			@Override
			public void run() {
				if(!isNetworkAvailable()){
					retryCount++;
					Logger.info("internet unavailable. will retry in " + ((float)retryCount  * 20f) +" seconds");
					if(retryCount<1000) {
						// Example: with retryCount 2 the next attempt runs after 40000 ms.
						handler.postDelayed(createRetryTask(), 20000 * retryCount);
					} else { 
						// After 1000 offline attempts the task stops, and reports an error only if
						// the device was never initialized.
						if(!deviceInitialized.get()) {
							PelmeVexService.listener.onError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
						}
					}
				} else {
					AdResponse nextManifest = null;
					long startMillis = System.currentTimeMillis();
					try {
							// A serverUri equal to the text "null" is treated as an unset address:
							// report the error, signal start and initialization, and stop
							// refreshing.
							if(serverUri.compareTo("null")==0){
								PelmeVexService.listener.onError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
								PelmeVexService.listener.onEvent("engine-started", new Bundle());
								if(!deviceInitialized.getAndSet(true)) {
									PelmeVexService.listener.onEvent("device-initialized", new Bundle());
								}
								return;
							}
							else {
								nextManifest = fetchManifest();

								Logger.info("retrieved new manifest in "+((float)(System.currentTimeMillis() - startMillis)/1000f)+"  seconds");
								if(nextManifest==null) {
									Logger.info("fetch new manifest returned null... keeping current version...");
								} else if(nextManifest.getAdSourceConfig()==null) {
									// A manifest without an ad source config is rejected and the
									// refresh chain stops here.
									Logger.info("invalid manifest received... ad_source null");										
									// Rejected, so the finally block keeps the current manifest.
									nextManifest = null;
									PelmeVexService.listener.onError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
									PelmeVexService.listener.onEvent("engine-started", new Bundle());
									if(!deviceInitialized.getAndSet(true)) {
										PelmeVexService.listener.onEvent("device-initialized", new Bundle());
									}
									return;
								} else {

									// The config is handed to the ad source before the manifest is
									// saved, so it takes effect even if saving later throws.
									adSource.setConfig(nextManifest.getAdSourceConfig());
									
									// fetchManifest returns the very same manifest object on a
									// 304, so reference equality means "not modified" and only a
									// new object is saved, committed and used to prune assets.
									if(nextManifest!=manifest) {

										saveManifest(nextManifest);
										commitManifest();
										Logger.info("successfully committed creative manifest file");
										manifest = nextManifest;
										Tracking.send(Tracking.createEvent("ManifestLoaded", "ext"));
										TrackerRegistry.getInstance().fireEvent("OnInit");
										TrackerRegistry.getInstance().fireEvent("OnManifestLoaded");
										TrackerRegistry.getInstance().fireEvent("OnTargeting");
										// Runs after the field is replaced so that containsAsset
										// checks the new manifest.
										cleanupAssets();

									} else {
										Tracking.send(Tracking.createEvent("ManifestLoaded", "304"));
										TrackerRegistry.getInstance().fireEvent("OnInit");
										TrackerRegistry.getInstance().fireEvent("OnManifestLoaded");
										TrackerRegistry.getInstance().fireEvent("OnTargeting");
									}
									if(!deviceInitialized.getAndSet(true)) {
										PelmeVexService.listener.onEvent("device-initialized", new Bundle());
									}
								}

							}
						retryCount = 0;
						// On success the next refresh is posted after the manifest's refresh
						// interval, used as milliseconds by postDelayed.
						handler.postDelayed(createRetryTask(), manifest.getRefreshInterval());
					} catch (IllegalStateException e) {
						Logger.debug("Malformed url", e);
						PelmeVexService.listener.onError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
						PelmeVexService.listener.onEvent("engine-started", new Bundle());
						if(!deviceInitialized.getAndSet(true)) {
							PelmeVexService.listener.onEvent("device-initialized", new Bundle());
						}
					} catch (Throwable t) {
						// fetchManifest propagates URISyntaxException without declaring it
						if (t instanceof URISyntaxException) {
							Logger.debug("URI Syntax", t);
							PelmeVexService.listener.onError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
							PelmeVexService.listener.onEvent("engine-started", new Bundle());
							if(!deviceInitialized.getAndSet(true)) {
								PelmeVexService.listener.onEvent("device-initialized", new Bundle());
							}
						} else {
							retryCount++;
							Logger.debug("problem encountered attempting fetch.  we will retry in "+((float)retryCount * 20f)+" seconds", t);
							if(retryCount<1000) {
								handler.postDelayed(createRetryTask(), 20000 * retryCount);
							} else {
								if(!deviceInitialized.get()) {
									PelmeVexService.listener.onError(100, "Manifest Not Found. Please ensure BASE_URL & APP ID are correct.");
								}
							}
						}
					} finally {
						// Keeps the previous manifest whenever this run produced no replacement,
						// including after the rejection paths that set nextManifest to null.
						manifest = nextManifest == null ? manifest : nextManifest;
					}
				}
			}
		};
	}
	
	/**
	 * Compares only the first Content-Encoding header, ignoring case; also used by HttpFetcher.
	 */
	static boolean isGzipped(HttpResponse response) {
		Header h = response.getFirstHeader("Content-Encoding");
		return h!=null && h.getValue().equalsIgnoreCase("gzip");
	}
	
	static boolean isDeflated(HttpResponse response) {
		Header h = response.getFirstHeader("Content-Encoding");
		return h!=null && h.getValue().equalsIgnoreCase("deflate");
	}
	


	/**
	 * Loads trackers into a copy of the registry and installs it only after loading succeeds, so a
	 * bad "trackers" array leaves the previous registry active.
	 */
	public void configureTrackers(JSONObject json) {
		try {
			JSONArray trackers = json.getJSONArray("trackers");
			TrackerRegistry reg = TrackerRegistry.getCopy();
			reg.loadTrackers(trackers);
			TrackerRegistry.setInstance(reg);
		} catch(Exception e) {
			Logger.logError("TRACKERS", "problem encountered configuring tracker manager", e);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public AdResponse fetchManifest() {
		try {
			BasicHttpParams params = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 120000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 60000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);
			HttpClient client = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost();
			httpPost.setHeader("Accept", "application/json; charset=UTF-8");
			httpPost.setHeader("Accept-Encoding", "gzip, deflate");
			httpPost.setHeader("Accept-Language", "en-US,en;q=0.8");
			String etag = manifest.getETag();
			if(etag!=null) {
				httpPost.setHeader(ifNoneMatchHeader, etag);
			}
			URI uri = new URI(serverUri);

			httpPost.setURI(uri);
			StringEntity stringEntity = new StringEntity(buildPostData());
			httpPost.setEntity(stringEntity);

			// Execute request and return results
			HttpResponse response = client.execute(httpPost);
			// These headers are applied before the status check, so client IP and location update
			// even on a 304.
			Header etagHeader = response.getLastHeader(ManifestManagerImpl.etagHeader);
			Header latHdr	  = response.getLastHeader("MBX-Lat");
			Header lngHdr	  = response.getLastHeader("MBX-Long");
			Header ipHdr	  = response.getLastHeader("MBX-ClientIp");
			if(ipHdr!=null)
				PelmeVexService.setClientIp(ipHdr.getValue());
			// A server-supplied coordinate is applied only when the current value is within 0.00001
			// of 0 (unset) and location is not locked.
			if(Math.abs(PelmeVexService.getLatitude())<0.00001 && latHdr!=null && !PelmeVexService.isLocationLocked()) {
				Logger.info("setting latitude from manifest "+latHdr.getValue());
				PelmeVexService.setLatitude(Double.valueOf(latHdr.getValue()));
			}
			if(Math.abs(PelmeVexService.getLongitude())<0.00001 && lngHdr!=null && !PelmeVexService.isLocationLocked()) {
				Logger.info("setting longitude from manifest "+lngHdr.getValue());
				PelmeVexService.setLongitude(Double.valueOf(lngHdr.getValue()));
			}
			if(response.getStatusLine().getStatusCode()!=HttpStatus.SC_NOT_MODIFIED) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream;
				if(isGzipped(response)) {
					inputStream  = new GZIPInputStream(entity
	                        .getContent());
				} else if(isDeflated(response)) {
					inputStream  = new InflaterInputStream(entity.getContent());
				} else {
					inputStream = entity.getContent();
				}



				BufferedReader reader;
				// In this mode the response stream is built but not read.
				if (useLocalManifest) {
					Log.d("ManifestManagerImpl", "using local manifest");
					AssetManager manager = context.getResources().getAssets();

					InputStream is = manager.open("dfp_simple");
					reader = new BufferedReader(new InputStreamReader(is));
				} else {
					Log.d("ManifestManagerImpl", "using server manifest");

					reader = new BufferedReader(new InputStreamReader(inputStream));
				}

				StringWriter writer = new StringWriter();
				char[] buff = new char[4096];
				// read returns -1 at end of stream, which ends the loop; a 0-length read is
				// written and read again.
				int len = reader.read(buff);
				while(len>=0) {
					writer.write(buff,0,len);
					len = reader.read(buff);
				}
				reader.close();
				// This local shadows the manifest field; the 304 branch below uses this.manifest
				// to reach the field.
				String manifest = writer.toString();
				Logger.info("retrieved manifest - "+manifest);
				
				AdResponse parsedResponse = new AdResponse();
				JSONObject json = new JSONObject(manifest);
				parsedResponse.parse(json);
				// Without an ETag header the parsed manifest carries none, so the next request
				// sends no If-None-Match.
				if(etagHeader!=null)
					parsedResponse.setETag(etagHeader.getValue());
				configureTrackers(json);
				return parsedResponse;
			} else {
				Logger.info("manifest not modified - returning current...");
				return this.manifest;
			}
		} catch (Exception e) {
			// Checked exceptions such as URISyntaxException leave this method unchanged despite
			// the missing throws clause.
			throw ManifestManagerImpl.<RuntimeException>rethrowUnchecked(e);
		}
	}
	
	/**
	 * Merges the current session info into the request data and returns its string form as the
	 * POST body.
	 */
	private String buildPostData() {
		if(manifest!=null)
			requestData.update(PelmeVexService.getSessionInfo());
		
		Logger.info("getPostData - data ="+requestData.toString());
		
		return requestData.toString();
	}
	
	@Override
	public void clear() {
		started.set(false);
		deviceInitialized.set(false);
		// Drops any pending retry task before quitting, so no further fetch runs on this looper.
		handler.removeCallbacksAndMessages(null);
		// Ends the worker thread's loop; a restart makes a new one.
		handler.getLooper().quit();
		// Only the static reference is cleared; a later getInstance builds a new object with its
		// own fields.
		instance = null;
		retryCount = 0;
	}

	@Override
	public void start() {
		if(this.started.compareAndSet(false, true)) {
			this.workerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// prepare must come before new Handler() so the handler binds to this thread's
					// message queue.
					Looper.prepare();
					handler = new Handler();

					AdResponse persisted = null;
					// Loading the stored manifest first lets its ETag go out with the first
					// request and makes creatives available before any network response.
					if (hasCurrentManifest()) {
						try {
							persisted = loadManifest();
							adSource.setConfig(persisted.getAdSourceConfig());
							Tracking.send(Tracking.createEvent("ManifestLoaded", "int"));
						} catch (Throwable t) {
							Logger.debug("problem encountered loading stored manifest file", t);
						}
					}
					if (persisted == null) {
						Logger.info("no former manifest to load or could not be read");
					} else {
						manifest = persisted;
						Logger.info("persisted current manifest file read...");
					}

					// The first fetch is queued immediately; loop() then blocks this thread until
					// clear() quits the looper.
					handler.post(createRetryTask());
					Looper.loop();
				}
			});

			workerThread.setDaemon(true);
			workerThread.setPriority(Thread.MIN_PRIORITY);
			workerThread.start();
		}
	}

	@Override
	public void setRequestHelper(AdSource source) { 
		this.adSource = source;
	}

	@Override
	public void setCacheDir(File cacheDir) {
		this.baseDir = cacheDir;
	}

	@Override
	public void setAppId(String appId) {
		this.requestData.setAppId(appId);
		Logger.info("app id set to: " + appId);
	}

	@Override
	public Map<String, AdCreative> getCreatives(String id) {
		Map<String, AdCreative> creative = null;
		try {
			// Long.decode also accepts hex and octal forms, e.g. "0x1F" gives 31; an unparsable id
			// is logged and null is returned.
			Long idLong = Long.decode(id);
			Creative crtv	= this.manifest.findCreative(idLong);
			if(crtv==null)
				Logger.info("could not find creative with id "+idLong+" in manifest");
			else
				creative = crtv.getCreatives(this.manifest);
		} catch(NumberFormatException ne) {
			Logger.debug("invalid id format", ne);
		}
		return creative;
	}



	public boolean isNetworkAvailable() {
		ConnectivityManager cm =
				(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, which counts as unavailable
		// here.
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// if no network is available networkInfo will be null, otherwise check if we are connected
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@Override
	public AdResponse getAdResponse() {
		// Returns whatever manifest the worker thread last installed; a refresh in progress is not
		// waited for.
		return this.manifest;
	}

	// Propagates checked exceptions to the caller without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		throw (T) t;
	}
}
