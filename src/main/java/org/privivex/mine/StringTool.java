/*
 * Static string helpers for null-safe checks, searching, byte-based truncation, charset conversion
 * and escaping, plus a mapping from type names to Type implementations. Many methods pass input
 * through checkString, which turns null into "" or a default, so those paths return empty text
 * instead of throwing. Byte lengths come from String.getBytes() with the platform default
 * encoding, so truncation results depend on that encoding. getUniqueString is the only user of the
 * static counter generateCount and is synchronized on the class. convertToString reads a caller's
 * stream to its end and closes it.
 */
package org.privivex.mine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.privivex.mine.types.AbstractType;
import org.privivex.mine.types.AnnexTypeImpl;
import org.privivex.mine.types.BlobTypeImpl;
import org.privivex.mine.types.ClobTypeImpl;
import org.privivex.mine.types.DecimalTypeImpl;
import org.privivex.mine.types.DoubleTypeImpl;
import org.privivex.mine.types.FloatTypeImpl;
import org.privivex.mine.types.FreeAnnexTypeImpl;
import org.privivex.mine.types.IntegerTypeImpl;
import org.privivex.mine.types.InvalidTypeException;
import org.privivex.mine.types.LongTypeImpl;
import org.privivex.mine.types.RestrictAnnexTypeImpl;
import org.privivex.mine.types.Type;
import org.privivex.mine.types.VarcharTypeImpl;

/**
 * <p>
 * 名称:StringTool.java
 * </p>
 * <p>
 * 描述:字符串常用方法
 * </p>
 */
public final class StringTool extends AbstractType{

    private static final int MAX_GENERATE_COUNT = 99999;

    /**
     * Added to each random value in getUniqueString and then incremented; it is read and written
     * only inside that synchronized method and goes back to 0 once it passes 99999999.
     */
    private static int generateCount = 0;

