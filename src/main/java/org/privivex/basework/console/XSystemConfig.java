package org.privivex.basework.console;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import org.privivex.mine.StringTool;

/**
 * The <code>XSystemConfig</code> class accesses XSystem system config
 * properties. The config file is "xsystem.config".
 */
public final class XSystemConfig {

	/**
	 * Set to false when the "SQLMARK" property is "false".
	 */
	public static boolean SQLMARK = true;

	/**
	 * <pre>
	 *         Database Parameters.
	 * </pre>
	 */
	public static final String XSYSTEM_DB = "XSYSTEM_DB";

	public static final String XSYSTEM_DBCONSTRUCTOR = "XSYSTEM_DBCONSTRUCTOR";

	public static final String XSYSTEM_DBSQLKINTTER = "XSYSTEM_DBSQLKINTTER";

	/**
	 * <pre>
	 *   Object Auxiliary Facility
	 * </pre>
	 */
	public static final String XSYSTEM_ANNEX_FREEHOME = "XSYSTEM_ANNEX_FREEHOME";

	public static final String XSYSTEM_ANNEX_RESTRICTHOME = "XSYSTEM_ANNEX_RESTRICTHOME";

	public static final String XSYSTEM_ANNEX_TRANSACTOR = "XSYSTEM_ANNEX_TRANSACTOR";

	public static final String XSYSTEM_LOB_HANDLER = "XSYSTEM_LOB_HANDLER";

	/**
	 * <pre>
	 *   auxiliary function configuration.
	 * </pre>
	 */
	public static final String XSYSTEM_BIZKIT_PROCESS = "XSYSTEM_BIZKIT_PROCESS";

	public static final String XSYSTEM_BIZKIT_TABLE = "XSYSTEM_BIZKIT_TABLE";

	public static final String XSYSTEM_BIZKIT_WORDBOOK = "XSYSTEM_BIZKIT_WORDBOOK";

	public static final String XSYSTEM_BIZKIT_MAP = "XSYSTEM_BIZKIT_MAP";

	public static final String XSYSTEM_BIZKIT_REGISTER = "XSYSTEM_BIZKIT_REGISTER";

	/**
	 * <pre>
	 * datasource资源路径
	 * </pre>
	 */
	public static final String XSYSTEM_DATASOURCE = "XSYSTEM_DATASOURCE";

	/**
	 * <pre>
	 *   encoding charset name.
	 * </pre>
	 */
	public static final String XSYSTEM_REQUESTCHARSETNAME = "XSYSTEM_REQUESTCHARSETNAME";

	/**
	 * Defaults to "UTF-8" when not configured.
	 */
	public static final String XSYSTEM_CHARSETNAME = "XSYSTEM_CHARSETNAME";

	/**
	 * <pre>
	 *  前台静态资源文件访问路径
	 * </pre>
	 */
	public static final String XSYSTEM_HOMEPAGE = "XSYSTEM_HOMEPAGE";

	/**
	 * <pre>
	 *  默认登录页面
	 * </pre>
	 */
	public static final String XSYSTEM_LOGINPAGE = "XSYSTEM_LOGINPAGE";

	public static final String XSYSTEM_SCHEMA = "XSYSTEM_SCHEMA";

	/**
	 * <pre>
	 *  控制台IP
	 * </pre>
	 */
	public static final String XSYSTEM_CONSOLE_IP = "XSYSTEM_CONSOLE_IP";

	/**
	 * <pre>
	 *  应用
	 * 
	 * </pre>
	 */
	public static final String XSYSTEM_USER_HOME = "XSYSTEM_USER_HOME";

	/**
	 * <pre>
	 *  系统
	 * 
	 * </pre>
	 */
	public static final String XSYSTEM_SYSTEM_HOME = "XSYSTEM_SYSTEM_HOME";

	/**
	 * <pre>
	 *  应用名称
	 * 
	 * </pre>
	 */
	public static final String XSYSTEM_CONTEXT = "XSYSTEM_CONTEXT";

	/**
	 * <pre>
	 *  应用在服务器端的实际路径
	 * 
	 * </pre>
	 */
	public static final String XSYSTEM_REALPATH = "XSYSTEM_REALPATH";

	/**
	 * <pre>
	 *  系统是否已经启动
	 * 
	 * </pre>
	 */
	public static final String XSYSTEM_INITIALIZTION = "XSYSTEM_INITIALIZTION";

	/**
	 * <pre>
	 *   按钮权限过滤
	 * </pre>
	 */
	public static final String XSYSTEM_SESSIONFILTER = "XSYSTEM_SESSIONFILTER";

	/**
	 * <pre>
	 *   浏览器检查
	 * </pre>
	 */
	public static final String XSYSTEM_CHECKBROWSER = "XSYSTEM_CHECKBROWSER";

	/**
	 * <pre>
	 *  SSO单点登录去向.
	 * 
	 * </pre>
	 */
	public static final String XSYSTEM_SSO_COMMUTATOR = "XSYSTEM_SSO_COMMUTATOR";

	private static XSystemConfig xSystem;

	/**
	 * Holds the loaded Properties. Values read from the file are Strings, while setProperty may
	 * store any non-null Object.
	 */
	private Map property;

	private boolean locked;

	/**
	 * Loads /xsystem.config from the classpath root. A missing or unreadable file throws
	 * RuntimeException from the first config() call.
	 */
	private XSystemConfig() {
		InputStream input = this.getClass().getResourceAsStream("/xsystem.config");

		Properties prop = new Properties();
		if (input == null) {
			throw new RuntimeException("not found xsystem.config file.");
		} else {
			try {
				prop.load(input);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			} finally {
				try {
					input.close();
				} catch (IOException ex) {
				}
			}
		}

		property = prop;
		// SQLMARK is static and only ever lowered here, and only by the exact value "false".
		if (StringTool.checkString(property.get("SQLMARK")).equals("false")) {
			SQLMARK = false;
		}

		// An empty or missing charset becomes "UTF-8", so readers of XSYSTEM_CHARSETNAME always
		// get a value.
		if (StringTool.checkString(property.get(XSystemConfig.XSYSTEM_CHARSETNAME)).equals("")) {
			property.put(XSystemConfig.XSYSTEM_CHARSETNAME, "UTF-8");
		}
	}

	/**
	 * Created lazily on the first call, which loads the file.
	 */
	public static XSystemConfig config() {
		if (xSystem == null) {
			xSystem = new XSystemConfig();
		}
		return xSystem;
	}

	/**
	 * Get the specifical system config property, such as:
	 * XSystemConfig.XSYSTEM_XXX.
	 */
	public Object getProperty(String key) {
		// A null key returns null, because the Properties table would throw on a null key.
		if (key == null) {
			return null;
		} else {
			return property.get(key);
		}
	}

	/**
	 * Rejected when locked, when the key is empty after checkString, or when the value is null.
	 * The key is stored in its checkString form.
	 */
	public void setProperty(String key, Object value) throws XSystemConfigException {
		if (locked) {
			throw new XSystemConfigException("XSystem has been locked,Can't change property");
		}

		if (StringTool.checkString(key).equals("")) {
			throw new XSystemConfigException("The key of property is invalid.");
		}

		if (value == null) {
			throw new XSystemConfigException("The key[" + key + "]'s value of property is invalid.");
		}
		property.put(StringTool.checkString(key), value);
	}

	/**
	 * Locking is one-way; nothing here unlocks, and reads still work.
	 */
	public void lock() {
		locked = true;
	}

	public boolean isLock() {
		return locked;
	}

}
