/*
 * Checked exception thrown by OSXTree operations; it can carry a message and a wrapped cause.
 */
package org.privivex.mine.osxtree;

public class OSXTreeException extends Exception {

    public OSXTreeException(String msg){
        super(msg);
    }

    public OSXTreeException(){
        
    }
    
    public OSXTreeException(String msg, Throwable error){
        super(msg,error);
    }

}
