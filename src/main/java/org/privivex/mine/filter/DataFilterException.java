/*
 * Raised when a DataFilter is built without a filter rule set.
 */
package org.privivex.mine.filter;

public class DataFilterException extends Exception {

    public DataFilterException() {
        super();
    }

    public DataFilterException(String msg) {
        super(msg);
    }
}
