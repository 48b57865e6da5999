/*
 * Adapts a commons-fileupload FileItem to AttFileItem; CommonAnnexFilter wraps every parsed part
 * this way. Most members delegate directly to the wrapped item. The name helpers work on the
 * client-supplied file name captured at construction. getFileData copies the content into a new
 * array through the item's input stream. The repository path and the replace-on-exist flag are
 * extra state held here and never passed to the item.
 */
package org.privivex.mine.annex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;
import org.privivex.mine.StringTool;

public class AttFileItemImpl implements AttFileItem{
    private FileItem file;
    private String fileName;
    private String encoding;
    private String fileRepository;
    private boolean replaceOnExist;
    
    public AttFileItemImpl(FileItem file,String encoding){
        // Rejecting null here lets every delegating method use file without a check.
        if(file == null){
            throw new IllegalArgumentException("Parameter FileItem is null.");
        }
        this.file=file;
        this.fileName=StringTool.checkString(file.getName());
        this.encoding=encoding;
    }

    /**
     * Drops any directory part up to the last File.separator, then the extension. With "/" as
     * separator, "up/b.txt", "up/b" and "b" all give "b".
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
    
    public FileItem getFileItem(){
        return file;
    }
    
    public String getFileExt(){
        // "data" is the fallback: "photo.jpg" gives "jpg", and a name with no dot gives "data".
        String ext="data";
        if(fileName.lastIndexOf(".") != -1){
            ext=fileName.substring(fileName.lastIndexOf(".")+1);    
        }
        return ext;
    }
    
    public InputStream getInputStream() throws IOException {
        return file.getInputStream();
    }
    
    public String getContentType() {
        return file.getContentType();
    }
    
    public String getName() {
        return file.getName();
    }

    /**
     * "" until setFileRepository is called, as in AttDiscFileItemImpl.
     */
    public String getFileRepository(){
        return StringTool.checkString(fileRepository);
    }
    
    public boolean isInMemory() {
        return file.isInMemory();
    }
    
    public long getSize() {
        return file.getSize();
    }
    
    public byte[] get() {
        return file.get();
    }
    
    /**
     * Sizes the buffer from available() on the item's stream and fills it with one read. If the
     * stream cannot be opened, the trace is printed and null is returned. If read fails, the array
     * allocated so far is returned.
     */
    public byte[] getFileData(){
        byte data[]=(byte[])null;
        File temp=null;
        BufferedInputStream is=null;
        BufferedOutputStream os=null;
        try{
            is=new BufferedInputStream(file.getInputStream());
            data = new byte[is.available()];
            is.read(data);    
        }catch(IOException ex){
            ex.printStackTrace(System.out);    
        }finally{
            if(is != null) {
                try{
                    // Closing in finally releases the item's stream, and with it any temp file
                    // handle, even when read throws.
                    is.close();//流一定要关闭
                }catch(IOException ex){
                    ex.printStackTrace(System.out);        
                }
            }//End if(is != null)
            if(os != null) {
                try{
                    os.flush();
                    os.close();
                }catch(IOException ex){
                    ex.printStackTrace(System.out);        
                }
            }//End if(os != null)
        }//END finally
        return data;
    }
    
    /**
     * Decodes the item's full content with the given charset name. An unknown name throws
     * UnsupportedEncodingException.
     */
    public String getString(String encoding) throws java.io.UnsupportedEncodingException {
        return new String(file.get(),encoding);
    }
    
    public String getString() {
        return  file.getString();
    }

    /**
     * The parameter shadows the field, hence this.file. FileItem.write saves the uploaded content
     * to the given file.
     */
    public void write(File file) throws Exception {
        this.file.write(file);
    }
    
    /**
     * FileItem.delete removes the item's storage, including any temp file used for a large upload.
     */
    public void delete() {
        file.delete();
    }

    public String getFieldName() {
        return file.getFieldName();
    }
    
    public void setFieldName(String s) {
        file.setFieldName(s);
    }
    
    public boolean isFormField() {
        return file.isFormField();
    }
    
    public void setFormField(boolean state) {
        file.setFormField(state);
    }

    public void setFileRepository(String fileRepository){
        this.fileRepository=fileRepository;
    }

    public OutputStream getOutputStream() throws IOException{
        return this.file.getOutputStream();
    }

    public boolean replaceOnExist(){
        // False until setReplaceOnExist is called.
        return replaceOnExist;
    }

    public void setReplaceOnExist(boolean replaceOnExist){
        this.replaceOnExist=replaceOnExist;
    }
}//End public class AttFileItemImpl implements AttFileItem
