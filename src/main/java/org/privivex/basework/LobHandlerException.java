/*
 * Checked exception declared by LobHandler.store, with an optional message and wrapped cause.
 */
package org.privivex.basework;

public class LobHandlerException  extends Exception{
	public LobHandlerException(){

		super();
	}
	public LobHandlerException(String msg){

		super(msg);
	}
	public LobHandlerException(String msg,Throwable  error){

		super(msg,error);
	}

}
