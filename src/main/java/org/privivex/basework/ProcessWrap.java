/*
 * Setters for a Process; the table and the application are given as names rather than objects.
 */
package org.privivex.basework;

public interface ProcessWrap   extends Process{
	void setMode(String mode);
	void setTableName(String  tableName);
	void setApplication(String  application);
	void setSimpleBean(SimpleBean  processSimpleBean);
	void setCounterName(String   counterName);

}
