/*
 * Relays the engine start to the client listener with the fixed status "started", logging rather
 * than propagating exceptions from listener code.
 */
package com.pelmevex.android.listener;

import com.pelmevex.android.service.manifest.Logger;

class EngineStartedTask implements Runnable {
	final AdEventHandler owner;
	EngineStartedTask(final AdEventHandler owner) {
		this.owner = owner;
	}
	@Override
	public void run() {
		try {
			owner.p_listener.onEngineStarted("started");
		} catch (Exception e) {
			Logger.warn("problem encountered in user code", e);
		}
	}
}
