/*
 * Connects the Facebook SDK to the static native methods declared at the end: the @NativeUse
 * methods start logins, Graph requests, deletions and dialogs, and each outcome is reported back
 * through those natives. getInstance builds the one instance and registers a lifecycle listener
 * whose onCreate sets up the SDK, callbackManager, accessToken, a token-change handler and a login
 * forwarder. accessToken is the shared state every request checks first, and the token-change
 * handler keeps it current and finishes pending logins and logouts. loginCallback is replaced by
 * each login or permission request, and the forwarder passes SDK login outcomes to whichever one
 * is current.
 */
package com.welletec.android.library;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.welletec.fatapptrunk.AppContext;
import com.welletec.fatapptrunk.NativeUse;
import com.welletec.fatapptrunk.lifecycle.LifecycleAdapter;
import com.welletec.fatapptrunk.lifecycle.LifecycleListener;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	/**
	 * Private and assigned nowhere else in this class, so logFailure and logRequestError stay
	 * silent while it is false.
	 */
	private static boolean errorLogging = false;
	private static boolean traceLogging = false;
	
	/**
	 * Package-private switch for the Log.d and Log.i trace lines; false by default.
	 */
	static boolean debugLogging;
	
    private static FacebookManager instance = null;

    /**
     * Creates the instance on the first call and registers its lifecycle listener only then, so
     * the listener is added once. Later calls return the same object.
     */
    public static FacebookManager getInstance() {
        if(instance == null) {
            instance = new FacebookManager();
            AppContext.lifecycle.addListener(instance.createLifecycleCallback());
        }
        return instance;
    }
    
	/**
	 * The two tracker fields live in the adapter, not the manager, and are created in onCreate;
	 * onDestroy calls b() on both, so it depends on onCreate having run first.
	 */
	private LifecycleListener createLifecycleCallback() {
		return new LifecycleAdapter() {
			com.facebook.f accessTokenTracker;
			com.facebook.an profileTracker;
			
			@Override
			public void onSaveInstanceState(Bundle savedInstanceState) { }
			
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				// Passes every activity result to callbackManager, the same object the login
				// forwarder and the request dialog were registered with.
				callbackManager.a(requestCode, resultCode, data);
			}

			@Override
			public void onResume() { }

			@Override
			public void onStop() { }

			@Override
			public void onDestroy() {
				accessTokenTracker.b();
				profileTracker.b();
			}

			@Override
			public void onCreate(Bundle savedInstanceState) {
				com.facebook.t.a(AppContext.context);
				// callbackManager has to be assigned before the login forwarder below is
				// registered with it.
				callbackManager = com.facebook.i.a();
				accessTokenTracker = new com.facebook.f() {
					@Override
					protected void a(AccessToken oldAccessToken, AccessToken currentAccessToken) {
						boolean needLoginCompleted = loginPending;
						boolean needLogoutCompleted = false;
						
						if(currentAccessToken != null) {
							if(debugLogging) Log.d("FacebookManager", " SetLoggedIn");
							sli();
						} else {
							if(debugLogging) Log.d("FacebookManager", " SetLoggedOut");
							slo();
							needLoginCompleted = loginPending;
							needLogoutCompleted = logoutPending;
						}
						
						// Assigned after sli or slo but before clia and cloa, so getAccessToken
						// called during the completion callbacks already returns the new token.
						accessToken = currentAccessToken;
						
						if(needLoginCompleted) {
							if(debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt");
							clia(null);
							loginPending = false;
						}
						if(needLogoutCompleted) {
							if(debugLogging) Log.d("FacebookManager", " CompletedLogoutAttempt");
							cloa(null);
							logoutPending = false;
						}
					}
				};
				
				// Seeds accessToken before any token change arrives, so login and logout can
				// decide on it from the start.
				accessToken = AccessToken.a();
				
				profileTracker = new com.facebook.an() {
					@Override
					protected void a(com.facebook.Profile oldProfile, com.facebook.Profile currentProfile) {
						// Profile changes are not used.
					}
				};
				
				// One forwarder serves the whole session: each outcome goes to whatever
				// loginCallback holds at that moment and is dropped when it is null.
				com.facebook.login.i.a().a(callbackManager, 
					new com.facebook.l<com.facebook.login.m>() {
					@Override
					public void a(com.facebook.login.m result) {
						if(loginCallback != null) {
							loginCallback.a(result);
						}
					}

					@Override
					public void a() {
						if(loginCallback != null) {
							loginCallback.a();
						}
					}

					@Override
					public void a(com.facebook.n exception) {
						if(loginCallback != null) {
							loginCallback.a(exception);
						}
					}
					
				});
			}
		};
	}
	
    private FacebookManager() {    	
    }
    
    private String namespace;
    private String appUrl;
    private String appLinkUrl;
    private String previewImagePath;
    
	@NativeUse
    protected void setConfigStrings(String _namespace, String[] values){
    	namespace = _namespace;
    	appUrl = values[0];
    	appLinkUrl = values[1];
    	previewImagePath = values[2];
    }
    
    /**
     * Null means logged out; set in onCreate and on every token change, and checked first by each
     * request method.
     */
    AccessToken accessToken;
    
    com.facebook.l<com.facebook.login.m> loginCallback;
    com.facebook.h callbackManager;
    /**
     * True only from a non-silent login start until the token handler, a cancel or an error
     * reports clia.
     */
    boolean loginPending;
    /**
     * True from a logout start until the token handler sees a null token and reports cloa.
     */
    boolean logoutPending;
    
    /**
     * With a token, login completes at once as logged in. Without one and silent true, it
     * completes at once as logged out, with no UI. Otherwise loginPending is set. Success is then
     * reported by the token-change listener, while cancel and error are reported by loginCallback.
     */
    @NativeUse
    protected void login(boolean silent) {
		if(debugLogging) Log.d("FacebookManager", "login, silent? " + silent);
		
    	if(accessToken == null) {
    		if(silent) {
    			// Only fail the login request.
				if(debugLogging) Log.d("FacebookManager", " SetLoggedOut(silent)");
				if(debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(silent)");
    			slo();
    			clia(null);
    		} else {
    			// Set before the SDK call so the token-change handler reports completion when the
    			// token arrives.
    			loginPending = true;
    			
    			if(debugLogging) Log.d("FacebookManager", "attempting to open session with read permissions");
				loginCallback = new com.facebook.l<com.facebook.login.m>() {
						
					// A successful result is only logged, because success is completed by the
					// token-change handler; calling clia here as well would report the attempt
					// twice.
					@Override
					public void a(com.facebook.login.m result) {
						if(debugLogging) Log.d("FacebookManager", "  permissions " + result.a());
					}
						
					@Override
					public void a() {
						if(debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(cancelled)");
						loginPending = false;
						clia(null);
					}
						
					@Override
					public void a(com.facebook.n exception) {
						logFailure(exception);
						if(debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(error)");
						loginPending = false;
						clia(exception.getLocalizedMessage());
					}
				};
						
				com.facebook.login.i.a().a(Gateway.getSession(), Arrays.asList("public_profile", "user_friends"));    			
    		}
    	}
    	else
    	{	// Already logged-in.
    		if(debugLogging) Log.d("FacebookManager", " SetLoggedIn(already-logged-in)");
    		if(debugLogging) Log.d("FacebookManager", " CompletedLoginAttempt(already-logged-in)");
    		sli();
    		clia(null);
    	}
    }
    
    @NativeUse
	protected void logout() {
		if(debugLogging) Log.d("FacebookManager", "logout");
		
		if(accessToken == null) {
			if(debugLogging) Log.d("FacebookManager", " SetLoggedOut(already-logged-out)");
			if(debugLogging) Log.d("FacebookManager", " CompletedLogoutAttempt(already-logged-out)");
			slo();
			cloa(null);
		} else {
			logoutPending = true;
			if(debugLogging) Log.d("FacebookManager", "logout: logOut()");
						
			com.facebook.login.i.a().b();
		}
	}
    
    @NativeUse
    protected String getAppID(){
    	Context context = AppContext.context;
    	final String packageName = context.getPackageName();
    	String appid;
    	try {
    		Bundle metaData = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
    		appid = metaData.getString("com.facebook.sdk.ApplicationId");
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		appid = "";
    	}
		return appid;
    }
    
    @NativeUse
	protected String getPermissions() {
		Set<String> permissions = accessToken.d();
		
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = permissions.iterator();
		while(it.hasNext()) {
			sb.append(it.next()).append(" ");
		}
		return sb.toString();
	}
    
    @NativeUse
    protected String getAccessToken(){
    	if(accessToken != null){
			return accessToken.b();
		} else { return null; }
    }
    
	@NativeUse
    protected void startGraphPathRequest(final String[] fields, String graphPath){
    	if(accessToken != null) {
    		// Request parameters.
    		Bundle params = new Bundle();

			if (fields.length > 0) {

				// Joins fields with commas, adding ".type(large)" to "picture" only from index 1
				// on: {"id", "name", "picture"} becomes "id,name,picture.type(large)". fields[0]
				// is appended unchecked, and an empty array sends no fields parameter.
				StringBuilder stringBuilder = new StringBuilder();
				stringBuilder.append(fields[0]);

				for (int i=1; i<fields.length; i++) {
					stringBuilder.append(",");
					stringBuilder.append(fields[i]);

					if (fields[i].equals("picture"))
						stringBuilder.append(".type(large)");
				}
				params.putString("fields", stringBuilder.toString());
			}
			GraphRequest request = GraphRequest.b(accessToken, graphPath, new GraphRequest.b() {

				@Override
				public void onCompleted(GraphResponse graphResponse) {

					com.facebook.q error = graphResponse.e();

					if (error != null) {
						logRequestError(error);
						cgp(error.f());
					} else {
						try {
							handleGraphPathResult(graphResponse.b(), fields);
						} catch (JSONException e) {
							logFailure(e);
							cgp("Error processing Graph Path request");
						}
					}
				}
			});
			request.a(params);
			request.j();
		}
		else
		{
			cgp("No access token");
		}
    }
    
    @NativeUse
    protected void startDeletionRequest(String objectId) {
    	if(accessToken != null && accessToken.d().contains("publish_actions")) {
			GraphRequest.a(
				accessToken,
				objectId,
				new GraphRequest.b() {
					public void onCompleted(GraphResponse response) {
						if(response.e() == null) {
							des();
						} else {
							cder(response.e().f());
						}
					}
				}
			).j();
    	} else {
    		// The two refusal cases get distinct messages so the caller can tell a missing token
    		// from a missing permission.
    		if(accessToken == null) {
    			cder("No access token");
    		} else {
    			cder("Permissions not granted: publish_actions");
    		}
    	}
    }    
    
    @NativeUse
	protected void presentDialog(String type, String message, Bundle params) {
		if(type == null) return;
		
		if(type.equals("feed")) { /* Nothing to do here */ } else
		if(type.equals("request")) {
			if(com.facebook.share.widget.e.e()) {
				final com.facebook.share.widget.e dialog = new com.facebook.share.widget.e(AppContext.activity);
				
				com.facebook.share.model.c contentBuilder = new com.facebook.share.model.c();
				contentBuilder.a(message);
				if(params.containsKey("title"))
				{
					contentBuilder.b(params.getString("title"));
				}
				contentBuilder.a(com.facebook.share.model.d.APP_USERS);
				contentBuilder.a(com.facebook.share.model.b_2.ASKFOR);
				if(params.containsKey("objectId")) contentBuilder.c(params.getString("objectId"));
				
				// Success hands the result to handleRequestDialogResult then cdip(null); cancel
				// reports dis then cdip(null); error reports only cdip with its message.
				dialog.a(callbackManager, new com.facebook.l<com.facebook.share.widget.f>() {
						@Override
						public void a(com.facebook.share.widget.f result) {
							handleRequestDialogResult(result);
							FacebookManager.cdip(null);
						}
						
						@Override
						public void a() {
							FacebookManager.dis();	
							FacebookManager.cdip(null);
						}
						
						@Override
						public void a(com.facebook.n e) {
							FacebookManager.cdip(e.getLocalizedMessage());
						}
					});
				
				dialog.a(contentBuilder.a());
			} else {
				cdip("Can not show game request dialog");
			}
		} else if(type.equals("story")) {
			com.facebook.share.model.i builder = new com.facebook.share.model.i();
			
			// Type and action are prefixed with namespace: namespace "game", storyObject "level"
			// and storyAction "beat" give type "game:level" and action "game:beat".
			String storySubjectNameSpaced = namespace + ":" + params.getString("storyObject");
    		
			// Open Graph object properties.
			builder.a("og:title", params.getString("name"));
			builder.a("og:type", storySubjectNameSpaced);
			builder.a("og:description", params.getString("description"));
			builder.a("og:url", appUrl);
			
    		// The image property is added only when params carries an "image" key.
    		if(params.containsKey("image")){
	    		builder.a("og:image", new com.facebook.share.model.k().
	    				a(Uri.parse(params.getString("image"))).
	    				a(false).
	    				c());
	    	}
			
    		ShareOpenGraphObject object = builder.a();
    		
    		String actionTypeNameSpaced = namespace + ":" + params.getString("storyAction");
    		
    		com.facebook.share.model.g actionBuilder = new com.facebook.share.model.g().a(actionTypeNameSpaced).a(params.getString("storyObject"), object);
    		actionBuilder.a("fb:explicitly_shared", true);
            
            // Success reports css(false, null, result.a()) then cdip(null); cancel reports
            // css(true, null, null) then cdip(null); error reports only cdip, with no css call.
            com.facebook.share.a_2.a(new com.facebook.share.model.h().
            		a(params.getString("storyObject")).
            		a(actionBuilder.a()).
            		a(), new com.facebook.l<com.facebook.share.c>() {
				@Override
				public void a(com.facebook.share.c result) {
					FacebookManager.css(false, null, result.a());
					FacebookManager.cdip(null);
				}
				@Override
				public void a() {
					FacebookManager.css(true, null, null);
					FacebookManager.cdip(null);
				}
				@Override
				public void a(com.facebook.n e) {
					FacebookManager.cdip(e.getLocalizedMessage());
				}
			});

		} else if(type.equals("appinvite")){
			if(com.facebook.share.widget.a_2.e()){
				com.facebook.share.model.a_2 builder = new com.facebook.share.model.a_2();
				builder.a(appLinkUrl);
				builder.b("https://" + grl() + "/" + previewImagePath);
				AppInviteContent content = builder.a();
				com.facebook.share.widget.a_2.a(AppContext.activity, content);
			} else {
				cdip("Can not app invite dialog");
			}
		} else {
			cdip("Error in PresentDialog: type not recognised.");	
		}
	}
	
	@NativeUse
	protected boolean havePermission(String permission){
		if(accessToken != null) {
			return accessToken.d().contains(permission);
		}
		return false;
	}
	
	@NativeUse
	protected boolean deniedPermission(String permission) {
		if(accessToken != null) {
			return accessToken.e().contains(permission);
		} else {
			return false;
		}
	}
	
	@NativeUse
	protected void requestReadPermission(String permission) {
		loginCallback = new com.facebook.l<com.facebook.login.m>(){
			public void a(com.facebook.login.m result) {
				FacebookManager.cfpr(true);
			}
			public void a() {
				FacebookManager.cfpr(false);
			}
			public void a(com.facebook.n exception) {
				FacebookManager.cfpr(false);
			}
		};
		
		com.facebook.login.i.a().a(AppContext.activity, Arrays.asList(permission));
	}
	
	@NativeUse
	protected void requestPublishPermission(String permission) {
		loginCallback = new com.facebook.l<com.facebook.login.m>(){
			public void a(com.facebook.login.m result) {
			}
			public void a() {
			}
			public void a(com.facebook.n exception) {
			}
		};
		
		com.facebook.login.i.a().b(AppContext.activity, Arrays.asList(permission));
	}
	
    @NativeUse
    protected boolean handleOpenURL(String url, String sourceApplication) {
    	return false;
    }
    
	/**
	 * Logs the message, and also the localized message and cause when they are non-null, only
	 * while errorLogging is set.
	 */
	protected void logFailure(Exception ex) {
		if(errorLogging){
			Log.e("FacebookManager", "Failed Request");
			Log.e("FacebookManager", "Err message: " + ex.getMessage());
			if(ex.getLocalizedMessage() != null) {
				Log.e("FacebookManager", "Localized err: " + ex.getLocalizedMessage());
			}
			if(ex.getCause() != null) {
				Log.e("FacebookManager", "Err cause: " + ex.getCause());
			}
		}
	}

	protected void logRequestError(com.facebook.q error) {
		if(errorLogging) {
			Log.e("FacebookManager", "Failed Request");
			Log.e("FacebookManager", "Err message: " + error.f());
			Log.e("FacebookManager", "Err code: " + error.c() + "." + error.d());
			Log.e("FacebookManager", "Err category: " + error.a());
			Log.e("FacebookManager", "Err type: " + error.e());
		}
	}
	
	protected void handleRequestDialogResult(com.facebook.share.widget.f gameRequestDialogResult) {
		// dir is always called; the bundle holds a "request" entry only when the result and its
		// a() value are non-null, and is empty otherwise.
		Bundle results = new Bundle();
		
		if(gameRequestDialogResult != null) {
			if(gameRequestDialogResult.a()	 != null) {
				results.putString("request", gameRequestDialogResult.a());
			}
		}
		
		FacebookManager.dir(results);
	}
	
	private String getJsonValue(JSONObject jsonObject, final String field) {
		// Returns "" when the field is missing or of the wrong type. For "picture" it reads the
		// nested picture.data.url, so {"picture":{"data":{"url":"u"}}} gives "u".
		String returnValue = "";  // Clearly  a crude error response value.
		
		try {
			if (field.equals("picture")) {
				returnValue = jsonObject.
								getJSONObject("picture").
								getJSONObject("data").
								getString("url");
			}
			else {
				returnValue = jsonObject.getString(field);
			}
		}
		catch (final JSONException e) {
		}
		
		return returnValue;
	}	
	
	/**
	 * Get the values of a set of fields.
	 * @param fieldArray output - Pass in empty, and this gets filled with values.
	 * @param jsonObject input - Object from which to get the field values.
	 * @param requiredFields required field names.
	 */
	private void fillFields(String[] fieldArray, JSONObject jsonObject, String[] requiredFields) {
		// fieldArray must be at least requiredFields.length long; every slot is overwritten, so a
		// reused array carries no values from an earlier row.
		for (int index = 0; index< requiredFields.length; ++index) {
			fieldArray[index] = getJsonValue(jsonObject, requiredFields[index] );
		}
    }	
	
	protected void handleGraphPathResult(JSONObject obj, final String[] requiredFields) throws JSONException {
		// A null obj reports nothing, not even gprs. Otherwise gprs comes first and gpre always
		// runs in the finally block. If "data" is not an array, getJSONArray throws past the row
		// loop, so the caller reports cgp after gpre.
		if(debugLogging) Log.i("FacebookManager", "GraphPath Request Success");
		if(obj != null) {
			gprs();
			try {
				final String primaryKey = requiredFields[0];
				
				// Allocated once here to avoid excessive gc thrashing.
				final String[] valueArray = new String[requiredFields.length];
				
				if (obj.has("data")){
					JSONArray jsonArray = obj.getJSONArray("data");
					final int dataLength = jsonArray.length();
				
					if(debugLogging) Log.i("FacebookManager", "Facebook returned " + dataLength + " rows...");
				
					for(int i = 0; i < dataLength; ++ i) {
						try {
							JSONObject graphObject = jsonArray.getJSONObject(i);
							// Throws for rows without the primary key.
							graphObject.getString(primaryKey);
							fillFields(valueArray, graphObject, requiredFields);					
							gpr(valueArray);
						} catch(JSONException e) {
							// Rows that fail to parse are skipped.
						}
					}				
				} else {
					try {
						// Without a "data" array the object is taken as one row, reported only if
						// it has the primary key.
						obj.getString(primaryKey);
						fillFields(valueArray, obj, requiredFields);					
						gpr(valueArray);
					} catch (final JSONException e) {
					}
				}
			} finally {
				gpre();
			}
		}
	}
	
	// Graph path results: start, end, error, row.
	static native void gprs();
	static native void gpre();
	static native void cgp(String error);
	/**
	 * Element i holds the value for requiredFields[i], with "" for fields that are missing.
	 */
	static native void gpr(String[] data);
	
	// Deletion results: success, error.
	static native void des();
	static native void cder(String error);
	
	// Login state: logged in, logged out, login attempt completed, logout attempt completed.
    static native void sli();
    static native void slo();
    /**
     * A null error also marks a cancelled or successful attempt; only SDK errors pass a message.
     */
    static native void clia(String error);
    static native void cloa(String error);
    // Host of the app invite preview image.
    static native String grl();

    // Permission request finished.
    static native void cfpr(boolean acceptedChanges);
    
	// Dialog results: completed, cancelled, request dialog result, share completed.
	static native void cdip(String error);
	static native void dis();
	/**
	 * May receive an empty bundle when the dialog result had no request value.
	 */
	static native void dir(Bundle data);
	/**
	 * cancelled is true with null postID on cancel; a share error never reaches this method.
	 */
	static native void css(boolean cancelled, String error, String postID);

}
