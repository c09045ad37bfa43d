/*
 * Swaps System.out for an in-memory stream while one step runs, restores it in finally even if the
 * step throws, and returns what was printed.
 */
package com.welletec.android.library;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Captures what the engine stand-in (and anything else) prints on System.out while a step runs. */
final class EngineOutput {

	static String capture(Runnable step) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			step.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}
}
