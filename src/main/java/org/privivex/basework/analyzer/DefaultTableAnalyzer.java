/*
 * Loads table definitions from XML files with dom4j, turns each table element into a Table with
 * its columns, and keeps in-memory indexes over the results: by name plus data source, by fake
 * name plus data source, by file, by data source, and from a referenced table to the tables that
 * reference it. initPaperFile must be called before analyze, set, reset or remove, since those
 * read that file or resolve file names against its parent directory. Repeated analyze calls on one
 * instance add to the same indexes, so duplicate names are caught across every file read so far.
 * set, reset and remove rewrite the XML on disk first and then bring the indexes in line with it.
 */
package org.privivex.basework.analyzer;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.privivex.basework.Column;
import org.privivex.basework.ColumnWrap;
import org.privivex.basework.Table;
import org.privivex.basework.TableWrap;
import org.privivex.basework.console.XSystemConfig;
import org.privivex.basework.impl.DBColumnImpl;
import org.privivex.basework.impl.DBTableImpl;
import org.privivex.mine.StringTool;
import org.privivex.mine.XMLTool;
import org.privivex.mine.types.AbstractType;
import org.privivex.mine.types.Type;
import org.xml.sax.SAXException;

public class DefaultTableAnalyzer extends AbstractType implements TableAnalyzer {
    private  static final String ELEMENT_TABLEURL ="url";
    private  static final String ELEMENT_TABLE ="table";
    private  static final String ELEMENT_CUSHION = "cushion";
    private  static final String ELEMENT_COLUMN ="column";
    private  static final String ELEMENT_NAME ="name";
    private  static final String ELEMENT_FORMNAME = "form-name";
    private  static final String ELEMENT_EXT = "ext";
    private  static final String ELEMENT_TYPE ="type";
    private  static final String ELEMENT_PRIMARY ="primary";
    private  static final String ELEMENT_NOTNULL ="not-null";
    private  static final String ELEMENT_DEFAULTVALUE ="default-value";
    private  static final String ELEMENT_AUTOINCREMENT ="auto-increment";
    private  static final String ELEMENT_LENGTH ="length";
    private  static final String ELEMENT_SCALE ="scale";
    private  static final String ELEMENT_DESCRIPTION ="description";
    private  static final String ELEMENT_FOREIGN = "foreign";
    private  static final String ELEMENT_REPLACE = "replace";
    private  static final String ELEMENT_REFERENCING_TABLE = "referencing-table";
    private  static final String ELEMENT_REFERENCING_COLUMN = "referencing-column";

    private  static final String ATTRIBUTE_NAME ="name";
    private  static final String ATTRIBUTE_FAKENAME ="fake-name";
    private  static final String ATTRIBUTE_DATASOURCE ="datasource";
    private  static final String ATTRIBUTE_TYPE ="type";
    private  static final String YES ="yes";
    private  static final String NO ="no";
    private  static final String ATTRIBUTE_DESCRIPTION ="description";

    /**
     * The file last given to initPaperFile; analyze reads it, and set, reset and remove resolve
     * their file names against its parent directory.
     */
    private File file;
    /**
     * Keyed by fake name concatenated with data source, with no separator; getTable sets the fake
     * name to the table name when the attribute is absent.
     */
    private Map fakeInfo;
    /**
     * Keyed by table name concatenated with data source, with no separator, so table "user" in
     * data source "main" is stored under "usermain".
     */
    private Map info;
    /**
     * Every table added by analyze or set, in the order added; findAll sorts this list in place.
     */
    private List list;
    /**
     * Table file name to absolute path, filled by analyze and by set when set creates a file.
     */
    private Map fileInfo;
    /**
     * Table file name to the tables read from or written to that file.
     */
    private Map file2listInfo;
    /**
     * Table name plus data source to the name of the file that holds the table.
     */
    private Map table2fileinfo;
    /**
     * Data source to the tables that use it, filled only by analyze().
     */
    private Map table4dsInfo;
    /**
     * File name to the text of that file's datasource element, kept only for files that declare
     * one; set uses it to choose a data source.
     */
    private Map datasourceInFile;
    //主表对应外表,主表+"," datasource
    private Map<String,List<String>> hookTableMap;
    /**
     * Read once from the system configuration in the constructor; used as the fallback data source
     * and to set the Barbara flag on tables.
     */
    private String defaultDS = null;
    private String defaultEncoding = null;
    public DefaultTableAnalyzer() {
        info = new HashMap();
        fakeInfo = new HashMap();
        fileInfo = new Hashtable();
        file2listInfo = new HashMap();
        table2fileinfo = new HashMap();
        table4dsInfo = new HashMap();
        datasourceInFile = new HashMap();
        hookTableMap = new HashMap();
        list = new ArrayList();
        defaultDS = (String)XSystemConfig.config().getProperty("XSYSTEM_DATASOURCE");
        defaultEncoding = (String)XSystemConfig.config().getProperty("XSYSTEM_CHARSETNAME");
    }

