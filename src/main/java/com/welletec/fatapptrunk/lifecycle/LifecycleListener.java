/*
 * Six Activity callbacks, mirrored one to one. LifecycleRegistry fans each of them out to its
 * listeners, and LifecycleAdapter supplies empty defaults.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * The Activity lifecycle callbacks that GameSession passes on.
 */
public interface LifecycleListener {

	void onCreate(Bundle savedInstanceState);

	void onSaveInstanceState(Bundle outState);

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onResume();

	void onStop();

	void onDestroy();
}
