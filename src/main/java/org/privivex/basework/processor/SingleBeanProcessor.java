/*
 * Writes one bean's form values into one table over the processor's JDBC connection, as an insert,
 * update, delete or remix (insert or update chosen by the key value). Every public operation
 * funnels into doItToTable, which builds SQL through a knitter, binds values in the knitter's
 * placeholder order, runs the statement, then fills in the new primary key, stores LOB columns and
 * saves or deletes annex files. Values such as a generated key are written back into the bean's
 * resource map. The result is a map from column name to the value written.
 */
package org.privivex.basework.processor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.privivex.basework.Column;
import org.privivex.basework.ColumnNotFoundException;
import org.privivex.basework.Database;
import org.privivex.basework.KeyGeneratorException;
import org.privivex.basework.LobHandlerWrap;
import org.privivex.basework.ProcessorException;
import org.privivex.basework.SQLKnitter;
import org.privivex.basework.SQLKnitterException;
import org.privivex.basework.SimpleBean;
import org.privivex.basework.Table;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.basework.generator.KeyGeneratorFactory;
import org.privivex.basework.sql.BaseworkSQL;
import org.privivex.basework.sql.StandardDeleteSQLKnitter;
import org.privivex.basework.sql.StandardInsertSQLKnitter;
import org.privivex.basework.sql.StandardUpdateSQLKnitter;
import org.privivex.mine.DataTrimmerI;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.AttFileItem;
import org.privivex.mine.annex.AttFileItemImpl;
import org.privivex.mine.annex.transactor.AnnexTransactor;
import org.privivex.mine.types.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * the processor is process the single simple bean.
 */
public final class SingleBeanProcessor extends AbstractProcessor {

	/**
	 * Used for the SQL trace when XSystemConfig.SQLMARK is on and for statement close failures.
	 */
	private Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * wrapper super method.
	 * @param conn java.sql.connection.
	 */
	public SingleBeanProcessor(Connection conn) {
		// The connection is kept by the superclass; doItToTable refuses to run when it is null.
		super(conn);
	}

	@Override
	public Object doDelete(final SimpleBean bean,final Table table) throws ProcessorException {
		return doItToTable(table, bean, BaseworkSQL.delete.type());
	}

	@Override
	public Object doSave(final SimpleBean bean,final Table table) throws ProcessorException {
		return doItToTable(table, bean, BaseworkSQL.insert.type());
	}

	@Override
	public Object doRemix(final SimpleBean bean,final Table table) throws ProcessorException{
		// The key column tested is the first primary key column, or, without a primary key, the
		// first foreign key column; an empty value means insert, anything else update. Example: a
		// primary key form value of "" inserts, "42" updates.
		Object info=null;
		//check key mode: primary key or foreign key
		if(!table.hasPrimaryKey()&&!table.hasForeignKey()){
			throw new ProcessorException("not declare (primary or foreign) key in table '"+table.getName()+"',so can't do remix.");
		}
		//get column value
		try{
			Column column=null;
			String keyValue=null;
			if(table.hasPrimaryKey()){
				//check primary column value
				column=table.column(table.getPrimaryKey()[0]);
				keyValue=StringTool.checkString(bean.getResource().get(column.getFormName()));
			}else if(table.hasForeignKey()){
				//check foreign column value
				column=(Column)table.foreignKeyColumns().get(0);
				keyValue=StringTool.checkString(bean.getResource().get(column.getFormName()));
			}
			if(keyValue.equals("")){
				info=doItToTable(table, bean, BaseworkSQL.insert.type());
			}else{
				info=doItToTable(table, bean, BaseworkSQL.update.type());
			}
		}catch(ColumnNotFoundException ex){
			throw new ProcessorException("do remix error.",ex);
		}
		return info;
	}

	@Override
	public Object doUpdate(final SimpleBean bean,final Table table) throws ProcessorException {
		return doItToTable(table, bean, BaseworkSQL.update.type());
	}