    @Override
    public void initPaperFile(File file){
        this.file = file;
    }

    @Override
    public void initPaperFile(String filePath){
        this.file = new File(filePath);
    }

    @Override
    public void analyze()throws TableAnalyzerException{
        // The file is registered before parsing, so it appears in allTablefilesInfo even when
        // parsing then fails.
        fileInfo.put(file.getName(),file.getAbsolutePath());
        try{
            SAXReader reader = createReader();
            Document document = reader.read(file);
            Element elementURL = document.getRootElement().element(ELEMENT_TABLEURL);

            //先处理URL.
            if(elementURL != null){
                // A url element whose text is empty after checkString is rejected, not ignored.
                String url = StringTool.checkString(elementURL.getText());
                if(url.equals("")){
                    throw new TableAnalyzerException("invalid table's URL in '"+file.getName()+"'.");
                }
                System.out.println("Analyze URL Table '" + url +"'");

                if (url.startsWith("http://")) {
                    URLConnection uc =
                            new URL(url).openConnection();
                    uc.setDoOutput(true);

                    InputStream in = new BufferedInputStream(uc.getInputStream());

                    // The fetched document replaces the local one, so the datasource and table
                    // elements below come from the remote document.
                    document = reader.read(in);
                }else{
                    document = reader.read(url);
                }
            }

            // Stays empty when no datasource element exists; getTable then falls back to
            // defaultDS.
            String commonDS = "";
            Element elementDS = document.getRootElement().element(ATTRIBUTE_DATASOURCE);
            if(elementDS != null){
                commonDS = StringTool.checkString(elementDS.getText());
                // Only this method records the file's data source; set reads it when deciding
                // which data source a new table gets.
                datasourceInFile.put(file.getName(),commonDS);
            }

            // The list serves only to test for emptiness; the iterator below walks the same table
            // elements.
            List elements = document.getRootElement().elements(ELEMENT_TABLE);
            if(!elements.isEmpty()){
                Iterator iter = document.getRootElement().elementIterator(ELEMENT_TABLE);
                while (iter.hasNext()) {
                	Element element = (Element) iter.next();
                	Table table = this.getTable(element,commonDS);
                    // Because getTable defaults the fake name to the table name, a table without a
                    // fake-name attribute is also stored here under its own name.
                    if(!table.getFakeName().equals("")){
                        this.fakeInfo.put(table.getFakeName()+table.getDataSource(),table);
                    }
                    // Each table enters info, list, table2fileinfo, file2listInfo and table4dsInfo
                    // under the same name-plus-data-source key.
                    this.info.put(table.getName()+table.getDataSource(),table);
                    this.list.add(table);
                    this.table2fileinfo.put(table.getName()+table.getDataSource(),file.getName());
                    this.fullFile2ListInfo(file.getName(),table);

                    // Tables are grouped per data source, creating the list on that data source's
                    // first table.
                    if(this.table4dsInfo.containsKey(table.getDataSource())){
                        List table4dsList = (List)this.table4dsInfo.get(table.getDataSource());
                        table4dsList.add(table);
                    }else{
                        List table4dsList = new ArrayList();
                        table4dsList.add(table);
                        this.table4dsInfo.put(table.getDataSource(),table4dsList);
                    }
                }
            }else{
                // A file without tables only logs a message; it stays in fileInfo.
                System.err.println("no table declared in '"+file.getName()+"'.");
            }
        }catch(DocumentException ex){
            throw new TableAnalyzerException("tableanalyzer analyze error.",ex);
        }catch(IOException ex){
            throw new TableAnalyzerException("tableanalyzer analyze error.",ex);
        }
    }

    @Override
    public List analyze(InputStream is)throws TableAnalyzerException{
        // Parses the same format as analyze() but only returns the tables and touches no index,
        // except hookTableMap, which initColumn updates for foreign keys.
        List mylist = new ArrayList();
        try{
            SAXReader reader = createReader();
            Document document = reader.read(is);
            Element elementURL = document.getRootElement().element(ELEMENT_TABLEURL);

            //先处理URL.
            if(elementURL != null){
                String url = StringTool.checkString(elementURL.getText());
                if(url.equals("")){
                    throw new TableAnalyzerException("invalid table's URL in '"+file.getName()+"'.");
                }
                System.out.println("Analyze URL Table '" + url+"'");

                if (url.startsWith("http://")) {
                    URLConnection uc =
                            new URL(url).openConnection();
                    uc.setDoOutput(true);

                    InputStream in = new BufferedInputStream(uc.getInputStream());

                    document = reader.read(in);
                }else{
                    document = reader.read(url);
                }
            }

            String commonDS = "";
            Element elementDS = document.getRootElement().element(ATTRIBUTE_DATASOURCE);
            if(elementDS != null){
                commonDS = StringTool.checkString(elementDS.getText());
            }

            Element element = null;
            List elements = document.getRootElement().elements(ELEMENT_TABLE);
            if(!elements.isEmpty()){
                Iterator iter = document.getRootElement().elementIterator(ELEMENT_TABLE);
                while (iter.hasNext()) {
                	element = (Element) iter.next();
                	// getTable still checks for duplicates against info and fakeInfo, so a table
                	// already loaded by analyze() is rejected here.
                	Table table = this.getTable(element,commonDS);
                    mylist.add(table);
                }
            }else{
                System.err.println("no table declared in '"+file.getName()+"'.");
            }
            // An input without table elements yields an empty list, not null.
            return mylist;
        }catch(DocumentException ex){
            throw new TableAnalyzerException("tableanalyzer analyze error.",ex);
        }catch(IOException ex){
            throw new TableAnalyzerException("tableanalyzer analyze error.",ex);
        }
    }


