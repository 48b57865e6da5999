/*
 * Builds QueryJack objects that gather parameters under the keys declared here and then run one
 * paginated query through PaginationTool. work reads the connection and the two SQL strings from
 * that map, picks a pooled or a fresh tool, and keeps the list it returns. It passes the tool the
 * page number, the page to evict, the page size and the link. getLabel and getController then fill
 * a custom or default label or controller from the tool, and they return null until work has set a
 * tool.
 */
package org.privivex.mine;

import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class QueryJackFactory {
	/**
	 * Key of the 1-based row number that PaginationTool writes into each row map.
	 */
	public static final String PAGINATION_NUMBER = "PAGINATION_NUMBER";
	public static final String COMMON_SQL = "COMMON_SQL";
	/**
	 * Key of the count query, whose first column must hold the row total.
	 */
	public static final String PAGINATION_SQL1 = "PAGINATION_SQL1";
	/**
	 * Key of the query that returns every row, which PaginationTool reads up to the requested
	 * page.
	 */
	public static final String PAGINATION_SQL2 = "PAGINATION_SQL2";
	public static final String PAGINATION_PAGENO = "PAGINATION_PAGENO";
	public static final String PAGINATION_UPDATEPAGENO = "PAGINATION_UPDATEPAGENO";
	public static final String PAGINATION_LINKSTRING = "PAGINATION_LINKSTRING";
	public static final String PAGINATION_COUNT = "PAGINATION_COUNT";
	public static final String DATABASE_CONNECTION = "DATABASE_CONNECTION";
	public static final String PAGINATION_CONTROLLER = "PAGINATION_CONTROLLER";
	public static final String PAGINATION_LABEL = "PAGINATION_LABEL";
	public static final String RENDER = "RENDER";
	/**
	 * Created lazily in the synchronized getInstance, so concurrent first calls still share one
	 * factory.
	 */
	private static QueryJackFactory factory;

	private QueryJackFactory() {
	}

	public synchronized static QueryJackFactory getInstance() {
		if (factory == null) {
			factory = new QueryJackFactory();
		}
		return factory;
	}

	/**
	 * With useCache true, jacks given the same count SQL share one pooled PaginationTool and its
	 * cached pages; with false, each work call gets a fresh tool with an empty cache.
	 */
	public QueryJack createQueryJack(boolean useCache) {
		return new QueryJackImpl(useCache);
	}

	private class QueryJackImpl implements QueryJack {
		private boolean pagination = true;
		private boolean useCache = false;
		private PaginationTool tool;
		private List list;
		private Map info;

		public QueryJackImpl() {
			this.info = new HashMap();
		}

		public QueryJackImpl(boolean useCache) {
			this.useCache = useCache;
			this.info = new HashMap();
		}

		public void setParameter(String key_, Object paramValue_) {
			info.put(key_, paramValue_);
		}

		public List work() throws PaginationException {
			Connection conn = null;
			// Only the key's presence is checked; a null stored under it passes here and makes
			// process return null.
			if (info.containsKey(DATABASE_CONNECTION)) {
				conn = (Connection) info.get(DATABASE_CONNECTION);
			} else {
				throw new PaginationException("Database Connection is null");
			}
			if (pagination) {
				if (StringTool.checkString(info.get(PAGINATION_SQL1)).equals(
						"")) {
					throw new PaginationException("Parameter "
							+ PAGINATION_SQL1 + " is null");
				}
				if (StringTool.checkString(info.get(PAGINATION_SQL2)).equals(
						"")) {
					throw new PaginationException("Parameter "
							+ PAGINATION_SQL2 + " is null");
				}
				if (useCache) {
					this.tool = PaginationTool
							.getInstance((String) info.get(PAGINATION_SQL1),
									(String) info.get(PAGINATION_SQL2), conn);
				} else {
					this.tool = PaginationTool
							.newInstance((String) info.get(PAGINATION_SQL1),
									(String) info.get(PAGINATION_SQL2), conn);
				}
				if (info.get(RENDER) != null) {
					this.tool.setRender((Render) info.get(RENDER));
				}
				int count = 0;
				try {
					// The page size falls back to 15 when PAGINATION_COUNT cannot be parsed as a
					// number.
					count = info.containsKey("") ? 15 : Integer
							.parseInt(StringTool.checkString(info
									.get(PAGINATION_COUNT)));
				} catch (Exception e) {
					count = 15;
				}
				this.list = this.tool.process(StringTool.checkString(info
						.get(PAGINATION_PAGENO)), StringTool
						.checkString(info.get(PAGINATION_UPDATEPAGENO)), count,
						StringTool.checkString(info.get(PAGINATION_LINKSTRING)));
			}

			return this.list;
		}

		/**
		 * A value under PAGINATION_LABEL that is not a Label fails the cast, and PaginationLabel
		 * is used in its place.
		 */
		public Label getLabel() {
			Label label = null;
			if (info.containsKey(PAGINATION_LABEL)) {
				try {
					label = (Label) info.get(PAGINATION_LABEL);
				} catch (Exception e) {
					e.printStackTrace(System.out);
					System.err
							.println("custom label is invalid,Jack has used default label 'org.privivex.mine.PaginationLabel'.");
					label = new PaginationLabel();
				}
			} else {
				label = new PaginationLabel();
			}
			return this.tool != null ? this.tool.getFormLabel(label) : null;
		}

		public Controller getController(String formName) {
			Controller controller = null;
			if (info.containsKey(PAGINATION_CONTROLLER)) {
				try {
					controller = (Controller) info.get(PAGINATION_CONTROLLER);
				} catch (Exception e) {
					e.printStackTrace(System.out);
					System.err
							.println("custom label is invalid,Jack has used default controller 'org.privivex.mine.PaginationController'.");
					controller = new PaginationController(formName);
				}
			} else {
				controller = new PaginationController(formName);
			}
			return this.tool != null ? this.tool.getFormController(formName,
					controller) : null;
		}
	}
}
