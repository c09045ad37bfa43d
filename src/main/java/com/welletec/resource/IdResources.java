/*
 * Declares int constants for view ids, most grouped under the unityAds names. As static final
 * primitives they are compile-time constants, so classes reading them copy the values at compile
 * time and see a change only after they are recompiled.
 */
package com.welletec.resource;

public final class IdResources {
	public final static int adjust_height = 2131558428;
	public final static int adjust_width = 2131558429;
	public final static int none = 2131558414;
	public static final int unityAdsAudioToggleView = 2131558531;
	public static final int unityAdsMuteButtonSpeakerWaves = 2131558521;
	public static final int unityAdsMuteButtonSpeakerX = 2131558522;
	public static final int unityAdsPauseButton = 2131558523;
	public static final int unityAdsVideoBufferingText = 2131558526;
	public static final int unityAdsVideoCountDown = 2131558527;
	public static final int unityAdsVideoSkipText = 2131558525;
	public static final int unityAdsVideoTimeLeftPrefix = 2131558528;
	public static final int unityAdsVideoTimeLeftSuffix = 2131558530;
	public static final int unityAdsVideoTimeLeftText = 2131558529;
	public static final int unityAdsVideoView = 2131558524;
}
