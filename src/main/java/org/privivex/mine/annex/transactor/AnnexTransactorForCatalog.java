/*
 * Stores uploaded attachments as files under one of two home directories, records each one as a
 * row in XSYSTEM_ANNEX, and reads, copies, deletes, clones and streams them back. Callers supply a
 * JDBC connection through a constructor or needHelp, then call setHome and optionally setFreeHome;
 * most public methods first check that the home for the current mode is set. Saving chooses a
 * folder (the item's own repository, or a numbered folder under "faa" that rolls over when full),
 * writes the bytes through a ".tmp" file that is then renamed, inserts the row and returns an
 * AnnexInfo. Rows read back pass through initAnnexInfo, which rebuilds the physical path from the
 * stored location, so each select, delete, clone and download depends on the homes matching those
 * used when the file was saved.
 */
package org.privivex.mine.annex.transactor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.privivex.mine.DataTrimmer;
import org.privivex.mine.DataTrimmerI;
import org.privivex.mine.DateTrimmer;
import org.privivex.mine.FileTool;
import org.privivex.mine.ImageTool;
import org.privivex.mine.RandomUtil;
import org.privivex.mine.SequenceGenerator;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexInfo;
import org.privivex.mine.annex.AnnexInfoImpl;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.AttFileItem;

/**
 * 基于目录的附件事务处理
 * 
 *  支持功能包括: 附件事务处理, 增加、修改、删除、备份、查询及下载
 */
public class AnnexTransactorForCatalog implements AnnexTransactor
{
	/**
	 * Shared by every insert, delete and prepared statement. download closes it and sets it to
	 * null, so the instance needs needHelp again before any further database work.
	 */
	private Connection conn; //db connection
	/**
	 * Root for the restricted home and for the "temp-store" folder that holds clones of
	 * attachments.
	 */
	private String context; //应用上下文，即存储在根目录，特定于容器
	private String restricthome; //受限的存储目录 - 相对路径 - Relative Path
	/**
	 * Derived only in setHome as the absolute form of context/restricthome; it stays null until
	 * setHome has been called.
	 */
	private String restricthomePath; //受限的存储目录 - 绝对路径 - Absolute Path 
	/**
	 * Used exactly as given, so it is not resolved against context.
	 */
	private String freehome; //自由的存储目录
	/**
	 * Runs the string-built SELECTs in the select methods and is rebuilt whenever the connection
	 * changes.
	 */
	private DataTrimmer trimmer;
	
	/**
	 * getMaxFolderNumber opens a new numbered folder once the newest one holds at least this many
	 * entries.
	 */
	private int annexFolderSize = 1000; //1千个附件文件一个目录，默认值
	// 附件是否存放到自由存储目录
	private boolean useFreeHome = false;
	/**
	 * Written to ANNEX_LOCATION on insert. initAnnexInfo, cloneMe and the delete methods read it
	 * back ("free" or "restrict") to pick the home.
	 */
	private String location = "restrict"; //位置
	private String annexExt = "";
	
	/**
	 * 使用连接和文件夹大小构造函数
	 * @param conn_
	 * @param size
	 */
	public AnnexTransactorForCatalog(Connection conn_, int size)
	{
		this.conn = conn_;
		this.trimmer = new DataTrimmer(this.conn);
		// A size of zero or less keeps the default of 1000.
		if( size > 0 ) this.annexFolderSize = size; 
	}
	
	/**
	 * 使用连接构造
	 * @param conn_
	 */
	public AnnexTransactorForCatalog(Connection conn_)
	{
		this.conn = conn_;
		this.trimmer = new DataTrimmer(this.conn);
	}
	
	/**
	 * 构造函数，系统采用JavaBean实例化机制
	 */
	public AnnexTransactorForCatalog(){;}
	
	/**
	 * 设置数据连接
	 * @param object
	 */
	public void needHelp(Object object)
	{
		// The argument is cast, so anything other than a Connection fails with ClassCastException.
		// A fresh DataTrimmer is bound to the new connection.
		this.conn = (Connection)object;
		this.trimmer = new DataTrimmer(this.conn);
	}
 
	/**
	 * 设置附件存放家目录
	 * @param context
	 * @param restricthome
	 * @param freehome
	 */
	public void setHome(String context, String restricthome, String freehome)
	{
		this.context = context;
		
		this.restricthome = restricthome;
		this.freehome = freehome;	
		// For example, context "/app" and restricthome "upload" give "/app/upload". This must run
		// again if either value changes, because the path is not recomputed later.
		this.restricthomePath = new File(this.context, this.restricthome).getAbsolutePath();
	}
 
	/**
	 * 设置是否自由存放目录
	 * @param useFreeHome
	 */
	public void setFreeHome(boolean useFreeHome)
	{
		// The current mode decides which home new files go to and which home the precondition
		// checks require.
		this.useFreeHome = useFreeHome;
		// location has to follow useFreeHome, because the inserted rows record it.
		if( this.useFreeHome ) this.location = "free";
		else this.location = "restrict"; 
	}
	
	/**
	 * 设置附件的扩展名
	 * @param ext
	 */
	public void setAnnexExt(String ext)
	{
		this.annexExt = StringTool.checkString(ext);
	}
	
