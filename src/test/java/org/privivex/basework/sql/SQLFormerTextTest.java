/*
 * Checks, as text, the DDL each product's former produces for BOOK, a table with a key, a required
 * varchar, a decimal, a foreign-key column and a blob. The sql helper maps a driver product name
 * through Database.adaptive, marks PRICE as new and joins the statements with ";\n". Operation 0
 * gives the create script, 1 the ALTER for new columns and 2 the drop, while 3 gives nothing for
 * DB2 and trigger text for Oracle. Further tests cover composite keys, wider number types, a new
 * not-null column, the shipped system tables, the mapping of product names and the refusal of an
 * unknown operation.
 */
package org.privivex.basework.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.junit.Test;
import org.privivex.basework.Database;
import org.privivex.basework.SQLFormer;
import org.privivex.basework.SQLFormerException;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;

/**
 * The servers of these products are not on this machine: their DDL is checked as text.
 */
public class SQLFormerTextTest {

	/**
	 * Parses the description anew on each call and returns its only table.
	 */
	static Table table() throws Exception {
		String xml = "<annotate><table name=\"BOOK\">"
				+ "<column><name>ID</name><type>integer</type><length>11</length><primary>yes</primary></column>"
				+ "<column><name>TITLE</name><type>varchar</type><length>40</length><not-null>yes</not-null></column>"
				+ "<column><name>PRICE</name><type>decimal</type><length>10</length><scale>2</scale></column>"
				+ "<column><name>AUTHOR_ID</name><type>integer</type><foreign><referencing-table>AUTHOR</referencing-table><referencing-column>ID</referencing-column></foreign></column>"
				+ "<column><name>COVER</name><type>blob</type></column></table></annotate>";
		return TableRegisterCenter.getInstance().analyze(new ByteArrayInputStream(xml.getBytes("UTF-8"))).get(0);
	}

	static String sql(String product, int type) throws Exception {
		SQLFormer former = Database.getInstance().getSQLFormer(Database.adaptive(product));
		// PRICE is marked as new so that operation 1 has exactly one column to add.
		Table table = table();
		((org.privivex.basework.impl.DBColumnImpl) table.column("PRICE")).setisnewborn(true);
		List<String> list = former.toSQL(table, type);
		StringBuilder sb = new StringBuilder();
		// A null list counts as no statements, so the result is then the empty string.
		for (String s : list == null ? new java.util.ArrayList<String>() : list) {
			sb.append(s).append(";\n");
		}
		return sb.toString();
	}

	@Test
	public void db2() throws Exception {
		String create = sql("DB2/LINUXX8664", 0);
		// In DB2 output, ID gets an identity clause.
		assertTrue(create, create.startsWith("CREATE TABLE BOOK (\nID INTEGER  GENERATED ALWAYS AS IDENTITY"));
		assertTrue(create, create.contains("TITLE VARCHAR (60) NOT NULL,\nPRICE DECIMAL (10, 2) ,\nAUTHOR_ID INTEGER ,\nCOVER BLOB (4 M ) ,"));
		// The constraint name is random, a letter and nine letters or digits, so only its shape is
		// checked.
		assertTrue(create, create.matches("(?s).*CONSTRAINT [A-Za-z][A-Za-z0-9]{9} PRIMARY KEY\\(ID\\).*"));
		assertEquals("ALTER TABLE BOOK ADD PRICE DECIMAL (10, 2) ;\n", sql("DB2/LINUXX8664", 1));
		assertEquals("DROP TABLE BOOK;\n", sql("DB2/LINUXX8664", 2));
		// Operation 3 yields no statement for DB2.
		assertEquals("", sql("DB2/LINUXX8664", 3));
	}

