package com.welletec.android.library;

/**
 * Marks that app lifecycle events have started; FatApp.initialiseNative keeps one in
 * FatApp.appState. The callbacks themselves go through AppContext.lifecycle.
 */
public class AppLifecycle {
}
