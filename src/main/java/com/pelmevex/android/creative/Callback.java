/*
 * Single-method hook that AssetLoader invokes when a batch succeeds or fails.
 */
package com.pelmevex.android.creative;

/**
 * A no-argument completion hook.
 */
public interface Callback {

	void invoke();
}
