/*
 * Base for application handlers that also act as their own log target. setConnection stores the
 * connection and builds a DataTrimmer on it. Subclasses override the operations they support; the
 * remaining ones throw UnsupportedOperationException. list runs a paginated query through
 * QueryJack from a ListParameter and returns rows, label, controller and page number in a fixed
 * array. log and clean hand the handler itself to a Watcher on the current connection, which saves
 * it to or deletes it from the syslog table through its SimpleBean contract.
 */
package org.privivex.spunk;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.privivex.mine.Controller;
import org.privivex.mine.DataTrimmer;
import org.privivex.mine.Label;
import org.privivex.mine.PaginationException;
import org.privivex.mine.QueryJack;
import org.privivex.mine.QueryJackFactory;
import org.privivex.mine.target.WatchTargetException;
import org.privivex.mine.target.Watcher;
import org.privivex.mine.target.WatcherManager;

public abstract class ApplicationHandlerAbstract extends ApplicationTargetAttribute implements
        ApplicationHandler, ApplicationTarget {

    /**
     * One map returned by both getResource and getTargetInfo, so changes made through either are
     * seen by both; initTargetInfo fills it.
     */
    protected Map TARGETINFO = new HashMap();
    /**
     * Default parameter object handed out by initListParameter; list reads its argument instead,
     * because its local variable of the same name shadows this field.
     */
    protected ListParameter para = new ListParameter();
    /**
     * Assigned by setConnection and cleared by a successful closeConnection; log and clean pass it
     * to the watcher as it stands.
     */
    protected java.sql.Connection conn;
    /**
     * Defaults to false, so log throws until setLog(true) is called.
     */
    protected boolean log;
    /**
     * Rebuilt on every setConnection so it works on the connection just set.
     */
    protected DataTrimmer trimmer;

    @Override
    public void setConnection(Connection connection) {
        // Null is rejected before any field changes, so a failed call leaves the previous
        // connection and trimmer in place.
        if (connection == null) {
            throw new IllegalArgumentException("Connection is NULL.");
        }
        conn = connection;
        trimmer = new DataTrimmer(connection);
    }

    @Override
    public void closeConnection() {
        if (conn != null) {
            try {
                conn.close();
                // Cleared only after close succeeds; if close throws, conn keeps the old reference
                // and the error is printed, not rethrown. After a successful close, log or clean
                // fails with the watcher's "Connection is null", wrapped in
                // ApplicationHandlerException.
                conn = null;
            } catch (SQLException ex) {
                System.err.println("Connection close failure!!!");
                ex.printStackTrace(System.out);
            }
        }
    }

    /**
     * Defaults for subclasses to override; calling one that is not overridden throws the unchecked
     * UnsupportedOperationException, not ApplicationHandlerException.
     */
    @Override
    public Object initialize(Object object) throws ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.initialize() NOT Implement.");
    }

    @Override
    public Object neu(Object object) throws ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.neu() NOT Implement.");
    }

    @Override
    public Object edit(Object object) throws ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.edit() NOT Implement.");
    }

    @Override
    public Object view(Object object) throws ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.view() NOT Implement.");
    }

    @Override
    public Object open(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.open() NOT Implement.");
    }

    @Override
    public Object save(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.save() NOT Implement.");
    }

    @Override
    public Object update(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.update() NOT Implement.");
    }

    @Override
    public Object clone(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.clone() NOT Implement.");
    }

    @Override
    public Object disuse(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.disuse() NOT Implement.");
    }

    @Override
    public Object rollback(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.rollback() NOT Implement.");
    }

    @Override
    public Object cleanup(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.clean() NOT Implement.");
    }

    @Override
    public void loadObject(String dactylogram, Object object) {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.loadObject() NOT Implement.");
    }

    @Override
    public Object innport(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.innport() NOT Implement.");
    }

    @Override
    public Object export(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.export() NOT Implement.");
    }

    @Override
    public Object delete(Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.delete() NOT Implement.");
    }

    @Override
    public Object other(int oper, Object object) throws
            ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.other() NOT Implement.");
    }

    @Override
    public Object getObjectByDactylogram(String dactylogram) throws ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.getObjectByDactylogram() NOT Implement.");

    }

    @Override
    public Object getObjectById(String id) throws ApplicationHandlerException {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.getObjectById() NOT Implement.");
    }

    @Override
    public Object list(Object object) throws
            ApplicationHandlerException {
        ListParameter para = null;
        // A non-ListParameter argument throws ClassCastException here, which is wrapped; a null
        // argument passes the cast and fails at the first getter with NullPointerException.
        try {
            para = (ListParameter) object;
        } catch (Exception ex) {
            throw new ApplicationHandlerException("ApplicationHandlerAbstract list() error.",
                    ex);
        }

        // A new QueryJack is built per call, so list keeps no pagination state between calls; each
        // ListParameter value is passed through unchanged.
        QueryJack plus = QueryJackFactory.getInstance().createQueryJack(false);
        plus.setParameter(QueryJackFactory.PAGINATION_SQL1, para.getSql1());
        plus.setParameter(QueryJackFactory.PAGINATION_SQL2, para.getSql2());
        plus.setParameter(QueryJackFactory.DATABASE_CONNECTION, conn);
        plus.setParameter(QueryJackFactory.PAGINATION_LINKSTRING, para.getLink());
        plus.setParameter(QueryJackFactory.PAGINATION_COUNT, para.getCount());
        plus.setParameter(QueryJackFactory.PAGINATION_PAGENO, para.getPageNO());

        List resultList = null;

        try {
            // Pagination failures are rethrown with the concrete handler's class name in the
            // message.
            resultList = plus.work();
        } catch (PaginationException ex) {
            throw new ApplicationHandlerException("application(" + getClass().getName() + ") list error.",
                    ex);
        }

        // Controller and label come from the QueryJack after work has run; with ListParameter
        // defaults this is form "form1", controller type "input" and label type "href".
        Controller controller = plus.getController(para.getFormName());
        controller.setType(para.getControllerType());
        Label label = plus.getLabel();
        label.setType(para.getLabelType());

        // Callers read the result by position: 0 rows, 1 label, 2 controller, 3 the page number
        // string as passed in, possibly null.
        Object[] result = new Object[4];
        result[0] = resultList;
        result[1] = label;
        result[2] = controller;
        result[3] = para.getPageNO();
        return result;
    }

    @Override
    public Map getResource(){
        return TARGETINFO;
    }

    @Override
    public void reload(Map map) {
        throw new java.lang.UnsupportedOperationException("ApplicationHandler.reload() NOT Implement.");
    }

    /**
     * 设置在TargetInfo中的键值对
     */
    protected void initTargetInfo(String key, String value) {
        // HashMap put replaces the value of an existing key, so the last call for a key wins.
        TARGETINFO.put(key, value);
    }

    @Override
    public Map getTargetInfo() {
        return TARGETINFO;
    } 

    @Override
    public void log() throws ApplicationHandlerException {
        // Logging is opt-in: without setLog(true) this throws at once and nothing is written.
        if (log) {
            WatcherManager manager = WatcherManager.newInstance();
            Watcher watcher = manager.newWatcher(conn);
            try {
                // The handler passes itself as the target, so its SimpleBean data is saved to the
                // syslog table.
                watcher.watch(this);                
            } catch (WatchTargetException ex) {
                throw new ApplicationHandlerException("error of ApplicationHandler.log()", ex);
            }
        } else {
            throw new ApplicationHandlerException("Please set attribute 'log' as 'true',then handler '" + this.getClass().getName() + "' can log information ");
        }
    }

    @Override
    public void clean() throws ApplicationHandlerException {
        // Unlike log, clean ignores the log flag and deletes even when logging is off.
        WatcherManager manager = WatcherManager.newInstance();
        Watcher watcher = manager.newWatcher(conn);
        try {
            watcher.clean(this);
        } catch (WatchTargetException ex) {
            throw new ApplicationHandlerException("error of ApplicationHandler.clean()", ex);
        }
    }

    @Override
    public void setLog(boolean log) {
        this.log = log;
    }

    @Override
    public ListParameter initListParameter() {
        // Returns the same field instance every time, so callers configure it and then pass it to
        // list.
        return para;
    }
}
