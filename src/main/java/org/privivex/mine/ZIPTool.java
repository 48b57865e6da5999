/*
 * Packs a file or a directory tree into a zip archive through the Apache Ant zip stream, with an
 * optional archive comment and an entry-name encoding taken from the instance. Both createZipFile
 * overloads open the output, apply comment and encoding, hand the root to the recursive
 * writeZipFile, and close the streams in finally, wrapping failures in TaggingException.
 * setComment and setEncoding affect only archives created after they are called. The settings are
 * plain mutable fields with no synchronization.
 */
package org.privivex.mine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * <p>名称:ZIPTool.java</p>
 * <p>描述:zip文件处理工具类</p>
 */
public final class ZIPTool {

    /**
     * Null by default, and a null or blank value writes no archive comment.
     */
    private String comment;

    /**
     * Used for entry names; a null or blank value leaves the stream's own default encoding in
     * place.
     */
    private String encoding = "UTF-8";

    /**
     * <p>描述: 设置zip包注释</p>
     * @param value
     */
    public void setComment(String value) {
        this.comment = value;
    }

    /**
     * <p>描述: 设置编码</p>
     * @param encoding
     */
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    /**
     * <p>描述: 压缩指定文件夹到zip包</p>
     * @param folder 指定文件夹或文件
     * @param zipFile 输出zip文件
     * @throws TaggingException
     */
    public void createZipFile(File folder, File zipFile) throws TaggingException {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(zipFile);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            // The trimmed value is only used for the blank test; the comment is written untrimmed.
            if (!StringTool.checkString(this.comment).equals("")) {
                zos.setComment(this.comment);
            }
            if (!StringTool.checkString(this.encoding).equals("")) {
                zos.setEncoding(this.encoding);
            }
            // The root's own name becomes the first path part: zipping folder "docs" containing
            // a.txt gives the entry "docs/a.txt", and a single file gives an entry with just its
            // name.
            writeZipFile(folder, zos, "");
        } catch (FileNotFoundException e) {
            throw new TaggingException("create zip file error.", e);
        } finally {
            try {
                if (zos != null) {
                    // Closing the zip stream completes the archive and closes the buffered stream
                    // and fos beneath it. A TaggingException thrown in this finally replaces any
                    // exception already leaving the try block.
                    zos.close();
                }
            } catch (IOException e) {
                throw new TaggingException("create zip file error.", e);
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                throw new TaggingException("create zip file error.", e);
            }
        }
    }

    /**
     * <p>描述: 压缩指定文件夹到zip包</p>
     * @param filePath 指定文件夹或文件
     * @param zipFileName 输出zip文件
     * @throws TaggingException
     */
    public void createZipFile(String filePath, String zipFileName) throws TaggingException {
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            // The same steps as the File overload; relative paths resolve against the working
            // directory.
            fos = new FileOutputStream(zipFileName);
            zos = new ZipOutputStream(new BufferedOutputStream(fos));
            if (!StringTool.checkString(this.comment).equals("")) {
                zos.setComment(this.comment);
            }
            if (!StringTool.checkString(this.encoding).equals("")) {
                zos.setEncoding(this.encoding);
            }
            writeZipFile(new File(filePath), zos, "");
        } catch (FileNotFoundException e) {
            throw new TaggingException("create zip file error.", e);
        } finally {
            try {
                if (zos != null) {
                    zos.close();
                }
            } catch (IOException e) {
                throw new TaggingException("create zip file error.", e);
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                throw new TaggingException("create zip file error.", e);
            }
        }
    }

    /**
     * <p>描述: 写zip包实现方法</p>
     * @param f 指定文件夹或文件
     * @param zos
     * @param hiberarchy 压缩包内层级
     */
    private void writeZipFile(File f, ZipOutputStream zos, String hiberarchy) throws TaggingException {
        // A path that does not exist adds nothing, so the archive is left without entries.
        if (f.exists()) {
            if (f.isDirectory()) {
                // Each directory level appends its name and "/", which builds the entry path. Only
                // files create entries, so empty directories leave no trace in the archive.
                hiberarchy = hiberarchy + f.getName() + "/";
                File[] children = f.listFiles();
                for (int i = 0; i < children.length; i++) {
                    writeZipFile(children[i], zos, hiberarchy);
                }
            } else {
                BufferedInputStream fis = null;
                try {
                    fis = new BufferedInputStream(new FileInputStream(f));
                    ZipEntry ze = new ZipEntry(hiberarchy + f.getName());
                    zos.putNextEntry(ze);
                    byte[] buffer = new byte[1024];
                    int length = -1;
                    // Bytes are copied into the current entry in 1024-byte chunks until the file's
                    // end.
                    while ((length = fis.read(buffer)) != -1) {
                        zos.write(buffer, 0, length);
                        buffer = new byte[1024];
                    }
                } catch (IOException e) {
                    throw new TaggingException("create zip file error.", e);
                } finally {
                    try {
                        if (fis != null) {
                            // A failure closing one input file is only printed and does not stop
                            // the rest of the archive.
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}
