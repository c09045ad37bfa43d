/* Stand-in for the sign-in SDK's exception. Nothing in the stand-in fails, so none is raised. */
package com.facebook;

public class n extends RuntimeException {
}
