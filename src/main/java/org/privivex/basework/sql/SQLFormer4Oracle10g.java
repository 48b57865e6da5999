/*
 * Builds Oracle DDL text for a Table, chosen by the same integer codes as the MySQL former. Column
 * types map to Oracle types and names are double-quoted. An auto-increment key has no column
 * keyword here, so create and alter also emit a sequence and a BEFORE INSERT trigger that fills
 * the key from it. Create returns the table statement followed by those two. Alter returns, per
 * new column, an ADD statement and then, if needed, primary key, sequence and trigger statements;
 * the check code returns only the trigger. Calls are independent; only the random constraint-name
 * suffix varies between them.
 */
package org.privivex.basework.sql;

import java.util.ArrayList;
import java.util.List;

import org.privivex.basework.Column;
import org.privivex.basework.SQLFormer;
import org.privivex.basework.SQLFormerException;
import org.privivex.basework.Table;
import org.privivex.mine.RandomUtil;
import org.privivex.mine.StringTool;

/**
 * Oracle格式化类，用于产生Oracle的各种管理用SQL句。
 * 
 */
public class SQLFormer4Oracle10g implements SQLFormer {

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
		sql.append(" \"" + table.getName() + "\" (\n");
		
		// As in the MySQL former, hasKey marks that keyString already holds the constraint clause,
		// so later key columns are spliced into it.
		boolean hasKey = false;
		String keyString = "";
		
		List list = table.normalColumns();
		
		//按每列生成SQL句
		for (int i = 0; i < list.size(); i++) {
			Column column = (Column) list.get(i);
			//处理关键字段
			if (column.isPrimaryKey()) {
				// Each call draws a new 10-character random suffix, so the constraint name differs
				// between runs and cannot be derived from the table. Every key column joins it.
				keyString = hasKey ? keyString.replace("\")\n", "\",\"" + column.getName() + "\")\n") : "constraint PK_" + RandomUtil.getRandomString(10,true) + " PRIMARY KEY  (\"" + column.getName() + "\")\n";
				hasKey = true;
			}
			
			//处理字段类型
			if ("varchar".equals(column.getType().toString())) {
				sql.append("\""+column.getName()+"\"");
				sql.append(" VARCHAR2("+column.length()+")");
			}else if ("integer".equals(column.getType().toString())) {
				sql.append("\""+column.getName()+"\"");
				sql.append(" INT");
			}else if ("long".equals(column.getType().toString())) {
				sql.append("\""+column.getName()+"\"");
				sql.append(" NUMBER");
			}else if ("float".equals(column.getType().toString())) {
				sql.append("\""+column.getName()+"\"");
				sql.append(" FLOAT");
			}else if ("decimal".equals(column.getType().toString())) {
				sql.append("\""+column.getName()+"\"");
				sql.append(" NUMBER("+column.length()+","+column.scale()+")");
			}else if ("double".equals(column.getType().toString())) {
				sql.append("\""+column.getName()+"\"");
				sql.append(" FLOAT (24)");
			}else if ("clob".equals(column.getType().toString())) {
				sql.append("\"" + column.getName() + "\"");
				sql.append(" CLOB");
			}else if ("blob".equals(column.getType().toString())) {
				sql.append("\"" + column.getName() + "\"");
				sql.append(" BLOB");
			}
			
			//处理最后一个字段
			if (i == list.size() - 1) {
				// A nullable column gets only a space. Key columns get NOT NULL like any other
				// column, and create writes no default values.
				if (column.isNotNULL()) {
					sql.append(" NOT NULL");
				} else {
					sql.append(" ");
				}
				// These branches write nothing. Auto-increment comes from the sequence and trigger
				// that are appended after the table statement.
				if (column.isPrimaryKey() && column.autoIncrement()) {
					//自增长键由下面的序列和触发器实现
				}
			} else {
				if (column.isNotNULL()) {
					sql.append(" NOT NULL");
				} else {
					sql.append(" ");
				}
				if (column.isPrimaryKey() && column.autoIncrement()) {
					//自增长键由下面的序列和触发器实现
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
		
		//在表中有自增长键的情况下需要创建序列和触发器
		if(table.hasPrimaryKey() && table.getPrimaryColumn().autoIncrement()){
			//创建序列的sql语句——长度设为固定
			sqlList.add(
					"CREATE SEQUENCE "+ table.getSequenceName()
					+" START WITH 1 INCREMENT BY 1 MAXVALUE 9999999999 NOCYCLE");
			//创建触发器
			sql = new StringBuffer();
			sql.append("CREATE OR REPLACE TRIGGER " + table.getTriggerName() + " ");
			sql.append("BEFORE INSERT ON \"" + table.getName() + "\" ");
			sql.append("FOR EACH ROW ");
			sql.append("BEGIN ");
				//是否存在该主键
			sql.append("IF (:NEW.\"" + table.getPrimaryColumn().getName() + "\" IS NULL ) THEN ");
				//获取下一个序列值
			sql.append( "SELECT " + table.getSequenceName() +
					".NEXTVAL INTO :NEW.\"" + table.getPrimaryColumn().getName() + "\" FROM DUAL;");
			sql.append( "END IF;");
			sql.append( "END;");
			
			sqlList.add(sql.toString());
		}
		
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
		List temp = new ArrayList(); //该数组中存放的是需要新增的字段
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
				column = (Column)temp.get(i);
				//去掉所有类型为附件字段,'restrictannex','freeannex','annex',且是新增的字段
				if ("annex".equals(column.getType().toString())||"freeannex".equals(column.getType().toString())||"restrictannex".equals(column.getType().toString())){
					continue;
				}
				if (column.isNewborn()) {
					StringBuffer sql = new StringBuffer();
					// Each new column becomes one statement, such as ALTER TABLE "T" ADD ( "C"
					// VARCHAR2(20) NOT NULL), with no column-count limit per call.
					sql.append("ALTER TABLE \""+table.getName()+"\"");
					sql.append(" ADD (");
					//处理字段类型
					if ("varchar".equals(column.getType().toString())) {
						sql.append(" \""+column.getName()+"\"");
						sql.append(" VARCHAR2("+column.length()+")");
					}else if ("integer".equals(column.getType().toString())) {
						sql.append(" \""+column.getName()+"\"");
						sql.append(" INT");
					}else if ("long".equals(column.getType().toString())) {
						sql.append(" \""+column.getName()+"\"");
						sql.append(" NUMBER");
					}else if ("float".equals(column.getType().toString())) {
						sql.append(" \""+column.getName()+"\"");
						sql.append(" FLOAT");
					}else if ("decimal".equals(column.getType().toString())) {
						sql.append(" \""+column.getName()+"\"");
						sql.append(" NUMBER("+column.length()+","+column.scale()+")");
					}else if ("double".equals(column.getType().toString())) {
						sql.append(" \""+column.getName()+"\"");
						sql.append(" FLOAT (24)");
					}else if ("clob".equals(column.getType().toString())) {
						sql.append(" \""+column.getName()+"\"");
						sql.append(" CLOB");
					}else if ("blob".equals(column.getType().toString())) {
						sql.append( " \""+column.getName()+"\"");
						sql.append( " BLOB");
					}
					
					//处理"非空"
					if (column.isNotNULL()) {
						// Nullable new columns get nothing extra. A NOT NULL column takes its default,
						// where it has one, so the rows already in the table get a value.
						if (!StringTool.checkString(column.getDefaultValue()).equals("")) {
							sql.append(" DEFAULT '" + column.getDefaultValue() + "'");
						}
						sql.append(" NOT NULL");
					}
					sql.append(")");
					
					sqlList.add(sql.toString());
					
					//处理主键的增加
					if (column.isPrimaryKey()) {
						// A key column is added first and given its key in a separate statement.
						// An auto-increment key then also gets the sequence and then the trigger,
						// each as its own list entry and in that order.
						sqlList.add("ALTER TABLE \"" + table.getName() + "\" "+
								"ADD PRIMARY KEY (\"" + column.getName() + "\") ");
								
						//处理"主键自增长"
						if (column.autoIncrement()) {
							
							//创建序列的sql语句——长度设为固定
							sqlList.add("CREATE SEQUENCE "+ table.getSequenceName()
									+" START WITH 1 INCREMENT BY 1 MAXVALUE 9999999999 NOCYCLE");
							
							//创建触发器
							sql = new StringBuffer();
							sql.append("CREATE OR REPLACE TRIGGER " + table.getTriggerName() + " ");
							sql.append("BEFORE INSERT ON \"" + table.getName() + "\" ");
							sql.append("FOR EACH ROW ");
							sql.append("BEGIN ");
								//是否存在该主键
							sql.append("IF (:NEW.\"" + table.getPrimaryColumn().getName() + "\" IS NULL ) THEN ");
								//获取下一个序列值
							sql.append("SELECT " + table.getSequenceName() +
									".NEXTVAL INTO :NEW.\"" + table.getPrimaryColumn().getName() + "\" FROM DUAL;");
							sql.append("END IF;");
							sql.append("END;");
									
							
							sqlList.add(sql.toString());
						}
					}
				}
			}
			
			return sqlList;
		}else {
			return sqlList;
		}
		
	}

