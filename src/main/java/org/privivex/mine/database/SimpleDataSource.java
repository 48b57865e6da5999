/*
 * Keeps one shared registry of JNDI data sources and hands out JDBC connections from it. The first
 * getInstance call runs init. init looks up the default source named by the XSYSTEM_DATASOURCE
 * setting, then each entry of conf/datasource/datasource.properties under XSYSTEM_SYSTEM_HOME,
 * filling dsMap with the sources and dsInfoMap with their descriptions. Connections from the
 * registry or from getStrangeConnection come with auto-commit off, so callers finish with
 * commitConnection or rollbackConnection and then closeConnection. getConnection(Properties)
 * bypasses the registry and uses DriverManager.
 */
package org.privivex.mine.database;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.privivex.basework.console.XSystemConfig;
import org.privivex.mine.StringTool;

public class SimpleDataSource {

    /**
     * Created lazily by the synchronized getInstance, so init runs once per class load.
     */
    private static SimpleDataSource ss;

    /**
     * Key of the default source in both maps, and also the JNDI name it was looked up under.
     */
    private String DEFAULT_DS;
    private Map dsMap = new HashMap();
    /**
     * Maps each key to {key, JNDI name, memo}; getDSName reads element 1.
     */
    private Map dsInfoMap = new HashMap();

    private SimpleDataSource() {
        init();
    }

    public synchronized static SimpleDataSource getInstance() {
        if (ss == null) ss = new SimpleDataSource();
        return ss;
    }

    /**
     * Names starting with java:comp/env are looked up as given. Any other name is tried as given
     * first, and only if that throws is it looked up inside the java:comp/env context. A failure
     * of that second lookup propagates to the caller.
     */
    private DataSource getDataSource(String dsName) throws Exception {
        DataSource ds = null;
        InitialContext initCtx = new InitialContext();
        if (dsName.startsWith("java:comp/env")) {
            ds = (DataSource) initCtx.lookup(dsName);
        } else {
            try {
                ds = (javax.sql.DataSource) initCtx.lookup(dsName);
            } catch (Exception ex) {
                if (ds == null) {
                    Context envCtx = (Context) initCtx.lookup("java:comp/env");
                    ds = (javax.sql.DataSource) envCtx.lookup(dsName);
                }
            }
        }

        return ds;
    }

    private void init() {
        FileInputStream input = null;
        DEFAULT_DS = (String) XSystemConfig.config().getProperty("XSYSTEM_DATASOURCE");
        // One catch covers the whole load. If the default lookup throws, no file entries are
        // registered. If one file entry fails, the entries after it are skipped.
        try {
            //默认的源
            DataSource defaultDS = getDataSource(DEFAULT_DS);
            dsMap.put(DEFAULT_DS, defaultDS);
            dsInfoMap.put(DEFAULT_DS, new String[]{DEFAULT_DS, DEFAULT_DS, "默认数据源"});

            //配置的源
            String systemHome = (String) XSystemConfig.config().getProperty("XSYSTEM_SYSTEM_HOME");
            File dsfile = new File(new File(systemHome, "conf" + File.separator + "datasource"), "datasource.properties");
            if (dsfile.exists()) {
                input = new FileInputStream(dsfile);
                Properties prop = new Properties();
                prop.load(input);
                if (!prop.isEmpty()) {
                    Enumeration keys = prop.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String) keys.nextElement();
                        String temp = (String) prop.get(key);

                        // Text before the first '#' is the JNDI name and text after it is the
                        // memo; "jdbc/a#Sales" gives "jdbc/a" and "Sales". Without '#', both take
                        // the whole value.
                        String value = temp.indexOf("#") > -1 ? temp.substring(0, temp.indexOf("#")) : temp;
                        String memo = temp.indexOf("#") > -1 ? temp.substring(temp.indexOf("#") + 1) : temp;

                        // The info is stored before the lookup, so an entry whose lookup fails
                        // still appears in dsInfoMap but not in dsMap.
                        dsInfoMap.put(key, new String[]{key, value, memo});

                        DataSource otherDS = getDataSource(value);
                        dsMap.put(key, otherDS);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }
    }

    public synchronized Connection getConnection() throws SimpleDataSourceException {
        return getConnectionFromDS(DEFAULT_DS);
    }

    public synchronized Connection getConnection(String dsName) throws SimpleDataSourceException {
        return getConnectionFromDS(dsName);
    }

    /**
     * Looks the name up on every call and never registers it. On any failure it prints the error
     * and returns null instead of throwing.
     */
    public synchronized Connection getStrangeConnection(String dsName) throws SimpleDataSourceException {
        Connection conn = null;
        try {
            DataSource ds = getDataSource(dsName);
            conn = ds.getConnection();
            conn.setAutoCommit(false);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
        return conn;
    }

    private Connection getConnectionFromDS(String dsName) throws SimpleDataSourceException {
        Connection conn = null;
        // Unregistered names, including a default whose lookup failed, raise
        // SimpleDataSourceException rather than returning null.
        if (dsMap.containsKey(dsName)) {
            try {
                DataSource ds = (DataSource) dsMap.get(dsName);
                conn = ds.getConnection();
                conn.setAutoCommit(false);
            } catch (Exception ex) {
                throw new SimpleDataSourceException("get connection of datasource<" + dsName + ">' error.", ex);
            }
        } else {
            throw new SimpleDataSourceException("datasource<" + dsName + "> not registered in system.");
        }
        return conn;
    }

    /**
     * Static and independent of the registry. It reads the four keys produced by
     * getConnectionProperties and leaves auto-commit at the driver's setting.
     */
    public static Connection getConnection(Properties prop) throws SimpleDataSourceException {
        Connection conn = null;
        try {
            Class.forName(prop.getProperty("CLASSFORNAME"));
            conn = DriverManager.getConnection(prop.getProperty("SERVANDDB"), prop.getProperty("USER"), prop.getProperty("PWD"));
        } catch (Exception ex) {
            throw new SimpleDataSourceException("get connection error.", ex);
        }
        return conn;
    }

    public synchronized static void commitConnection(Connection conn) {
        try {
            // Null and auto-commit connections are skipped, and errors are only printed.
            if ((conn != null) && (!conn.getAutoCommit())) conn.commit();
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    public synchronized static void rollbackConnection(Connection conn) {
        try {
            if (conn != null) conn.rollback();
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    public synchronized static void closeConnection(Connection conn) {
        try {
            if ((conn != null) && (!conn.isClosed())) {
                conn.close();
                // Clears only this method's parameter; the caller's reference is unchanged.
                conn = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    public static Properties getConnectionProperties(String className, String url, String userName, String pwd) {
        Properties prop = new Properties();
        prop.put("CLASSFORNAME", StringTool.checkString(className));
        prop.put("SERVANDDB", StringTool.checkString(url));
        prop.put("USER", StringTool.checkString(userName));
        prop.put("PWD", StringTool.checkString(pwd));
        return prop;
    }

    /**
     * Returns the internal map itself, so changes made by callers alter the registry's
     * descriptions.
     */
    public Map getDSInfo() {
        return dsInfoMap;
    }

    public String getDSName(String key) {
        String info[] = (String[]) dsInfoMap.get(key);
        if (info != null)
            return info[1];
        else
            return null;
    }
}
