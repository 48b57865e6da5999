/*
 * Checked exception declared by TableAnalyzer.find for table lookups.
 */
package org.privivex.basework.analyzer;

public class TableNotDefinedException extends Exception {

    public TableNotDefinedException() {
    }

    public TableNotDefinedException(String s) {
        super(s);
    }
}