	/**
	 * 克隆附件到服务器上某个临时目录
	 */
	public AnnexInfo clone(String id) throws AnnexTransactorException 
	{
		// The check follows the current mode, even though the source file itself is found through
		// the physical path stored for the annex.
		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		AnnexInfo info = this.select(id);
		if( info == null )
		{
			throw new AnnexTransactorException( "not found annex '" + id + "'." );
		}
		
		String repository = info.getRepository();
		
		BufferedInputStream input = null;
		BufferedOutputStream outstream = null;
	
		// The physical path comes from initAnnexInfo and reflects the annex's recorded location,
		// not the current mode.
		File file = new File( info.getPhysicalPath() );
		if( !file.exists() )
		{
			throw new AnnexTransactorException( "not found annex's file '" + file.getAbsolutePath() + "'." );
		}
		try
		{
			long modifytime = file.lastModified();
			// Clones live in context/temp-store/<repository>, which mirrors the storage layout so
			// that the same relative path works under both roots.
			File tempRoot = new File( new File( this.context, "temp-store" ), repository );
			if( !tempRoot.exists() )
			{
				tempRoot.mkdirs();
			}
			File tempfile = new File( tempRoot, info.getTrueName() ); 
			// A copy is made only when no clone exists or when the clone's modification time
			// differs from the source's. Otherwise input stays null and no bytes are copied.
			if( !tempfile.exists() )
			{
				if( tempfile.createNewFile() )
				{
					// The clone is stamped with the source's modification time, because that time
					// is what the comparison further up checks.
					tempfile.setLastModified(modifytime);
					input = new BufferedInputStream( new FileInputStream(file) );
					outstream = new BufferedOutputStream( new FileOutputStream(tempfile) );
				}
				else
				{
					throw new AnnexTransactorException( "clone annex('" + info.getID() + ":" + info.getTrueName() + ")' error" );									
				}
			}
			else if( modifytime != tempfile.lastModified() )
			{
				// A stale clone is deleted and recreated rather than overwritten in place.
				tempfile.delete();
				if( tempfile.createNewFile() )
				{
					tempfile.setLastModified(modifytime);
					input = new BufferedInputStream( new FileInputStream(file) );
					outstream = new BufferedOutputStream( new FileOutputStream(tempfile) );
				}
				else
				{
					throw new AnnexTransactorException( "clone annex('" + info.getID() + ":" + info.getTrueName() + ")' error" );					
				}
			}
			
			// 临时文件已是最新时无需复制
			if( input != null )
			{
				// 采用8K缓冲
				int count = 0;
				byte[] b = new byte[8192];
				while( (count = input.read(b)) != -1 )
				{
					outstream.write(b, 0, count);
				}
			}
			// The link is set whether or not a copy was needed. For example, path
			// "/faa/0000000003/" and true name "a.png" give "/temp-store/faa/0000000003/a.png".
			info.setLinkString("/temp-store" + info.getPath() + info.getTrueName()); 
		} 
		catch( Exception ex )
		{
			// Every failure, including the AnnexTransactorExceptions thrown inside the try, is
			// wrapped again with the annex id.
			throw new AnnexTransactorException( "clone annex '" + info.getID() + "' error", ex );			
		}
		finally
		{
			// Both streams are closed here whatever happened. The output is flushed before it is
			// closed, and close failures are only printed.
			if( input != null )
			{
				try
				{
					input.close();
				}
				catch( Exception ex )
				{
					System.err.println( "inputstream close exception." );
				}
			}
			if( outstream != null )
			{
				try
				{
					outstream.flush();
					outstream.close();
				}
				catch( Exception ex )
				{
					System.err.println( "outstream close exception." );
				}
			}
		}
		return info;
	}
	
	/**
	 * Does the same refresh of the temp-store clone as clone, but takes an AnnexInfo that has
	 * already been built. It finds the source from the annex's location, repository and true name,
	 * and does not set a link string.
	 */
	private void cloneMe(AnnexInfo info) throws AnnexTransactorException 
	{
		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		if( info == null )
		{
			throw new AnnexTransactorException( "clone annex error, annex is null." );
		}
		
		// The home is chosen by the location recorded on the annex, not by the current useFreeHome
		// setting.
		String home = "free".equals(info.getLocation())? this.freehome : this.restricthomePath;
		String fileName = info.getTrueName();
		
		String repository = info.getRepository();
		
		BufferedInputStream input = null;
		BufferedOutputStream outstream = null;
	
		File file = new File( new File(home, repository), info.getTrueName() );
		if( !file.exists() )
		{
			throw new AnnexTransactorException( "not found annex's file '" + file.getAbsolutePath() + "'." );
		}
		try
		{
			long modifytime = file.lastModified();
			File tempRoot = new File( new File( this.context, "temp-store" ), repository );
			if( !tempRoot.exists() )
			{
				tempRoot.mkdirs();
			}
			File tempfile = new File( tempRoot, fileName ); 
			if( !tempfile.exists() )
			{
				if( tempfile.createNewFile() )
				{
					tempfile.setLastModified(modifytime);
					input = new BufferedInputStream( new FileInputStream(file) );
					outstream = new BufferedOutputStream( new FileOutputStream(tempfile) );
				}
				else
				{
					throw new AnnexTransactorException( "clone annex '" + info.getID() + "' error" );									
				}
			}
			else if( modifytime != tempfile.lastModified() )
			{
				tempfile.delete();
				if( tempfile.createNewFile() )
				{
					tempfile.setLastModified(modifytime);
					input = new BufferedInputStream( new FileInputStream(file) );
					outstream = new BufferedOutputStream( new FileOutputStream(tempfile) );
				}
				else
				{
					throw new AnnexTransactorException( "clone annex '" + info.getID() + "' error" );					
				}
			}
			
			// 临时文件已是最新时无需复制
			if( input != null )
			{
				// 采用8K缓冲
				int count = 0;
				byte[] b = new byte[8192];
				while( (count = input.read(b)) != -1 )
				{
					outstream.write(b, 0, count);
				}
			}
		} 
		catch( Exception ex )
		{
			throw new AnnexTransactorException( "clone annex '" + info.getID() + "' error", ex );			
		}
		finally
		{
			if( input != null )
			{
				try
				{
					input.close();
				}
				catch( Exception ex )
				{
					System.err.println( "inputstream close exception." );
				}
			}
			if( outstream != null )
			{
				try
				{
					outstream.flush();
					outstream.close();
				}
				catch( Exception ex )
				{
					System.err.println( "outstream close exception." );
				}
			}
		}
	} 
	
	/**
	 * 保存附件到存放地址并生成附件索引数据
	 * @param info - 通过HTTP请求取得的表单数据
	 * @param fileName - 保存的附件名称
	 * @throws AnnexTransactorException
	 */
	public List save(AnnexItem info, String fileName) throws AnnexTransactorException
	{
		// The context is required only in restricted mode, because the free home is not resolved
		// against it.
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		// A null item or an item with an empty resource map is rejected before any file is
		// touched.
		if( info == null || info.getResource().isEmpty() )
		{
			throw new AnnexTransactorException("attempt to save empty annex.");
		}
		
		if( StringTool.checkString(fileName).equals("") )
		{
			throw new AnnexTransactorException("illegal argument fileName '" + fileName + "'.");
		}
 
		List resultList = new ArrayList();
		
		Map temp = info.getResource(); // 表单字段 Map
		// The uploaded files are held in a nested map stored under the AnnexItem.ANNEX key of the
		// form map.
		Map files = (Map)temp.get(AnnexItem.ANNEX); // 附件文件 Map
		// Only the named field is saved. When the field is absent, an empty list is returned and
		// nothing is written.
		if( files.containsKey(fileName) )
		{ 
			AttFileItem item = (AttFileItem)files.get(fileName);
			// The "id", "name", "memo" and "key" entries must all be present, because toString is
			// called on each of them. The form field name is recorded as the annex field.
			AnnexInfo annexInfo = this.saveAnnexFile( item, fileName, temp.get("id").toString(), 
					temp.get("name").toString(), temp.get("memo").toString(), temp.get("key").toString() );
			resultList.add( annexInfo );
		}
		return resultList;
	}
	
