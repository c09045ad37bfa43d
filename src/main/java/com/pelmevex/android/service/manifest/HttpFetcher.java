package com.pelmevex.android.service.manifest;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * Static helpers for a plain GET and a JSON POST. fetchText reports every failure as null.
 * postJson rethrows checked exceptions unchecked.
 */
public class HttpFetcher {

    /**
     * When true, postJson answers from a bundled asset and ignores its url and json arguments.
     */
    static boolean useLocalAssets = false;
    
	/**
	 * Makes a http get request for the given url. Returns the result as a string.
	 * @param url the address to fetch
	 * @param headers optional request headers
	 * @return the response body, or null on failure
	 */
	public static String fetchText(String url, Map<String,String> headers) {
		URL toFetch = null;
		try {
			toFetch = new URL(url);
		} catch (MalformedURLException e) {
			Logger.error("unable to retrieve creative... malformed url "+url, e);
		}
		
		// A malformed url has already been logged. Callers get null, just as for an I/O failure.
		if(toFetch==null)
			return null;
		
		InputStreamReader reader = null;
        try
        {
        	URLConnection connection = toFetch.openConnection(); 
        	// The empty User-Agent is set before the caller's headers, so a User-Agent entry in
        	// headers replaces it.
        	connection.setRequestProperty("User-Agent", "");
            if(headers!=null) {
            	for(Entry<String,String> header : headers.entrySet())
            		connection.setRequestProperty(header.getKey(), header.getValue());
            }
            

            reader	= new InputStreamReader(new BufferedInputStream(connection.getInputStream()));
            
            String html = readAll(reader);

            // This is closed again in finally, where the second close error is swallowed.
            reader.close();
			
			return html;
        }
		catch(IOException ioe)
		{
			Logger.warn("problem encountered retrieving creative html for " + url);
		} finally {
			if(reader!=null)
				try {
						reader.close();
					} catch (IOException e) {
					}
		}
		// Only reached after an IOException. An empty page comes back as "", so null always means
		// failure.
		return null;
	}
	
	/**
	 * Returns the "Payload" string of a 200 JSON response as UTF-8 bytes. It returns null for any
	 * other status, a missing or empty payload, or the text "null", which is what getString gives
	 * for a JSON null.
	 */
	public static InputStream postJson(String url, JSONObject json, Context context) {
		StringBuffer body = new StringBuffer();
		
		String line;
		HttpClient client = null;
		try {
			if(useLocalAssets) {
				AssetManager  manager = context.getResources().getAssets();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(manager.open("examlpe_vast"),"UTF-8"));
		
				StringBuilder sbuilder = new StringBuilder();
				
				// do reading, usually loop until end of file reading    
				try {
					while ((line = reader.readLine()) != null) {    
						// readLine drops line breaks, so the asset comes back joined into one line.
						sbuilder.append(line );   
					}
				} finally {
					reader.close();
				}
				return new ByteArrayInputStream(sbuilder.toString().getBytes("utf-8"));
			}
			// Setup network request
			BasicHttpParams params = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 60000;
			HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 30000;
			HttpConnectionParams.setSoTimeout(params, timeoutSocket);

			client = new DefaultHttpClient(params);
			HttpPost httpPost = new HttpPost();
			httpPost.setHeader("Content-Type", "application/json; charset=UTF-8");
			httpPost.setHeader("Accept-Encoding", "gzip, deflate");
			httpPost.setHeader("Accept-Language", "en-US,en;q=0.8");
			URI uri = new URI(url);
			httpPost.setURI(uri);
			StringEntity stringEntity = new StringEntity(json.toString(), "UTF-8");
			httpPost.setEntity(stringEntity);

			// Execute request and return results
			HttpResponse response = client.execute(httpPost);

			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The body comes as the server encoded it, gzip and deflate being accepted.
				InputStream content = response.getEntity().getContent();
				if (ManifestManagerImpl.isGzipped(response)) {
					content = new GZIPInputStream(content);
				} else if (ManifestManagerImpl.isDeflated(response)) {
					content = new InflaterInputStream(content);
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(content, "UTF-8"));   
				while ((line = reader.readLine()) != null) {    
					// Line breaks are dropped here too. JSON parsing does not depend on them.
					body.append(line);   
				}
				reader.close();

				JSONObject jsonObject = new JSONObject(body.toString());

				if(jsonObject.has("Payload")){
					String payload = jsonObject.getString("Payload");

					if(!payload.equals("null") && !payload.isEmpty()){
						return new ByteArrayInputStream(payload.getBytes("utf-8"));
					}
				}
			}

			return null;
		} catch (Exception e) {
			// rethrowUnchecked always throws e itself, so this throw never completes with a value.
			throw HttpFetcher.<RuntimeException>rethrowUnchecked(e);
		} finally {
			// Closes the connection, whether or not the body was read.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
	
    /**
     * Reads in the creative html source to a String
     * @param r the reader to drain
     * @return The creative html as a String
     * @throws IOException
     */
    private static String readAll(InputStreamReader r)
    throws IOException
    {
        StringBuffer sb     = new StringBuffer();
        // Reads 1024-char chunks until read returns -1. A read of 0 appends nothing and loops
        // again.
        char[]       buffer = new char[1024];
        int          result = 0;
        
        do
        {
            result = r.read(buffer);
            
            if(result > 0)
            {
    			sb.append(buffer, 0, result);
            }
        }
        while(result != -1);
        
        return sb.toString();
    }

	// Propagates checked exceptions to the caller without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
		// T is erased, so the cast is unchecked and the original exception, checked or not,
		// propagates unchanged.
		throw (T) t;
	}
}
