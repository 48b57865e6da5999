/*
 * Checked exception that every failing transactor operation in this package reports, optionally
 * wrapping a cause.
 */
package org.privivex.mine.annex.transactor;

public class AnnexTransactorException extends Exception {

	public AnnexTransactorException(){
		super();
	}
	public AnnexTransactorException(String message){
		super(message);
	}
	public AnnexTransactorException(String message,Throwable cause){
		super(message,cause);
	}
}
