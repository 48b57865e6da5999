/*
 * Wraps the field-name-to-file map built by CommonAnnexFilter.filterAnnex and exposes it as an
 * AnnexItem. The constructor flattens the map once into two lists whose entries match by index:
 * the AttFileItem objects and their FileItems. Later changes to the map therefore do not reach
 * those lists. The setters only record the folder, memo and object id, name and key strings, which
 * getResource hands back together with the map under the ANNEX key.
 */
package org.privivex.mine.annex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.privivex.mine.StringTool;

public class AnnexItemImpl implements AnnexItem{
    private String folder;
    private String memo;
    private String id;
    private String name;
    private String key;
    private Map info=new HashMap();
    private Map item;//格式为new Map(fieldName,AttFileItem),其中fieldName为表单中的name属性名
    private List annexFileList;
    private List fileItemList;
    
    /**
     * The map is kept by reference, so removals made through CommonAnnexFilter.removeAnnex show up
     * in getAnnexFile and isEmpty.
     */
    public AnnexItemImpl(Map items){
        this.item=items;
        init();
    }
    
    
    private void init(){
        // With a null or empty map both lists stay null, so getAnnexFileList and getFileItemList
        // return null rather than an empty list.
        if(item != null && !item.isEmpty()){
            annexFileList=new ArrayList();
            fileItemList=new ArrayList();
            // A field that sent several files holds an AttFileItem array: each of its files is listed.
            for(Iterator iter=item.values().iterator();iter.hasNext();){
                Object value=iter.next();
                annexFileList.addAll(value instanceof AttFileItem[]?Arrays.asList((AttFileItem[])value):Collections.singletonList(value));
            }
            // Entry i of fileItemList is the FileItem of entry i of annexFileList. For an
            // AttDiscFileItemImpl that entry is null, because its getFileItem returns null.
            for(int i=0;i < annexFileList.size();i++){
                fileItemList.add(((AttFileItem)annexFileList.get(i)).getFileItem());
            }
        }
    }
    
    public void setAnnexFolder(String folder){
        this.folder=folder;
    }
    
    public void setAnnexMemo(String memo){
        this.memo=memo;    
    }
    
    public void setObjectId(String id){
        this.id=id;
    }
    
    public void setObjectName(String name){
        this.name=name;
    }
    
    public void setObjectKeyName(String key){
        this.key=key;
    }
    
    public AttFileItem getAnnexFile(String fieldName){
        if(!item.isEmpty() && item.containsKey(StringTool.checkString(fieldName))){
            return (AttFileItem)item.get(fieldName);
        }else{
            return null;
        }
    }
    
    public FileItem getFileItem(String fieldName){
        if(!item.isEmpty() && item.containsKey(StringTool.checkString(fieldName))){
            return (((AttFileItem)item.get(fieldName)) != null)?(((AttFileItem)item.get(fieldName)).getFileItem()):null;
        }else{
            return null;
        }
    }
    
    public List getAnnexFileList(){
        return this.annexFileList;
    }
    
    public List getFileItemList(){
        return this.fileItemList;
    }
    
    public void reload(Map map){
        
    }
    
    public boolean isEmpty(){
        return item.isEmpty();
    }
    
    /**
     * The same info map is filled and returned on every call, so each call overwrites the five
     * string keys and the ANNEX entry in the instance that earlier callers already hold.
     */
    public Map getResource(){
        info.put("folder",StringTool.checkString(folder));
        info.put("memo",StringTool.checkString(memo));
        info.put("id",StringTool.checkString(id));
        info.put("name",StringTool.checkString(name));
        info.put("key",StringTool.checkString(key));
        info.put(ANNEX,item);
        return info;
    }
   
}
