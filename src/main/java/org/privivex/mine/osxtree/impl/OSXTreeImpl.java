/*
 * Stores one named tree as rows of table XSYSTEM_TREE, keyed by TREENAME, and reads and writes
 * those rows over a JDBC connection. The design object supplies the tree name, the root name, the
 * node-type and node-state filters, the sort direction, identity checking and the session user.
 * setOSXTreeDesign, called directly or through setConnection, must run before the other methods,
 * which read treeName and design. Every row read is turned into a node by initOSXTreeNode, which
 * also queries for visible children and takes a display name from the linked object table or from
 * a pluggable node core class. ID "0" stands for the root, and a PTREEID of "0" marks a top-level
 * node; ransack and randack walk up or down from a node by calling findNode and findChildren
 * recursively.
 */
package org.privivex.mine.osxtree.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.privivex.mine.DataTrimmer;
import org.privivex.mine.DataTrimmerI;
import org.privivex.mine.StringTool;
import org.privivex.mine.osxtree.OSXTree;
import org.privivex.mine.osxtree.OSXTreeDesign;
import org.privivex.mine.osxtree.OSXTreeException;
import org.privivex.mine.osxtree.OSXTreeNode;
import org.privivex.mine.osxtree.OSXTreeNodeCore;
import org.privivex.mine.osxtree.OSXTreePlug;

public class OSXTreeImpl implements OSXTree {

    /**
     * Every query runs on this connection; each call wraps it in a new DataTrimmerI.
     */
    private Connection conn;

    /**
     * Copied from the design in setOSXTreeDesign and read only by createRoot; an empty value falls
     * back to a built-in default name.
     */
    private String rootName;

    /**
     * Scopes almost every query through TREENAME = ?; copied from the design, and methods that
     * need it throw while it is null.
     */
    protected String treeName;

    /**
     * Built around the connection in setConnection.
     */
    protected DataTrimmer trimmer;

    /**
     * Returned by getOSXTreeScript as a string in a fresh StringBuffer; the plug's default fills
     * it when nothing was set.
     */
    private Object script;

    /**
     * Source of every per-tree setting; loaded lazily by getOSXTreeDesign when nothing has set it.
     */
    protected OSXTreeDesign design;

    /**
     * Node core cached by getObjectInfo; while the design names no core class it stays null, so
     * getNodeCore runs again on each call.
     */
    OSXTreeNodeCore core = null;

    /**
     * The design and connection are supplied afterwards through setOSXTreeDesign and
     * setConnection.
     */
    public OSXTreeImpl() {

    }

    /**
     * The node is bound to this tree and the current design but is not written to the table;
     * insertNode persists it.
     */
    public OSXTreeNode createEmptyNode() throws OSXTreeException {
        OSXTreeNodeImpl node = new OSXTreeNodeImpl(this);
        node.setOSXTreeDesign(design);
        return node;
    }

    /**
     * Looks up the row with the given ID in this tree; if found it serves as the display root
     * (TRUEROOT false, so its object info is still fetched), otherwise a root map is built in
     * memory with ID, parent and object ID "0", level 0 and state 0. Both kinds get OSXROOT
     * "true".
     */
    public OSXTreeNode createRoot(String id) throws OSXTreeException {
        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        String sql = "SELECT * FROM XSYSTEM_TREE WHERE TREENAME = ? AND ID = ?";

        // A null result means no such row, and the code relies on that to decide whether to
        // synthesize the root.
        Map info = new DataTrimmerI(this.conn).searchSingleData(sql, treeName, id);

        if (info == null) {
            info = new HashMap();
            info.put("ID", "0");
            info.put("PTREEID", "0");
            info.put("OBJECTID", "0");
            info.put("NODETYPE", "ROOT");
            // The synthesized root is a true root, so initOSXTreeNode takes this NODENAME directly
            // and never asks the object table.
            info.put("NODENAME", rootName.equals("") ? "根节点" : rootName);
            info.put("TRUEROOT", "true");
            info.put("NODESTATE", "0");
            info.put("PLSX", "0");
            info.put("LEVEL", "0");
        } else {
            info.put("TRUEROOT", "false");
        }

        // Set after both branches so that either kind of root reports isRoot.
        info.put("OSXROOT", "true");

        OSXTreeNode node = initOSXTreeNode(info, design);

        return node;
    }

    /**
     * Removes only the row whose ID matches, without a TREENAME filter; rows that name this ID as
     * their PTREEID stay in the table. Returns the same node object that was passed in.
     */
    public OSXTreeNode deleteNode(OSXTreeNode node) throws OSXTreeException {
        if (node == null) {
            throw new OSXTreeException("null-node to delete,reject it!");
        }

        // A node is accepted only when its design file path equals this tree's, so nodes built for
        // another tree design are refused.
        if (!node.getOSXTreeDesign().getDesignFilePath().equals(design.getDesignFilePath())) {
            throw new OSXTreeException("attempt to insert inhomogeneous node");
        }

        String id = node.getID();

        StringBuffer sql = new StringBuffer();

        sql.append("DELETE FROM XSYSTEM_TREE WHERE ID = ?");

        // A false result from execute turns into an OSXTreeException naming the ID and the tree.
        if (!new DataTrimmerI(this.conn).execute(sql.toString(), id))
            throw new OSXTreeException(new StringBuilder("can't delete node [id'")
                    .append(id).append("'] from tree '").append(this.treeName).append("'.")
                    .toString());

        return node;
    }

