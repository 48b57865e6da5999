/*
 * Turns a Table into DB2 statements: toSQL picks a builder by operation code and returns its list
 * of statements. Creation walks the table's normal columns in order. It maps each type name to a
 * DB2 type, adds NOT NULL and identity clauses, and gathers the key columns into one PRIMARY KEY
 * constraint appended last. Alteration emits one ALTER TABLE ADD statement per new non-annex
 * column, and dropping emits a single DROP TABLE.
 */
package org.privivex.basework.sql;

import java.util.ArrayList;
import java.util.List;

import org.privivex.basework.Column;
import org.privivex.basework.SQLFormer;
import org.privivex.basework.SQLFormerException;
import org.privivex.basework.Table;
import org.privivex.mine.RandomUtil;

/**
 * Holds no fields, so every call builds fresh lists and buffers from the Table it is given.
 */
public class SQLFormer4DB2 implements SQLFormer{
	
	public SQLFormer4DB2(){
		
	}
	
	/**
	 * 根据表对象及操作类型得到相应的sql语句
	 * @param table 表对象
	 * @param type 操作类型，创建(0)，修改(1)，删除(2)，检查(3)
	 * @return 返回sql语句
	 **/
	public List<String> toSQL(Table table, int type) throws SQLFormerException{
		List<String> sql = null;
		if(type == 0){
			sql = getCreateTableSQL(table);
		}
		else if(type == 1){
			sql = getAlterTableSQL(table);
		}
		else if(type == 2){
			sql = getDropTableSQL(table);
		}
		else if(type == 3){
			sql = getCheckTableSQL(table);
		}
		else{
			// Any code outside 0 to 3, such as a negative one, ends here before any builder runs.
			throw new SQLFormerException("unknown operation type " + type);
		}
		return sql;
	}
	