	/**
	 * 取得删除表的SQL句。
	 * 
	 * @param table 表对象
	 * 
	 * @return List 删除表的SQL句
	 */
	private List<String> getDropTableSQL(Table table) {
		
		List<String> sqlList = new ArrayList<String>();
		
		// A single DROP TABLE is emitted for the quoted name, with no existence check in the
		// statement.
		sqlList.add("DROP TABLE \""+table.getName()+"\"");
		
		return sqlList;
	}
	
	/**
	 * 取得表的自增长主键相关触发器的SQL句。
	 * 
	 * @param table 表对象
	 * 
	 * @return List 创建触发器的SQL句，无自增长主键时为null
	 */
	private List<String> getCheckTableSQL(Table table) {
		
		List<String> sqlList = null;
		
		//在表中有自增长键的情况下需要创建触发器
		if(table.hasPrimaryKey() && table.getPrimaryColumn().autoIncrement()){
			sqlList = new ArrayList<String>();
				
			//创建触发器
			StringBuffer sql = new StringBuffer();
			sql.append("CREATE OR REPLACE TRIGGER " + table.getTriggerName() + " ");
			sql.append("BEFORE INSERT ON \"" + table.getName() + "\" ");
			sql.append("FOR EACH ROW ");
			sql.append("BEGIN ");
			sql.append("IF (:NEW.\"" + table.getPrimaryColumn().getName() + "\" IS NULL ) THEN ");
			sql.append("SELECT " + table.getSequenceName() +
					".NEXTVAL INTO :NEW.\"" + table.getPrimaryColumn().getName() + "\" FROM DUAL;");
			sql.append("END IF;");
			sql.append("END;");
	
			sqlList.add(sql.toString());
			
		}
		
		return sqlList;
	}
	
}
