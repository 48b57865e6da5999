/*
 * Holds one table column's definition (name, type, flags, foreign reference, sizes) plus a current
 * value, and renders it as a <column> XML fragment. Type checks such as isNumber, isAnnex and
 * isLob compare the type's string form against fixed names. setAssociateTable links the column to
 * a Table and registers it there through setColumn. cloneThis copies every field except the owning
 * table, so a clone stays unattached until that call.
 */
package org.privivex.basework.impl;

import org.privivex.basework.Column;
import org.privivex.basework.ColumnWrap;
import org.privivex.basework.Table;
import org.privivex.mine.StringTool;
import org.privivex.mine.types.Type;

/**
 * 表列的实现
 * 
 */
public class DBColumnImpl implements ColumnWrap
{	
	private String name;				// 列名
	private Type type;				// 列类型
	private Object object;				// 列值
	private String defaultvalue = "";	// 默认值
	private String description;			// 列描述
	private String formName;			// 表单名称
	private String defaultFormName;		//缺省表单名称
	private Table table;				// 列所属的表
	private boolean isPrimaryKey;		// 是否是主键
	private boolean autoIncrement;		// 是否自增长
	private boolean isNotNull;			// 是否非空
	private boolean isForeignKey;		// 是否外键
	private boolean replaceExisting;	//是否作为老数据被替换
	private String foreignTable;		// 外键所属表
	private String foreignColumn;		// 外键所属列
	private int length;					// 列长度
	private int scale;					// 小数点后几位
	private String ext;					// 列的扩展属性
	private boolean isnewborn;			// 是否是新出生的
	private int cushion;				//主键列的cushion值，大于0时才写入XML描述
	
	/**
	 * Copies every field except table; the type is rebuilt from its string form through
	 * StringTool.transformType rather than shared. The clone has no owning table until
	 * setAssociateTable is called, which is how DBTableImpl's clone methods attach it.
	 */
	public Column cloneThis()
	{
		DBColumnImpl columnimpl=new DBColumnImpl();
		columnimpl.name=name;
		columnimpl.type=StringTool.transformType(type.toString());
		columnimpl.object=object;
		columnimpl.defaultvalue=defaultvalue;
		columnimpl.description=description;
		columnimpl.formName=formName;
		columnimpl.defaultFormName=defaultFormName;
		columnimpl.isPrimaryKey=isPrimaryKey;
		columnimpl.autoIncrement=autoIncrement;
		columnimpl.isNotNull=isNotNull;
		columnimpl.isForeignKey=isForeignKey;
		columnimpl.foreignTable=foreignTable;
		columnimpl.foreignColumn=foreignColumn;
		columnimpl.length=length;
		columnimpl.scale=scale;
		columnimpl.ext=ext;
		columnimpl.isnewborn=isnewborn;
		columnimpl.cushion=cushion;
		columnimpl.replaceExisting=replaceExisting;
		return columnimpl;
	}

	@Override
	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String getFormName() {
		// Falls back to the column name lazily: when checkString of formName yields an empty
		// string, name is stored into formName. The fallback then persists even if setName is
		// later called with a different name.
		if(StringTool.checkString(formName).equals("")) {
			formName=name;
		}
		return formName;
	}
	
	@Override
	public void setFormName(String formName) {
		this.formName = formName;
	}

	@Override
	public void setType(Type type) {
		this.type=type;
	}

	@Override
	public boolean isNumber() {
		// Numeric means one of the five type names decimal, double, float, integer or long; any
		// other type string, e.g. varchar, gives false.
		if (type.toString().equals("decimal") || type.toString().equals("double")
				|| type.toString().equals("float") || type.toString().equals("integer")
				|| type.toString().equals("long")) {
			return true;

		} else {
			return false;
		}
	}

	@Override
	public void setValue(Object object) {
		this.object=object;
	}

	@Override
	public String getDefaultValue() {
		return defaultvalue;
	}
	
	@Override
	public void setDefaultValue(String defaultvalue) {
		this.defaultvalue=defaultvalue;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description=description;
	}

	@Override
	public String getForeignColumn() {
		return foreignColumn;
	}

