/*
 * Declares int constants for string resource names, including the Google Play services, Facebook
 * display name, calendar, picture and unityads groups. Being static final primitives, they are
 * inlined into every class that reads them at compile time, so changing a value here reaches those
 * classes only after they are recompiled; the names carry no other behaviour in this class.
 */
package com.welletec.resource;

public final class StringResources {

	public static final int common_google_play_services_unknown_issue = 2131165240;
	
	public static final int accept = 2131165253;
	public final static int auth_google_play_services_client_facebook_display_name = 2131165257;
	public final static int auth_google_play_services_client_google_display_name = 2131165258;
	public final static int create_calendar_message = 2131165259;
	public final static int create_calendar_title = 2131165260;
	public final static int decline = 2131165261;
	public final static int store_picture_message = 2131165283;
	public final static int store_picture_title = 2131165284;
	
	// "unity ads" strings.
	public static final int unityads_buffering_text = 2131165285;
	public static final int unityads_default_video_length_text = 2131165286;
	public static final int unityads_lib_name = 2131165287;
	public static final int unityads_mute_character = 2131165288;
	public static final int unityads_skip_video_prefix = 2131165289;
	public static final int unityads_skip_video_suffix = 2131165290;
	public static final int unityads_skip_video_text = 2131165291;
	public static final int unityads_tap_to_continue = 2131165292;
	public static final int unityads_video_end_prefix = 2131165293;
	public static final int unityads_video_end_suffix = 2131165294;
}
