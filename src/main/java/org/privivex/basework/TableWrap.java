/*
 * Setters for a Table's name, fake name, description, data source, barbara flag, type and hooked
 * tables; columns are changed through Table's own setColumn and removeColumn.
 */
package org.privivex.basework;

import java.util.List;

public interface TableWrap  extends Table {
	
	
	public void setTableName(String  tableName);
	public void setFakeName(String  fakeName);
	public void setTableDescription(String description);
	public void setDataSource(String dataSource);
	public void setBarbara(boolean barbara);
	public void setType(int type);
	public void setHookTables(List<String>  hookTables);

}