	@Override
	public String getForeignTable() {
		return foreignTable;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public Type getType() {
		return type;
	}

	@Override
	public Object getValue() {
		return object;
	}

	@Override
	public boolean isPrimaryKey() {
		return isPrimaryKey;
	}

	@Override
	public boolean isNotNULL() {
		return isNotNull;
	}

	@Override
	public void setIsPremaryKey(boolean value) {
		isPrimaryKey=value;
	}

	@Override
	public void setIsNotNULL(boolean value) {
		isNotNull=value;
	}

	@Override
	public boolean isAnnex() {
		// Annex covers the three type names annex, restrictannex and freeannex; DBTableImpl uses
		// the same three names to build its annex name list.
		if ("annex".equals(type.toString())||"restrictannex".equals(type.toString())||"freeannex".equals(type.toString())) {		
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isLob() {
		if ("clob".equals(type.toString())||"blob".equals(type.toString())) {
			return true;
		} else {
			return false;
		}
		
	}

	@Override
	public void setIsForeignKey(boolean value) {
		isForeignKey=value;
	}

	@Override
	public boolean isForeignKey() {
		return isForeignKey;
	}

	@Override
	public void setForeignTable(String foreignTable) {
		this.foreignTable=foreignTable;
	}

	@Override
	public void setForeignColumn(String foreignColumn) {
		this.foreignColumn=foreignColumn;
	}

	@Override
	public int length() {
		return length;
	}

	@Override
	public int scale() {
		return scale;
	}

	@Override
	public void setLength(String length) {
		// Parses the text as a decimal int, e.g. "20" gives 20. Any parse failure, including null
		// or "20.5", becomes an IllegalArgumentException naming the column, and length keeps its
		// old value.
		try {
			this.length=Integer.parseInt(length);
		} catch(Exception ex) {
			throw new IllegalArgumentException("Column '"+name+"' length is invalid.");
		}
	}

	@Override
	public void setScale(String scale) {
		// Same parsing rule as setLength; a failed parse leaves scale unchanged.
		try {
			this.scale=Integer.parseInt(scale);
		} catch(Exception ex) {
			throw new IllegalArgumentException("Column '"+name+" scale is invalid.");
		}
	}

	@Override
	public String getExt() {
		return ext;
	}

	@Override
	public void setExt(String ext) {
		this.ext=ext;
	}

	@Override
	public boolean autoIncrement() {
		return autoIncrement;
	}
	
	@Override
	public void setAutoIncrement(boolean value) {
		autoIncrement=value;
	}

	@Override
	public Table associateTable() {
		return table;
	}

	@Override
	public void setAssociateTable(Table table) {
		// A null table is ignored and the old link kept. Otherwise the field is set before
		// table.setColumn(this). In DBTableImpl that call either appends this column or, if one
		// with the same name exists, copies its description, length and type onto that existing
		// column.
		if (table != null) {
			this.table = table;
			this.table.setColumn(this);
		}
	}

	@Override
	public boolean isNewborn() {
		return isnewborn;
	}

	@Override
	public void setisnewborn(boolean value) {
		isnewborn=value;
	}

	@Override
	public int cushion() {
		return cushion;
	}

	@Override
	public void setCushion(String cushion) {
		// The error message reads the owning table's name, so the column must be linked through
		// setAssociateTable before this is called with bad input.
		try {
			this.cushion=Integer.parseInt(cushion);
		} catch(Exception ex) {
			throw new IllegalArgumentException(table.getName()+"-"+name+"'s cushion is invalid.");
		}
	}
	
	@Override
	public boolean replaceExisting() {
		return replaceExisting;
	}

	@Override
	public void setReplaceExisting(boolean replaceExisting) {
		this.replaceExisting=replaceExisting;
	}

	/**
	 * 列转换为XML描述
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("<column>");
	
		// cushion is written only for primary key columns with a positive value, and it comes
		// first inside <column>.
		if(isPrimaryKey && (cushion>0)) {
			result.append("<cushion>"+cushion+"</cushion>");
		}
		
		result.append("<name>" + getName() + "</name>");
		result.append("<type>" + getType().toString() + "</type>");
		// Zero or negative length and scale are omitted, so a column with length 0 has no <length>
		// element.
		if(length>0) {
			result.append("<length>" + length + "</length>");
		}
		if(scale>0) {
			result.append("<scale>" + scale + "</scale>");
		}
		// ext appears only when checkString of it yields a non-empty string.
		if(!StringTool.checkString(ext).equals("")) {
			result.append("<ext>" + ext + "</ext>");
		}
		if(isPrimaryKey) {
			result.append("<primary>yes</primary>");
		}
		if(isNotNull) {
			result.append("<not-null>yes</not-null>");
			
		} 
		if(replaceExisting) {
			result.append("<replace>yes</replace>");	
		}
		if(isForeignKey) {
			result.append("<foreign>");
			result.append("<referencing-table>" + foreignTable + "</referencing-table>");
			result.append("<referencing-column>" + foreignColumn + "</referencing-column>");
			result.append("</foreign>");
		}
		result.append("<description>" + getDescription() + "</description>");
		// getFormName may assign formName here, so printing changes the object when formName was
		// empty.
		result.append("<form-name>" + getFormName() + "</form-name>");
		result.append("</column>");
		return result.toString();
	}
}
