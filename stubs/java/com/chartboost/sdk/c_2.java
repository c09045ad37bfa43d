/* Stand-in for the Chartboost ad SDK's list of mediation hosts. */
package com.chartboost.sdk;

public enum c_2 {
	CBMediationFyber
}
