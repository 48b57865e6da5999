/*
 * Tests TableBuilder against the test database. A one-time setup writes two table description
 * files, one of them tied to a second named data source, binds both data source names and drops
 * the tables the tests create. One test takes a registered table under a new name through create,
 * column addition, a repeated build and destroy, checking the database with DataTrimmer after each
 * step. The other checks that each table is built only through its own data source.
 */
package org.privivex.basework.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;

import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.impl.DBColumnImpl;
import org.privivex.mine.DataTrimmer;
import org.privivex.mine.StringTool;

public class TableBuilderTest {

	/**
	 * The description files and the data source mapping must exist before any test looks a table
	 * up by name. Dropping both tests' tables first stops a leftover from an earlier run from
	 * making an existence check pass.
	 */
	@BeforeClass
	public static void sources() throws Exception {
		File home = TestDB.home();
		// TB_LOCAL names no datasource element while TB_OTHER below names one, and the second test
		// depends on exactly this difference.
		TestDB.write(new File(home, "table/shop.table"), "<annotate><table name=\"TB_LOCAL\"><column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>NAME</name><type>varchar</type></column></table></annotate>");
		TestDB.write(new File(home, "table/other.table"), "<annotate><datasource>other</datasource><table name=\"TB_OTHER\">"
				+ "<column><name>CODE</name><type>varchar</type><length>8</length><primary>yes</primary></column></table></annotate>");
		// Maps the data source name "other", used in other.table, to the second bound name.
		TestDB.write(new File(home, "conf/datasource/datasource.properties"), "other=jdbc/other#second base");
		TestDB.bind("jdbc/basework");
		TestDB.bind("jdbc/other");
		Connection conn = TestDB.connect();
		TestDB.drop(conn, "TB_LOCAL", "TB_OTHER", "TB_BUILD", "XSYSTEM_KEYSTORE", "XSYSTEM_ANNEX", "XSYSTEM_SYSLOG", "XSYSTEM_TREE");
		conn.close();
	}

	@Test
	public void buildCreatesAltersAndDestroysATable() throws Exception {
		// The table is built as TB_BUILD rather than TB_LOCAL, so the table this test creates and
		// drops is not the one the other test checks for.
		Table table = TableRegisterCenter.getInstance().findTable("TB_LOCAL").cloneOther("TB_BUILD", null);
		Connection conn = TestDB.connect();
		try {
			TableBuilder builder = new TableBuilder();
			builder.build(table, conn);
			DataTrimmer trimmer = new DataTrimmer(conn);
			assertTrue(trimmer.exitsTable("TB_BUILD"));

			// The new column reaches the table only through setAssociateTable; the next build is
			// expected to add it to the existing table and clear its newborn flag.
			DBColumnImpl added = new DBColumnImpl();
			added.setName("PRICE");
			added.setType(StringTool.transformType("decimal"));
			added.setLength("8");
			added.setScale("2");
			added.setAssociateTable(table);
			builder.build(table, conn);
			assertFalse("the newborn flag is cleared", table.column("PRICE").isNewborn());
			// The insert leaves ID out, so the check below expects the integer primary key to
			// supply the first value, 1.
			assertTrue(trimmer.execute("INSERT INTO TB_BUILD (NAME, PRICE) VALUES ('a', 1.25)"));
			assertEquals("1", trimmer.searchSingleData("SELECT ID FROM TB_BUILD").get("ID").toString());

			// Building again against a table that already matches must leave it usable, which the
			// insert after it shows.
			builder.build(table, conn);
			assertTrue("a second build changes nothing", trimmer.execute("INSERT INTO TB_BUILD (NAME) VALUES ('b')"));

			builder.destory(table, conn);
			assertFalse(trimmer.exitsTable("TB_BUILD"));
		} finally {
			conn.close();
		}
	}

	@Test
	public void buildAllTakesEachTableToItsDataSource() throws Exception {
		// buildLocalAll is expected to create the XSYSTEM_ tables and TB_LOCAL but not TB_OTHER,
		// which belongs to the other data source.
		TableBuilder builder = new TableBuilder();
		builder.buildLocalAll();
		Connection conn = TestDB.connect();
		try {
			// All checks go through one connection, so they hold only while both bound names reach
			// the same database.
			DataTrimmer trimmer = new DataTrimmer(conn);
			assertTrue(trimmer.exitsTable("XSYSTEM_KEYSTORE"));
			assertTrue(trimmer.exitsTable("XSYSTEM_ANNEX"));
			assertTrue(trimmer.exitsTable("XSYSTEM_SYSLOG"));
			assertTrue(trimmer.exitsTable("XSYSTEM_TREE"));
			assertTrue(trimmer.exitsTable("TB_LOCAL"));
			assertFalse(trimmer.exitsTable("TB_OTHER"));
			// buildAll("other") creates the remaining table, and buildAll with no name rebuilds
			// both after they are dropped.
			builder.buildAll("other");
			assertTrue(trimmer.exitsTable("TB_OTHER"));
			TestDB.drop(conn, "TB_LOCAL", "TB_OTHER");
			builder.buildAll();
			assertTrue(trimmer.exitsTable("TB_LOCAL"));
			assertTrue(trimmer.exitsTable("TB_OTHER"));
		} finally {
			conn.close();
		}
	}
}
