/*
 * Declares the logging contract: a plain text message, or text paired with a throwable.
 */
package org.alvanex;

public interface Logger {
    public void log(String text);

    public void log(String text, Throwable t);
}
