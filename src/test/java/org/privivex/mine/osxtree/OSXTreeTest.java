/*
 * Drives an OSXTree built from design properties over a department table. Nodes are stored in
 * XSYSTEM_TREE with their names looked up from BW_DEPT, and an OSXTreeGardener renders them as
 * HTML and script for a browser. A class-level setup writes three designs into a temporary web
 * root and creates both tables. Each test then opens its own connection, cultivates the dept
 * design on it and rolls back afterwards. The node ID "0" is the root that first-level nodes hang
 * under.
 */
package org.privivex.mine.osxtree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.privivex.TestDB;
import org.privivex.basework.analyzer.TableRegisterCenter;
import org.privivex.basework.tools.TableBuilder;
import org.privivex.mine.DataTrimmer;
import org.privivex.mine.osxtree.impl.OSXTreeImpl;
import org.privivex.mine.osxtree.intro.OSXTreeGardener;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockServletContext;

public class OSXTreeTest {

	static File web;

	Connection conn;

	OSXTree tree;

	@BeforeClass
	public static void tables() throws Exception {
		TestDB.home();
		web = Files.createTempDirectory("webapp").toFile();
		// The three designs share these keys, with BW_DEPT's ID column linking nodes to rows and
		// NAME giving their shown names; they differ only in the root and identity lines added
		// below.
		String design = "treeName=dept\nrootName=Company\ntreePath=tree.do?x=1\n"
				+ "expandArrowIcon=img/plus.gif\nshrinkArrowIcon=/img/minus.gif\nspaceIcon=img/s.gif\nnodeState=0\nseriation=true\n"
				+ "deptDisColumnName=NAME\ndeptKeyColumnName=ID\ndeptTableName=BW_DEPT\ndeptselect=true,checkbox\n";
		TestDB.write(new File(web, "WEB-INF/dept.properties"), design + "displayRoot=true\n");
		TestDB.write(new File(web, "WEB-INF/closed.properties"), design + "displayRoot=false\ndefaultRootClosing=true\n");
		TestDB.write(new File(web, "WEB-INF/owned.properties"), design + "displayRoot=true\ncheckIdentity=true\n");
		Connection conn = TestDB.connect();
		TestDB.drop(conn, "XSYSTEM_TREE", "BW_DEPT");
		new TableBuilder().build(TableRegisterCenter.getInstance().findTable("XSYSTEM_TREE"), conn);
		new DataTrimmer(conn).executeBatch("CREATE TABLE BW_DEPT (ID varchar(10) PRIMARY KEY, NAME varchar(40));"
				+ "INSERT INTO BW_DEPT VALUES ('d1', 'Sales');INSERT INTO BW_DEPT VALUES ('d2', 'North');"
				+ "INSERT INTO BW_DEPT VALUES ('d3', 'South');INSERT INTO BW_DEPT VALUES ('d4', 'Depot')");
		// The department rows are committed so they outlive this connection, since each test's
		// connection is rolled back.
		conn.commit();
		conn.close();
	}

	@Before
	public void open() throws Exception {
		conn = TestDB.connect();
		tree = cultivate("dept");
	}

	OSXTree cultivate(String design) throws Exception {
		// The mock context is rooted at the temporary web folder, so the design path resolves to
		// the files written above; /app is the context path the gardener later puts in front of
		// URLs and icons.
		MockHttpServletRequest request = new MockHttpServletRequest(new MockServletContext("file:" + web.getAbsolutePath()));
		request.setContextPath("/app");
		OSXTree cultivated = OSXTreeGardener.cultivate(request, "/WEB-INF/" + design + ".properties");
		cultivated.setConnection(conn);
		return cultivated;
	}

	@After
	public void close() throws Exception {
		conn.rollback();
		conn.close();
	}

	OSXTreeNode add(String parentID, String objectID) throws Exception {
		OSXTreeNode node = tree.createEmptyNode();
		node.setParentID(parentID);
		node.setObjectID(objectID);
		node.setType("dept");
		// No name is set here; insertNode fills it from BW_DEPT using the object ID.
		return tree.insertNode(node);
	}

