/*
 * Checked exception declared by SQLFormer.toSQL, with an optional message and wrapped cause.
 */
package org.privivex.basework;

public class SQLFormerException  extends Exception{
	public SQLFormerException(){
		super();
	}
	public SQLFormerException(String msg){
		super(msg);
	}
	public SQLFormerException(String msg,Throwable  error){
		super(msg,error);
	}

}
