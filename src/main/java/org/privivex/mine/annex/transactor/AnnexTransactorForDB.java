/*
 * Keeps attachments as rows of the XSYSTEM_ANNEX table, with the file bytes in ANNEX_CONTENT, over
 * a single JDBC connection given to the constructor or to needHelp. Saving starts from the map
 * under AnnexItem.ANNEX: the save variants and savebut choose which keys to store, saveFileAnnex
 * unpacks a single item or an array, and saveAnnexToDB inserts one metadata row and then reopens
 * it through an updatable result set to write the bytes. Reads run SQL through DataTrimmer and
 * turn each row map into an AnnexInfo with initAnnexInfo. clone writes content under the project
 * home's temp-store folder and delete removes that copy along with the row, so setHome must be
 * called before them. download closes the connection, so the instance needs a new one from
 * needHelp before any further database call.
 */
package org.privivex.mine.annex.transactor;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;

import org.privivex.mine.DataTrimmer;
import org.privivex.mine.DateTrimmer;
import org.privivex.mine.RandomUtil;
import org.privivex.mine.StringTool;
import org.privivex.mine.annex.AnnexInfo;
import org.privivex.mine.annex.AnnexInfoImpl;
import org.privivex.mine.annex.AnnexItem;
import org.privivex.mine.annex.AttFileItem;

public class AnnexTransactorForDB implements AnnexTransactor {
	// 需要资源
	private Connection conn;
	/**
	 * Project home directory set by setHome; it is the base for the temp-store and restricted
	 * folders, and while it is null clone and cloneIntoRestrictHome throw.
	 */
	private String context;
	/**
	 * Folder name resolved under context, used only by cloneIntoRestrictHome.
	 */
	private String restricthome;
	private String freehome;

	// 构造器
	public AnnexTransactorForDB() {
	}
	/**
	 * Uses the given connection for every query and update until needHelp replaces it.
	 */
	public AnnexTransactorForDB(Connection ca) {
		this.conn = ca;
	}

	// 帮助该类，提供连接
	public void needHelp(Object theHelp) {
		// The helper is cast straight to Connection, so any other object makes this throw
		// ClassCastException.
		this.conn = (Connection) theHelp;
	}
	public void setHome(String projectHome, String restricthome, String freehome) {
		this.restricthome = restricthome;
		this.context = projectHome;
		this.freehome = freehome;
	}

	public void setFreeHome(boolean useFreeHome) {
	}

	@Override
	public void setAnnexExt(String extention) {
	}

	/**
	 * 保存实体所有附件信息
	 * 
	 * @param _annexItems
	 * @return List 文件列表
	 */
	public List save(AnnexItem _annexItems) throws AnnexTransactorException {
		// A null item or an empty resource map is rejected before any row is written; a null
		// getResource() result fails with NullPointerException instead.
		if ((_annexItems == null) || (_annexItems.getResource().isEmpty())) {
			throw new AnnexTransactorException("Attempt to save invalid annex");
		}
		/**
		 * _annexItem的内容 资源Object: id value folder
		 * value name value memo value, 附件文件位于键
		 * AnnexItem.ANNEX 下的Map中
		 */
		Map temp = _annexItems.getResource();
		Map files = (Map) temp.get(AnnexItem.ANNEX);
		Set keys = files.keySet();
		for (Iterator iter = keys.iterator(); iter.hasNext();) {
			// Every key is saved with a null field name, so saveAnnexToDB stores the key itself as
			// ANNEX_OBJECT_FIELD.
			saveFileAnnex(_annexItems, (String) iter.next(), null);
		}
		// Rows are written, but null is returned instead of a file list.
		return null;
	}

