/*
 * Checked exception for handler operations, optionally wrapping a cause, as list, log and clean
 * do.
 */
package org.privivex.spunk;

public class ApplicationHandlerException extends Exception {

    public ApplicationHandlerException() {
    }

    public ApplicationHandlerException(String msg) {
        super(msg);
    }

    public ApplicationHandlerException(String msg, Throwable error) {
        super(msg, error);
    }
}
