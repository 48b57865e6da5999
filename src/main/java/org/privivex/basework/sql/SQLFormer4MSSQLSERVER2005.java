/*
 * Turns a Table into SQL Server statements: toSQL picks a builder by operation code and returns
 * its list of statements. Creation writes bracketed column names and types, with an explicit NULL
 * or NOT NULL and IDENTITY(1,1) for auto-incrementing keys. It then adds one clustered primary key
 * constraint that covers every key column. Alteration emits an add statement for each new
 * non-annex column, followed by a constraint statement when that column is a key, and dropping
 * emits a single drop table.
 */
package org.privivex.basework.sql;

import java.util.ArrayList;
import java.util.List;

import org.privivex.basework.Column;
import org.privivex.basework.SQLFormer;
import org.privivex.basework.SQLFormerException;
import org.privivex.basework.Table;
import org.privivex.mine.StringTool;

/**
 * Holds no fields, so every call works only on the Table it is given.
 */
public class SQLFormer4MSSQLSERVER2005 implements SQLFormer{
	
	public SQLFormer4MSSQLSERVER2005(){
		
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
			// Codes outside 0 to 3 end here, so no builder runs.
			throw new SQLFormerException("unknown operation type " + type);
		}
		return sql;
	}
	
	private List<String> getCreateTableSQL(Table table){
		List<String> sqlList = new ArrayList<String>();
		StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE ");        
        //t表名
        sql.append(" " + table.getName() + " (\n");
        
        boolean hasKey = false;
        String keyString = "";
        // Columns appear in normalColumns order; with none, only a blank line sits between the
        // parentheses.
        List list = table.normalColumns();
        for(int i = 0; i < list.size(); i++){
        	Column column = (Column)list.get(i);
        	//f字段
        	if("varchar".equals(column.getType().toString())){
        		// Square brackets let reserved words or spaces in a name still form a valid
        		// identifier.
        		sql.append("[" + column.getName() + "]");
            	// Unlike the DB2 former, varchar keeps the declared length unchanged: length 10
            	// gives [varchar] (10).
            	sql.append(" [varchar] (" + column.length() + ")");
        	}
        	else if("integer".equals(column.getType().toString())){
        		sql.append("[" + column.getName() + "]");
            	sql.append(" [int]");
        	}
        	else if("long".equals(column.getType().toString())){
        		sql.append("[" + column.getName() + "]");
            	sql.append(" [bigint]");
        	}
        	else if("float".equals(column.getType().toString())){
        		sql.append("[" + column.getName() + "]");
            	// float is written without a size, so the column length is ignored for this type.
            	sql.append(" [float]");
        	}
        	else if("decimal".equals(column.getType().toString())){
        		sql.append("[" + column.getName() + "]");
            	// The length and scale become the precision and scale: length 12 and scale 4 give
            	// [numeric](12,4).
            	sql.append(" [numeric](" + column.length() + "," + column.scale() + ")");
        	}
        	else if("double".equals(column.getType().toString())){
        		sql.append("[" + column.getName() + "]");
            	// double becomes [float], SQL Server's double precision, so fractions are kept.
            	sql.append(" [float]");
        	}
        	else if("clob".equals(column.getType().toString())){
        		sql.append("[" + column.getName() + "]");
            	// clob and blob map to text and image, which take no size, so the length goes
            	// unused.
            	sql.append(" [text]");
        	}
        	else if("blob".equals(column.getType().toString())){
        		sql.append("[" + column.getName() + "]");
            	sql.append(" [image]");
        	}
        	
        	// Only the last column skips the trailing comma; the constraint adds its own separator
        	// after the loop.
        	if(i == list.size() - 1){
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		// NULL is spelled out here, not left to the server's default nullability.
            		sql.append(" NULL" );
            	}
                if(column.isPrimaryKey() && column.autoIncrement()){
            		// IDENTITY(1,1) starts at 1 and steps by 1, and is written only for an
            		// auto-incrementing key column.
            		sql.append(" IDENTITY(1,1)");
            	}
            }
            else{
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		sql.append(" NULL" );
            	}
                if(column.isPrimaryKey() && column.autoIncrement()){
            		sql.append(" IDENTITY(1,1)");
            	}
                sql.append(",\n");
            }
            // Every key column joins the constraint, in column order.
            if(column.isPrimaryKey()){
        		// The name is PK_Table_ plus StringTool.getUniqueString(); the key is clustered on
        		// its columns, ascending.
        		keyString = hasKey ? keyString.replace("] ASC)", "] ASC, [" + column.getName() + "] ASC)") : "CONSTRAINT [PK_Table_" + StringTool.getUniqueString() + "] PRIMARY KEY CLUSTERED (" 
        			+ "[" + column.getName() + "] ASC) WITH (IGNORE_DUP_KEY = OFF) ON [PRIMARY] \n";
            	// The replace above turns ([a] ASC) into ([a] ASC, [b] ASC) when key b follows key
            	// a; setting hasKey sends every later key to that extending branch.
            	hasKey = true;
        	}
        }
        // A comma closes the last column before the constraint; without keys, only a newline comes
        // before the closing parenthesis.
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
		// Only new columns are added: annex, freeannex and restrictannex types are skipped, and
		// the rest are kept when isNewborn is true.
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
		// With no new columns the list comes back empty, not null.
		if(temp.isEmpty()){
			return sqlList;
		}
		for(int i = 0; i < temp.size(); i++){
			Column column = (Column)temp.get(i);
			if("annex".equals(column.getType().toString()) || "freeannex".equals(column.getType().toString()) || "restrictannex".equals(column.getType().toString())){
				continue;
			}
			StringBuffer sql = new StringBuffer();
			// Each new column gets its own statement, and unlike in creation its name is not
			// bracketed.
			sql.append("alter table " + table.getName());
			//f字段
        	if("varchar".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [varchar](" + column.length() + ")");
        	}
        	else if("integer".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [int]");
        	}
        	else if("long".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [bigint]");
        	}
        	else if("float".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [float]");
        	}
        	else if("decimal".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [numeric](" + column.length() + "," + column.scale() + ")");
        	}
        	else if("double".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [float]");
        	}
        	else if("clob".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [text]");
        	}
        	else if("blob".equals(column.getType().toString())){
        		sql.append(" add " + column.getName());
            	sql.append(" [image]");
        	}
        	// Both branches append the same clauses, and no separator is needed because each
        	// statement is separate.
        	if(i == list.size() - 1){
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		// Nullable columns are added with default NULL, so existing rows hold NULL in
            		// the new column.
            		sql.append(" default NULL");
            	}
                if(column.isPrimaryKey() && column.autoIncrement()){
            		sql.append(" IDENTITY(1,1)");
            	}
            }
            else{
            	if(column.isNotNULL()){
                	sql.append(" NOT NULL");
                }
            	else{
            		sql.append(" default NULL");
            	}
                if(column.isPrimaryKey() && column.autoIncrement()){
            		sql.append(" IDENTITY(1,1)");
            	}
            }
        	sqlList.add(sql.toString());
        	
        	if(column.isPrimaryKey()){//若是主键,则需在数据库中添加主键
        		StringBuffer s = new StringBuffer();
				// This comes right after the column's add statement, because the column must exist
				// before a key can use it; each new key column yields its own constraint
				// statement.
				s.append("alter table " + table.getName() + " add CONSTRAINT [PK_Table_" + StringTool.getUniqueString() + "] PRIMARY KEY CLUSTERED (" 
	    			+ "[" + column.getName() + "] ASC) WITH (IGNORE_DUP_KEY = OFF) ON [PRIMARY]");
        		sqlList.add(s.toString());
			}
        }
		return sqlList;
	}
	
	private List<String> getDropTableSQL(Table table){
		List<String> sqlList = new ArrayList<String>();		
		// Drops the table by name in lower case; the list holds only this statement.
		String sql = "drop table " + table.getName();
		sqlList.add(sql);		
		return sqlList;
	}
	
	private List<String> getCheckTableSQL(Table table){
		return null;
	}
}