	/**
	 * 复制一份附件资源信息放在递交服务器的一临时空间
	 * @param _AnnexID
	 * @return AnnexInfo 对应附件信息对象
	 */
	@Override
	public AnnexInfo clone(String _AnnexID) throws AnnexTransactorException {
		// Without setHome the temp-store path cannot be built, so the call fails before touching
		// the database.
		if(context == null){
			throw new AnnexTransactorException("please set right home.");
		}
		// select yields null when no row has this id, which becomes a not-found error here.
		AnnexInfo _annexFile = select(_AnnexID);
		if(_annexFile == null){
			throw new AnnexTransactorException("not found annex '" + _AnnexID + "'.");
		}
		String fileName = _annexFile.getTrueName();
		String repository = _annexFile.getRepository();
		BufferedOutputStream outstream = null;
		try{
			// The content is read with a second query; a missing row makes annexConent throw,
			// which the catch below wraps.
			byte[] content = annexConent(_AnnexID);
			// childFile returns null when repository or file name resolves outside
			// context/temp-store, for example a repository of "../x".
			File tempfile = childFile(new File(context,"temp-store"),repository,fileName);
			if(tempfile == null){
				throw new AnnexTransactorException("clone annex '" + _annexFile.getID() + "' error");
			}
			// createNewFile returns false when the file already exists, so a second clone of the
			// same annex fails until delete removes the temp copy.
			tempfile.getParentFile().mkdirs();
			boolean suc = tempfile.createNewFile();
			if(suc == false){
				throw new AnnexTransactorException("clone annex '" + _annexFile.getID() + "' error");
			}
			outstream = new BufferedOutputStream(new FileOutputStream(tempfile));
			outstream.write(content);
			// The link is relative to context, for example "temp-store/docs/report.pdf" for
			// repository "docs" and true name "report.pdf".
			_annexFile.setLinkString("temp-store/" + repository + "/" + _annexFile.getTrueName());
		}catch(Exception ex){	
			// The not-found and create errors thrown inside the try are also caught here and come
			// back wrapped as the cause of a second AnnexTransactorException.
			throw new AnnexTransactorException("clone annex '" + _annexFile.getID() + "' error",ex);
		}finally{
			// Flushing and closing happen even on failure; a close error is only printed, so a
			// caller can get a normal return with a partly written file.
			if(outstream != null){
				try{
					outstream.flush();
					outstream.close();
				}catch(Exception ex){
					System.err.println("outstream close exception.");
				}
			}
		}
		return _annexFile;
	}
	/**
	 * Writes the content to context/restricthome/repository/trueName and records that path as the
	 * physical path. No parent folders are created, so createNewFile throws IOException unless the
	 * repository folder already exists.
	 */
	private void cloneIntoRestrictHome(AnnexInfo _annexFile) throws AnnexTransactorException {
		if(context == null){
			throw new AnnexTransactorException("please set right home.");
		}
		if(_annexFile == null){
			throw new AnnexTransactorException("not found annex.");
		}
		String fileName = _annexFile.getTrueName();
		String repository = _annexFile.getRepository();
		BufferedOutputStream outstream = null;
		try{
			byte[] content = annexConent(_annexFile.getID());
			File tempfile = childFile(new File(context,restricthome),repository,fileName);
			if(tempfile == null){
				throw new AnnexTransactorException("clone annex '" + _annexFile.getID() + "' error");
			}
			boolean suc = tempfile.createNewFile();
			if(suc == false){
				throw new AnnexTransactorException("clone annex '" + _annexFile.getID() + "' error");
			}
			outstream = new BufferedOutputStream(new FileOutputStream(tempfile));
			outstream.write(content);
			_annexFile.setPhysicalPath(tempfile.getPath());
		}catch(Exception ex){		
			throw new AnnexTransactorException("clone annex '" + _annexFile.getID() + "' error",ex);
		}finally{
			if(outstream != null){
				try{
					outstream.flush();
					outstream.close();
				}catch(Exception ex){
					System.err.println("outstream close exception.");
				}
			}
		}
	}

