/*
 * Produces key values through a connection, either as a string for a given int type or as a long.
 */
package org.privivex.basework;

import java.sql.Connection;

public interface KeyGenerator {
	String varchar(Connection conn,int type) throws KeyGeneratorException;
	long number(Connection conn) throws KeyGeneratorException;
}
