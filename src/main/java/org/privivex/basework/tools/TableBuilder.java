/*
 * Creates, extends, checks and drops database tables from Table models. Each model is turned into
 * statements for the connected database by the SQLFormer that Database picks from the connection's
 * product name, and the statements run through a DataTrimmer. build takes the create path or the
 * alter path depending on whether the table exists, then always runs the check statements. On the
 * alter path, columns missing from the live table are flagged newborn on the model before the
 * alter statements are formed, and those flags are cleared once all the statements have run. The
 * buildAll variants take tables from TableRegisterCenter, open connections from SimpleDataSource,
 * commit and close them.
 */
package org.privivex.basework.tools;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.privivex.basework.BaseworkException;
import org.privivex.basework.Column;
import org.privivex.basework.Database;
import org.privivex.basework.SQLFormer;
import org.privivex.basework.SQLFormerException;
import org.privivex.basework.Table;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.basework.impl.DBColumnImpl;
import org.privivex.mine.DataTrimmer;
import org.privivex.mine.StringTool;
import org.privivex.mine.database.SimpleDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 表模型解析器，通过传入的Table模型对象，构建相应的数据库表结构。
 * <pre>
 * 	1、执行buildAll()方法或方法buildLocalAll()时，
 * 	   会自动创建并初始化数据库表(若不存在的话)
 * 	
 * 	2、初始化表过程包括：
 * 	   新表的创建；
 * 	   已有表的新增字段修改操作；
 * 	   表的校验操作。
 * </pre>
 */
public final class TableBuilder
{
	/**
	 * Per-instance logger, used only to report tables that went through the create or alter path.
	 */
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * 构建数据库表。
	 * 
	 * @param newTable
	 * @param conn
	 */
	public void build(Table newTable, Connection conn) throws BaseworkException
	{
		if(newTable == null)
		{
			throw new BaseworkException("build table error, parameter 'newTable' is NULL.");
		}

		if(conn == null)
		{
			throw new BaseworkException("build table error, parameter 'conn' is NULL.");
		}
		
		// One trimmer serves the existence test and every statement run for this table, so all of
		// them go through the caller's connection and its transaction.
		DataTrimmer trimmer = new DataTrimmer(conn);
		
		// An existing table takes the alter path only when the model has normal columns; a table
		// with none goes straight to the check statements.
		if(!trimmer.exitsTable(newTable.getName()))
		{
			// 表不存在，创建新表
			this.executeCreateTableSQL(newTable, conn, trimmer);
		}
		else
		{
			// 表已经存在
			if(newTable.normalColumns()!=null
					&&!newTable.normalColumns().isEmpty() )
			{
				// 首先通过查询数据库元数据，获取当前表的所有字段名
				String sql = "SELECT * FROM " + newTable.getName() + " WHERE 1 = -1";
				
				// Maps each live column label in lower case to the label as reported, so the later
				// lookup ignores case: a live column "UserName" matches a model column "username".
				Map columnMap = new HashMap();
				ResultSet rs = null;
				PreparedStatement ptmt = null;
				
				try
				{
					// The condition 1 = -1 matches no row, so the query yields only metadata
					// describing the live table's columns without reading data.
					ptmt = conn.prepareStatement(sql);
					rs = ptmt.executeQuery();
				    ResultSetMetaData rsmd = rs.getMetaData();

				    int count = rsmd.getColumnCount();
				    String columnName;
				    
					for(int i=0; i<count; i++)
				    {
						// JDBC column indexes start at 1, hence i + 1.
						columnName = rsmd.getColumnLabel(i + 1);
						columnMap.put(columnName.toLowerCase(),columnName);
				    }
					
					// The result set is closed here only on success; the statement is closed in
					// the finally block however the query ended, and a failure while closing it is
					// also reported as BaseworkException.
					rs.close();
					rs = null;
				}
				catch (SQLException ex) 
				{
					throw new BaseworkException("build table['" + newTable.getName() + "'] error", ex);
				}
				finally
				{
					if(ptmt != null)
					{
						try 
						{
							ptmt.close();
							ptmt = null;
						} 
						catch (SQLException ex) 
						{
							throw new BaseworkException("build table['" + newTable.getName() + "'] error", ex);
						}
					}
				}
				
				// 将数据库中不存在的字段标记为新字段
				List newColumnList = newTable.normalColumns();
				// Each model column whose lower-cased name is absent from the map is flagged
				// newborn on the table's own column object, found again by name and cast to
				// DBColumnImpl; a column of another implementation makes the cast fail and is
				// reported as a build error.
				Column col;
			    for(int i = 0; i < newColumnList.size(); i++)
			    {
			    	col = (Column)newColumnList.get(i);
			    	if(!columnMap.containsKey(col.getName().toLowerCase()))
					{
			    		try
						{
							((DBColumnImpl)newTable.column(col.getName())).setisnewborn(true);
						}
						catch (Exception ex)
						{
							throw new BaseworkException("build table['" + newTable.getName() + "'] error", ex);							
						}
					}
				}
			    
			    // Runs after the marking, so the newborn flags are already set on the model when
			    // the alter statements are formed.
			    this.executeAlterTableSQL(newTable, conn, trimmer);
			}
		}

		// Runs for new and existing tables alike, after any create or alter statements.
		this.executeCheckTableSQL(newTable, conn, trimmer);

	}
	
