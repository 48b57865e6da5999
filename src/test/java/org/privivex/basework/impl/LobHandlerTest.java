/*
 * Exercises the large-object path of saving and updating: text goes to the clob column BODY and
 * bytes to the blob column DATA of BW_DOC. The values may come from a bean, an uploaded file or a
 * product-specific handler. Each test opens its own connection and rolls it back afterwards,
 * reading rows back through the row helper to compare stored content. The last two tests call the
 * DB2 and Oracle handlers directly. The Oracle test runs them against JDBC proxies that one
 * invocation handler answers, so it checks only what reaches the clob's character stream.
 */
package org.privivex.basework.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.tools.BaseworkUtil;
import org.privivex.mine.DataTrimmer;

public class LobHandlerTest {

	Connection conn;

	@BeforeClass
	public static void tables() throws Exception {
		TestDB.write(new File(TestDB.home(), "table/doc.table"), "<annotate><table name=\"BW_DOC\">"
				+ "<column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>TITLE</name><type>varchar</type></column>"
				+ "<column><name>BODY</name><type>clob</type></column>"
				+ "<column><name>DATA</name><type>blob</type></column></table></annotate>");
		TestDB.rebuild("BW_DOC");
	}

	@Before
	public void open() throws Exception {
		conn = TestDB.connect();
	}

	@After
	public void close() throws Exception {
		// Rolling back before closing discards what the test wrote, so BW_DOC stays as rebuilt for
		// the next test.
		conn.rollback();
		conn.close();
	}

	Map row(Object id) {
		// Returns the single row for the ID; the asserts read BODY as a String and DATA as a byte
		// array.
		return new DataTrimmer(conn).searchSingleData("SELECT * FROM BW_DOC WHERE ID = " + id);
	}

	@Test
	public void bytesAndTextAreWrittenOnSaveAndUpdate() throws Exception {
		// The bytes include 0, 255, a line feed and a carriage return, and each must come back
		// unchanged.
		byte[] data = { 0, 1, 2, (byte) 255, 10, 13 };
		SimpleBeanImpl bean = new SimpleBeanImpl();
		bean.getResource().put("TITLE", "t");
		bean.getResource().put("BODY", "long text \u00e9");
		bean.getResource().put("DATA", data);
		Map result = new BaseworkUtil().manualSave("BW_DOC", bean, conn);
		// Besides the new ID, the returned map also holds the clob text that was saved.
		assertEquals("long text \u00e9", result.get("BODY"));
		Map row = row(result.get("ID"));
		assertEquals("long text \u00e9", row.get("BODY"));
		assertArrayEquals(data, (byte[]) row.get("DATA"));

		// The update bean carries only ID and BODY, and DATA must remain as first saved, so a
		// column absent from the bean is left as it was.
		SimpleBeanImpl change = new SimpleBeanImpl();
		change.getResource().put("ID", result.get("ID"));
		change.getResource().put("BODY", "changed");
		new BaseworkUtil().manualUpdate("BW_DOC", change, conn);
		assertEquals("changed", row(result.get("ID")).get("BODY"));
		assertArrayEquals(data, (byte[]) row(result.get("ID")).get("DATA"));
	}

