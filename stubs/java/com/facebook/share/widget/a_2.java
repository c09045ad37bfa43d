/* Stand-in for the sign-in SDK's app invite dialog: showing it only logs the invite. */
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

public class a_2 {
	public static boolean e() {
		return true;
	}

	public static void a(Activity activity, AppInviteContent content) {
		Log.i("SignInStandIn", "invite: " + content.appLinkUrl + " " + content.previewImageUrl);
	}
}
