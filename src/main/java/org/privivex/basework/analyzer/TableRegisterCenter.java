/*
 * Loads .table definition files from a folder under the configured system home into one shared
 * analyzer, then links each table to the tables whose foreign keys reference it, and answers
 * lookups and edits against those definitions. A single lazily built instance runs init from its
 * constructor: every matching file is analyzed in turn, then analyzeSupplement checks the
 * cross-table references the analyzer collected, so supplementing must follow all file analysis.
 * Most public methods are synchronized on the instance and delegate to the analyzer field, which
 * resetAll swaps for a fresh one before reloading. translate is a separate static path that builds
 * a Table straight from a dom4j element.
 */
package org.privivex.basework.analyzer;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Element;
import org.privivex.basework.BaseworkException;
import org.privivex.basework.Column;
import org.privivex.basework.ColumnWrap;
import org.privivex.basework.Table;
import org.privivex.basework.TableWrap;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.basework.impl.DBColumnImpl;
import org.privivex.basework.impl.DBTableImpl;
import org.privivex.mine.StringTool;
import org.privivex.mine.types.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The <code>TableRegisterCenter</code> class represents a center of
 * analyzing the table's definition file .table file. This center holds all the
 * informations what from parsing .table file to convert to mapping of
 * <code>Table</code>.
 */
public final class TableRegisterCenter {

	/**
	 * Logger named after the runtime class; init and both findTable overloads report swallowed
	 * failures through it.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Sole instance, created on the first getInstance call and kept from then on.
	 */
	private static TableRegisterCenter object;

	/**
	 * Parser and store behind every lookup and edit in this class; resetAll replaces it with a
	 * fresh DefaultTableAnalyzer before reloading.
	 */
	private TableAnalyzer analyzer = new DefaultTableAnalyzer();

	/**
	 * Loading runs inside the constructor, so the first getInstance call pays for reading every
	 * .table file.
	 */
	private TableRegisterCenter() {
		this.init();
	}

	/**
	 * Synchronized so concurrent first callers cannot build two instances and load the files
	 * twice.
	 */
	public static synchronized TableRegisterCenter getInstance() {
		if (object == null) {
			object = new TableRegisterCenter();
		}
		return object;
	}

	/**
	 * Nothing is loaded when the table path is blank, the folder is missing or not a directory, or
	 * it holds no .table files; a failure in one file is logged and the loop moves on to the next
	 * file.
	 */
	private void init() {
		String systemHome = (String) XSystemConfig.config().getProperty(XSystemConfig.XSYSTEM_SYSTEM_HOME);
		String filePath = StringTool.checkString(XSystemConfig.config().getProperty(XSystemConfig.XSYSTEM_BIZKIT_TABLE));

		if (!StringTool.checkString(filePath).equals("")) {
			// The table path is resolved against the system home, e.g. home H with path tables
			// gives H/tables; a null home makes java.io.File use the path on its own.
			File folder = new File(systemHome, filePath);

			if (folder.exists() && folder.isDirectory()) {
				// TableFileFilter keeps only regular files whose extension is exactly table;
				// listFiles returns null on an I/O error, which the next check covers.
				File[] files = folder.listFiles(new TableFileFilter());

				if (files != null && files.length > 0) {
					for (int i = 0; i < files.length; i++) {
						try {
							// Files are analyzed in the order listFiles returns them, and
							// java.io.File does not guarantee any order.
							this.analyze(files[i]);
						} catch (BaseworkException ex) {
							logger.error("table-center exception:", ex);
						}
					}

					// Runs once after all files so every table a hook names is already registered;
					// an exception here stops supplementing at the failing table and is only
					// logged.
					try {
						this.analyzeSupplement();
					} catch (BaseworkException ex) {
						logger.error("table-center exception:", ex);
					}
				}
			}
		}
	}