	@Test
	public void anUploadedFileFillsTheBlob() throws Exception {
		// 10000 bytes, with (byte) i wrapping every 256 values, so the whole blob must arrive in
		// order and not just its start.
		byte[] data = new byte[10000];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) i;
		}
		Map result = new BaseworkUtil().manualSave("BW_DOC", TestDB.multipart("/doc.do", "DATA", "a.bin", data, "TITLE", "upload"), conn);
		Map row = row(result.get("ID"));
		assertEquals("upload", row.get("TITLE"));
		assertArrayEquals(data, (byte[]) row.get("DATA"));
	}

	@Test
	public void lobsAreStoredWholeAndANullBlobIsSkipped() throws Exception {
		// available() of this stream tells of its first part only; drivers that take the blob's length need all
		assertEquals(3000, new DefaultBlobImpl(new java.io.SequenceInputStream(new java.io.ByteArrayInputStream(new byte[1000]),
				new java.io.ByteArrayInputStream(new byte[2000]))).length());
		// LENGTH(BODY) must be exactly 2 for "ab", so the clob holds only the characters given.
		SimpleBeanImpl bean = new SimpleBeanImpl();
		bean.getResource().put("TITLE", "text");
		bean.getResource().put("BODY", "ab");
		Map result = new BaseworkUtil().manualSave("BW_DOC", bean, conn);
		java.sql.ResultSet rs = conn.createStatement().executeQuery("SELECT LENGTH(BODY) FROM BW_DOC WHERE ID = " + result.get("ID"));
		rs.next();
		assertEquals(2, rs.getInt(1));
		rs.close();

		SimpleBeanImpl nothing = new SimpleBeanImpl();
		nothing.getResource().put("TITLE", "no data");
		// The key is present with a null value; the save must still succeed and leave DATA as SQL
		// NULL.
		nothing.getResource().put("DATA", null);
		Map saved = new BaseworkUtil().manualSave("BW_DOC", nothing, conn);
		assertEquals("no data", row(saved.get("ID")).get("TITLE"));
		assertTrue(new DataTrimmer(conn).haveMoreData("SELECT * FROM BW_DOC WHERE DATA IS NULL AND ID = " + saved.get("ID")));
	}

	@Test
	public void db2HandlerTakesTheSameStandardPath() throws Exception {
		Table table = TableRegisterCenter.getInstance().findTable("BW_DOC");
		// The row is inserted before the handler runs, since store is given only ID 500 and its
		// lob columns must then hold the bean's values.
		new DataTrimmer(conn).execute("INSERT INTO BW_DOC (ID, TITLE) VALUES (500, 'db2')");
		SimpleBeanImpl bean = new SimpleBeanImpl();
		bean.getResource().put("ID", "500");
		bean.getResource().put("BODY", "from db2 handler");
		bean.getResource().put("DATA", new byte[] { 7, 8 });
		DefaultLob4DB2 handler = new DefaultLob4DB2();
		// The handler receives the connection before store is called.
		handler.loadConnection(conn);
		handler.store(table, bean);
		assertEquals("from db2 handler", row(500).get("BODY"));
		assertArrayEquals(new byte[] { 7, 8 }, (byte[]) row(500).get("DATA"));
	}

	@Test
	public void oracleHandlerWritesTheWholeClob() throws Exception {
		// plays the Oracle driver: the statements only answer, and the selected clob takes what is written
		final StringWriter written = new StringWriter();
		final DefaultClobImpl clob = new DefaultClobImpl("") {
			public Writer getCharacterOutputStream() {
				return written;
			}
		};
		// The array lets the lambda return proxies that are created after it: slot 0 answers
		// prepareStatement and slot 1 answers executeQuery.
		final Object[] statements = new Object[2];
		// One handler answers every proxy by method name: next is always true so a row is found,
		// getClob hands over the clob above, int-returning calls give 0 and everything else gives
		// null.
		InvocationHandler driver = (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("prepareStatement")) return statements[0];
			if (name.equals("executeQuery")) return statements[1];
			if (name.equals("getClob")) return clob;
			if (name.equals("next")) return true;
			return method.getReturnType() == int.class ? 0 : null;
		};
		ClassLoader loader = getClass().getClassLoader();
		statements[0] = Proxy.newProxyInstance(loader, new Class[] { PreparedStatement.class }, driver);
		statements[1] = Proxy.newProxyInstance(loader, new Class[] { ResultSet.class }, driver);
		DefaultLob4Oracle10gHandler handler = new DefaultLob4Oracle10gHandler();
		handler.loadConnection((Connection) Proxy.newProxyInstance(loader, new Class[] { Connection.class }, driver));
		SimpleBeanImpl bean = new SimpleBeanImpl();
		bean.getResource().put("ID", "1");
		// A mix of multi-byte characters and ASCII; the writer must receive the full string.
		bean.getResource().put("BODY", "\u7532\u9aa8\u6587abc");
		handler.store(TableRegisterCenter.getInstance().findTable("BW_DOC"), bean);
		assertEquals("\u7532\u9aa8\u6587abc", written.toString());
	}
}
