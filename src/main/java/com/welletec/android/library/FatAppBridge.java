package com.welletec.android.library;

/**
 * Held in FatApp.bridge. No member of it is called.
 */
public class FatAppBridge {
}
