/*
 * Configuration source for an OSXTree: it supplies file paths, names, icons, labels and flags that
 * shape how the tree is built and shown. Several lookups take an objectType string, matching the
 * type held by OSXTreeNode, so each kind of node can have its own icon, display column, key column
 * and object name. It also holds session user state through a setter and getter pair.
 */
package org.privivex.mine.osxtree;

import java.util.Map;

public interface OSXTreeDesign {
    
    /* 获取OSXTree的涞源 */
    public String getDefaultCSSFilePath();
    public String getDefaultScriptFilePath();
    public String getOSXTreeNodeCore();
    
    // 以下用3个方法获取FormTable的object类型[和多图纸制图差不多]
    public String getTreeName();
    public String getTreeClassName();
    public String getRootName();
    public String getNodeIcon(String objectType);// 实际上是根据OSXTreeNode里的ObjectType来获取icon
    public String getDisplayColumnName(String objectType);
    public String getKeyColumnName(String objectType);
    public String getObjectName(String objectType);
    public String getDesignFilePath();
    
    // 收缩效果
    public Object expandArrowIcon();
    public Object shrinkArrowIcon();
    public Map assistantObject();
    
    public boolean defaultRootClose();
    public boolean loadChildrenRefresh();// 当OSXTree加载完子树列表后，其父OSXTreeNode是否需要刷新界面&&新加载过的子结点是否需重新生成？
    public String getNodeType();// 获取当前XTreeNode的类型
    public boolean displayRoot();// 获取是否需要显示Root，用分拣子树专用的obtainAssociatedChildTrees时
    public boolean canSelect(String nodeID);// 判断nodeID是否被选择
    public String getSelectType(String userID);
    public String getTreeURL();// 树服务的URL
    public String getSpaceIcon();
    public String getSpaceString();
    public String displayNodeState();// if n/a,lower left; if y, upper right; if z, center
    /**
     * Each of these returns one String rather than a collection.
     */
    public String types();
    public String names();
    public String ids();
    public String getViewPath();// option->option panel
    public String getSessionUserID();
    public void setSessionUserID(String userID);
    public boolean checkIdentity();
    public String getContext();
    public boolean seriation();// 过滤平级关系
}
