/*
 * Presents a file already on disk through the AttFileItem methods, so it can sit beside uploaded
 * items. Name-derived values come from File.getName, captured at construction. Content is read
 * from the file again on each getFileData, get or getInputStream call. Upload-only members such as
 * the field name, content type, string forms, write and the output stream return fixed
 * placeholders or do nothing. The repository path and the replace-on-exist flag are plain state
 * set by the caller.
 */
package org.privivex.mine.annex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.privivex.mine.StringTool;

public class AttDiscFileItemImpl implements AttFileItem{
    private File file;
    private String fileName;
    private String encoding;
    private String fileRepository;
    private boolean replaceOnExist;
    
    public AttDiscFileItemImpl(File file,String encoding){
        // Rejecting null here lets every later method dereference file without a check.
        if(file == null){
            throw new IllegalArgumentException("Parameter File is null.");
        }
        this.file=file;
        this.fileName=StringTool.checkString(file.getName());
        this.encoding=encoding;
    }
    
    /**
     * fileName comes from File.getName, which holds no separator, so the second branch applies:
     * "report.pdf" gives "report", and "README" gives "README".
     */
    public String getFileFactName(){
        String factName="";
        if(fileName.lastIndexOf(File.separator) != -1){
            if(fileName.lastIndexOf(".") != -1){
                factName=fileName.substring(fileName.lastIndexOf(File.separator)+1,fileName.lastIndexOf("."));    
            }else{
                factName=fileName.substring(fileName.lastIndexOf(File.separator)+1);
            }
        }else{
            if(fileName.lastIndexOf(".") != -1){
                factName=fileName.substring(0,fileName.lastIndexOf("."));    
            }else{
                factName=fileName;
            }
        }
        return factName;
    }
    
    public void setFileRepository(String fileRepository){
        this.fileRepository=fileRepository;
    }
    
    public String getFileRepository(){
        return StringTool.checkString(fileRepository);
    }
    
    /**
     * No commons-fileupload item backs a disk file, so this is null, and AnnexItemImpl stores that
     * null in its FileItem list.
     */
    public FileItem getFileItem(){
        return null;
    }
    
    public String getFileExt(){
        // The extension is the text after the last dot, or "xfile" when there is no dot:
        // "a.tar.gz" gives "gz" and "README" gives "xfile".
        String ext="xfile";
        if(fileName.lastIndexOf(".") != -1){
            ext=fileName.substring(fileName.lastIndexOf(".")+1);    
        }
        return ext;
    }
    
    public InputStream getInputStream() throws IOException {
        return new BufferedInputStream(new FileInputStream(file));
    }
    
    public String getContentType() {
        return "";
    }
    
    public String getName() {
        return file.getName();
    }
    
    public boolean isInMemory() {
        return false;
    }
    
    /**
     * The size is taken from available() on a newly opened stream and held in an int. If the file
     * cannot be opened, the stack trace is printed and 0 is returned.
     */
    public long getSize() {
        int size=0;
        try{
          BufferedInputStream bis=new BufferedInputStream(new FileInputStream(file));
          size=bis.available();
          bis.close();  
        }catch(Exception ex){
            ex.printStackTrace(System.out);    
        }
        return Long.parseLong(String.valueOf(size));
    }
    
    public byte[] get() {
        return getFileData();
    }
    
    /**
     * Allocates an array of available() bytes and fills it with a single read call. If the file
     * cannot be opened, the trace is printed and null is returned.
     */
    public byte[] getFileData(){
        byte data[]=(byte[])null;
        BufferedInputStream is=null;
        BufferedOutputStream os=null;
        try{
            is=new BufferedInputStream(new FileInputStream(file));
            data = new byte[is.available()];
            is.read(data);    
        }catch(IOException ex){
            ex.printStackTrace(System.out);    
        }finally{
            // Closing in finally releases the file handle even when read throws.
            if(is != null) {
                try{
                    is.close();//流一定要关闭
                }catch(IOException ex){
                    ex.printStackTrace(System.out);        
                }
            }//End if(is != null)
        }//END finally
        return data;
    }
    
    public String getString(String encoding) throws java.io.UnsupportedEncodingException {
        return "";
    }
    
    public String getString() {
        return  "";
    }
    
    public void write(File file) throws Exception {
        
    }
    
    /**
     * Removes the file itself from disk, not only this wrapper.
     */
    public void delete() {
        file.delete();
    }
    
    public String getFieldName() {
        return "";
    }
    
    public void setFieldName(String s) {
        
    }
    
    public boolean isFormField() {
        return false;
    }
    
    public void setFormField(boolean state) {
        
    }
    
    public OutputStream getOutputStream() throws IOException {
        return null;
    }

    /**
     * False until setReplaceOnExist is called.
     */
    public boolean replaceOnExist(){
        return replaceOnExist;
    }

    public void setReplaceOnExist(boolean replaceOnExist){
        this.replaceOnExist=replaceOnExist;
    }
}
