/* Stand-in for the sign-in SDK's result callback. */
package com.facebook;

public interface l<T> {
	void a(T result);

	void a();

	void a(n error);
}
