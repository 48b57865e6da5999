/*
 * File filter used by FileTool.listFolder: it accepts regular files whose text after the last dot
 * matches the extension exactly and case-sensitively. If the extension is empty, every regular
 * file passes.
 */
package org.privivex.mine;

import java.io.File;
import java.io.FileFilter;

/**
 * 根据扩展名做过滤
 */
public class FileExtFilterTool implements FileFilter {

    private String ext = null;

    public FileExtFilterTool(String ext) {
        this.ext = StringTool.checkString(ext);
    }

    public boolean accept(File file) {
        if (file.isFile()) {
            if (!ext.equals("")) {
                String fileName = file.getName();
                // A name with no dot, or one ending in a dot, yields an empty extension, so it
                // never matches a non-empty ext.
                String expandName = (fileName.lastIndexOf(".") > -1 && (fileName.lastIndexOf(".") < fileName.length())) ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
                return expandName.equals(ext);
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
}
