/* Stand-in for the sign-in SDK's photo builder. */
package com.facebook.share.model;

import android.net.Uri;

public class k {
	private Uri imageUrl;
	private boolean userGenerated;

	public k() {
	}

	public k a(Uri imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public k a(boolean userGenerated) {
		this.userGenerated = userGenerated;
		return this;
	}

	public Photo c() {
		return new Photo(imageUrl, userGenerated);
	}
}