    /**
     * find the children of given parent in tree.
     *
     * @param id parent's id
     * @return children
     */
    public List findChildren(String id) {
        // -1 means no limit, because only a size above zero selects the limited query below.
        return findChildren(id, -1);
    }

    /**
     * find the children of given parent in tree with given size.
     *
     * @param id   parent's id
     * @param size the size to find
     * @return children
     */
    public List findChildren(String id, int size) {
        // The node-type filter is a comma-separated list taken from the design.
        String type = StringTool.checkString(this.getOSXTreeDesign().getNodeType());
        String userid = StringTool.checkString(this.design.getSessionUserID());

        // With identity checking on, a missing session user is an error here, while hasChildren
        // only logs and returns false.
        if (this.design.checkIdentity() && userid.equals("")) {
            throw new IllegalArgumentException(new StringBuilder(
                    "find children in tree '").
                    append(treeName).
                    append("' need checking identity,but sesssion userid is invalid,see design file '").
                    append(this.design.getDesignFilePath()).
                    append("'.").
                    toString());
        }

        StringBuffer sql1 = new StringBuffer("SELECT * FROM XSYSTEM_TREE WHERE TREENAME = ? AND PTREEID = ?");
        Object[] args = new Object[] {this.treeName, id};

        // The args array is rebuilt so that its order matches the three placeholders.
        if (this.design.checkIdentity() && !userid.equals("")) {
            sql1.append(" AND OWNER = ?");
            args = new Object[] {this.treeName, id, userid};
        }

        // Builds an OR group of quoted types; for "A,,B" the buffer ends " NODETYPE = 'B' OR ",
        // cutting three characters removes "OR ", and the result is " AND ( NODETYPE = 'A' OR
        // NODETYPE = 'B' )". Blank entries are skipped.
        if (!type.equals("")) {
            StringBuffer typeSQL = new StringBuffer();
            String[] types = type.split(",");
            // A value made only of commas, such as ",", splits into an empty array, so no group is
            // opened.
            if (types.length > 0) {
                int count = 0;
                typeSQL.append(" AND (");
                for (int i = 0; i < types.length; i++) {
                    String temp = StringTool.checkString(types[i]);
                    if (!temp.equals("")) {
                        count++;
                        typeSQL.append(new StringBuilder(" NODETYPE = '").
                                       append(temp).append("'").
                                       append(" OR ").toString());
                    }
                }
                // When every entry was blank, count stays 0 and the half-built " AND (" is
                // dropped.
                if (count > 0) {
                    typeSQL = new StringBuffer(typeSQL.substring(0,
                            typeSQL.length() - 3));
                    typeSQL.append(")");
                    sql1.append(typeSQL);
                }
            }
        }

        // States are added unquoted, so for "0,1" the clause reads " AND ( NODESTATE = 0 OR
        // NODESTATE = 1 )"; empty entries between commas are skipped.
        String states = StringTool.checkString(this.design.displayNodeState());
        // The design's seriation flag chooses the order of siblings by PLSX: true gives ascending,
        // false gives descending.
        String seriation = "ASC";
        if (!this.design.seriation()) {
            seriation = "DESC";
        }

        if (!states.equals("")) {
            String[] sts = states.split(",");
            int count = 0;
            for (int i = 0; i < sts.length; i++) {
                if (!"".equals(sts[i]) && count == 0) {
                    sql1.append(" AND ( ");
                    sql1.append(new StringBuilder("NODESTATE = ").
                                append(sts[i]).append(" ").toString());
                    count++;
                } else if (!"".equals(sts[i]) && count > 0) {
                    sql1.append(new StringBuilder("OR NODESTATE = ").
                                append(sts[i]).append(" ").toString());
                    count++;
                }
            }

            if (count > 0) {
                sql1.append(")");
            }
        }

        sql1.append(new StringBuilder(" ORDER BY PLSX ").append(seriation).
                    toString());

        List result = new ArrayList();
        // A positive size selects the variant of searchMultiData that takes a limit; zero or
        // negative reads every matching row.
        List temp =
                size > 0 ? new DataTrimmerI(this.conn).searchMultiData(sql1.toString(), size, args) :
                new DataTrimmerI(this.conn).searchMultiData(sql1.toString(), args);

        // A row whose node cannot be built is printed and skipped, so the list can be shorter than
        // the row count.
        for (int i = 0; i < temp.size(); i++) {
            Map info = (Map) temp.get(i);

            try {
                result.add(initOSXTreeNode(info, this.getOSXTreeDesign()));
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
            }
        }

        return result;
    }

