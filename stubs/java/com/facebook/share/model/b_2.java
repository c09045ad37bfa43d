/* Stand-in for the sign-in SDK's game request action type. */
package com.facebook.share.model;

public enum b_2 {
	ASKFOR
}
