/* Stand-in for the sign-in SDK's shared photo. */
package com.facebook.share.model;

import android.net.Uri;

public class Photo {
	public final Uri imageUrl;
	public final boolean userGenerated;

	Photo(Uri imageUrl, boolean userGenerated) {
		this.imageUrl = imageUrl;
		this.userGenerated = userGenerated;
	}
}
