/*
 * Metadata for one database table: its names, data source, keys, columns grouped by role, LOB and
 * annex columns, foreign-key links and hooked tables, plus copies that can take new names.
 */
package org.privivex.basework;

import java.util.List;

public interface Table {
	String getName();
	String getSequenceName();
	String getTriggerName();
	String getFakeName();
	boolean  isBarbara();
	String getDataSource();
	String getDescription();
	String[] getPrimaryKey();
	boolean hasPrimaryKey();
	boolean hasLOB();
	Column LOBColumn();
	List LOBColumns();
	List columns();
	/**
	 * Unlike containsColumn, which returns false for an unknown name, this raises
	 * ColumnNotFoundException.
	 */
	Column column(String name) throws ColumnNotFoundException;
	boolean associate(String fakeName);
	/**
	 * 
	 * 数据库是否开启了外键功能
	 */
	boolean hasForeignKey();
	List foreignKeyColumn(String foreignName);
	Column foreignKeyColumn4PrimaryTableColumn(Column column);
	boolean  hasAnnex();
	String[]  getAnnex();
	List  commonColumns();
	List  normalColumns();
	List  foreignKeyColumns();
	boolean  containsColumn(String  columnName);
	void setColumn(Column  column);
	void removeColumn(String name);
	Column getPrimaryColumn();
	List<String>  hookTables();
	int  getType();
	Table cloneThis();
	/**
	 * 
	 * 在原有基础上新的名称
	 */
	Table cloneOther(String name,String fakeName);
	
	/**
	 * 
	 * 在原有基础上新的名称，且引用的数据源是单独的
	 */
	Table cloneOther(String name,String fakeName,String  dataSource);

}