	/**
	 * 保存附件到存放地址并生成附件索引数据
	 * @param annexitem - 从表单获得内容为AnnexItem类型
	 * @param fileName - 字段名
	 * @param objectFieldName - 该附件在对象中的属性名
	 * @throws AnnexTransactorException
	 */
	public List save(AnnexItem annexitem, String fileName, String objectFieldName) 
		throws AnnexTransactorException
	{
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		if( annexitem == null || annexitem.getResource().isEmpty() )
		{
			throw new AnnexTransactorException("attempt to save empty annex.");
		}
		
		if( StringTool.checkString(fileName).equals("") )
		{
			throw new AnnexTransactorException("illegal argument fileName '" + fileName + "'.");
		}
		
		List resultList = new ArrayList();

		Map temp = annexitem.getResource();
		AttFileItem item = annexitem.getAnnexFile(fileName);
		if( item != null )
		{
			AnnexInfo annexInfo = this.saveAnnexFile( item, objectFieldName, temp.get("id").toString(), 
					temp.get("name").toString(), temp.get("memo").toString(), temp.get("key").toString() );
			resultList.add( annexInfo );
		}
		return resultList; 
	}
	
	/**
	 * 保存非此fileName以外的附件，这是对form表单重名字段的处理，一般只涉及较复杂的保存对象
	 * @param info
	 * @param fileName - 字段名
	 * @return
	 * @throws AnnexTransactorException 
	 */
	public List savebut(AnnexItem info, String fileName) throws AnnexTransactorException
	{
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		if( info == null || info.getResource().isEmpty() )
		{
			throw new AnnexTransactorException("Attempt to save invalid Annex");
		}
		
		List resultList = new ArrayList(); 
		
		Map temp = info.getResource(); // 表单字段 Map 
		Map files = (Map)temp.get(AnnexItem.ANNEX); // 附件文件 Map
		
		// 枚举所有key
		Iterator keys = files.keySet().iterator();
		while( keys.hasNext() )
		{
			String keyName = (String)keys.next();
			// A key that is a whole entry of fileName is skipped. "photo,avatar" skips "photo" and
			// "avatar", but not a key named "to".
			if( ("," + StringTool.checkString(fileName) + ",").indexOf( "," + keyName + "," ) != -1 )
			{
				continue; 
			}
			
			AttFileItem item = (AttFileItem)files.get(keyName);
			AnnexInfo annexInfo = this.saveAnnexFile( item, keyName, temp.get("id").toString(), 
					temp.get("name").toString(), temp.get("memo").toString(), temp.get("memo").toString() );
			resultList.add( annexInfo );
		}
		return resultList;
	}
	
	/**
	 * 保存附件到存放地址并生成附件索引数据
	 * 
	 * @param info - 通过HTTP请求取得的表单数据
	 * @throws AnnexTransactorException
	 */
	public List save(AnnexItem info) throws AnnexTransactorException
	{
		// Saves every uploaded file in the order of the key-set iteration, returning one AnnexInfo
		// for each. info must not be null, because its resource map is read directly.
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		List resultList = new ArrayList();
		
		Map temp = info.getResource(); // 表单字段 Map
		Map files = (Map)temp.get(AnnexItem.ANNEX); // 附件文件 Map

		// 枚举所有Key
		Iterator iter = files.keySet().iterator();
		while( iter.hasNext() )
		{
			String fieldName = (String)iter.next(); // 取得表单附件属性字段名
 
			AttFileItem item = (AttFileItem)files.get(fieldName);
			AnnexInfo annexInfo = this.saveAnnexFile( item, fieldName, temp.get("id").toString(), 
					temp.get("name").toString(), temp.get("memo").toString(), temp.get("key").toString() );
			resultList.add( annexInfo );
		}
		return resultList;
	}

