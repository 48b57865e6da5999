/*
 * Turns a Parameter into a single SQL string, and also offers clear and a returnValue accessor.
 */
package org.privivex.basework;

public interface SQLKnitter {
	void clear();
	String toSQL(Parameter  para) throws SQLKnitterException;
	Object returnValue();
	
}
