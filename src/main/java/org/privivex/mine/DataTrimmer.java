/*
 * Wraps one JDBC connection and runs SQL text on it, reporting failures by return value and
 * printed traces instead of exceptions. Update-style methods return a success flag. Query methods
 * turn each row into a map from column label to value, which getInitInfo builds from
 * getTableFieldInfo metadata and the inherited getResultValue. The connection comes from the
 * constructor or resetConnection and is closed only by closeConnection, while each method opens
 * and closes its own statement.
 */
package org.privivex.mine;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataTrimmer extends DataTrimmerPlug{

	private Connection conn;

	/**
	 * The connection is stored as given; no method except closeConnection checks it for null.
	 */
	public DataTrimmer(Connection conn){
		this.conn = conn;
	}

	public void resetConnection(Connection conn){
		this.conn = conn;
	}

	/**
	 * The field still refers to the closed connection, so later calls fail until resetConnection
	 * supplies a new one.
	 */
	public void closeConnection(){
		if(conn != null){
			try{
				conn.close();
			}catch (Exception ex){
				ex.printStackTrace(System.out);
			}
		}
	}

	/**
	 * Any exception, including one from passing a query that returns rows, yields false, with the
	 * SQL on stderr and the trace on stdout.
	 */
	public boolean execute(String sql){
		boolean rnt = false;
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			// Closing and nulling inside the try means the finally block closes the statement only
			// when an exception came first.
			stmt.close();
			stmt = null;
			rnt = true;
		}catch(Exception ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(stmt != null){try{stmt.close();stmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return rnt;
	}

	/**
	 * Runs every statement; true only when at least one ran and none failed.
	 */
	public boolean executeBatch(String sql){
		boolean rnt = false;
		boolean failed = false;
		// Splitting on semicolons drops trailing empty pieces, so "A;;B;" gives ["A", "", "B"],
		// and the empty piece is skipped, running two statements.
		String[] str = StringTool.checkString(sql).split(";");
		if(str != null && str.length > 0){
			for(int i = 0; i < str.length; i++){
				if(!(str[i].equals(""))){
					PreparedStatement ptmt = null;
					try{
						ptmt = conn.prepareStatement(str[i]);
						ptmt.executeUpdate();
						rnt = true;
					}catch(Exception ex){
						// A failure does not stop the loop; later statements still run, and
						// earlier ones are not undone here.
						failed = true;
						System.err.println(sql);
						ex.printStackTrace(System.out);
					}finally{
						if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
					}
				}
			}
		}
		// Blank or all-empty input runs nothing and so returns false.
		return rnt && !failed;
	}

	public boolean executePrecall(String sql){
		boolean rnt = false;
		CallableStatement ptmt = null;
		try{
			// Auto-commit is switched on for the shared connection and stays on for every later
			// call.
			conn.setAutoCommit(true);
			ptmt = conn.prepareCall(sql);
			ptmt.execute();
			rnt = true;
		}catch(Exception ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return rnt;
	}

	/**
	 * Any SQLException, not only a missing table, gives false; the name is placed into the SQL
	 * text unchanged.
	 */
	public boolean exitsTable(String tableName){
		boolean rnt = false;
		ResultSet rs = null;
		Statement stmt = null;
		// the condition never holds, so the query only checks that the table exists
		String sql = "SELECT * FROM " + tableName + " WHERE 1 = -1";
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			rs.close();
			rs = null;
			rnt = true;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(stmt != null){try{stmt.close();stmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return rnt;
	}

	/**
	 * True when the query yields at least one row; an error also gives false.
	 */
	public boolean haveMoreData(String sql){
		boolean rnt = false;
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			rs = ptmt.executeQuery();
			rnt = rs.next();
			rs.close();
			rs = null;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return rnt;
	}

	/**
	 * Only the first row is read; the result is null when there is no row or the query fails.
	 */
	public Map searchSingleData(String sql){
		Map map = null;
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			rs = ptmt.executeQuery();
			if (rs.next()){
				map = getInitInfo(rs);
			}
			rs.close();
			rs = null;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return map;
	}

	public List searchMultiData(String sql){
		List list = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			rs = ptmt.executeQuery();
			Map map = null;
			while (rs.next()){
				map = getInitInfo(rs);
				list.add(map);
			}
			rs.close();
			rs = null;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return list;
	}

	/**
	 * The row limit is checked after rs.next(), so a size of 0 or less gives an empty list; with
	 * size 2 and five rows, two maps are returned.
	 */
	public List searchMultiData(String sql, int size){
		List list = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		int count = 0;
		try{
			ptmt = conn.prepareStatement(sql);
			rs = ptmt.executeQuery();
			Map map = null;
			while (rs.next() && count < size){
				map = getInitInfo(rs);
				++count;
				list.add(map);
			}
			rs.close();
			rs = null;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return list;
	}

	/**
	 * Builds key-column to value-column pairs; when a later row repeats a key, its value replaces
	 * the earlier one.
	 */
	public Map searchSymmetricalData(String sql, String keyLabel, String valueLabel){
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		Map map = new HashMap();
		try{
			ptmt = conn.prepareStatement(sql);
			rs = ptmt.executeQuery();
			String[][] columnInfo = getTableFieldInfo(rs.getMetaData());;
			int keyType = -1;
			int valueType = -1;
			boolean keyRnt = false;
			boolean valueRnt = false;
			for (int i = 0; i < columnInfo.length; i++){
				// Labels must match getColumnLabel exactly, by case-sensitive equals.
				if (columnInfo[i][0].equals(StringTool.checkString(keyLabel))){
					keyType = Integer.parseInt(columnInfo[i][1]);
					keyRnt = true;
				}
				if (columnInfo[i][0].equals(StringTool.checkString(valueLabel))){
					valueType = Integer.parseInt(columnInfo[i][1]);
					valueRnt = true;
				}
				if (keyRnt && valueRnt){
					break;
				}
			}
			// The label flags are tested before rs.next(), so when either label is missing no row
			// is read and the map stays empty.
			while (keyRnt && valueRnt && rs.next()){
				map.put(getResultValue(rs, keyLabel, keyType),
				    getResultValue(rs, valueLabel, valueType));
			}
			rs.close();
			rs = null;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return map;
	}

	/**
	 * Each key maps to the whole row map; for repeated keys the last row wins.
	 */
	public Map searchSymmetricalMap(String sql, String keyLabel){
		Map map = new HashMap();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			rs = ptmt.executeQuery();
			String[][] columnInfo = getTableFieldInfo(rs.getMetaData());;
			int keyType = -1;
			boolean keyRnt = false;
			for (int i = 0; i < columnInfo.length; i++){
				if (columnInfo[i][0].equals(StringTool.checkString(keyLabel))){
					keyType = Integer.parseInt(columnInfo[i][1]);
					keyRnt = true;
				}
				if (keyRnt){
					break;
				}
			}
			while (keyRnt && rs.next()){
				map.put(getResultValue(rs, keyLabel, keyType), getInitInfo(rs));
			}
			rs.close();
			rs = null;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return map;
	}

	/**
	 * Groups every row under its key in result order, so keys A, B, A give A to [row1, row3] and B
	 * to [row2].
	 */
	public Map searchSymmetricalList(String sql, String keyLabel){
		Map map = new HashMap();
		ResultSet rs = null;
		PreparedStatement ptmt = null;
		try{
			ptmt = conn.prepareStatement(sql);
			rs = ptmt.executeQuery();
			String[][] columnInfo = getTableFieldInfo(rs.getMetaData());;
			int keyType = -1;
			boolean keyRnt = false;
			for (int i = 0; i < columnInfo.length; i++){
				if (columnInfo[i][0].equals(StringTool.checkString(keyLabel))){
					keyType = Integer.parseInt(columnInfo[i][1]);
					keyRnt = true;
				}
				if (keyRnt){
					break;
				}
			}
			while (keyRnt && rs.next()){
			    Object keyObject = getResultValue(rs, keyLabel, keyType);
			    // The list is put into the map only on the key's first row; later rows add to that
			    // same list through the reference already stored.
			    List tempResultList = map.containsKey(keyObject) ? (List) map.get(keyObject):new ArrayList();
			    tempResultList.add(getInitInfo(rs));
			    if(!map.containsKey(keyObject)){
			        map.put(keyObject, tempResultList);
			    }
			}
			rs.close();
			rs = null;
		}catch (SQLException ex){
			System.err.println(sql);
			ex.printStackTrace(System.out);
		}finally{
			if(ptmt != null){try{ptmt.close();ptmt = null;}catch (SQLException ex){ex.printStackTrace(System.out);}}
		}
		return map;
	}

	/**
	 * Metadata is read again for every row; if two columns share a label, the later column's value
	 * replaces the earlier one.
	 */
	private Map getInitInfo(ResultSet rs) throws SQLException{
		Map map = new HashMap();
		String[][] columnInfo = getTableFieldInfo(rs.getMetaData());
		for (int i = 0; i < columnInfo.length; i++){
			int type = Integer.parseInt(columnInfo[i][1]);
			map.put(columnInfo[i][0], getResultValue(rs, columnInfo[i][0], type));
		}
		return map;
	}

	/**
	 * Row i of the result holds the label and the java.sql.Types code as text for JDBC column i +
	 * 1, because JDBC columns start at 1; callers parse the code back to an int.
	 */
	private String[][] getTableFieldInfo(ResultSetMetaData rsmd){
		String[][] list = (String[][])null;
		try{
			int count = rsmd.getColumnCount();
			list = new String[count][2];
			for (int i = 0; i < count; i++){
				list[i][0] = rsmd.getColumnLabel(i + 1);
				list[i][1] = String.valueOf(rsmd.getColumnType(i + 1));
			}
		}catch(SQLException sqle){
			sqle.printStackTrace(System.out);
		}

		return list;
	}

}