	/**
	 * 保存附件文件
	 * @param item - 附件
	 * @param fieldName - HTTP请求表单属性参数名
	 * @param objId - 附件所属对象ID
	 * @param objName - 附件所属对象名称
	 * @param memo - 附件说明
	 * @return 附件索引
	 * @throws AnnexTransactorException
	 */
	private AnnexInfo saveAnnexFile(AttFileItem item, String fieldName, String objId, 
			String objName, String memo, String objKey) throws AnnexTransactorException
	{
		AnnexInfoImpl annexInfo = null;
		String path = null; //URL path
		String repository = null; // 自由目录
		
		// New files always go to the home of the current mode.
		String home = this.useFreeHome? this.freehome: this.restricthomePath;
		// With no repository on the item, a numbered folder is chosen automatically. For example
		// "faa/0000000003" gives the URL path "/faa/0000000003/", and the repository is then
		// converted to the local separator.
		if( item.getFileRepository().equals("") )
		{
			 
			// 采用固定长度的一个文件夹，防止单目录下文件过多
			repository = this.getMaxFolderNumber(home);
			
			path = "/" + repository + "/";
			
			if( File.separator.equals("/") )
			{
				repository = repository.replaceAll("\\\\", "/");
			}
			else if( File.separator.equals("\\") )
			{
				repository = repository.replaceAll("/", "\\\\");
			} 
		}
		else
		{   
			// A caller-supplied repository is turned into a URL path with forward slashes, and
			// into a file repository with the local separator.
			String fileRepository = item.getFileRepository();
			path = fileRepository.indexOf("\\") > -1? fileRepository.replaceAll("\\\\", "/") : fileRepository;
			// A missing leading "/" is added. "a\b" becomes "/a/b/", "/a/b" stays as it is apart
			// from the trailing "/", and "docs" becomes "/docs/".
			if( !path.startsWith("/") )
			{
				path = "/" + path;
			}
			if( path.lastIndexOf("/") < path.length() -1 )
			{
				path += "/";
			}
			 
			if( File.separator.equals("/") )
				repository = fileRepository.replaceAll("\\\\", "/");
			else if( File.separator.equals("\\") )
				repository = fileRepository.replaceAll("/", "\\\\");
			
			// Rejects a repository that resolves outside home, such as "../other", before any
			// folder is created.
			this.checkInsideHome(home, new File(home, repository));
			this.createFolder(home, repository);	
		} 
		 
		// Local separators become dots, so "faa/0000000003" is stored in ANNEX_FOLDER as
		// "faa.0000000003". The same dotted form is what the replace lookup matches on.
		String regularRepository = repository.replaceAll( (File.separator.equals("\\")? "\\\\" : "/" ), "." );
		String fileNameLabel = item.getFileFactName(); // 文件显示名
		// fname and fcname start out equal. A name clash later changes only fname and
		// fileNameLabel, so ANNEX_CNAME keeps the name as uploaded.
		String fname = fileNameLabel + "." + item.getFileExt(); // 文件真实名
		String fcname = item.getFileFactName() + "." + item.getFileExt(); // 文件全名
		
		// Also rejects a file name that would lead out of home through its own path parts.
		this.checkInsideHome(home, new File(new File(home, repository), fname));
		
		// Replacement reuses an existing row with the same name, folder and extension, but only
		// when that row belongs to the same object id and object name. The file is overwritten and
		// the existing row is returned without a new insert.
		if( item.replaceOnExist() )
		{
			String sql = "SELECT XSYSTEM_ANNEX_ID, FK_ANNEX_ID, ANNEX_OBJECT  FROM XSYSTEM_ANNEX WHERE " +
 							"ANNEX_NAME = ? AND ANNEX_FOLDER = ? AND ANNEX_STYLE = ?";
			DataTrimmerI trimmer = new DataTrimmerI(this.conn);
			Map info = trimmer.searchSingleData(sql, item.getFileFactName(), regularRepository, 
					item.getFileExt());
			if( info != null )
			{
				String fkAnnexId = (String)info.get("FK_ANNEX_ID");
				String annexObject = (String)info.get("ANNEX_OBJECT");
				if( fkAnnexId.equals(objId) && annexObject.equals(objName) )
				{
					try
					{
						this.saveTrueFile( home, repository, fname, item );
					}
					catch( Exception ex )
					{
						throw new AnnexTransactorException("replace annex file(" + repository + 
								":" + fname + ") error.", ex );
					} 
					annexInfo = (AnnexInfoImpl)this.select( (String)info.get("XSYSTEM_ANNEX_ID") );
				}
			}
		} 
		
		// This is reached when replacement is off, when no row matched, or when the matching row
		// belongs to a different object.
		if( annexInfo == null ) // 不做重名的附件替换
		{	
			String sql = "INSERT INTO XSYSTEM_ANNEX " + 
 							"(XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO," +
 							"ANNEX_STYLE,ANNEX_OBJECT,ANNEX_LOCATION,ANNEX_OBJECT_FIELD,ANNEX_SYSTIME," +
 							"ANNEX_THUMB,ANNEX_CNAME) VALUES " +
 							"(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		
			// The new row's id is a random 20-character string.
			String id = RandomUtil.getRandomString(20);
					
			File copyFile = new File(new File(home, repository), fname);		 
			// A file of the same name already on disk gets a random number from RandomUtil
			// appended to its label. For example "report" becomes "report(<n>)" and fname becomes
			// "report(<n>).pdf", and the new path is checked against home again.
			if( copyFile.exists() )
			{
				fileNameLabel += "(" + RandomUtil.getRandomIntNum(5) + ")";
				fname = fileNameLabel + "." + item.getFileExt();
				this.checkInsideHome(home, new File(new File(home, repository), fname));
			}
			
			try
			{
				// The file is written before the row is inserted, so a failed insert can remove it
				// again at the catch.
				this.saveTrueFile( home, repository, fname, item );
			}
			catch( Exception ex )
			{
				throw new AnnexTransactorException("save true file(" + repository + 
						":" + fname + ") error.", ex );
			}
			
			// Its result is stored as ANNEX_THUMB and as the AnnexInfo thumbnail.
			String thumbFileName = this.compressImage(new File(home, repository).getPath(), 
					fileNameLabel, item.getFileExt(), repository, fname );
			
			PreparedStatement ptmt = null;
			try
			{ 
				ptmt = this.conn.prepareStatement(sql);
				ptmt.setString(1, id);
				ptmt.setString(2, objId);
				ptmt.setString(3, fileNameLabel);
				ptmt.setString(4, regularRepository);
				ptmt.setString(5, path);
				ptmt.setString(6, memo);
				ptmt.setString(7, item.getFileExt());
				ptmt.setString(8, objName);
				// location follows the current mode through setFreeHome, so the row records the
				// home that the file was just written to.
				ptmt.setString(9, this.location);
				ptmt.setString(10, fieldName);
				ptmt.setString(11, DateTrimmer.getYMDHMS() );
				ptmt.setString(12, thumbFileName );
				ptmt.setString(13, fcname );				
				ptmt.executeUpdate();
				
				annexInfo = new AnnexInfoImpl();
				annexInfo.setId(id);
				annexInfo.setName(fileNameLabel);
				annexInfo.setType(item.getFileExt());
				annexInfo.setFullName(fcname);
				annexInfo.setTrueName(fname);
				annexInfo.setRepository(repository);
				annexInfo.setRepositoryMap(regularRepository);
				annexInfo.setPath(path);
				annexInfo.setLocation(this.location);
				annexInfo.setFieldName(fieldName);
				annexInfo.setLinkString(path + fname);
				annexInfo.setObjectID(objId);
				annexInfo.setObjectName(objName);
				annexInfo.setMemo(memo);
				annexInfo.setTime(DateTrimmer.getYMDHMS());
				annexInfo.setThumb(thumbFileName);
				// The physical path is built the same way initAnnexInfo builds it, so a freshly
				// saved annex matches one read back by select.
				if( "free".equals(annexInfo.getLocation()))
				{
					annexInfo.setPhysicalPath(new File(new File(this.freehome, annexInfo.getRepository()), 
							annexInfo.getTrueName()).getAbsolutePath() );
				}
				else if( "restrict".equals(annexInfo.getLocation()) )
				{
					annexInfo.setPhysicalPath(new File(new File(this.restricthomePath, annexInfo.getRepository()), 
							annexInfo.getTrueName()).getAbsolutePath() );
				}
			}
			catch( Exception ex )
			{
				// Removes the file written above, so a failed insert leaves no file without a row.
				this.removeTrueFile( home, repository, fname );
				throw new AnnexTransactorException( "save annex(" + repository + 
						":" + fname + ") error.", ex );
			}
			finally
			{
				if( ptmt != null )
				{
					try
					{
						ptmt.close();
						ptmt = null;
					}
					catch( Exception ex )
					{
						ex.printStackTrace(System.out);
					}
				}
			}
			
			// Only in free mode are image attachments cloned into temp-store straight after
			// saving.
			if( this.useFreeHome && ImageTool.isImage(item.getFileExt()) )
			{
				this.cloneMe( annexInfo ); //克隆图片附件到服务器临时目录
			}
		}
		return annexInfo;
	}
 
