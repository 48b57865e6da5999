/*
 * Tests DataTrimmer and DataTrimmerI against BW_TRIM. Before each test the table is dropped,
 * recreated and filled with three rows: IDs 1 and 2 of KIND a, and ID 3 of KIND b. After each test
 * it is rolled back and closed. The first two tests cover the query helpers in literal-SQL and
 * bound-value forms. The third reads back a row holding every column type to see how each becomes
 * a map value, and the last runs a stored procedure through executePrecall.
 */
package org.privivex.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.privivex.TestDB;

public class DataTrimmerTest {

	/**
	 * A fresh connection for each test, opened in rows and closed in close.
	 */
	Connection conn;

	@Before
	public void rows() throws Exception {
		conn = TestDB.connect();
		TestDB.drop(conn, "BW_TRIM");
		DataTrimmer trimmer = new DataTrimmer(conn);
		// The seed rows set only ID and KIND, so every other column is null in them;
		// everyColumnTypeIsConverted reads row 1 to see how nulls come back.
		trimmer.execute("CREATE TABLE BW_TRIM (ID int, KIND varchar(10), BIG bigint, PRICE decimal(8,2), DAY date, AT timestamp NULL, TXT longtext, BIN longblob)");
		// Statements are separated by semicolons, and true is expected only when every statement
		// succeeds.
		assertTrue(trimmer.executeBatch("INSERT INTO BW_TRIM (ID, KIND) VALUES (1, 'a');INSERT INTO BW_TRIM (ID, KIND) VALUES (2, 'a');INSERT INTO BW_TRIM (ID, KIND) VALUES (3, 'b')"));
	}

	@After
	public void close() throws Exception {
		// JDBC rejects rollback in auto-commit mode, so it is attempted only with auto-commit off.
		if (!conn.getAutoCommit()) {
			conn.rollback();
		}
		conn.close();
	}

	@Test
	public void literalSqlHelpers() throws Exception {
		DataTrimmer trimmer = new DataTrimmer(conn);
		assertTrue(trimmer.exitsTable("BW_TRIM"));
		assertFalse(trimmer.exitsTable("BW_NONE"));
		// haveMoreData is true when the query returns at least one row.
		assertTrue(trimmer.haveMoreData("SELECT * FROM BW_TRIM WHERE KIND = 'b'"));
		assertFalse(trimmer.haveMoreData("SELECT * FROM BW_TRIM WHERE KIND = 'z'"));
		// Values come back as strings, so the int ID is compared with "3". A query with no
		// matching row gives null, not an empty map.
		assertEquals("3", trimmer.searchSingleData("SELECT ID FROM BW_TRIM WHERE KIND = 'b'").get("ID"));
		assertNull(trimmer.searchSingleData("SELECT ID FROM BW_TRIM WHERE KIND = 'z'"));
		assertEquals(3, trimmer.searchMultiData("SELECT * FROM BW_TRIM").size());
		// The second argument caps the rows returned, here 2 of the 3.
		assertEquals(2, trimmer.searchMultiData("SELECT * FROM BW_TRIM", 2).size());
		// searchSymmetricalData maps one column's value to another's in each row, here ID to KIND,
		// so key "2" gives "a". searchSymmetricalMap keys whole rows by a column, and
		// searchSymmetricalList groups rows by a column, so KIND a collects rows 1 and 2.
		assertEquals("a", trimmer.searchSymmetricalData("SELECT ID, KIND FROM BW_TRIM", "ID", "KIND").get("2"));
		assertEquals("b", ((Map) trimmer.searchSymmetricalMap("SELECT ID, KIND FROM BW_TRIM", "ID").get("3")).get("KIND"));
		assertEquals(2, ((List) trimmer.searchSymmetricalList("SELECT ID, KIND FROM BW_TRIM", "KIND").get("a")).size());
		// A failing statement reports false instead of throwing.
		assertFalse(trimmer.execute("INSERT INTO BW_NONE VALUES (1)"));
		// A batch reports false if any statement fails, whatever its position, yet the others
		// still run. The UPDATE after the failing one sets row 2 to z, as the next check shows.
		assertFalse(trimmer.executeBatch("DELETE FROM BW_TRIM WHERE ID = 1;DELETE FROM BW_NONE"));
		assertFalse(trimmer.executeBatch("UPDATE BW_NONE SET KIND = 'z';UPDATE BW_TRIM SET KIND = 'z' WHERE ID = 2"));
		assertEquals("every statement still runs", "z", trimmer.searchSingleData("SELECT KIND FROM BW_TRIM WHERE ID = 2").get("KIND"));
	}

