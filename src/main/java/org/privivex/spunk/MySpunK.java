/*
 * Lazily loaded singleton holding two settings, spunk and annexFolder, read from /spunk.properties
 * on the classpath and passed through StringTool.checkString.
 */
package org.privivex.spunk;

import java.io.InputStream;
import java.util.Properties;

import org.privivex.mine.StringTool;

public final class MySpunK {

    private static MySpunK mySpunk;
    //系统标识
    private String spunk;
    //电子附件地址
    private String annexFolder;

    private MySpunK() {
        InputStream input = null;
        try {
            // If the resource is missing, getResourceAsStream returns null and load throws, so the
            // exception is printed and both fields stay null; init caches the instance, so loading
            // is not retried.
            input = this.getClass().getResourceAsStream("/spunk.properties");
            Properties prop = new Properties();
            prop.load(input);   
            annexFolder = StringTool.checkString(prop.getProperty("annexFolder"));
            spunk = StringTool.checkString(prop.getProperty("spunk"));
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public String spunk() {
        return spunk;
    }

    public String annexFolder() {
        return annexFolder;
    }

    public static synchronized MySpunK init() {
        if (mySpunk == null) {
            mySpunk = new MySpunK();
        }
        return mySpunk;
    }
}