    /**
     * find tree's node by id.
     *
     * @param id node's id
     * @return a treenode
     * @throws OSXTreeException
     */
    public OSXTreeNode findNode(String id) throws OSXTreeException {
        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        // ID "0" goes through createRoot, which returns the stored row with ID 0 when one exists
        // and a synthesized root otherwise.
        if ("0".equals(id)) {
            return createRoot("0");
        }

        String sql = "SELECT * FROM XSYSTEM_TREE WHERE TREENAME = ? AND ID = ?";

        Map info = new DataTrimmerI(this.conn).searchSingleData(sql, this.treeName, id);

        // Unlike createRoot, a missing row here is an error.
        if (info == null) {
            throw new OSXTreeException(new StringBuilder("not found node '").
                                       append(id).append("'.").toString());
        }

        // A node found by ID is never treated as the display root or the true root, so
        // initOSXTreeNode fetches its object info.
        info.put("OSXROOT", "false");
        info.put("TRUEROOT", "false");

        OSXTreeNode node = initOSXTreeNode(info, this.design);

        return node;
    }

    /**
     * Copies the row's columns into a new node, runs one more query to learn whether it has
     * visible children, chooses its name, and attaches the whole map as the node's info. The node
     * takes this tree's design field.
     */
    protected OSXTreeNode initOSXTreeNode(Map info, OSXTreeDesign design) throws
            OSXTreeException {
        OSXTreeNodeImpl node = new OSXTreeNodeImpl(this);
        node.setOSXTreeDesign(this.design);

        // OBJECTID, PTREEID, ID and NODESTATE must be present and non-null, since toString on a
        // missing value throws NullPointerException.
        String objectId = info.get("OBJECTID").toString();
        node.setObjectID(objectId);
        node.isRoot(StringTool.checkString(info.get("OSXROOT")).equals("true"));
        node.setType(StringTool.checkString(info.get("NODETYPE")));
        // An empty PLSX or LEVEL becomes 0; a non-numeric value throws NumberFormatException.
        node.setIndex(StringTool.checkString(info.get("PLSX")).equals("") ? 0 :
                      Integer.parseInt(StringTool.checkString(info.get("PLSX"))));
        node.isTrueRoot(StringTool.checkString(info.get("TRUEROOT")).equals("true"));
        node.setLevel(StringTool.checkString(info.get("LEVEL")).equals("") ? 0 :
                      Integer.parseInt(StringTool.checkString(info.get("LEVEL"))));
        node.setOwner(StringTool.checkString(info.get("OWNER")));
        node.setParentID(info.get("PTREEID").toString());
        node.setID(info.get("ID").toString());
        // State -1 is what sleep and sleeps write, and 0 is what awake and awakes write.
        node.setState(Integer.parseInt(info.get("NODESTATE").toString()));
        node.isSleeping(info.get("NODESTATE").equals("-1"));
        // Uses the same owner, type and state filters as findChildren, so isFolder agrees with
        // what findChildren would return.
        boolean haschildren = hasChildren(this.design, info.get("ID").toString());
        node.isFolder(haschildren);
        node.setHasChildren(haschildren);

        // Except for the true root, the linked object's columns are merged into info; Map.putAll
        // lets object columns overwrite tree columns that have the same name.
        if (!node.isTrueRoot()) {
            Map temp = getObjectInfo(node);

            if (temp != null) {
                info.putAll(temp);
            }

            // A stored NODENAME wins; otherwise the design's display column from the object row is
            // used, and "$hollow name$" is used when that is empty too.
            if ("".equals(StringTool.checkString(info.get("NODENAME")))) {
                String name = temp == null ? "" : StringTool.checkString(temp.get(node.getDisColumnName()));
                node.setName(name.equals("") ? "$hollow name$" : name);
            } else {
                node.setName(info.get("NODENAME").toString());
            }
        } else {
            // A true root always has a NODENAME, because createRoot sets one.
            node.setName(info.get("NODENAME").toString());
        }

        // The map attached here holds the tree columns together with the merged object columns.
        node.setInfo(info);

        return node;
    }