	/**
	 * initPaperFile must come first because analyze() takes no argument and works on the file
	 * handed in just before; parser failures are rethrown with the file's absolute path in the
	 * message.
	 */
	public synchronized void analyze(File file) throws BaseworkException {
		analyzer.initPaperFile(file);
		try {
			analyzer.analyze();
		} catch (TableAnalyzerException ex) {
			throw new BaseworkException("table-center analyze file(" + file.getAbsolutePath() + ") error.", ex);
		}
	}

	/**
	 * TableRegisterCenter's init method invoke it to supplement the
	 * <code>TableWrap</code> of analyzing with its foreign table.
	 * 
	 * @throws BaseworkException
	 */
	public void analyzeSupplement() throws BaseworkException {
		// Keys and hook entries are tableName,dataSource strings split at the first comma, e.g.
		// orders,main gives table orders in data source main; a string without a comma makes
		// substring throw StringIndexOutOfBoundsException.
		Map<String, List<String>> hookMap = analyzer.getHookMap();

		if (!hookMap.isEmpty()) {
			Iterator keys = hookMap.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				String tableName = key.substring(0, key.indexOf(","));
				String dataSource = key.substring(key.indexOf(",") + 1);
				try {
					Table table = analyzer.find(tableName, dataSource);
					List<String> hookTables = hookMap.get(tableName + "," + dataSource);
					if (hookTables != null && !hookTables.isEmpty()) {
						// Only hook table names are kept for setHookTables; their data sources
						// serve the lookups below and are then dropped.
						List<String> hookTableNames = new ArrayList<String>();
						for (int i = 0; i < hookTables.size(); i++) {
							String hookKey = hookTables.get(i);
							String hookTableName = hookKey.substring(0, hookKey.indexOf(","));
							hookTableNames.add(hookTableName);

							String hookDataSource = hookKey.substring(hookKey.indexOf(",") + 1);
							Table foreignTable = analyzer.find(hookTableName, hookDataSource);
							// Columns of the hooking table that name this table as their foreign
							// table; each must reference a column this table really has, otherwise
							// supplementing stops with an exception.
							List foreignColumns = foreignTable.foreignKeyColumn(table.getName());
							if (foreignColumns != null && !foreignColumns.isEmpty()) {
								for (int j = 0; j < foreignColumns.size(); j++) {
									Column column = (Column) foreignColumns.get(j);
									if (!table.containsColumn(column.getForeignColumn())) {
										throw new BaseworkException("table(" + foreignTable.getName() + ")-column(" + column.getName() + ")'s foreign-referencing-column(" + column.getForeignColumn() + ") not point to a real column");
									}
								}
							}

							// A shared primary form name only prints a warning to standard error.
							// Both tables must have a primary column for the comparison.
							if (foreignTable.hasPrimaryKey() && table.hasPrimaryKey()
									&& table.getPrimaryColumn().getFormName().equals(foreignTable.getPrimaryColumn().getFormName())) {
								System.err.println("primary-table(" + table.getName() + ") & foreign-table(" + foreignTable.getName() + ") exist conflicting primary-column-formName, it's hidden trouble.");
							}
						}
						((TableWrap) table).setHookTables(hookTableNames);
					}
				} catch (TableNotDefinedException ex) {
					// A key or hook naming a table that no file defined ends the whole pass;
					// tables handled before it keep their hook lists, later ones get none.
					throw new BaseworkException("table-center supplement analyze error.", ex);
				}
			}
		}
	}

	/**
	 * Presence is decided by whether the analyzer lookup throws TableNotDefinedException, with a
	 * null data source passed in; unchecked exceptions still propagate.
	 */
	public synchronized boolean containsTable(String tableName) {
		boolean found = false;
		try {
			this.analyzer.find(tableName, null);
			found = true;
		} catch (TableNotDefinedException ignore) {

		}
		return found;
	}

	public synchronized boolean containsTable(String tableName, String dataSource) {
		boolean found = false;
		try {
			this.analyzer.find(tableName, dataSource);
			found = true;
		} catch (TableNotDefinedException ignore) {
		}
		return found;
	}

	/**
	 * The <code>Table</code> holded by this center is real instance of
	 * <code>Table</code>. If need refect <code>Table</code> mapping to program,
	 * proxy instance of <code>Table</code>. Avoid modifying the real instance of
	 * <code>Table</code>.
	 */
	public synchronized Table findTable(String tableName) {
		Table currentTable = null;
		try {
			// An undefined table is logged at error level and the method returns null instead of
			// throwing.
			currentTable = analyzer.find(tableName, null);
		} catch (TableNotDefinedException ex) {
			logger.error("table-center exception:", ex);
		}

		Table theTable = null;
		if (currentTable != null) { // return a clone of <code>Table</code>
			// The cast requires the stored table to be a DBTableImpl; any other Table
			// implementation raises ClassCastException here.
			theTable = ((DBTableImpl) currentTable).cloneThis();
		}

		return theTable;
	}

	public synchronized Table findTable(String tableName, String dataSource) {
		Table currentTable = null;
		try {
			currentTable = analyzer.find(tableName, dataSource);
		} catch (TableNotDefinedException ex) {
			logger.error("table-center exception:", ex);
		}

		Table theTable = null;
		if (currentTable != null) { // return a clone of <code>Table</code>
			theTable = ((DBTableImpl) currentTable).cloneThis();
		}

		return theTable;
	}

	public synchronized Map<String, String> allTablefilesInfo() {
		return analyzer.allTablefilesInfo();
	}

	/**
	 * Copies the keys of allTablefilesInfo into a new list sorted ascending by String order, e.g.
	 * keys b and a come back as a, b.
	 */
	public synchronized List allTablefiles() {
		Map map = analyzer.allTablefilesInfo();
		Iterator keys = map.keySet().iterator();
		List temp = new ArrayList();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			temp.add(key);
		}

		TableNameComparator tnc = new TableNameComparator();
		Collections.sort(temp, tnc);

		return temp;
	}

	/**
	 * The lookup key is table name and data source joined with no separator, e.g. orders and main
	 * give ordersmain, unlike the comma-joined hook keys.
	 */
	public synchronized String tableInFileInfo(String tableName, String dataSource) {
		return (String) analyzer.tableInFileInfo().get(
				tableName + dataSource);
	}

	public synchronized List findAll() {
		return analyzer.findAll();
	}

	public synchronized List findAll(int type) {
		return analyzer.findAll(type);
	}

	public synchronized List findAll(String fileName) {
		return analyzer.findAll(fileName);
	}

	public synchronized List find4DS(String dataSource) {
		return analyzer.find4DS(dataSource);
	}

	public synchronized void setTable(Table table, String fileName) throws TableAnalyzerException {
		analyzer.set(table, fileName);
	}

	public synchronized void resetTable(Table table, String fileName) throws TableAnalyzerException {
		analyzer.reset(table, fileName);
	}

	/**
	 * Reloads all .table files through init into a new analyzer, so no table is refused as a
	 * duplicate of its earlier self.
	 */
	public synchronized void resetAll() {
		// The fresh analyzer must be in place before init, because init feeds the files into
		// this.analyzer; tables held only by the old analyzer are gone afterwards.
		this.analyzer = new DefaultTableAnalyzer();
		this.init();
	}

	/**
	 * Passes a null data source to the analyzer's remove.
	 */
	public synchronized void removeTable(String table) throws TableAnalyzerException {
		analyzer.remove(table, null);
	}

	public synchronized void removeTable(String table, String dataSource) throws TableAnalyzerException {
		analyzer.remove(table, dataSource);
	}

	/**
	 * Parses a stream through the shared analyzer and returns the tables it yields.
	 */
	public synchronized List<Table> analyze(InputStream is) throws TableAnalyzerException {
		return analyzer.analyze(is);
	}

	/**
	 * Static and independent of the loaded definitions: builds a fresh DBTableImpl from a table
	 * element and its column children, returning null for a null element.
	 */
	public static Table translate(Element tableElement) {
		if (tableElement == null) {
			return null;
		}

		String tableName = tableElement.attributeValue("name");
		String description = tableElement.attributeValue("description");
		// checkString supplies "0" as the default type; a non-numeric type makes Integer.parseInt
		// throw NumberFormatException.
		String type = StringTool.checkString(tableElement.attributeValue("type"), "0");

		TableWrap table = new DBTableImpl();
		table.setTableName(tableName);
		table.setTableDescription(description);
		table.setType(Integer.parseInt(type));

		Iterator columnIter = tableElement.elementIterator("column");
		Element column = null;
		while (columnIter.hasNext()) {
			column = (Element) columnIter.next();
			ColumnWrap temp = new DBColumnImpl();

			// ext and form-name fall back to an empty string, while description below is left
			// unset when its element is absent.
			if (column.element("ext") != null) {
				temp.setExt(StringTool.checkString(column.element("ext").getText()));
			} else {
				temp.setExt("");
			}

			if (column.element("form-name") != null) {
				temp.setFormName(StringTool.checkString(column.element("form-name").getText()));
			} else {
				temp.setFormName("");
			}

			// Flags are true only for the exact text yes, so Yes, true or yes with surrounding
			// spaces all read as false.
			if (column.element("primary") != null && column.element("primary").getText().equals("yes")) {
				temp.setIsPremaryKey(true);
			} else {
				temp.setIsPremaryKey(false);
			}

			if (column.element("not-null") != null && column.element("not-null").getText().equals("yes")) {
				temp.setIsNotNULL(true);
			} else {
				temp.setIsNotNULL(false);
			}

			if (column.element("auto-increment") != null
					&& column.element("auto-increment").getText().equals("yes")) {
				temp.setAutoIncrement(true);
			} else {
				temp.setAutoIncrement(false);
			}

			if (column.element("description") != null) {
				temp.setDescription(StringTool.checkString(column.element("description").getText()));
			}

			// A foreign element marks the column as a foreign key even when it lacks
			// referencing-table or referencing-column children.
			if (column.element("foreign") != null) {
				temp.setIsForeignKey(true);
				if (column.element("foreign").element("referencing-table") != null) {
					temp.setForeignTable(column.element("foreign").element("referencing-table").getText());
				}
				if (column.element("foreign").element("referencing-column") != null) {
					temp.setForeignColumn(column.element("foreign").element("referencing-column").getText());
				}
			}

			// name and type children are required: dom4j's element() returns null for a missing
			// child, and the chained getText then throws NullPointerException.
			String columnName = column.element("name").getText().trim();
			// The type text is lowercased before StringTool maps it to a Type.
			Type columnType = StringTool.transformType(column.element("type").getText().toLowerCase());

			// A missing length becomes "0"; a present one is only trimmed and stays a string.
			String length = column.element("length") == null ? "0" : column.element("length").getText()
					.trim();

			temp.setName(columnName);
			temp.setType(columnType);
			temp.setLength(length);

			// Each column is tied to the new table only through setAssociateTable; this method
			// keeps no other reference to it.
			temp.setAssociateTable(table);
		}

		return table;
	}

	/**
	 * Accepts a regular file only when the text after its last dot is exactly table: orders.table
	 * passes, orders.table.bak and orders.TABLE do not, and a name with no dot yields an empty
	 * extension.
	 */
	private class TableFileFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			if (file.isFile()) {
				String fileName = file.getName();
				String expandName = (fileName.lastIndexOf(".") > -1 && fileName.lastIndexOf(".") < fileName.length()) ? fileName.substring(fileName
						.lastIndexOf(".") + 1)
						: "";
				return expandName.equals("table");
			} else {
				return false;
			}
		}
	}

	/**
	 * Orders strings by String.compareTo, clamped to -1, 0 or 1; used to sort allTablefiles.
	 */
	private class TableNameComparator implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			String c1 = (String) o1;
			String c2 = (String) o2;

			if (c1.compareTo(c2) < 0) {
				return -1;
			} else if (c1.compareTo(c2) == 0) {
				return 0;
			} else {
				return 1;
			}
		}
	}

}
