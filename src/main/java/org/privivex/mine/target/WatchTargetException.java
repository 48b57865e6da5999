/*
 * Checked exception that Watcher implementations throw when saving or deleting a target fails.
 */
package org.privivex.mine.target;

public class WatchTargetException extends Exception {
    public WatchTargetException() {
    }

    public WatchTargetException(String msg) {
        super(msg);
    }

    public WatchTargetException(String msg, Throwable err) {
        super(msg, err);
    }
}
