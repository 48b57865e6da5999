/*
 * Checks the BaseworkUtil entry points that save, update and delete rows of BW_ITEM and BW_PAIR,
 * and the remix and smart calls that update when an ID is given and insert when it is blank. Rows
 * come from request parameters, from beans the caller built, or from beans that carry their table.
 * Request variants read values by form name, and the X variants read several rows whose suffixes
 * come from a counter parameter. Each test gets a fresh connection and DataTrimmer, rolls back at
 * the end, and checks results by reading NAME back through the name helper.
 */
package org.privivex.basework.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.impl.SimpleBean4TableImpl;
import org.privivex.basework.impl.SimpleBeanImpl;
import org.privivex.mine.DataTrimmer;
import org.springframework.mock.web.MockHttpServletRequest;

public class BaseworkUtilTest {

	Connection conn;

	DataTrimmer trimmer;

	BaseworkUtil util = new BaseworkUtil();

	@BeforeClass
	public static void tables() throws Exception {
		TestDB.write(new File(TestDB.home(), "table/item.table"), "<annotate><table name=\"BW_ITEM\">"
				+ "<column><name>ID</name><form-name>id</form-name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>NAME</name><form-name>name</form-name><type>varchar</type></column>"
				+ "<column><name>QTY</name><form-name>qty</form-name><type>integer</type></column></table>"
				+ "<table name=\"BW_PAIR\"><column><name>A</name><form-name>a</form-name><type>integer</type><primary>yes</primary><auto-increment>no</auto-increment></column>"
				+ "<column><name>B</name><form-name>b</form-name><type>integer</type><primary>yes</primary><auto-increment>no</auto-increment></column>"
				+ "<column><name>NAME</name><form-name>name</form-name><type>varchar</type></column></table></annotate>");
		// BW_ITEM has a generated ID, while BW_PAIR has a two-column key with auto-increment off,
		// so the test supplies both parts.
		TestDB.rebuild("BW_ITEM", "BW_PAIR");
	}

	@Before
	public void open() throws Exception {
		conn = TestDB.connect();
		trimmer = new DataTrimmer(conn);
	}

	@After
	public void close() throws Exception {
		conn.rollback();
		conn.close();
	}

