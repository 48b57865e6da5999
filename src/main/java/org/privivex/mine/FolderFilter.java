/*
 * Directory filter for FileTool.listFolder recursion: it accepts directories whose simple name is
 * not a map key. A null map accepts every directory.
 */
package org.privivex.mine;

import java.io.File;
import java.io.FileFilter;
import java.util.Map;

/**
 * 列出所有的子目录,注意ignoredExtends中的内容需要忽略
 */
public class FolderFilter implements FileFilter {
    private Map ignoredExtends = null;

    public FolderFilter(Map ignoredExtends) {
       this.ignoredExtends = ignoredExtends;
    }

    public boolean accept(File file) {
        boolean r =  file.isDirectory() && ( (ignoredExtends == null) || !ignoredExtends.containsKey(file.getName()));
        return r;
    }
}