	/**
	 * 复制附件
	 * @param annexInfo
	 * @throws AnnexTransactorException
	 */
	public void copy(AnnexInfo annexInfo) throws AnnexTransactorException
	{
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		if( annexInfo == null )
		{
			throw new AnnexTransactorException("can't copy null to annex.");
		}
		
		String home = this.useFreeHome? this.freehome : this.restricthomePath;
		File annexFile = new File( annexInfo.getPhysicalPath() );
		if( !annexFile.exists() )
		{
			throw new AnnexTransactorException("annex's file not exists.");
		}
		
		// A clash is checked against the true name in the current home. On a clash the copy's
		// label gets a random numeric suffix, while ANNEX_CNAME keeps the original full name.
		File copyFile = new File(new File(home, annexInfo.getRepository()), annexInfo.getTrueName());
		String copyFileName = annexInfo.getName();
		if( copyFile.exists() )
		{
			copyFileName += "(" + RandomUtil.getRandomIntNum(5) + ")";
		}
		
		PreparedStatement ptmt = null;
		try
		{
			String sql = "INSERT INTO XSYSTEM_ANNEX " + 
 							"(XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,";
			sql += "ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_LOCATION," +
					"ANNEX_OBJECT_FIELD,ANNEX_SYSTIME,ANNEX_THUMB,ANNEX_CNAME) VALUES " +
 							"(?,?,?,?,?,?,?,?,?,?,?,?,?)";

			ptmt = this.conn.prepareStatement(sql);
			String id = RandomUtil.getRandomString(20);
			ptmt.setString(1, id);
			ptmt.setString(2, annexInfo.getObjectID());
			ptmt.setString(3, copyFileName);
			ptmt.setString(4, annexInfo.getRepositoryMap());
			ptmt.setString(5, annexInfo.getPath());
			ptmt.setString(6, annexInfo.getMemo());
			ptmt.setString(7, annexInfo.getType());
			ptmt.setString(8, annexInfo.getObjectName());
			// The copy records the current mode's location, even when the source annex was stored
			// in the other home.
			ptmt.setString(9, this.location);
			ptmt.setString(10, annexInfo.getFieldName());
			ptmt.setString(11, DateTrimmer.getYMDHMS() );
			ptmt.setString(12, annexInfo.getThumb() );
			ptmt.setString(13, annexInfo.getFullName() );
			ptmt.executeUpdate();
			
			// The target name is the label plus the stored type, for example "report(<n>).pdf".
			this.saveTrueFile( home, annexInfo.getRepository(), copyFileName + "." + annexInfo.getType(), annexFile );
		}
		catch( Exception ex )
		{
			// Removes the target file if one was written before the failure.
			this.removeTrueFile( home, annexInfo.getRepository(), copyFileName + "." + annexInfo.getType() );
			throw new AnnexTransactorException( "copy annex error.", ex );
		}
		finally
		{
			if( ptmt != null )
			{
				try
				{
					ptmt.close();
					ptmt = null;
				}
				catch( Exception ex )
				{
					ex.printStackTrace(System.out);
				}
			}
		}
	} 

	/**
	 * 根据指定Id删除附件文件及附件索引信息
	 * @param id - 附件索引ID
	 * @throws AnnexTransactorException
	 */
	public void delete(String id) throws AnnexTransactorException
	{
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		AnnexInfo annex = this.select(id);
		if( annex == null )
		{
			throw new AnnexTransactorException( "not found annex '" + id + "' that U wanna delete.");
		}
		
		PreparedStatement ptmt = null;
		try
		{
			String sql = "DELETE FROM XSYSTEM_ANNEX WHERE XSYSTEM_ANNEX_ID = ?";
			ptmt = this.conn.prepareStatement(sql);
			ptmt.setString(1, id);
			ptmt.executeUpdate();
			 
			this.deleteTrueFile( "free".equals(annex.getLocation()), 
					annex.getRepository(), annex.getTrueName() );
		}
		catch( Exception ex )
		{
			throw new AnnexTransactorException( "delete annex '" + id + "' error.", ex );
		}
		finally
		{
			if( ptmt != null )
			{
				try
				{
					ptmt.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace(System.out);
				}
			}
		}
	}
	
	/**
	 * 删除属于指定对象的所有附件信息及附件文件
	 * @param objectName - 附件属于对象的名称
	 * @param objectId - 对象的唯一ID值
	 * @throws AnnexTransactorException
	 */
	public void delete(String objectName, String objectId) throws AnnexTransactorException
	{
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		PreparedStatement ptmt = null;
		try
		{
			List list = this.select(objectName, objectId);
			
			String sql = "DELETE FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = ? AND FK_ANNEX_ID = ?";
			ptmt = this.conn.prepareStatement(sql);
			ptmt.setString(1, objectName);
			ptmt.setString(2, objectId);
			ptmt.executeUpdate();
			
			for( int i = 0; i < list.size(); i++ )
			{
				AnnexInfo info = (AnnexInfo)list.get(i);
				// Each file is removed from the home named by its own recorded location, so
				// annexes saved in different modes are all handled.
				this.deleteTrueFile( "free".equals(info.getLocation()), info.getRepository(), info.getTrueName() );
			}
		}
		catch( Exception ex )
		{
			throw new AnnexTransactorException( "delete annex error.", ex );
		}
		finally
		{
			if( ptmt != null )
			{
				try
				{
					ptmt.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace(System.out);
				}
			}
		}
	}
	
