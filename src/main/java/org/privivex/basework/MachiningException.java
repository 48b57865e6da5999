/*
 * Checked exception declared by SimpleBeanMachining.machining, optionally wrapping the cause of
 * the failure.
 */
package org.privivex.basework;

public class MachiningException  extends Exception{
	public MachiningException(){
		super();
	}
	public MachiningException(String msg){
		super(msg);
	}
	public MachiningException(String msg,Throwable  error){
		super(msg,error);
	}
}