    /**
     * Builds the same WHERE clause as findChildren, without ordering or a limit, and returns
     * haveMoreData's answer as the has-children flag. Without a session user under identity
     * checking it logs and returns false.
     */
    private boolean hasChildren(OSXTreeDesign design, String id) {
        String userid = StringTool.checkString(this.design.getSessionUserID());

        if (this.design.checkIdentity() && userid.equals("")) {
            System.err.println(new StringBuilder("search tree '").
                    append(treeName).
                    append("' need checking identity,but sesssion userid is invalid,see design file '").
                    append(this.design.getDesignFilePath()).
                    append("'.").
                    toString());
            return false;
        }

        StringBuffer sql1 = new StringBuffer("SELECT * FROM XSYSTEM_TREE WHERE TREENAME = ? AND PTREEID = ?");
        Object[] args = new Object[] {this.treeName, id};

        if (this.design.checkIdentity() && !userid.equals("")) {
            sql1.append(" AND OWNER = ?");
            args = new Object[] {this.treeName, id, userid};
        }

        // Reads the type list through getOSXTreeDesign, which loads the design if none is set yet.
        String type = StringTool.checkString(this.getOSXTreeDesign().getNodeType());

        if (!type.equals("")) {
            StringBuffer typeSQL = new StringBuffer();
            String[] types = type.split(",");
            if (types.length > 0) {
                int count = 0;
                typeSQL.append(" AND (");
                for (int i = 0; i < types.length; i++) {
                    String temp = StringTool.checkString(types[i]);
                    if (!temp.equals("")) {
                        count++;
                        typeSQL.append(new StringBuilder(" NODETYPE = '").
                                       append(temp).append("'").
                                       append(" OR ").toString());
                    }
                }
                if (count > 0) {
                    typeSQL = new StringBuffer(typeSQL.substring(0,
                            typeSQL.length() - 3));
                    typeSQL.append(")");
                    sql1.append(typeSQL);
                }
            }
        }

        String states = StringTool.checkString(this.design.displayNodeState());

        if (!states.equals("")) {
            String[] sts = states.split(",");
            int count = 0;
            for (int i = 0; i < sts.length; i++) {
                if (!"".equals(sts[i]) && count == 0) {
                    sql1.append(" AND ( ");
                    sql1.append(new StringBuilder("NODESTATE = ").
                                append(sts[i]).append(" ").toString());
                    count++;
                } else if (!"".equals(sts[i]) && count > 0) {
                    sql1.append(new StringBuilder("OR NODESTATE = ").
                                append(sts[i]).append(" ").toString());
                    count++;
                }
            }

            if (count > 0) {
                sql1.append(")");
            }
        }

        // The boolean returned here becomes both the folder flag and the has-children flag in
        // initOSXTreeNode.
        return new DataTrimmerI(this.conn).haveMoreData(sql1.toString(), args);
    }

    /**
     * get design about this tree.
     *
     * @return TreeDesign
     */
    public OSXTreeDesign getOSXTreeDesign() {
        // The plug is keyed by the runtime class name, so a subclass gets the design registered
        // under its own name; going through setOSXTreeDesign also fills treeName and rootName.
        if (this.design == null) {
            OSXTreePlug plug = OSXTreePlug.getInstance();
            this.setOSXTreeDesign(plug.getOSXTreeDesign(this.getClass().getName()));
        }
        return this.design;
    }

    /**
     * get the script to operate node.
     *
     * @return a script
     */
    public Object getOSXTreeScript() {
        // A tree that was given no script draws the library's default one.
        if (this.script == null) {
            this.script = OSXTreePlug.getInstance().getOSXTreeScript();
        }
        // Each call returns a new StringBuffer holding String.valueOf(script), so callers cannot
        // change the stored script through it.
        StringBuffer buffer = new StringBuffer();
        buffer.append(this.script);
        return buffer;
    }

