/*
 * Declares four int layout constants; readers inline them as compile-time constants.
 */
package com.welletec.resource;

public final class LayoutResources {

	public final static int unityads_button_audio_toggle = 2130903087;
	public final static int unityads_button_pause = 2130903088;
	public final static int unityads_view_video_paused = 2130903089;
	public final static int unityads_view_video_play = 2130903090;
}