    @Override
    public Map allTablefilesInfo(){
        // The map itself is returned, so callers see later changes made by analyze and set.
        return this.fileInfo;
    }

    @Override
    public Map tableInFileInfo(){
        return this.table2fileinfo;
    }

    @Override
    public Table find(String tableName, String dataSource)throws TableNotDefinedException{
        String _tableName = StringTool.checkString(tableName);
        // defaultDS is the fallback, matching getTable, so a lookup without a data source finds
        // tables that were given the default one.
        String _dataSource = StringTool.checkString(dataSource,this.defaultDS);

        // Real names are tried before fake names; if one table's name equals another's fake name
        // in the same data source, the one matched by real name is returned.
        if(!info.containsKey(_tableName+_dataSource) && !fakeInfo.containsKey(_tableName+_dataSource)){
            throw new TableNotDefinedException("unaware of table '"+tableName+"["+_dataSource+"]'");
        }

        Table table = null;
        if(info.containsKey(_tableName+_dataSource)){
            table = (Table)info.get(_tableName+_dataSource);
        }else if(fakeInfo.containsKey(_tableName+_dataSource)){
            table = (Table)fakeInfo.get(_tableName+_dataSource);
        }

        return table;
    }

    @Override
    public List findAll(){
        // Sorts the shared list in place by table name and returns the field itself, so every
        // holder of it sees the new order.
        TableComparator tc = new TableComparator();
        Collections.sort(this.list,tc);
        return list;
    }

    @Override
    public List findAll(String tablefile){
        // Returns null for a file name that was never analyzed or written by set; otherwise that
        // file's list, sorted in place.
        List temp = (List)file2listInfo.get(tablefile);
        if(temp != null && !temp.isEmpty()){
            TableComparator tc = new TableComparator();
            Collections.sort(temp,tc);
        }
        return temp;
    }

    /**
     * The type compared here is the table's type attribute parsed as an int, 0 when absent; an
     * empty list comes back when nothing matches.
     */
    @Override
    public List findAll(int type){
        List temp = new ArrayList();
        if(!list.isEmpty()){
            for(int i = 0;i < list.size();i ++){
                Table table = (Table)list.get(i);
                if(table.getType() == type){
                    temp.add(table);
                }
            }
            return temp;
        }else{
            return temp;
        }
    }

    @Override
    public List find4DS(String dataSource){
        // Returns null for an unknown data source; a known one's list is sorted in place by name.
        List temp = (List)table4dsInfo.get(dataSource);
        if(temp != null && !temp.isEmpty()){
            TableComparator tc = new TableComparator();
            Collections.sort(temp,tc);
        }
        return temp;
    }