    /**
     * 判断一个串是否包含在另一个串中
     * 
     * @param resString
     *            被查找串
     * @param part
     *            查找串
     * @return boolean
     */
    public static boolean specialCharacterInString(String resString,
            String part) {
        // A null on either side gives false instead of an exception.
        if ((resString == null) || (part == null)) {
            return false;
        } else {
            // indexOf returns 0 for an empty part, so an empty part always counts as contained.
            if (resString.indexOf(part) != -1) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 去除字符串中的所有空格、回车和换行
     * 
     * @param str
     * @return java.lang.String
     */
    public static String weedString(String str) {
        if (str != null) {
            // replaceAll takes a regex, but these three patterns are single literal characters, so
            // they act as plain removals; tabs and other whitespace are kept.
            str = str.replaceAll(" ", "");
            str = str.replaceAll("\n", "");
            str = str.replaceAll("\r", "");
        }
        return str;
    }

    /**
     * 查找一个字符串中是否包含某些特殊字符
     * 
     * @param str
     * @param chars
     * @return boolean
     */
    public static boolean specialCharactersInString(String str, String[] chars) {
        boolean rnt = false;
        if ((str == null) || (chars == null)) {
            return rnt;
        }
        // Stops at the first element found; a null element in chars makes indexOf throw
        // NullPointerException.
        for (int i = 0; i < chars.length; i++) {
            if (str.indexOf(chars[i]) != -1) {
                rnt = true;
                break;
            }
        }
        return rnt;
    }

    /**
     * 查找一个字符串中某些特殊字符出现的位置
     * 
     * @param str
     * @param chars
     * @return int
     */
    public static int specialCharactersIndexOfString(String str, String[] chars) {
        int rnt = -1;
        if ((str == null) || (chars == null)) {
            return rnt;
        }
        for (int i = 0; i < chars.length; i++) {
            if (str.indexOf(chars[i]) != -1) {
                // The reported index belongs to the first element in array order that occurs, not
                // the earliest position in str: "a,b;" with {";", ","} gives 3, not 1.
                rnt = str.indexOf(chars[i]);
                break;
            }
        }
        return rnt;
    }

    /**
     * 查找str中是否有可匹配的match
     * 
     * @param str
     * @param mark
     * @param match
     * @return
     */
    public static boolean findInString(String str, String mark, String match) {
        boolean r = false;
        if (str != null) {
            String strs[] = null;
            // A null or blank mark falls back to a comma; otherwise mark is used as a regex, so
            // characters such as '.' or '|' act as regex operators. Pieces are compared untrimmed.
            if (StringTool.checkString(mark).equals("")) {
                strs = str.split(",");
            } else {
                strs = str.split(mark);
            }
            for (int i = 0; i < strs.length; i++) {
                if (strs[i].equals(match)) {
                    r = true;
                    break;
                }
            }
        } else {
            r = false;
        }
        return r;
    }

    /**
     * 检查Object类型，如果为null,返回空串;否则返回Object类型的toString()的值
     * 
     * @param str
     * @return java.lang.String
     */
    public static String checkString(Object str) {
        if (str == null) {
            return "";
        }
        String temp = "";
        try {
            // Any exception from toString is swallowed and turned into "".
            temp = str.toString();
        } catch (Exception e) {
            temp = "";
        }
        return temp;
    }

    /**
     * 检查Object类型，如果为null,返回defaultstr;否则返回Object类型的toString()的值
     * 
     * @param str
     * @param defaultstr
     * @return java.lang.String
     */
    public static String checkString(Object str, String defaultstr) {
        if (str == null) {
            return defaultstr;
        }
        String temp = "";
        try {
            temp = str.toString();
        } catch (Exception e) {
            // On a toString failure the result is "", not defaultstr; only null selects the
            // default.
            temp = "";
        }
        return temp;
    }

    /**
     * @param str
     * @return java.lang.String
     */
    public static String checkString(String str) {
        // Unlike the Object overload, this one trims, and Java picks it whenever the argument's
        // static type is String, so "  a " gives "a".
        return (str != null) ? str.trim() : "";
    }

    /**
     * @param str
     * @param defaultstr
     * @return java.lang.String
     */
    public static String checkString(String str, String defaultstr) {
        return (str != null) ? str.trim() : defaultstr;
    }

    /**
     * @param str
     * @param defaultstr
     * @return java.lang.String
     */
    public static String defaultForEmpty(String str, String defaultstr) {
        // Whitespace-only input also selects the default, but a non-blank str is returned
        // untrimmed.
        return ((str == null) || str.trim().equals("")) ? defaultstr : str;
    }

    /**
     * <p>
     * 描述: 从一个字符串中，截一串从开始索引开始，结束位置为参数length代表的字节位
     * </p>
     * 
     * @param str
     *            参数要截的字符串
     * @param length
     *            参数截止索引
     * @return
     */
    public static String substring(String str, int length) {
        // Null input, a length of zero or less, or text shorter in bytes than length comes back
        // unchanged.
        if (str == null || str.getBytes().length < length || length <= 0) {
            return str;
        }
        String temp = str;
        byte[] ss = str.getBytes();
        byte[] rr = new byte[length];
        // Text exactly length bytes long also comes back unchanged and without the ellipsis.
        if (ss.length == length) {
            return temp;
        }
        for (int i = 0; i < length; i++) {
            rr[i] = ss[i];
        }
        // The first length bytes are decoded with the platform default and "..." is added:
        // "abcdef" with 3 gives "abc...".
        temp = new String(rr) + "...";
        return temp;
    }

    /**
     * <p>
     * 描述: 按字节，从一个字符串中，截一串从开始索引开始，结束位置为参数length代表的字节位 对汉字的截取不会出现乱码的情况
     * </p>
     * 
     * @param str
     *            参数要截的字符串
     * @param len
     *            参数截止索引
     * @return
     */
    public static String bSubstring(String str, int len) {
        if (str == null) {
            return "";
        }
        byte[] strByte = str.getBytes();
        int strLen = strByte.length; // 字节长度
        // A len outside 1..byteLength-1 returns str whole, so "abc" with 3 gives "abc"; the result
        // carries no ellipsis.
        if (len < strLen && len >= 1) {
            int count = 0;
            int i = 0;
            // Whole characters are kept while their bytes fit in len, whatever their width in the
            // platform encoding, and the first character is kept even when it is wider. For
            // example, "abc中" and len 4 gives "abc".
            while (i < str.length()) {
                int size = str.substring(i, i + 1).getBytes().length;
                if (i > 0 && count + size > len) {
                    break;
                }
                count += size;
                i++;
            }
            return str.substring(0, i);
        } else {
            return str;
        }
    }

    /**
     * 若传入的字符串是(不区分大小写)是"true"的话就返回true; 否则返回false
     * 
     * @param str
     * @return boolean
     */
    public static boolean toBoolean(String str) {
        boolean rnt = false;
        // Only the exact word matches, case-insensitively; " true" with a space gives false.
        if ((str != null) && (str.equalsIgnoreCase("true"))) {
            rnt = true;
        }
        return rnt;
    }

    /**
     * 转换成特定字符集格式
     * 
     * @param s
     * @param charaName
     * @return java.lang.String
     */
    public static String toAppointedCharacterString(String s, String charaName) {
        String temp = StringTool.checkString(s);
        if (!temp.equals("")) {
            try {
                // Each char is turned back into one ISO-8859-1 byte and the bytes are decoded as
                // charaName, for text whose bytes were read as Latin-1. The input is trimmed
                // first, and on an unknown charset the trimmed input is returned after printing
                // the trace.
                temp = new String(temp.getBytes("ISO-8859-1"), charaName);
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace(System.out);
            }
        }
        return temp;
    }

    /**
     * Splits on redundance as a regex, drops pieces that are blank after trimming, and adds
     * redundance after every kept piece, the last one included: "a,,b" with "," gives "a,b,". A
     * blank str or redundance returns str unchanged.
     */
    public static String erasureRedundanceStr(String str, String redundance) {
        if (StringTool.checkString(str).equals("")
                || StringTool.checkString(redundance).equals("")) {
            return str;
        }
        StringBuffer buffer = new StringBuffer();
        String temp[] = str.split(redundance);
        for (int i = 0; i < temp.length; i++) {
            if (!StringTool.checkString(temp[i]).equals("")) {
                buffer.append(temp[i]);
                buffer.append(redundance);
            }
        }

        return buffer.toString();
    }

    /**
     * Removes trailing '0' characters one per recursive call: "1.500" gives "1.5", "100" gives
     * "1", "1.0" gives "1." and "000" gives "".
     */
    public static String wipeoffpostfixzero(String str) {
        if (StringTool.checkString(str).equals("")) {
            return str;
        }

        String zero = str.substring(str.length() - 1, str.length());
        if (zero.equals("0")) {
            str = StringTool.wipeoffpostfixzero(str.substring(0, str.length() - 1));
        }
        return str;
    }

    /**
     * Appends length zeros to the trimmed text; null with 3 gives "000", and a length of zero or
     * less just trims.
     */
    public static String stickpostfixzero(String str, int length) {
        str = StringTool.checkString(str);
        for (int i = 0; i < length; i++) {
            str += "0";
        }
        return str;
    }

    /**
     * Characters 0 to 255 are copied as they are, so spaces and '%' stay unescaped; other
     * characters become their UTF-8 bytes as uppercase %XX: '中' gives "%E4%B8%AD". A null s throws
     * NullPointerException.
     */
    public static String toUTF8String(String s) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = Character.toString(c).getBytes("utf-8");
                } catch (Exception ex) {
                    b = new byte[0];
                    ex.printStackTrace(System.out);
                }
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    // Java bytes are signed, so 256 is added to get 0 to 255 before hex
                    // formatting: -28 becomes 228, written "E4".
                    if (k < 0)
                        k += 256;
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }
    
    
    
    

