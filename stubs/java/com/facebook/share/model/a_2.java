/* Stand-in for the sign-in SDK's app invite content builder. */
package com.facebook.share.model;

public class a_2 {
	private String appLinkUrl;
	private String previewImageUrl;

	public a_2() {
	}

	public a_2 a(String appLinkUrl) {
		this.appLinkUrl = appLinkUrl;
		return this;
	}

	public a_2 b(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
		return this;
	}

	public AppInviteContent a() {
		return new AppInviteContent(appLinkUrl, previewImageUrl);
	}
}