	/**
	 * 根据表模型销毁表结构。
	 * 
	 * @param table
	 * @param conn
	 */
	public void destory(Table table, Connection conn) throws BaseworkException
	{
		if(table == null)
		{
			throw new BaseworkException("destory table error, parameter 'table' is NULL.");
		}

		if(conn == null)
		{
			throw new BaseworkException("destory table error, parameter 'conn' is NULL.");
		}
		
		List<String> sqlList = null;
		try
		{
			// The formatter for the connection's database product turns the model into the
			// statements for dropping it; SQLException from reading the metadata and
			// SQLFormerException from forming are both wrapped.
			SQLFormer former 
				= Database.getInstance().getSQLFormer(
					Database.adaptive(conn.getMetaData().getDatabaseProductName()));
		   
			sqlList = former.toSQL(table, 2);
		}
		catch (SQLException ex) 
		{
			throw new BaseworkException("destory table['" + table.getName() + "'] error.", ex);
		} 
		catch (SQLFormerException ex) 
		{
			throw new BaseworkException("destory table['" + table.getName() + "'] error.", ex);
		}
		if(sqlList != null && !sqlList.isEmpty())
		{
			DataTrimmer trimmer = new DataTrimmer(conn);
			String sql;
			for(int i=0; i< sqlList.size(); i++)
			{
				// Each statement is normalised by StringTool.checkString and skipped if that
				// leaves an empty string.
				sql = StringTool.checkString(sqlList.get(i));
				
				if(sql.equals(""))
				{
					continue;
				}
				// The first statement that DataTrimmer reports as failed stops the loop with an
				// exception; statements already run are not undone here.
				if(!trimmer.execute(sql))
				{
					throw new BaseworkException("destory object table['" + table.getName() + "'] error.");
				}
			}	
		}
	}
	
	/**
	 * 执行新表创建sql语句。
	 * 
	 * @param table
	 * @param conn
	 * @param trimmer
	 * @throws BaseworkException
	 */
	private void executeCreateTableSQL(Table table
									, Connection conn
									, DataTrimmer trimmer) 
									throws BaseworkException
	{
		// This path wraps any exception from choosing the formatter or forming the statements, not
		// only the two types caught in destory.
		List<String> sqlList = null;
		try
		{
			SQLFormer former 
				= Database.getInstance().getSQLFormer(
					Database.adaptive(conn.getMetaData().getDatabaseProductName()));
		   
			sqlList = former.toSQL(table, 0);
		}
		catch (Exception ex) 
		{
			throw new BaseworkException("build table['" + table.getName() + "'] for create error.", ex);		
		} 
		
		if(sqlList != null && !sqlList.isEmpty())
		{
			String sql;
			for(int i=0; i< sqlList.size(); i++)
			{
				sql = StringTool.checkString(sqlList.get(i));
				
				if(sql.equals(""))
				{
					continue;
				}
				if(!trimmer.execute(sql))
				{
					throw new BaseworkException("build table['" + table.getName() + "'] for create error.");
				}
			}
		}
		// Logs the data source and table name once the create statements have run, including when
		// no statement was formed.
		logger.info("system message: table[" + table.getDataSource() + "] in register-center -> " + table.getName());
	}
	
	/**
	 * 执行表结构修改sql语句。
	 * 
	 * @param table
	 * @param conn
	 */
	private void executeAlterTableSQL(Table table
									, Connection conn
									, DataTrimmer trimmer)
									throws BaseworkException
	{
		List<String> sqlList = null;
		
		try
		{
			SQLFormer former 
				= Database.getInstance().getSQLFormer(
					Database.adaptive(conn.getMetaData().getDatabaseProductName()));
		   
			sqlList = former.toSQL(table, 1);
		}
		catch (Exception ex) 
		{
			throw new BaseworkException("build table['" + table.getName() + "'] for alter error.", ex);		
		} 
			   
		if(sqlList != null && !sqlList.isEmpty())
		{
			String sql;
			for(int i=0; i< sqlList.size(); i++)
			{
				sql = StringTool.checkString(sqlList.get(i));
				
				if(sql.equals(""))
				{
					continue;
				}
				if(!trimmer.execute(sql))
				{
					throw new BaseworkException("build table['" + table.getName() + "'] for alter error.");
				}
			}
			
			// After every alter statement has succeeded, each column flagged newborn is reset
			// through the DBColumnImpl found by name; when no alter statement was formed, the
			// flags stay as build set them.
			List newColumnList = table.normalColumns();
			Column col;
		    for(int i = 0; i < newColumnList.size(); i++)
		    {
		    	col = (Column)newColumnList.get(i);
		    	if(col.isNewborn())
				{
					try
					{
						((DBColumnImpl)table.column(col.getName())).setisnewborn(false);
					}
					catch (Exception ex)
					{
						throw new BaseworkException("build table['" + table.getName() + "'] for alter error.", ex);							
					}
				}
			}		
		}
		// Logged whether or not any alter statement was formed.
		logger.info("system message: table[" + table.getDataSource() + "] in register-center -> " + table.getName());
	}
	
