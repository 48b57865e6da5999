/*
 * Describes a stored attachment: its identity, names, type, owning object, repository and location
 * strings, memo, time, status and raw content. Setters exist only for the physical path, link
 * string, thumbnail, content, and the owning object's ID and name.
 */
package org.privivex.mine.annex;

public interface AnnexInfo{
    
    public String getID();
    
    public String getName();
    
    public String getType();
    
    public String getFieldName();
    
    public String getObjectID();
    
    public String getObjectName();
    
    public String getFullName();
    
    public String getTrueName();
    
    public String getLinkString();
    
    public String getThumb();
    
    public String getRepository();
    
    public String getRepositoryMap();
    
    public String getLocation();
    
    public String getPath();
    
    public String getMemo();
    
    public String getTime();
    
    public String getPhysicalPath();
    
    public void setPhysicalPath(String physicalPath);

    public void setLinkString(String linkString);
    
    public void setThumb(String thumb);
    
    public void setContent(byte[] content);

    public void setObjectID(String objectID);
    
    public void setObjectName(String objectName);
    
    public byte[] getContent();
    
    public int getStatus();
}
