/* Stand-in for the mediation host SDK's string checks. */
package com.fyber.utils;

public class StringUtils {

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotNullNorEmpty(String s) {
		return !isNullOrEmpty(s);
	}
}