    /**
     * insert a node to tree.
     *
     * @param node the node to insert
     * @return node inserted
     * @throws OSXTreeException
     */
    public OSXTreeNode insertNode(OSXTreeNode node) throws OSXTreeException {
        // Checks come first, then the name, level and sibling index are worked out, and the row is
        // inserted. The row is then read back, so the returned node is a new object and not the
        // argument.
        if (node == null) {
            throw new OSXTreeException("null-node to insert,reject it!");
        }

        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        if (!node.getOSXTreeDesign().getDesignFilePath().equals(design.
                getDesignFilePath())) {
            throw new OSXTreeException("attempt to insert inhomogeneous node");
        }

        // With object info, the name comes from its display column, or "$hollow name$" when that
        // is empty; without it, a node with no name gets "$default name$" and an existing name is
        // kept.
        Map core = getObjectInfo(node);

        if (core != null) {
            String name = StringTool.checkString(core.get(node.
                    getDisColumnName()));
            node.setName(name.equals("") ? "$hollow name$" : name);
        } else if (node.getName() == null) {
            node.setName("$default name$");
        }

        // A node under "0" gets level 1; otherwise its level is the parent's plus one, so a child
        // of a level-2 parent gets level 3. findNode throws if the parent row is missing.
        int level = 1;

        if (!"0".equals(node.getParentID())) {
            level = this.findNode(node.getParentID()).level() + 1;
        }

        String pid = node.getParentID();

        // The next sibling index is the largest PLSX among siblings plus one; with siblings at 0,
        // 1 and 2 the new node gets 3.
        String sql1 = "SELECT (MAX(PLSX) + 1) AS PLSX FROM XSYSTEM_TREE WHERE TREENAME = ? AND PTREEID = ?";

        Map info1 = new DataTrimmerI(this.conn).searchSingleData(sql1, treeName, pid);

        if (info1 == null) {
            node.setIndex(0);
        } else {
            // MAX over no siblings yields no value
            String plsx = StringTool.checkString(info1.get("PLSX"));
            node.setIndex(plsx.equals("") ? 0 : Integer.parseInt(plsx));
        }

        String oid = node.getObjectID();
        String type = node.getType();
        // The session user is written to OWNER on every insert, and it is an empty string when
        // identity checking is off.
        String userid = StringTool.checkString(this.design.getSessionUserID());

        if (this.design.checkIdentity() && userid.equals("")) {
            throw new OSXTreeException(new StringBuilder("insert into tree '").
                                       append(treeName).
                                       append(
                    "' need checking identity,but sesssion userid is invalid,see design file '").
                                       append(this.design.getDesignFilePath()).
                                       append("'.").
                                       toString());
        }

        String sql = "INSERT INTO XSYSTEM_TREE (NODESTATE,NODETYPE,OBJECTID,TREENAME,PTREEID,PLSX,NODENAME,LEVEL,OWNER) VALUES (?,?,?,?,?,?,?,?,?)";

        // The new node is read back by the key that this insert generated.
        String newId = null;
        PreparedStatement ptmt = null;
        try {
            // The column array asks the driver to return the generated ID column through
            // getGeneratedKeys.
            ptmt = this.conn.prepareStatement(sql, new String[] {"ID"});
            // The values follow the order of the INSERT column list: state, type, object ID, tree,
            // parent, index, name, level and owner.
            Object[] values = {Integer.valueOf(node.getState()), type, oid, treeName, pid,
                    Integer.valueOf(node.index()), node.getName(), Integer.valueOf(level), userid};
            for (int i = 0; i < values.length; i++) {
                ptmt.setObject(i + 1, values[i]);
            }
            ptmt.executeUpdate();
            ResultSet keys = ptmt.getGeneratedKeys();
            // If the driver returns no key, newId stays null.
            if (keys.next()) {
                newId = keys.getString(1);
            }
            keys.close();
        } catch (SQLException ex) {
            throw new OSXTreeException(new StringBuilder("can't insert node [objectid'")
                    .append(oid).append("'] into tree '").append(this.treeName)
                    .append("'.").toString(), ex);
        } finally {
            // The statement is closed whether or not the insert failed; a failure to close is
            // printed and not rethrown.
            if (ptmt != null) {
                try {
                    ptmt.close();
                } catch (SQLException ex) {
                    ex.printStackTrace(System.out);
                }
            }
        }

        // The row is read back by ID alone, so the node is built from what the table actually
        // holds, including columns the table fills itself.
        Map info = new DataTrimmerI(this.conn).searchSingleData("SELECT * FROM XSYSTEM_TREE WHERE ID = ?", newId);

        node = initOSXTreeNode(info, node.getOSXTreeDesign());

        return node;
    }

    /**
     * Setting the connection also builds the trimmer and loads the design, so a tree created by
     * its class is ready after this one call.
     */
    public void setConnection(Connection conn) {
        this.conn = conn;
        this.trimmer = new DataTrimmer(this.conn);
        // A tree made by its class loads its design here, before any call reads it.
        this.getOSXTreeDesign();
    }

    public Connection getConnection() {
        return this.conn;
    }

    /**
     * The design must not be null; treeName and rootName are refreshed from it each time it is
     * set.
     */
    public void setOSXTreeDesign(OSXTreeDesign design) {
        this.design = design;
        this.treeName = design.getTreeName();
        this.rootName = design.getRootName();
    }

    public void setOSXTreeScript(Object script) {
        this.script = script;
    }

    /**
     * Writes every field from the node back to its row by ID. The name is recomputed from the
     * object row, or set to "$hollow node$" when there is none, and the level is taken from the
     * node as given, not recomputed. OWNER changes only under identity checking.
     */
    public OSXTreeNode updateNode(OSXTreeNode node) throws OSXTreeException {
        if (node == null) {
            throw new OSXTreeException("null-node to update,reject it!");
        }

        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        if (!node.getOSXTreeDesign().getDesignFilePath().equals(design.
                getDesignFilePath())) {
            throw new OSXTreeException("attempt to insert inhomogeneous node");
        }

        Map core = getObjectInfo(node);

        if (core != null) {
            String name = StringTool.checkString(core.get(node.
                    getDisColumnName()));
            node.setName(name.equals("") ? "$hollow name$" : name);
        } else {
            node.setName("$hollow node$");
        }

        String id = node.getID();
        String pid = node.getParentID();
        String oid = node.getObjectID();
        String type = node.getType();
        String userid = StringTool.checkString(this.design.getSessionUserID());

        if (this.design.checkIdentity() && userid.equals("")) {
            throw new OSXTreeException(new StringBuilder("update set tree '").
                                       append(treeName).
                                       append(
                    "' need checking identity,but sesssion userid is invalid,see design file '").
                                       append(this.design.getDesignFilePath()).
                                       append("'.").
                                       toString());
        }

        StringBuffer sql = new StringBuffer();
        sql.append("UPDATE XSYSTEM_TREE SET OBJECTID = ?,NODESTATE = ?,NODETYPE = ?,TREENAME = ?,PTREEID = ?,PLSX = ?,NODENAME = ?,LEVEL = ?");
        // The values list is built in the order of the placeholders, and the owner, when present,
        // goes before the ID so it matches the WHERE clause that comes last.
        List values = new ArrayList();
        values.add(oid);
        values.add(Integer.valueOf(node.getState()));
        values.add(type);
        values.add(treeName);
        values.add(pid);
        values.add(Integer.valueOf(node.index()));
        values.add(node.getName());
        values.add(Integer.valueOf(node.level()));

        if (this.design.checkIdentity() && !userid.equals("")) {
            sql.append(",OWNER = ?");
            values.add(userid);
        }
        sql.append(" WHERE ID = ?");
        values.add(id);

        if (!new DataTrimmerI(this.conn).execute(sql.toString(), values.toArray()))
            throw new OSXTreeException(new StringBuilder("can't update node [id'")
                    .append(id).append("'] into tree '").append(this.treeName)
                    .append("'.").toString());

        return node;
    }

