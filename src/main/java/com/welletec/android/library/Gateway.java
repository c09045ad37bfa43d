/*
 * Static front for the native game bridge. Session access, main-thread posting and event pumping
 * all go through one private GatewayCore. The native declarations are the calls Java makes into
 * the engine for rendering, lifecycle and input.
 */
package com.welletec.android.library;

public class Gateway {

	/**
	 * Created once when the class loads and shared by every static method here.
	 */
	private static GatewayCore nativeBridge = new GatewayCore();

	
	// -- Gateway State
	public static GatewayListener listener = null;
	
	public static GameSession getSession() {
		return nativeBridge.getSession();
	}
	
	public static void postToMain(Runnable task) {
		nativeBridge.post(task);
	}
	
	public static void setSession(GameSession session) {
		nativeBridge.setSession(session);
	}
	
	public static void pumpEvents() {
		nativeBridge.pumpEvents();
	}	
	
	// -- Native methods
	public static native void onRenderSurfaceCreated();
	/**
	 * Paired with onRenderSurfaceCreated; w and h are the new surface dimensions.
	 */
	public static native void onRenderSurfaceChanged(int w, int h);
	static native void mainThreadUpdate();
	public static native boolean onRenderDrawFrame();
	public static native void mainThreadOnInitialisation(boolean automatedTesting);
	public static native void mainThreadPauseResume(boolean pause);
	
	// Activity lifecycle notifications
	public static native void nativeActivityCreate(Class<?> clazz, Object m_audioPlayer);
	public static native void nativeActivityDestroy();	
		
	// Platform-specific input
	public static native void inputOnlineStatus(boolean wifi, boolean connected);
	
	// Touch input
	public static native void inputTouchEvent(double timestamp, int action, int pointIndex, float x, float y, float maxX, float maxY);
	
	// Hardware buttons
	public static native void inputBackButtonPress(double timestamp);
	public static native void inputOptionsButtonPress(double timestamp);
	
	// Information from the "Ask For Review" screen
	public static native void inputResponseToAskForReview(int response);
	
	// Local notifications
	public static native void inputLocalNotificationAction(String notificationId, String action, boolean withAttachment);
	
	// Music Permissions
	public static native void inputMusicAllowed(boolean allowed);
}
