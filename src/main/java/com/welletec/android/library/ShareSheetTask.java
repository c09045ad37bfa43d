/*
 * Builds and starts the share chooser on the main thread, where FatApp.showShareSheet posts it. It
 * finds the app's FileProvider authority to expose the saved image and joins subject and message
 * into one text. It then picks the MIME type and chooser title from what can actually be sent.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.welletec.flicksoccer16.R;

import java.io.File;

final class ShareSheetTask implements Runnable {
	
	final File image;
	final Activity activity;
	final String subject;
	final String msg;
	
	ShareSheetTask(File shareImage, Activity activity, String subject, String msg) {
		this.image = shareImage;
		this.activity = activity;
		this.subject = subject;
		this.msg = msg;
	}	

	@Override
	public void run() {
	
		String imageAuthority = null;
		
		if (image != null) {
			
			// Determine the authority for file provider
			// This requires that FatApp be built using a FileProvider entry
			// in the package info.
			
			try {
				// Only a provider whose class name exactly matches the support FileProvider
				// supplies the authority, and the first match wins; otherwise the image is left
				// out.
				PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
				// Without declared providers, only the text is sent.
				if (pi.providers != null) {
					for(ProviderInfo p : pi.providers) {
						if(p.name.equals("android.support.v4.content.FileProvider")) {
							imageAuthority = p.authority;
							break;
						}
					}
				}
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		String msgFull;
		// Subject and message are joined with one space, e.g. Goal and Watch this give Goal Watch
		// this; either alone is used as is, and both null means no text.
		if (msg == null) {
			if (subject == null) {
				msgFull = null;
			} else {
				msgFull = subject;
			}
		} else {
			if (subject == null) {
				msgFull = msg;
			} else {
				msgFull = subject + " " + msg;
			}
		}			
		
		// Make intent to share the text...
		String sendAs;
        int selectorChoice;
        	
        selectorChoice = R.string.fatappactivity_send_unknown_to;
    	sendAs = "*/*";
    	
    	if (imageAuthority != null && image != null) {
    		// Set image sending option
    		selectorChoice = R.string.fatappactivity_send_image_to;
        	sendAs = "image/*";
        	
    	} else if (msgFull != null) {
    		selectorChoice = R.string.fatappactivity_send_text_to;
        	sendAs = "text/plain";
	    }
        
   		Intent shareIntent = new Intent();		
		shareIntent.setAction(Intent.ACTION_SEND);
		if (msgFull != null) {
			// Text is attached whenever present, even alongside an image.
			shareIntent.putExtra(Intent.EXTRA_TEXT, msgFull);
		}
		
		if (imageAuthority != null && image != null) {
            // getUriForFile throws IllegalArgumentException if the file lies outside the paths
            // configured for that authority.
            Uri uri = FileProvider.getUriForFile(activity, imageAuthority, image);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		
		shareIntent.setType(sendAs);
		
		Intent chosenIntent = Intent.createChooser(shareIntent, activity.getText(selectorChoice));
		activity.startActivity(chosenIntent);    		

	}			
}
