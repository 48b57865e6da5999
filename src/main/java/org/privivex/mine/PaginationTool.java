/*
 * Serves one page of an SQL result as a list of maps keyed by column label. The count query sizes
 * the pages, and the full query's rows are skipped forward to the start of the page. process runs
 * the count, drops cached pages when the total or the page size changes, and clamps the requested
 * page into range. It then either reads the page through flip or returns it from the per-instance
 * PageInfoContainer cache. Instances come from a static pool keyed by the count query or are built
 * fresh, and each thread supplies its own connection. After process, the label and controller
 * getters hand out the page numbers and the link it computed.
 */
package org.privivex.mine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Pages through a query. countSql must return the row count in the first column of its first
 * row. querySql returns all rows, and the rows before the requested page are skipped forward.
 * Fetched pages are cached per countSql until the count or the page size changes.
 */
public class PaginationTool extends DataTrimmerPlug {
	
	/**
	 * Backs getInstance and is keyed by the count SQL; nothing here removes entries, so a pooled
	 * tool keeps its cached pages for as long as the class is loaded.
	 */
	private static Map pool = new Hashtable();
	private int cursorMoveLabel = 0;
	
	/**
	 * Page cache for this tool; init sets its key to the count SQL.
	 */
	private PageInfoContainer container = null;
	private String countSql = null;
	private String querySql = null;
	/**
	 * Row total from the last count query that returned a row.
	 */
	private int totalInfo = 0;
	private int totalPage = 0;
	private int currentPageNO = 0;
	private int previousPageNO = 0;
	private int nextPageNO = 0;
	/**
	 * Page to serve, 1-based; both setters keep it at 1 or more.
	 */
	private int arrivePageNO = 1;
	/**
	 * process replaces this on every call, and a value of zero or less is widened to the row
	 * total.
	 */
	private int displayCountInPerPage = 10;
	/** Each thread's own connection, so a shared tool never runs on another caller's. */
	private ThreadLocal conn = new ThreadLocal();
	/**
	 * Base link for the controller; setLinkString adds "?" or "&" so that page parameters can
	 * follow.
	 */
	private String linkString = new String("PageinationTool's_undefined_link");
	/**
	 * Number of rows actually returned, which is below the page size on a short last page.
	 */
	private int displayCountInCurrentPage = 0;
	private Render renderObject;

	private PaginationTool() {
		container = new PageInfoContainer();
	}

	/**
	 * One tool per count query, so callers passing the same countSql share its state and cached pages.
	 * A later call's querySql is ignored; only the calling thread's connection is set on every call.
	 */
	public static synchronized PaginationTool getInstance(String countSql,
			String querySql, Connection conn_) {
		PaginationTool paginationTool = null;
		if (!pool.containsKey(countSql)) {
			paginationTool = new PaginationTool();
			paginationTool.countSql = countSql;
			paginationTool.querySql = querySql;
			paginationTool.container.init(countSql);
			pool.put(countSql, paginationTool);
		} else {
			paginationTool = (PaginationTool) pool.get(countSql);
		}
		paginationTool.conn.set(conn_);
		return paginationTool;
	}

	/**
	 * Builds an unpooled tool with its own empty cache, so no pages are shared with other callers.
	 */
	public static PaginationTool newInstance(String countSql, String querySql,
			Connection conn_) {
		PaginationTool paginationTool = new PaginationTool();
		paginationTool.countSql = countSql;
		paginationTool.querySql = querySql;
		paginationTool.conn.set(conn_);
		paginationTool.container.init(countSql);
		return paginationTool;
	}

	public void setRender(Render renderObject_) {
		this.renderObject = renderObject_;
	}

	private void setCursorMoveLabel(int i) {

	}

	private int getCurrentPageNO() {
		return currentPageNO;
	}

	private int getArrivePageNO() {
		return arrivePageNO;
	}

	/**
	 * Drops one cached page so the next lookup of it goes to the database; blank input does
	 * nothing, and a non-numeric value is swallowed by the empty catch.
	 */
	private void updateThePageInfo(String updatePageNO_) {
		try {
			if (updatePageNO_ != null && !updatePageNO_.trim().equals(""))
				this.container.updateThePageInfoInPool(Integer
						.parseInt(updatePageNO_));
		} catch (Exception _Exception) {
		}
	}

	private void setArrivePageNO(int arrivePageNO_) {
		if (arrivePageNO_ < 1)
			arrivePageNO_ = 1;
		this.arrivePageNO = arrivePageNO_;
	}

