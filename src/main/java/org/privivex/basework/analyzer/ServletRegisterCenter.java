/*
 * Lazily created singleton that holds servlet-process definitions loaded from every ".process"
 * file in a configured folder. Construction resolves the folder from the system-home and
 * process-path properties and feeds each file through one shared DefaultServletAnalyzer, so the
 * definitions accumulate across files. Lookups consult center first; it caches analyzer results
 * and holds overrides set through reset. resetAll drops both and reloads everything. All public
 * instance methods are synchronized on the instance.
 */
package org.privivex.basework.analyzer;

import java.io.File;
import java.io.FileFilter;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.privivex.basework.ServletProcess;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.mine.StringTool;

public final class ServletRegisterCenter {

    private static ServletRegisterCenter object;
    /**
     * Hashtable keyed by servlet name, holding both cached lookups and overrides; it rejects null
     * keys and values.
     */
    private Map center;
    private ServletAnalyzer analyzer;

    private ServletRegisterCenter() {
        this.center = new Hashtable();
        this.analyzer = new DefaultServletAnalyzer();

        this.init();
    }

    public static synchronized ServletRegisterCenter getInstance() {
        if (object == null) {
            object = new ServletRegisterCenter();
        }

        return object;
    }

    private void init() {
        String systemHome = (String) XSystemConfig.config().getProperty(
                "XSYSTEM_SYSTEM_HOME");
        String filePath = (String) XSystemConfig.config().getProperty(
                "XSYSTEM_BIZKIT_PROCESS");
        File folder = new File(systemHome, filePath);
        // If the path is missing or not a directory, nothing is loaded and no error is raised.
        if (folder.isDirectory()) {
            File[] files = folder.listFiles(new ProcessFileFilter());
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    this.analyzer.initPaperFile(files[i]);
                    try {
                        this.analyzer.analyze();
                    } catch (ServletAnalyzerException ex) {
                        // A failing file is logged and the remaining files are still read;
                        // servlets registered from it before the failure stay.
                        ex.printStackTrace(System.out);
                    }
                }
            }
        }
    }

    /**
     * An unknown name prints a stack trace and returns null; a name that is found is cached so
     * later calls skip the analyzer.
     */
    public synchronized ServletProcess findServletProcess(String argv) {
        ServletProcess servletProcess = null;

        if (this.center.containsKey(StringTool.checkString(argv))) {
            servletProcess = (ServletProcess) this.center.get(argv);
        } else {
            try {
                servletProcess = this.analyzer.find(argv);
                this.center.put(argv, servletProcess);
            } catch (ServletProcessNotDefinedException ex) {
                ex.printStackTrace(System.out);
            }
        }

        return servletProcess;
    }

    /**
     * Reads the analyzer directly, so overrides made through reset do not appear here.
     */
    public synchronized List findAll() {
        return this.analyzer.findAll();
    }

    /**
     * Since lookups check center first, this entry wins over the file definition until resetAll.
     */
    public synchronized void reset(String servletName, ServletProcess servletProcess) {
        this.center.put(servletName, servletProcess);
    }

    /**
     * Clears overrides and re-reads the files into a new analyzer, so a servlet removed from its
     * file is gone.
     */
    public synchronized void resetAll() {
        this.center.clear();
        this.analyzer = new DefaultServletAnalyzer();
        this.init();
    }

    private class ProcessFileFilter implements FileFilter {

        public ProcessFileFilter() {
        }

        public boolean accept(File pathname) {
            if (pathname.isFile()) {
                String fileName = pathname.getName();
                // Takes the text after the last dot: "a.process" is accepted, while "process"
                // gives "" and "a.process.bak" gives "bak", so both are rejected; the match is
                // case-sensitive.
                String expandName = (fileName.lastIndexOf(".") > -1) && (fileName.lastIndexOf(".") < fileName.length()) ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
                return expandName.equals("process");
            } else {
                return false;
            }
        }
    }
}
