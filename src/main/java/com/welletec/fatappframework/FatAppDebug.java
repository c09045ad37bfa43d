/*
 * Holds one public static flag; it is not final, so any code may switch it at run time.
 */
package com.welletec.fatappframework;

/**
 * Turns the framework's debug logging on or off. It stays false for release builds.
 */
public final class FatAppDebug {
    public static boolean enabled = false;
}
