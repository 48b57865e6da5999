package org.privivex.spunk;

/**
 * Implementers expose their operation as an int code.
 */
public interface ApplicationType {

    public int getType();   //get operation type
}