	/**
	 * do it to table.
	 * @param table The table object instance.
	 * @param bean The bean holding the form values.
	 * @param mode Insert, update or delete mode.
	 * @return the written column values.
	 * @throws ProcessorException
	 */
	@SuppressWarnings("unchecked")
	private Object doItToTable(final Table table,final SimpleBean bean,final int mode) throws ProcessorException{
		// Every mode needs the connection, so this precondition is checked before any SQL is
		// built.
		if(this.conn==null){
			String msg="SingleSimpleBeanProcessor need java.sql.Connection.";
			throw new ProcessorException(msg);
		}
		// The generated primary key is put into this map, so it must be in place before toSQL and
		// parameter binding below read it.
		Map info=bean.getResource();
		Map returnValues=new HashMap();
		SQLKnitter knitter=null;
		// The knitter is created before a missing key is filled in, but it only reads the map
		// later in toSQL, after the key has been put there.
		if(mode==BaseworkSQL.insert.type()){
			knitter=new StandardInsertSQLKnitter(table,bean);
			if(table.hasPrimaryKey()){
				Column primaryColumn=table.getPrimaryColumn();
				if(!primaryColumn.autoIncrement()){
					String pkId=StringTool.checkString(info.get(primaryColumn.getFormName()));
					// Only a non-auto-increment key with no form value gets a key from the
					// generator; a value the form already carries is kept.
					if(pkId.equals("")){
						try{
							pkId=getPKID(table, primaryColumn);
							info.put(primaryColumn.getFormName(), pkId);
						}catch(Exception ex){
							throw new ProcessorException("SingleSimpleBeanProcessor occur error.",ex);
						}
					}
				}
			}
		}else if(mode==BaseworkSQL.update.type()){
			knitter=new StandardUpdateSQLKnitter(table,bean);
		}else if(mode==BaseworkSQL.delete.type()){
			knitter=new StandardDeleteSQLKnitter(table,bean);
		}

		String sql=null;
		try {
			sql=knitter.toSQL(null);
		} catch (SQLKnitterException e) {
			String msg="SingleSimpleBeanProcessor occur error.";
			throw new ProcessorException(msg,e);
		}
		// An empty statement skips execution and key read-back, but the LOB and annex steps
		// further down still run.
		if(!"".equals(sql)){
			PreparedStatement ptmt=null;
			// The trace buffer exists only when SQLMARK is on, and each use checks the same flag.
			StringBuffer sqlLog=XSystemConfig.SQLMARK?new StringBuffer():null;
			// An insert into an auto-increment key asks this statement for the key it generates.
			boolean generated=mode==BaseworkSQL.insert.type()&&table.hasPrimaryKey()&&table.getPrimaryColumn().autoIncrement();
			Map generatedKeys=new HashMap();
			try{
				ptmt=generated?this.conn.prepareStatement(sql,new String[]{table.getPrimaryColumn().getName()}):this.conn.prepareStatement(sql);
				if(XSystemConfig.SQLMARK){
					sqlLog.append(sql);
				}
				// The knitter's map is keyed by placeholder position as a string, "1" to "n",
				// giving the column name for each. Example: {"1":"NAME","2":"AGE"} binds the NAME
				// form value to the first placeholder.
				Map ptmtSet=(Map)knitter.returnValue();
				for(int i=0;i<ptmtSet.size();i++){
					String columnName=(String)ptmtSet.get(String.valueOf(i+1));
					Column column=table.column(columnName);
					Type type=column.getType();
					String formName=column.getFormName();
					ptmtSet(ptmt,i+1,type,info.get(formName));//maybe throw exception
					// returnValues is keyed by column name, while values are read from the form
					// map by form name.
					returnValues.put(columnName, info.get(formName));
					if(XSystemConfig.SQLMARK){
						sqlLog.append("\n\t"+columnName+"="+info.get(formName)+" ");
					}
				}
				ptmt.executeUpdate();
				if(generated){
					ResultSet keys=ptmt.getGeneratedKeys();
					// Only the first column of the first returned row is taken as the new key.
					if(keys.next()){
						generatedKeys.put(table.getPrimaryColumn().getName(),keys.getString(1));
					}
					keys.close();
				}
			}catch(ColumnNotFoundException ex){
				String msg="SingleSimpleBeanProcessor occur error.";
				throw new ProcessorException(msg,ex);
			}catch (SQLException e) {
				String msg="SingleSimpleBeanProcessor occur error.";msg+=sql;
				throw new ProcessorException(msg,e);
			}catch(KeyGeneratorException e){
				String msg="SingleSimpleBeanProcessor occur error.";msg+=sql;
				throw new ProcessorException(msg,e);
			}
			catch(Exception e){
				String msg="SingleSimpleBeanProcessor occur error,possibility of trouble is preparedstatement set number value.";
				msg+=sql;
				throw new ProcessorException(msg,e);
			}finally{
				if(ptmt!=null){
					try{
						ptmt.close();
					}catch(SQLException e){
						logger.error("SingleSimpleBeanProcessor occur error.",e);
					}
					ptmt=null;
				}
				if(XSystemConfig.SQLMARK){
					logger.info(sqlLog.toString());
				}
			}
			if(mode==BaseworkSQL.insert.type()&&table.hasPrimaryKey()){
				Column primaryColumn=table.getPrimaryColumn();
				// Looked up by column name in returnValues, so the key is found only if the
				// knitter bound the key column.
				String pkId=StringTool.checkString(returnValues.get(primaryColumn.getName()));
				if(primaryColumn.autoIncrement()&&pkId.equals("")){
					// For an auto-increment primary key with no value among the bound columns, the
					// new key is the one the insert generated; only a driver that gives none has it
					// read back as the column's MAX on this same connection. It is then written
					// into both the form map and the returned values.
					String maxPKSql="SELECT MAX("+primaryColumn.getName()+") AS "+primaryColumn.getName()+" FROM "+table.getName();
					DataTrimmerI trimmerI=new DataTrimmerI(this.conn);
					Map pkIdMap=generatedKeys.isEmpty()?trimmerI.searchSingleData(maxPKSql):generatedKeys;
					if(pkIdMap!=null){
						info.put(primaryColumn.getFormName(), pkIdMap.get(primaryColumn.getName()));
						returnValues.put(primaryColumn.getName(), pkIdMap.get(primaryColumn.getName()));
					}
				}
			}
		}
		// LOB columns are written after the main statement, for insert and update only, through a
		// handler picked by the connection's database product name; its result is merged into
		// returnValues.
		if(table.hasLOB()&&(mode==BaseworkSQL.insert.type()||mode==BaseworkSQL.update.type())){
			try{
				Database db=Database.getInstance();
				LobHandlerWrap handler=(LobHandlerWrap)db.getLobHandler(Database.adaptive(this.conn.getMetaData().getDatabaseProductName()));
				handler.loadConnection(conn);
				Map lobvalue=(Map)handler.store(table, bean);
				returnValues.putAll(lobvalue);
			}catch(Exception ex){
				String msg="SingleSimpleBeanProcessor occur error while disposing LOB.";
				throw new ProcessorException(msg,ex);
			}
		}
		// When no column was bound or stored, the caller still gets the primary key, taken from
		// the form map if present there.
		if(returnValues.isEmpty()&&table.hasPrimaryKey()&&info.containsKey(table.getPrimaryColumn().getFormName())){
			returnValues.put(table.getPrimaryColumn().getName(), info.get(table.getPrimaryColumn().getFormName()));
		}
		//扩展支持annex
		//没有Annex时，直接返回结果，
		//主键不能为复合主键，否则没法生成目录，返回收出现异常
		if(table.getAnnex()!=null&&info.get(AnnexItem.ANNEX)!=null&&(mode==BaseworkSQL.insert.type()||mode==BaseworkSQL.update.type())){
			AnnexItem item = (AnnexItem)info.get(AnnexItem.ANNEX);
			String[]primaryKeys=table.getPrimaryKey();
			String strValue="";
			if(primaryKeys==null){
				throw new ProcessorException("can't save annex for no primary key table("+table.getName()+").");
			}
			// Multiple key values are joined with commas in key order. Example: keys ID and SEQ
			// with values 7 and 2 give "7,2".
			for(int i=0;i<primaryKeys.length;i++){
				if(i==primaryKeys.length-1)
					strValue+=StringTool.checkString(returnValues.get(primaryKeys[i]));
				else
					strValue+=StringTool.checkString(returnValues.get(primaryKeys[i]))+",";
			}
			item.setObjectId(strValue);//主键设置字符串值
			item.setObjectName(table.getName());//设置表名
			item.setObjectKeyName(primaryKeys[0]);//设置键名
			try{
				AnnexTransactor trans=this.getAnnexTransactor(this.conn);
				trans.setHome(REALPATH,RESTRICTHOME,FREEHOME);
				String []annexNames=table.getAnnex();

				for(int i=0;i<annexNames.length;i++){
					// A form name of ALLFREE or ALLRESTRICT, in any letter case, saves the whole
					// item at once and returns immediately, so later annex columns are not
					// visited. ALLFREE sets the free home; ALLRESTRICT leaves that setting
					// untouched.
					if("ALLFREE".equals(table.column(annexNames[i]).getFormName().toUpperCase())){
						//trans save all 
						resetAnnex(table.column(annexNames[i]),item,null);
						trans.setFreeHome(true);
						trans.setAnnexExt(table.column(annexNames[i]).getExt());
						trans.save(item);
						return returnValues;
					}else if("ALLRESTRICT".equals(table.column(annexNames[i]).getFormName().toUpperCase())){
						//trans save all 
						resetAnnex(table.column(annexNames[i]),item,null);
						trans.setAnnexExt(table.column(annexNames[i]).getExt());
						trans.save(item);
						return returnValues;
					}else if("annex".equals(table.column(annexNames[i]).getType().toString())||"restrictannex".equals(table.column(annexNames[i]).getType().toString())){
						//先resetAnnex，再调用save,以防止重复问题
						String fileName=StringTool.checkString(info.get(table.column(annexNames[i]).getFormName()));
						if(!fileName.equals("")){
							resetAnnex(table.column(annexNames[i]),item,fileName);
							trans.setFreeHome(false);
							trans.setAnnexExt(table.column(annexNames[i]).getExt());
							trans.save(item, fileName, table.column(annexNames[i]).getFormName());
						}
					}else if("freeannex".equals(table.column(annexNames[i]).getType().toString())){
						String fileName=StringTool.checkString(info.get(table.column(annexNames[i]).getFormName()));
						if(!fileName.equals("")){
							//先resetAnnex，再调用save,以防止重复问题
							resetAnnex(table.column(annexNames[i]),item,fileName);
							trans.setFreeHome(true);
							trans.setAnnexExt(table.column(annexNames[i]).getExt());
							trans.save(item, fileName, table.column(annexNames[i]).getFormName());
						}
					}
				}
			}catch(Exception ex){
				String msg="SingleSimpleBeanProcessor occur error.";
				throw new ProcessorException(msg,ex);
			}
		}else if(table.getAnnex()!=null&&mode==BaseworkSQL.delete.type()){
			try{
				AnnexTransactor trans=this.getAnnexTransactor(this.conn);
				trans.setHome(REALPATH,RESTRICTHOME,FREEHOME);
				String[]primaryKeys=table.getPrimaryKey();
				String strValue=StringTool.checkString(returnValues.get(primaryKeys[0]));
				trans.delete(table.getName(), strValue);
			}catch(Exception ex){
				String msg="SingleSimpleBeanProcessor occur error.";
				throw new ProcessorException(msg,ex);
			}
		}
		return returnValues;
	}

