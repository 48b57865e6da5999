/*
 * Keeps a table's ordered column list together with derived indexes: a comma-terminated primary
 * key string, the foreign key and LOB column lists, the index of a LOB column and a
 * comma-terminated annex name string. setColumn updates these incrementally as each column
 * arrives, while removeColumn discards and rebuilds them from the remaining columns, so both must
 * stay in step when a column category is added. The clone methods copy table attributes, then
 * clone each DBColumnImpl and attach it through setAssociateTable, which routes back into
 * setColumn to rebuild the indexes. toString renders a <table> element wrapping each column's own
 * XML.
 */
package org.privivex.basework.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.privivex.basework.Column;
import org.privivex.basework.ColumnNotFoundException;
import org.privivex.basework.ColumnWrap;
import org.privivex.basework.Table;
import org.privivex.basework.TableWrap;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.mine.StringTool;

/**
 * 数据库表的实现。
 * 
 */
public class DBTableImpl implements TableWrap
{
	private String tableName;			// 表名
	private String fakeName;			//表别名
	/**
	 * Every constructor first takes this default from the XSYSTEM_DATASOURCE config property. Only
	 * the two-argument constructor replaces it, and cloneOther leaves its clones with this
	 * default.
	 */
	private String datasource = (String) XSystemConfig.config().getProperty("XSYSTEM_DATASOURCE");	// 数据源
	/**
	 * Primary key names, each followed by a comma, e.g. "id,code," for two key columns;
	 * getPrimaryKey splits it, and String.split drops the trailing empty piece.
	 */
	private String key;					// 主键
	/**
	 * Holds the last primary key column registered, so with a composite key only one of the key
	 * columns is kept here.
	 */
	private Column primaryColumn;		// 主键列
	private String description;			// 表描述
	/**
	 * Index in columnList of the most recently registered blob or clob column, -1 when there is
	 * none.
	 */
	private int countLOB = -1;			// 大对象列在列表中的位置
	private int type = 0;				//数据库表的类型
	private List columnList;			// 列Collection
	private List foreignList;			// 引用对方的外键列Collection
	private boolean hasKey;				// 是否有主键
	private boolean hasForeignKey;		// 是否有外键
	private boolean hasLOB;				// 是否有大对象列
	private boolean hasAnnex;			//是否有附件列
	private String annexNames;			//附件列名
	private List lobColumns;			//大对象列
	private boolean barbara;
	private List<String> hookTables;	//和这个表并列的数据表
	/**
	 * The three constructors set the same empty defaults; tableName stays null here until
	 * setTableName.
	 */
	public DBTableImpl() {
		key="";
		annexNames="";
		columnList = new ArrayList();
		foreignList = new ArrayList();
		lobColumns = new ArrayList();
		countLOB=-1;
		hasLOB=false;
		hasAnnex=false;
	}

	public DBTableImpl(String tableName) {
		key="";
		annexNames="";
		this.tableName = tableName;
		columnList = new ArrayList();
		foreignList = new ArrayList();
		lobColumns = new ArrayList();
		countLOB=-1;
		hasLOB=false;
		hasAnnex=false;
	}

	public DBTableImpl(String tableName, String dataSource) {
		key="";
		annexNames="";
		this.tableName = tableName;
		this.datasource = dataSource;
		columnList = new ArrayList();
		foreignList = new ArrayList();
		lobColumns = new ArrayList();
		countLOB=-1;
		hasLOB=false;
		hasAnnex=false;
	}