	/**
	 * Blank, "null" and "0" all mean page 1. Text that fails to parse keeps the current page
	 * ("abc" leaves arrivePageNO unchanged), while "-3" parses and is clamped to 1.
	 */
	private void setArrivePageNO(String arrivePageNO_) {

		if (arrivePageNO_ == null || arrivePageNO_.trim().equals("")
				|| arrivePageNO_.trim().equals("null")
				|| arrivePageNO_.trim().equals("0")) {
			arrivePageNO_ = "1";
		}
		try {
			setArrivePageNO(Integer.parseInt(arrivePageNO_));
		} catch (Exception _Exception) {
			setArrivePageNO(this.arrivePageNO);
		}
	}

	private int getDisplayCountInPerPage() {
		return displayCountInPerPage;
	}

	private void setDisplayCountInPerPage(int displayCountInPerPage_) {
		this.displayCountInPerPage = displayCountInPerPage_;
	}

	private String getLinkString() {
		return linkString;
	}

	/**
	 * "list.do" becomes "list.do?" and "list.do?a=1" becomes "list.do?a=1&"; a null or blank value
	 * keeps the previous link.
	 */
	private void setLinkString(String linkString_) {
		if (linkString_ != null && !linkString_.trim().equals("")) {
			if (linkString_.indexOf("?") != -1) {
				linkString_ += "&";
			} else {
				linkString_ += "?";
			}
			this.linkString = linkString_;
		}
	}

	private int getDisplayCountInCurrentPage() {
		return this.displayCountInCurrentPage;
	}

