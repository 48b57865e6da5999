/*
 * Builds MySQL DDL text for a Table. toSQL picks one of four builders by an integer code, and each
 * builder returns its statements as a list of strings. Create walks the table's normal columns
 * once, writing each column definition and gathering the key columns into a trailing PRIMARY KEY
 * clause. Alter emits one statement per newly added column, while drop and the auto-increment
 * check each emit at most one statement. Nothing is executed here and no state is kept between
 * calls, so one instance can serve any table.
 */
package org.privivex.basework.sql;

import java.util.ArrayList;
import java.util.List;

import org.privivex.basework.Column;
import org.privivex.basework.SQLFormer;
import org.privivex.basework.SQLFormerException;
import org.privivex.basework.Table;

/**
 * MySQL格式化类，用于产生MySQL的各种管理用SQL句。
 * 
 */
public class SQLFormer4MySQL implements SQLFormer {
	
	@Override
	public List<String> toSQL(Table table, int type) throws SQLFormerException {
		List<String> sql = null;
		//0:建表 1:修改表 2:删除表 3:检测自增字段
		if (type == 0) {
			sql = getCreateTableSQL(table);
		} else if (type == 1) {
			sql = getAlterTableSQL(table);
		} else if (type == 2) {
			sql = getDropTableSQL(table);
		} else if (type == 3) {
			sql = getCheckTableSQL(table);
		} else {
			throw new SQLFormerException("unknown operation type "+type);
		}
		return sql;
	}
	
