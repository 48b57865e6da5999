/*
 * Checked exception for failures while analyzing, adding, replacing or removing table definitions.
 */
package org.privivex.basework.analyzer;

public class TableAnalyzerException extends Exception {
    public TableAnalyzerException() {
    }

    public TableAnalyzerException(String s) {
        super(s);
    }

    public TableAnalyzerException(String s, Throwable wrapper) {
        super(s, wrapper);
    }
}