    /**
     * Builds one column from a column element, validating name and type first so a missing name or
     * type fails before any other element is read.
     */
    private Column initColumn(Table table,Element column)throws TableAnalyzerException{
    	ColumnWrap temp  = new DBColumnImpl();

        if(column.element(ELEMENT_NAME) == null){
            String msg = "please check "+table.getName()+" out,";
            msg += "element '"+ELEMENT_NAME+"' be NOT defined in element '"+ELEMENT_COLUMN+"'.";
            throw new TableAnalyzerException(msg);
        }

        if(column.element(ELEMENT_NAME).getText().equals("")){
            String msg = "please check "+table.getName()+" out,";
            msg += "element '"+ELEMENT_NAME+"' of element '"+ELEMENT_COLUMN+"' is NULL.";
            throw new TableAnalyzerException(msg);
        }

        if(column.element(ELEMENT_TYPE) == null){
            String msg = "please check "+table.getName()+" out,";
            msg += "element '"+ELEMENT_TYPE+"' be NOT defined in element '"+ELEMENT_COLUMN+"'.";
            throw new TableAnalyzerException(msg);
        }

        if(column.element(ELEMENT_TYPE).getText().equals("")){
            String msg = "please check "+table.getName()+" out,";
            msg += "element '"+ELEMENT_TYPE+"' of element '"+ELEMENT_COLUMN+"' is NULL.";
            throw new TableAnalyzerException(msg);
        }

        // The type text is lowercased first, so "VARCHAR" and "varchar" give the same type.
        Type _type = StringTool.transformType(column.element(ELEMENT_TYPE).getText().toLowerCase());
        if(column.element(ELEMENT_EXT) != null){
            temp.setExt(StringTool.checkString(column.element(ELEMENT_EXT).getText()));
        }else{
            temp.setExt("");
        }

        if(column.element(ELEMENT_FORMNAME) != null){
            temp.setFormName(StringTool.checkString(column.element(ELEMENT_FORMNAME).getText()));
        }else{
            temp.setFormName("");
        }

        // Only the exact text "yes" marks a primary key; "Yes" or "true" leave the column
        // non-primary.
        if(column.element(ELEMENT_PRIMARY) != null &&
            column.element(ELEMENT_PRIMARY).getText().equals(YES)){
            // A primary key must have type long, integer or varchar, compared by the Type's string
            // form.
            if(!_type.toString().equals("long") &&
               !_type.toString().equals("integer") &&
               !_type.toString().equals("varchar")
            ){
                throw new TableAnalyzerException("please check "+table.getName()+" out, "+"type of primary element must be integer or long or varchar.");
            }
            temp.setIsPremaryKey(true);
        }else{
            temp.setIsPremaryKey(false);
        }

        // As with primary, only the exact text "yes" sets not-null.
        if(column.element(ELEMENT_NOTNULL) != null &&
           column.element(ELEMENT_NOTNULL).getText().equals(YES)){
            temp.setIsNotNULL(true);
        }else{
            temp.setIsNotNULL(false);
        }

        if(column.element(ELEMENT_DEFAULTVALUE) != null){
            temp.setDefaultValue(StringTool.checkString(column.element(ELEMENT_DEFAULTVALUE).getText()));
        }else{
            temp.setDefaultValue("");
        }

        // Explicit "no" or "yes" wins; with no auto-increment element, an integer or long primary
        // key becomes auto-increment, for example an integer id with primary "yes". A varchar
        // primary key, or other text such as "true", leads to no setter call at all.
        if(column.element(ELEMENT_AUTOINCREMENT) != null
           && column.element(ELEMENT_AUTOINCREMENT).getText().equals(NO)
        ){
            temp.setAutoIncrement(false);
        }else if(column.element(ELEMENT_AUTOINCREMENT) != null
           && column.element(ELEMENT_AUTOINCREMENT).getText().equals(YES)
        ){
            temp.setAutoIncrement(true);
        }else if(column.element(ELEMENT_AUTOINCREMENT) == null &&
           temp.isPrimaryKey() &&
          (_type.toString().equals("long") ||
           _type.toString().equals("integer"))
         ){
            temp.setAutoIncrement(true);
        }

        if(column.element(ELEMENT_DESCRIPTION) != null){
            temp.setDescription(StringTool.checkString(column.element(ELEMENT_DESCRIPTION).getText()));
        }

        // Both referencing-table and referencing-column must be present and non-empty after
        // trimming, otherwise the whole table fails.
        if(column.element(ELEMENT_FOREIGN) != null){
            String foreignTableName = null;
            String foreignTableColumnName = null;

            if(column.element(ELEMENT_FOREIGN).element(ELEMENT_REFERENCING_TABLE) != null
            && column.element(ELEMENT_FOREIGN).element(ELEMENT_REFERENCING_COLUMN) != null){
                foreignTableName = column.element(ELEMENT_FOREIGN).element(ELEMENT_REFERENCING_TABLE).getText().trim();
                foreignTableColumnName = column.element(ELEMENT_FOREIGN).element(ELEMENT_REFERENCING_COLUMN).getText().trim();
            }else{
                throw new TableAnalyzerException("please check "+table.getName()+" out, "+"element '"+ELEMENT_FOREIGN+"' is invalid in element '"+ELEMENT_COLUMN+"'.");
            }

            if(foreignTableName.equals("") || foreignTableColumnName.equals("")){
                throw new TableAnalyzerException("please check "+table.getName()+" out, "+
                                                "element '"+ELEMENT_REFERENCING_TABLE+"' or '"+ELEMENT_REFERENCING_COLUMN+"' is invalid in element '"+
                                                ELEMENT_FOREIGN+"'.");
            }
            temp.setIsForeignKey(true);
            temp.setForeignTable(foreignTableName);
            temp.setForeignColumn(foreignTableColumnName);

            // Called with this table as the referencing table and the referenced table as the key,
            // so a column of "orders" in data source "main" referencing "users" adds "orders,main"
            // under "users,main".
            this.hookForeignTable(table.getName(),foreignTableName,table.getDataSource());
        }

        String _name = column.element(ELEMENT_NAME).getText().trim();
        // defaultForEmpty gets "0" as the fallback, and a length of "0", absent, empty or written,
        // becomes "50" for varchar and "4" for any other type; an integer column without length
        // gets "4".
        String length = column.element(ELEMENT_LENGTH) == null ? "0":StringTool.defaultForEmpty(column.element(ELEMENT_LENGTH).getText().trim(),"0");
        if(length.equals("0") && _type.toString().equals("varchar")){
            length = "50";
        }else if(length.equals("0") && !_type.toString().equals("varchar")){
            length = "4";
        }

        // The scale is kept as text without checks: "0" when absent, and an empty element gives an
        // empty string.
        String scale = column.element(ELEMENT_SCALE) == null ? "0":column.element(ELEMENT_SCALE).getText().trim();

        temp.setName(_name);
        temp.setType(_type);
        temp.setLength(length);
        temp.setScale(scale);

        if(column.element(ELEMENT_CUSHION) != null){
            String cushion = StringTool.checkString(column.element(ELEMENT_CUSHION).getText());
            temp.setCushion(cushion);
        }

        if(column.element(ELEMENT_REPLACE) != null){
            String replace = StringTool.checkString(column.element(ELEMENT_REPLACE).getText());
            // The replace flag is true only when the text after checkString is exactly "yes".
            temp.setReplaceExisting(replace.equals(YES));
        }

        // Links the column back to its table, which getTable fills with columns in document order.
        temp.setAssociateTable(table);
        return temp;
    }

