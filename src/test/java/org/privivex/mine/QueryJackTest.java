/*
 * Tests paging with QueryJack. A one-time setup fills BW_PAGE with 23 rows. Each tool gets a count
 * query, a row query ordered by ID, the shared connection, a page size, a page number and a link
 * target, and then work() returns that page's rows. Labels and controllers taken from a tool after
 * work() render the page summary, the navigation links, numbered links and page-number inputs. The
 * tests check that HTML and that rendering twice gives the same text.
 */
package org.privivex.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;

public class QueryJackTest {

	/**
	 * Shared by every test and every tool built here, and closed only after the class.
	 */
	static Connection conn;

	@BeforeClass
	public static void rows() throws Exception {
		conn = TestDB.connect();
		TestDB.drop(conn, "BW_PAGE");
		Statement st = conn.createStatement();
		st.execute("CREATE TABLE BW_PAGE (ID int PRIMARY KEY, NAME varchar(20))");
		// With 23 rows and a page size of 10, the pages hold 10, 10 and 3 rows.
		for (int i = 1; i <= 23; i++) {
			st.execute("INSERT INTO BW_PAGE VALUES (" + i + ", 'n" + i + "')");
		}
		st.close();
		conn.commit();
	}

	@AfterClass
	public static void close() throws Exception {
		conn.close();
	}

	/**
	 * Page size 10, no cache and no filter.
	 */
	static QueryJack jack(String pageNO) {
		return jack(pageNO, false, "10", "");
	}

	/**
	 * The where text is appended to both queries, so the count and the rows describe the same
	 * subset; it must begin with a space.
	 */
	static QueryJack jack(String pageNO, boolean useCache, String count, String where) {
		QueryJack jack = QueryJackFactory.getInstance().createQueryJack(useCache);
		jack.setParameter(QueryJackFactory.PAGINATION_SQL1, "SELECT COUNT(*) FROM BW_PAGE" + where);
		jack.setParameter(QueryJackFactory.PAGINATION_SQL2, "SELECT ID, NAME FROM BW_PAGE" + where + " ORDER BY ID");
		jack.setParameter(QueryJackFactory.DATABASE_CONNECTION, conn);
		jack.setParameter(QueryJackFactory.PAGINATION_COUNT, count);
		jack.setParameter(QueryJackFactory.PAGINATION_PAGENO, pageNO);
		jack.setParameter(QueryJackFactory.PAGINATION_LINKSTRING, "list.do");
		return jack;
	}

	static String label(Label label) {
		// Joins the four navigation parts in order: start, previous, next, end.
		return "" + label.startLabel() + label.previousLabel() + label.nextLabel() + label.endLabel();
	}

	@Test
	public void pagesThroughTheRowsWithLinksAndControls() throws Exception {
		QueryJack first = jack("1");
		List rows = first.work();
		assertEquals(10, rows.size());
		assertEquals("n1", ((Map) rows.get(0)).get("NAME"));
		// PAGINATION_NUMBER is the row's position across all pages, as a string; the first row of
		// page 2 is (2 - 1) * 10 + 1 = 11.
		assertEquals("1", ((Map) rows.get(0)).get("PAGINATION_NUMBER"));
		Label label = first.getLabel();
		assertEquals("共23条数据，第1/3页", label.displayLabel());
		String links = label(label);
		// On page 1 the start label is bare text and the previous label is empty, so the link to
		// page 2 follows straight on.
		assertTrue(links, links.startsWith("首<a href=\"javascript:goToNextPage(2);\"\" title=\"下一页\">下</a>"));
		assertTrue(links, links.endsWith("goToNextPage(3);\"\" title=\"尾页\">末</a>"));

		QueryJack middle = jack("2");
		rows = middle.work();
		assertEquals("n11", ((Map) rows.get(0)).get("NAME"));
		assertEquals("11", ((Map) rows.get(0)).get("PAGINATION_NUMBER"));
		links = label(middle.getLabel());
		assertTrue(links, links.contains("goToNextPage(1);\"\" title=\"上一页\"") && links.contains("goToNextPage(3);\"\" title=\"下一页\""));

		rows = jack("3").work();
		assertEquals(3, rows.size());
		assertEquals("n23", ((Map) rows.get(2)).get("NAME"));
		// A page number past the end gives the last page, 3, and an empty page number still yields
		// a full page of 10.
		QueryJack past = jack("99");
		assertEquals(3, past.work().size());
		assertEquals(3, past.getLabel().current());
		assertEquals(10, jack("").work().size());
	}

	@Test
	public void numberedLinksAndControlsAreDrawnOncePerCall() throws Exception {
		QueryJack jack = jack("3");
		jack.work();
		Label label = jack.getLabel();
		// With a part count of 2, page 3 of 3 shows a jump link to page 1 and no link to a page 4,
		// which does not exist.
		label.setPartCount(2);
		String once = label.continuousLabel().toString();
		assertTrue(once, once.contains("第3页") && once.contains("goToNextPage(1);\"\" title=\"前2页\"") && !once.contains("title=\"第4页\""));
		// A second call gives the same text, so nothing builds up between calls.
		assertEquals(once, label.continuousLabel().toString());

		QueryJack none = jack("1", false, "10", " WHERE ID < 0");
		assertEquals(0, none.work().size());
		Label empty = none.getLabel();
		empty.setPartCount(2);
		// With no rows there is no page to link to.
		assertEquals("no rows, no numbered links", -1, empty.continuousLabel().toString().indexOf("goToNextPage("));

		// The controller is bound to the form name, and its default type reads the page number
		// from document.listForm.tempPageNO.
		Controller controller = jack.getController("listForm");
		String input = controller.getController().toString();
		assertTrue(input, input.contains("document.listForm.tempPageNO"));
		assertEquals(input, controller.getController().toString());
		controller.setType(PaginationController.SELECT);
		String select = controller.getController().toString();
		// The select type lists one option per page, 3 here, with the current page selected.
		assertEquals(3, select.split("<option").length - 1);
		assertTrue(select.contains("<option value=\"3\" selected>"));
		// The script sends the chosen page by setting the form action to the link string with a
		// pageNO parameter.
		String script = controller.getControlScript(true).toString();
		assertTrue(script, script.contains("document.listForm.action=\"list.do?pageNO=\"+str;"));
	}

	@Test
	public void aSharedToolReadsAgainAtAnotherPageSize() throws Exception {
		// Two cached tools run the same queries at page sizes 10 and 5. The second must read again
		// rather than reuse ten rows, so its last row is n5.
		assertEquals(10, jack("1", true, "10", "").work().size());
		List rows = jack("1", true, "5", "").work();
		assertEquals(5, rows.size());
		assertEquals("n5", ((Map) rows.get(4)).get("NAME"));
	}

	/**
	 * A tool given the count query and the connection but no row query must fail in work() with
	 * PaginationException.
	 */
	@Test(expected = PaginationException.class)
	public void aMissingQueryIsRefused() throws Exception {
		QueryJack jack = QueryJackFactory.getInstance().createQueryJack(true);
		jack.setParameter(QueryJackFactory.DATABASE_CONNECTION, conn);
		jack.setParameter(QueryJackFactory.PAGINATION_SQL1, "SELECT COUNT(*) FROM BW_PAGE");
		jack.work();
	}
}
