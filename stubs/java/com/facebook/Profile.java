/* Stand-in for the sign-in SDK's user profile. */
package com.facebook;

public class Profile {
}