    /**
     * Appends a table element to the named file, creating that file with an empty annotate root
     * first when needed, then adds the table to the indexes.
     */
    @Override
    public void set(Table table,String fileName)throws TableAnalyzerException{
        if(table == null || fileName == null){
            throw new TableAnalyzerException("illegimate parameters,please check table or fileName out.");
        }

        // fileName is resolved in the directory of the file given to initPaperFile.
        File newfile = new File(file.getParentFile(),fileName);

        // The file is created only when it is neither known to fileInfo nor present on disk; an
        // existing file that was never analyzed is used as it is.
        if(!fileInfo.containsKey(fileName)){
            BufferedWriter writer = null;
            try {
                if(!newfile.exists()){
                    newfile.createNewFile();
                    writer = new BufferedWriter(
                             new OutputStreamWriter(new FileOutputStream(newfile),defaultEncoding));
                    // The declared encoding matches the writer's, both being defaultEncoding, so
                    // the skeleton reads back correctly.
                    writer.write("<?xml version=\"1.0\" encoding=\""+defaultEncoding+"\"?>\n");
                    writer.write("<annotate>\n");
                     writer.write("</annotate>\n");
                    // Only a file created by this call is added to fileInfo.
                    fileInfo.put(newfile.getName(),newfile.getAbsolutePath());
                }
            }catch (IOException ex) {
                throw new TableAnalyzerException("set table '"+table.getName()+"["+table.getDataSource()+"]' error.",ex);
            }finally{
                // Flushing and closing here puts the skeleton on disk before reader.read(newfile)
                // parses it below.
                if(writer != null){
                    try {
                        writer.flush();
                        writer.close();
                        writer = null;
                    }catch (IOException ex) {
                        throw new TableAnalyzerException("set table '"+table.getName()+"["+table.getDataSource()+"]' error.",ex);
                    }
                }
            }
        }

        String datasource = StringTool.checkString(table.getDataSource());
        // A table that carries only the default data source takes the file's, as it will when
        // the file is read again.
        if((datasource.equals("") || datasource.equals(defaultDS)) && datasourceInFile.containsKey(fileName)){
            datasource = (String)datasourceInFile.get(fileName);
        }else if(datasource.equals("") && !datasourceInFile.containsKey(fileName)){
            datasource = defaultDS;
        }
        ((TableWrap)table).setDataSource(datasource);
        ((TableWrap)table).setBarbara(!datasource.equals(this.defaultDS));

        try{
            SAXReader reader = createReader();
            Document document = reader.read(newfile);
            Element root = document.getRootElement();
            // The new element is appended after the tables already in the file.
            Element newtable = root.addElement(ELEMENT_TABLE);
            // Only name, description and fake-name are written on the table element, so a reread
            // gives type 0 and takes the data source from the file or from defaultDS.
            newtable.addAttribute(ATTRIBUTE_NAME,table.getName());
            newtable.addAttribute(ATTRIBUTE_DESCRIPTION,table.getDescription());
            if(!StringTool.checkString(table.getFakeName()).equals("")){
                newtable.addAttribute(ATTRIBUTE_FAKENAME,table.getFakeName());
            }

            List list = table.columns();
            for(int i = 0;i < list.size();i ++){
                Column column = (Column)list.get(i);
                newtable.add(this.createColumnElement(column));
            }
            // The same pretty-print settings are used by reset and remove, so rewritten files keep
            // one layout.
            OutputFormat format = OutputFormat.createPrettyPrint();
            format.setEncoding(defaultEncoding);
            format.setSuppressDeclaration(false);
            format.setIndent(true);
            format.setIndent(" ");
            format.setNewlines(true);
            XMLTool.writeXML(newfile,document,format);
        }catch(Exception ex){
            throw new TableAnalyzerException("set table '"+table.getName()+"["+table.getDataSource()+"]' error.",ex);
        }

        // The indexes change only after the write succeeded, and the key uses the data source
        // resolved above.
        this.table2fileinfo.put(table.getName()+table.getDataSource(),fileName);
        this.fullFile2ListInfo(fileName,table);
        this.info.put(table.getName()+table.getDataSource(),table);

        this.list.add(table);
        if(!StringTool.checkString(table.getFakeName()).equals("")){
            // Unlike analyze, the fake name is trimmed before it is used as a key.
            this.fakeInfo.put(table.getFakeName().trim()+table.getDataSource(),table);
        }
    }

