/*
 * Checked exception thrown by KeyGenerator methods, carrying a message and optionally the
 * underlying cause.
 */
package org.privivex.basework;

public class KeyGeneratorException  extends Exception{
	public KeyGeneratorException(){

		super();
	}
	public KeyGeneratorException(String msg){

		super(msg);
	}
	public KeyGeneratorException(String msg,Throwable  error){

		super(msg,error);
	}

}
