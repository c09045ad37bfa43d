package com.norsarix.http.client;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon threads of the pool that every client shares.
 */
class ClientThreadFactory implements ThreadFactory
{

    private final AtomicInteger count = new AtomicInteger(1);

    public Thread newThread(Runnable runnable)
    {
        Thread thread = new Thread(runnable, "AsyncHttpClient #" + count.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
