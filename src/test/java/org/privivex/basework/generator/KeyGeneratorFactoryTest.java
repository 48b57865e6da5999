/*
 * Checks how saves fill in primary keys for two scratch tables. One table has a varchar key that
 * is generated as a random code sized to the column. The other has a long key whose values come
 * from XSYSTEM_KEYSTORE. The class setup writes the table description and rebuilds the tables
 * once. Each test saves through BaseworkUtil on its own connection and rolls back at the end. The
 * keystore test also checks that selfInspection realigns stored values with the real column
 * maximum and drops entries for tables that no longer exist.
 */
package org.privivex.basework.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.impl.SimpleBeanImpl;
import org.privivex.basework.tools.BaseworkUtil;
import org.privivex.mine.DataTrimmer;

public class KeyGeneratorFactoryTest {

	@BeforeClass
	public static void tables() throws Exception {
		File home = TestDB.home();
		TestDB.write(new File(home, "table/keys.table"), "<annotate>"
				+ "<table name=\"BW_VKEY\"><column><name>CODE</name><type>varchar</type><length>12</length><primary>yes</primary></column>"
				+ "<column><name>NAME</name><type>varchar</type></column></table>"
				+ "<table name=\"BW_NKEY\"><column><name>ID</name><type>long</type><primary>yes</primary><auto-increment>no</auto-increment></column>"
				+ "<column><name>NAME</name><type>varchar</type></column></table></annotate>");
		// XSYSTEM_KEYSTORE is rebuilt along with the two tables, so the numeric test can expect
		// its first key to be 1.
		TestDB.rebuild("BW_VKEY", "BW_NKEY", "XSYSTEM_KEYSTORE");
	}

	/**
	 * Saves a bean that holds only NAME, leaving the key column to the generator, and returns the
	 * map from manualSave, from which the tests read the key.
	 */
	static Map save(String table, Connection conn) throws Exception {
		SimpleBeanImpl bean = new SimpleBeanImpl();
		bean.getResource().put("NAME", "x");
		return new BaseworkUtil().manualSave(table, bean, conn);
	}

	@Test
	public void varcharKeyIsRandomOfTheColumnsLength() throws Exception {
		Connection conn = TestDB.connect();
		try {
			String code = (String) save("BW_VKEY", conn).get("CODE");
			// The pattern asks for a letter followed by 11 letters or digits, 12 in all, matching
			// the length the description gives CODE.
			assertTrue(code, code.matches("[A-Za-z][A-Za-z0-9]{11}"));
			assertTrue(new DataTrimmer(conn).haveMoreData("SELECT * FROM BW_VKEY WHERE CODE = '" + code + "'"));
		} finally {
			conn.rollback();
			conn.close();
		}
	}

	@Test
	public void keyGivenToAnEasyBeanIsTheKeyWritten() throws Exception {
		org.springframework.mock.web.MockHttpServletRequest request = new org.springframework.mock.web.MockHttpServletRequest("POST", "/k.do");
		// CODE is sent blank, and the asserts below need a generated 12-character key both in the
		// result and in the stored row.
		request.addParameter("CODE", "");
		request.addParameter("NAME", "easy");
		Connection conn = TestDB.connect();
		try {
			String code = (String) new BaseworkUtil().manualSave("BW_VKEY", new org.privivex.basework.impl.SimpleBean2Easy(request, "BW_VKEY"), conn).get("CODE");
			assertEquals(12, code.length());
			assertEquals(code, new DataTrimmer(conn).searchSingleData("SELECT CODE FROM BW_VKEY WHERE NAME = 'easy'").get("CODE"));
		} finally {
			conn.rollback();
			conn.close();
		}
	}

	@Test
	public void numberKeyComesFromTheKeystoreAndFollowsTheRealMaximum() throws Exception {
		Connection conn = TestDB.connect();
		try {
			DataTrimmer trimmer = new DataTrimmer(conn);
			assertEquals("1", save("BW_NKEY", conn).get("ID"));
			assertEquals("2", save("BW_NKEY", conn).get("ID"));
			assertEquals("2", trimmer.searchSingleData("SELECT KEYVALUE FROM XSYSTEM_KEYSTORE WHERE TABLENAME = 'BW_NKEY' AND KEYNAME = 'ID'").get("KEYVALUE"));

			trimmer.execute("INSERT INTO BW_NKEY (ID, NAME) VALUES (40, 'by hand')");
			// The row with ID 40 was written past the keystore, so the inspection must raise the
			// stored value from 2 to 40.
			KeyGeneratorFactory.getInstance().selfInspection(conn);
			assertEquals("40", trimmer.searchSingleData("SELECT KEYVALUE FROM XSYSTEM_KEYSTORE WHERE TABLENAME = 'BW_NKEY'").get("KEYVALUE"));
			// The factory is reset before saving again, and the next key is then expected to be
			// 41, one past the realigned value.
			KeyGeneratorFactory.getInstance().reset();
			assertEquals("41", save("BW_NKEY", conn).get("ID"));

			// No BW_GONE table exists, so the next inspection must remove this keystore entry.
			trimmer.execute("INSERT INTO XSYSTEM_KEYSTORE (TABLENAME, KEYNAME, KEYVALUE) VALUES ('BW_GONE', 'ID', 7)");
			KeyGeneratorFactory.getInstance().selfInspection(conn);
			assertTrue("a table that is gone leaves the keystore", !trimmer.haveMoreData("SELECT * FROM XSYSTEM_KEYSTORE WHERE TABLENAME = 'BW_GONE'"));
		} finally {
			conn.rollback();
			conn.close();
		}
	}
}