	@Override
	public Table cloneThis(){
		// Copies name, fake name, description, barbara, datasource and type, but not key or flags:
		// those are rebuilt as each cloned column is registered. Every column must be a
		// DBColumnImpl for the cast below.
		DBTableImpl tableimpl=new DBTableImpl();
		tableimpl.tableName=this.tableName;
		tableimpl.fakeName=this.fakeName;
		tableimpl.description=this.description;
		tableimpl.barbara=this.barbara;
		tableimpl.datasource=this.datasource;
		tableimpl.type=this.type;
		if(hookTables!=null && !hookTables.isEmpty()) {
			// Collections.copy needs a destination at least as long as the source, so the list is
			// first filled with hookTables.size() nulls, e.g. 3 nulls for 3 names, then
			// overwritten element by element.
			List temp =new ArrayList(Arrays.asList(new Object[hookTables.size()]));  
			Collections.copy(temp, hookTables);
			tableimpl.hookTables=temp;
		}
		
		if(columnList==null || columnList.isEmpty()) {
			return tableimpl;
		}
		
		for(int i=0;i<columnList.size();i++) {
			DBColumnImpl thisColumn=(DBColumnImpl)columnList.get(i);
			// The cloned column is not added directly; setAssociateTable calls setColumn on the
			// new table, which appends it and updates key, foreign, LOB and annex data.
			Column columnimpl= thisColumn.cloneThis();
			((ColumnWrap)columnimpl).setAssociateTable(tableimpl);
		}
		
		return tableimpl;
	}
	
	@Override
	public Table cloneOther(String tName, String description) {
		// Returns null unless tName is non-empty after checkString, is not already registered in
		// TableRegisterCenter, and differs from this table's name. A null description keeps this
		// table's description; fake name and barbara are not copied.
		if(!StringTool.checkString(tName).equals("")
				&& !TableRegisterCenter.getInstance().containsTable(StringTool.checkString(tName))
						&& !this.tableName.equals(tName)){
			DBTableImpl tableimpl=new DBTableImpl();
			tableimpl.description= (description==null) ? this.description : description;
			tableimpl.tableName=tName;
			tableimpl.type=this.type;
			if(hookTables!=null && !hookTables.isEmpty()) {
				List temp =new ArrayList(Arrays.asList(new Object[hookTables.size()]));  
				Collections.copy(temp, hookTables);
				tableimpl.hookTables=temp;
			}
			
			if(columnList==null || columnList.isEmpty()) {
				return tableimpl;
			}
			
			for(int i=0;i<columnList.size();i++) {
				DBColumnImpl thisColumn=(DBColumnImpl)columnList.get(i);
				Column columnimpl= thisColumn.cloneThis();
				((ColumnWrap)columnimpl).setAssociateTable(tableimpl);
			}
			
			return tableimpl;
 
		} else {
			return null;
		}
	}
	
	@Override
	public Table cloneOther(String tName, String fakeName, String description) {
		if(!StringTool.checkString(tName).equals("")
				&& !TableRegisterCenter.getInstance().containsTable(StringTool.checkString(tName))
						&& !this.tableName.equals(tName)){
			DBTableImpl tableimpl=new DBTableImpl();
			tableimpl.description= (description==null) ? this.description : description;
			tableimpl.tableName=tName;
			// The fake name is copied only when the given one, trimmed, equals this table's
			// trimmed fake name; otherwise the clone's fake name stays null.
			if(this.fakeName!=null && fakeName!=null && this.fakeName.trim().equals(fakeName.trim())) {
				tableimpl.fakeName=fakeName.trim();
			}
			tableimpl.type=this.type;
			if(hookTables!=null && !hookTables.isEmpty()) {
				List temp =new ArrayList(Arrays.asList(new Object[hookTables.size()]));  
				Collections.copy(temp, hookTables);
				tableimpl.hookTables=temp;
			}
			
			if(columnList==null || columnList.isEmpty()) {
				return tableimpl;
			}
			
			for(int i=0;i<columnList.size();i++) {
				DBColumnImpl thisColumn=(DBColumnImpl)columnList.get(i);
				Column columnimpl= thisColumn.cloneThis();
				((ColumnWrap)columnimpl).setAssociateTable(tableimpl);
			}
			
			return tableimpl;
 
		} else {
			return null;
		}
	}
	
