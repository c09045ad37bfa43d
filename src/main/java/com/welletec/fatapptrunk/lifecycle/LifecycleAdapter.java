/*
 * Lets a listener override only the callbacks it needs. Every default body is empty, so the
 * callbacks it does not handle have no effect.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * A LifecycleListener that ignores every callback; subclasses override the ones they need.
 */
public class LifecycleAdapter implements LifecycleListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}
}
