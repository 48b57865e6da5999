/*
 * Shared key names for target attributes, as protected static constants available to subclasses
 * such as ApplicationHandlerAbstract and the watcher class. Each constant's value equals its own
 * name.
 */
package org.privivex.spunk;

public abstract class ApplicationTargetAttribute {

    protected static final String TARGET_ID = "TARGET_ID";    
    protected static final String TARGET_NAME = "TARGET_NAME";    
    protected static final String TARGET_TYPE = "TARGET_TYPE";    
    protected static final String TARGET_TABLE = "TARGET_TABLE";    
    protected static final String TARGET_OPER = "TARGET_OPER";    
    protected static final String TARGET_MEMO = "TARGET_MEMO";    
    protected static final String TARGET_USERID = "TARGET_USERID";    
    protected static final String TARGET_USERNAME = "TARGET_USERNAME";    
    protected static final String TARGET_TIME = "TARGET_TIME";    
    protected static final String TARGET_IP = "TARGET_IP";    
}
