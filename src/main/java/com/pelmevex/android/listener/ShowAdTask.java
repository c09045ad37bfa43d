/*
 * Looks up the controller for the zone and shows it, passing the immersive flag. When no
 * controller exists, because the zone was never loaded or was removed, the client listener is told
 * the ad failed for that zone instead.
 */
package com.pelmevex.android.listener;

import android.content.Context;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.creative.AdController;

class ShowAdTask implements Runnable {
	final AdEventHandler owner;
	private final String zone;
	private final Context context;
	private final boolean immersive;

	ShowAdTask(AdEventHandler owner, String zone, Context context, boolean immersive) {
		this.owner = owner;
		this.zone = zone;
		this.context = context;
		this.immersive = immersive;
	}

	@Override
	public void run() {
		AdController controller = PelmeVex.getAdController(zone);
		if(controller == null)
			owner.p_listener.onAdFailed(zone);
		else
		controller.show(
				context, immersive);
	}
}
