/*
 * Exercises DataFilter, which groups rows whose compare fields are equal and folds their operation
 * fields together: integers by summing and text by joining. Rows reach it through a provider,
 * which is either an in-memory list (TempDataProvider) or the result of a SQL query
 * (RSDataProvider). The FiltFaith says which fields are keys and which are combined.
 */
package org.privivex.mine.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.mine.DataTrimmer;
import org.privivex.mine.StringTool;
import org.privivex.mine.fountain.RSDataProvider;
import org.privivex.mine.fountain.TempDataProvider;

public class DataFilterTest {

	static Map row(String dept, String qty, String who) {
		Map row = new HashMap();
		row.put("DEPT", dept);
		row.put("QTY", qty);
		row.put("WHO", who);
		return row;
	}

	/**
	 * DEPT is the grouping key; QTY is summed as an integer and WHO joined as text.
	 */
	static FiltFaith faith() {
		FiltFaith faith = new FiltFaith();
		faith.addCompare("DEPT", StringTool.transformType("varchar"));
		faith.addOperation("QTY", StringTool.transformType("integer"));
		faith.addOperation("WHO", StringTool.transformType("varchar"));
		return faith;
	}

	@Test
	public void rowsWithEqualCompareFieldsAreMerged() throws Exception {
		List rows = new ArrayList();
		rows.add(row("a", "1", "ann"));
		rows.add(row("b", "5", "bob"));
		rows.add(row("a", "2", "al"));
		rows.add(row("a", "4", "amy"));
		DataFilter filter = new DataFilter(faith(), ",");
		List merged = filter.doFilt(new TempDataProvider(rows));
		// Group a sums 1+2+4 to "7" and joins its names in input order, while group b keeps its
		// single 5.
		assertEquals(2, merged.size());
		assertEquals("7", ((Map) merged.get(0)).get("QTY"));
		assertEquals("ann,al,amy", ((Map) merged.get(0)).get("WHO"));
		assertEquals("5", ((Map) merged.get(1)).get("QTY"));
		// By default filtering leaves the source list as it was; after clearSourceData the same
		// call empties it.
		assertEquals(4, rows.size());

		filter.clearSourceData();
		filter.doFilt(new TempDataProvider(rows));
		assertTrue(rows.isEmpty());
	}

	@Test
	public void keysThatDifferOnlyWhereTheDigitsFallStayApart() throws Exception {
		FiltFaith faith = new FiltFaith();
		faith.addCompare("ACCOUNT", StringTool.transformType("varchar"));
		faith.addCompare("SUB", StringTool.transformType("varchar"));
		faith.addOperation("QTY", StringTool.transformType("integer"));
		List rows = new ArrayList();
		// Joined end to end, both keys read "111", yet the filter must still keep the two rows
		// apart.
		for (String[] values : new String[][] { { "1", "11" }, { "11", "1" } }) {
			Map row = new HashMap();
			row.put("ACCOUNT", values[0]);
			row.put("SUB", values[1]);
			row.put("QTY", "1");
			rows.add(row);
		}
		assertEquals(2, new DataFilter(faith).doFilt(new TempDataProvider(rows)).size());
	}

	@Test
	public void rowsComeFromSqlOrAMap() throws Exception {
		Connection conn = TestDB.connect();
		try {
			TestDB.drop(conn, "BW_MERGE");
			new DataTrimmer(conn).executeBatch("CREATE TABLE BW_MERGE (DEPT varchar(5), QTY int, WHO varchar(10));"
					+ "INSERT INTO BW_MERGE VALUES ('x', 3, 'p');INSERT INTO BW_MERGE VALUES ('x', 4, 'q')");
			// With no separator argument, text is joined with a space, so WHO becomes "p q" while
			// QTY 3+4 gives "7".
			List merged = new DataFilter(faith()).doFilt(new RSDataProvider("SELECT * FROM BW_MERGE", conn));
			assertEquals(1, merged.size());
			assertEquals("7", ((Map) merged.get(0)).get("QTY"));
			assertEquals("p q", ((Map) merged.get(0)).get("WHO"));
		} finally {
			conn.rollback();
			conn.close();
		}
		Map map = row("m", "1", "z");
		// A provider built from one map hands back that very instance.
		assertSame(map, new TempDataProvider(map).offer2());
	}
}
