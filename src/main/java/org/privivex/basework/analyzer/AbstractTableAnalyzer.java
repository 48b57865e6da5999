/*
 * Empty abstract base declaring TableAnalyzer without implementing any method.
 */
package org.privivex.basework.analyzer;

public abstract class AbstractTableAnalyzer implements TableAnalyzer {

}