	static MockHttpServletRequest request(String... pairs) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/item.do");
		for (int i = 0; i < pairs.length; i += 2) {
			request.addParameter(pairs[i], pairs[i + 1]);
		}
		return request;
	}

	String name(Object id) {
		Map row = trimmer.searchSingleData("SELECT NAME FROM BW_ITEM WHERE ID = " + id);
		// Returns null when no row has the ID, which the delete checks rely on.
		return row == null ? null : (String) row.get("NAME");
	}

	@Test
	public void singleRowsFromARequest() throws Exception {
		Object id = util.manualSave("BW_ITEM", request("name", "a", "qty", "1"), conn).get("ID");
		assertEquals("a", name(id));
		Table table = TableRegisterCenter.getInstance().findTable("BW_ITEM");
		// The Table overload gets the ID as text and changes only NAME.
		util.manualUpdate(table, request("id", id.toString(), "name", "b"), conn);
		assertEquals("b", name(id));
		// Given an existing ID, remix updates that row.
		util.manualRemix("BW_ITEM", request("id", id.toString(), "name", "c"), conn);
		assertEquals("c", name(id));
		// With a blank ID, remix inserts a new row and returns its generated ID.
		Object other = util.manualRemix(table, request("id", "", "name", "d"), conn).get("ID");
		assertEquals("d", name(other));
		util.manualDelete("BW_ITEM", request("id", id.toString()), conn);
		assertEquals(null, name(id));
	}

	@Test
	public void manyRowsFromARequestFollowTheCounter() throws Exception {
		// The counter lists 1 and 2, so name_3 is never read and only two rows are saved.
		List saved = util.manualSaveX("BW_ITEM", "rows", request("rows", "1,2", "name_1", "x", "name_2", "y", "name_3", "z"), conn);
		assertEquals(2, saved.size());
		Object x = ((Map) saved.get(0)).get("ID");
		Object y = ((Map) saved.get(1)).get("ID");
		// The counter may name suffix 0.
		util.manualUpdateX("BW_ITEM", "rows", request("rows", "0", "id_0", x.toString(), "name_0", "x2"), conn);
		assertEquals("x2", name(x));
		// Suffix 1 carries an existing ID and is updated, while suffix 2 has a blank ID and is
		// inserted; its new ID is at index 1 of the result.
		List mixed = util.smartX("BW_ITEM", "rows", request("rows", "1,2", "id_1", y.toString(), "name_1", "y2", "id_2", "", "name_2", "new"), conn);
		assertEquals("y2", name(y));
		assertEquals("new", name(((Map) mixed.get(1)).get("ID")));
		util.manualDeleteX("BW_ITEM", "rows", request("rows", "1,2", "id_1", x.toString(), "id_2", y.toString()), conn);
		assertEquals(null, name(x));
		assertEquals(null, name(y));
		// With no counter parameter, manualSaveX and both smartX overloads return an empty list.
		assertTrue(util.manualSaveX("BW_ITEM", "rows", request("name", "no counter"), conn).isEmpty());
		assertTrue(util.smartX("BW_ITEM", "rows", request("name", "no counter"), conn).isEmpty());
		assertTrue(util.smartX(TableRegisterCenter.getInstance().findTable("BW_ITEM"), "rows", request("name", "no counter"), conn).isEmpty());
	}

	@Test
	public void aCompositeKeyNamesOneRow() throws Exception {
		for (String[] row : new String[][] { { "1", "1" }, { "1", "2" }, { "2", "1" } }) {
			// Rows (1,1), (1,2) and (2,1) share parts of their keys, and each is named by its two
			// digits.
			util.manualSave("BW_PAIR", request("a", row[0], "b", row[1], "name", row[0] + row[1]), conn);
		}
		// Both key parts must match, so only (1,1) is deleted, while "12" and "21" remain.
		util.manualDelete("BW_PAIR", request("a", "1", "b", "1"), conn);
		assertEquals(Arrays.asList("12", "21"), names(trimmer.searchMultiData("SELECT NAME FROM BW_PAIR ORDER BY NAME")));
	}

	static List names(List rows) {
		List names = new ArrayList();
		for (Object row : rows) {
			names.add(((Map) row).get("NAME"));
		}
		return names;
	}

	@Test
	public void beansTheCallerBuilt() throws Exception {
		SimpleBean bean = new SimpleBeanImpl();
		// The caller's bean is keyed by the form name, lower-case name.
		bean.getResource().put("name", "own");
		Object id = util.manualSave("BW_ITEM", bean, conn).get("ID");
		assertEquals("own", name(id));

		List list = new ArrayList();
		for (String n : new String[] { "l1", "l2" }) {
			SimpleBean b = new SimpleBeanImpl();
			b.getResource().put("name", n);
			list.add(b);
		}
		// Saves each bean of the list and returns one result map per bean, in list order.
		List saved = util.manualSaveX("BW_ITEM", list, conn);
		Object l1 = ((Map) saved.get(0)).get("ID");
		assertEquals("l1", name(l1));
		((SimpleBean) list.get(0)).getResource().put("name", "l1b");
		// The same bean object, changed after the save, is passed to the update.
		util.manualUpdateX("BW_ITEM", Arrays.asList(list.get(0)), conn);
		assertEquals("l1b", name(l1));
		util.manualDeleteX1("BW_ITEM", Arrays.asList(list.get(0)), conn);
		assertEquals(null, name(l1));
	}

	@Test
	public void beansThatCarryTheirTable() throws Exception {
		SimpleBean4TableImpl bean = new SimpleBean4TableImpl("BW_ITEM");
		// setColumnValue takes column names and setFormValue form names; both reach NAME.
		bean.setColumnValue("NAME", "by column");
		bean.setColumnValue("QTY", "7");
		// manualSaveX1 takes no table name, since each bean carries its own.
		Map saved = (Map) util.manualSaveX1(Arrays.asList(bean), conn).get(0);
		Object id = saved.get("ID");
		assertEquals("by column", name(id));
		assertEquals("7", trimmer.searchSingleData("SELECT QTY FROM BW_ITEM WHERE ID = " + id).get("QTY"));

		bean.setFormValue("name", "by form");
		util.manualUpdate1(bean, conn);
		assertEquals("by form", name(id));

		SimpleBean4TableImpl fresh = new SimpleBean4TableImpl(TableRegisterCenter.getInstance().findTable("BW_ITEM"));
		fresh.setFormValue("name", "smart");
		bean.setFormValue("name", "smart update");
		// The bean saved earlier is updated and fresh is inserted; result index 1 holds fresh's
		// new ID.
		List result = util.smartX1(Arrays.asList(bean, fresh), conn);
		assertEquals("smart update", name(id));
		assertEquals("smart", name(((Map) result.get(1)).get("ID")));
		util.manualDelete1(bean, conn);
		assertEquals(null, name(id));
		// After the delete, haveMoreData must find no row for the ID.
		assertFalse(trimmer.haveMoreData("SELECT * FROM BW_ITEM WHERE ID = " + id));
	}
}
