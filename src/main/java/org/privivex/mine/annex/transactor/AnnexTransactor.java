package org.privivex.mine.annex.transactor;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.privivex.mine.annex.AnnexInfo;
import org.privivex.mine.annex.AnnexItem;

/**
 * Stores and reads attachments tied to a record, identified by object name and object id.
 */
public interface AnnexTransactor
{

	/**
	 * The argument type is up to the implementation; the database implementation expects a
	 * java.sql.Connection.
	 */
	void needHelp(Object theHelp);

	/**
	 * 目录设置／工程路径设置
	 * @param projectHome
	 * @param restricthome
	 * @param freehome
	 */
	void  setHome(String projectHome,String restricthome,String freehome);
	/**
	 * 设定存储目录，useFreeHome==true存储到自由目录,useFreeHome==false存储到受限目录
	 * @param useFreeHome
	 */
	void  setFreeHome(boolean useFreeHome);
	/**
	 * 设定临时存储remote后缀
	 * @param ext
	 */
	void  setAnnexExt(String ext);
	/**
	 * 保存实体所有附件信息
	 * @param AnnexItem
	 * 			保存实体附属附件信息
	 *@return List 文件列表
	 */
	List save(AnnexItem annex) throws AnnexTransactorException; 
	/**
	 * 复制一份附件资源信息放在递交服务器的一临时空间，并返回_AnnexName<br>
	 * 此方法实现将用户上传的文件放到操作系统的临时空间(temp-store/system_id/_AnnexName)。
	 * @param _AnnexID
	 * @return AnnexInfo 对应附件信息对象
	 */
	AnnexInfo clone(String _AnnexID)throws AnnexTransactorException;
	/**
	 * 复制一份附件资源信息放在递交服务器的一个空间，下名为模块名称（异常处理机制名称）
	 * @param _annexFile
	 */
	void copy(AnnexInfo _annexFile) throws AnnexTransactorException;
	/**
	 * 保存实体部分附件信息
	 * @param AnnexItem
	 * 			保存实体附属附件信息
	 * @param String
	 * 			文件内容来源[仅仅何种程序来源，插入的附件才保存]
	 *@return List 文件列表
	 */
	List save(AnnexItem annex, String partstring) throws AnnexTransactorException; 
	/**
	 * 保存实体部分附件信息
	 * @param AnnexItem
	 * 			保存实体附属附件信息
	 * @param String
	 * 			指定某程序段来源仅仅何种程序来源的附件才保存
	 *@return List 文件列表
	 */
	List save(AnnexItem annex, String partstring, String fieldname) throws AnnexTransactorException; 
	/**
	 * 保存实体剩下附件信息
	 * @param AnnexItem
	 * 			保存实体附属附件信息
	 * @param String
	 * 			将不需要的附件部分就那一部分通过identifier传送来
	 *@return List 文件列表
	 */
	List savebut(AnnexItem annex, String partstring ) throws AnnexTransactorException;
	/**
	 * 删除实体附件信息，同时删除表记录
	 * @param ANNEX_ID
	 */
	void delete(String ANNEX_ID )throws AnnexTransactorException ;
	/**
	 * 删除实体附件信息，同时删除表记录
	 * @param objectName
	 * @param objectID
	 */
	void delete(String objectName,String objectID )throws AnnexTransactorException ;
	
	/**
	 * 到处所有附件信息
	 * @return List
	 */
	List getAllAnnex();
	
	/**
	 * 根据定位好附件位置,生成一个具体的附件信息
	 * @return AnnexInfo
	 */
	AnnexInfo select(String _annexID);
	
	/**
	 * 根据定位好附件内容,转化成二进流信息
	 * @return byte[]
	 */
	byte[] annexConent(String annexID)throws AnnexTransactorException;
	/**
	 * 根据定位好附件内容,转化成二进流信息
	 * @return byte[]
	 */
	byte[] annexConent(AnnexInfo annex)throws AnnexTransactorException;
	
	/**
	 * 查询指定数据库对象的font_id，获得附件信息，附件信息位于某一子列表
	 * @return List
	 */
	List select(String objectName,String objectID);
	/**
	 * Looks up attachments for one object id, narrowed to one field, and returns a single entry.
	 */
	AnnexInfo select(String fObject, String fFieldName, String fId);
	/**
	 * Same filter as the three-argument select, but returns every match.
	 */
	List selects(String fObject, String fFieldName, String fId);
	/**
	 * 抽取资源，供下载用
	 */
	void download(String _annexID,HttpServletResponse response)throws AnnexTransactorException ;
}