	/**
	 * 取得生成表的SQL句。
	 * 
	 * @param table 表对象
	 * 
	 * @return List 生成表的SQL句
	 */
	private List<String> getCreateTableSQL(Table table) {
		
		List<String> sqlList = new ArrayList<String>();
		
		StringBuffer sql = new StringBuffer();
		//SQL文开始
		sql.append("CREATE TABLE ");
		sql.append(" `" + table.getName()+"` (\n");
		
		// hasKey tells whether keyString already holds a PRIMARY KEY clause, so the first key
		// column starts the clause and later ones are spliced into it.
		boolean hasKey = false;
		String keyString = "";
		
		List list = table.normalColumns();
		
		//按每列生成SQL句
		for (int i = 0; i < list.size(); i++) {
			Column column = (Column) list.get(i);
			//处理关键字段
			if (column.isPrimaryKey()) {
				// If several columns report isPrimaryKey, each one joins the PRIMARY KEY clause,
				// in column order.
				keyString = hasKey ? keyString.replace("`)\n", "`,`" + column.getName() + "`)\n") : "PRIMARY KEY  (`" + column.getName() + "`)\n";
				hasKey = true;
			}
			
			//处理字段类型
			if ("varchar".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" varchar("+column.length()+")");
			}else if ("integer".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" int("+column.length()+")");
			}else if ("long".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" bigint");
			}else if ("float".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" float");
			}else if ("decimal".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" decimal("+column.length()+","+column.scale()+")");
			}else if ("double".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" double");
			}else if ("clob".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" longtext");
			}else if ("blob".equals(column.getType().toString())) {
				sql.append("`"+column.getName()+"`");
				sql.append(" longblob");
			}
			
			//处理最后一个字段
			if (i == list.size() - 1) {
				// Key columns get no NULL or default clause. Other NOT NULL columns get " NOT
				// NULL" when they are clob or blob or have an empty default; otherwise only the
				// default is written, so a default of 0 gives " default '0'".
				if (!column.isPrimaryKey()) {
					if (column.isNotNULL()) {
						if ("clob".equals(column.getType().toString())||"blob".equals(column.getType().toString())||column.getDefaultValue().equals("")) {
							sql.append(" NOT NULL");
						}else {
							sql.append(" default '"+column.getDefaultValue()+"'");
							}
						
					} else {
						sql.append(" default NULL");
					}
				}
				// auto_increment is written only on key columns.
				if (column.isPrimaryKey() && column.autoIncrement()) {
					sql.append(" auto_increment");
				}
			} else {
				if (!column.isPrimaryKey()) {
					if (column.isNotNULL()) {
						if ("clob".equals(column.getType().toString())||"blob".equals(column.getType().toString())||column.getDefaultValue().equals("")) {
							sql.append(" NOT NULL");
						}else {
							sql.append(" default '"+column.getDefaultValue()+"'");
							}
					} else {
						sql.append(" default NULL");
					}
				}
				if (column.isPrimaryKey() && column.autoIncrement()) {
					sql.append(" auto_increment");
				}
				sql.append(",\n");
			}
		}
		
		//处理关键字段
		if (hasKey) {
			sql.append(",\n");
			sql.append(keyString);
		} else {
			sql.append("\n");
		}
		
		sql.append(")");
		
		//SQL文结束
		sqlList.add(sql.toString());
		
		return sqlList;
	}

	/**
	 * 取得修改表的SQL句。
	 * 
	 * @param table 表对象
	 * 
	 * @return List 修改表的SQL句
	 */
	private List<String> getAlterTableSQL(Table table) {
		
		List<String> sqlList = new ArrayList<String>();
		
		Column column;
		
		List list = table.normalColumns();//获取非附件字段或不带附件父字段
		List temp = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			column = (Column) list.get(i);
			//去掉所有类型为附件字段,'restrictannex','freeannex','annex',且是新增的字段
			if ("annex".equals(column.getType().toString())||"freeannex".equals(column.getType().toString())||"restrictannex".equals(column.getType().toString())){
				continue;
			}
			if (column.isNewborn()) {
				temp.add(column);
			}
		}
		if (!temp.isEmpty()) {
			for (int i = 0; i < temp.size(); i++) {
				//为每一个新增字段建立一个sql语句
				StringBuffer sql = new StringBuffer("");
				// Each new column becomes its own statement, such as "alter table `t`  add column
				// `c` varchar(20) NOT NULL". A key column adds ", add PRIMARY KEY  (`c`)" to that
				// same statement.
				sql.append("alter table `"+table.getName()+"` ");
				column = (Column)temp.get(i);
				
				//处理字段类型
				if ("varchar".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" varchar("+column.length()+")");
				}else if ("integer".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" int("+column.length()+")");
				}else if ("long".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" bigint");
				}else if ("float".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" float");
				}else if ("decimal".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" decimal("+column.length()+","+column.scale()+")");
				}else if ("double".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" double");
				}else if ("clob".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" longtext");
				}else if ("blob".equals(column.getType().toString())) {
					sql.append(" add column `"+column.getName()+"`");
					sql.append(" longblob");
				}
				
				//处理"非空"
				if (column.isNotNULL()) {
					sql.append(" NOT NULL");
				} else {
					sql.append(" DEFAULT NULL");
				}
				
				//处理自增字段
				if (column.isPrimaryKey() && column.autoIncrement()) {
					sql.append(" auto_increment");
				}
				
				//处理关键字段
				if (column.isPrimaryKey()) {
					sql.append(", add PRIMARY KEY  (`" + column.getName() + "`)");
				}
				
				sqlList.add(sql.toString());
				
			}
			
			return sqlList;
		}else {
			return sqlList;
		}
		
	}

	/**
	 * 检测自增字段。
	 * 
	 * @param table 表对象
	 * 
	 * @return List 检测自增字段的SQL句
	 */
	private List<String> getCheckTableSQL(Table table){
		
		List<String> sqlList = new ArrayList<String>();
		
		//当该表包含自增长字段的时候，才需要执行此操作
		if(table.hasPrimaryKey() && table.getPrimaryColumn().autoIncrement()){
		
			StringBuffer sql =new StringBuffer("");
			
			// The primary column is redeclared as int or bigint with AUTO_INCREMENT and no length.
			// A primary column of any other type gets no type word.
			sql.append(" ALTER TABLE "+table.getName()+" MODIFY COLUMN `"+table.getPrimaryColumn().getName()+"`");
			
			//int或者是bigint类型
			if ("integer".equals(table.getPrimaryColumn().getType().toString())) {
				sql.append(" int");
			}else if ("long".equals(table.getPrimaryColumn().getType().toString())) {
				sql.append(" bigint");
			}
				
			sql.append(" AUTO_INCREMENT");
			
			sqlList.add(sql.toString());
		}
		
		return sqlList;
	}

	/**
	 * 取得删除表的SQL句。
	 * 
	 * @param table 表对象
	 * 
	 * @return List 删除表SQL句
	 */
	private List<String> getDropTableSQL(Table table) {
		
		List<String> sqlList = new ArrayList<String>();
		
		// "if exists" lets the drop run against a missing table without a MySQL error.
		String sql = "drop table if exists `"+table.getName()+"`";
		
		sqlList.add(sql);
		
		return sqlList;
	}

}