    /**
     * Replaces the columns of the first table element in the file whose name attribute equals the
     * table's name, then swaps the new table into the indexes.
     */
    @Override
    public void reset(Table table,String fileName)throws TableAnalyzerException{
        if(table == null || fileName == null){
            throw new TableAnalyzerException("illegimate parameters,please check table or fileName out.");
        }

        File newfile = new File(file.getParentFile(),fileName);

        // reset never creates a file, unlike set.
        if(!newfile.exists()){
            throw new TableAnalyzerException("table file['"+fileName+"'] not exists.");
        }

        try{
            SAXReader reader = createReader();
            Document document = reader.read(newfile);
            Element root = document.getRootElement();
            Element resetTable = null;
            Iterator iter = root.elementIterator(ELEMENT_TABLE);
            while (iter.hasNext()) {
                Element temp = (Element) iter.next();
                String name = StringTool.checkString(temp.attributeValue(ATTRIBUTE_NAME));
                // Matching is by name only, not data source, so the first table element with that
                // name is the one rewritten.
                if(name.equals(table.getName())){
                    resetTable = temp;
                    break;
                }
            }

            // With no matching element, or a table without columns, the file is left as it is,
            // though the indexes below are still updated.
            if(resetTable != null && !table.columns().isEmpty()){
                List list = table.columns();
                // All child elements are dropped before the new columns are added, so every column
                // comes from createColumnElement.
                Iterator children = resetTable.elementIterator();
                while (children.hasNext()) {
                    Element e = (Element) children.next();
                    resetTable.remove(e);
                }

                for(int i = 0;i < list.size();i ++){
                    Column column = (Column)list.get(i);
                    resetTable.add(this.createColumnElement(column));
                }
                OutputFormat format = OutputFormat.createPrettyPrint();
                format.setEncoding(defaultEncoding);
                format.setSuppressDeclaration(false);
                format.setIndent(true);
                format.setIndent(" ");
                format.setNewlines(true);
                XMLTool.writeXML(newfile,document,format);
            }

        }catch(Exception ex){
            throw new TableAnalyzerException("set table '"+table.getName()+"' error.",ex);
        }

        // The new table object replaces the old one under its name-plus-data-source key.
        this.info.put(table.getName()+table.getDataSource(),table);
        if(!StringTool.checkString(table.getFakeName()).equals("")){
            this.fakeInfo.put(table.getFakeName().trim()+table.getDataSource(),table);
        }
        // resetTableInList replaces the first entry with the same name, whatever its data source.
        this.resetTableInList(table,this.list);
        this.resetTableInList(table,(List)this.file2listInfo.get(fileName));
    }

   @Override
   public void remove(String tableName,String dataSource)throws TableAnalyzerException{
       Table table = null;
       try{
           // An unknown table makes find throw, which is wrapped so callers only see
           // TableAnalyzerException.
           table = this.find(tableName,dataSource);
       }catch(Exception ex){
           throw new TableAnalyzerException("remove table '"+tableName+"' error.",ex);
       }

       // The key is built from the name as passed, so the table is removed only when
       // table2fileinfo holds it under that name; otherwise nothing changes.
       if(table2fileinfo.containsKey(tableName+table.getDataSource())){
           String fileName = (String) table2fileinfo.get(tableName+table.getDataSource());
           // This local file, not the field, is the table's own file in the same directory.
           File file = new File(this.file.getParentFile(),fileName);
           try{
               SAXReader reader = createReader();
               Document document = reader.read(file);
               Element root = document.getRootElement();
               Element tableElement = null;
               Iterator iter = root.elementIterator(ELEMENT_TABLE);
               while (iter.hasNext()) {
                   Element temp = (Element) iter.next();
                   String name = StringTool.checkString(temp.attributeValue(ATTRIBUTE_NAME));
                   if(name.equals(tableName)){
                       tableElement = temp;
                       break;
                   }
               }

               // The file and its table list change only when the element is found; the indexes
               // below are cleared either way.
               if(tableElement != null){
                   document.getRootElement().remove(tableElement);
                   OutputFormat format = OutputFormat.createPrettyPrint();
                   format.setEncoding(defaultEncoding);
                   format.setSuppressDeclaration(false);
                   format.setIndent(true);
                   format.setIndent(" ");
                   format.setNewlines(true);

                   XMLTool.writeXML(file,document,format);
                   this.removeTableInList(table,(List)this.file2listInfo.get(fileName));
               }

               info.remove(tableName+table.getDataSource());
               // Removes the same object that find returned.
               list.remove(table);
               table2fileinfo.remove(tableName+table.getDataSource());

               if(!StringTool.checkString(table.getFakeName()).equals("")){
                   fakeInfo.remove(table.getFakeName()+table.getDataSource());
               }
           }catch(Exception ex){
               throw new TableAnalyzerException("remove table '"+tableName+"' error.",ex);
           }
       }
   }

