/*
 * Reads an input stream to its end into a byte array, copying through a 1024-byte buffer. The
 * stream is never closed here, so the caller keeps ownership of it.
 */
package org.privivex.mine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 把InputStream转化为byte数组的工具类.
 */
public final class InputStreamTool {

    /**
     * 把InputStream转化为byte数组.
     *
     * @param input 输入流
     * @return 如果输入流是null或读取失败,就返回null.否则返回byte数组.
     */
    public static byte[] input2byte(InputStream input) {
        if (input != null) {
            int read = 0;
            byte[] tmp = new byte[1024];
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // Loops until read returns -1; a zero-length read is written and the loop goes on.
                while ((read = input.read(tmp)) >= 0) {
                    out.write(tmp, 0, read);
                }
            } catch (IOException ex) {
                ex.printStackTrace(System.out);
                return null;
            }
            return out.toByteArray();
        }
        return null;
    }
}
