/*
 * Checked exception declared by SQLKnitter.toSQL, with an optional message and wrapped cause.
 */
package org.privivex.basework;

public class SQLKnitterException  extends Exception{
	public SQLKnitterException(){
		super();
	}
	public SQLKnitterException(String msg){
		super(msg);
	}
	public SQLKnitterException(String msg,Throwable  error){
		super(msg,error);
	}

}
