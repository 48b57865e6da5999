/*
 * Singleton registry that maps database product codes to LobHandler and SQLFormer implementations.
 * These are created by reflection when getInstance is first called. A default product is read from
 * the XSYSTEM_DB configuration property. Lookups use that default when given an empty type.
 * adaptive maps a free-form product name onto one of the registered codes.
 */
package org.privivex.basework;

import java.util.HashMap;
import java.util.Map;

import org.privivex.basework.console.XSystemConfig;
import org.privivex.mine.StringTool;

public final class Database {

	
	/**
	 * Supported products; each code is the key in both handler maps, and the SQL SERVER code keeps
	 * its space.
	 */
	public enum ProdctName{
		MYSQL("MYSQL"),DB2("DB2"),ORACLE("ORACLE"),SQLSERVER("SQL SERVER"),SYBASE("SYBASE");
		private String code=null;
		private ProdctName(String code){
			this.code=code;
		}
	 public String getCode(){
		 return this.code;
	 }
	 		
			
	}
	/**
	 * Lazily created single instance, guarded by the synchronized getInstance.
	 */
	private static Database  db=null;
	private Map<String,LobHandler>  lobHandlerMap=new HashMap<String,LobHandler>();
	private Map<String,SQLFormer>  sqlFormerMap=new HashMap<String,SQLFormer>();
	private String defaultDBType;
	private Database(){
		// Each product gets its own instance, so MYSQL, SQLSERVER and SYBASE hold three separate
		// DefaultLobHandler objects.
		try{
			this.lobHandlerMap.put(Database.ProdctName.MYSQL.getCode(), (LobHandler)Class.forName("org.privivex.basework.impl.DefaultLobHandler").newInstance());
			this.lobHandlerMap.put(Database.ProdctName.DB2.getCode(), (LobHandler)Class.forName("org.privivex.basework.impl.DefaultLob4DB2").newInstance());
			this.lobHandlerMap.put(Database.ProdctName.ORACLE.getCode(), (LobHandler)Class.forName("org.privivex.basework.impl.DefaultLob4Oracle10gHandler").newInstance());
			this.lobHandlerMap.put(Database.ProdctName.SQLSERVER.getCode(), (LobHandler)Class.forName("org.privivex.basework.impl.DefaultLobHandler").newInstance());
			this.lobHandlerMap.put(Database.ProdctName.SYBASE.getCode(), (LobHandler)Class.forName("org.privivex.basework.impl.DefaultLobHandler").newInstance());
			this.sqlFormerMap.put(Database.ProdctName.MYSQL.getCode(), (SQLFormer)Class.forName("org.privivex.basework.sql.SQLFormer4MySQL").newInstance());
			this.sqlFormerMap.put(Database.ProdctName.DB2.getCode(), (SQLFormer)Class.forName("org.privivex.basework.sql.SQLFormer4DB2").newInstance());
			this.sqlFormerMap.put(Database.ProdctName.ORACLE.getCode(), (SQLFormer)Class.forName("org.privivex.basework.sql.SQLFormer4Oracle10g").newInstance());
			this.sqlFormerMap.put(Database.ProdctName.SQLSERVER.getCode(), (SQLFormer)Class.forName("org.privivex.basework.sql.SQLFormer4MSSQLSERVER2005").newInstance());
			this.sqlFormerMap.put(Database.ProdctName.SYBASE.getCode(), (SQLFormer)Class.forName("org.privivex.basework.sql.SQLFormer4Sybase").newInstance());
	}catch(Exception  ex){
		// Any class that is missing or cannot be instantiated fails construction with an unchecked
		// exception, which leaves db null, so the next getInstance call tries again.
		throw new RuntimeException(ex);
	}
	// The configured value is not passed through adaptive, so it must match a product code such as
	// SQL SERVER for default lookups to succeed.
	this.defaultDBType=StringTool.checkString(XSystemConfig.config().getProperty("XSYSTEM_DB"));
	}
	public static synchronized Database getInstance(){
		if(db==null)
			db=new Database();
		return db;
		
	}
	public String getDatabase(){
		return this.defaultDBType;
	}
	/**
	 * An empty type, after checkString, selects the default product. An unknown code, or a default
	 * that matches no code, raises BaseworkException naming the type that was passed in.
	 */
	public synchronized LobHandler getLobHandler(String  dbtype)  throws BaseworkException{
		LobHandler handler=null;
		if(!StringTool.checkString(dbtype).equals(""))
			handler=this.lobHandlerMap.get(dbtype);
		else
			handler=this.lobHandlerMap.get(this.defaultDBType);
			if(handler==null){
				throw new BaseworkException("can't new instance of lobhandler for "+dbtype);
			}else{
				return  handler;
			}
		
	}
	/**
	 * Same lookup rules as getLobHandler, applied to the SQL former map.
	 */
	public synchronized SQLFormer getSQLFormer(String  dbtype)  throws BaseworkException{
		SQLFormer former=null;
		if(!StringTool.checkString(dbtype).equals(""))
			former=this.sqlFormerMap.get(dbtype);
		else
			former=this.sqlFormerMap.get(this.defaultDBType);
		if(former==null){
			throw new BaseworkException("can't new instance of sqlformer for "+dbtype);
		}else{
			return  former;
		}
	
}
	/**
	 * Upper-cases the input and returns the first code it contains, checked in MYSQL, DB2, ORACLE,
	 * SQLSERVER, SYBASE order; e.g. "Oracle 10g" gives ORACLE. "sql server 2005" gives SQL SERVER
	 * because the code keeps its space, while "SQLSERVER" matches nothing and yields null.
	 */
	public static String adaptive(String predDbType){
		String dbType=null;
		String _predDbType=StringTool.checkString(predDbType).toUpperCase();
		if(_predDbType.indexOf(Database.ProdctName.MYSQL.getCode())>-1){
			dbType=Database.ProdctName.MYSQL.getCode();
		}else if(_predDbType.indexOf(Database.ProdctName.DB2.getCode())>-1){
			dbType=Database.ProdctName.DB2.getCode();
		}else if(_predDbType.indexOf(Database.ProdctName.ORACLE.getCode())>-1){
			dbType=Database.ProdctName.ORACLE.getCode();
		}else if(_predDbType.indexOf(Database.ProdctName.SQLSERVER.getCode())>-1){
			dbType=Database.ProdctName.SQLSERVER.getCode();
		}else if(_predDbType.indexOf(Database.ProdctName.SYBASE.getCode())>-1){
			dbType=Database.ProdctName.SYBASE.getCode();
		}
		return dbType;
	}
}