	static String names(List nodes) {
		StringBuilder sb = new StringBuilder();
		for (Object node : nodes) {
			sb.append(((OSXTreeNode) node).getName()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void nodesAreKeptWithTheirObjectsNames() throws Exception {
		OSXTreeNode sales = add("0", "d1");
		assertEquals("Sales", sales.getName());
		assertEquals(1, sales.level());
		OSXTreeNode north = add(sales.getID(), "d2");
		OSXTreeNode south = add(sales.getID(), "d3");
		// Levels count from the root, so a child of "0" is level 1 and its child is level 2; index
		// is zero-based among siblings, so South, the second child, has index 1.
		assertEquals(2, north.level());
		assertEquals(1, south.index());
		assertEquals("North South", names(tree.findChildren(sales.getID())));
		assertTrue(tree.findNode(sales.getID()).hasChildren());

		new DataTrimmer(conn).execute("UPDATE BW_DEPT SET NAME = 'East' WHERE ID = 'd3'");
		// updateNode re-reads the name from BW_DEPT, picking up the changed row.
		tree.updateNode(tree.findNode(south.getID()));
		assertEquals("East", tree.findNode(south.getID()).getName());

		tree.deleteNode(north);
		assertEquals("East", names(tree.findChildren(sales.getID())));
		new DataTrimmer(conn).execute("UPDATE BW_DEPT SET NAME = 'South' WHERE ID = 'd3'");
	}

	@Test
	public void sleepingNodesLeaveTheShownStates() throws Exception {
		OSXTreeNode sales = add("0", "d1");
		OSXTreeNode north = add(sales.getID(), "d2");
		add(sales.getID(), "d3");
		// A slept node drops out of findChildren until awake restores it.
		tree.sleep(north);
		assertEquals("South", names(tree.findChildren(sales.getID())));
		tree.awake(north);
		assertEquals("North South", names(tree.findChildren(sales.getID())));
		add("0", "d2");
		// sleeps acts on every node for north's object, so the second d2 node under the root is
		// hidden too and only Sales stays visible.
		tree.sleeps(north);
		assertEquals(0, tree.findChildren("0").size() - 1);
		tree.awakes(north);
		assertEquals("Sales North", names(tree.findChildren("0")));
	}

	@Test
	public void queriesFindAncestorsDescendantsAndAssociations() throws Exception {
		OSXTreeNode sales = add("0", "d1");
		OSXTreeNode north = add(sales.getID(), "d2");
		OSXTreeNode depot = add(north.getID(), "d4");
		add(sales.getID(), "d3");
		// ransack lists ancestors nearest first without the root; randack lists the descendants,
		// here North, its child Depot, then South.
		assertEquals("North Sales", names(tree.ransack(depot)));
		assertEquals("North Depot South", names(tree.randack(tree.findNode(sales.getID()))));
		// Arguments are type, then object ID; swapped, they match nothing.
		assertEquals(1, tree.findAssociatedNode("dept", "d4").size());
		assertEquals(0, tree.findAssociatedNode("d4", "dept").size());
		assertEquals("Depot", names(tree.aggregateByInkling("epo")));
		assertEquals(4, tree.aggregateByType("dept").size());
		assertEquals("Company", tree.createRoot("0").getName());

		OSXTree owned = cultivate("owned");
		// The owned design sets checkIdentity, and with no owner given these lookups return no
		// nodes.
		assertEquals("no owner, no nodes", 0, owned.findAssociatedNode("dept", "d4").size());
		assertEquals(0, owned.aggregateByInkling("epo").size());
		assertEquals(0, owned.aggregateByType("dept").size());
	}

	@Test
	public void aNameWithAQuoteIsKeptAndFound() throws Exception {
		// The doubled quote is SQL escaping, so the stored name is O'Hara, which must survive
		// storage, update and a substring search.
		new DataTrimmer(conn).execute("UPDATE BW_DEPT SET NAME = 'O''Hara' WHERE ID = 'd4'");
		OSXTreeNode node = add("0", "d4");
		assertEquals("O'Hara", tree.findNode(node.getID()).getName());
		tree.updateNode(tree.findNode(node.getID()));
		assertEquals("O'Hara", names(tree.aggregateByInkling("O'H")));
	}

	@Test
	public void aClosedHiddenRootShowsItsLeaves() throws Exception {
		OSXTreeNode sales = add("0", "d1");
		// With the root hidden and closed by default, the page must still contain the first-level
		// node's div.
		String page = new OSXTreeGardener(cultivate("closed")).createTree("0").toString();
		assertTrue(page, page.contains("<div id='div_" + sales.getID() + "'>"));
	}

	@Test
	public void theGardenerDrawsTheNodesForTheBrowser() throws Exception {
		OSXTreeNode sales = add("0", "d1");
		OSXTreeNode north = add(sales.getID(), "d2");
		OSXTreeGardener gardener = new OSXTreeGardener(tree);
		String page = gardener.createTree("0").toString();
		// Relative paths from the design get the /app context path in front of them.
		assertTrue(page.contains("var treeUrl = \"/app/tree.do?x=1\";"));
		assertTrue(page.contains("function submenu(params, id)"));
		assertTrue(page.contains("<div id='div_" + sales.getID() + "'>") && page.contains("Sales"));
		assertTrue(page.contains("src='/app/img/plus.gif'"));
		assertTrue(page.contains("osxcheckbox_" + sales.getID()) || page.contains("javascript:clickThizz('" + sales.getID() + "')"));

		String children = gardener.expandTree(sales.getID()).toString();
		assertTrue(children.contains("div_" + north.getID()) && children.contains("North"));
		// The expand script writes the children's markup into the submenu element of the parent
		// window's document.
		assertTrue(children.contains("parent.document.getElementById('submenu_" + sales.getID() + "').innerHTML = str;"));
		assertTrue(gardener.insertNode(north.getID()).toString().contains("div_" + north.getID()));
		assertTrue(gardener.insertAllNode(sales.getID()).toString().contains("North"));
		assertTrue(gardener.updateNode(north.getID()).toString().contains("North"));
		assertTrue(gardener.refreshNode(sales.getID()).toString().contains("'&file=' + parent.file + '&cmd=expend&id=" + sales.getID() + "'"));
		assertTrue(gardener.removeAllNode(sales.getID()).toString().contains("div_" + sales.getID()));
		assertTrue(gardener.removeNode(north.getID()).toString().contains("cNode.removeNode(true);"));
		// The remove calls also change the stored tree, which leaves Sales without children.
		assertEquals("", names(tree.findChildren(sales.getID())));

		// The spec is semicolon-separated name:value pairs, and cid becomes the prefix of checkbox
		// ids and names, as dept_chk_0 shows; the one Sales node yields exactly two table cells.
		String table = OSXTreePlug.rangeOSXTreeNodeList(tree.findChildren("0"), "id:ID;name:NODENAME;type:checkbox;cid:dept;size:2");
		assertTrue(table, table.contains("<input type=checkbox class=chk id=dept_chk_0 name=dept_chk value=0") && table.contains("value=\"Sales\""));
		assertEquals(2, table.split("<td").length - 1);
	}

	@Test
	public void aTreeWithoutDesignTakesTheDefaultOne() throws Exception {
		OSXTreeImpl plain = new OSXTreeImpl();
		plain.setConnection(conn);
		// With no design file, the tree falls back to defaults: root name "root", tree name
		// "default" and icons under /images. An unknown design name yields an empty CSS path.
		assertEquals("root", plain.createRoot("0").getName());
		String page = new OSXTreeGardener(plain).createTree("0").toString();
		assertTrue(page, page.contains("function submenu(params, id)"));
		OSXTreeDesign design = plain.getOSXTreeDesign();
		assertEquals("default", design.getTreeName());
		assertEquals("/images/plus.gif", design.expandArrowIcon());
		assertEquals("", OSXTreePlug.getInstance().getOSXTreeDesign("a.Missing").getDefaultCSSFilePath());
	}
}