	/**
	 * 保存附件文件
	 * @param root - 附件文件存放根目录
	 * @param folder - 附件文件所在目录
	 * @param file - 附件文件名
	 * @param annexFile - 源文件
	 */
	private void saveTrueFile(String root, String folder, String file, File annexFile) throws AnnexTransactorException
	{
		File newFile = new File(new File(root, folder), file);
		if( newFile.exists() )
		{
			if( !newFile.delete() )
			{
				throw new AnnexTransactorException("replace annex file error, can't delete original file.");
			}
		}
		
		File newTempFile = new File(new File(root, folder), file + ".tmp");		
		BufferedInputStream is = null;
		BufferedOutputStream  os = null;
		try
		{
			newTempFile.createNewFile();
			is = new BufferedInputStream(new FileInputStream(annexFile));
			os = new BufferedOutputStream(new FileOutputStream(newTempFile));
			
			int count = 0;
			byte[] b = new byte[8192];
			while( (count = is.read(b)) != -1 )
			{
				os.write(b, 0, count);
			}
		}
		catch( Exception ex )
		{
			throw new AnnexTransactorException("save annex file error.", ex );
		}
		finally
		{
			if( is != null )
			{
				try
				{
					is.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace(System.out);
				}
			}
			if( os != null )
			{
				try
				{
					os.flush();
					os.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace(System.out);
				}
			}
		}
		newTempFile.renameTo(newFile);		
	}
	
	/**
	 * 保存附件文件
	 * @param root - 附件文件存放根目录
	 * @param folder - 附件文件所在目录
	 * @param file - 附件文件名
	 * @param item - 上传的附件
	 */
	private void saveTrueFile(String root, String folder, String file, AttFileItem item) throws Exception
	{
		// Same write-to-temp-then-rename sequence as the File overload, but the bytes are read
		// from the uploaded item's input stream.
		File newFile = new File(new File(root, folder), file);
		if( newFile.exists() )
		{
			if( !newFile.delete() )
			{
				throw new AnnexTransactorException("replace annex file error, can't delete original file.");
			}
		}
	
		File newTempFile = new File(new File(root, folder), file + ".tmp");		
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		try
		{
			newTempFile.createNewFile();
			is = new BufferedInputStream(item.getInputStream());
			os = new BufferedOutputStream(new FileOutputStream(newTempFile));
 			
			int count = 0;
			byte[] b = new byte[8192];
			while( (count = is.read(b)) != -1 )
			{
				os.write( b, 0, count );
			}
		}
		catch( Exception ex )
		{
			throw new AnnexTransactorException("save annex file error.", ex );
		}
		finally
		{
			if( is != null )
			{
				try
				{
					is.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace(System.out);
				}
			}
			if( os != null )
			{
				try
				{
					os.flush();
					os.close();
				}
				catch( Exception ex )
				{
					ex.printStackTrace(System.out);
				}
			}
		}
		newTempFile.renameTo(newFile);
	}
	