	/**
	 * 复制一份附件资源信息放在递交服务器的一个空间，下名为模块名称（异常处理机制名称）
	 * 
	 * @param annexInfo
	 */
	public void copy(AnnexInfo annexInfo) throws AnnexTransactorException {
		// Unlike saveAnnexToDB, every column here comes from the AnnexInfo, and content must
		// already be loaded.
		if ((annexInfo == null) || (annexInfo.getContent() == null)) {
			throw new AnnexTransactorException("Attempt to save invalid annex");
		}
		// 保存到数据库
		PreparedStatement ptmt = null;
		OutputStream out = null;
		InputStream input = null;
		try {
			String sql = "INSERT INTO XSYSTEM_ANNEX (XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,";
			sql += "ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_LOCATION,ANNEX_OBJECT_FIELD,ANNEX_SYSTIME)";
			sql += " VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			ptmt = conn.prepareStatement(sql);
			// A 20-character random string is the new row's key; it is reused in the follow-up
			// query that writes the bytes.
			String id = RandomUtil.getRandomString(20);
			ptmt.setString(1, id);
			ptmt.setString(2, annexInfo.getObjectID());
			ptmt.setString(3, annexInfo.getName());
			ptmt.setString(4, annexInfo.getRepository());
			// ANNEX_PATH is stored empty, so initAnnexInfo later builds a link string equal to
			// just the true name.
			ptmt.setString(5, "");
			ptmt.setString(6, annexInfo.getMemo());
			ptmt.setString(7, annexInfo.getType());
			ptmt.setString(8, annexInfo.getObjectName());
			ptmt.setString(9, "database");
			ptmt.setString(10, annexInfo.getFieldName());
			// This timestamp is the first ordering key of the list queries, so rows saved in the
			// same second fall back to name order.
			ptmt.setString(11, DateTrimmer.getYMDHMS());
			ptmt.executeUpdate();
			ptmt.close();

			// 重新查询刚插入的记录，写入附件内容
			sql = "SELECT XSYSTEM_ANNEX_ID,ANNEX_CONTENT FROM XSYSTEM_ANNEX ";
			sql += "WHERE XSYSTEM_ANNEX_ID = '" + id + "'";
			// The row is inserted without content and reopened scrollable and updatable so
			// updateBytes can fill ANNEX_CONTENT; if the row is not found, the content is silently
			// left empty.
			ptmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
			ResultSet rs = ptmt.executeQuery();
			if (rs.next()) {
				rs.updateBytes(2, annexInfo.getContent());
				rs.updateRow();
			}
			rs.close();
			ptmt.close();
			rs = null;
			ptmt = null;
		} catch (Exception ex) {
			throw new AnnexTransactorException("Save Annex Error.", ex);
		} finally {
			// 小交易结束序列后，马上将该小交易涉及的对象回收
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex) {
					ex.printStackTrace(System.out);
				}
			}
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception ex) {
					ex.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * 保存实体剩下附件信息
	 * 
	 * @param _annexItem
	 * @param partstring
	 *            将不需要的附件部分就那一部分通过identifier传送来
	 * @return List 文件列表
	 */
	public List savebut(AnnexItem _annexItem, String partstring) throws AnnexTransactorException {
		// Applies the same checks as save before filtering keys.
		if ((_annexItem == null) || (_annexItem.getResource().isEmpty())) {
			throw new AnnexTransactorException("Attempt to save invalid annex");
		}
		/**
		 * _annexItem的内容 资源Object: id value folder
		 * value name value memo value, 附件文件位于键
		 * AnnexItem.ANNEX 下的Map中
		 */
		Map temp = _annexItem.getResource();
		Map files = (Map) temp.get(AnnexItem.ANNEX);
		// Keys are compared case-sensitively and as whole entries; spaces around commas become
		// part of an entry, so "photo, scan" does not skip "scan".
		for (Iterator iter = files.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			// Keys are skipped when they are whole entries of partstring. With "photo,scan", the
			// keys "photo" and "scan" are skipped, and "to" is saved.
			if (("," + StringTool.checkString(partstring) + ",").indexOf("," + key + ",") == -1)
				saveFileAnnex(_annexItem, key, null);
		}
		return null;
	}

	/**
	 * 保存实体部分附件信息
	 * 
	 * @param _annexItem
	 * @param partstring
	 *            仅仅需要的附件部分就那一部分通过identifier传送来
	 * @return List 文件列表
	 */
	public List save(AnnexItem _annexItem, String partstring)
			throws AnnexTransactorException {
		if ((_annexItem == null) || (_annexItem.getResource().isEmpty())) {
			throw new AnnexTransactorException("Attempt to save invalid annex");
		}
		/**
		 * _annexItem的内容 资源Object: id value folder
		 * value name value memo value, 附件文件位于键
		 * AnnexItem.ANNEX 下的Map中
		 */
		Map temp = _annexItem.getResource();
		Map files = (Map) temp.get(AnnexItem.ANNEX);
		// Only a single exact key is matched here, unlike savebut's comma list; an absent key
		// saves nothing and raises no error.
		if (files.containsKey(partstring)) {
			saveFileAnnex(_annexItem, partstring, null);
		}
		return null;
	}

	/**
	 * 保存实体部分附件信息
	 * 
	 * @param AnnexItem
	 *            保存实体附属附件信息
	 * @param String
	 *            指定某程序段来源仅仅何种程序来源的附件才保存
	 *@return List 文件列表
	 */
	public List save(AnnexItem _annexItem, String partstring,
			String fieldmname) throws AnnexTransactorException {
		if ((_annexItem == null) || (_annexItem.getResource().isEmpty())) {
			throw new AnnexTransactorException("Attempt to save invalid annex");
		}
		/**
		 * _annexItem的内容 资源Object: id value folder
		 * value name value memo value, 附件文件位于键
		 * AnnexItem.ANNEX 下的Map中
		 */
		Map temp = _annexItem.getResource();
		Map files = (Map) temp.get(AnnexItem.ANNEX);
		if (files.containsKey(partstring)) {
			// A non-null fieldmname replaces the map key in ANNEX_OBJECT_FIELD for every file
			// under that key.
			saveFileAnnex(_annexItem, partstring, fieldmname);
		}
		return null;
	}

	/**
	 * 保存 一个下获的文件或者 一组下获文件
	 * 
	 * @param _annexItem
	 * @param iter
	 * @param fieldname
	 */
	private void saveFileAnnex(AnnexItem _annexItem, String iter, String fieldname)throws AnnexTransactorException {
		// Re-reads the resource map so saveAnnexToDB gets both the file and the entity values (id,
		// folder, memo, name).
		Map temp = _annexItem.getResource();
		Map files = (Map) temp.get(AnnexItem.ANNEX);
		Object obj = files.get(iter);
		// The exact runtime class name must match, so any other AttFileItem implementation,
		// including a subclass, falls through both branches and nothing is saved.
		if (obj.getClass().getName().equals("org.privivex.mine.annex.AttFileItemImpl")) {
			AttFileItem annexSrcFile = (AttFileItem) obj;
			saveAnnexToDB(temp, annexSrcFile, iter, fieldname);
		} else if (obj.getClass().getName().equals("[Lorg.privivex.mine.annex.AttFileItem;")) {
			AttFileItem[] srcFiles = (AttFileItem[]) obj;
			for (int i = 0; i < srcFiles.length; i++) {
				// Each array element becomes its own row with its own random id, all sharing the
				// same key and field name.
				saveAnnexToDB(temp, srcFiles[i], iter, fieldname);
			}
		}
	}

	/**
	 * 保存 一个下获的文件
	 * 
	 * @param temp
	 * @param item
	 * @param fieldName
	 * @param objectFieldName
	 * @throws AnnexTransactorException
	 */
	private void saveAnnexToDB(Map temp, AttFileItem item, String fieldName,
			String objectFieldName) throws AnnexTransactorException {
		// The resource map must hold non-null "id", "folder", "memo" and "name" values; a missing
		// one throws NullPointerException from toString, which the catch below reports as "Save
		// Annex Error.".
		PreparedStatement ptmt = null;
		OutputStream out = null;
		InputStream input = null;
		try {

			String sql = "INSERT INTO XSYSTEM_ANNEX (XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,";
			sql += "ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_LOCATION,ANNEX_OBJECT_FIELD,ANNEX_SYSTIME)";
			sql += " VALUES (?,?,?,?,?,?,?,?,?,?,?)";
			ptmt = conn.prepareStatement(sql);

			String id = RandomUtil.getRandomString(20);
			ptmt.setString(1, id);
			// The entity id goes to FK_ANNEX_ID and the entity "name" to ANNEX_OBJECT; together
			// they are the lookup key for select(objectName, objectID).
			ptmt.setString(2, temp.get("id").toString());
			ptmt.setString(3, item.getFileFactName());
			ptmt.setString(4, temp.get("folder").toString());
			ptmt.setString(5, "");
			ptmt.setString(6, temp.get("memo").toString());
			ptmt.setString(7, item.getFileExt());
			ptmt.setString(8, temp.get("name").toString());
			ptmt.setString(9, "database");
			// Worked case: key "photo" with a null objectFieldName stores "photo"; with "cover" it
			// stores "cover".
			ptmt.setString(10, objectFieldName == null ? fieldName
					: objectFieldName);
			ptmt.setString(11, DateTrimmer.getYMDHMS());
			ptmt.executeUpdate();

			ptmt.close();

			// 重新查询刚插入的记录，写入附件内容
			sql = "SELECT XSYSTEM_ANNEX_ID,ANNEX_CONTENT FROM XSYSTEM_ANNEX ";
			sql += "WHERE XSYSTEM_ANNEX_ID = '" + id + "'";
			// Same two-step write as copy: insert metadata, then reopen the row with an updatable
			// cursor to set the bytes.
			ptmt = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_UPDATABLE);
			ResultSet rs = ptmt.executeQuery();
			if (rs.next()) {
				rs.updateBytes(2, item.getFileData());
				rs.updateRow();
			}

			rs.close();
			ptmt.close();

			rs = null;
			ptmt = null;
		} catch (Exception ex) {
			throw new AnnexTransactorException("Save Annex Error.", ex);
		} finally {
			// 小交易结束序列后，马上将该小交易涉及的对象回收
			if (input != null) {
				try {
					input.close();
				} catch (Exception ex1) {
					ex1.printStackTrace(System.out);
				}
			}
			if (out != null) {
				try {
					out.flush();
					out.close();
				} catch (Exception ex2) {
					ex2.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * 删除实体附件信息，同时删除表记录
	 * 
	 * @param ANNEX_ID
	 */
	public void delete(String ANNEX_ID) throws AnnexTransactorException {
		// The row is looked up first to learn the repository and file name of the temp-store copy
		// made by clone.
		AnnexInfo annex = select(ANNEX_ID);
		if (annex == null) {
			throw new AnnexTransactorException("not found annex '" + ANNEX_ID + "' that U wanna delete.");
		}
		File tempFolder = new File(context, "temp-store");
		File tempFile = null;
		try {
			tempFile = childFile(tempFolder, annex.getRepository(), annex.getTrueName());
		} catch (IOException ex) {
			ex.printStackTrace(System.out);
		}
		if (tempFile != null && tempFile.exists()) {
			// The result of File.delete is ignored; a file that cannot be removed does not stop
			// the row deletion.
			tempFile.delete();
		}
		PreparedStatement ptmt = null;
		try {
			// The id is bound as a parameter, so no escaping is needed here.
			String sql = "DELETE FROM XSYSTEM_ANNEX WHERE XSYSTEM_ANNEX_ID = ?";
			ptmt = conn.prepareStatement(sql);
			ptmt.setString(1, ANNEX_ID);
			ptmt.executeUpdate();
		} catch (Exception ex) {
			throw new AnnexTransactorException("delete annex error!!!", ex);
		} finally {
			if (ptmt != null) {
				try {
					ptmt.close();
				} catch (Exception ex1) {
					ex1.printStackTrace(System.out);
				}
			}
		}
	}

	/**
	 * 删除实体附件信息，同时删除表记录
	 * 
	 * @param objectName
	 * @param objectID
	 */
	public void delete(String objectName, String objectID) throws AnnexTransactorException {
		// Deletes each row through delete(String), which looks every row up again; the first
		// failure stops the loop and leaves later rows in place.
		List list = select(objectName, objectID);
		if ((list == null) || (list.isEmpty()))
			return;
		for (int i = 0; i < list.size(); i++) {
			AnnexInfo annex = (AnnexInfo) list.get(i);
			delete(annex.getID());
		}
	}

	/**
	 * The id is quoted with escape and the single row map is turned into an AnnexInfo;
	 * initAnnexInfo turns a missing row into null.
	 */
	public AnnexInfo select(String _annexID) {
		Map info = null;
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,";
		sql += "ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_OBJECT_FIELD,ANNEX_LOCATION,ANNEX_SYSTIME";
		sql += " FROM XSYSTEM_ANNEX WHERE XSYSTEM_ANNEX_ID = '" + escape(_annexID) + "'";
		DataTrimmer trimmer = new DataTrimmer(conn);
		info = trimmer.searchSingleData(sql);
		return initAnnexInfo(info);
	}

	public List select(String objectName, String objectID) {
		List list = null;
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,";
		sql += "ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_OBJECT_FIELD,ANNEX_LOCATION,ANNEX_SYSTIME";
		// Rows come back oldest first, then by name, and the row maps are replaced in place by
		// AnnexInfo objects.
		sql += " FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = '" + escape(objectName)
				+ "' AND FK_ANNEX_ID = '" + escape(objectID)
				+ "' ORDER BY ANNEX_SYSTIME ASC, ANNEX_NAME ASC";
		DataTrimmer trimmer = new DataTrimmer(conn);
		list = trimmer.searchMultiData(sql);
		for (int i = 0; i < list.size(); i++) {
			list.set(i, initAnnexInfo((Map) list.get(i)));
		}
		return list;
	}

	/**
	 * 查询指定数据库对象的font_id，ANNEX_OBJECT_FIELD字段，获得附件信息，附件信息为某一个
	 * 
	 * @return AnnexInfo
	 */
	public AnnexInfo select(String fObject, String fFieldName, String fId) {
		Map info = null;
		// Narrows the object lookup by ANNEX_OBJECT_FIELD, which saveAnnexToDB fills with the map
		// key or the given field name.
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_OBJECT_FIELD,ANNEX_LOCATION,ANNEX_SYSTIME";
		sql += " FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = '" + escape(fObject)
				+ "' AND ANNEX_OBJECT_FIELD = '" + escape(fFieldName)
				+ "' AND FK_ANNEX_ID = '" + escape(fId) + "' ORDER BY ANNEX_SYSTIME ASC, ANNEX_NAME ASC";
		DataTrimmer trimmer = new DataTrimmer(conn);
		info = trimmer.searchSingleData(sql);
		return initAnnexInfo(info);
	}
	
	/**
	 * 查询指定数据库对象的font_id，ANNEX_OBJECT_FIELD字段，获得附件信息列表
	 * 
	 * @return List
	 */
	public List selects(String fObject, String fFieldName, String fId) {
		List list = null;
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT,ANNEX_OBJECT_FIELD,ANNEX_LOCATION,ANNEX_SYSTIME";
		sql += " FROM XSYSTEM_ANNEX WHERE ANNEX_OBJECT = '" + escape(fObject)
				+ "' AND ANNEX_OBJECT_FIELD = '" + escape(fFieldName)
				+ "' AND FK_ANNEX_ID = '" + escape(fId) + "' ORDER BY ANNEX_SYSTIME ASC, ANNEX_NAME ASC";
		DataTrimmer trimmer = new DataTrimmer(conn);
		// Same filter as the single-row variant, but every matching row becomes an AnnexInfo in
		// the returned list.
		list = trimmer.searchMultiData(sql);
		for (int i = 0; i < list.size(); i++) {
			list.set(i, initAnnexInfo((Map) list.get(i)));
		}
		return list;
	}

	/**
	 * 根据定位好附件内容，例如ID作为key,转化成二进流信息
	 * 
	 * @return byte[]
	 */
	public byte[] annexConent(String ANNEX_ID)throws AnnexTransactorException {
		// A missing row throws, while a row whose ANNEX_CONTENT is null returns null.
		String sql = "SELECT ANNEX_CONTENT FROM XSYSTEM_ANNEX WHERE XSYSTEM_ANNEX_ID = '" + escape(ANNEX_ID) + "'";
		DataTrimmer trimmer = new DataTrimmer(conn);
		Map info = trimmer.searchSingleData(sql);
		if (info!= null)
			return (byte[]) info.get("ANNEX_CONTENT");
		else
			throw new AnnexTransactorException("get annex '"+ANNEX_ID+".file' content erorr.");
	}
	
	public byte[] annexConent(AnnexInfo _annexItem)throws AnnexTransactorException {
		if(_annexItem == null)throw new AnnexTransactorException("annex is null.");
		// Only the id of the given info is used; its own content field is ignored.
		return annexConent(_annexItem.getID());
	}

	
	/**
	 * 到处所有附件信息
	 * 
	 * @return List
	 */
	public List getAllAnnex() {
		// Returns raw row maps, not AnnexInfo, and without the field, location and time columns.
		String sql = "SELECT XSYSTEM_ANNEX_ID,FK_ANNEX_ID,ANNEX_NAME,";
		sql += "ANNEX_FOLDER,ANNEX_PATH,ANNEX_MEMO,ANNEX_STYLE,ANNEX_OBJECT";
		sql += " FROM XSYSTEM_ANNEX";
		DataTrimmer trimmer = new DataTrimmer(conn);
		return trimmer.searchMultiData(sql);
	}

	/**
	 * 查询指定数据库对象的font_id，获得附件信息，获得全部附件
	 * 
	 * @return Map
	 */
	public Map annexsPath(String fObject, String fId) {
		// Maps each annex id to ANNEX_PATH + id + "." + style, for example "img/" + "A1" + "png"
		// gives "img/A1.png"; no matches returns null, not an empty map.
		List annexList = this.select(fObject, fId);
		if (annexList.isEmpty())
			return null;
		Map images = new HashMap();
		for (int i = 0; i < annexList.size(); i++) {
			AnnexInfo annex = (AnnexInfo) annexList.get(i);
			String aId = annex.getID();
			String aStyle = annex.getType();
			String aPath = annex.getPath();
			String imagePath = aPath+aId+"."+aStyle;
			images.put(aId, imagePath);
		}
		return images;
	}

	public void download(String _annexID, HttpServletResponse response) {
		// The content type is set before the lookup, so an unknown id leaves a response with this
		// type and no body.
		response.setContentType("application/x-msdownload");

		AnnexInfo info = select(_annexID);
		if (info != null) {
			byte[] content = null;
			try {
				content = annexConent(_annexID);
			} catch (AnnexTransactorException ex) {
				ex.printStackTrace(System.out);
			}

			try {
				// The connection is closed and dropped right after the bytes are read, so later
				// calls on this instance need needHelp first.
				conn.close();// 小交易2,释放连接
				conn = null;
			} catch (Exception ex) {
				ex.printStackTrace(System.out);
			}

			// Content that could not be read leaves the response without a body.
			if (content == null) {
				return;
			}
			// The download name is ANNEX_NAME + "." + ANNEX_STYLE as built by initAnnexInfo.
			String fileLabel = info.getFullName();
			try {
				String head = "attachment; filename=";
				// URLEncoder uses form encoding, so "my file.pdf" is sent as "my+file.pdf".
				head = head+URLEncoder.encode(fileLabel, "UTF-8");
				response.setHeader("Content-Disposition", head);
				response.setContentLength(content.length);
				BufferedOutputStream out = new BufferedOutputStream(response.getOutputStream());
				// Bytes are written one at a time; the buffered stream groups them before they
				// reach the servlet output.
				for (int i = 0; i < content.length; i++) {
					out.write(content[i]);
				}
				out.flush();
				out.close();
			} catch (IOException ex) {
				ex.printStackTrace(System.out);
			}
		}
	}

	/**
	 * 将单引号加倍，使值可以安全地放入SQL字符串常量中
	 */
	private static String escape(String value) {
		// Doubling quotes keeps a value inside a SQL string literal, so "O'Neil" becomes
		// "O''Neil"; null stays null and is concatenated into the query as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 在base目录下定位 repository/fileName，位置不在base目录内时返回null
	 */
	private static File childFile(File base, String repository, String fileName) throws IOException {
		// Canonical paths resolve ".." and links, so a base of /app/temp-store with repository
		// "../etc" resolves to /app/etc and gives null.
		File target = new File(new File(base, repository), fileName);
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling folder such as /app/temp-store2 from passing the
		// prefix test; the base folder itself is also rejected.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getCanonicalPath().startsWith(basePath)) {
			return null;
		}
		return target;
	}

	/**
	 * @description 该方法主要用于初始化annexInfo类，此类将中Map中数据映射到
	 *              自定义annexInfo类中
	 * @param fromDB
	 * @return
	 */
	private AnnexInfo initAnnexInfo(Map fromDB) {
		// A null row map gives null, which the select methods pass straight to their callers.
		AnnexInfoImpl annex = null;
		if (fromDB != null) {
			annex = new AnnexInfoImpl();
			annex.setId((String) fromDB.get("XSYSTEM_ANNEX_ID"));
			annex.setName((String) fromDB.get("ANNEX_NAME"));
			annex.setType((String) fromDB.get("ANNEX_STYLE"));
			// Full name and true name are both name + "." + style, so name "report" and style
			// "pdf" give "report.pdf".
			annex.setFullName((String) fromDB.get("ANNEX_NAME") + "."
					+ (String) fromDB.get("ANNEX_STYLE"));
			annex.setRepository((String) fromDB.get("ANNEX_FOLDER"));
			annex.setPath((String) fromDB.get("ANNEX_PATH"));
			annex.setTrueName((String) fromDB.get("ANNEX_NAME") + "."
					+ (String) fromDB.get("ANNEX_STYLE"));
			annex.setLocation((String) fromDB.get("ANNEX_LOCATION"));
			annex.setFieldName((String) fromDB.get("ANNEX_OBJECT_FIELD"));

			annex.setObjectID((String) fromDB.get("FK_ANNEX_ID"));
			annex.setObjectName((String) fromDB.get("ANNEX_OBJECT"));
			// The link string joins ANNEX_PATH and the true name directly with no separator, so
			// the stored path must end with one if a folder is meant.
			annex.setLinkString((String) fromDB.get("ANNEX_PATH")
					+ annex.getTrueName());
			annex.setTime((String) fromDB.get("ANNEX_SYSTIME"));
		}
		return annex;
	}
}