    /**
     * The name is trimmed and lowercased, so " VARCHAR " maps to VarcharTypeImpl, and each call
     * builds a new instance. Null, blank or unknown names throw the unchecked
     * InvalidTypeException, whose message holds the original argument.
     */
    public static Type transformType(String str){
    	if(checkString(str).toLowerCase().equals("varchar")){
    		return new VarcharTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("integer")){
    		return new IntegerTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("float")){
    		return new FloatTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("decimal")){
    		return new DecimalTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("double")){
    		return new DoubleTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("long")){
    		return new LongTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("clob")){
    		return new ClobTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("blob")){
    		return new BlobTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("annex")){
    		return new AnnexTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("freeannex")){
    		return new FreeAnnexTypeImpl();
    	}else if(checkString(str).toLowerCase().equals("restrictannex")){
    		return new RestrictAnnexTypeImpl();
    	}else{
    		throw new InvalidTypeException("unknowable type:'"+str+"'.");
    	}
    }
    
    /**
     * 将给出的文本内容扩展指定次数
     * 
     * @param text
     * @param size
     * @return
     */
    public static String extend(String text, int size){
    	// A size of zero or less gives ""; extend("ab", 3) gives "ababab", and a null text with a
    	// positive size appends "null" each time.
    	if(size>0){
    		StringBuffer b = new StringBuffer();
    		for(int i=0;i<size;i++){
    			b.append(text);
    		}
    		return b.toString();
    	}else{
    		return "";
    	}
    }
    
