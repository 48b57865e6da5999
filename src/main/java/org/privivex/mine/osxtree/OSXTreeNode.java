/*
 * Contract for a single tree node. It exposes identity (ID, objectID, parentID), display data
 * (name, icon, labels), a numeric state, folder or leaf kind, and position (index, level). It also
 * links back to its OSXTreeDesign, and to an OSXTree through matrix.
 */
package org.privivex.mine.osxtree;

import java.util.Map;

/**
 *  [树结点] - 树首选是所由结点，不同的结点图标，不同的功能，不用的持有者种类等等
 *  
 */
public interface OSXTreeNode {

    public String getID();
    public void setID(String ID);
    public String getName();
    public String getIcon();
    public void setName(String name);
    public int getState();// 获取节点的状态
    public void setState(int state);// 设置节点的状态
    public String getLabel();// 其中根据节点的状态，spreadLabel/shrinkLabel可能被调用，返回不同的Label
    public String getExpendLabel();// 独立出来，用于textfield的编辑
    public boolean hasChildren();// only query memory
    /**
     * getAllInfo returns the node's data as a raw Map.
     */
    public Map getAllInfo();
    public boolean isFolder();// folder '树枝' leaf '树叶'
    /**
     * This isFolder overload is the setter: it takes the flag rather than returning it.
     */
    public void isFolder(boolean isFolder);
    public String getParentID();
    public void setParentID(String pID);
    public String getType();
    public void setType(String type);
    public String getObjectID();
    public void setObjectID(String objID);
    public OSXTreeDesign getOSXTreeDesign();
    
    public String getKeyColumnName();
    public String getDisColumnName();// 显示的是label
    public String getTableName();
    public boolean isRoot();
    public boolean isTrueRoot();
    public boolean sleeping();
    public int index();
    public void setIndex(int index);
    public boolean isEmpty();
    public int level();
    public OSXTree matrix();
    public String owner();
    
}
