/*
 * Thread factory for the client's pool. Every thread is named AsyncHttpClient and is a daemon, so
 * pending requests never keep the JVM alive.
 */
package com.norsarix.http.client;

import java.util.concurrent.ThreadFactory;

/**
 * Makes the daemon threads of the pool that every client shares.
 */
class ClientThreadFactory implements ThreadFactory
{

    public Thread newThread(Runnable runnable)
    {
        Thread thread = new Thread(runnable, "AsyncHttpClient");
        thread.setDaemon(true);
        return thread;
    }
}