	/**
	 * Returns the rows of the requested page, or null when the calling thread has no connection.
	 * The arguments are the page to show, a page to evict from the cache first, the page size and
	 * the base link.
	 */
	public synchronized List process(String arrivePageNO_,
			String updatePageNO_, int displayCountInPerPage_,
			String appendLinkString_) throws PaginationException {
		List result = null;
		if (conn.get() == null) {
			System.err.println("运行分页工具过程(process)方法要有效的数据库链接");
			return null;
		}
		// The size is stored before countInfo so that its check against the cached size sees this
		// call's size.
		this.setDisplayCountInPerPage(displayCountInPerPage_);
		this.setArrivePageNO(arrivePageNO_);
		// Eviction comes before the cache lookup below, so the named page is read fresh even when
		// it is the page requested.
		this.updateThePageInfo(updatePageNO_);
		this.setLinkString(appendLinkString_);
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		List list = new ArrayList();
		try {
			this.countInfo();
			// Zero or less puts everything on one page: with 37 rows the size becomes 37 and
			// countPage gives 1 page.
			if (displayCountInPerPage_ <= 0) {
				this.setDisplayCountInPerPage(totalInfo);
			}
			this.countPage(totalInfo);
			// Page 9 of 4 becomes 4. With no rows totalPage is 0 and setArrivePageNO lifts it to
			// 1; flip then returns an empty list, which is cached like any other page.
			if (this.totalPage < this.getArrivePageNO()) {
				this.setArrivePageNO(this.totalPage);
			}
			int where = this.getPageInfoFromWhere(this.getArrivePageNO());
			if (where == 0) {
				// The whole querySql result is read and flip skips the earlier rows, so the cost
				// grows with the page number.
				ptmt = ((Connection) conn.get()).prepareStatement(querySql);
				rs = ptmt.executeQuery();
				// The page is stored under its number after flip fills it, so a later call with
				// the same total and size skips the query.
				this.container
						.putCushionInfoInPool(this.getArrivePageNO(), flip(
								this.getArrivePageNO(), rs, list));
			} else if (where == 1) {
				// Hands back the very list object held in the cache.
				list = this.container.getCushionInfoFromPool(this
						.getArrivePageNO());
			}
			currentPageNO = this.getArrivePageNO();
			// Previous and next are simply one less and one more, not clamped to 1 or totalPage.
			previousPageNO = this.getArrivePageNO() - 1;
			nextPageNO = this.getArrivePageNO() + 1;
			this.displayCountInCurrentPage = list.size();
			result = list;
		} catch (Exception sqle) {
			// countInfo catches its own SQL errors, so this wraps failures of the page query and
			// anything else thrown above.
			throw new PaginationException("execute pagination-sql "
					+ "(" + this.querySql + ") error.", sqle);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace(System.out);
				}
			}
			if (ptmt != null) {
				try {
					ptmt.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace(System.out);
				}
			}
		}
		return result;
	}

	/**
	 * On an SQL error totalInfo keeps its earlier value. A total or a page size that differs from
	 * the stored one drops every cached page for this key, since the page contents may have shifted.
	 */
	private void countInfo() {
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try {
			ptmt = ((Connection) this.conn.get()).prepareStatement(countSql);
			rs = ptmt.executeQuery();
			// If the count query returns no row, totalInfo keeps its previous value.
			if (rs.next()) {
				totalInfo = rs.getInt(1);
			}
			// getInfoTotalByKey runs first and creates the stored entry that getPageSizeByKey then
			// reads.
			if (container.getInfoTotalByKey() != totalInfo || container.getPageSizeByKey() != displayCountInPerPage) {
				container.cleanPageInfoPool();
				container.setInfoTotalByKey(totalInfo);
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.out);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace(System.out);
				}
			}
			if (ptmt != null) {
				try {
					ptmt.close();
				} catch (SQLException sqle) {
					sqle.printStackTrace(System.out);
				}
			}
		}
	}

	private void countPage(int totalInfo_) {
		if (totalInfo < 0)
			totalInfo = 0;
		if (this.displayCountInPerPage > 0) {
			// Ceiling division: 23 rows at 10 per page leave 23 % 10 = 3, so 23 / 10 + 1 = 3
			// pages; 20 rows give exactly 2.
			totalPage = (totalInfo_ % this.displayCountInPerPage <= 0) ? (totalInfo_ / this.displayCountInPerPage)
					: (totalInfo_ / this.displayCountInPerPage + 1);
		} else {
			totalPage = 1;
		}
	}

	/**
	 * Returns one {column label, java.sql.Types code as text} pair per column, in select order. On
	 * an SQLException it returns whatever was filled so far, or null if the column count could not
	 * be read.
	 */
	private String[][] getTableFieldInfo(ResultSetMetaData rsmd) {
		String[][] list = (String[][])null;
		try {
			int count = rsmd.getColumnCount();
			list = new String[count][2];
			for (int i = 0; i < count; i++) {
				list[i][0] = rsmd.getColumnLabel(i + 1);
				list[i][1] = String.valueOf(rsmd.getColumnType(i + 1));
			}
			return list;
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.out);
		}
		return list;
	}

	/**
	 * Appends page pageNO to list and returns it; a page outside 1..totalPage leaves the list
	 * unchanged.
	 */
	private List flip(int pageNO, ResultSet rs, List list) {
		try {
			if (pageNO > 0 && pageNO <= this.totalPage) {
				String[][] fieldlist = getTableFieldInfo(rs.getMetaData());
				// Counts the rows consumed so far, giving the 0-based index in the whole result
				// that render receives.
				int _count = 0;
				// skip the rows of the preceding pages
				for (int count = 0; count < (pageNO - 1)
						* this.displayCountInPerPage; count++) {
					rs.next();
					_count ++;
				}
				Map map = null;
				int type = 0;
				Object columnValue = null;
				for (int count = 0; count < this.displayCountInPerPage; count++) {
					if (rs.next()) {
						map = new HashMap();
						// A 1-based row number across all pages: page 3 at 10 per page numbers its
						// rows 21 to 30.
						map
								.put(
										"PAGINATION_NUMBER",
										String
												.valueOf((pageNO - 1)
														* this
																.getDisplayCountInPerPage()
														+ count + 1));
						for (int i = 0; i < fieldlist.length; i++) {
							type = Integer.parseInt(fieldlist[i][1]);
							columnValue = getResultValue(rs, fieldlist[i][0], type);
							map.put(fieldlist[i][0], columnValue);
						}
						// The render hook sees each row map before it is added. It receives the
						// row's index in the whole result (_count), its position within the page
						// (count) and this thread's connection.
						if (this.renderObject != null) {
							this.renderObject.render(map, _count, count, (Connection) this.conn.get());
						}
						list.add(map);
						_count ++;
					} else
						break;
				}
				return list;
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace(System.out);
		}
		return list;
	}

	/**
	 * Passes the page shown, the page count and the base link from the last process call, so call
	 * this after process.
	 */
	public Controller getFormController(Controller controller_) {
		controller_.needParameter(arrivePageNO, totalPage, linkString);
		return controller_;
	}

	public Controller getFormController(String formName_, Controller controller_) {
		if (controller_ != null) {
			controller_.setForm(formName_);
			controller_.needParameter(arrivePageNO, totalPage, linkString);
		}
		return controller_;
	}

	public Label getFormLabel(Label _Label) {
		if (_Label != null) {
			_Label.needParaments(totalPage, totalInfo, this.getArrivePageNO(),
					this.getDisplayCountInCurrentPage());
		}
		return _Label;
	}

	/**
	 * True only for the four integer java.sql.Types codes listed.
	 */
	private boolean isFigure(int type) {
		boolean rnt = false;
		if (type == Types.INTEGER || type == Types.SMALLINT
				|| type == Types.TINYINT || type == Types.BIGINT) {
			rnt = true;
		}
		return rnt;
	}

	/**
	 * Drops a fractional part that parses as zero: "12.00" becomes "12", "12.5" stays, and "12."
	 * is kept because nothing follows the dot.
	 */
	private String parseString(String temp) {
		if (temp.lastIndexOf(".") != -1
				&& temp.lastIndexOf(".") + 1 < temp.length()) {
			if (Float.parseFloat(temp.substring(temp.lastIndexOf(".") + 1, temp
					.length())) == 0)
				temp = temp.substring(0, temp.lastIndexOf("."));
		}
		return temp;
	}

	/**
	 * 0 means the page must be queried, and 1 means it can be served from the cache.
	 */
	private int getPageInfoFromWhere(int pageNO) {
		int rnt = -1;
		if (!this.container.pageInfoInPool(pageNO)) {
			rnt = 0;
		} else {
			rnt = 1;
		}
		return rnt;
	}

	/**
	 * POOL_CONTAINER maps the key to a map from page number (as text) to that page's row list.
	 * PAGEINFO_CONTAINER maps the key to {row total as text, page size as text}.
	 */
	private class PageInfoContainer {
		private Map POOL_CONTAINER = null;
		private Map PAGEINFO_CONTAINER = null;
		/**
		 * Every lookup in both maps uses this key, so each instance works on the single key passed
		 * to init.
		 */
		private String containerKey;

		private PageInfoContainer() {
			POOL_CONTAINER = new Hashtable();
			PAGEINFO_CONTAINER = new Hashtable();
		}

		/**
		 * Records the total together with the current page size, so countInfo can later tell when
		 * either has changed; it needs the entry that getInfoTotalByKey creates.
		 */
		synchronized void setInfoTotalByKey(int count) {
			String temp[] = (String[]) PAGEINFO_CONTAINER.get(containerKey);
			temp[0] = String.valueOf(count);
			temp[1] = String.valueOf(displayCountInPerPage);
		}

		/**
		 * The page size the cached pages were read with, kept beside the total.
		 */
		synchronized int getPageSizeByKey() {
			return Integer.parseInt(((String[]) PAGEINFO_CONTAINER.get(containerKey))[1]);
		}

		/**
		 * Creates a {"0","0"} entry on first use, so the first count with a positive page size
		 * always differs from the stored pair, clears the page map and records the new pair.
		 */
		synchronized int getInfoTotalByKey() {
			int temp = 0;
			if (PAGEINFO_CONTAINER.containsKey(containerKey)) {
				temp = Integer
						.parseInt(((String[]) PAGEINFO_CONTAINER
								.get(containerKey))[0]);
			} else {
				PAGEINFO_CONTAINER.put(containerKey, new String[] { "0", "0" });
			}
			return temp;
		}

		synchronized void init(String key) {
			this.containerKey = key;
			if (POOL_CONTAINER.size() > 10000) {
				POOL_CONTAINER.clear();
				PAGEINFO_CONTAINER.clear();
			}
		}

		/**
		 * Returns the cached list for the page, or a new empty list when the key or the page is
		 * absent.
		 */
		synchronized List getCushionInfoFromPool(int pageNO) {
			List tempList_ = new ArrayList();
			if (POOL_CONTAINER.containsKey(containerKey)) {
				Map pageInfoPool = (Map) POOL_CONTAINER.get(containerKey);
				if (pageInfoPool.containsKey(String.valueOf(pageNO))) {
					tempList_ = (ArrayList) pageInfoPool.get(String
							.valueOf(pageNO));
				}
			}
			return tempList_;
		}

		/**
		 * The key's page map is created on the first store, and a second store for the same page
		 * replaces the earlier list.
		 */
		synchronized void putCushionInfoInPool(int pageNO, List tempList_) {
			Map pageInfoPool = null;
			if (!POOL_CONTAINER.containsKey(containerKey)) {
				POOL_CONTAINER.put(containerKey, new Hashtable());
			}
			pageInfoPool = (Map) POOL_CONTAINER.get(containerKey);
			pageInfoPool.put(String.valueOf(pageNO), tempList_);
		}

		boolean pageInfoInPool(int pageNO) {
			boolean rnt = false;
			String key = String.valueOf(pageNO);
			if (POOL_CONTAINER.containsKey(containerKey)) {
				if (((Map) POOL_CONTAINER.get(containerKey)).containsKey(key)) {
					rnt = true;
				}
			}
			return rnt;
		}

		/**
		 * Empties the page map but keeps the map itself and the stored total and size; countInfo
		 * writes the new pair right after.
		 */
		synchronized void cleanPageInfoPool() {
			if (POOL_CONTAINER.containsKey(containerKey)) {
				Map temp_ = (Map) POOL_CONTAINER.get(containerKey);
				if (!temp_.isEmpty()) {
					temp_.clear();
				}
			}
		}

		synchronized void updateThePageInfoInPool(int pageNO) {
			if (POOL_CONTAINER.containsKey(containerKey)) {
				String key = String.valueOf(pageNO);
				Map pageInfoPool = (Map) POOL_CONTAINER.get(containerKey);
				if (pageInfoPool.containsKey(key)) {
					pageInfoPool.remove(key);
				}
			}
		}
	}
}
