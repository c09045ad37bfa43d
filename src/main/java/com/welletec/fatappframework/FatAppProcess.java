/*
 * One eagerly built instance, returned by getInstance, owns a single final TouchInput, which every
 * caller then shares.
 */
package com.welletec.fatappframework;

/**
 * The process-wide framework object: touch input and the strings hidden by id.
 */
public class FatAppProcess {

	private static final FatAppProcess instance = new FatAppProcess();

	public final TouchInput touchInput = new TouchInput();

	public static FatAppProcess getInstance() {
		return instance;
	}

	/**
	 * The strings hidden by id are not decoded here, so every id answers null.
	 */
	public String getString(int id) {
		return null;
	}
}