   /**
    * Stores under "referencedName,ds" a list of "referencingName,ds" entries, skipping an entry
    * already present.
    */
   private void hookForeignTable(String foreignTableName,String primaryTableName,String ds){
       if(this.hookTableMap.containsKey(primaryTableName+","+ds)){
           List<String> hookList = this.hookTableMap.get(primaryTableName+","+ds);
           if(!hookList.contains(foreignTableName+","+ds)){
               hookList.add(foreignTableName+","+ds);   //ds主表与外表的要相等
           }
       }else{
           List<String> hookList = new ArrayList();
           hookList.add(foreignTableName+","+ds);
           this.hookTableMap.put(primaryTableName+","+ds,hookList);
       }
   }

    /**
     * 主表+","+datasource
     * 外表+","+datasource
     */
    @Override
    public List<String> getHookTable(String primaryTableName,String ds){
        // Returns null when no foreign key has pointed at this table.
        return this.hookTableMap.get(primaryTableName+","+ds);
    }

    @Override
    public Map<String,List<String>> getHookMap(){
        // Returns the live map, so later analyze calls add to what callers hold.
        return this.hookTableMap;
    }

   /**
    * Builds a Table from a table element, resolving its data source and rejecting duplicates
    * before any column is parsed.
    */
   private Table getTable(Element element,String commonDS)throws TableAnalyzerException{
       String _name = StringTool.checkString(element.attributeValue(ATTRIBUTE_NAME));
       // The type attribute defaults to "0"; a non-numeric value makes Integer.parseInt below
       // throw NumberFormatException, which is not among the exceptions analyze catches.
       String _type = StringTool.checkString(element.attributeValue(ATTRIBUTE_TYPE),"0");
       String fakeName = StringTool.checkString(element.attributeValue(ATTRIBUTE_FAKENAME));
       if(fakeName.equals("")){
           fakeName = _name;
       }
       String datasource = StringTool.checkString(element.attributeValue(ATTRIBUTE_DATASOURCE));

       // Data source precedence is the table's own attribute, then the file's datasource element,
       // then defaultDS; a table without the attribute in a file declaring "report" gets "report".
       if(commonDS.equals("") && datasource.equals("")){
           datasource = this.defaultDS;
       }else if(!commonDS.equals("") && datasource.equals("")){
           datasource = commonDS;
       }

       if(StringTool.checkString(_name).equals("")){
           String msg = "please check it out,";
           msg += "attribute '"+ATTRIBUTE_NAME+"' of element '"+ELEMENT_TABLE+"' is invalid.";
           throw new TableAnalyzerException(msg);
       }

       if(element.elements(ELEMENT_COLUMN).isEmpty()){
           throw new TableAnalyzerException("no column declared in table '"+_name+"'.");
       }

       // The check spans every table loaded so far, across files; the same name in different data
       // sources is allowed because the key includes the data source.
       if(info.containsKey(_name+datasource)){
           throw new TableAnalyzerException("reduplicate table '"+_name+"["+datasource+"]' in table-configuration-files '"+file.getPath()+"'.");
       }

       // A fake name is rejected when an earlier table in the same data source has it, or has it
       // as its name when that table had no fake-name.
       if(fakeInfo.containsKey(fakeName+datasource)){
           throw new TableAnalyzerException("reduplicate table '"+fakeName+"["+datasource+"]' in table-configuration-files '"+file.getPath()+"'.");
       }
       String _description = StringTool.checkString(element.attributeValue(ATTRIBUTE_DESCRIPTION));
       TableWrap table  = new DBTableImpl();
       table.setTableName(_name);
       table.setFakeName(fakeName);
       table.setDataSource(datasource);
       table.setBarbara(!datasource.equals(this.defaultDS));
       table.setTableDescription(_description);
       table.setType(Integer.parseInt(_type));
       Iterator columnIter = element.elementIterator(ELEMENT_COLUMN);
       while (columnIter.hasNext()) {
    	   // The partly filled table is passed in so error messages can name it and foreign-key
    	   // links use its data source.
    	   Column column = this.initColumn(table,(Element)columnIter.next());
           table.setColumn(column);
       }
       return table;
   }
   
