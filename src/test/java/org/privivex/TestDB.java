package org.privivex;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The test database: MariaDB on this machine unless db.url, db.user and db.password say otherwise.
 */
public final class TestDB {

	public static final String URL = System.getProperty("db.url", "jdbc:mysql://localhost:3306/basework");

	public static Connection connect() throws SQLException {
		Connection conn = DriverManager.getConnection(URL, System.getProperty("db.user", "basework"),
				System.getProperty("db.password", "basework"));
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

	private TestDB() {
	}
}
