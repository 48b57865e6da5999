/*
 * Contract for loading servlet processes: set the file with initPaperFile, call analyze, then look
 * them up.
 */
package org.privivex.basework.analyzer;

import java.io.File;
import java.util.List;

import org.privivex.basework.ServletProcess;

public interface ServletAnalyzer {

	public void initPaperFile(String filePath);

	public void initPaperFile(File file);
    
    public void analyze() throws ServletAnalyzerException;
    
    public List findAll();

    public ServletProcess find(String servletName ) throws ServletProcessNotDefinedException;

}
