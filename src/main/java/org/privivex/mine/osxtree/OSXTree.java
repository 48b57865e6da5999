/*
 * Contract for building and maintaining a tree of OSXTreeNode objects. It holds a JDBC Connection
 * and an OSXTreeDesign, and offers node create, insert, update and delete, lookup by ID, per-node
 * sleep and awake calls, and aggregation, ransack and randack queries that return raw Lists.
 * Methods that change or resolve nodes declare OSXTreeException, while the findChildren and
 * findAssociatedNode lookups declare none.
 */
package org.privivex.mine.osxtree;

import java.sql.Connection;
import java.util.List;

/**
 *  [加载树] - 负责树的建立，暴露必要的接口
 *  
 */
public interface OSXTree {
    
    public void setConnection(Connection conn);
    public Connection getConnection();
    
    public void setOSXTreeDesign(OSXTreeDesign design);
    public OSXTreeDesign getOSXTreeDesign();
    
    /*划分*/
    public void sleep(OSXTreeNode node) throws OSXTreeException;
    public void sleeps(OSXTreeNode node) throws OSXTreeException;
    public void awake(OSXTreeNode node) throws OSXTreeException;
    public void awakes(OSXTreeNode node) throws OSXTreeException;
    
    /* 增删改查 */
    public OSXTreeNode insertNode(OSXTreeNode node) throws OSXTreeException;
    public OSXTreeNode updateNode(OSXTreeNode node) throws OSXTreeException;
    public OSXTreeNode deleteNode(OSXTreeNode node) throws OSXTreeException;
    
    public OSXTreeNode createRoot(String label) throws OSXTreeException;// 用于最初的树根创建
    public OSXTreeNode createEmptyNode() throws OSXTreeException;
    public OSXTreeNode findNode(String nodeID) throws OSXTreeException;
    public List findChildren(String nodeID);
    /**
     * The filter here is an int, whereas node types elsewhere are Strings.
     */
    public List findChildren(String nodeID, int type);// 根据条件查询子元素
    public List findAssociatedNode(String inklingType, String inklingID);// 根据insight筛选相关元素
    
    /*聚合*/
    public List aggregateByInkling(String inkling) throws OSXTreeException;
    public List aggregateByType(String type) throws OSXTreeException;
    
    /*筛选*/
    public List ransack(OSXTreeNode node) throws OSXTreeException;
    
    /*分类*/
    public List randack(OSXTreeNode node) throws OSXTreeException;
    
    /* 过程 */
    public Object getOSXTreeScript();
    /**
     * The script is an untyped Object, so callers cast it to whatever the implementation stores.
     */
    public void setOSXTreeScript(Object script);
    
}
