/*
 * Logger that discards every message and throwable, producing no output.
 */
package com.video.player.listener;

import org.alvanex.Logger;

public final class NullLogger
    implements Logger
{

    public NullLogger()
    {
    }

    @Override
    public final void log(String text)
    {
    }

    @Override
    public final void log(String text, Throwable throwable)
    {
    }
}