	/**
	 * 删除附件文件
	 * @param root - 附件文件存放根目录
	 * @param folder - 附件文件所在目录
	 * @param file - 附件文件名
	 */
	private void removeTrueFile(String root, String folder, String file)
	{
		try
		{
			File temp = new File(new File(root, folder), file);
			if( temp.exists() )
			{
				temp.delete();
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace(System.out);
		}
	}
	
	/**
	 * 删除附件文件及其临时克隆文件
	 * @param useFreeHome - 是否存放在自由目录
	 * @param repository - 附件文件所在目录
	 * @param file - 附件文件名
	 * @throws AnnexTransactorException
	 */
	private void deleteTrueFile(boolean useFreeHome, String repository, String file) throws AnnexTransactorException
	{
		String home = useFreeHome? this.freehome : this.restricthomePath;
		File myFile = new File(new File(home, repository), file);
		if( myFile.exists() )
		{
			myFile.delete();
			
			File tempFolder = new File(this.context, "temp-store");
			File tempFile = new File(new File(tempFolder, repository), file);
			if( tempFile.exists() )
			{
				tempFile.delete();
			}
		}
		else
		{
			System.out.println( "remove true file warning: not found annex '" + 
					file + "' in folder that U wanna delete");
		}
	}
	
	/**
	 * 转义SQL字符串常量中的单引号
	 * @param value
	 * @return
	 */
	private static String escape(String value)
	{
		return value == null? null : value.replace("'", "''");
	}
	
	/**
	 * 根据附件索引ID取得一个附件的索引信息
	 * @param id - 附件唯一标识索引ID
	 * @return 附件索引
	 */
	public AnnexInfo select(String id) 
	{
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,ANNEX_FOLDER,ANNEX_PATH," +
			"ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_LOCATION,ANNEX_OBJECT_FIELD," +
			"ANNEX_SYSTIME,ANNEX_THUMB,ANNEX_CNAME " +
				"FROM XSYSTEM_ANNEX WHERE XSYSTEM_ANNEX_ID = '" + escape(id) + "'";

		Map info = this.trimmer.searchSingleData(sql);
		
		AnnexInfo annex = this.initAnnexInfo(info);
		 
		return annex;
	}
 
	/**
	 * 根据属于对象名称和对象主键值查询所有附件索引信息
	 * @param objectName - 属于对象的名称
	 * @param objectId - 对象主键
	 * @return
	 */
	public List select(String objectName, String objectId)
	{
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME," +
			"ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT," +
			"ANNEX_LOCATION,ANNEX_OBJECT_FIELD,ANNEX_SYSTIME,ANNEX_THUMB,ANNEX_CNAME" +
				" FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = '" +
					escape(objectName) + "' AND FK_ANNEX_ID = '" + escape(objectId) + "' ORDER BY " + 
						" ANNEX_NAME ASC, ANNEX_SYSTIME ASC";

		List list = this.trimmer.searchMultiData(sql);
		for( int i = 0; i < list.size(); i++ )
		{
			list.set( i, initAnnexInfo((Map)list.get(i)) );
		}	
		return list;
	}
 
	/**
	 * 根据所属对象名称、所属对象属性名称以及对象主键值查询第一个附件索引信息
	 * 
	 * @param fObject - 附件所属的对象名称
	 * @param fFieldName - 附件属于对象属性名
	 * @param fId - 对象属性主键值
	 * @return 返回附件索引信息
	 */
	public AnnexInfo select(String fObject, String fFieldName, String fId)
	{
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO," +
			"ANNEX_STYLE,ANNEX_OBJECT,ANNEX_LOCATION,ANNEX_OBJECT_FIELD,ANNEX_SYSTIME,ANNEX_THUMB,ANNEX_CNAME" +
				" FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = '" +
					escape(fObject) + "' AND ANNEX_OBJECT_FIELD = '" + escape(fFieldName) + "' AND FK_ANNEX_ID = '" + 
						escape(fId) + "' ORDER BY ANNEX_NAME ASC, ANNEX_SYSTIME ASC";
		
		Map info = this.trimmer.searchSingleData(sql);
		return initAnnexInfo(info);
	}
	
	/**
	 * 根据所属对象名称，所属对象属性名称，所属对象主键值查询出所有符合条件的附件信息
	 * 
	 * @param fObject - 附件所属的对象名称
	 * @param fFieldName - 附件属于对象属性名
	 * @param fId - 对象属性主键值
	 * @return 返回附件索引信息
	 */
	public List selects(String fObject, String fFieldName, String fId)
	{
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO," +
			"ANNEX_STYLE,ANNEX_OBJECT,ANNEX_LOCATION,ANNEX_OBJECT_FIELD,ANNEX_SYSTIME,ANNEX_THUMB,ANNEX_CNAME" +
				" FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = '" +
					escape(fObject) + "' AND ANNEX_OBJECT_FIELD = '" + escape(fFieldName) + "' AND FK_ANNEX_ID = '" + 
						escape(fId) + "' ORDER BY ANNEX_NAME ASC, ANNEX_SYSTIME ASC";
		
		List list = this.trimmer.searchMultiData(sql);
		for( int i = 0; i < list.size(); i++ )
		{
			list.set( i, initAnnexInfo((Map)list.get(i)) );
		}	
		return list;
	}
	
	/**
	 * 在根目录下创建特定子目录
	 * @param root
	 * @param folder
	 * @return 创建成功
	 */
	private boolean createFolder(String root, String folder)
	{
		File temp = new File(root, folder);
		if( !temp.exists() )
		{
			temp.mkdirs();
		}
		if( temp.exists() && temp.isAbsolute() )
		{
			return true;
		}
		return false;
	}
	
	/**
	 * 检查目标文件或目录位于附件根目录之内
	 * @param home - 附件文件存放根目录
	 * @param target - 目标文件或目录
	 * @throws AnnexTransactorException
	 */
	private void checkInsideHome(String home, File target) throws AnnexTransactorException
	{
		String base;
		String path;
		try
		{
			base = new File(home).getCanonicalPath();
			path = target.getCanonicalPath();
		}
		catch( IOException ex )
		{
			throw new AnnexTransactorException("resolve annex path error.", ex);
		}
		String prefix = base.endsWith(File.separator)? base : base + File.separator;
		if( !path.equals(base) && !path.startsWith(prefix) )
		{
			throw new AnnexTransactorException("illegal annex path '" + target.getPath() + "'.");
		}
	}
	
	/**
	 * 根据指定Id查询指定附件内容
	 * @param id - 附件索引ID
	 * @return byte[] 附件内容的二进制表示
	 * @throws AnnexTransactorException
	 */
	public byte[] annexConent(String id) throws AnnexTransactorException
	{
		AnnexInfo info = this.select(id);
		if( info == null )
		{
			throw new AnnexTransactorException("not found annex '" + id + "'.");
		}
		return this.annexConent(info);
	}
	
	/**
	 * 根据指定annex查询指定附件内容，
	 * @param info
	 * @return byte[] 附件内容的二进制表示
	 * @throws AnnexTransactorException
	 */
	public byte[] annexConent(AnnexInfo info) throws AnnexTransactorException
	{
		if( info == null )
		{
			throw new AnnexTransactorException("annex is null.");
		}
		
		byte[] content = (byte[])null;
		try
		{
			File file = new File(info.getPhysicalPath());
			if( this.annexRelease(file, 500) )
			{
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(file));
				content = new byte[input.available()];
				input.read(content);
				input.close();
			}
			return content;
		}
		catch( FileNotFoundException ex )
		{
			throw new AnnexTransactorException(" annex '" + info.getID() + ".file' not found.", ex );
		}
		catch( IOException ex )
		{
			throw new AnnexTransactorException( "get annex '" + info.getID() + ".file' content erorr.", ex );
		}
		catch( InterruptedException ex )
		{
			throw new AnnexTransactorException(" check annex '" + info.getID() + ".file' release error.", ex);
		}
	}
	
	/**
	 * 列出所有附件索引信息
	 * @return 所有附件的索引信息
	 */
	public List getAllAnnex()
	{
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME," +
			"ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT," +
			"ANNEX_LOCATION,ANNEX_OBJECT_FIELD,ANNEX_SYSTIME,ANNEX_THUMB,ANNEX_CNAME FROM XSYSTEM_ANNEX";
		return this.trimmer.searchMultiData(sql);
	}
	
	/**
	 * Accepts every entry that is not a regular file, so listFiles yields the subfolders.
	 */
	private class AnnexFolderFilter implements FileFilter
	{
		/**
		 * 检查文件是否是文件夹
		 */
		public boolean accept(File file)
		{
			if( file.isFile() ) return false;
			return true;
		}
	}

	/**
	 * 得到当前最大的附件目录编号
	 * @return
	 * @throws AnnexTransactorException
	 */
	private String getMaxFolderNumber(String home) throws AnnexTransactorException
	{
		// 采用固定长度的一个文件夹，防止单目录下文件过多
		String freeAnnexArea = "faa";
		if( !this.createFolder( home, freeAnnexArea ) )
		{
			throw new AnnexTransactorException( "create folder " + freeAnnexArea + " error." );
		}
		
		File root = new File( home, freeAnnexArea );
		File folders[] = root.listFiles( new AnnexFolderFilter() );
		String folder = "0000000000";
		if( folders != null && folders.length > 0 )
		{
			// Arrays.sort on File compares path names, which orders equal-length numeric names by
			// value.
			Arrays.sort(folders); //按照升序排列folder
			folder = folders[folders.length - 1].getName(); // 得到最大的文件夹 
		}
		else // 第一次安装要顾及
		{
			if( !this.createFolder( root.getAbsolutePath(), folder ) )
			{
				throw new AnnexTransactorException("create folder " + freeAnnexArea + " error.");
			}
		}

		// 检查文件夹中文件数目, 如果超出规定范围则新建文件夹
		File file = new File( root, folder );
		// isAbsolute depends on home being absolute. Otherwise the else branch tries to create the
		// folder, and createFolder reports failure for a relative path.
		if( file.isAbsolute() && file.exists() )
		{
			if( file.list() != null && file.list().length >= this.annexFolderSize )
			{
				// 生成新的文件夹
				SequenceGenerator sn = new SequenceGenerator( folder, folder.length() );
				sn.setNumberList(SequenceGenerator.numberListWindow);
				folder = sn.nextSequence();
				this.createFolder( root.getAbsolutePath(), folder ); 
			}
		}
		else
		{
			if( !this.createFolder( root.getAbsolutePath(), folder ) )
			{
				throw new AnnexTransactorException("create folder " + folder + " error.");
			}
		}
		return freeAnnexArea + "/" + folder;
	}
	