   /**
    * Writes back a subset of what initColumn reads: ext, default-value, auto-increment, cushion
    * and replace are not written, so those take their defaults on the next read; a primary integer
    * column whose auto-increment was off will read back as on.
    */
   private Element createColumnElement(Column column){
       DocumentFactory factory = DocumentFactory.getInstance();
       Element element = factory.createElement(ELEMENT_COLUMN);

       Element name = factory.createElement(ELEMENT_NAME);
       name.setText(column.getName());
       element.add(name);

       Element type = factory.createElement(ELEMENT_TYPE);
       // Written through the Type's string form, which initColumn lowercases and converts back on
       // read.
       type.setText(column.getType().toString());
       element.add(type);

       // Scale is written only for decimal columns.
       if("decimal".equals(column.getType().toString())){
           Element scale = factory.createElement(ELEMENT_SCALE);
           scale.setText(String.valueOf(column.scale()));
           element.add(scale);
       }

       if(column.isPrimaryKey()){
           Element primary = factory.createElement(ELEMENT_PRIMARY);
           primary.setText(YES);
           element.add(primary);
       }

       if(column.isNotNULL()){
           Element notnull = factory.createElement(ELEMENT_NOTNULL);
           notnull.setText(YES);
           element.add(notnull);
       }

       Element description = factory.createElement(ELEMENT_DESCRIPTION);
       description.setText(StringTool.checkString(column.getDescription()));
       element.add(description);

       // A zero length is omitted, and initColumn then defaults it to "50" or "4".
       if(column.length() > 0){
           Element length = factory.createElement(ELEMENT_LENGTH);
           length.setText(String.valueOf(column.length()));
           element.add(length);
       }

       Element formname = factory.createElement(ELEMENT_FORMNAME);
       formname.setText(column.getFormName());
       element.add(formname);
       if(column.isForeignKey()){
           Element foreign = factory.createElement(ELEMENT_FOREIGN);
           Element referencingtable = factory.createElement(ELEMENT_REFERENCING_TABLE);
           referencingtable.setText(column.getForeignTable());

           Element referencingcolumn = factory.createElement(ELEMENT_REFERENCING_COLUMN);
           referencingcolumn.setText(column.getForeignColumn());
           foreign.add(referencingtable);
           foreign.add(referencingcolumn);
           element.add(foreign);
       }
       return element;
   }

    private boolean columnInTable(Element table,String columnName){
        return false;
    }

    /**
     * Every read in this class goes through this reader, which turns off external general
     * entities, external parameter entities and external DTD loading, so a table file cannot pull
     * in outside content.
     */
    private SAXReader createReader() throws DocumentException {
        SAXReader reader = new SAXReader();
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException ex) {
            // A parser that rejects one of these features is reported as a DocumentException,
            // which callers already handle as a parse failure.
            throw new DocumentException(ex.getMessage(), ex);
        }
        return reader;
    }

    /**
     * Appends the table to its file's list, creating the list on the file's first table.
     */
    private void fullFile2ListInfo(String fileName,Table table){
        if(file2listInfo.containsKey(fileName)){
            List mylist = (List)file2listInfo.get(fileName);
            mylist.add(table);
        }else{
            List mylist = new ArrayList();
            mylist.add(table);
            file2listInfo.put(fileName,mylist);
        }
    }

    /**
     * Replaces only the first table with the same name; the list is not searched by data source.
     */
    private void resetTableInList(Table table,List list){
        for(int i = 0;i < list.size();i ++){
            Table t = (Table)list.get(i);
            if(table.getName().equals(t.getName())){
                list.set(i,table);
                break;
            }
        }
    }

    /**
     * Removes only the first table with the same name, whatever its data source.
     */
    private void removeTableInList(Table table,List list){
        for(int i = 0;i < list.size();i ++){
            Table t = (Table)list.get(i);
            if(table.getName().equals(t.getName())){
                list.remove(i);
                break;
            }
        }
    }

    /**
     * Orders tables by name with String.compareTo, so uppercase sorts before lowercase and fake
     * name and data source are ignored; Collections.sort is stable, so equal names keep their
     * previous order.
     */
    private class TableComparator implements Comparator {
        @Override
        public int compare(Object o1,Object o2){
            Table c1 = (Table)o1;
            Table c2 = (Table)o2;

            if(c1.getName().compareTo(c2.getName()) < 0){
                return -1;
            }else if(c1.getName().compareTo(c2.getName()) == 0){
                return 0;
            }else{
                return 1;
            }
        }
    }

}