    /**
     * Marks one row as sleeping by setting its state to -1; awake sets it back to 0.
     */
    public void sleep(OSXTreeNode node) throws OSXTreeException {
        if (node == null) {
            throw new OSXTreeException("null-node to sleep,reject it!");
        }

        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        if (!node.getOSXTreeDesign().getDesignFilePath().equals(design.
                getDesignFilePath())) {
            throw new OSXTreeException("attempt to insert inhomogeneous node");
        }

        String sql = "UPDATE XSYSTEM_TREE SET NODESTATE = -1 WHERE ID = ?";

        if (!new DataTrimmerI(this.conn).execute(sql, node.getID())) {
            throw new OSXTreeException(new StringBuilder("node [id'").
                                       append(node.getID()).append("'] of tree '").
                                       append(this.treeName).append("' can't sleep.").
                                       toString());
        }
    }

    /**
     * Sets state -1 on every row of this tree that points at the same object with the same type,
     * such as one object placed under several parents.
     */
    public void sleeps(OSXTreeNode node) throws OSXTreeException {
        if (node == null) {
            throw new OSXTreeException("null-node to sleep,reject it!");
        }

        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        if (!node.getOSXTreeDesign().getDesignFilePath().equals(design.
                getDesignFilePath())) {
            throw new OSXTreeException("attempt to insert inhomogeneous node");
        }

        String sql = "UPDATE XSYSTEM_TREE SET NODESTATE = -1 WHERE OBJECTID = ? AND NODETYPE = ? AND TREENAME = ?";

        if (!new DataTrimmerI(this.conn).execute(sql, node.getObjectID(), node.getType(), this.treeName)) {
            throw new OSXTreeException(new StringBuilder("node [id'").
                                       append(node.getID()).append("'] of tree '").
                                       append(this.treeName).append(
                    "' can't sleeps.").toString());
        }
    }

    /**
     * Matches by ID alone and sets the state to 0.
     */
    public void awake(OSXTreeNode node) throws OSXTreeException {
        if (node == null) {
            throw new OSXTreeException("null-node to awake,reject it!");
        }

        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        if (!node.getOSXTreeDesign().getDesignFilePath().equals(design.
                getDesignFilePath())) {
            throw new OSXTreeException("attempt to insert inhomogeneous node");
        }

        String sql = "UPDATE XSYSTEM_TREE SET NODESTATE = 0 WHERE ID = ?";

        if (!new DataTrimmerI(this.conn).execute(sql, node.getID())) {
            throw new OSXTreeException(new StringBuilder("node [id'").
                                       append(node.getID()).append("'] of tree '").
                                       append(this.treeName).append("' can't awake.").
                                       toString());
        }
    }

    /**
     * Reverses sleeps for every row of this tree that shares the node's object ID and type.
     */
    public void awakes(OSXTreeNode node) throws OSXTreeException {
        if (node == null) {
            throw new OSXTreeException("null-node to sleep,reject it!");
        }

        if (treeName == null) {
            throw new OSXTreeException(
                    "unkown osxtree,please set name,treename is null.");
        }

        if (!node.getOSXTreeDesign().getDesignFilePath().equals(design.
                getDesignFilePath())) {
            throw new OSXTreeException("attempt to insert inhomogeneous node");
        }

        String sql = "UPDATE XSYSTEM_TREE SET NODESTATE = 0 WHERE OBJECTID = ? AND NODETYPE = ? AND TREENAME = ?";

        if (!new DataTrimmerI(this.conn).execute(sql, node.getObjectID(), node.getType(), this.treeName)) {
            throw new OSXTreeException(new StringBuilder("node [id'").
                                       append(node.getID()).append("'] of tree '").
                                       append(this.treeName).append(
                    "' can't awakes.").toString());
        }
    }

