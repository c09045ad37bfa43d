/* Stand-in for the sign-in SDK's app invite content. */
package com.facebook.share.model;

public class AppInviteContent {
	public final String appLinkUrl;
	public final String previewImageUrl;

	AppInviteContent(String appLinkUrl, String previewImageUrl) {
		this.appLinkUrl = appLinkUrl;
		this.previewImageUrl = previewImageUrl;
	}
}
