/*
 * Checks SimpleDataSource against a registry file written under the test home and JNDI names bound
 * beforehand. Keyed and default connections come back with auto-commit off, keys resolve to names
 * and descriptions, and unknown names either fail or give null.
 */
package org.privivex.mine.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.Test;
import org.privivex.TestDB;

public class SimpleDataSourceTest {

	@Test
	public void givesConnectionsOfTheRegisteredSources() throws Exception {
		File home = TestDB.home();
		// Each entry is key=JNDI name with an optional '#description'; info index 2 holds the
		// description, or the JNDI name when there is none.
		TestDB.write(new File(home, "conf/datasource/datasource.properties"), "other=jdbc/other#second base\nplain=jdbc/basework");
		TestDB.bind("jdbc/basework");
		TestDB.bind("jdbc/other");
		SimpleDataSource sds = SimpleDataSource.getInstance();

		Connection conn = sds.getConnection();
		assertFalse(conn.getAutoCommit());
		assertEquals("MySQL", conn.getMetaData().getDatabaseProductName());
		SimpleDataSource.commitConnection(conn);
		SimpleDataSource.closeConnection(conn);
		assertTrue(conn.isClosed());

		conn = sds.getConnection("other");
		assertFalse(conn.getAutoCommit());
		SimpleDataSource.rollbackConnection(conn);
		SimpleDataSource.closeConnection(conn);

		// getDSName accepts a key or a registered JNDI name and gives null for anything else.
		assertEquals("jdbc/other", sds.getDSName("other"));
		assertEquals("second base", ((String[]) sds.getDSInfo().get("other"))[2]);
		assertEquals("jdbc/basework", ((String[]) sds.getDSInfo().get("plain"))[2]);
		assertEquals("jdbc/basework", sds.getDSName("jdbc/basework"));
		assertNull(sds.getDSName("none"));

		// getStrangeConnection looks up a JNDI name with no key and returns null for an unbound
		// one, whereas getConnection with an unknown key throws.
		conn = sds.getStrangeConnection("jdbc/other");
		assertFalse(conn.getAutoCommit());
		conn.close();
		assertNull(sds.getStrangeConnection("jdbc/none"));

		try {
			sds.getConnection("none");
			throw new AssertionError("an unregistered source gave a connection");
		} catch (SimpleDataSourceException expected) {
		}

		// Builds a connection straight from driver class, URL and credentials, with no JNDI
		// lookup.
		conn = SimpleDataSource.getConnection(SimpleDataSource.getConnectionProperties("com.mysql.cj.jdbc.Driver", TestDB.URL, TestDB.USER, TestDB.PASSWORD));
		assertTrue(conn.isValid(2));
		conn.close();
	}
}
