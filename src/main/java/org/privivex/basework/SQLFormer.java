package org.privivex.basework;

import java.util.List;

/**
 * Database keeps one implementation per product code, returned by getSQLFormer.
 */
public interface SQLFormer {
	/**
	 * 
	 * Builds the SQL statements for the table; index selects which statements are built.
	 *
	 * @param table
	 * @param index
	 * @return
	 */
     List<String> toSQL(Table table,int index) throws SQLFormerException;

}
