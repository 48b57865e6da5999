/*
 * Checked exception that ServletAnalyzer.find throws when no servlet process is registered under
 * the requested name.
 */
package org.privivex.basework.analyzer;

public class ServletProcessNotDefinedException extends Exception {

    public ServletProcessNotDefinedException() {
    }

    public ServletProcessNotDefinedException(String msg) {
        super(msg);
    }

    public ServletProcessNotDefinedException(String msg, Throwable error) {
        super(msg, error);
    }
}
