/*
 * Checked exception for provider failures; RSDataProvider throws it for invalid constructor
 * arguments.
 */
package org.privivex.mine.fountain;

public class ProviderException extends Exception {
    
    public ProviderException(){
        
    }
    
    public ProviderException(String msg) {
        super(msg);
    }
 
}
