/*
 * A start-up step that installs an InputSetupTaskListener on the framework's touch input.
 */
package com.welletec.android.library;

import com.welletec.fatappframework.FatAppProcess;

/**
 * Start-up task that routes the framework's input (touches, review answers) to the engine.
 */
class InputSetupTask implements Runnable {

	@Override
	public void run() {
		FatAppProcess.getInstance().touchInput.setListener(new InputSetupTaskListener(this));
	}
}
