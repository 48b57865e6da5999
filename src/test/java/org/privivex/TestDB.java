package org.privivex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.privivex.basework.console.XSystemConfig;

/**
 * The test database: MariaDB on this machine unless db.url, db.user and db.password say otherwise.
 */
public final class TestDB {

	public static final String URL = System.getProperty("db.url", "jdbc:mysql://localhost:3306/basework");

	public static final String USER = System.getProperty("db.user", "basework");

	public static final String PASSWORD = System.getProperty("db.password", "basework");

	public static Connection connect() throws SQLException {
		Connection conn = DriverManager.getConnection(URL, USER, PASSWORD);
		conn.setAutoCommit(false);
		return conn;
	}

	public static void drop(Connection conn, String... tables) throws SQLException {
		Statement st = conn.createStatement();
		for (String table : tables) {
			st.execute("DROP TABLE IF EXISTS `" + table + "`");
		}
		st.close();
	}

	/**
	 * Drops the registered tables and builds them anew through TableBuilder, as the application does.
	 */
	public static void rebuild(String... tables) throws Exception {
		Connection conn = connect();
		drop(conn, tables);
		for (String table : tables) {
			new org.privivex.basework.tools.TableBuilder().build(org.privivex.basework.analyzer.TableRegisterCenter.getInstance().findTable(table), conn);
		}
		conn.commit();
		conn.close();
	}

	/**
	 * Binds a data source of the test database under the JNDI name, as the container would.
	 */
	public static void bind(String jndiName) throws Exception {
		com.mysql.cj.jdbc.MysqlDataSource ds = new com.mysql.cj.jdbc.MysqlDataSource();
		ds.setURL(URL);
		ds.setUser(USER);
		ds.setPassword(PASSWORD);
		org.eclipse.jetty.jndi.NamingUtil.bind(new javax.naming.InitialContext(), jndiName, ds);
	}

	/**
	 * A new system home for this JVM: table/ holds the shipped xsystem.table, process/ is empty.
	 * Call it before the first use of a registry.
	 */
	public static File home() throws Exception {
		File home = Files.createTempDirectory("xsystem").toFile();
		new File(home, "process").mkdirs();
		InputStream in = TestDB.class.getResourceAsStream("/xsystem/table/xsystem.table");
		write(new File(home, "table/xsystem.table"), in);
		XSystemConfig.config().setProperty(XSystemConfig.XSYSTEM_SYSTEM_HOME, home.getAbsolutePath());
		return home;
	}

	public static File write(File file, String text) throws IOException {
		return write(file, new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
	}

	private static File write(File file, InputStream in) throws IOException {
		Files.createDirectories(file.getParentFile().toPath());
		Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return file;
	}

	/**
	 * A multipart POST to the servlet path: the fields as name/value pairs, then one file.
	 */
	public static org.springframework.mock.web.MockHttpServletRequest multipart(String servletPath, String fileField, String fileName,
			byte[] content, String... fields) throws IOException {
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		String b = "----basework";
		for (int i = 0; i < fields.length; i += 2) {
			body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
		}
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest("POST", servletPath);
		request.setServletPath(servletPath);
		request.setContentType("multipart/form-data; boundary=" + b);
		request.setContent(body.toByteArray());
		return request;
	}

	private TestDB() {
	}
}