    /**
     * find associated node of given objectid.
     *
     * @param type     node's type
     * @param objectid object's id
     * @return associated nodes
     */
    public List findAssociatedNode(String type, String objectid) {
        // Lists the nodes of this tree that point at the given object and type; rows that cannot
        // be built are printed and skipped.
        List result = new ArrayList();

        String tp = StringTool.checkString(type);

        String userid = StringTool.checkString(this.design.getSessionUserID());

        if (this.design.checkIdentity() && userid.equals("")) {
            System.err.println(new StringBuilder(
                    "find associated node in tree '").
                                       append(treeName).
                                       append(
                    "' need checking identity,but sesssion userid is invalid,see design file '").
                                       append(this.design.getDesignFilePath()).
                                       append("'.").
                                       toString());
            // Without the owner no node can be shown.
            return result;
        }

        StringBuffer sql = new StringBuffer(
                "SELECT * FROM XSYSTEM_TREE WHERE TREENAME = ? AND NODETYPE = ? AND OBJECTID = ?");

        // Reaching here with identity checking on means userid is not empty, because an empty one
        // returned above.
        if (this.design.checkIdentity()) {
            sql.append(" AND OWNER = ?");
        }

        List list = this.design.checkIdentity() ?
                new DataTrimmerI(this.conn).searchMultiData(sql.toString(), this.treeName, tp, objectid, userid) :
                new DataTrimmerI(this.conn).searchMultiData(sql.toString(), this.treeName, tp, objectid);

        for (int i = 0; i < list.size(); i++) {
            try {
                result.add(initOSXTreeNode( (Map) list.get(i), this.design));
            } catch (Exception ex) {
                ex.printStackTrace(System.out);
            }
        }

        return result;
    }

