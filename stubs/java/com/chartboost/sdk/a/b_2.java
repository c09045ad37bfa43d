/* Stand-in for the Chartboost ad SDK's log levels. */
package com.chartboost.sdk.a;

public enum b_2 {
	NONE, ALL
}
