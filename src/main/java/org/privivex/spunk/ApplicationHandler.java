/*
 * Contract for an application handler that works over one JDBC connection. A caller sets the
 * connection first, then invokes object operations, and closes the connection at the end. The
 * object operations take and return untyped Objects and report failures as
 * ApplicationHandlerException. In ApplicationHandlerAbstract, setLog gates log, which records the
 * handler itself, and clean removes that record. initListParameter there supplies the parameter
 * object that list reads.
 */
package org.privivex.spunk;

public interface ApplicationHandler {

    public void setConnection(java.sql.Connection conn);

    public void closeConnection();

    public void setLog(boolean log);

    public void log() throws ApplicationHandlerException;

    public void clean() throws ApplicationHandlerException;

    public ListParameter initListParameter();

    public Object initialize(Object obj) throws ApplicationHandlerException;

    public Object neu(Object para) throws ApplicationHandlerException;

    public Object edit(Object para) throws ApplicationHandlerException;

    public Object view(Object para) throws ApplicationHandlerException;

    public Object open(Object para) throws ApplicationHandlerException;

    public Object save(Object object) throws
            ApplicationHandlerException;

    public Object update(Object object) throws
            ApplicationHandlerException;

    public Object clone(Object object) throws
            ApplicationHandlerException;

    public Object disuse(Object object) throws
            ApplicationHandlerException;

    public Object rollback(Object object) throws
            ApplicationHandlerException;

    public Object cleanup(Object object) throws
            ApplicationHandlerException;
            
    /**
     * Returns nothing and declares no checked exception, unlike the other object operations.
     */
    public void loadObject(String dactylogram, Object object);

    public Object innport(Object object) throws
            ApplicationHandlerException;

    public Object export(Object object) throws
            ApplicationHandlerException;

    public Object delete(Object object) throws
            ApplicationHandlerException;

    public Object other(int oper, Object object) throws
            ApplicationHandlerException;

    public Object list(Object object) throws
            ApplicationHandlerException;

    public Object getObjectByDactylogram(String dactylogram) 
            throws ApplicationHandlerException ; 

    public Object getObjectById(String id) 
            throws ApplicationHandlerException;
}