    /**
     * aggregate the nodes which have the inkling in their node name.
     *
     * @param nodeName inkling
     * @return nodes
     */
    public List aggregateByInkling(String nodeName) {
        // Finds nodes whose NODENAME contains the given text, so "ab" becomes the pattern "%ab%";
        // any % or _ in the text also acts as a LIKE wildcard. Empty text gives an empty list.
        List result = new ArrayList();

        String nm = StringTool.checkString(nodeName);

        if (!nm.equals("")) {
            String userid = StringTool.checkString(this.design.getSessionUserID());

            if (this.design.checkIdentity() && userid.equals("")) {
                System.err.println(new StringBuilder("aggregate tree '").
                        append(treeName)
                        .
                        append("' need checking identity,but sesssion userid is invalid,see design file '")
                        .append(this.design.getDesignFilePath())
                        .append("'.")
                        .
                        toString());
                return result;
            }

            StringBuffer sql = new StringBuffer(
                    "SELECT * FROM XSYSTEM_TREE WHERE TREENAME = ? AND NODENAME LIKE ?");

            if (this.design.checkIdentity()) {
                sql.append(" AND OWNER = ?");
            }

            List list = this.design.checkIdentity() ?
                    new DataTrimmerI(this.conn).searchMultiData(sql.toString(), this.treeName, "%" + nm + "%", userid) :
                    new DataTrimmerI(this.conn).searchMultiData(sql.toString(), this.treeName, "%" + nm + "%");

            for (int i = 0; i < list.size(); i++) {
                try {
                    result.add(initOSXTreeNode( (Map) list.get(i), this.design));
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }

            return result;
        }

        return result;
    }

    /**
     * aggregate the nodes of given type.
     *
     * @param type node's type
     * @return nodes
     */
    public List aggregateByType(String type) {
        // Lists every node of the given type in this tree, filtered by owner under identity
        // checking; an empty type gives an empty list.
        List result = new ArrayList();

        String tp = StringTool.checkString(type);

        if (!tp.equals("")) {
            String userid = StringTool.checkString(this.design.getSessionUserID());

            if (this.design.checkIdentity() && userid.equals("")) {
                System.err.println(new StringBuilder("aggregate tree '").
                        append(treeName)
                        .
                        append("' need checking identity,but sesssion userid is invalid,see design file '")
                        .append(this.design.getDesignFilePath())
                        .append("'.")
                        .
                        toString());
                return result;
            }

            StringBuffer sql = new StringBuffer(
                    "SELECT * FROM XSYSTEM_TREE WHERE TREENAME = ? AND NODETYPE = ?");

            if (this.design.checkIdentity()) {
                sql.append(" AND OWNER = ?");
            }

            List list = this.design.checkIdentity() ?
                    new DataTrimmerI(this.conn).searchMultiData(sql.toString(), this.treeName, tp, userid) :
                    new DataTrimmerI(this.conn).searchMultiData(sql.toString(), this.treeName, tp);

            for (int i = 0; i < list.size(); i++) {
                try {
                    result.add(initOSXTreeNode( (Map) list.get(i), this.design));
                } catch (Exception ex) {
                    ex.printStackTrace(System.out);
                }
            }

            return result;
        }

        return result;
    }

    /**
     * ransack the parent-nodes of given node (ignore the node's level).
     *
     * @param node : a node of tree
     * @return a list of nodes
     */
    public List ransack(OSXTreeNode node) throws OSXTreeException {
        // Returns the ancestors nearest first, stopping before the root; for D under B under A
        // under "0" the list is [B, A].
        if (node == null) {
            throw new OSXTreeException("null-node to ransack,reject it!");
        }

        if (node.isEmpty()) {
            throw new OSXTreeException("empty-node to ransack,reject it!");
        }

        List list = new ArrayList();

        // The root with ID "0" has no ancestors, so the list stays empty.
        if (!"0".equals(node.getID())) {
            getParentNodes(node, list);
        }

        return list;
    }

    /**
     * randack the children-nodes of given node (ignore the node's level).
     *
     * @param node : a node of tree
     * @return node's children
     */
    public List randack(OSXTreeNode node) throws OSXTreeException {
        if (node == null) {
            throw new OSXTreeException("null-node to randack,reject it!");
        }

        if (node.isEmpty()) {
            throw new OSXTreeException("empty-node to randack,reject it!");
        }

        List result = new ArrayList();

        // Relies on the has-children flag set when the node was built; a node without it yields an
        // empty list.
        if (node.hasChildren()) {
            getChildrenNodes(node, result);
        }

        return result;
    }

    /**
     * Collects descendants depth-first in pre-order; if A has children B and C and B has D, the
     * list is [B, D, C]. Each level uses findChildren, so the type, state and owner filters apply
     * at every depth.
     */
    private void getChildrenNodes(OSXTreeNode node, List list) {
        List temp = this.findChildren(node.getID());

        for (int i = 0; i < temp.size(); i++) {
            OSXTreeNode n = (OSXTreeNode) temp.get(i);
            list.add(n);

            if (n.hasChildren()) {
                getChildrenNodes(n, list);
            }
        }
    }

    /**
     * Climbs one findNode call per level until a parent ID of "0" is reached; a missing parent row
     * throws and ends the walk.
     */
    private void getParentNodes(OSXTreeNode node, List list) throws
            OSXTreeException {
        if (!"0".equals(node.getParentID())) {
            OSXTreeNode parentNode = this.findNode(node.getParentID());

            list.add(parentNode);
            getParentNodes(parentNode, list);
        }
    }

    /**
     * get the information of object about given node.
     *
     * @param node tree's node
     * @return object's information
     * @throws OSXTreeException
     */
    private Map getObjectInfo(OSXTreeNode node) throws OSXTreeException {
        // Returns null for the true root. Other nodes need three design properties named after the
        // node type plus a suffix, so type "Dept" needs "DeptDisColumnName", "DeptTableName" and
        // "DeptKeyColumnName".
        if (!node.isTrueRoot()) {
            String discolumn = node.getDisColumnName();

            if (StringTool.checkString(discolumn).equals("")) {
                throw new OSXTreeException(new StringBuilder("property '").
                                           append(node.getType()).
                                           append("DisColumnName' of node of tree '").
                                           append(this.treeName).
                                           append("' not found in design properties.")
                                           .toString());
            }

            String objectName = node.getTableName();

            if (StringTool.checkString(objectName).equals("")) {
                throw new OSXTreeException(new StringBuilder("property '").
                                           append(node.getType()).
                                           append("TableName' of node of tree '").
                                           append(this.treeName).
                                           append("' not found in design properties.")
                                           .toString());
            }

            String keycolumn = node.getKeyColumnName();

            if (StringTool.checkString(keycolumn).equals("")) {
                throw new OSXTreeException(new StringBuilder("property '").
                                           append(node.getType()).
                                           append("KeyColumnName' of node of tree '").
                                           append(this.treeName).
                                           append("' not found in design properties.")
                                           .toString());
            }

            Map temp = null;

            // The core is looked up on first use and kept in the field for later nodes.
            if (this.core == null) {
                this.core = getNodeCore();
            }

            // A configured core supplies the object row itself; without one, SQL is built from the
            // configured names, such as "SELECT NAME FROM DEPT WHERE DEPTID = ?", and only the
            // display column comes back.
            if (this.core != null) {
                temp = this.core.getNodeCore(node);
            } else {
                StringBuffer sql = new StringBuffer();
                sql.append("SELECT ");
                sql.append(discolumn);
                sql.append(" FROM ");
                sql.append(objectName);
                sql.append(" WHERE ");
                sql.append(keycolumn);
                sql.append(" = ?");

                temp = new DataTrimmerI(this.conn).searchSingleData(sql.toString(), node.getObjectID());
            }

            return temp;
        }

        return null;
    }

    /**
     * The design names the core class; an empty name gives null, so getObjectInfo falls back to
     * its own SQL.
     */
    private OSXTreeNodeCore getNodeCore() throws OSXTreeException {
        String className = this.design.getOSXTreeNodeCore();
        OSXTreeNodeCore core = null;

        if (!className.equals("")) {
            try {
                // Class.newInstance needs a public no-argument constructor; any failure to load,
                // cast or construct is wrapped in an OSXTreeException.
                core = (OSXTreeNodeCore) Class.forName(className).newInstance();
            } catch (Exception ex) {
                throw new OSXTreeException(
                        new StringBuilder("get tree(").append(this.treeName).
                        append(")'s node core error.").toString(), ex);

            }
        }

        return core;
    }

}
