/*
 * Supplies Logger instances by constructing a new NullLogger on every call to getLogger.
 */
package org.alvanex;

import com.video.player.listener.NullLogger;

public class LoggerFactory {
    public static Logger getLogger(Class<?> clazz) {
        return new NullLogger();
    }
}
