/*
 * Common view of an attachment, whether it was uploaded or read from disk: its base name and
 * extension, target repository, full content, streams, the underlying upload item if there is one,
 * and whether an existing file may be replaced.
 */
package org.privivex.mine.annex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.fileupload.FileItem;

public interface AttFileItem{
    
    public String getFileFactName();
    
    public String getFileRepository();
    
    public String getFileExt();
    
    public byte[] getFileData();
    
    public FileItem getFileItem();
    
    public InputStream getInputStream() throws IOException;
    
    public OutputStream getOutputStream() throws IOException;
    
    public boolean replaceOnExist();
}
