package org.privivex.mine.osxtree.intro;

public class OSXTreeGardenerException extends Exception {

	public OSXTreeGardenerException() {
		super();
	}//end external constructor
	
	public OSXTreeGardenerException(String msg) {
		super(msg);
	}//end external constructor
	
	public OSXTreeGardenerException(String msg, Throwable error) {
		super(msg, error);
	}//end external constructor

}//end OSXTreeGardenerException