	@Test
	public void boundValueHelpers() throws Exception {
		// DataTrimmerI binds its trailing arguments to the ? marks in order.
		DataTrimmerI trimmer = new DataTrimmerI(conn);
		assertTrue(trimmer.execute("UPDATE BW_TRIM SET KIND = ? WHERE ID = ?", "c", 3));
		assertTrue(trimmer.haveMoreData("SELECT * FROM BW_TRIM WHERE KIND = ?", "c"));
		assertEquals("3", trimmer.searchSingleData("SELECT ID FROM BW_TRIM WHERE KIND = ?", "c").get("ID"));
		assertEquals(2, trimmer.searchMultiData("SELECT * FROM BW_TRIM WHERE KIND = ?", "a").size());
		// When a row limit sits between the SQL and the values, the values are wrapped in a list
		// with createDIL.
		assertEquals(1, trimmer.searchMultiData("SELECT * FROM BW_TRIM WHERE KIND = ?", 1, trimmer.createDIL("a")).size());
		assertEquals("c", trimmer.searchSymmetricalData("SELECT ID, KIND FROM BW_TRIM WHERE ID > ?", "ID", "KIND", 1).get("3"));
		assertEquals("a", ((Map) trimmer.searchSymmetricalMap("SELECT ID, KIND FROM BW_TRIM WHERE ID < ?", "ID", 3).get("1")).get("KIND"));
		assertEquals(2, ((List) trimmer.searchSymmetricalList("SELECT ID, KIND FROM BW_TRIM WHERE ID > ?", "KIND", 0).get("a")).size());
		// Each createDIL list holds the values for one statement of the batch, in statement order,
		// so rows 10 and 11 are added with KIND x.
		assertTrue(trimmer.executeBatch("INSERT INTO BW_TRIM (ID, KIND) VALUES (?, ?);INSERT INTO BW_TRIM (ID, KIND) VALUES (?, ?)",
				Arrays.asList(trimmer.createDIL(10, "x"), trimmer.createDIL(11, "x"))));
		assertEquals(2, trimmer.searchMultiData("SELECT * FROM BW_TRIM WHERE KIND = ?", "x").size());
	}

	@Test
	public void everyColumnTypeIsConverted() throws Exception {
		// The timestamp and blob are written with plain JDBC, so only the reading side goes
		// through DataTrimmer.
		PreparedStatement ps = conn.prepareStatement("INSERT INTO BW_TRIM VALUES (9, 'v', 5000000000, 12.50, '2024-02-29', ?, 'long text', ?)");
		ps.setTimestamp(1, new java.sql.Timestamp(1700000000000L));
		ps.setBytes(2, new byte[] { 1, 2, 3 });
		ps.executeUpdate();
		ps.close();
		Map row = new DataTrimmer(conn).searchSingleData("SELECT * FROM BW_TRIM WHERE ID = 9");
		// Numbers and dates come back as text. The bigint keeps digits beyond int range, the
		// decimal keeps its scale as "12.50", a timestamp becomes its milliseconds since the
		// epoch, and a blob stays a byte array.
		assertEquals("9", row.get("ID"));
		assertEquals("v", row.get("KIND"));
		assertEquals("5000000000", row.get("BIG"));
		assertEquals("12.50", row.get("PRICE"));
		assertEquals("2024-02-29", row.get("DAY"));
		assertEquals("1700000000000", row.get("AT"));
		assertEquals("long text", row.get("TXT"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, (byte[]) row.get("BIN"));
		// Row 1 has only ID and KIND set, so these show the null forms: "0" for numeric columns,
		// an empty string for a date and an empty array for a blob.
		Map empty = new DataTrimmer(conn).searchSingleData("SELECT * FROM BW_TRIM WHERE ID = 1");
		assertEquals("0", empty.get("BIG"));
		assertEquals("0", empty.get("PRICE"));
		assertEquals("", empty.get("DAY"));
		assertArrayEquals(new byte[0], (byte[]) empty.get("BIN"));
	}

	@Test
	public void storedProcedure() throws Exception {
		DataTrimmer trimmer = new DataTrimmer(conn);
		// Dropping first stops a procedure left by an earlier run from making the create fail.
		trimmer.execute("DROP PROCEDURE IF EXISTS BW_MARK");
		assertTrue(trimmer.execute("CREATE PROCEDURE BW_MARK() UPDATE BW_TRIM SET KIND = 'p' WHERE ID = 1"));
		// JDBC rejects commit in auto-commit mode, so this line needs TestDB.connect to give a
		// connection with auto-commit off.
		conn.commit();
		assertTrue(trimmer.executePrecall("{call BW_MARK()}"));
		assertEquals("p", trimmer.searchSingleData("SELECT KIND FROM BW_TRIM WHERE ID = 1").get("KIND"));
		// A call to an unknown procedure reports false instead of throwing.
		assertFalse(trimmer.executePrecall("{call BW_NONE()}"));
		trimmer.execute("DROP PROCEDURE BW_MARK");
	}
}
