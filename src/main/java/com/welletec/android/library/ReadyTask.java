/*
 * Marks start-up done under FatApp.lock, waking every waiter, then tells the engine outside the
 * lock.
 */
package com.welletec.android.library;

/**
 * Runs when the main-thread start-up queue has succeeded: releases FatApp.waitForSignal and tells
 * the engine that initialisation is done.
 */
public class ReadyTask implements Runnable {

	@Override
	public void run() {
		synchronized (FatApp.lock) {
			FatApp.syncState = 2;
			FatApp.lock.notifyAll();
		}
		Gateway.mainThreadOnInitialisation(false);
	}
}
