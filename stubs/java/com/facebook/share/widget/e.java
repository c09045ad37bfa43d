/* Stand-in for the sign-in SDK's game request dialog: a request is sent at once. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.h;
import com.facebook.l;
import com.facebook.share.model.RequestContent;

public class e {
	private static int requestsSent;

	private l<f> callback;

	public static boolean e() {
		return true;
	}

	public e(Activity activity) {
	}

	public void a(h callbackManager, l<f> resultCallback) {
		callback = resultCallback;
	}

	public void a(RequestContent content) {
		Log.i("SignInStandIn", "request: " + content.message);
		callback.a(new f(String.valueOf(++requestsSent)));
	}
}