    /**
     * <p>描述: 获取一个唯一的字符串</p>
     * @return
     */
    public static synchronized String getUniqueString() {
        /** 如果生成序号大于最大值，则重置 */
        if (generateCount > 99999999) {
            generateCount = 0;
        }
        // A new Random is seeded with the current millisecond on every call, so calls in the same
        // millisecond get the same nextLong and differ only by the counter.
        Random random = new Random(System.currentTimeMillis());
        String uniqueNumber = String.valueOf(Math.abs(random.nextLong())
                + generateCount);
        generateCount++;
        return uniqueNumber;
    }
   
    /**
     * <p>描述: 转义HTML特殊字符</p>
     * @param s
     * @return
     */
    public static String regexHTML(String s) {

        return HTMLTool.htmlEscape(s);

    }

    /**
     * <p>描述: 通过字符串替换,指定过滤HTML标签</p>
     * @param s
     * @return
     */
    public static String blindHTML(String s) {
        if (s == null)
            return "";
        // Angle brackets become entities, and each double quote gets a backslash in front, so a"b
        // gives a\"b; ampersands are left as they are. Null gives "".
        s = s.replaceAll("<", "&lt;");
        s = s.replaceAll(">", "&gt;");
        s = s.replaceAll("\"", "\\\\\"");
        return s;
    }

    /**
     * <p>描述: 特殊字符转换</p>
     * @param str
     * @return
     */
    public static String xmlEscape(String str) {
        return XMLTool.xmlEscape(str);
    }

    @SuppressWarnings("unused")
    public static String convertToString(InputStream inputStream, String resultStringCharsetName){
        // The whole stream is buffered in memory in 4096-byte chunks, and the input is closed in
        // finally even after a read error. Bytes read before an IOException are still decoded. A
        // blank charset name uses the platform default; an unknown one prints the trace and
        // returns null.
        final int BUFFER_SIZE = 4096;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] data = new byte[BUFFER_SIZE];
        int count = -1;
        try {
            while ((count = inputStream.read(data, 0, BUFFER_SIZE)) != -1)
                outStream.write(data, 0, count);
        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            data = null;
        }
        String result = null;
        String charsetName = StringTool.checkString(resultStringCharsetName);
        if(charsetName.equals("")){
            result = new String(outStream.toByteArray());
        }else{
            try {
                result = new String(outStream.toByteArray(), charsetName);
                outStream.flush();
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
   
}