	@Test
	public void oracle() throws Exception {
		String create = sql("Oracle", 0);
		assertTrue(create, create.contains("\"TITLE\" VARCHAR2(40) NOT NULL,\n\"PRICE\" NUMBER(10,2) ,\n\"AUTHOR_ID\" INT ,\n\"COVER\" BLOB ,"));
		assertTrue(create, create.matches("(?s).*constraint PK_[A-Z][A-Z0-9]{9} PRIMARY KEY  \\(\"ID\"\\).*"));
		// Oracle fills ID through a sequence and a before-insert trigger that acts only when ID is
		// null.
		assertTrue(create, create.contains("CREATE SEQUENCE BOOK_SEQ START WITH 1"));
		assertTrue(create, create.contains("CREATE OR REPLACE TRIGGER BOOK_TRI BEFORE INSERT ON \"BOOK\" "));
		assertTrue(create, create.contains("IF (:NEW.\"ID\" IS NULL ) THEN SELECT BOOK_SEQ.NEXTVAL INTO :NEW.\"ID\" FROM DUAL;"));
		assertEquals("ALTER TABLE \"BOOK\" ADD ( \"PRICE\" NUMBER(10,2));\n", sql("Oracle", 1));
		assertEquals("DROP TABLE \"BOOK\";\n", sql("Oracle", 2));
		// For Oracle, operation 3 repeats the trigger that takes the next sequence value.
		assertTrue(sql("Oracle", 3).contains("SELECT BOOK_SEQ.NEXTVAL INTO :NEW.\"ID\""));
	}

	@Test
	public void sqlServer() throws Exception {
		String create = sql("Microsoft SQL Server", 0);
		assertTrue(create, create.contains("[ID] [int] NULL IDENTITY(1,1),\n[TITLE] [varchar] (40) NOT NULL,\n[PRICE] [numeric](10,2) NULL,"));
		// Only the PK_Table_ prefix of the constraint name is checked.
		assertTrue(create, create.contains("[COVER] [image] NULL,\nCONSTRAINT [PK_Table_"));
		assertTrue(create, create.contains("PRIMARY KEY CLUSTERED ([ID] ASC)"));
		assertEquals("alter table BOOK add PRICE [numeric](10,2) default NULL;\n", sql("Microsoft SQL Server", 1));
		assertEquals("drop table BOOK;\n", sql("Microsoft SQL Server", 2));
	}

	@Test
	public void sybase() throws Exception {
		String create = sql("Sybase", 0);
		// The Sybase former writes backquoted names, auto_increment and longblob.
		assertTrue(create, create.contains("`ID` int(11) auto_increment,\n`TITLE` varchar(40) NOT NULL,"));
		assertTrue(create, create.contains("`COVER` longblob default NULL,\nPRIMARY KEY  (`ID`)\n)"));
		assertEquals("alter table `BOOK`  add column `PRICE` decimal(10,2) DEFAULT NULL;\n", sql("Sybase", 1));
		assertEquals("drop table if exists `BOOK`;\n", sql("Sybase", 2));
	}

	@Test
	public void compositeKeysWideNumbersAndANewNotNullColumn() throws Exception {
		String xml = "<annotate><table name=\"LINE\">"
				+ "<column><name>ORDER_ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>ITEM</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>QTY</name><type>long</type></column>"
				+ "<column><name>RATE</name><type>double</type></column>"
				+ "<column><name>NOTE</name><type>varchar</type><length>9</length><not-null>yes</not-null><default-value>none</default-value></column></table></annotate>";
		Table table = TableRegisterCenter.getInstance().analyze(new ByteArrayInputStream(xml.getBytes("UTF-8"))).get(0);
		Database db = Database.getInstance();
		// Each product lists both key columns, in declared order, in its primary key clause.
		assertTrue(db.getSQLFormer("MYSQL").toSQL(table, 0).get(0).contains("PRIMARY KEY  (`ORDER_ID`,`ITEM`)"));
		assertTrue(db.getSQLFormer("SYBASE").toSQL(table, 0).get(0).contains("PRIMARY KEY  (`ORDER_ID`,`ITEM`)"));
		assertTrue(db.getSQLFormer("DB2").toSQL(table, 0).get(0).contains(" PRIMARY KEY(ORDER_ID,ITEM)"));
		assertTrue(db.getSQLFormer("ORACLE").toSQL(table, 0).get(0).contains(" PRIMARY KEY  (\"ORDER_ID\",\"ITEM\")"));
		String sqlServer = db.getSQLFormer("SQL SERVER").toSQL(table, 0).get(0);
		assertTrue(sqlServer, sqlServer.contains("PRIMARY KEY CLUSTERED ([ORDER_ID] ASC, [ITEM] ASC)"));
		// SQL Server maps long to bigint and double to float.
		assertTrue(sqlServer, sqlServer.contains("[QTY] [bigint]") && sqlServer.contains("[RATE] [float]"));

		for (String name : new String[] { "QTY", "RATE", "NOTE" }) {
			((org.privivex.basework.impl.DBColumnImpl) table.column(name)).setisnewborn(true);
		}
		// The list is turned into one string so each ADD can be found in it.
		String alter = db.getSQLFormer("SQL SERVER").toSQL(table, 1).toString();
		assertTrue(alter, alter.contains("add QTY [bigint]") && alter.contains("add RATE [float]"));
		// The exact statement must be one element of the list: the default is quoted and comes
		// before NOT NULL.
		assertTrue(db.getSQLFormer("ORACLE").toSQL(table, 1).contains("ALTER TABLE \"LINE\" ADD ( \"NOTE\" VARCHAR2(9) DEFAULT 'none' NOT NULL)"));
	}

