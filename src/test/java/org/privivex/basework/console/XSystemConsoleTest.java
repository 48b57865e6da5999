/*
 * Runs the save, update, remix and delete paths of BaseworkUtil and XSystemConsole against a real
 * database, using mock POST requests to /shop.do. The class setup writes two tables and a process
 * file, then rebuilds both tables. The process file maps act=order to a customer followed by its
 * order rows, and act=customer to the customer alone. Each test takes its own connection with
 * autocommit off and rolls it back afterwards, so rows never outlive the test that wrote them.
 */
package org.privivex.basework.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.SimpleBeanMachining;
import org.privivex.basework.Table;
import org.privivex.basework.impl.CommonBean4HSQ;
import org.privivex.basework.tools.BaseworkUtil;
import org.privivex.mine.DataTrimmer;
import org.springframework.mock.web.MockHttpServletRequest;

public class XSystemConsoleTest {

	/** The machining class that the .process file names: it writes the name in upper case. */
	public static class UpperName implements SimpleBeanMachining {
		/**
		 * Upper-cases the name form value in place and returns the same bean; a missing name is
		 * left alone.
		 */
		public SimpleBean machining(SimpleBean simplex, Table table, CommonBean4HSQ bean, Connection conn, int position) {
			Object name = simplex.getResource().get("name");
			if (name != null) {
				simplex.getResource().put("name", name.toString().toUpperCase());
			}
			return simplex;
		}
	}

	Connection conn;

	@BeforeClass
	public static void files() throws Exception {
		File home = TestDB.home();
		TestDB.write(new File(home, "table/shop.table"), "<annotate>"
				+ "<table name=\"BW_CUSTOMER\"><column><name>ID</name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>NAME</name><form-name>name</form-name><type>varchar</type><length>40</length></column></table>"
				+ "<table name=\"BW_ORDER\"><column><name>ID</name><form-name>orderId</form-name><type>integer</type><primary>yes</primary></column>"
				+ "<column><name>CUSTOMER_ID</name><form-name>customerId</form-name><type>integer</type>"
				+ "<foreign><referencing-table>BW_CUSTOMER</referencing-table><referencing-column>ID</referencing-column></foreign></column>"
				+ "<column><name>ITEM</name><form-name>item</form-name><type>varchar</type><length>40</length></column>"
				+ "<column><name>QTY</name><form-name>qty</form-name><type>integer</type></column></table>"
				+ "</annotate>");
		// The order command's first process runs UpperName; its second takes its row numbers from
		// the rows field.
		TestDB.write(new File(home, "process/shop.process"), "<processes><servlet-process><servlet-name>/shop.do</servlet-name>"
				+ "<command method-name=\"act\" method-value=\"order\"><process machining=\"" + UpperName.class.getName() + "\">BW_CUSTOMER</process>"
				+ "<process mode=\"multi\" counterName=\"rows\">BW_ORDER</process></command>"
				+ "<command method-name=\"act\" method-value=\"customer\"><process>BW_CUSTOMER</process></command>"
				+ "</servlet-process></processes>");
		// Drops and recreates both tables, so each run starts from empty tables.
		TestDB.rebuild("BW_CUSTOMER", "BW_ORDER");
	}

	@Before
	public void open() throws Exception {
		conn = TestDB.connect();
	}

	@After
	public void close() throws Exception {
		conn.rollback();
		conn.close();
	}

	static MockHttpServletRequest post(String... pairs) {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/app/shop.do");
		// The servlet path, not the request URI, is what the tests vary to pick a servlet process.
		request.setServletPath("/shop.do");
		for (int i = 0; i < pairs.length; i += 2) {
			request.addParameter(pairs[i], pairs[i + 1]);
		}
		return request;
	}

	@Test
	public void saveCarriesTheNewKeyIntoTheRowsOfTheNextProcess() throws Exception {
		// rows lists the suffixes 1 and 3, so item_1/qty_1 and item_3/qty_3 become two order rows
		// and item_2 is ignored.
		Map result = new BaseworkUtil().automaticSave(post("act", "order", "name", "ann", "rows", "1,3",
				"item_1", "pen", "qty_1", "2", "item_3", "ink", "qty_3", "5", "item_2", "skipped"), conn);
		// No ID was posted; the key the save produced comes back in the result and is written into
		// each order's CUSTOMER_ID.
		Object customerId = result.get("ID");
		assertEquals("ANN", result.get("NAME"));
		List orders = (List) result.get("BW_ORDER");
		assertEquals(2, orders.size());
		DataTrimmer trimmer = new DataTrimmer(conn);
		assertEquals("ANN", trimmer.searchSingleData("SELECT NAME FROM BW_CUSTOMER WHERE ID = " + customerId).get("NAME"));
		List rows = trimmer.searchMultiData("SELECT CUSTOMER_ID, ITEM, QTY FROM BW_ORDER ORDER BY ITEM");
		assertEquals(2, rows.size());
		// Sorted by ITEM, ink comes before pen, so row 0 holds qty 5 and row 1 is the pen order.
		assertEquals("ink", ((Map) rows.get(0)).get("ITEM"));
		// toString lets the number be compared without depending on the driver's numeric type.
		assertEquals("5", ((Map) rows.get(0)).get("QTY").toString());
		assertEquals(customerId.toString(), ((Map) rows.get(1)).get("CUSTOMER_ID").toString());
	}

	@Test
	public void updateRemixAndDeleteFollowTheCommand() throws Exception {
		BaseworkUtil util = new BaseworkUtil();
		Object id = util.automaticSave(post("act", "customer", "name", "bob"), conn).get("ID");
		DataTrimmer trimmer = new DataTrimmer(conn);
		assertEquals("bob", trimmer.searchSingleData("SELECT NAME FROM BW_CUSTOMER WHERE ID = " + id).get("NAME"));

		util.automaticUpdate(post("act", "customer", "ID", id.toString(), "name", "rob"), conn);
		assertEquals("rob", trimmer.searchSingleData("SELECT NAME FROM BW_CUSTOMER WHERE ID = " + id).get("NAME"));

		// remix with an existing ID updates that row; with an empty ID it inserts a new row under
		// a new key.
		util.automaticRemix(post("act", "customer", "ID", id.toString(), "name", "roberta"), conn);
		assertEquals("roberta", trimmer.searchSingleData("SELECT NAME FROM BW_CUSTOMER WHERE ID = " + id).get("NAME"));
		Object other = util.automaticRemix(post("act", "customer", "ID", "", "name", "new"), conn).get("ID");
		assertFalse(id.toString().equals(String.valueOf(other)));
		assertEquals("new", trimmer.searchSingleData("SELECT NAME FROM BW_CUSTOMER WHERE ID = " + other).get("NAME"));

		util.automaticDelete(post("act", "customer", "ID", id.toString()), conn);
		assertFalse(trimmer.haveMoreData("SELECT * FROM BW_CUSTOMER WHERE ID = " + id));
	}

	@Test
	public void noMatchingCommandGivesNullAndAnUnknownPathThrows() throws Exception {
		// A known path whose commands match no act value makes RUN2SAVE return null.
		assertNull(new XSystemConsole().RUN2SAVE(post("act", "nothing", "name", "x"), conn));
		MockHttpServletRequest request = post("act", "customer");
		request.setServletPath("/none.do");
		try {
			new XSystemConsole().RUN2SAVE(request, conn);
			// Thrown only when RUN2SAVE returns normally; it is not an XSystemConsoleRunException,
			// so the catch below lets it through.
			throw new AssertionError("an unknown path was run");
		} catch (XSystemConsoleRunException expected) {
		}
	}
}
