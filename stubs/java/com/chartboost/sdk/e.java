/* Stand-in for the Chartboost ad SDK's delegate base: every callback does nothing, and the "should" questions answer yes. */
package com.chartboost.sdk;

import com.chartboost.sdk.b.b_2;
import com.chartboost.sdk.b.c;

public class e {

	/** Initialised. */
	public void a() {
	}

	/** Should an interstitial be requested? */
	public boolean a(String location) {
		return true;
	}

	/** Should an interstitial be displayed? */
	public boolean b(String location) {
		return true;
	}

	/** Interstitial cached. */
	public void c(String location) {
	}

	/** Interstitial failed to load. */
	public void a(String location, c error) {
	}

	/** Interstitial dismissed. */
	public void d(String location) {
	}

	/** Interstitial closed. */
	public void e(String location) {
	}

	/** Interstitial clicked. */
	public void f(String location) {
	}

	/** Interstitial displayed. */
	public void g(String location) {
	}

	/** A click failed to be recorded. */
	public void a(String uri, b_2 error) {
	}

	/** Should a rewarded video be displayed? */
	public boolean o(String location) {
		return true;
	}

	/** Rewarded video cached. */
	public void p(String location) {
	}

	/** Rewarded video failed to load. */
	public void c(String location, c error) {
	}

	/** Rewarded video dismissed. */
	public void q(String location) {
	}

	/** Rewarded video closed. */
	public void r(String location) {
	}

	/** Rewarded video clicked. */
	public void s(String location) {
	}

	/** Rewarded video completed, earning reward. */
	public void a(String location, int reward) {
	}

	/** Rewarded video shown. */
	public void t(String location) {
	}

	/** Rewarded video about to show. */
	public void u(String location) {
	}
}
