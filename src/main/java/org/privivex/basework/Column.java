/*
 * Read-only description of one table column: its name, owning table, type, size, value and key
 * links, plus flags for LOB, annex, number and foreign-key handling.
 */
package org.privivex.basework;

import org.privivex.mine.types.Type;

public interface Column {
	String getName();
	Table associateTable();
	Type getType();
	int length();
	int scale();
	Object getValue();
	String getDefaultValue();
	String getFormName();
	String getDescription();
	boolean isPrimaryKey();
	boolean autoIncrement();
	boolean isNotNULL();
	boolean isAnnex();
	boolean isLob();
	boolean isNumber();
	boolean isForeignKey();
	String getForeignTable();
	String getForeignColumn();
	String getExt();
	boolean isNewborn();
	int cushion();
	boolean replaceExisting();
  
}
