/*
 * Unchecked exception for invalid types; callers need not declare or catch it.
 */
package org.privivex.mine.types;

public class InvalidTypeException extends RuntimeException {
    public InvalidTypeException() {
    }

    public InvalidTypeException(String msg) {
        super(msg);
    }
}