	private List<String> getCreateTableSQL(Table table){
		List<String> sqlList = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ");        
        //t表名
        sql.append(table.getName() + " (\n");
        
        // hasKey records whether keyString already holds a constraint, which decides between
        // starting it and extending it.
        boolean hasKey = false;
        String keyString = "";
        // Columns are written in the order normalColumns returns them; with no columns only the
        // parentheses remain.
        List list = table.normalColumns();
        for(int i = 0; i < list.size(); i++){
        	Column column = (Column)list.get(i);
        	//f字段
        	if("varchar".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	// The width is 1.5 times the declared length: length 10 gives 10 * 3 / 2 = 15, so
            	// VARCHAR (15).
            	sql.append(" VARCHAR (" + new Double(Math.rint(column.length() * 3 / 2)).intValue() + ")");
        	}
        	else if("integer".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	sql.append(" INTEGER");
        	}
        	else if("long".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	sql.append(" BIGINT");
        	}
        	else if("float".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	sql.append(" FLOAT (" + column.length() + ")");
        	}
        	else if("decimal".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	// The length is the precision and the scale is the digits after the point: length
            	// 10 and scale 2 give DECIMAL (10, 2).
            	sql.append(" DECIMAL (" + column.length() + ", " + column.scale() + ")");
        	}
        	else if("double".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	sql.append(" DOUBLE");
        	}
        	else if("clob".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	// The M suffix reads the length as megabytes, so length 10 gives CLOB (10 M ).
            	sql.append(" CLOB (" + column.length() + " M )");
        	}
        	else if("blob".equals(column.getType().toString())){
        		sql.append("" + column.getName());
            	sql.append(" BLOB (" + column.length() + " M )");
        	}
        	
        	// The last column differs only by having no trailing comma; the constraint, if any,
        	// adds its own separator after the loop.
        	if(i == list.size() - 1){
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		// Nullable columns get only a space, which leaves DB2's default nullability.
            		sql.append(" " );
            	}
                // Written only for a key column that is also auto-incrementing; it counts up from
                // 1 by 1 and caches 10 values.
                if(column.isPrimaryKey() && column.autoIncrement()){
            		sql.append(" GENERATED ALWAYS AS IDENTITY (START WITH +1 \n INCREMENT BY +1 \n MINVALUE +1 \n NO CYCLE \n CACHE 10 \n NO ORDER)");
            	}
            }
            else{
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		sql.append(" " );
            	}
                if(column.isPrimaryKey() && column.autoIncrement()){
            		sql.append(" GENERATED ALWAYS AS IDENTITY (START WITH +1 \n INCREMENT BY +1 \n MINVALUE +1 \n NO CYCLE \n CACHE 10 \n NO ORDER)");
            	}
                sql.append(",\n");
            }
            // Every key column joins the PRIMARY KEY constraint, in column order.
            if(column.isPrimaryKey()){
        		// The first key a gives a constraint named by RandomUtil.getRandomString(10) with
        		// PRIMARY KEY(a); a later key b rewrites the ending into PRIMARY KEY(a,b).
        		keyString = hasKey ? keyString.replace(") \n", "," + column.getName() + ") \n") : "CONSTRAINT " + RandomUtil.getRandomString(10) + " PRIMARY KEY(" + column.getName() + ") \n";
            	hasKey = true;
        	}
        }
        // The comma ends the last column definition before the constraint; without a key, only a
        // newline comes before the closing parenthesis.
        if(hasKey){
        	sql.append(",\n");
        	sql.append(keyString);
        }
        else{
        	sql.append("\n");
        }
        //end table column
        sql.append(")");
        sqlList.add(sql.toString());
		return sqlList;
	}

	private List<String> getAlterTableSQL(Table table){
		List<String> sqlList = new ArrayList<String>();
		// Collects the columns to add: annex, freeannex and restrictannex types are skipped, and
		// only the rest that report isNewborn are kept, in table order.
		List list = table.normalColumns();
		List temp = new ArrayList();
		for(int i = 0; i < list.size(); i++){
			Column column = (Column)list.get(i);
			if("annex".equals(column.getType().toString()) || "freeannex".equals(column.getType().toString()) || "restrictannex".equals(column.getType().toString())){
				continue;
			}
			if(column.isNewborn()){
				temp.add(column);
			}
		}
		// With no new columns the result is an empty list, not null.
		if(temp.isEmpty()){
			return sqlList;
		}
		for(int i = 0; i < temp.size(); i++){
			Column column = (Column)temp.get(i);
			// Each new column becomes its own ALTER TABLE ... ADD statement, in the order
			// collected.
			StringBuffer sql = new StringBuffer();
			sql.append("ALTER TABLE " + table.getName());
			//f字段
        	if("varchar".equals(column.getType().toString())){        		
        		sql.append(" ADD " + column.getName());
            	sql.append(" VARCHAR (" + new Double(Math.rint(column.length() * 3 / 2)).intValue() + ")");
        	}
        	else if("integer".equals(column.getType().toString())){        		
        		sql.append(" ADD " + column.getName());
            	sql.append(" INTEGER");
        	}
        	else if("long".equals(column.getType().toString())){        		
        		sql.append(" ADD " + column.getName());
            	sql.append(" BIGINT");
        	}
        	else if("float".equals(column.getType().toString())){        		
        		sql.append(" ADD " + column.getName());
            	sql.append(" FLOAT (" + column.length() + ")");
        	}
        	else if("decimal".equals(column.getType().toString())){        		
        		sql.append(" ADD " + column.getName());
            	sql.append(" DECIMAL (" + column.length() + ", " + column.scale() + ")");
        	}
        	else if("double".equals(column.getType().toString())){
        		sql.append(" ADD " + column.getName());
            	sql.append(" DOUBLE");
        	}
        	else if("clob".equals(column.getType().toString())){        		
        		sql.append(" ADD " + column.getName());
            	sql.append(" CLOB(" + column.length() + " M)");
        	}
        	else if("blob".equals(column.getType().toString())){        		
        		sql.append(" ADD " + column.getName());
            	sql.append(" BLOB(" + column.length() + " M)");
        	}
        	// Both branches append the same null and identity clauses, and no comma follows
        	// because each statement stands alone.
        	if(i == list.size() - 1){
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		sql.append(" " );
            	}
                if(column.isPrimaryKey() && column.autoIncrement()){
            		sql.append(" GENERATED ALWAYS AS IDENTITY (START WITH +1 \n INCREMENT BY +1 \n MINVALUE +1 \n NO CYCLE \n CACHE 10 \n NO ORDER)");
            	}
            }
            else{
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		sql.append(" " );
            	}
                if(column.isPrimaryKey() && column.autoIncrement()){
            		sql.append(" GENERATED ALWAYS AS IDENTITY (START WITH +1 \n INCREMENT BY +1 \n MINVALUE +1 \n NO CYCLE \n CACHE 10 \n NO ORDER)");
            	}
            }
        	sqlList.add(sql.toString());
        }
		return sqlList;
	}
	
	private List<String> getDropTableSQL(Table table){
		List<String> sqlList = new ArrayList<String>();		
		// Drops the whole table by name; the list holds only this statement.
		sqlList.add("DROP TABLE " + table.getName());
		return sqlList;
	}
	
	private List<String> getCheckTableSQL(Table table){
		return null;
	}
}
