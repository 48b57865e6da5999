/*
 * Records handler targets into the table registered under XSYSTEM_SYSLOG and deletes them from it.
 * A lazily created WatcherManager singleton builds a new CommonWatcher on each newWatcher call,
 * bound to the JDBC connection passed in. On every call the watcher looks the table up in
 * TableRegisterCenter and hands the target to a fresh SingleBeanProcessor: doSave for watch,
 * doDelete for clean. Processor failures surface as WatchTargetException with the original
 * exception as cause.
 */
package org.privivex.mine.target;

import java.sql.Connection;

import org.privivex.basework.ProcessorException;
import org.privivex.basework.SimpleBeanProcessor;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.processor.SingleBeanProcessor;
import org.privivex.spunk.ApplicationTarget;
import org.privivex.spunk.ApplicationTargetAttribute;

public class WatcherManager {

    private static WatcherManager manager;

    private WatcherManager() {
    }

    /**
     * Synchronized so concurrent first callers share one instance; later calls return the cached
     * manager.
     */
    public synchronized static WatcherManager newInstance() {
        if (manager == null) {
            manager = new WatcherManager();
        }
        return manager;
    }

    /**
     * Each call builds a separate watcher, so watchers for different connections share no state.
     */
    public Watcher newWatcher(Connection conn) {
        return new CommonWatcher(conn);
    }

    class CommonWatcher extends ApplicationTargetAttribute implements Watcher {

        private java.sql.Connection conn;
        private String XSYSTEM_SYSLOG = "XSYSTEM_SYSLOG";

        public CommonWatcher(Connection connection) {
            conn = connection;
        }

        @Override
        public void watch(ApplicationTarget target) throws WatchTargetException {

            // The target is checked before the connection, so a null target is reported even when
            // the connection is also null.
            if (target == null) {
                throw new WatchTargetException("Target is null");
            }

            if (conn == null) {
                throw new WatchTargetException("Connection is null");
            }

            TableRegisterCenter trCenter = TableRegisterCenter.getInstance();
            Table table = trCenter.findTable(XSYSTEM_SYSLOG);

            SimpleBeanProcessor processor = new SingleBeanProcessor(conn);
            try {
                processor.doSave(target, table);
            } catch (ProcessorException ex) {
                throw new WatchTargetException("Watch Target Error!!!", ex);
            }
        }

        @Override
        public void clean(ApplicationTarget target) throws WatchTargetException {

            if (target == null) {
                throw new WatchTargetException("Target is null");
            }

            if (conn == null) {
                throw new WatchTargetException("Connection is null");
            }

            TableRegisterCenter trCenter = TableRegisterCenter.getInstance();
            Table table = trCenter.findTable(XSYSTEM_SYSLOG);

            SimpleBeanProcessor processor = new SingleBeanProcessor(conn);
            try {
                processor.doDelete(target, table);
            } catch (ProcessorException ex) {
                throw new WatchTargetException("Clean Target Error!!!", ex);
            }
        }
    }
}
