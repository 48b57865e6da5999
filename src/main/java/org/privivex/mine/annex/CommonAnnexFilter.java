/*
 * Parses a multipart servlet request with commons-fileupload and sorts the parts into two maps
 * held by each instance: form field values by name, and uploaded files by field name. Callers may
 * set sizeMax and sizeThreshold before calling filterAnnex. Afterwards getRequestFieldValue(s) and
 * getRequestFiledInfo read the field map, and getAnnexInfo wraps the file map in a new
 * AnnexItemImpl. A repeated name turns its map value from a single entry into an array that grows
 * by one per extra part, so readers check the value's class before use.
 */
package org.privivex.mine.annex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.privivex.mine.StringTool;

public class CommonAnnexFilter implements AnnexFilter{
    private long count;
    private long sizeMax;
    private int sizeThreshold;
    private Map fieldInfo;
    private Map annexInfo;
    private HttpServletRequest request;
    private String encoding;

public CommonAnnexFilter(HttpServletRequest request){
    if(request == null){
        throw new IllegalArgumentException("AnnexFilter need valid request,request is NULL.");    
    }
    this.count=0;
    // In ServletFileUpload a sizeMax of -1 means no limit on the request size. The 4096 below is
    // the number of bytes a part may hold in memory before it is written to disk.
    this.sizeMax=-1;
    this.sizeThreshold=4096;
    this.fieldInfo=new HashMap();
    this.annexInfo=new HashMap();
    this.request=request;
    // The request's encoding, or UTF-8 when the request names none, is used to decode part headers
    // such as file names.
    this.encoding=(request.getCharacterEncoding() == null)?"UTF-8":request.getCharacterEncoding();
}

    public boolean isMultipartContent(){
        return isMultipartContent(request);
    }

    public void setSizeMax(long sizeMax){
        this.sizeMax=sizeMax;
    }
    
    public void setSizeThreshold(int sizeThreshold){
        this.sizeThreshold=sizeThreshold;
    }
    
    public void filterAnnex() throws AnnexException{
        // A request that is not multipart leaves both maps empty and raises no error.
        if(isMultipartContent(request)){
            DiskFileItemFactory factory=new DiskFileItemFactory();
            factory.setSizeThreshold(sizeThreshold); 
            // Parts larger than sizeThreshold are stored in the JVM temp directory.
            File tempfile=new File(System.getProperty("java.io.tmpdir"));
            factory.setRepository(tempfile);
            ServletFileUpload upload=new ServletFileUpload(factory);
            upload.setSizeMax(sizeMax);   
            List fileItems=new ArrayList();
            try{
                upload.setHeaderEncoding(encoding);
                // A body over sizeMax or a malformed body raises FileUploadException, which is
                // rethrown as AnnexException with the cause kept.
                fileItems=upload.parseRequest(request);
            }catch(FileUploadException ex){
                throw new AnnexException("annex filte error.",ex);
            }
            Iterator i=fileItems.iterator();
            while(i.hasNext()){
                AttFileItemImpl fi=new AttFileItemImpl((FileItem)i.next(),encoding);    
                String fileName=fi.getName();
                String fieldName=fi.getFieldName();
                if(fi.isFormField()){
                    // The first value of a field is stored as its byte[]. A second value turns the
                    // entry into Object[]{first, second}, and later values extend that array in
                    // part order.
                    if(!fieldInfo.containsKey(fieldName)){
                        fieldInfo.put(fieldName,fi.get());    
                    }else{//fieldInfo中已存在此Object
                        fieldInfo.put(fieldName,appendValue(fieldInfo.get(fieldName),fi.get()));
                    }
                }else{
                    // File parts whose checked name equals "" are dropped, so an unused file input
                    // adds nothing to annexInfo.
                    if(!StringTool.checkString(fileName).equals("")){
                        // Files follow the same shape rule as fields: one file is stored as an
                        // AttFileItemImpl, and more become an AttFileItem[] in arrival order.
                        if(annexInfo.containsKey(fieldName)){
                            annexInfo.put(fieldName,appendAnnex(annexInfo.get(fieldName),fi));    
                        }else{
                            annexInfo.put(fieldName,fi);    
                        }
                    }
                }
            }//End while(i.hasNext())    
        }//End if(isMultipartContent(request))
    }
    
