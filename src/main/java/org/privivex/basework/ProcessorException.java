/*
 * Checked exception from SimpleBeanProcessor operations and Process.processMachining, with an
 * optional message and cause.
 */
package org.privivex.basework;

public class ProcessorException  extends Exception{
	public ProcessorException(){
		super();
	}
	public ProcessorException(String msg){
		
		super(msg);
	}
	public ProcessorException(String msg,Throwable  error){
		super(msg,error);
	}

}