	/**
	 * Varchar key columns get a string key sized by the column length; any other type gets a
	 * numeric serial turned into a string.
	 */
	private String getPKID(Table table,Column column) throws KeyGeneratorException{
		KeyGeneratorFactory factory=KeyGeneratorFactory.getInstance();
		if("varchar".equals(column.getType().toString())){
			return factory.serialvarchar(this.conn,table.getName(),column.getName(),column.length());
		}else{
			return String.valueOf(factory.serialnumber(this.conn,table.getName(),column.getName()));
		}
	}
	/**
	 * set the Annex.replaceOnExist=true to fit with AnnexTransactor.
	 * @param column The column object instance.
	 * @param item The AnnexItem object instance.
	 * @param fileName The file name.
	 */
	private void resetAnnex(Column column,AnnexItem item,String fileName){
		// Nothing changes unless the column asks to replace existing files. The ALLFREE and
		// ALLRESTRICT forms, which pass a null file name, mark every file in the item's annex map;
		// other columns mark only the named file, if the item has it.
		if(column.replaceExisting()){
			Map temp=item.getResource();
			Map files=(Map)temp.get(AnnexItem.ANNEX);
			if("ALLFREE".equals(column.getFormName().toUpperCase())||"ALLRESTRICT".equals(column.getFormName().toUpperCase())){
				Iterator iter=files.keySet().iterator();
				while(iter.hasNext()){
					String fieldName=(String)iter.next();
					((AttFileItemImpl)files.get(fieldName)).setReplaceOnExist(true);
				}
			}else{
				AttFileItem attFileItem=item.getAnnexFile(fileName);
				if(attFileItem!=null){
					((AttFileItemImpl)attFileItem).setReplaceOnExist(true);
				}
			}
		}
	}
}
