/* Stand-in for the Chartboost ad SDK's load errors. */
package com.chartboost.sdk.b;

public enum c {
	NO_AD_FOUND, INTERNET_UNAVAILABLE, INTERNAL
}
