/*
 * Runs the MySQL former's DDL against the live test database. A table parsed from XML is created
 * with operation 0. It then takes a row whose ID is filled automatically and whose decimal keeps
 * two places. Finally it is dropped with operation 2, after which metadata finds no T_DDL.
 */
package org.privivex.basework.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;

public class SQLFormer4MySQLTest {

	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><annotate>"
			+ "<table name=\"T_DDL\"><column><name>ID</name><type>integer</type><primary>yes</primary></column>"
			+ "<column><name>TITLE</name><type>varchar</type><length>20</length><not-null>yes</not-null></column>"
			+ "<column><name>PRICE</name><type>decimal</type><length>10</length><scale>2</scale></column>"
			+ "<column><name>BODY</name><type>clob</type></column></table></annotate>";

	@Test
	public void createdTableTakesRowsOnMariaDB() throws Exception {
		List<Table> tables = TableRegisterCenter.getInstance().analyze(new ByteArrayInputStream(XML.getBytes("UTF-8")));
		Table table = tables.get(0);
		Connection conn = TestDB.connect();
		try {
			// Drops any T_DDL left over from an earlier run so the create does not collide with
			// it.
			TestDB.drop(conn, "T_DDL");
			Statement st = conn.createStatement();
			for (String sql : new SQLFormer4MySQL().toSQL(table, 0)) {
				st.execute(sql);
			}
			st.executeUpdate("INSERT INTO T_DDL (TITLE, PRICE, BODY) VALUES ('a', 12.5, 'text')");
			ResultSet rs = st.executeQuery("SELECT ID, PRICE, BODY FROM T_DDL");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			// PRICE is decimal with scale 2, so 12.5 reads back as 12.50.
			assertEquals("12.50", rs.getBigDecimal(2).toPlainString());
			assertEquals("text", rs.getString(3));
			for (String sql : new SQLFormer4MySQL().toSQL(table, 2)) {
				st.execute(sql);
			}
			// After operation 2, the metadata lookup must find no table named T_DDL.
			assertTrue(!conn.getMetaData().getTables(null, null, "T_DDL", null).next());
		} finally {
			conn.close();
		}
	}
}
