/*
 * Checked exception for basework failures, such as Database finding no LOB handler or SQL former
 * for a type.
 */
package org.privivex.basework;

public class BaseworkException   extends Exception{
	
	public BaseworkException(){
		super();
	}
	public BaseworkException(String msg){
		super(msg);
	}
	public BaseworkException(String msg,Throwable  error){
		super(msg,error);
	}
}
