/*
 * Unchecked exception with a no-argument constructor and a message constructor, so callers need
 * not declare it.
 */
package org.privivex.mine;

public class SequenceGeneratorOverflowException extends RuntimeException{
	
	static final long serialVersionUID = -7034897190720060823L;
	
	public SequenceGeneratorOverflowException(){
		super();
	}
	
	public SequenceGeneratorOverflowException(String msg){
		super(msg);
	}
}
