/*
 * Converts one column of the current ResultSet row into a Java value chosen by its java.sql.Types
 * code, for use by subclasses that run the queries. Most types come back as Strings and binary
 * large objects as byte arrays. Any unhandled type or failure comes back as an empty string.
 */
package org.privivex.mine;

import java.io.BufferedReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public abstract class DataTrimmerPlug{
	
	/**
	 * itemName is passed to the label-based ResultSet getters, and type must be that column's
	 * metadata code, because it alone picks the getter.
	 */
	protected Object getResultValue(final ResultSet rs,final String itemName,final int type){
		try{
			// Integer types are read with getInt and BIGINT with getLong, which keeps its range;
			// SQL NULL becomes "0".
			if(java.sql.Types.BIGINT == type)
				return String.valueOf(rs.getLong(itemName));
			else if(java.sql.Types.SMALLINT == type || java.sql.Types.INTEGER == type || java.sql.Types.TINYINT == type)
				return String.valueOf(rs.getInt(itemName));
			else if(java.sql.Types.FLOAT == type || java.sql.Types.REAL == type)
				return Float.toString(rs.getFloat(itemName));
			else if(java.sql.Types.DOUBLE == type)
				return Double.toString(rs.getDouble(itemName));
			else if(java.sql.Types.NUMERIC == type || java.sql.Types.DECIMAL == type){
				// A NULL NUMERIC or DECIMAL gives "0". Otherwise toPlainString avoids exponent
				// form, so 1E+3 prints as 1000.
				BigDecimal decimal = rs.getBigDecimal(itemName);
				if(decimal != null){
					return rs.getBigDecimal(itemName).toPlainString();
				}else{
					return BigDecimal.valueOf(0).toPlainString();
				}
			}else if(java.sql.Types.VARCHAR == type || java.sql.Types.CHAR == type || java.sql.Types.CHAR == type)
				return StringTool.checkString(rs.getString(itemName));			 
			else if(java.sql.Types.DATE == type){
				Date date = rs.getDate(itemName);
				if(date != null){
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					return sdf.format(date);
				}else{
					return "";
				}
			}else if(java.sql.Types.TIMESTAMP == type){
				Timestamp time = rs.getTimestamp(itemName);
				if(time != null){
					// A timestamp becomes epoch milliseconds as text rather than a formatted date,
					// and NULL gives an empty string.
					return String.valueOf(time.getTime());
				}else{
					return "";
				}
			}else if(java.sql.Types.TIME == type){
				// TIME is handled the same way, as milliseconds.
				Time time = rs.getTime(itemName);
				if(time != null){
					return String.valueOf(time.getTime());
				}else{
					return "";
				}
			}
			else if(java.sql.Types.CLOB == type || java.sql.Types.LONGVARCHAR == type){
				Clob cb = rs.getClob(itemName);
				if(cb != null){
					BufferedReader instream = new BufferedReader(cb.getCharacterStream());
					StringBuffer temp = new StringBuffer();
					// readLine drops line terminators, so a CLOB holding a, a newline and b comes
					// back as ab.
					String s = instream.readLine();
					while(s != null){
						temp.append(s);
						s = instream.readLine();
					}
					return StringTool.checkString(temp.toString());
				}else{
					return "";
				}				 
			}
			else if(java.sql.Types.BLOB == type || java.sql.Types.LONGVARBINARY == type){
				Blob blob = rs.getBlob(itemName);
				// Returns raw bytes rather than a String, with the length cast to int; NULL gives
				// an empty array.
				return blob == null ? new byte[0] : blob.getBytes(1, (int)blob.length());
			}
		}catch(Exception ex){
			ex.printStackTrace(System.out);
		}
		// Reached for unhandled types and after any exception, so both read as an empty string.
		return "";
	}
	
}
