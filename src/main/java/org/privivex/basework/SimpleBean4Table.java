/*
 * SimpleBean bound to a Table, whose values can be set either by form name or by column name.
 */
package org.privivex.basework;

public interface  SimpleBean4Table extends SimpleBean{
	public Table getTable();
	public void setFormValue(String formName, Object Value);
	public void setColumnValue(String columnName, Object Value);
	public Object getDataSetObject(String objectID);

}
