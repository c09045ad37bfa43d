/* Stand-in for the mediation host SDK's answer to a rewarded-video validation. */
package com.fyber.ads.videos.mediation;

public enum VideoValidationResult {
	Success, NoVideoAvailable
}