	@Test
	public void shippedSystemKeysAreNotNullInDb2AndSqlServer() throws Exception {
		for (String name : new String[] { "XSYSTEM_ANNEX", "XSYSTEM_SYSLOG", "XSYSTEM_TREE" }) {
			Table table = TableRegisterCenter.getInstance().findTable(name);
			// Only the first key column of each shipped table is checked.
			String key = table.getPrimaryKey()[0];
			String db2 = (String) Database.getInstance().getSQLFormer("DB2").toSQL(table, 0).get(0);
			String sqlServer = (String) Database.getInstance().getSQLFormer("SQL SERVER").toSQL(table, 0).get(0);
			// (?s) lets .* cross line breaks, while [^\n]* keeps NOT NULL on the key's own line;
			// in DB2 the key name starts its line, and in SQL Server it is bracketed.
			assertTrue(db2, db2.matches("(?s).*\\n" + key + " [^\\n]*NOT NULL.*"));
			assertTrue(sqlServer, sqlServer.matches("(?s).*\\[" + key + "\\] [^\\n]*NOT NULL.*"));
		}
	}

	@Test
	public void databaseMapsProductNamesAndFallsBackToTheDefault() throws Exception {
		assertEquals("MYSQL", Database.adaptive("MySQL"));
		assertEquals("DB2", Database.adaptive("DB2/NT"));
		assertEquals("ORACLE", Database.adaptive("Oracle"));
		assertEquals("SQL SERVER", Database.adaptive("Microsoft SQL Server"));
		assertEquals("SYBASE", Database.adaptive("Sybase"));
		// A product name that adaptive does not know maps to null.
		assertEquals(null, Database.adaptive("MariaDB"));
		Database db = Database.getInstance();
		// An empty key gives the MySQL former, and a lob handler of the same class as MySQL's.
		assertTrue(db.getSQLFormer("") instanceof SQLFormer4MySQL);
		assertTrue(db.getSQLFormer("ORACLE") instanceof SQLFormer4Oracle10g);
		assertEquals(db.getLobHandler("MYSQL").getClass(), db.getLobHandler("").getClass());
		assertEquals("org.privivex.basework.impl.DefaultLob4Oracle10gHandler", db.getLobHandler("ORACLE").getClass().getName());
		assertEquals("org.privivex.basework.impl.DefaultLob4DB2", db.getLobHandler("DB2").getClass().getName());
		try {
			// A key with no former must throw BaseworkException; reaching the next line fails the
			// test.
			db.getSQLFormer("POSTGRES");
			throw new AssertionError("unknown product accepted");
		} catch (org.privivex.basework.BaseworkException expected) {
		}
	}

	@Test(expected = SQLFormerException.class)
	public void unknownOperationIsRefused() throws Exception {
		// Operation 4 must throw SQLFormerException.
		new SQLFormer4MySQL().toSQL(table(), 4);
	}
}
