/*
 * Exercises TableRegisterCenter against three table files written into a fresh system home beside
 * the shipped xsystem.table. It covers lookups by name, fake name and data source, the default
 * column lengths, and the writes that setTable, resetTable and removeTable make to the files. All
 * tests share one static center and the same files, and some tests rewrite those files, so each
 * later test sees the changes made by the tests before it.
 */
package org.privivex.basework.analyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.dom4j.DocumentHelper;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.privivex.TestDB;
import org.privivex.basework.Table;
import org.privivex.basework.TableWrap;
import org.privivex.basework.impl.DBColumnImpl;
import org.privivex.basework.impl.DBTableImpl;
import org.privivex.mine.FileTool;
import org.privivex.mine.StringTool;

/**
 * Name order runs loads, resetAll, setInto, setReset, translate, varchar; the last test's
 * assertions still hold after the earlier rewrites because shop.table is never changed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TableRegisterCenterTest {

	static File tables;

	static TableRegisterCenter center;

	@BeforeClass
	public static void files() throws Exception {
		tables = new File(TestDB.home(), "table");
		TestDB.write(new File(tables, "shop.table"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><annotate>"
				+ "<table name=\"CUSTOMER\" type=\"1\"><column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>NAME</name><type>varchar</type></column></table>"
				+ "<table name=\"ORDERS\" fake-name=\"ORD\"><column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>CUSTOMER_ID</name><form-name>customer</form-name><type>integer</type>"
				+ "<foreign><referencing-table>CUSTOMER</referencing-table><referencing-column>ID</referencing-column></foreign></column></table>"
				+ "</annotate>");
		// CUSTOMER appears again here, but under the datasource element's name, so it sits apart
		// from shop.table's CUSTOMER.
		TestDB.write(new File(tables, "other.table"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><annotate><datasource>jdbc/other</datasource>"
				+ "<table name=\"CUSTOMER\"><column><name>CODE</name><type>varchar</type><length>8</length></column></table></annotate>");
		TestDB.write(new File(tables, "tag.table"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><annotate>"
				+ "<table name=\"TAG\"><column><name>NAME</name><type>varchar</type></column></table>"
				+ "<table name=\"LABEL\"><column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>TAG_NAME</name><type>varchar</type>"
				+ "<foreign><referencing-table>TAG</referencing-table><referencing-column>NAME</referencing-column></foreign></column></table>"
				+ "</annotate>");
		center = TableRegisterCenter.getInstance();
	}

	@Test
	public void loadsTheFilesOfTheTableFolder() throws Exception {
		assertTrue(center.containsTable("XSYSTEM_ANNEX"));
		// ORDERS is also found by its fake-name ORD.
		assertTrue(center.containsTable("ORD"));
		assertTrue(center.containsTable("CUSTOMER", "jdbc/other"));
		assertFalse(center.containsTable("NOTHING"));
		assertNull(center.findTable("NOTHING"));

		Table customer = center.findTable("CUSTOMER");
		// Each call returns a distinct Table object.
		assertNotSame(customer, center.findTable("CUSTOMER"));
		// CUSTOMER hooks ORDERS because ORDERS' CUSTOMER_ID has a foreign key to CUSTOMER.ID.
		assertEquals(Arrays.asList("ORDERS"), customer.hookTables());
		assertEquals("a table without key takes its hooked tables too", Arrays.asList("LABEL"), center.findTable("TAG").hookTables());
		assertEquals(1, center.findTable("ORDERS").foreignKeyColumn("CUSTOMER").size());
		// The one table of type 1 is CUSTOMER in shop.table.
		assertEquals(1, center.findAll(1).size());
		assertEquals(2, center.findAll("shop.table").size());
		assertEquals(1, center.find4DS("jdbc/other").size());
		assertTrue(center.findTable("CUSTOMER", "jdbc/other").isBarbara());
		assertEquals(8, center.findTable("CUSTOMER", "jdbc/other").column("CODE").length());
		assertTrue(center.allTablefiles().containsAll(Arrays.asList("other.table", "shop.table", "xsystem.table")));
		// A file without a datasource element registers its tables under jdbc/basework.
		assertEquals("shop.table", center.tableInFileInfo("ORDERS", "jdbc/basework"));
	}

	@Test
	public void varcharWithoutLengthGetsFifty() throws Exception {
		// NAME has no length element and reads as 50; CUSTOMER_ID, an integer without a length,
		// reads as 4.
		assertEquals(50, center.findTable("CUSTOMER").column("NAME").length());
		assertEquals(4, center.findTable("ORDERS").column("CUSTOMER_ID").length());
	}

	@Test
	public void resetAllReadsChangedFiles() throws Exception {
		TestDB.write(new File(tables, "other.table"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><annotate><datasource>jdbc/other</datasource>"
				+ "<table name=\"CUSTOMER\"><column><name>CODE</name><type>varchar</type></column>"
				+ "<column><name>EXTRA</name><type>long</type></column></table></annotate>");
		// resetAll rereads every file, so the new EXTRA column appears while tables from unchanged
		// files, such as ORDERS, remain.
		center.resetAll();
		assertTrue(center.findTable("CUSTOMER", "jdbc/other").containsColumn("EXTRA"));
		assertTrue(center.containsTable("ORDERS"));
	}

	@Test
	public void setResetAndRemoveWriteTheFileBack() throws Exception {
		// cloneOther copies CUSTOMER's columns under the name NOTE; setTable registers the copy
		// and creates note.table.
		center.setTable(center.findTable("CUSTOMER").cloneOther("NOTE", null), "note.table");
		assertTrue(center.findTable("NOTE").containsColumn("NAME"));
		assertTrue(FileTool.readFile(new File(tables, "note.table").getPath(), "UTF-8").contains("NOTE"));
		// resetTable replaces NOTE with a one-column table and rewrites note.table, which the
		// resetAll below reads back.
		center.resetTable(table("NOTE", "BODY"), "note.table");
		assertTrue(FileTool.readFile(new File(tables, "note.table").getPath(), "UTF-8").contains("BODY"));
		center.resetAll();
		assertTrue(center.findTable("NOTE").containsColumn("BODY"));
		assertFalse(center.findTable("NOTE").containsColumn("TEXT"));

		center.removeTable("NOTE");
		assertFalse(center.containsTable("NOTE"));
		// After another reread NOTE is still absent, so the removal reached the file, not only
		// memory.
		center.resetAll();
		assertFalse(center.containsTable("NOTE"));
	}

	@Test
	public void setIntoAFileWithDataSourceKeepsThatDataSource() throws Exception {
		// other.table has a datasource element, so the table lands under jdbc/other and not under
		// the default.
		center.setTable(table("ITEM", "TEXT"), "other.table");
		assertTrue(center.containsTable("ITEM", "jdbc/other"));
		center.resetAll();
		assertTrue(center.containsTable("ITEM", "jdbc/other"));
		assertFalse(center.containsTable("ITEM"));
	}

	@Test
	public void translateAndAnalyzeStreamDoNotRegister() throws Exception {
		// translate is static and builds a Table straight from one table element.
		Table t = TableRegisterCenter.translate(DocumentHelper.parseText("<table name=\"LOOSE\"><column><name>A</name><type>long</type></column></table>").getRootElement());
		assertEquals("LOOSE", t.getName());
		assertEquals("long", t.column("A").getType().toString());
		// LOBColumn returns the blob column, here BIN.
		assertEquals("BIN", TableRegisterCenter.translate(DocumentHelper.parseText("<table name=\"T\"><column><name>BIN</name><type>blob</type></column></table>").getRootElement()).LOBColumn().getName());
		// analyze on a stream returns the tables it read, one here, without registering LOOSE.
		assertEquals(1, center.analyze(new java.io.ByteArrayInputStream("<annotate><table name=\"LOOSE\"><column><name>A</name><type>integer</type></column></table></annotate>".getBytes())).size());
		assertFalse(center.containsTable("LOOSE"));
	}

	/**
	 * Builds a minimal table with one varchar column of length 10; the column is linked back to
	 * its table before being added.
	 */
	private static Table table(String name, String column) {
		TableWrap table = new DBTableImpl();
		table.setTableName(name);
		table.setTableDescription("");
		DBColumnImpl c = new DBColumnImpl();
		c.setName(column);
		c.setType(StringTool.transformType("varchar"));
		c.setLength("10");
		c.setAssociateTable((Table) table);
		table.setColumn(c);
		return (Table) table;
	}
}
