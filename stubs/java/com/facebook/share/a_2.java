/* Stand-in for the sign-in SDK's story sharing: a story is posted at once. */
package com.facebook.share;

import android.util.Log;

import com.facebook.l;
import com.facebook.share.model.StoryContent;

public class a_2 {
	private static int postsMade;

	public static void a(StoryContent content, l<c> callback) {
		Log.i("SignInStandIn", "story: " + content.action.type);
		callback.a(new c(String.valueOf(++postsMade)));
	}
}
