/*
 * Contract for reading table definitions from files and for adding, replacing and removing them by
 * table name and file name. analyze either loads the file set through initPaperFile or parses a
 * given stream into a list. find declares TableNotDefinedException for lookups, and the changing
 * methods declare TableAnalyzerException.
 */
package org.privivex.basework.analyzer;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import org.privivex.basework.Table;

public interface TableAnalyzer {

    public void initPaperFile( String filePath );

    public void initPaperFile( File file );

    public void analyze() throws TableAnalyzerException;

    public List analyze(InputStream inputStream) throws TableAnalyzerException;

    public Map allTablefilesInfo();

    public Map tableInFileInfo();

    public List findAll( String fileName );

    public List findAll();

    public List findAll( int showType );

    // find for DS
    public List find4DS( String fileName );

    public Table find( String tableName, String fileName ) throws TableNotDefinedException;

    public void set( Table table, String fileName ) throws TableAnalyzerException;

    public void reset( Table table, String fileName ) throws TableAnalyzerException;

    public void remove( String tableName, String fileName ) throws TableAnalyzerException;

    public List<String> getHookTable(String formName, String originTable);

    public Map<String, List<String>> getHookMap();
}
