/*
 * Raised when a connection cannot be obtained or its source is not registered.
 */
package org.privivex.mine.database;

public class SimpleDataSourceException extends Exception {

    public SimpleDataSourceException() {
        super();
    }

    public SimpleDataSourceException(String msg) {
        super(msg);
    }

    public SimpleDataSourceException(String msg, Throwable error) {
        super(msg, error);
    }
}
