package org.privivex.mine.annex;

import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.privivex.basework.SimpleBean;

public interface AnnexItem extends SimpleBean{
    /**
     * This is a map key, not a class lookup. AnnexItemImpl.getResource stores its field-to-item
     * map under it, so readers must use this constant.
     */
    public final static String ANNEX="org.privivex.mine.tools.annex.AnnexItem";
    
    /**
     *设置上传文件的存放目录
     *@param folder 存放目录
     */
    public void setAnnexFolder(String folder);
    
    /**
     *设置附件库文件的说明信息
     */
    public void setAnnexMemo(String memo);
    
    /**
     *设置保存在附件库中时,附件对应的对象关键字段的ID属性
     */
    public void setObjectId(String id);
    
    /**
     *设置保存在附件库中时,附件对应的对象关键字段的Name属性
     */
    public void setObjectName(String name);
    
    /**
     *设置保存在附件库中时,附件对应的对象关键字段的Key属性
     */
    public void setObjectKeyName(String key);
    
    /**
     *取服务端Form中,指定的附件文件项
     *@param fieldName 服务端Form表单中的文件项名称
     *@return AttFileItem对象
     */
    public AttFileItem getAnnexFile(String fieldName);
    
    /**
     *取服务端Form中,指定的附件文件项
     *@param fieldName 服务端Form表单中的文件项名称
     *@return FileItem对象
     */
    public FileItem getFileItem(String fieldName);
    
    /**
     *取服务端Form中全部的附件文件项List
     *@return List 包含全部附件文件项的List
     */
    public List getAnnexFileList();
    
    /**
     * FileItem counterparts of getAnnexFileList, in the same order.
     */
    public List getFileItemList();
    
    /**
     *判断是否没有任何附件
     */
    public boolean isEmpty();
}
