/*
 * Parses a process XML file into ServletProcess objects keyed by servlet name. Each
 * servlet-process element under the root must have a servlet-name. Each of its command children
 * carries method-name and method-value attributes and holds process children, and each process
 * child names a table through its text, with mode, counterName and machining attributes.
 * initPaperFile must run before analyze. Repeated analyze calls add to the same map, so
 * definitions from several files accumulate, and a later servlet with the same name replaces the
 * earlier one.
 */
package org.privivex.basework.analyzer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.privivex.basework.CommandWrap;
import org.privivex.basework.ProcessWrap;
import org.privivex.basework.ServletProcess;
import org.privivex.basework.ServletProcessWrap;
import org.privivex.basework.impl.CommandImpl;
import org.privivex.basework.impl.ProcessImpl;
import org.privivex.basework.impl.ServletProcessImpl;
import org.privivex.mine.StringTool;
import org.xml.sax.SAXException;

/**
 * Reads servlet-process definitions from a process XML file.
 */
public class DefaultServletAnalyzer implements ServletAnalyzer {

    private static final String ELEMENT_COMMAND = "command";
    private static final String ELEMENT_SERVLET_PROCESS = "servlet-process";
    private static final String ELEMENT_SERVLET_NAME = "servlet-name";
    private static final String ELEMENT_PROCESS = "process";
    private static final String ATTRIBUTE_MODE = "mode";
    private static final String ATTRIBUTE_MACHINING = "machining";
    private static final String ATTRIBUTE_COUNTERNAME = "counterName";
    private static final String ATTRIBUTE_METHODNAME = "method-name";
    private static final String ATTRIBUTE_METHODVALUE = "method-value";
    private File file;
    /**
     * Servlet name mapped to its ServletProcessWrap; it is never cleared, so it outlives each
     * analyze call.
     */
    private Map info = new HashMap();

    public void analyze() throws ServletAnalyzerException {
        try {

            SAXReader reader = new SAXReader();
            try {
                // External general and parameter entities and external DTD loading are turned off
                // before reading; when the parser rejects a feature, the catch keeps its defaults.
                reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (SAXException ex) {
                // parser does not support these features; keep its defaults
            }
            Document document = reader.read(file);
            Element element = null;


            // Only direct children of the root named servlet-process are read.
            Iterator iter = document.getRootElement().elementIterator(ELEMENT_SERVLET_PROCESS);
            while (iter.hasNext()) {
                element = (Element) iter.next();
                Element servletNameEelement = element.element(ELEMENT_SERVLET_NAME);
                String servletName = null;
                if (servletNameEelement != null) {
                    servletName = StringTool.checkString(servletNameEelement.getText());
                } else {
                    // A missing servlet-name aborts the rest of the file, but servlets already put
                    // into info stay registered.
                    throw new ServletAnalyzerException("Element 'servlet-name' must be defined.");
                }

                ServletProcessWrap sProcess = new ServletProcessImpl();
                sProcess.setServletName(servletName);

                Iterator commandIter = element.elementIterator(ELEMENT_COMMAND);
                while (commandIter.hasNext()) {

                    Element commandElement = (Element) commandIter.next();
                    CommandWrap command = new CommandImpl();

                    // An absent attribute becomes "" rather than null.
                    String methodName = commandElement.attribute(ATTRIBUTE_METHODNAME) == null ? "" : commandElement.attribute(ATTRIBUTE_METHODNAME).getValue();
                    String methodValue = commandElement.attribute(ATTRIBUTE_METHODVALUE) == null ? "" : commandElement.attribute(ATTRIBUTE_METHODVALUE).getValue();

                    command.setMethodName(methodName);
                    command.setMethodValue(methodValue);

                    Iterator processIter = commandElement.elementIterator(ELEMENT_PROCESS);
                    while (processIter.hasNext()) {
                        Element eProcess = (Element) processIter.next();
                        if(eProcess != null){
                        	ProcessWrap process = new ProcessImpl();
                        	
                            String tableName = StringTool.checkString(eProcess.getText());
                            String mode = StringTool.checkString(eProcess.attributeValue(ATTRIBUTE_MODE));
                            String counterName = StringTool.checkString(eProcess.attributeValue(ATTRIBUTE_COUNTERNAME));
                            String machiningName = StringTool.checkString(eProcess.attributeValue(ATTRIBUTE_MACHINING));

                            // An empty mode is stored as "single"; the check below tests the raw
                            // value, so an empty mode never requires a counter.
                            process.setMode(mode.equals("") ? "single" : mode);
                            process.setTableName(tableName);
                            process.setApplication(machiningName);
                            process.setCounterName(counterName);

                            // Called once for each process element of the command.
                            command.setProcessList(process);

                            // The process has already been handed to the command at this point,
                            // but the throw stops the command and the servlet from being
                            // registered.
                            if(mode.equals("multi") && counterName.equals("") ){
                            	throw new ServletAnalyzerException("CounterName be NOT nullification when process mode is 'multi'.");
                            }
                        }
                    }

                    sProcess.setCommandList(command);
                }

                info.put(servletName, sProcess);
            }

        } catch (DocumentException ex) {
            // Parse failures are wrapped, and the DocumentException is kept as the cause.
            throw new ServletAnalyzerException("ServletAnalyzer analyze error.", ex);
        }

    }

    /**
     * Throws rather than returning null when the name is not registered.
     */
    public ServletProcess find(String servletName) throws ServletProcessNotDefinedException {
        if (info.containsKey(StringTool.checkString(servletName))) {
            return (ServletProcess) info.get(servletName);
        } else {
            throw new ServletProcessNotDefinedException("not found ServletProcess '" + servletName + "'.");
        }
    }

    public List findAll() {
        // Returns a new list, so changing it does not touch the registered map.
        return new ArrayList(info.values());
    }

    public void initPaperFile(String filePath) {
        this.file = new File(filePath);
    }

    public void initPaperFile(File file) {
        this.file = file;
    }

}