	/**
	 * 执行表校验sql语句。
	 * 
	 * @param table
	 * @param conn
	 */
	private void executeCheckTableSQL(Table table
									, Connection conn
									, DataTrimmer trimmer)
									throws BaseworkException
	{
		// Check statements run like the others, but nothing is logged after them.
		List<String> sqlList = null;
		try
		{
			SQLFormer former 
				= Database.getInstance().getSQLFormer(
					Database.adaptive(conn.getMetaData().getDatabaseProductName()));
		   
			sqlList = former.toSQL(table, 3);
		}
		catch (Exception ex) 
		{
			throw new BaseworkException("build table['" + table.getName() + "'] for check error.",  ex);		
		} 

		if(sqlList != null && !sqlList.isEmpty())
		{
			String sql;
			for(int i=0; i< sqlList.size(); i++)
			{
				sql = StringTool.checkString(sqlList.get(i));
				
				if(sql.equals(""))
				{
					continue;
				}
				if(!trimmer.execute(sql))
				{
					throw new BaseworkException("build table['" + table.getName() + "'] for check error.");
				}
			}
		}
	}
	
	/**
	 * 构建注册在表注册中心的所有表。
	 */
	public void buildAll() throws BaseworkException
	{
		// Tables from every data source in the register center are built one at a time.
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		List list = center.findAll();
		
		if(list != null && !list.isEmpty())
		{
			Table table;
			for(int i = 0; i < list.size(); i++)
			{
				table = (Table)list.get(i);
				
				Connection conn = null;
				try
				{
					// Each table gets its own connection from its data source, committed after
					// build and closed in finally. A failure on one table stops the loop, while
					// tables already committed stay built.
					SimpleDataSource sds = SimpleDataSource.getInstance();
					conn = sds.getConnection(table.getDataSource());
					this.build(table, conn);
					conn.commit();
				}
				catch(Exception ex)
				{
					throw new BaseworkException("build table '" + table.getName() + "' error.", ex);
				}
				finally 
				{
					SimpleDataSource.closeConnection(conn);			
				}
			}
		}
	}
	
	/**
	 * 构建注册在表注册中心的相对于默认连接的所有表。
	 */
	public void buildLocalAll() throws BaseworkException
	{
		// The data source name comes from the XSYSTEM_DATASOURCE property of the system
		// configuration, and only tables registered under it are built.
		String defaultDS =(String)XSystemConfig.config().getProperty("XSYSTEM_DATASOURCE");
		
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		List list = center.find4DS(defaultDS);
		
		if(list != null && !list.isEmpty())
		{
			// One connection serves all the tables, and the single commit follows the last build,
			// so a failure in any build skips the commit for all of them before the connection is
			// closed.
			Connection conn = null;
			try
			{
				SimpleDataSource sds = SimpleDataSource.getInstance();
				conn = sds.getConnection(defaultDS);
				Table table;
				for(int i = 0; i < list.size(); i++)
				{
					table = (Table)list.get(i);
					
					this.build(table, conn);
				}

				conn.commit();
			}
			catch(Exception ex)
			{
				throw new BaseworkException("build table error.", ex);
			}
			finally
			{
				SimpleDataSource.closeConnection(conn);			
			}
		}
	}

	/**
	 * 构建注册在表注册中心的相对于指定数据源的所有表。
	 */
	public void buildAll(String dataSource) throws BaseworkException
	{
		TableRegisterCenter center = TableRegisterCenter.getInstance();
		List list = center.find4DS(dataSource);
		
		if(list != null && !list.isEmpty())
		{
			Connection conn = null;
			try
			{
				SimpleDataSource sds = SimpleDataSource.getInstance();
				// Same single-connection, single-commit flow as buildLocalAll, with the data
				// source named by the caller.
				conn = sds.getConnection(dataSource);
				Table table;
				for(int i = 0; i < list.size(); i++)
				{
					table = (Table)list.get(i);
					
					this.build(table, conn);
				}

				conn.commit();
			}
			catch(Exception ex)
			{
				throw new BaseworkException("build table error.", ex);
			}
			finally
			{
				SimpleDataSource.closeConnection(conn);			
			}
		}
	}
}