    /**
     * An AnnexItemImpl obtained earlier shares this map and sees the removal in its lookups, but
     * the lists it already built keep the file.
     */
    public void removeAnnex(String fieldName){
        annexInfo.remove(fieldName);
    }
    
    public AnnexItem getAnnexInfo(){
        // Each call builds a new wrapper over the live annexInfo map.
        return new AnnexItemImpl(annexInfo);
    }
                                                          
    public byte[] getRequestFieldValue(String fieldName){
        if(fieldInfo.containsKey(fieldName)){
            Object obj=fieldInfo.get(fieldName);
            // The class names "[B" and "[Ljava.lang.Object;" denote byte[] and Object[]. For a
            // repeated field only the first value is returned.
            if(obj.getClass().getName().equals("[B")){
                return (byte[])obj;
            }else if(obj.getClass().getName().equals("[Ljava.lang.Object;")){
                return (byte[])((Object[])obj)[0];    
            }else{
                return null;    
            }
        }else{
            return null;    
        }
    }
    
    public Object[] getRequestFieldValues(String fieldName){
        if(fieldInfo.containsKey(fieldName)){
            Object obj=fieldInfo.get(fieldName);
            if(obj.getClass().getName().equals("[B")){
                // A single value is wrapped in a one-element array. For a repeated field the
                // stored array itself is returned, so changing it changes fieldInfo.
                return new Object[]{(byte[])obj};
            }else if(obj.getClass().getName().equals("[Ljava.lang.Object;")){
                return (Object[])obj;    
            }else{
                return null;    
            }
        }else{
            return null;    
        }
    }
    
    public Map getRequestFiledInfo(){
        // Returns the live map, not a copy.
        return fieldInfo;
    }
    
/********************************
 *本类所用到的私有方法           *
 ********************************/  
    private boolean isMultipartContent(HttpServletRequest req){
        // The Servlet API matches header names without regard to case. For example
        // "multipart/form-data; boundary=x" passes and "application/x-www-form-urlencoded" does
        // not.
        String contentType=req.getHeader("Content-type");
        if(contentType == null){
            return false;
        }
        return contentType.startsWith("multipart/");
    }    
    
    /**
     * obj is a byte[] when the second value arrives and an Object[] after that. For example {a,b}
     * plus c gives {a,b,c}. Any other type raises AnnexException, which propagates out of
     * filterAnnex.
     */
    private Object[] appendValue(Object obj,Object value) throws AnnexException{
        if(obj.getClass().getName().equals("java.lang.Object") || obj.getClass().getName().equals("[B")){
            return new Object[]{obj,value};
        }else if(obj.getClass().getName().equals("[Ljava.lang.Object;")){
            Object temp[]=(Object[])obj;
            Object result[]=new Object[temp.length+1];
            for(int i=0;i<temp.length;i++){
                    result[i]=temp[i];    
            }
            result[temp.length]=value;
            return result;
        }else{
            throw new AnnexException("AnnexFilter append value error.");    
        }
    }
    
    /**
     * Matches on the exact class name: an AttFileItemImpl becomes a two-element array, and an
     * AttFileItem[] is copied with the new file added at the end. Any other type yields null,
     * which is then stored for the field.
     */
    private AttFileItem[] appendAnnex(Object obj,AttFileItemImpl annex){
        if(obj.getClass().getName().equals("org.privivex.mine.annex.AttFileItemImpl")){
            return new AttFileItem[]{(AttFileItemImpl)obj,annex};
        }else if(obj.getClass().getName().equals("[Lorg.privivex.mine.annex.AttFileItem;")){
            AttFileItem temp[]=(AttFileItem[])obj;
            AttFileItem result[]=new AttFileItem[temp.length+1];
            for(int i=0;i<temp.length;i++){
                result[i]=temp[i];    
            }
            result[temp.length]=annex;    
            return result;
        }else{
            return null;    
        }
    }
}//End public class CommonAnnexFilter implements AnnexFilter
