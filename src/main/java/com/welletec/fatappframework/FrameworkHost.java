/*
 * A shared instance keeps the StartupTasks last passed to register, and a later call replaces the
 * earlier set.
 */
package com.welletec.fatappframework;

import com.welletec.fatapptrunk.StartupTasks;

/**
 * Receives the three start-up queues before the first one runs.
 */
public class FrameworkHost {

	public static FrameworkHost instance = new FrameworkHost();

	StartupTasks startupTasks;

	public void register(StartupTasks tasks) {
		startupTasks = tasks;
	}
}