	/**
	 * 下载一个指定内容
	 * @param id
	 * @param response
	 * @throws AnnexTransactorException
	 */
	public void download(String id, HttpServletResponse response) throws AnnexTransactorException
	{
		if( !this.useFreeHome && StringTool.checkString(this.context).equals("") )
		{
			throw new AnnexTransactorException("please set right context.");
		}

		if( !this.useFreeHome && StringTool.checkString(this.restricthome).equals("") )
		{
			throw new AnnexTransactorException("please set right restricthome.");
		}
		
		if( this.useFreeHome && StringTool.checkString(this.freehome).equals("") )
		{
			throw new AnnexTransactorException("please set right freehome.");
		}
		
		AnnexInfo info = this.select(id);
		if( info == null )
		{
			throw new AnnexTransactorException("not found annex '" + id + "'.");
		}

		try
		{
			// The connection is closed before streaming starts, so later database calls on this
			// instance fail until needHelp supplies a new connection.
			this.conn.close(); // close连接 
			this.conn = null;
		}
		catch( Exception ex )
		{
			ex.printStackTrace(System.out);
		}
		
		// 下载显示名称
		String fileLabel = info.getFullName();
		info.getTrueName();
		
		try
		{ 
			File file = new File( info.getPhysicalPath() );		
			BufferedInputStream input = new BufferedInputStream( new FileInputStream(file) );
			
			String head = "attachment; filename=" + URLEncoder.encode(fileLabel, "UTF-8" );
			response.setHeader( "Content-Disposition", head );
			response.setContentType( "application/x-msdownload" );
			// The content length comes from available() on the freshly opened file stream.
			response.setContentLength( input.available() );
			
			BufferedOutputStream out = new BufferedOutputStream( response.getOutputStream() );
			
			int count = 0;
			byte[] b = new byte[8192];
			while( (count = input.read(b)) != -1 )
			{
				out.write(b, 0, count);
			}
			input.close();
			out.flush();
			out.close(); 
		}
		catch( FileNotFoundException ex )
		{
			// A missing file is answered with a small HTML page that shows a browser alert. Other
			// I/O errors are only printed.
			try
			{
				response.setContentType( "text/html;charset=UTF-8" );
				response.getWriter().println( "<script>" );
				response.getWriter().println( "alert(\"您要下载的附件并不存在\");" );
				response.getWriter().println( "</script>" );
			}
			catch( IOException ex1 )
			{
				ex1.printStackTrace(System.out);
			}
		}
		catch( IOException ex )
		{
			ex.printStackTrace(System.out);
		}
	} 
	 
	/**
	 * 根据附件索引数据对AnnexInfo初始化
	 * @param info
	 * @return
	 */
	private AnnexInfo initAnnexInfo(Map info)
	{
		AnnexInfoImpl annex = null;
		if( info != null )
		{
			String repository = (String)info.get("ANNEX_FOLDER");
			annex = new AnnexInfoImpl();
			annex.setId((String)info.get("XSYSTEM_ANNEX_ID"));
			annex.setName((String)info.get("ANNEX_NAME"));
			annex.setType((String)info.get("ANNEX_STYLE"));
			annex.setFullName((String)info.get("ANNEX_CNAME"));
			// The dotted folder from the row is passed to FileTool.wash with "." to form the
			// repository used in file paths. The raw value is kept as the repository map.
			annex.setRepository(FileTool.wash(repository, "."));
			annex.setRepositoryMap(repository);
			
			annex.setTrueName( (String)info.get("ANNEX_NAME") + "." + (String)info.get("ANNEX_STYLE") );
			annex.setLocation( (String)info.get("ANNEX_LOCATION") );
			annex.setPath((String)info.get("ANNEX_PATH") );
			annex.setLinkString((String)info.get("ANNEX_PATH") + annex.getTrueName() );
			annex.setFieldName((String)info.get("ANNEX_OBJECT_FIELD"));
			annex.setObjectID((String)info.get("FK_ANNEX_ID"));
			annex.setObjectName((String)info.get("ANNEX_OBJECT"));			
			annex.setTime((String)info.get("ANNEX_SYSTIME"));
			annex.setThumb((String)info.get("ANNEX_THUMB"));
			annex.setMemo((String)info.get("ANNEX_MEMO"));
 
			if( "free".equals(annex.getLocation()))
			{
				annex.setPhysicalPath( new File(new File(this.freehome, annex.getRepository()), 
						annex.getTrueName()).getAbsolutePath() );
			}
			else if( "restrict".equals(annex.getLocation()) )
			{
				annex.setPhysicalPath( new File(new File(this.restricthomePath, annex.getRepository()), 
						annex.getTrueName()).getAbsolutePath() );
			}
		}
		return annex;
	}
	
	/**
	 * 用于检测附件在物理磁盘上是否存在，如果不存在同时检查其附件临时文件是否存在，如果临时文件存在，处于数据还未写入的状态，等待其写完 
	 * @param file - 附件文件数据
	 * @param timeOut - 每次检查的等待间隔
	 * @return 如果附件不存在，返回false
	 * @throws InterruptedException
	 */
	private boolean annexRelease(File file, int timeOut) throws InterruptedException
	{
		boolean release = false;
		if( file.exists() )
		{
			release = true;
		}
		else
		{
			File temp = new File( file.getParent(), file.getName() + ".tmp" );
			if( temp.exists() )
			{
				// wait for annex release, while the ".tmp" is still being written: one that is gone,
				// or has not grown since the last poll, belongs to a save that stopped.
				long written = -1;
				while( true )
				{
					if( file.exists() )
					{
						release = true;
						break; 
					}
					if( !temp.exists() || temp.length() == written )
					{
						break;
					}
					written = temp.length();
					Thread.sleep( timeOut );
				}
			}
		}
		return release;
	}

	/**
	 * Its result is what saveAnnexFile stores as the thumbnail name in ANNEX_THUMB and on the
	 * AnnexInfo.
	 */
	private String compressImage(String folder, String fileName, 
			String fileType, String repository, String fullName)
		throws AnnexTransactorException 
	{
		return "";
	}
}
