/*
 * An immutable bundle of three Runnables passed as one object; running them is left to whoever
 * receives it.
 */
package com.welletec.fatapptrunk;

/**
 * The three start-up queues, handed to FrameworkHost.register before the first one runs.
 */
public class StartupTasks {

	public final Runnable haltOffMain;
	public final Runnable haltOnMain;
	public final Runnable shutdownOnMain;

	public StartupTasks(Runnable haltOffMain, Runnable haltOnMain, Runnable shutdownOnMain) {
		this.haltOffMain = haltOffMain;
		this.haltOnMain = haltOnMain;
		this.shutdownOnMain = shutdownOnMain;
	}
}
