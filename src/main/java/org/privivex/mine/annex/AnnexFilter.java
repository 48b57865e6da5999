/*
 * Declares a multipart request filter: callers set size limits, call filterAnnex to parse the
 * request, then read form field bytes by name and the uploaded files as one AnnexItem.
 */
package org.privivex.mine.annex;

import java.util.Map;

/**
 *附件过滤器接口
 */ 
public interface AnnexFilter{
 
    public void filterAnnex() throws AnnexException;
    
    public boolean isMultipartContent();
    
    public void setSizeMax(long sizeMax);
    
    public void setSizeThreshold(int sizeThreshold);
    
    public AnnexItem getAnnexInfo();
    
    public byte[] getRequestFieldValue(String fieldName);
    
    public Object[] getRequestFieldValues(String fieldName);
    
    //用于删除Annex对象中的附件信息
    public void removeAnnex(String fieldName);

    public Map getRequestFiledInfo();
}//End public interface AnnexFilter
