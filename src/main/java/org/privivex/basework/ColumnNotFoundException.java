/*
 * Checked exception for a column lookup that finds no match, as declared by Table.column.
 */
package org.privivex.basework;

public class ColumnNotFoundException  extends Exception{
	public ColumnNotFoundException(){
		super();
	}
	public ColumnNotFoundException(String msg){
		super(msg);
	}

}
