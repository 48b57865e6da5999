/*
 * Mutable form of Column, so that a builder can fill in each property that Column exposes for
 * reading.
 */
package org.privivex.basework;

import org.privivex.mine.types.Type;

public interface ColumnWrap  extends Column{
	  public void setName(String name);
	  public void setType(Type type);
	  public void setValue(Object  value);
	  public void setDefaultValue(String defaultValue);
	  public void setIsPremaryKey(boolean isPrimaryKey);
	  public void setIsNotNULL(boolean isNotNull);
	  public void setDescription(String description);
	  public void setFormName(String formName);
	  public void setIsForeignKey(boolean isForeignKey);
	  public void setForeignTable(String foreignTable);
	  public void setForeignColumn(String foreignColumn);
	  /**
	   * Length, scale and cushion are set as strings, but Column returns them as int values, so
	   * implementations must convert them.
	   */
	  public void setLength(String length);
	  public void setScale(String scale);
	  public void setExt(String ext);
	  public void setAutoIncrement(boolean autoIncrement);
	  public void setisnewborn(boolean newborn);
	  /**
	   * Links the column back to the table that associateTable returns.
	   */
	  public void setAssociateTable(Table associateTable);
	  public void setCushion(String cushion);
	  public void setReplaceExisting(boolean replaceExisting);

	
	
}
