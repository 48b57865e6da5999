/*
 * Runs parameterized SQL over one JDBC connection held in a field and turns query results into
 * plain Java collections. Each public query method has a varargs overload that packs its arguments
 * into a DataItemList through createDIL and delegates to the DataItemList version. That version
 * prepares the statement, binds the items in order through loadPreparedStatement, and converts
 * each row with getInitInfo into a map from column label to the value given by the inherited
 * getResultValue. Errors are printed rather than thrown, so callers get false, null, or an empty
 * or partial collection instead. Statements are closed by each method, but result sets are closed
 * only when no error occurs.
 */
package org.privivex.mine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataTrimmerI extends DataTrimmerPlug { 
		
	/**
	 * Shared by every method. Nothing in this class opens it, so it must be set before any query.
	 */
	private Connection conn;
			
	public DataTrimmerI(Connection conn){
		this.conn = conn;
	}
	
	/**
	 * Replaces the connection without closing the previous one, so the caller stays responsible
	 * for closing that one.
	 */
	public void resetConnection(Connection conn){
		this.conn = conn;
	}

	/**
	 * Close failures are only printed. The field still holds the closed connection, so
	 * resetConnection is needed before further use.
	 */
	public void closeConnection(){
		if(conn != null){
			try{
				conn.close();
			}catch(Exception ex){
				ex.printStackTrace(System.out);
			}
		}
	}
	
	/**
	 * Probes for a table with a query whose condition 1 = -1 matches no row, so only whether the
	 * statement runs is tested: true if it executes, false on any SQLException. The name is
	 * concatenated into the SQL, not bound.
	 */
	public boolean exitsTable(String tableName){
		boolean rnt = false;	
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		String sql = "SELECT * FROM " + tableName  + " WHERE 1 = -1";	
		try{
			ptmt = conn.prepareStatement(sql);			
			rs = ptmt.executeQuery();
			rs.close();
			rs = null;
			rnt = true;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
			rnt = false;
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return rnt;
	}
		
	/**
	 * Runs one statement and returns true only if preparing, binding and executing all succeed. On
	 * success the statement is closed and nulled, so closeStatement in finally does nothing; after
	 * a failure it closes the statement left open.
	 */
	public boolean execute(final String sql,final DataItemList dil){
		boolean rnt = false;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			ptmt.executeUpdate();
			ptmt.close();
			ptmt = null;
			rnt = true;
		}catch(Exception ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
			rnt = false;
		}finally{
			closeStatement(ptmt);
		}
		return rnt;
	}
	
	/**
	 * With no arguments createDIL returns null, and the statement runs with nothing bound.
	 */
	public boolean execute(final String sql,final Object... objects){
		DataItemList dil = createDIL(objects);
		return execute(sql,dil);
	}
	
	/**
	 * Pairs the i-th non-empty piece of the semicolon-split script with the i-th DataItemList in
	 * dilList. For example, "a;;b" splits into a, empty and b; a and b are kept and bound to
	 * entries 0 and 1. If dilList is shorter, or any statement fails, the loop stops and false is
	 * returned, with the earlier statements already executed. A null entry means nothing is bound.
	 */
	public boolean executeBatch(final String sql,final List dilList){		
		String[] str = StringTool.checkString(sql).split(";");
		List sqlList = new ArrayList();
		for(int i = 0;i < str.length;i++){
			// Only exactly empty pieces are dropped, so a piece made of spaces is still prepared.
			if(!str[i].equals("")){
				sqlList.add(str[i]);
			}
		}
		boolean rnt  = false;
		PreparedStatement ptmt = null;
		try{
			if(!sqlList.isEmpty()){
				for(int i = 0;i < sqlList.size();i++){
					String sql_ = (String)sqlList.get(i);
					ptmt = conn.prepareStatement(sql_);
					loadPreparedStatement(ptmt, (DataItemList)dilList.get(i));
					ptmt.executeUpdate();
					ptmt.close();
					ptmt = null;
				}
			}
			// Also reached when no statement remains, so an empty script returns true.
			rnt = true;
		}catch(Exception ex){
			rnt = false;
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			closeStatement(ptmt);
		}
		return rnt;
	}
			
	/**
	 * True when the query yields at least one row; false when there are no rows or the SQL fails.
	 */
	public boolean haveMoreData(final String sql,final DataItemList dil){
		boolean rnt = false;
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			rs = ptmt.executeQuery();
			rnt = rs.next();
			rs.close();
			rs = null;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return rnt;
	}
	
	public boolean haveMoreData(final String sql,final Object... objects){		
		DataItemList dil = createDIL(objects);
		return haveMoreData(sql,dil);
	}
	
	/**
	 * Returns the first row as a label-to-value map and ignores later rows. Returns null when
	 * there is no row or the query fails.
	 */
	public Map searchSingleData(final String sql,final DataItemList dil){		
		Map map = null;
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			rs = ptmt.executeQuery();
			if(rs.next()){
				map = getInitInfo(rs);
			}
			rs.close();
			rs = null;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return map;
	}
	
	public Map searchSingleData(final String sql,final Object... args){		
		DataItemList dil = createDIL(args);
		Map map = searchSingleData(sql,dil);		 
		return map;
	}
			
	/**
	 * Returns one map per row, in result order. The list is empty when nothing matches; if an
	 * error occurs mid-read, the rows gathered so far are returned.
	 */
	public List searchMultiData(final String sql,final DataItemList dil){		
		List list = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			rs = ptmt.executeQuery();
			Map map = null;
			while(rs.next()){
				map = getInitInfo(rs);
				list.add(map);
			}
			rs.close();
			rs = null;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return list;
	}
	
	public List searchMultiData(final String sql,final Object... args){
		DataItemList dil = createDIL(args);
		List list = searchMultiData(sql,dil);
		return list;
	}
	
	/**
	 * Returns null, not an empty list, for no arguments or a null array. loadPreparedStatement
	 * treats null as nothing to bind.
	 */
	public DataItemList createDIL(final Object... objects){
		DataItemList dil = null;
		if(objects != null && objects.length > 0){
			dil = new DataItemList();
			for(int i = 0;i < objects.length;i++){
				dil.set(objects[i]);
			}
		}
		return dil;
	}
	
	/**
	 * Caps the result at size rows. With size 2 and five rows, rows one and two are added and
	 * reading the third reaches the break, giving two maps. A size of zero or less yields an empty
	 * list.
	 */
	public List searchMultiData(final String sql,final int size,final DataItemList dil){
		List list = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			int count = 0;
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			rs = ptmt.executeQuery();
			Map map = null;
			while(rs.next()){
				if(count < size){
					map = getInitInfo(rs);
					count++;
				}else{
					break;
				}				
				list.add(map);
			}
			rs.close();
			rs = null;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return list;
	}
		
	public List searchMultiData(final String sql,final int size,final Object... args){
		DataItemList dil = createDIL(args);
		List list = searchMultiData(sql,size,dil);
		return list;
	}
	
	/**
	 * Builds a map from the keyLabel column to the valueLabel column across all rows. Both labels
	 * must equal result column labels exactly; if either is missing, the row loop never runs and
	 * the map is empty. A repeated key keeps the value from its last row.
	 */
	public Map searchSymmetricalData(final String sql,final String keyLabel,final String valueLabel,final DataItemList dil){
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		Map map = new HashMap();
		try{
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			rs = ptmt.executeQuery();
			// Column types are found once here, so each row's key and value go through the same
			// getResultValue conversion that getInitInfo uses.
			String[][] columnInfo = getTableFieldInfo(rs.getMetaData());
			int i = 0;
			int keyType = -1;
			int valueType = -1;
			boolean keyRnt = false;
			boolean valueRnt = false;
			while(i < columnInfo.length){
				if(columnInfo[i][0].equals(StringTool.checkString(keyLabel))){
					keyType = Integer.parseInt(columnInfo[i][1]);
					keyRnt = true;
				}
				if(columnInfo[i][0].equals(StringTool.checkString(valueLabel))){
					valueType = Integer.parseInt(columnInfo[i][1]);
					valueRnt = true;
				}				
				if(keyRnt&&valueRnt){
					break;
				}
				i++;
			}
			while(keyRnt&&valueRnt&&rs.next()){
				map.put(getResultValue(rs,keyLabel,keyType), getResultValue(rs,valueLabel,valueType));
			}
			rs.close();
			rs = null;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return map;
	}
		
	public Map searchSymmetricalData(final String sql,final String keyLabel,final String valueLabel,final Object... objects){
		DataItemList dil = createDIL(objects);		 
		return searchSymmetricalData(sql, keyLabel, valueLabel, dil);
	}

	/**
	 * Maps each keyLabel value to its whole row map. A repeated key keeps only its last row, and
	 * an unknown label gives an empty map.
	 */
	public Map searchSymmetricalMap(final String sql,final String keyLabel,final DataItemList dil){
		Map map = new HashMap();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			rs = ptmt.executeQuery();
			String[][] columnInfo = getTableFieldInfo(rs.getMetaData());
			int i = 0;
			int keyType = -1;
			boolean keyRnt = false;			
			while(i < columnInfo.length){
				if(columnInfo[i][0].equals(StringTool.checkString(keyLabel))){
					keyType = Integer.parseInt(columnInfo[i][1]);
					keyRnt = true;
				}
				if(keyRnt){
					break;
				}
				i++;
			}			
			while(keyRnt&&rs.next()){
				map.put(getResultValue(rs, keyLabel, keyType), getInitInfo(rs));
			}
			rs.close();
			rs = null;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return map;
	}
	
	public Map searchSymmetricalMap(final String sql,final String keyLabel,final Object... objects){
		DataItemList dil = createDIL(objects);		
		return searchSymmetricalMap(sql, keyLabel, dil);
	}

	/**
	 * Groups rows by the keyLabel value. Rows keyed A, B, A give A mapped to a list of rows one
	 * and three, and B mapped to a list holding row two; each list keeps result order.
	 */
	public Map searchSymmetricalList(final String sql,final String keyLabel,final DataItemList dil){		
		Map map = new HashMap();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			loadPreparedStatement(ptmt, dil);
			rs = ptmt.executeQuery();
			String[][] columnInfo = getTableFieldInfo(rs.getMetaData());
			int i = 0;
			int keyType = -1;
			boolean keyRnt = false;
			while(i < columnInfo.length){
				if(columnInfo[i][0].equals(StringTool.checkString(keyLabel))){
					keyType = Integer.parseInt(columnInfo[i][1]);
					keyRnt = true;
				}
				if(keyRnt){
					break;
				}
				i++;
			}
			Object keyObject = null;
			List tempResultList = null;
			while(keyRnt&&rs.next()){
				keyObject = getResultValue(rs, keyLabel, keyType);
				// The list is fetched and then changed in place, so it only has to be put into the
				// map the first time its key appears.
				tempResultList = map.containsKey(keyObject) ? (List)map.get(keyObject) : new ArrayList();
				tempResultList.add(getInitInfo(rs));
				if(!map.containsKey(keyObject)){
					map.put(keyObject, tempResultList);
				}
			}
			rs.close();
			rs = null;
		}catch(SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){
				try{
					ptmt.close();
					ptmt = null;
				}catch(SQLException ex){
					ex.printStackTrace(System.out);
				}
			}
		}
		return map;
	}
	
	public Map searchSymmetricalList(final String sql,final String keyLabel,final Object... objects){
		DataItemList dil = createDIL(objects);		
		return searchSymmetricalList(sql, keyLabel, dil);
	}
			
	/**
	 * Converts the current row, reading the metadata again for every row. Columns that share a
	 * label collapse to one entry, and the last such column wins.
	 */
	private Map getInitInfo(final ResultSet rs)throws SQLException{
		Map map = new HashMap();
		int type = -1;
		String[][] columnInfo = getTableFieldInfo(rs.getMetaData());
		for(int i = 0;i < columnInfo.length;i++){
			type = Integer.parseInt(columnInfo[i][1]);
			map.put(columnInfo[i][0], getResultValue(rs,columnInfo[i][0],type));
		}
		return map;
	}
	
	/**
	 * per column: [0] column label, [1] SQL type code
	 * */
	private String[][] getTableFieldInfo(final ResultSetMetaData rsmd){
		// Stays null if reading the metadata throws. Type codes are stored as text, and callers
		// parse them back with Integer.parseInt.
		String[][] list = (String[][])null;
		try{
			int count = rsmd.getColumnCount();
			list = new String[count][2];
			for(int i = 0;i < count;i++){
				// ResultSetMetaData numbers columns from 1, hence i+1.
				list[i][0] = rsmd.getColumnLabel(i+1);
				list[i][1] = String.valueOf(rsmd.getColumnType(i+1));
			}
		}catch(SQLException sqle){
			sqle.printStackTrace(System.out);
		}
		return list;
	}
	
	/**
	 * Closes a statement that a failure left open.
	 */
	private void closeStatement(final PreparedStatement ptmt){
		if(ptmt != null){
			try{
				ptmt.close();
			}catch(SQLException ex){
				ex.printStackTrace(System.out);
			}
		}
	}
	
	/**
	 * Binds the items in insertion order to parameters 1, 2 and so on. setObject leaves the SQL
	 * type to the driver, and any mismatch with the placeholders is left to the driver to report.
	 */
	private void loadPreparedStatement(final PreparedStatement ptmt,final DataItemList dil)throws SQLException{
		if(dil != null){
			List list = dil.get();
			for(int i = 0;i < list.size();i++){
				ptmt.setObject(i+1, list.get(i));
			}
		}
	}
	
	/**
	 * Returns an empty list for callers that add parameters one at a time with set.
	 */
	public DataItemList createDIL(){
		return new DataItemList();
	}
	
	/**
	 * An inner, non-static class, so each instance needs an enclosing DataTrimmerI, which
	 * createDIL supplies. get returns the backing list itself, so changes made through it affect
	 * later binding.
	 */
	public class DataItemList{
		
		private List list = new ArrayList();
		
		public void set(Object obj){
			list.add(obj);
		}
		
		public List get(){
			return list;
		}
		
	}
	
}
