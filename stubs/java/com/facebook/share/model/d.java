/* Stand-in for the sign-in SDK's game request filter. */
package com.facebook.share.model;

public enum d {
	APP_USERS
}
