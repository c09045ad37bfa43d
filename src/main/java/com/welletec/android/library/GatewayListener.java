package com.welletec.android.library;

/**
 * The type of Gateway.listener. No member of it is called.
 */
public interface GatewayListener {
}
