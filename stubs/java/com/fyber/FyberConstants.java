/* Stand-in for the mediation host SDK's constants. */
package com.fyber;

public class FyberConstants {
	/** The host SDK's version text, which adapters report. */
	public static final String VERSION = "stand-in";
}
