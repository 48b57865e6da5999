package org.privivex.spunk.search;

/**
 * Thrown when the register directory or one of its .application files cannot be loaded. It is
 * checked, so callers must catch or declare it.
 */
public class HanlderContainerLoadingException extends Exception {
	
	/**
	 * Constructs a new exception with no detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to Throwable.initCause(java.lang.Throwable).
	 * 
	 */
	public HanlderContainerLoadingException() {
		super();
	}
	
	/**
	 * Constructs a new exception with the specified detail message. The cause is not
	 * initialized, and may subsequently be initialized by a call to Throwable.initCause(java.lang.Throwable).
	 * 
	 * @param msg the detail message is saved for later retrieval by the Throwable.getMessage() method.
	 */
	public HanlderContainerLoadingException(String msg) { 
		super(msg); 
	}
	
	/**
	 * Constructs a new exception with the specified detail message and cause.
	 * Note that the detail message associated with cause is not automatically incorporated
	 * into this exception's detail message.
	 * 
	 * @param cause the cause (which is saved for later retrieval by the Throwable.getCause() method).
	 * (A null value is permitted, and indicates that the cause is nonexistent or unknown.)
	 * @param message the detail message is saved for later retrieval by the Throwable.getMessage() method.
	 */
	public HanlderContainerLoadingException(Throwable cause,
											   String message) { 
		// Arguments arrive as (cause, message) but Throwable takes (message, cause), so keep this
		// order when editing.
		super(message, cause); 
	}
	
}
