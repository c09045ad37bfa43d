/*
 * Supplies, through one shared instance, the script put into creative HTML: a close hook, plus an
 * error logger when debugging.
 */
package com.pelmevex.android.service.web;

/**
 * The script block that replaces <!--INJECT_JAVASCRIPT--> in creative HTML, put in literally.
 */
public class JsInjector {

	private static final JsInjector instance = new JsInjector();

	/**
	 * Calling window.pelmevex.close() navigates the page to the close URL.
	 */
	private static final String SCRIPT = "<script type=\"text/javascript\">"
			+ "window.pelmevex = { close: function() { window.location.href = 'pelmevex://close'; } };"
			+ "</script>";

	/**
	 * Sends each uncaught script error's message, source and line to the console.
	 */
	private static final String DEBUG_SCRIPT = "<script type=\"text/javascript\">"
			+ "window.onerror = function(m, u, l) { console.log('pelmevex: ' + m + ' at ' + u + ':' + l); };"
			+ "</script>";

	public static JsInjector getInstance() {
		return instance;
	}

	/**
	 * @param debug when true, script errors are also written to the console
	 */
	public String getScript(boolean debug) {
		return debug ? SCRIPT + DEBUG_SCRIPT : SCRIPT;
	}
}