	@Override
	public String[] getPrimaryKey() {
		// Returns null rather than an empty array when no key column was registered.
		return key.equals("") ? null : key.split(",");
	}

	@Override
	public boolean hasPrimaryKey() {
		return hasKey;
	}
	
	@Override
	public boolean isBarbara() {
		return barbara;
	}

	@Override
	public void setBarbara(boolean barbara) {
		this.barbara=barbara;
	}

	@Override
	public String getDataSource() {

		return datasource;
	}

	@Override
	public void setDataSource(String datasource) {
		this.datasource = datasource;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName=tableName;
	}
	
	@Override
	public void setFakeName(String fakeName) {
		this.fakeName = fakeName;
	}

	@Override
	public void setTableDescription(String description) {
		this.description=description;
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	@Override
	public void setColumn(Column col) {
		// Duplicates are detected by containsColumn, which also matches a form name. A new column
		// is appended and classified, and it may fall into several categories: a primary key blob,
		// for example, updates both key and LOB data.
		if(!this.containsColumn(col.getName())) {
			columnList.add(col);
			
			if (col.isPrimaryKey()) {
				primaryColumn = col;
				key = key + col.getName() + ",";
				hasKey = true;
			}
			
			if (col.isForeignKey()) {
				hasForeignKey = true;
				foreignList.add(col);
			}
			if (col.getType().toString().equals("blob")||col.getType().toString().equals("clob")) {
				hasLOB = true;
				// size() - 1 is the index of the column just appended, so countLOB ends at the
				// last LOB column added.
				countLOB = columnList.size() - 1;
				lobColumns.add(col);
			}
			
			if (col.getType().toString().equals("annex")) {
				hasAnnex = true;
				this.annexNames=this.annexNames+col.getName()+",";
			}
			
			if (col.getType().toString().equals("freeannex")){
				hasAnnex =true;
				this.annexNames=this.annexNames+col.getName()+",";
			}

			if (col.getType().toString().equals("restrictannex")){
				hasAnnex =true;
				this.annexNames=this.annexNames+col.getName()+",";
			}
		} else {
			
			if(columnList.isEmpty()) {
				return;
			}
			
			// On a duplicate, only the first column whose name equals col's name receives col's
			// description, length and type. A column matched only by form name is left unchanged,
			// and key, foreign, LOB and annex data are not recomputed.
			Column temp;
			for (Iterator iter = columnList.iterator(); iter.hasNext();) {
				temp = (Column) iter.next();
				if (col.getName().equals(temp.getName())) {
					((ColumnWrap)temp).setDescription(col.getDescription());
					((ColumnWrap)temp).setLength(String.valueOf(col.length()));
					((ColumnWrap)temp).setType(col.getType());
					break;
				}
			}
		}
		
	}

	@Override
	public String getName() {
		return tableName;
	}

	@Override
	public String getSequenceName() {
		// Derived by suffix, e.g. table orders gives orders_SEQ; getTriggerName adds _TRI the same
		// way.
		return tableName+"_SEQ";
	}
	
	@Override
	public String getTriggerName() {
		return tableName+"_TRI";
	}
	
	@Override
	public String getFakeName() {
		return fakeName;
	}

	@Override
	public List columns() {
		// Returns the internal list itself, so callers that add or remove entries bypass
		// setColumn, removeColumn and the derived indexes.
		return columnList;
	}

	@Override
	public Column column(String name) throws ColumnNotFoundException {
		Column col=null;
		Column temp;
		// Scans in list order and, for each column, tests the name before the form name, so the
		// first column matching either wins; no match throws ColumnNotFoundException.
		for (Iterator iter = columnList.iterator(); iter.hasNext();) {
			temp = (Column) iter.next();
			String columnName = StringTool.checkString(name);

			if (columnName.equals(temp.getName())) {
				col = temp;
				break;
			}
			
			if (columnName.equals(temp.getFormName())) {
				col = temp;
				break;
			}
		}

		if (col == null) {
			throw new ColumnNotFoundException("can't find column '" + name + "' in table '" + tableName+"'.");
		} else {
			return col;
		}
	}

	@Override
	public List foreignKeyColumn(String tableName) {
		List list = new ArrayList();
		Column column;
		for (Iterator iter = foreignList.iterator(); iter.hasNext();) {
			column = (Column) iter.next();

			if (column.isForeignKey()
					&& column.getForeignTable().equals(tableName)) {
				list.add(column);
			}
		}
		return list;
	}

	@Override
	public Column foreignKeyColumn4PrimaryTableColumn(Column primaryTableColumn) {
		Column column_ = null;
		Column column;
		for (Iterator iter = foreignList.iterator(); iter.hasNext();) {
			column = (Column) iter.next();

			// Matches only on the referenced table name, taken from the given column's associated
			// table, and returns the first such foreign key column or null. The column names are
			// not compared.
			if (column.isForeignKey()
					&& column.getForeignTable().equals(
							primaryTableColumn.associateTable().getName())) {
				column_ = column;
				break;
			}
		}
		return column_;
	}

	@Override
	public boolean hasForeignKey() {
		return hasForeignKey;
	}

	@Override
	public boolean associate(String tableName) {
		boolean found = false;
		// Returns false at once when no foreign key column was registered; otherwise scans all
		// columns for one referencing tableName.
		if (this.hasForeignKey) {
			Column column;
			for (Iterator iter = columnList.iterator(); iter.hasNext();) {
				column = (Column) iter.next();
				if (column.isForeignKey() && column.getForeignTable().equals(tableName)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	@Override
	public boolean hasLOB() {
		return hasLOB;
	}

	@Override
	public Column LOBColumn() {
		Column lobColumn = null;
		// Returns the LOB column at countLOB, or null while the table has none (countLOB -1).
		// LOBColumns lists every registered LOB column.
		if (countLOB >= 0) {
			lobColumn = (Column) columnList.get(countLOB);
		}
		return lobColumn;
	}

	@Override
	public List LOBColumns() {
		return lobColumns;
	}
	
	@Override
	public boolean hasAnnex() {
		return hasAnnex;
	}

	@Override
	public String[] getAnnex() {
		return annexNames.equals("") ? null : annexNames.split(",");
	}
	
	@Override
	public List commonColumns() {
		List list = new ArrayList();
		Column column;
		for (Iterator iter = columnList.iterator(); iter.hasNext();) {
			column = (Column) iter.next();
			// Leaves out blob, clob and the three annex types, while normalColumns leaves out only
			// the annex types and so keeps LOB columns.
			if (!this.dodgeItem(column.getType().toString())) {
				list.add(column);
			}
		}
		return list;
	}
	
	@Override
	public List normalColumns() {
		List list = new ArrayList();
		Column column;
		for (Iterator iter = columnList.iterator(); iter.hasNext();) {
			column = (Column) iter.next();

			if (!this.unnormalItem(column.getType().toString())) {
				list.add(column);
			}
		}
		return list;
	}

	@Override
	public List foreignKeyColumns() {
		// Returns the live foreign key list that setColumn and removeColumn maintain.
		return foreignList;
	}

	@Override
	public boolean containsColumn(String name) {
		boolean found = false;
		
		Column temp;
		for (Iterator iter = columnList.iterator(); iter.hasNext();) {
			temp = (Column) iter.next();
			String columnName = StringTool.checkString(name);

			if (columnName.equals(temp.getName())) {
				found = true;
				break;
			}
			
			if (columnName.equals(temp.getFormName())) {
				found = true;
				break;
			}
		}
		return found;
	}

	@Override
	public Column getPrimaryColumn() {
		return primaryColumn;
	}
	/**
	 * True for the two LOB type names and the three annex type names.
	 */
	private boolean dodgeItem(String type) {
		if ("blob".equals(type)) {
			
			return true;
		}
		if ("clob".equals(type)) {
			return true;
		}
		
		if ("annex".equals(type)) {		
			return true;
		}
		
		if ("freeannex".equals(type)) {		
			return true;
		}
		
		if ("restrictannex".equals(type)) {		
			return true;
		}
		
		return false;
	}
	
	private boolean unnormalItem(String type) {
		if ("annex".equals(type)) {		
			return true;
		}
		
		if ("freeannex".equals(type)) {		
			return true;
		}
		
		if ("restrictannex".equals(type)) {		
			return true;
		}
		
		return false;
	}

	@Override
	public List<String> hookTables() {
		return hookTables;
	}

	@Override
	public void setHookTables(List<String> hookTables) {
		this.hookTables=hookTables;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type=type;
	}
	
	/**
	 * 表转换为XML描述
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();		
		// The table element carries name, type and description attributes, with datasource and
		// fake-name only when non-null; columns follow in list order as their own <column>
		// fragments.
		result.append("<table name=\"" + tableName + "\" type=\""+type+"\" description=\"" + description +"\"");
		if (datasource!=null)
			result.append(" datasource=\"" + datasource + "\"");
		if (fakeName!=null)
			result.append(" fake-name=\"" + fakeName + "\"");
		result.append(">\n");
		if (columnList!=null) 
		{
			Column column;
			for (int i=0;i<columnList.size();i++)
			{
				column=(Column)columnList.get(i);
				result.append(column.toString());
			}
			
		}
		result.append("</table>\n");			
		return result.toString();	
	}

	@Override
	public void removeColumn(String name) {
		String columnName = StringTool.checkString(name);

		if(columnList.isEmpty()) {
			return;
		}
		
		// Removes at most one column, the first matching by name or form name. The break right
		// after remove stops iteration before the iterator would throw
		// ConcurrentModificationException.
		Column temp;
		for (Iterator iter = columnList.iterator(); iter.hasNext();) {
			temp = (Column) iter.next();
			

			if (columnName.equals(temp.getName())) {
				columnList.remove(temp);
				break;
			}
			
			if (columnName.equals(temp.getFormName())) {
				columnList.remove(temp);
				break;
			}
		}
		
		// 重新计算主键、外键、大对象和附件信息
		foreignList.clear();
		lobColumns.clear();
		key="";
		annexNames="";
		countLOB=-1;
		primaryColumn=null;
		hasForeignKey=false;
		hasLOB=false;
		hasKey=false;
		hasAnnex=false;
		
		Column col;
		// The rebuild runs even when no column matched and repeats setColumn's classification.
		// indexOf gives positions after the removal, e.g. removing column 0 moves a LOB at index 2
		// to countLOB 1.
		for (Iterator iter = columnList.iterator(); iter.hasNext();) {
			col=(Column)iter.next();
			if (col.isPrimaryKey()) {
				primaryColumn=col;
				key=key+col.getName()+",";
				hasKey=true;
			}
			if (col.isForeignKey()) {
				hasForeignKey=true;
				foreignList.add(col);
			}
			if (col.getType().toString().equals("blob")||col.getType().toString().equals("clob")) {
				hasLOB=true;
				countLOB=columnList.indexOf(col);
				lobColumns.add(col);
			}
			
			if (col.getType().toString().equals("annex")){	
				hasAnnex =true;
				this.annexNames=this.annexNames+col.getName()+",";
			}
			
			if (col.getType().toString().equals("freeannex")){
				hasAnnex =true;
				this.annexNames=this.annexNames+col.getName()+",";
			}
			
			if (col.getType().toString().equals("restrictannex")){
				hasAnnex =true;
				this.annexNames=this.annexNames+col.getName()+",";
			}
		}
	}
}
